/*
 * Inflates a shared title-bar layout into this FrameLayout and keeps its title text, back icon,
 * action icons, text button and divider so callers configure them through methods instead of id
 * lookups. All references are set during construction, so every setter and getter can use them
 * directly. The back icon shows only while a click listener is set.
 */
package com.solderia.lib_base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.collection.ArrayMap;

import com.solderia.lib_base.R;

import java.util.Map;

/**
 * 简单封装的标题栏,主要用于存放页面标题文本，按钮
 */
public class AppTitleView extends FrameLayout {
    private View titleView;
    private FrameLayout titleLayout;
    private MTextView titleText;
    private ImageView backIcon;
    private ImageView actionIcon1;
    private ImageView actionIcon2;
    private MTextView tvBtnAction;
    private View divider;

    /**
     * Maps a child view id to a label; only the back icon is registered, in initViews.
     */
    private Map<Integer, String> iconNames = new ArrayMap<>();

    private Context context;

    public AppTitleView(@NonNull Context context) {
        this(context, null);
    }

    public AppTitleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppTitleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Inflating with this as root attaches the layout's children here and returns this view,
        // so titleView is this AppTitleView itself.
        titleView = LayoutInflater.from(context).inflate(R.layout.view_base_title, this);
        titleLayout = titleView.findViewById(R.id.fl_title);
        titleText = titleView.findViewById(R.id.tv_title);
        backIcon = titleView.findViewById(R.id.iv_back);
        actionIcon1 = titleView.findViewById(R.id.iv_action_1);
        actionIcon2 = titleView.findViewById(R.id.iv_action_2);
        tvBtnAction = titleView.findViewById(R.id.tv_btn_action);
        divider = titleView.findViewById(R.id.divider);

        iconNames.put(backIcon.getId(), "BACK_ICON");
    }

    public void setTitle(@StringRes int title) {
        setTitle(context.getString(title));
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setTitleArrowIcon(@DrawableRes int res) {
        // Puts the drawable to the right of the title text at its intrinsic size; passing 0
        // removes it.
        titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, res, 0);
    }


    public void setBackClickListener(OnClickListener listener) {
        // A null listener hides the icon with GONE so it takes no layout space; a non-null one
        // also resets its image to the fixed mipmap on every call.
        if (listener != null) {
            backIcon.setImageResource(R.mipmap.ic_action_back_black);
            backIcon.setVisibility(VISIBLE);
            backIcon.setOnClickListener(listener);
        } else {
            backIcon.setVisibility(GONE);
        }
    }


    @Deprecated
    public void setDividerVisibility(int visibility) {
        divider.setVisibility(visibility);
    }

    /**
     *
     * @param alpha range 0-255
     */
    public void setBgAlpha(int alpha) {
        if (titleView.getBackground() != null) {
            // mutate gives this view its own drawable state so the alpha doesn't change other
            // views sharing the drawable; with no background nothing happens.
            titleView.getBackground().mutate().setAlpha(alpha);
        }
    }

    public View getTitleView() {
        return titleView;
    }

    public MTextView getTvBtnAction() {
        return tvBtnAction;
    }
}
