// Replacement for the skin library (solid.ren.skinlibrary), not served by Maven Central; written from
// its callers: one skinnable attribute ("background", "textColor", "src") of a view made in code.
package solid.ren.skinlibrary.attr.base;

public class DynamicAttr {
    public String attrName;
    public int refResId;

    public DynamicAttr(String attrName, int refResId) {
        this.attrName = attrName;
        this.refResId = refResId;
    }
}
