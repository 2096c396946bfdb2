// Replacement for the skin library (solid.ren.skinlibrary), not served by Maven Central; written from
// its callers: a screen told that the skin changed.
package solid.ren.skinlibrary;

public interface ISkinUpdate {
    void onThemeUpdate();
}
