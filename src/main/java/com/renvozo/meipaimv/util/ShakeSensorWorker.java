/*
 * The constructor registers this object with the accelerometer. Each reading's acceleration
 * magnitude is compared with the threshold, and lastShakeTime throttles calls to the listener. A
 * device without an accelerometer never reports a shake.
 */
package com.renvozo.meipaimv.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tells the listener when the device is shaken (acceleration well above gravity), at most once a
 * second. Listening starts at construction and lasts as long as the process.
 */
public class ShakeSensorWorker implements SensorEventListener {

    public interface ShakeListener {
        void onShake();
    }

    /**
     * This is 2.5 g, about 24.5 m/s². A device at rest reads near 1 g, so only a hard jolt passes.
     */
    private static final float SHAKE_THRESHOLD = 2.5f * SensorManager.GRAVITY_EARTH;
    private static final long MIN_INTERVAL_MS = 1000;

    private final ShakeListener listener;
    /**
     * Starts at 0, so the first strong reading always passes the interval check.
     */
    private long lastShakeTime;

    public ShakeSensorWorker(Context context, ShakeListener listener) {
        this.listener = listener;
        SensorManager manager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = manager == null ? null : manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        long now = System.currentTimeMillis();
        // Example: readings (20, 15, 5) give sqrt(400 + 225 + 25) = sqrt(650) ≈ 25.5, which is
        // above 24.5. A second such reading 800 ms after the last reported shake is still dropped
        // because 800 is not over 1000.
        if (Math.sqrt(x * x + y * y + z * z) > SHAKE_THRESHOLD && now - lastShakeTime > MIN_INTERVAL_MS) {
            lastShakeTime = now;
            listener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
