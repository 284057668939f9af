/*
 * Turns device sensor readings into a compass heading in degrees and passes each new heading to
 * one registered listener. start registers this object for the rotation-vector, accelerometer and
 * magnetic-field sensors at UI rate, and stop unregisters it from all of them. Each accepted event
 * rebuilds the shared rotation matrix, either directly from the rotation vector or from the latest
 * accelerometer and magnetic readings once both exist, and then derives the azimuth from that
 * matrix.
 */
package com.ixvibex.digadeshud.navigation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class Compass implements SensorEventListener {
    private static final String TAG = "Compass";

    // -----------------------------------------------------------------------------------------
    // INTERFACE
    // -----------------------------------------------------------------------------------------

    public interface CompassListener {
        void onNewAzimuth(double azimuth);
    }

    /**
     * Latest accelerometer and magnetic readings; each stays null until its first event, so the
     * rotation matrix is never built from only one of them.
     */
    private float[] accelerometer;
    private float[] magneticField;
    /**
     * Shared by all three sensor paths, so the matrix from whichever event came last decides the
     * heading; 16 entries is a size that both getRotationMatrix and getOrientation accept.
     */
    private float[] rotationMatrix = new float[16];
    private float[] orientation = new float[3]; // [azimuth, pitch, roll]

    private SensorManager sensorManager;
    private CompassListener listener;

    public Compass(Context context) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void start() {
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    public void setListener(CompassListener l) {
        listener = l;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Readings flagged unreliable are dropped without touching stored values or notifying the
        // listener.
        if (event.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE)
            return;

        switch (event.sensor.getType()) {
            case Sensor.TYPE_MAGNETIC_FIELD:
                if (magneticField == null)
                    magneticField = new float[3];

                System.arraycopy(event.values, 0, magneticField, 0, 3);
                // Until an accelerometer reading exists, the magnetic value is only stored and no
                // heading is produced.
                if (accelerometer == null)
                    return;
                SensorManager.getRotationMatrix(rotationMatrix, null, accelerometer, magneticField);
                break;

            case Sensor.TYPE_ACCELEROMETER:
                if (accelerometer == null)
                    accelerometer = new float[3];

                System.arraycopy(event.values, 0, accelerometer, 0, 3);
                if (magneticField == null)
                    return;
                SensorManager.getRotationMatrix(rotationMatrix, null, accelerometer, magneticField);
                break;

            case Sensor.TYPE_ROTATION_VECTOR:
                SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
                break;
        }

        SensorManager.getOrientation(rotationMatrix, orientation);
        // getOrientation gives the azimuth in radians from -pi to pi; adding 360 degrees and
        // taking the remainder maps it onto 0 to 360, so -90 becomes 270 and 45 stays 45.
        double azimuth = (Math.toDegrees(orientation[0]) + 360) % 360;
        // Without a listener the heading is computed and then discarded.
        if (listener != null) listener.onNewAzimuth(azimuth);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}
}
