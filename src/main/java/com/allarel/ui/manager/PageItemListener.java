/*
 * Empty interface in the manager package, declaring no methods or constants.
 */
package com.allarel.ui.manager;

public interface PageItemListener {

}
