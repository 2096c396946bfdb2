/*
 * Progress of a load: under way, succeeded or failed.
 */
package com.share.shareapp.music.enums;

public enum LoadState {
    LOADING,
    LOAD_SUCCESS,
    LOAD_FAIL
}
