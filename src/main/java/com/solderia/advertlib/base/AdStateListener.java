/*
 * Receives ad lifecycle events, each tagged with the integer ad type code of its source.
 */
package com.solderia.advertlib.base;

public interface AdStateListener {

    void onLoaded(int adType);

    void onFailed(int adType, int code, String msg);

    void onOpened(int adType);

    void onClosed(int adType);

    void onClicked(int adType);

}
