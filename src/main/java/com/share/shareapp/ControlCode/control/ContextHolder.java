/*
 * Wraps a single Context in a public, mutable field for passing around.
 */
package com.share.shareapp.ControlCode.control;

import android.content.Context;

public final class ContextHolder {
    
    public Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }

}
