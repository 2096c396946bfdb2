// Replacement for the skin library (solid.ren.skinlibrary), not served by Maven Central; written from
// its callers: progress of SkinManager.loadSkinFromUrl, reported on the main thread.
package solid.ren.skinlibrary;

public interface SkinLoaderListener {
    void onStart();

    void onSuccess();

    void onFailed(String errMsg);

    void onProgress(int progress);
}
