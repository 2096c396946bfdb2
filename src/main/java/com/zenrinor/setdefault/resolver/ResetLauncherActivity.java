package com.zenrinor.setdefault.resolver;

import android.app.Activity;
import android.os.Bundle;

/**
 * A second HOME activity, disabled in the manifest. Enabling it for a moment makes the system
 * drop the stored preferred launcher (see DefaultLauncherUtils.resetDefaultLauncher); if it is
 * ever started it only closes.
 */
public class ResetLauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
