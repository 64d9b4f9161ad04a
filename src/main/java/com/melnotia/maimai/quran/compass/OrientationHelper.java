/*
 * Combines the latest accelerometer and magnetometer readings into a heading each time either
 * sensor reports, but only once both have reported since the last start. Call start to register
 * for both sensors at game rate and stop to unregister. Stop also clears the "has a reading"
 * flags, so a new session never mixes a fresh reading with one left from the previous session. The
 * listener is read on every event, so it can be set or replaced at any time.
 */
package com.melnotia.maimai.quran.compass;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Turns the accelerometer and magnetic field sensors into the device's heading (azimuth, degrees
 * from magnetic north, 0..360) and hands each new heading to its listener.
 */
public class OrientationHelper implements SensorEventListener {

    public interface OrientationListener {
        void onOrientationChanged(float azimuth);
    }

    private final SensorManager sensorManager;
    /**
     * Last three-axis readings, copied out of each event, so a heading can pair an accelerometer
     * value with a magnetometer value from an earlier event.
     */
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    /**
     * Both must be true before any heading is computed; only stop resets them.
     */
    private boolean hasGravity;
    private boolean hasGeomagnetic;
    private OrientationListener listener;

    public OrientationHelper(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setOrientationListener(OrientationListener listener) {
        this.listener = listener;
    }

    /**
     * Registers only the sensors the device has; if either one is missing, onSensorChanged never
     * has both readings and the listener is never called.
     */
    public void start(Activity activity) {
        if (sensorManager == null) {
            return;
        }
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
        if (magnetometer != null) {
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * Unregisters from every sensor this helper listens to and forgets the readings, so the next
     * start waits for both sensors again.
     */
    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        hasGravity = false;
        hasGeomagnetic = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, gravity, 0, 3);
            hasGravity = true;
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, geomagnetic, 0, 3);
            hasGeomagnetic = true;
        }
        // Until each sensor has reported at least once, there is nothing to combine.
        if (!hasGravity || !hasGeomagnetic) {
            return;
        }
        float[] rotation = new float[9];
        // getRotationMatrix returns false when the readings cannot give a rotation, and that event
        // then produces no heading.
        if (!SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            return;
        }
        float[] orientation = new float[3];
        SensorManager.getOrientation(rotation, orientation);
        // orientation[0] is the azimuth in radians, from -π to π, so in degrees it runs from -180
        // to 180.
        float azimuth = (float) Math.toDegrees(orientation[0]);
        // Shifts the heading into 0..360: -90 becomes 270 % 360 = 270, and 45 becomes 405 % 360 =
        // 45.
        azimuth = (azimuth + 360) % 360;
        if (listener != null) {
            listener.onOrientationChanged(azimuth);
        }
    }

    /**
     * Changes in accuracy do not affect the heading.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
