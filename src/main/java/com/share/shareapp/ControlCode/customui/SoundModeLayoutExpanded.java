/*
 * An expanded volume panel, built on the fading layout, with three vertical seek bars and icons
 * for the system, music and ring streams. Construction inflates sound_expanded_layout into this
 * view, reads each stream's maximum from SoundModeController and registers the panel as listener
 * for all three bars. Each time the panel becomes visible, it maps the current stream volumes onto
 * the 0–255 bar scale. User drags come back through onProgressChanged, which rescales the progress
 * to the stream's step range, updates the matching icon and sets the volume. On Android N and
 * later, ring and system changes need notification policy access; without it, the panel sets flags
 * on LauncherActivity and opens the system settings screen.
 */
package com.share.shareapp.ControlCode.customui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.allarel.LauncherActivity;
import com.share.shareapp.ControlCode.control.SoundModeController;
import com.share.shareapp.log.EventReporter;
import com.smart.edge_screen_song.R;

public class SoundModeLayoutExpanded extends FadeConstraintLayout implements VerticalSeekBar.VerticalSeekBarListener
{

    private SoundModeController volumeController;

    private ImageViewClickAnimation systemIcon;
    private ImageViewClickAnimation musicIcon;
    private ImageViewClickAnimation ringtoneIcon;

    private VerticalSeekBar systemSeekBar;
    private VerticalSeekBar musicSeekBar;
    private VerticalSeekBar ringtoneSeekBar;

    private boolean mainScreen = false;

    private String tag = "SoundModeLayoutExpanded";

    /**
     * The superclass constructor first runs its own private initAnimations for the fades; this
     * class's private initAnimations is a separate method that then builds the panel.
     */
    public SoundModeLayoutExpanded(Context context) {
        super(context);
        initAnimations(context);
    }

    public SoundModeLayoutExpanded(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initAnimations(context);
    }

    public SoundModeLayoutExpanded(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimations(context);
    }

    /**
     * Chooses which static LauncherActivity flag is set before the notification policy settings
     * screen opens: settingsLaunched when true, rateDialogOpen otherwise.
     */
    public void setMainScreen(boolean mainLauncher)
    {
        this.mainScreen = mainLauncher;
    }

    /**
     * Step counts of each stream; initAnimations replaces the defaults of 10 before the bars get
     * their listener.
     */
    private int musicMax = 10;
    private int systemMax = 10;
    private int ringtoneMax = 10;
    private void initAnimations(Context context)
    {
        // Inflates with this view as parent, so the bars and icons become children that the
        // findViewById calls below can reach.
        LayoutInflater.from(context).inflate(R.layout.sound_expanded_layout, this);

        volumeController = new SoundModeController(context);
        musicMax = volumeController.getMaxVolume(AudioManager.STREAM_MUSIC);
        systemMax = volumeController.getMaxVolume(AudioManager.STREAM_SYSTEM);
        ringtoneMax = volumeController.getMaxVolume(AudioManager.STREAM_RING);

        systemIcon = findViewById(R.id.icon_audio_system_expanded);
        musicIcon = findViewById(R.id.icon_audio_music_expanded);
        ringtoneIcon = findViewById(R.id.icon_audio_ringtone_expanded);

        systemSeekBar = findViewById(R.id.seekbar_audio_system_expanded);
        musicSeekBar = findViewById(R.id.seekbar_audio_music_expanded);
        ringtoneSeekBar = findViewById(R.id.seekbar_audio_ringtone_expanded);

        systemSeekBar.setOnSeekBarChangeListener(this);
        musicSeekBar.setOnSeekBarChangeListener(this);
        ringtoneSeekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Maps a 0–255 bar position to one of five icons: mute below 20, three middle levels below 60,
     * 130 and 180, and full volume from 180 up; for example 100 falls in the 60–129 band and shows
     * ic_volume_1.
     */
    private void updateIcon(ImageViewClickAnimation imageView, int progress)
    {
        if(volumeController != null)
        {
            if(progress < 20)
                imageView.setImageResource(R.drawable.ic_volume_mute);
            else if(progress < 60)
                imageView.setImageResource(R.drawable.ic_volume_0);
            else if(progress < 130)
                imageView.setImageResource(R.drawable.ic_volume_1);
            else if(progress < 180)
                imageView.setImageResource(R.drawable.ic_volume_2);
            else
                imageView.setImageResource(R.drawable.ic_volume);
        }
    }

    /**
     * Works like updateIcon but has no mute band. In vibrate ringer mode it shows the vibrate icon
     * and puts the bar back to 0 whatever progress was passed; otherwise anything below 60 shows
     * ic_volume_0. Used for both the ring and the system bar.
     */
    private void updateRingerIcon(ImageViewClickAnimation imageView, VerticalSeekBar seekBar, int progress)
    {
        if(volumeController != null)
        {
            if (volumeController.audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)
            {
                imageView.setImageResource(R.drawable.ic_vibrate);
                seekBar.setProgress(0);
            }
            else
            {
                if(progress < 60)
                    imageView.setImageResource(R.drawable.ic_volume_0);
                else if(progress < 130)
                    imageView.setImageResource(R.drawable.ic_volume_1);
                else if(progress < 180)
                    imageView.setImageResource(R.drawable.ic_volume_2);
                else
                    imageView.setImageResource(R.drawable.ic_volume);
            }
        }

    }

    @Override
    public final void onStartTrackingTouch(VerticalSeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(VerticalSeekBar verticalSeekBar)
    {
    }
    /**
     * Bar range that every conversion assumes, both from stream volume to bar position and back.
     */
    private int seekBarMax = 255;

    @Override
    public final void onProgressChanged(final VerticalSeekBar verticalSeekBar, int progress, final boolean fromUser)
    {
        // Every branch below acts only when fromUser is true, so progress that reaches this method
        // with fromUser false changes no volume.
        if(verticalSeekBar == null)
        {
            return;
        }
        switch(verticalSeekBar.getId())
        {
            case R.id.seekbar_audio_music_expanded:
                if(volumeController != null && fromUser)
                {

                    updateIcon(musicIcon,progress);
                    // Multiplying before dividing keeps precision: progress 128 with musicMax 15
                    // gives 1920 / 255 = 7, and 255 maps back to 15.
                    volumeController.setMusicVolume(progress*musicMax/seekBarMax);
                }
                break;
            case R.id.seekbar_audio_ringtone_expanded:
                {
                    // From N on, the permission check below runs before the ring volume is
                    // written; below N the volume is set directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    {

                        // The context must be a LauncherActivity, since this cast sits outside the
                        // try; while its enterModifyVolumePermission flag is true, ring changes
                        // are ignored.
                        if (!fromUser || ((LauncherActivity) getContext()).enterModifyVolumePermission) {
                            return;
                        }

                        try {
                            final NotificationManager notificationManager = (NotificationManager) getContext().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                            // Without notification policy access no volume is written: the user is
                            // sent to the settings screen that grants it, and this drag ends here.
                            if (!notificationManager.isNotificationPolicyAccessGranted()) {

                                if (!mainScreen) {
                                    LauncherActivity.rateDialogOpen = true;
                                } else {

                                    LauncherActivity.settingsLaunched = true;
                                }


                                ((LauncherActivity) getContext()).enterModifyVolumePermission = true;

                                // The activity flag set just above stays true from here, so later
                                // ring and system drags return early at the check above while it
                                // remains set.
                                Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                                getContext().startActivity(intent);
                                return;
                            }

                            if (volumeController != null && fromUser) {

                                // The icon is updated before the volume is set.
                                // FLAG_ALLOW_RINGER_MODES lets this call move the ringer into or
                                // out of vibrate or silent as the ring volume reaches or leaves
                                // zero.
                                updateRingerIcon(ringtoneIcon, ringtoneSeekBar, progress);
                                try {
                                    // Integer scaling, e.g. ringtoneMax 7 and progress 200 give
                                    // 1400 / 255 = 5.
                                    volumeController.audioManager.setStreamVolume(AudioManager.STREAM_RING, progress * ringtoneMax / seekBarMax, AudioManager.FLAG_ALLOW_RINGER_MODES);
                                } catch (Throwable exception) {
                                    EventReporter.reportError(exception);
                                }

                            }
                        } catch (Throwable exception) {
                            EventReporter.reportError(exception);
                        }
                    }
                    else
                    {
                        // Below N no notification policy access is needed to change the ring
                        // volume here.
                        if(volumeController != null && fromUser)
                        {
                            updateRingerIcon(ringtoneIcon,ringtoneSeekBar,progress);
                            try {
                                volumeController.audioManager.setStreamVolume(AudioManager.STREAM_RING, progress*ringtoneMax/seekBarMax, AudioManager.FLAG_ALLOW_RINGER_MODES);
                            } catch (Throwable exception) {
                                EventReporter.reportError(exception);
                            }
                        }
                    }

                }
                break;
            case R.id.seekbar_audio_system_expanded:
                {
                    // The system bar follows the same permission flow as the ring bar, including
                    // the LauncherActivity cast and flags, but writes STREAM_SYSTEM using
                    // systemMax.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    {

                        if (!fromUser || ((LauncherActivity) getContext()).enterModifyVolumePermission) {
                            return;
                        }

                        try {
                            final NotificationManager notificationManager = (NotificationManager) getContext().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                            if (!notificationManager.isNotificationPolicyAccessGranted()) {

                                if (!mainScreen) {
                                    LauncherActivity.rateDialogOpen = true;
                                } else {

                                    LauncherActivity.settingsLaunched = true;
                                }


                                ((LauncherActivity) getContext()).enterModifyVolumePermission = true;

                                Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                                getContext().startActivity(intent);
                                return;
                            }

                            if (volumeController != null && fromUser) {

                                // The system bar uses the ringer icon logic, so it shows the
                                // vibrate icon and resets to 0 while the ringer is in vibrate
                                // mode.
                                updateRingerIcon(systemIcon, systemSeekBar, progress);
                                try {
                                    volumeController.audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, progress * systemMax / seekBarMax, AudioManager.FLAG_ALLOW_RINGER_MODES);
                                } catch (Throwable exception) {
                                    EventReporter.reportError(exception);
                                }

                            }
                        } catch (Throwable exception) {
                            EventReporter.reportError(exception);
                        }
                    }
                    else
                    {
                        if(volumeController != null && fromUser)
                        {
                            updateRingerIcon(systemIcon,systemSeekBar,progress);
                            try {
                                volumeController.audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, progress*systemMax/seekBarMax, AudioManager.FLAG_ALLOW_RINGER_MODES);
                            } catch (Throwable exception) {
                                EventReporter.reportError(exception);
                            }
                        }
                    }

                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility)
    {
        super.onVisibilityChanged(changedView, visibility);
        // Only becoming visible refreshes the bars; hiding leaves them where they are.
        if(visibility == View.VISIBLE)
        {
            // Any failure, including a zero maximum in the step division, is swallowed; bars not
            // yet updated keep their previous positions.
            try {
                // The integer step factor is computed first: systemMax 7 gives 255 / 7 = 36, so
                // full volume 7 shows as 252, while a maximum of 15 gives 17 and maps 15 exactly
                // to 255.
                int system = volumeController.getVolume(AudioManager.STREAM_SYSTEM)*(seekBarMax/systemMax);
                updateRingerIcon(systemIcon, systemSeekBar, system);
                systemSeekBar.setProgress(system);

                int music = volumeController.getVolume(AudioManager.STREAM_MUSIC)*(seekBarMax/musicMax);
                updateIcon(musicIcon, music);
                musicSeekBar.setProgress(music);

                int ringtone = volumeController.getVolume(AudioManager.STREAM_RING)*(seekBarMax/ringtoneMax);
                updateRingerIcon(ringtoneIcon, ringtoneSeekBar, ringtone);
                ringtoneSeekBar.setProgress(ringtone);
            }
            catch(Throwable exception)
            {
            }
        }
    }
}
