/*
 * Callback that receives a single int result from an operation.
 */
package com.share.shareapp.wallpaper;

public interface IntCallback {
   public void onResult(int result);
}
