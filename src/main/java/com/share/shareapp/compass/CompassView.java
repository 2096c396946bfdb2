/*
 * Shows a compass dial whose background image turns against the device heading, with degree and
 * direction labels and the configured place name and coordinates. inflateCompass builds the layout
 * and a fresh CompassSensor, then after 500 ms starts the sensor and a repeating animator; show()
 * attaches the layout to a parent. Sensor callbacks arrive on the sensor's worker thread, store
 * the target azimuth under the view's lock, and post label updates to the handler of the thread
 * that built the view. Each animator frame eases the drawn angle toward that target, and onTouch
 * pauses sensing and animation on a press and resumes them on release or cancel.
 */
package com.share.shareapp.compass;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.share.AppConfig;
import com.share.data.app.MyApplication;
import com.share.shareapp.BitmapTinter;
import com.share.shareapp.glide.ImageLoader;
import com.share.shareapp.log.EventReporter;
import com.share.shareapp.view.BaseView;
import com.smart.edge_screen_song.R;

public class CompassView extends BaseView implements View.OnTouchListener, CompassSensor.Listener
{
	public static final String[] DIRECTIONS =
	{ "N", "NE", "E", "SE", "S", "SW", "W", "NW", "N" };

	public static final String NORTH = DIRECTIONS[0];

	public static final String SOUTH = DIRECTIONS[4];

	public static final String EAST = DIRECTIONS[2];

	public static final String WEST = DIRECTIONS[6];

	CompassSensor compassSensor;

	ViewGroup rootView;

	private ImageView backgroundView;

	private TextView degreeText;

	private TextView directionText;

	private ImageView arrowView;

	/**
	 * Runs from 0 to 1 forever purely as a per-frame tick; its value is ignored, and each update
	 * calls smoothRotate.
	 */
	ValueAnimator rotateAnimator = null;

	/**
	 * smoothRotate runs on animator frames only while this is not STATE_WORKING.
	 */
	private int state = STATE_AWAKE;

	private static final int STATE_AWAKE = 1;

	private static final int STATE_WORKING = 2;

	/**
	 * Angle currently drawn, in degrees within [0, 360). It trails azimuth, the latest sensor
	 * bearing, which smoothRotate may shift by 360 so the dial takes the short way round.
	 */
	private float displayedAzimuth;

	private float azimuth;

	private String bearingLabel;

	/**
	 * Bound to the looper of the constructing thread; inflateCompass clears its queue before
	 * re-inflating.
	 */
	private Handler handler = new Handler();

	private TextView avalueText;

	private TextView latitudeText;

	private TextView longitudeText;

    public RelativeLayout container;

    private String degreeMark;

    private SharedPreferences preferences;

    private SharedPreferences.Editor preferencesEditor;

    /**
     * Labels start as the plain bearing and direction resources until the first sensor reading
     * replaces them. Preferences come from the application object, so the application context must
     * be a MyApplication or the cast throws ClassCastException.
     */
    public CompassView(Context context, Context applicationContext, RelativeLayout container)
    {
        super(context, applicationContext);
        this.container = container;
        this.context = context;
        bearingLabel = context.getResources().getString(R.string.bearing);
        directionLabel = context.getResources().getString(R.string.direction);

        preferences = ((MyApplication)context.getApplicationContext()).preferences;
        preferencesEditor = ((MyApplication)context.getApplicationContext()).editor;

    }

    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
        Log.d("cj0407", "====CompassView has been recycled!");
    }

    /**
     * Stops the previous sensor before replacing it so its thread and registration do not linger.
     * It also clears pending posts so that a delayed start or label update from an earlier inflate
     * cannot touch the new views. The dial sits 15% of the screen height from the top, for example
     * 300 px on a 2000 px screen. The animator is built only once and kept across inflates.
     */
    public void inflateCompass(Context context)
    {
		if (compassSensor != null)
		{
			compassSensor.stop();
		}
		compassSensor = new CompassSensor(context);
		compassSensor.setListener(this);
		if (rootView != null)
		{
			rootView.removeAllViews();
		}
		LayoutInflater inflater = LayoutInflater.from(this.context);
		ImageView tempView = backgroundView;
		handler.removeCallbacksAndMessages(null);
		rootView = (RelativeLayout) inflater.inflate(R.layout.compass, null, false);
        RelativeLayout compass_rl = rootView.findViewById(R.id.compass_rl);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) compass_rl.getLayoutParams();
        lp.topMargin = (int) (AppConfig.screenHeight * 0.15F);
        compass_rl.setLayoutParams(lp);

        if (AppConfig.hideHeart)
        {
            rootView.findViewById(R.id.heart).setVisibility(View.GONE);
        }
        backgroundView = rootView.findViewById(R.id.compass_background);
		if (backgroundView != null)
		{
            try
            {
                // Restores the last target heading on the fresh dial so it does not start at
                // rotation 0.
                backgroundView.setRotation(-azimuth);
            }
            catch (Exception e)
            {
                EventReporter.reportError(e);
            }
			backgroundView.invalidate();
		}
		if (rotateAnimator == null)
		{
			rotateAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
			rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
			rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
			rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
			{
				@Override
				public void onAnimationUpdate(ValueAnimator animation)
				{
					if (state != STATE_WORKING)
					{
						smoothRotate();
					}
				}
			});
		}

		degreeText = rootView.findViewById(R.id.compass_degree);
		if (degreeText != null)
		{
			degreeText.setText(bearingLabel);
		}
		directionText = rootView.findViewById(R.id.compass_direction);
		if (directionText != null)
		{
			directionText.setText(directionLabel);
		}
		arrowView = rootView.findViewById(R.id.compass_arrow);
        try
        {
            // The arrow drawable is tinted solid white; if tinting fails or returns null, the
            // layout's own image stays.
            Bitmap bitmap = BitmapTinter.createTintedBitmap(context, R.drawable.edge_ic_quick_tools_compass_direction_indicate, 0xFFFFFFFF);
            if (bitmap != null)
            {
                arrowView.setImageBitmap(bitmap);
            }
        }
        catch (Exception e)
        {
            EventReporter.reportError(e);
        }
        degreeMark = this.context.getString(R.string.degree_mark);
        inflated = true;
		// The sensor and the frame ticker start 500 ms after inflating, on the view's handler.
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				compassSensor.start();
				startAnimation();
			}}, 500);

        avalueText = rootView.findViewById(R.id.avalue);
        latitudeText = rootView.findViewById(R.id.ld_lat_value);
        longitudeText = rootView.findViewById(R.id.ld_long_value);
        // The place label uses locationLabel, then fallbackLocationLabel, and is hidden when both
        // are null or empty.
        if (AppConfig.locationLabel != null && !AppConfig.locationLabel.isEmpty())
        {
            avalueText.setText(AppConfig.locationLabel);
        }
        else if (AppConfig.fallbackLocationLabel != null && !AppConfig.fallbackLocationLabel.isEmpty())
        {
            avalueText.setText(AppConfig.fallbackLocationLabel);
        }
        else
        {
            avalueText.setVisibility(View.GONE);
        }

        avalueText.setTextColor(AppConfig.textColor);
        latitudeText.setTextColor(AppConfig.textColor);
        longitudeText.setTextColor(AppConfig.textColor);
        ((TextView) rootView.findViewById(R.id.ld_lat_text)).setTextColor(AppConfig.textColor);
        ((TextView) rootView.findViewById(R.id.ld_long_text)).setTextColor(AppConfig.textColor);

        if (AppConfig.latitude != null && !AppConfig.latitude.isEmpty())
        {
            try
            {
                double lat = Double.parseDouble(AppConfig.latitude);

                // Location.convert writes decimal degrees as degrees and minutes separated by a
                // colon; for example, 12.5 becomes 12:30. Unparsable text, or a value outside the
                // range convert accepts, falls to the catch and is shown as stored.
                String text = Location.convert(lat, Location.FORMAT_MINUTES);

                latitudeText.setText(text);
            }
            catch (Exception e)
            {
                latitudeText.setText("" + AppConfig.latitude);
            }

        }
        else
        {
            // A missing latitude hides both the value and its caption; the longitude block below
            // does the same.
            latitudeText.setVisibility(View.GONE);
            rootView.findViewById(R.id.ld_lat_text).setVisibility(View.GONE);
        }

        if (AppConfig.longitude != null && !AppConfig.longitude.isEmpty())
        {
            try
            {
                double val = Double.parseDouble(AppConfig.longitude);

                String text = Location.convert(val, Location.FORMAT_MINUTES);

                longitudeText.setText(text);
            }
            catch (Exception e)
            {
                longitudeText.setText("" + AppConfig.longitude);
            }

        }
        else
        {
            longitudeText.setVisibility(View.GONE);
            rootView.findViewById(R.id.ld_long_text).setVisibility(View.GONE);
        }

    }

    /**
     * Detaches an earlier layout by clearing every child of its old parent, not just the compass,
     * then re-inflates and attaches the new layout only if it has no parent. The animation is
     * started here at once as well as from the delayed post in inflateCompass; startAnimation
     * ignores the second call while the animator already runs.
     */
    public void show(ViewGroup parentViewGroup)
    {
        // 重新加载了新背景
        if (rootView != null)
        {
            if (rootView.getParent() != null)
            {
                ((ViewGroup) rootView.getParent()).removeAllViews();
            }
        }
        inflateCompass(context);
        if (rootView != null)
        {
            if (rootView.getParent() == null)
            {
                parentViewGroup.addView(rootView);
            }
        }
		if (backgroundView != null)
		{
			loadBackground(backgroundView, "card_point.png");
            backgroundView.setRotation(-azimuth);
			backgroundView.invalidate();
		}
		startAnimation();
	}

	/**
	 * Loads the bundled compass background drawable into the image through ImageLoader.
	 */
	void loadBackground(ImageView bg, String backgroundRelativePath)
	{
		ImageLoader.getInstance().load(bg, R.drawable.compass_background);
	}

	/**
	 * Moves the drawn angle 5% of the remaining gap each frame, and the lock guards azimuth, which
	 * the sensor thread writes. When the gap exceeds 300 degrees, the target is moved by 360 so
	 * the dial turns the short way. For example, drawn 355 and target 5 give a diff of 350, so the
	 * target becomes 365, the diff becomes -10, and the drawn angle steps to 355.5. Once the drawn
	 * angle passes 360 and wraps to about 0, the gap is near -365 and the target drops back to 5.
	 */
	private void smoothRotate()
	{
        try
        {
            float diff;
            synchronized (this)
            {
                diff = displayedAzimuth - azimuth;
                if (Math.abs(diff) > 300)
                {
                    if (diff < 0)
                    {
                        azimuth -= 360;
                        diff = displayedAzimuth - azimuth;
                    }
                    else
                    {
                        azimuth += 360;
                        diff = displayedAzimuth - azimuth;
                    }
                }
            }
            float speed = 0.05f * diff;
            displayedAzimuth -= speed;
            if (displayedAzimuth < 0)
            {
                displayedAzimuth += 360;
            }
            else if (displayedAzimuth >= 360)
            {
                displayedAzimuth -= 360;
            }
            // The view's rotation is the negative of the drawn angle, so a sum within 0.1 means
            // the view already shows it and the redraw is skipped.
            if (Math.abs(backgroundView.getRotation() + displayedAzimuth) < 0.1f)
            {
                return;
            }
            backgroundView.setRotation(-displayedAzimuth);
            backgroundView.invalidate();
        }
        catch (Exception e)
        {
            EventReporter.reportError(e);
        }
	}

	private String directionLabel;

	/**
	 * Runs on the sensor thread. A label update is posted only when the whole-degree parts of the
	 * drawn and new angles differ; for example, drawn 10.7 and new 10.2 post nothing. updateLabels
	 * then prints the drawn angle, not the new one.
	 */
	@Override
	public void onBearingChanged(float bearing, String type)
	{
		synchronized (this)
		{
			this.azimuth = bearing;
		}
		directionLabel = type;
		if ((int) displayedAzimuth != (int) this.azimuth)
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					updateLabels();
				}
			});
		}
	}

    private void updateLabels()
    {
        // Shows the truncated drawn angle followed by the degree mark; for example, 123.9 reads as
        // 123.
        bearingLabel = String.valueOf((int) displayedAzimuth) + degreeMark;
        if (degreeText != null)
        {
            degreeText.setText(bearingLabel);
        }
        if (directionText != null)
        {
            directionText.setText(directionLabel);
        }
    }

	/**
	 * A press stops the animator and the sensor, which also quits the sensor thread; release or
	 * cancel restarts both, and start() rebuilds the thread. Returning false leaves the touch
	 * unconsumed, so other handlers still receive it.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if (v != null)
		{
			int action = event.getAction();
			if (MotionEvent.ACTION_DOWN == action)
			{
				stopAnimation();
				compassSensor.stop();
			}
			else if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action)
			{
				compassSensor.start();
				startAnimation();
			}
		}
		return false;
	}

	/**
	 * Starts an existing stopped animator, or builds and starts one if none exists. It does
	 * nothing while the animator already runs or while state is STATE_WORKING.
	 */
	public void startAnimation()
	{
		if (state != STATE_WORKING)
		{
			if (rotateAnimator != null && !rotateAnimator.isRunning())
			{
				rotateAnimator.start();
			}
			else
			{
                try
                {
                    if (rotateAnimator == null)
                    {
                        rotateAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
                        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
                        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
                        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                        {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation)
                            {
                                if (state != STATE_WORKING)
                                {
                                    smoothRotate();
                                }
                            }
                        });
                        rotateAnimator.start();
                    }
                }
                catch (Exception e)
                {
                    EventReporter.reportError(e);
                }

			}
		}
	}

	public void stopAnimation()
	{
		if (rotateAnimator != null && rotateAnimator.isRunning())
		{
			rotateAnimator.cancel();
		}
	}

    /**
     * VISIBLE shows the compass_rl_all layout found in the container, or builds the compass
     * through show(container) when that layout is not there yet. GONE hides it, and any other
     * value, such as INVISIBLE, leaves it unchanged.
     */
    public void setContainerVisibility(int visibility)
    {
        RelativeLayout rl = ((RelativeLayout) container.findViewById(R.id.compass_rl_all));

        if(visibility == View.VISIBLE)
        {
            if(rl != null)
            {
                rl.setVisibility(visibility);
            }
            else
            {
                show(container);
            }
        }
        else
        {
            if(rl != null)
            {
                if(visibility == View.GONE)
                {
                    rl.setVisibility(visibility);
                }
            }
        }
    }

}
