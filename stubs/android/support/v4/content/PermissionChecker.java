// Replacement: the one member of the old support library's PermissionChecker that grantor 2.5
// (built against the support library) calls, handed on to AndroidX.
package android.support.v4.content;

import android.content.Context;

public final class PermissionChecker {
    public static int checkSelfPermission(Context context, String permission) {
        return androidx.core.content.PermissionChecker.checkSelfPermission(context, permission);
    }
}
