// Replacement for the skin library (solid.ren.skinlibrary), not served by Maven Central; written from
// its callers. Sits on an activity's LayoutInflater, lets AppCompat create the views, records each
// view's background / textColor / src resource, and re-applies them from the current skin.
package solid.ren.skinlibrary.loader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.LayoutInflaterFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import solid.ren.skinlibrary.attr.base.DynamicAttr;

public class SkinInflaterFactory implements LayoutInflaterFactory {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    /**
     * Only these three attributes are recorded and re-applied in this stub, unlike the skin
     * library, whose attribute factory also skins others such as divider and listSelector; views
     * skinned through those keep the app's own values here.
     */
    private static final String[] SKIN_ATTRS = {"background", "textColor", "src"};

    private final Map<View, List<DynamicAttr>> skinViews = new LinkedHashMap<View, List<DynamicAttr>>();
    private final List<TextView> fontViews = new ArrayList<TextView>();
    private AppCompatActivity activity;

    public void setAppCompatActivity(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        View view = activity == null ? null : activity.getDelegate().createView(parent, name, context, attrs);
        if (view == null) {
            return null;
        }
        List<DynamicAttr> found = new ArrayList<DynamicAttr>();
        for (String attr : SKIN_ATTRS) {
            int resId = attrs.getAttributeResourceValue(ANDROID_NS, attr, 0);
            if (resId != 0) {
                found.add(new DynamicAttr(attr, resId));
            }
        }
        if (!found.isEmpty()) {
            skinViews.put(view, found);
            if (SkinManager.getInstance().isExternalSkin()) {
                apply(view, found);
            }
        }
        return view;
    }

    public void applySkin() {
        for (Map.Entry<View, List<DynamicAttr>> entry : skinViews.entrySet()) {
            apply(entry.getKey(), entry.getValue());
        }
    }

    public void dynamicAddSkinEnableView(Context context, View view, List<DynamicAttr> attrs) {
        skinViews.put(view, new ArrayList<DynamicAttr>(attrs));
        apply(view, attrs);
    }

    public void dynamicAddSkinEnableView(Context context, View view, String attrName, int attrValueResId) {
        List<DynamicAttr> attrs = new ArrayList<DynamicAttr>();
        attrs.add(new DynamicAttr(attrName, attrValueResId));
        dynamicAddSkinEnableView(context, view, attrs);
    }

    /** Fonts are not skinned (SkinConfig.setCanChangeFont(false)); the view is only remembered. */
    public void dynamicAddFontEnableView(TextView textView) {
        fontViews.add(textView);
    }

    public void removeSkinView(View view) {
        skinViews.remove(view);
        fontViews.remove(view);
    }

    public void clean() {
        skinViews.clear();
        fontViews.clear();
    }

    private static void apply(View view, List<DynamicAttr> attrs) {
        SkinManager skin = SkinManager.getInstance();
        for (DynamicAttr attr : attrs) {
            try {
                String type = view.getResources().getResourceTypeName(attr.refResId);
                if ("background".equals(attr.attrName)) {
                    if ("color".equals(type)) {
                        view.setBackgroundColor(skin.getColor(attr.refResId));
                    } else {
                        view.setBackground(skin.getDrawable(attr.refResId));
                    }
                } else if ("textColor".equals(attr.attrName) && view instanceof TextView) {
                    ((TextView) view).setTextColor(skin.getColor(attr.refResId));
                } else if ("src".equals(attr.attrName) && view instanceof ImageView) {
                    ((ImageView) view).setImageDrawable(skin.getDrawable(attr.refResId));
                }
            } catch (RuntimeException e) {
                // a resource the skin cannot resolve keeps the view as it is
            }
        }
    }
}
