package com.share.shareapp.ControlCode.customui;

import android.content.Context;
import android.util.AttributeSet;

import com.share.shareapp.ControlCode.control.BaseSeekBar;

/**
 * BaseSeekBar that forwards its callbacks, with integer progress, to one VerticalSeekBarListener.
 */
public class VerticalSeekBar extends BaseSeekBar
{
    private VerticalSeekBarListener changeListener;

    /**
     * -1 means no progress change has been seen since a listener was set.
     */
    private int initialProgress = -1;

    public VerticalSeekBar(Context context) {
        this(context, null);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onStartTrackingTouch() {
        if(changeListener != null) changeListener.onStartTrackingTouch(this);
    }

    @Override
    public void onProgressChanged(float p, boolean i)
    {
        super.onProgressChanged(p, i);
        if(changeListener != null)
        {
            // The first change after a listener is attached is only recorded, not forwarded. Every
            // later change is passed on with the user flag.
            if(initialProgress == -1)
                initialProgress = getProgress();
            else
                changeListener.onProgressChanged(this,getProgress(),i);
        }
    }

    @Override
    public void onStopTrackingTouch() {
        if(changeListener != null) changeListener.onStopTrackingTouch(this);
    }

    /**
     * Replaces any earlier listener; null stops forwarding.
     */
    public void setOnSeekBarChangeListener(VerticalSeekBarListener changeListener){
        this.changeListener = changeListener;
    }

    public interface VerticalSeekBarListener {

        /**
         * Notification that the progress level has changed.
         *
         * @param seekBar The view of the changed seek bar
         * @param progress The current progress level
         * @param fromUser True if the progress change was initiated by the user
         */
        void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);

        /**
         * Notification that the user has started a touch gesture.
         * @param seekBar The SeekBar in which the touch gesture began
         */
        void onStartTrackingTouch(VerticalSeekBar seekBar);

        /**
         * Notification that the user has finished a touch gesture.
         * @param seekBar The SeekBar in which the touch gesture began
         */
        void onStopTrackingTouch(VerticalSeekBar seekBar);
    }
}
