/*
 * Shows short toasts through PlayServiceHolder's context; the resource overload resolves the
 * string, then calls the text overload.
 */
package com.share.shareapp.music.utils;

import android.widget.Toast;

import com.share.shareapp.music.app.PlayServiceHolder;

public class ToastUtils {

    public static void show(String text) {
        Toast.makeText(PlayServiceHolder.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void show(int resId) {
        show(PlayServiceHolder.getContext().getString(resId));
    }
}
