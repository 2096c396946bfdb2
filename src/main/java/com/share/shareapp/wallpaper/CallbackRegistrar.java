/*
 * Contract for handing a VoidCallback to an implementing object.
 */
package com.share.shareapp.wallpaper;

public interface CallbackRegistrar {
   public void registerCallback(VoidCallback callback);
}
