package com.solderia.setdefault.setdefault;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.os.Build;

import com.zenrinor.setdefault.resolver.DefaultLauncherUtils;

/**
 * Leads the user to make this app the default home: where another launcher holds the default,
 * the system's home settings open (Lollipop and later); otherwise the stored choice is cleared
 * and the HOME intent brings up the system's launcher chooser.
 */
public class DefaultLauncherResolver {

    public static void start(Context context) {
        DefaultLauncherUtils.DefaultLauncher launcher = DefaultLauncherUtils.getDefaultLauncher(context);
        if (launcher.isCurrentLauncher()) {
            return;
        }
        if (launcher.isAnotherLauncher() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                context.startActivity(DefaultLauncherUtils.getLollipopResolverIntent());
                return;
            } catch (ActivityNotFoundException e) {
                // No home settings screen on this build: fall back to the chooser.
            }
        }
        DefaultLauncherUtils.resetDefaultLauncher(context);
        context.startActivity(DefaultLauncherUtils.getHomeIntent());
    }
}
