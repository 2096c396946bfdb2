/*
 * Shows a flashlight tile that toggles the camera torch when tapped. On API 23 and above it drives
 * a Camera2FlashLightController, and below that a FlashlightController. It keeps its own flashOn
 * flag, seeded from whichever controller it chose. A tap without CAMERA permission asks
 * LauncherActivity for the permission instead. With permission and a flash unit present, a tap
 * flips flashOn and runs the matching on or off task. It then fades out, swaps the icon chosen by
 * flashOn and flashType, and fades back in.
 */
package com.share.shareapp.ControlCode.view;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;

import com.allarel.LauncherActivity;
import com.share.shareapp.ControlCode.control.Camera2FlashLightController;
import com.share.shareapp.ControlCode.control.FlashlightController;
import com.share.shareapp.ControlCode.customui.ImageViewClickAnimation;
import com.share.shareapp.log.EventReporter;
import com.smart.edge_screen_song.R;

public class FlashActionView extends ImageViewClickAnimation implements OnClickListener {
    /**
     * 0 selects the action_flash drawables, and any other value selects the torch drawables. It is
     * set through setType.
     */
    int flashType = 0;
    /**
     * Chooses which static LauncherActivity flag is raised before a camera permission request:
     * settingsLaunched when true, rateDialogOpen when false.
     */
    public boolean permissionRequested = false;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    /**
     * Only one of the two controllers is created, depending on API level. The other stays null,
     * and onClick checks for null before using either.
     */
    private Camera2FlashLightController flashController;
    /**
     * The view's own record of the torch state. It is flipped on each effective tap and picks the
     * icon after the fade-out.
     */
    private boolean flashOn = false;
    private FlashlightController legacyFlashController;
    private String logTag = "FlashActionView";
    private Context context;

    public FlashActionView(Context context) {
        super(context);
        initControllers(context);
    }

    public FlashActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControllers(context);
    }

    public FlashActionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initControllers(context);
    }

    /**
     * Static accessors that the anonymous animation listeners use to read this view's private
     * state.
     */
    static boolean isFlashOn(FlashActionView flashActionView) {
        return flashActionView.flashOn;
    }

    static Animation getFadeInAnimation(FlashActionView flashActionView) {
        return flashActionView.fadeInAnimation;
    }

    private void initControllers(Context context) {
        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.flashController = new Camera2FlashLightController(context);
            this.flashOn = this.flashController.torchOn;
        } else {
            this.legacyFlashController = new FlashlightController();
            this.flashOn = this.legacyFlashController.torchOn;
        }
        // Both animations are loaded once and reused on every tap. Each tap sets a new listener,
        // which replaces the one from the previous tap.
        this.fadeInAnimation = AnimationUtils.loadAnimation(this.context, R.anim.fade_in_new);
        this.fadeOutAnimation = AnimationUtils.loadAnimation(this.context, R.anim.fade_out_new);
        setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        if (view == null) {
            Context viewContext = view.getContext();
            if (viewContext != null && (viewContext instanceof LauncherActivity)) {
                if (this.permissionRequested) {
                    LauncherActivity.settingsLaunched = true;
                } else {
                    LauncherActivity.rateDialogOpen = true;
                }
                ((LauncherActivity) viewContext).requestCameraPermission(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (FlashActionView.this.getOnStartActivityListener() != null) {
                                FlashActionView.this.getOnStartActivityListener().onStartActivity();
                            }
                        } catch (Exception e) {
                            EventReporter.reportError(e);
                        }
                    }
                }, false, true);
            }
            return;
        }
        // On API 23 and above, a CAMERA check result that is not PERMISSION_GRANTED starts a
        // request and returns without toggling. The grant callback only notifies the
        // start-activity listener, so the torch needs another tap.
        boolean hasCameraPermission = true;
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && this.context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
            hasCameraPermission = false;
        }
        if (!hasCameraPermission) {
            Context viewContext = view.getContext();
            if (viewContext != null && (viewContext instanceof LauncherActivity)) {
                if (this.permissionRequested) {
                    LauncherActivity.settingsLaunched = true;
                } else {
                    LauncherActivity.rateDialogOpen = true;
                }
                ((LauncherActivity) viewContext).requestCameraPermission(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (FlashActionView.this.getOnStartActivityListener() != null) {
                                FlashActionView.this.getOnStartActivityListener().onStartActivity();
                            }
                        } catch (Exception e) {
                            EventReporter.reportError(e);
                        }
                    }
                }, false, true);
            }
            return;
        }
        // Without the camera flash feature the tap does nothing at all: no toggle, no task and no
        // animation.
        if (Boolean.valueOf(this.context.getPackageManager().hasSystemFeature("android.hardware.camera.flash")).booleanValue()) {
            // The flag is flipped before the task starts, so the icon chosen after the fade-out
            // shows the requested state.
            this.flashOn ^= true;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (this.legacyFlashController != null) {
                    if (this.flashOn) {
                        // The legacy controller's torchOn is written directly before its task
                        // runs. The Camera2 branch below only starts a task.
                        this.legacyFlashController.torchOn = true;
                        this.legacyFlashController.new OpenCameraSafeTask().execute();
                    } else {
                        this.legacyFlashController.torchOn = false;
                        this.legacyFlashController.new StopFlashTask().execute();
                    }
                }
            } else if (this.flashController != null) {
                if (this.flashOn) {
                    this.flashController.new TorchOnTask().execute();
                } else {
                    this.flashController.new TorchOffTask().execute();
                }
            }
            // The icon is swapped at the end of the fade-out, while the view is invisible. For
            // example, flashOn true with flashType 0 gives action_flash_on, and flashOn false with
            // flashType 1 gives torch_normal.
            this.fadeOutAnimation.setAnimationListener(new AnimationListener() {
                @Override
                public final void onAnimationStart(Animation animation) {
                }

                @Override
                public final void onAnimationRepeat(Animation animation) {
                }

                @Override
                public final void onAnimationEnd(Animation animation) {
                    if (FlashActionView.isFlashOn(FlashActionView.this)) {
                        if (FlashActionView.this.flashType == 0) {
                            FlashActionView.this.setImageResource(R.drawable.action_flash_on);
                        } else {
                            FlashActionView.this.setImageResource(R.drawable.torch_select);
                        }
                    } else if (FlashActionView.this.flashType == 0) {
                        FlashActionView.this.setImageResource(R.drawable.action_flash);
                    } else {
                        FlashActionView.this.setImageResource(R.drawable.torch_normal);
                    }
                    FlashActionView.getFadeInAnimation(FlashActionView.this).setAnimationListener(new AnimationListener() {
                        @Override
                        public final void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public final void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public final void onAnimationEnd(Animation animation) {
                        }
                    });
                    FlashActionView.this.startAnimation(FlashActionView.getFadeInAnimation(FlashActionView.this));
                }
            });
            startAnimation(this.fadeOutAnimation);
        }
    }

    /**
     * Always sets the off-state image for the chosen type, whatever flashOn currently holds. The
     * next tap then picks the icon from both flags again.
     */
    public void setType(int flashType2) {
        this.flashType = flashType2;
        if (this.flashType == 0) {
            setImageResource(R.drawable.action_flash);
        } else {
            setImageResource(R.drawable.torch_normal);
        }
    }
}
