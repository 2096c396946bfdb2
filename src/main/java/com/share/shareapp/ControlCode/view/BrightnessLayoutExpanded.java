/*
 * Builds an expanded brightness panel by inflating a layout that holds a vertical slider, a
 * brightness icon and an auto-brightness toggle, all driven through one BrightnessController.
 * Moving the slider sets the brightness and picks one of four icons. When write permission is
 * missing, the first user move of each drag asks LauncherActivity for it instead, and a grant is
 * passed on through OnStartPermissionBrightnessListener. Tapping the toggle flips the brightness
 * mode and enables the slider only in manual mode. Attaching and becoming visible resync the
 * toggle, slider and icon from the controller.
 */
package com.share.shareapp.ControlCode.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.allarel.LauncherActivity;
import com.share.shareapp.ControlCode.control.BrightnessController;
import com.share.shareapp.ControlCode.customui.FadeConstraintLayout;
import com.share.shareapp.ControlCode.customui.VerticalSeekBar;
import com.share.shareapp.log.EventReporter;
import com.smart.edge_screen_song.R;

public class BrightnessLayoutExpanded extends FadeConstraintLayout implements View.OnClickListener, VerticalSeekBar.VerticalSeekBarListener {

    public interface OnStartPermissionBrightnessListener {
        void onPermissionGranted();
    }

    /**
     * Chooses which static LauncherActivity flag is raised before a permission request:
     * settingsLaunched when true, rateDialogOpen when false.
     */
    public boolean permissionRequested = false;
    /**
     * Limits the permission request to one per drag. It is set when a request is made and cleared
     * in onStartTrackingTouch.
     */
    private boolean permissionAsked = false;
    private final int animationDuration = 300;
    private OnStartPermissionBrightnessListener permissionListener;
    private String logTag = "BrightnessLayoutExpanded";
    private BrightnessController brightnessController;
    /**
     * Used for the canWrite check, while the permission request itself goes through getContext().
     */
    private Context hostContext;
    private AppCompatImageView iconView;
    private AppCompatImageView autoBrightnessView;
    private VerticalSeekBar seekBar;

    public BrightnessLayoutExpanded(Context context) {
        super(context);
        initAnimations(context);
    }

    public BrightnessLayoutExpanded(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimations(context);
    }

    /**
     * Inflates brightness_expanded_layout into this view, then looks up the slider, icon and
     * toggle. Later callbacks use these fields without null checks, so both constructors call this
     * first.
     */
    private void initAnimations(Context context) {

        this.hostContext = context;
        LayoutInflater.from(context).inflate(R.layout.brightness_expanded_layout, this);
        this.seekBar = findViewById(R.id.seekbar_brightness_expanded);
        this.iconView = findViewById(R.id.icon_brightness_expanded);
        this.autoBrightnessView = findViewById(R.id.auto_brightness_expanded);
        this.seekBar.setOnSeekBarChangeListener(this);
        this.autoBrightnessView.setOnClickListener(this);
        this.brightnessController = new BrightnessController(context);
    }

    /**
     * Only the panel's own slider changes brightness. Without write permission the value is not
     * applied, and one permission request a drag goes through LauncherActivity instead. Any other
     * host context, or a change not made by the user, gets no request.
     */
    @SuppressLint("NewApi")
    @Override
    public final void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == null || seekBar.getId() != R.id.seekbar_brightness_expanded) {
            return;
        }
        // Below API 23 no write-settings permission is needed
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this.hostContext)) {
            // Without a controller the value is dropped and the icon is not updated either.
            if (this.brightnessController != null) {
                setIconBrightness(progress);
                this.brightnessController.setBrightness(progress);
                return;
            }
            return;
        }
        Context context = getContext();
        if (fromUser && !this.permissionAsked && context != null && (context instanceof LauncherActivity)) {
            this.permissionAsked = true;
            if (this.permissionRequested) {
                LauncherActivity.settingsLaunched = true;
            } else {
                LauncherActivity.rateDialogOpen = true;
            }
            ((LauncherActivity) context).requestSettingPermission(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (BrightnessLayoutExpanded.this.permissionListener != null) {
                            BrightnessLayoutExpanded.this.permissionListener.onPermissionGranted();
                        }
                    } catch (Exception e) {
                        EventReporter.reportError(e);
                    }
                }
            }, false, true);
        }
    }

    @Override
    public final void onStartTrackingTouch(VerticalSeekBar seekBar) {
        // Resetting here is what lets each new drag make one fresh permission request.
        this.permissionAsked = false;
    }

    @Override
    public final void onStopTrackingTouch(VerticalSeekBar seekBar) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A null controller is treated like manual mode: the toggle is dimmed to 0.3 and the
        // slider stays enabled.
        if (this.brightnessController == null || !this.brightnessController.isAutoBrightness()) {
            this.autoBrightnessView.animate().setDuration(this.animationDuration).alpha(0.3f).start();
            this.seekBar.setEnabled(true);
            return;
        }
        this.autoBrightnessView.animate().setDuration(this.animationDuration).alpha(1.0f).start();
        this.seekBar.setEnabled(false);
    }

    @Override
    public void onClick(View view) {
        if (view != null && view.getId() == R.id.auto_brightness_expanded && this.brightnessController != null) {
            // The mode read before toggling decides every step. If auto was on, the slider is
            // enabled, manual mode is set and the toggle dims to 0.3. If auto was off, the slider
            // is disabled, auto mode is set and the toggle goes to full opacity.
            boolean isAutoBrightness = this.brightnessController.isAutoBrightness();
            this.seekBar.setEnabled(isAutoBrightness);
            this.brightnessController.setBrightnessMode(!isAutoBrightness);
            if (!isAutoBrightness) {
                this.autoBrightnessView.animate().setDuration(this.animationDuration).alpha(1.0f).start();
            } else {
                this.autoBrightnessView.animate().setDuration(this.animationDuration).alpha(0.3f).start();
            }
        }
    }

    /**
     * Only one listener is kept. A later call replaces it, and null stops grant notifications.
     */
    public void setOnStartPermissionBrightnessListener(OnStartPermissionBrightnessListener permissionListener2) {
        this.permissionListener = permissionListener2;
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // 0 is View.VISIBLE. Each time the panel is shown, the slider position and icon are
        // reloaded from the current brightness, which may have changed elsewhere.
        if (visibility == 0) {
            int currentBrightness = this.brightnessController.getBrightness();
            setIconBrightness(currentBrightness);
            this.seekBar.setProgress(currentBrightness);
        }
    }

    /**
     * Maps the slider value to one of four icons using thresholds of 60, 130 and 180. For example,
     * 45 gives ic_brightness_0, 100 gives ic_brightness_1, 150 gives ic_brightness_2, and 200
     * gives ic_brightness.
     */
    private void setIconBrightness(int progress) {
        if (progress < 60) {
            this.iconView.setImageResource(R.drawable.ic_brightness_0);
        } else if (progress < 130) {
            this.iconView.setImageResource(R.drawable.ic_brightness_1);
        } else if (progress < 180) {
            this.iconView.setImageResource(R.drawable.ic_brightness_2);
        } else {
            this.iconView.setImageResource(R.drawable.ic_brightness);
        }
    }
}
