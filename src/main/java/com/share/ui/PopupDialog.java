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
	public PopupDialog(Context paramContext, int paramInt, View paramView) {
		this.theme = paramInt;
		this.context = paramContext;
		this.contentView = paramView;
	}

	/**
	 * A new Dialog is created on every call. Theme 0 uses the default theme. The flag controls
	 * both back-key cancel and outside-touch cancel.
	 */
	public void show(boolean paramBoolean) {

		if (theme == 0) {
			this.dialog = new Dialog(this.context);
		} else {
			this.dialog = new Dialog(this.context, theme);
		}
		this.dialog.setCanceledOnTouchOutside(paramBoolean);
		this.dialog.setCancelable(paramBoolean);
		// The feature must be requested before setContentView.
		this.dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		ViewGroup.LayoutParams localLayoutParams = this.contentView.getLayoutParams();
		// Only a positive height from the content's layout params is applied. MATCH_PARENT,
		// WRAP_CONTENT or no params keep the window default.
		int i = -1;
		if (localLayoutParams != null)
			i = localLayoutParams.height;
		if (this.contentView.getParent() instanceof ViewGroup)
			((ViewGroup) this.contentView.getParent()).removeView(this.contentView);
		this.dialog.setContentView(this.contentView);
		Window localWindow = this.dialog.getWindow();
		Display localDisplay = localWindow.getWindowManager()
				.getDefaultDisplay();
		WindowManager.LayoutParams localLayoutParams2 = localWindow.getAttributes();

		localLayoutParams2.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		localLayoutParams2.width = (localDisplay.getWidth() - this.marginLeft - this.marginRight);

		if (i > 0)
			localLayoutParams2.height = i;

		if (this.centered)
			localLayoutParams2.gravity = Gravity.CENTER_VERTICAL;
		else
			localLayoutParams2.gravity = Gravity.BOTTOM;

		if (this.animStyle != 0)
			localWindow.setWindowAnimations(this.animStyle);
		localWindow.setAttributes(localLayoutParams2);
		this.dialog.show();
	}

	/**
	 * 动画样式
	 * @param paramInt
	 */
	public void setAnimStyle(int paramInt) {
		this.animStyle = paramInt;
	}

	/**
	 * Does nothing if the dialog was never shown or is already hidden.
	 */
	public void dismiss() {
		if ((this.dialog != null) && (this.dialog.isShowing()))
			this.dialog.dismiss();
	}
}
