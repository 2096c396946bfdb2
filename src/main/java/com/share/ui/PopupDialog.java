/*
 * Builds and shows a title-less Dialog around a caller-supplied content view, with its width taken
 * from the display and its gravity set to bottom or vertically centred. The constructor only
 * stores its arguments. Each show call creates a fresh Dialog in the public dialog field, and
 * dismiss closes whichever one is current.
 */
package com.share.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class PopupDialog {
	private int animStyle;
	public Dialog dialog;
	private int marginLeft;
	private int marginRight;
	private int theme;
	private boolean centered = false;
	private Context context;
	private View contentView;
	public PopupDialog(Context context, int theme, View contentView) {
		this.theme = theme;
		this.context = context;
		this.contentView = contentView;
	}

	public void show(boolean cancelable) {

		// A theme of 0 uses the context's default dialog theme.
		if (theme == 0) {
			this.dialog = new Dialog(this.context);
		} else {
			this.dialog = new Dialog(this.context, theme);
		}
		this.dialog.setCanceledOnTouchOutside(cancelable);
		this.dialog.setCancelable(cancelable);
		// The feature must be requested before setContentView.
		this.dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		ViewGroup.LayoutParams contentParams = this.contentView.getLayoutParams();
		int i = -1;
		if (contentParams != null)
			i = contentParams.height;
		// A view can have only one parent, so it is detached from any earlier container, such as a
		// previous dialog, before being set as content.
		if (this.contentView.getParent() instanceof ViewGroup)
			((ViewGroup) this.contentView.getParent()).removeView(this.contentView);
		this.dialog.setContentView(this.contentView);
		Window window = this.dialog.getWindow();
		Display display = window.getWindowManager()
				.getDefaultDisplay();
		WindowManager.LayoutParams windowParams = window.getAttributes();

		windowParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		windowParams.width = (display.getWidth() - this.marginLeft - this.marginRight);

		// Only a positive layout height is copied, so MATCH_PARENT (-1), WRAP_CONTENT (-2) or
		// missing params keep the window's own height.
		if (i > 0)
			windowParams.height = i;

		if (this.centered)
			windowParams.gravity = Gravity.CENTER_VERTICAL;
		else
			windowParams.gravity = Gravity.BOTTOM;

		if (this.animStyle != 0)
			window.setWindowAnimations(this.animStyle);
		window.setAttributes(windowParams);
		this.dialog.show();
	}

	/**
	 * 动画样式
	 * @param animStyle
	 */
	public void setAnimStyle(int animStyle) {
		this.animStyle = animStyle;
	}

	public void dismiss() {
		if ((this.dialog != null) && (this.dialog.isShowing()))
			this.dialog.dismiss();
	}
}
