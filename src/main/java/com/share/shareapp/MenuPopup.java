/*
 * Wraps a PopupWindow that shows a full-width menu view: either the layout from createContentView
 * or a view passed to the constructor. Each constructor builds and configures the window at once
 * and then calls the onSetupComplete hook. toggle shows the window over the LauncherActivity's
 * rootContainer or hides it, attaching a MENU-key handler on first show, and release dismisses it
 * and drops every reference, after which the instance cannot be shown again. Exceptions are
 * reported through EventReporter and not rethrown.
 */
package com.share.shareapp;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.allarel.LauncherActivity;
import com.share.shareapp.facebook.MyFacebookNativeAdvert;
import com.share.shareapp.log.EventReporter;
import com.smart.edge_screen_song.R;

public class MenuPopup {
    public Context context;
    public View contentView;
    public LayoutInflater inflater;
    /**
     * True until toggle first shows the window, so the key listener is attached only once.
     */
    private boolean needsKeyListener;
    public PopupWindow popupWindow;

    public MenuPopup(Context activity) {
        try {
            this.needsKeyListener = true;
            this.context = activity;
            setupPopup();
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    public MenuPopup(Context activity, View view) {
        try {
            this.needsKeyListener = true;
            this.context = activity;
            setupPopupWithView(view);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Empty hook run after the window is configured; subclasses can override it to bind the menu's
     * views.
     */
    public void onSetupComplete() {
    }

    /**
     * Overridable, but it runs from the constructor, so an override sees subclass fields before
     * their initializers have run.
     */
    public View createContentView() {
        return View.inflate(this.context, R.layout.innjoo_launcher_menu_view, null);
    }

    private void setupPopup() {
        try {
            this.inflater = LayoutInflater.from(this.context);
            this.contentView = createContentView();
            // Focusable content can receive the key events that the MENU listener in toggle relies
            // on.
            this.contentView.setFocusable(true);
            this.contentView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                }
            });
            if (this.contentView != null) {
                this.popupWindow = new PopupWindow(this.contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // A non-null background lets the window close on outside touches and the back key
                // on older platform versions.
                this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
                this.popupWindow.setAnimationStyle(R.style.innjoo_menuAnimation);
                this.popupWindow.setOutsideTouchable(true);
                this.popupWindow.setFocusable(true);
                onSetupComplete();
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    private void setupPopupWithView(View view) {
        try {
            this.inflater = LayoutInflater.from(this.context);
            this.contentView = view;
            this.contentView.setFocusable(true);
            this.contentView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                }
            });
            if (this.contentView != null) {
                // Same window setup as setupPopup, applied to the supplied view instead of an
                // inflated layout.
                this.popupWindow = new PopupWindow(this.contentView, -1, -2);
                this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
                this.popupWindow.setAnimationStyle(R.style.innjoo_menuAnimation);
                this.popupWindow.setOutsideTouchable(true);
                this.popupWindow.setFocusable(true);
                onSetupComplete();
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    public void release() {
        try {
            this.popupWindow.dismiss();
        } catch (Exception e) {
            // If even reporting fails, the method returns early and the references stay set.
            try {
                EventReporter.reportError(e);
            } catch (Exception e2) {
                EventReporter.reportError(e2);
                return;
            }
        }
        this.context = null;
        this.inflater = null;
        this.contentView = null;
        this.popupWindow = null;
    }

    // Shows the menu at the bottom, or dismisses it when already shown.
    public void toggle() {
        try {
            // Counted on every call, whether the window ends up shown or hidden.
            MyFacebookNativeAdvert.showCount++;
            // A finishing activity only gets a dismiss, never a new show.
            if (this.popupWindow.isShowing() || ((LauncherActivity) this.context).isFinishing()) {
                this.popupWindow.dismiss();
                return;
            }
            this.popupWindow.dismiss();
            // The context must be a LauncherActivity; the window is placed relative to its
            // rootContainer with zero offsets.
            this.popupWindow.showAtLocation(((LauncherActivity) this.context).rootContainer, 81, 0, 0);
            if (this.needsKeyListener) {
                this.needsKeyListener = false;
                this.contentView.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                        // Returning false lets the key event continue.
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_MENU && MenuPopup.this.popupWindow.isShowing()) {
                            MenuPopup.this.popupWindow.dismiss();
                        }
                        return false;
                    }
                });
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }
}
