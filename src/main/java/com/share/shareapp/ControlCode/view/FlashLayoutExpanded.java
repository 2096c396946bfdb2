/*
 * Expanded flashlight panel that runs the torch as a strobe, driven by an endlessly reversing
 * alpha animation on the icon. On API 23 and up the torch goes through
 * Camera2FlashLightController, and below that through FlashlightController. Each animation repeat
 * flips flashEnabled and pushes the new level to the torch. Clicking the button, or starting to
 * touch the seek bar while off, changes flashOn and calls applyFlashState, which fades the three
 * views and starts or cancels the blink. The seek bar position becomes the animation duration,
 * which sets the blink speed, and hiding the view forces everything back to off.
 */
package com.share.shareapp.ControlCode.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.share.shareapp.ControlCode.control.Camera2FlashLightController;
import com.share.shareapp.ControlCode.control.FlashlightController;
import com.share.shareapp.ControlCode.customui.FadeConstraintLayout;
import com.share.shareapp.ControlCode.customui.ImageViewClickAnimation;
import com.share.shareapp.ControlCode.customui.VerticalSeekBar;
import com.smart.edge_screen_song.R;

public class FlashLayoutExpanded extends FadeConstraintLayout implements VerticalSeekBar.VerticalSeekBarListener, View.OnClickListener {

    private VerticalSeekBar seekBar;
    private ImageViewClickAnimation flashButton;
    private ImageViewClickAnimation iconView;

    private FlashlightController legacyFlash;
    private Camera2FlashLightController flashControl;
    /**
     * Fade time in milliseconds for the dimming in applyFlashState only; the blink speed comes
     * from blinkAnimation's own duration.
     */
    private final int blinkDuration = 300;
    private String tag2 = "FlashLayoutExpanded";

    /**
     * flashOn is the user's on/off choice, flashEnabled is the torch level the strobe last set,
     * blinking records whether the blink was started, and hidden is passed to toggleTorch on older
     * APIs.
     */
    private boolean flashOn = false, flashEnabled = false, blinking = false, hidden = false;

    private Animation blinkAnimation;

    public FlashLayoutExpanded(Context context) {
        super(context);
        initAnimations(context);
    }

    public FlashLayoutExpanded(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimations(context);
    }

    public FlashLayoutExpanded(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAnimations(context);
    }

    /**
     * Order matters here: the layout is inflated and the views bound before applyFlashState runs,
     * and blinkAnimation is only created afterwards.
     */
    private void initAnimations(Context context) {
        LayoutInflater.from(context).inflate(R.layout.flash_expanded_layout, this);

        // CameraManager torch mode exists from API 23 (M), so older devices fall back to the
        // camera-based controller.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flashControl = new Camera2FlashLightController(context);
            flashEnabled = flashControl.torchOn;
        } else {
            legacyFlash = new FlashlightController();
            flashEnabled = legacyFlash.torchOn;
        }

        iconView = findViewById(R.id.icon_flash_expanded);
        flashButton = findViewById(R.id.flash_on_off_expanded);
        seekBar = findViewById(R.id.seekbar_flash_expanded);

        // Sets the dimmed start state; playAnimation is false, so blinkAnimation, still null at
        // this point, is never touched.
        applyFlashState(flashOn, false);

        flashButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);

        //Blink animation
        blinkAnimation = new AlphaAnimation(0.0f, 1.0f);
        // With REVERSE and INFINITE, alpha runs 0 to 1, then 1 to 0, and so on, and every half
        // cycle fires onAnimationRepeat; 200 ms gives 200 ms on and 200 ms off until the seek bar
        // sets a new duration.
        blinkAnimation.setDuration(200); // controls frequency
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        blinkAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The first half cycle starts with the torch on, so the flag is forced true to
                // keep later repeats in step.
                flashEnabled = true;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if (legacyFlash != null) {
                        legacyFlash.toggleTorch(true, hidden);
                    }
                } else {
                    if (flashControl != null) {
                        flashControl.setTorch(true);
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Reached after cancel() in applyFlashState; older APIs release the camera
                // entirely rather than just switching the torch off.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if (legacyFlash != null) {
                        legacyFlash.releaseCamera();
                    }
                } else {
                    if (flashControl != null) {
                        flashControl.setTorch(false);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Toggling on every repeat makes the torch follow the icon's fade direction: on,
                // off, on, and so on.
                flashEnabled = !flashEnabled;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if (legacyFlash != null) {
                        legacyFlash.toggleTorch(flashEnabled, hidden);
                    }
                } else {
                    if (flashControl != null) {
                        flashControl.setTorch(flashEnabled);
                    }
                }

            }
        });
    }

    @Override
    public void onProgressChanged(VerticalSeekBar seekbar, int position, boolean fromUser) {
        // The seek bar position is used directly as milliseconds per half cycle; for example,
        // position 50 gives a 50 ms on and 50 ms off strobe.
        if (seekbar == null) return;

        int id = seekbar.getId();
        if (id == R.id.seekbar_flash_expanded) {
            if (blinkAnimation != null) {
                blinkAnimation.setDuration(position);
            }
        }
    }

    /**
     * Fades all three views to 0.3 when off or 1.0 when on over blinkDuration, and only when
     * playAnimation is set also starts or cancels the strobe; it does nothing if any view is not
     * bound yet.
     */
    private void applyFlashState(boolean onState, boolean playAnimation) {
        if (iconView == null || seekBar == null || flashButton == null) return;

        if (!onState) {
            iconView.animate().setDuration(blinkDuration).alpha(0.3f).start();
            seekBar.animate().setDuration(blinkDuration).alpha(0.3f).start();
            flashButton.animate().setDuration(blinkDuration).alpha(0.3f).start();

            if (playAnimation) {
                blinking = false;
                // cancel() ends a running animation, so onAnimationEnd fires and switches the
                // torch off.
                blinkAnimation.cancel();
            }

        } else {
            iconView.animate().setDuration(blinkDuration).alpha(1.0f).start();
            seekBar.animate().setDuration(blinkDuration).alpha(1.0f).start();
            flashButton.animate().setDuration(blinkDuration).alpha(1.0f).start();

            if (playAnimation) {
                blinking = true;
                // Starting the animation triggers onAnimationStart, which turns the torch on.
                iconView.startAnimation(blinkAnimation);
            }
        }
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // On API 23 and up the torch is switched off directly, but only if a strobe was started;
        // below that only hidden is set, and cancelling the animation then releases the camera.
        if (visibility == View.VISIBLE) {
            hidden = false;
        } else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (flashControl != null && blinking) {
                    flashControl.setTorch(false);
                }
            } else {
                hidden = true;
            }

            flashOn = false;

            // Passing true cancels any running strobe, so the torch never keeps blinking while the
            // panel is not visible.
            applyFlashState(false, true);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null) return;

        int id = view.getId();

        if (id == R.id.flash_on_off_expanded) {
            // Each click alternates between starting the strobe and stopping it.
            flashOn = !flashOn;
            applyFlashState(flashOn, true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    public void onStartTrackingTouch(VerticalSeekBar seekbar) {
        // Touching the seek bar switches blinking on
        if (!flashOn) {
            // Only switches on; touching the bar while already on just lets the drag change the
            // speed.
            flashOn = true;
            applyFlashState(true, true);
        }
    }

    @Override
    public void onStopTrackingTouch(VerticalSeekBar seekbar) {
    }
}
