/*
 * Panel of six buttons for choosing the screen timeout. A click maps the button id to an index
 * from 0 (15 s) to 5 (30 min), passes it to ScreenTimeoutController.setScreenTimeout, and then
 * tells the optional OnTimeoutSetListener that a choice was made.
 */
package com.share.shareapp.ControlCode.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.share.shareapp.ControlCode.control.ScreenTimeoutController;
import com.share.shareapp.ControlCode.customui.TableLayoutClickAnimation;
import com.smart.edge_screen_song.R;

public class ScreenTimeOutLayout extends TableLayoutClickAnimation implements View.OnClickListener {
    private OnTimeoutSetListener listener;
    private String tag = "ScreenTimeOutLayout";

    private ScreenTimeoutController timeoutControl;

    public ScreenTimeOutLayout(Context context) {
        super(context);

        init(context);
    }

    public ScreenTimeOutLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        init(context);
    }

    /**
     * The layout must be inflated before the findViewById calls; if any id is missing from it, the
     * lookup returns null and setOnClickListener throws.
     */
    private void init(Context context) {
        //Add xml
        LayoutInflater.from(context).inflate(R.layout.screen_time_out_layout, this);

        //Controller
        timeoutControl = new ScreenTimeoutController(context);

        //Add controls

        Button btn15sec = findViewById(R.id.time_out_15s);
        Button btn30sec = findViewById(R.id.time_out_30s);
        Button btn1min = findViewById(R.id.time_out_1m);
        Button btn2min = findViewById(R.id.time_out_2m);
        Button btn10min = findViewById(R.id.time_out_10m);
        Button btn30min = findViewById(R.id.time_out_30m);

        btn15sec.setOnClickListener(this);
        btn30sec.setOnClickListener(this);
        btn1min.setOnClickListener(this);
        btn2min.setOnClickListener(this);
        btn10min.setOnClickListener(this);
        btn30min.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }

        int id = view.getId();

        // The index follows the button order from shortest to longest, so for example the 2 minute
        // button passes 3.
        switch (id) {
            case R.id.time_out_15s:
                timeoutControl.setScreenTimeout(0);
                break;

            case R.id.time_out_30s:
                timeoutControl.setScreenTimeout(1);
                break;
            case R.id.time_out_1m:
                timeoutControl.setScreenTimeout(2);
                break;

            case R.id.time_out_2m:
                timeoutControl.setScreenTimeout(3);
                break;

            case R.id.time_out_10m:
                timeoutControl.setScreenTimeout(4);
                break;

            case R.id.time_out_30m:
                timeoutControl.setScreenTimeout(5);
                break;
        }

        // Called after every non-null click that reaches this point, even for an id the switch
        // does not handle.
        if (listener != null) {
            listener.onTimeoutSet();
        }
    }

    /**
     * Replaces any earlier listener; passing null stops the notifications.
     */
    public void setOnFinishedSetTimeoutListener(OnTimeoutSetListener listener) {
        this.listener = listener;
    }

    public interface OnTimeoutSetListener {
        void onTimeoutSet();
    }
}
