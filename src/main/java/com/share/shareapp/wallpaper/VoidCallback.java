/*
 * Callback signalled when an operation completes, carrying no result value.
 */
package com.share.shareapp.wallpaper;

public interface VoidCallback {
   public void onComplete();
}
