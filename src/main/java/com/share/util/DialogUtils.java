/*
 * Shows a prebuilt dialog or builder only while its activity is not finishing, and reports any
 * exception from show instead of throwing it.
 */
package com.share.util;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.share.shareapp.log.EventReporter;

public final class DialogUtils {

    public static void showDialog(@NonNull Activity activity, @NonNull AlertDialog.Builder builder){
        try {
            // @NonNull is only an annotation, so nulls can still arrive; they are ignored here.
            if (activity == null || builder == null) return;
            if(!activity.isFinishing()){
                builder.show();
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    public static void showDialog(@NonNull Activity activity, @NonNull android.app.AlertDialog dialog){
        try {
            if (activity == null || dialog == null) return;
            if(!activity.isFinishing()){
                dialog.show();
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }
}
