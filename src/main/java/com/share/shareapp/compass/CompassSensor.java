/*
 * Turns device sensor readings into a compass bearing in degrees plus a compass-point label, and
 * hands both to one Listener. start() prefers the rotation vector sensor, whose reading becomes a
 * rotation matrix and then an azimuth; if there is none, it falls back to the orientation sensor,
 * whose first value is already in degrees. Events, and so every listener call, arrive on a private
 * HandlerThread rather than on the caller's thread. stop() unregisters and quits that thread, and
 * a later start() rebuilds it. The static useRotationVector flag set in start() decides how
 * onSensorChanged reads each event, and all instances share it.
 */
package com.share.shareapp.compass;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;

import com.share.shareapp.log.EventReporter;

public class CompassSensor implements SensorEventListener
{
    /**
     * The ninth entry repeats "N" so that bearings rounding up to index 8 (337.5 up to 360
     * degrees) still map to north.
     */
    public static final String[] DIRECTIONS =
    { "N", "NE", "E", "SE", "S", "SW", "W", "NW", "N" };

    public static final String NORTH = DIRECTIONS[0];

    public static final String SOUTH = DIRECTIONS[4];

    public static final String EAST = DIRECTIONS[2];

    public static final String WEST = DIRECTIONS[6];

    private SensorManager sensorManager;

    private boolean registered;

    private Listener listener;

    private float[] rotationVector = new float[4];

    private float[] rotationMatrix = new float[9];

    private float[] orientationAngles = new float[3];

    private float bearing;

    /**
     * Cleared by start() when no usable sensor set exists; nothing in this class sets it back to
     * true.
     */
    public static boolean sensorsEnabled = true;

    /**
     * Static, so the mode picked by the latest start() of any instance governs how every instance
     * reads its events.
     */
    public static boolean useRotationVector = false;

    /**
     * When true, start() registers only the second sensor and leaves the rotation vector
     * unregistered.
     */
    private boolean skipAccelerometer = false;

    private int sensorState = 0;
    Context context;

    public CompassSensor(Context context)
    {
        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        // The worker thread is started at once so sensorHandler has a looper; all registrations
        // deliver their events on it.
        sensorThread = new HandlerThread("sensorThread");
        sensorThread.start();
        sensorHandler = new Handler(sensorThread.getLooper());
        this.context = context;
    }

    public void setListener(Listener listener)
    {
        this.listener = listener;
    }

    /**
     * Splits the circle into 45-degree sectors centred on each point and rounds. For example, 100
     * degrees gives 2.22, index 2, "E", and 350 gives 7.78, index 8, "N". A bearing below -22.5
     * rounds to a negative index, which the catch reports and turns into an empty string.
     */
    public static String directionName(float bearing)
    {
        try
        {
            return DIRECTIONS[Math.round((bearing % 360) / 45)];
        }
        catch (Exception e)
        {
            EventReporter.reportError(e);
            return "";
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i)
    {
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        if (useRotationVector)
        {
            int sensorType = event.sensor.getType();
            float[] data;
            int sensorAccuracy;
            switch (sensorType)
            {
            case Sensor.TYPE_ROTATION_VECTOR:
                data = event.values;
                sensorAccuracy = event.accuracy;
                break;

            default:
                // only the rotation vector is handled here
                return;
            }
            if (sensorType == Sensor.TYPE_ROTATION_VECTOR)
            {
                try
                {
                    rotationVector = data.clone();
                    // The 9-element array receives a 3x3 matrix; getOrientation then writes
                    // azimuth, pitch and roll in radians, and only the azimuth at index 0 is used.
                    SensorManager.getRotationMatrixFromVector(rotationMatrix, rotationVector);
                    // 计算方向
                    SensorManager.getOrientation(rotationMatrix, orientationAngles);
                    bearing = radToDegrees(orientationAngles[0]);
                    if (listener != null)
                    {
                        listener.onBearingChanged(bearing, directionName(bearing));
                    }
                }
                catch (Exception e)
                {
                    EventReporter.reportError(e);
                }

            }
        }
        else
        {
            // In fallback mode the event comes from the orientation sensor, whose values[0] is the
            // azimuth in degrees; the double negation leaves it unchanged and normalizeAngle keeps
            // it in [0, 360).
            bearing = normalizeAngle(-(-1 * event.values[0]));
            if (listener != null)
            {
                listener.onBearingChanged(bearing, directionName(bearing));
            }
        }
    }

    /**
     * Registers at most once until stop() clears registered. With a rotation vector sensor
     * present, the magnetic field sensor is registered too, but onSensorChanged drops its events.
     * Without one, the orientation sensor is used alone. If the rotation vector exists but no
     * magnetic field sensor does, or neither sensor exists, nothing is registered and
     * sensorsEnabled is cleared.
     */
    public void start()
    {
        // stop() nulls the thread, so it is rebuilt here before registration needs its handler.
        if (sensorThread == null)
        {
            sensorThread = new HandlerThread("sensorThread");
            sensorThread.start();
            sensorHandler = new Handler(sensorThread.getLooper());
        }
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        Sensor sensor2;
        if (sensor == null)
        {
            sensor2 = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        }
        else
        {
            sensor2 = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        }
        if (sensor != null && sensor2 != null && !registered)
        {
            sensorManager.registerListener(this, sensor2, SensorManager.SENSOR_DELAY_UI, sensorHandler);
            if (!skipAccelerometer)
            {
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI, sensorHandler);
            }
            registered = true;
            useRotationVector = true;
        }
        else if (sensor2 != null && !registered)
        {
            sensorManager.registerListener(this, sensor2, SensorManager.SENSOR_DELAY_UI, sensorHandler);
            registered = true;
            useRotationVector = false;
        }
        else if (!registered)
        {
            sensorsEnabled = false;
        }
    }

    /**
     * Multiplies by 180/pi and shifts non-positive angles by 360, so -pi/2 gives 270 instead of
     * -90, and exactly 0 gives 360.
     */
    public static float radToDegrees(float rad)
    {
        return rad > 0 ? 57.2957795f * rad : 360f + 57.2957795f * rad;
    }

    /**
     * Unregisters this listener from all its sensors, then quits the worker thread's looper and
     * drops the thread so start() can rebuild it.
     */
    public void stop()
    {
        if (registered)
        {
            sensorManager.unregisterListener(this);
            registered = false;
        }
        if (sensorThread != null)
        {
            sensorThread.quit();
            sensorThread = null;
        }
    }

    Handler sensorHandler;

    HandlerThread sensorThread;

    public interface Listener
    {
        /**
         * Called when the bearing has changed.
         * 
         * @param bearing bearing in degrees
         * @param type    compass point of the bearing
         */
        void onBearingChanged(float bearing, String type);
    }

    /**
     * Adding 720 lifts any angle from -720 upward to a positive value before the modulo; for
     * example, -30 becomes 690 and then 330.
     */
    private float normalizeAngle(float angle)
    {
        return (angle + 720) % 360;
    }
}
