// Replacement for the skin library (solid.ren.skinlibrary), not served by Maven Central; written from
// its callers: the Application base that starts SkinManager and re-applies the saved skin.
package solid.ren.skinlibrary.base;

import android.app.Application;

import solid.ren.skinlibrary.loader.SkinManager;

public class SkinBaseApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SkinManager.getInstance().init(this);
    }
}
