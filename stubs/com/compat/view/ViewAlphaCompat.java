// Replacement for the view-alpha compatibility helper com.compat.view.ViewAlphaCompat, not served by
// Maven Central; written from its callers (both already behind API >= 11).
package com.compat.view;

import android.view.View;

public class ViewAlphaCompat {
    public static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }
}
