/*
 * Lets the panel turn one prize slot's highlight on or off.
 */
package com.share.shareapp.gift;

public interface FocusableItem {
    void setFocus(boolean focused);
}
