/*
 * Reports heading changes from the orientation sensor to a single listener. start looks up the
 * sensor and registers this object for updates at UI rate, onSensorChanged passes azimuth values
 * on, and stop unregisters. The listener must be set before events arrive because it is called
 * without a null check. stop needs a prior start, since start assigns sensorManager.
 */
package com.elnorex.phonelocation.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class OrientationSensor implements SensorEventListener {
    private SensorManager sensorManager;
    private Sensor sensor;
    private OrientationListener listener;
    /**
     * Last value passed to the listener, starting at 0.
     */
    private float lastValue;
    private Context context;

    public OrientationSensor(Context context) {
        this.context = context;
    }

    /**
     * 开始监听方向
     */
    public void start() {
        // 向系统服务索取感应器管理器对象
        sensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);
        // 获取方向传感器
        if (sensorManager != null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        }
        // On a device without an orientation sensor nothing is registered and the listener is
        // never called.
        if (sensor != null) {
            sensorManager.registerListener(this, sensor,
                    SensorManager.SENSOR_DELAY_UI);
        }
    }

    /**
     * 停止监听方向
     */
    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            // values[0] of an orientation event is the azimuth in degrees.
            float v = event.values[0];
            // Only changes larger than 1.0 from the last reported value are reported. For example,
            // 10.0 followed by 10.8 is dropped, and a further 11.2 is reported. Since lastValue
            // starts at 0, a first reading of 0.5 is not reported.
            if (Math.abs(v - lastValue) > 1.0) {
                listener.onOrientationChanged(v);
                lastValue = v;
            }
        }
    }

    public void setOnOrientationListener(OrientationListener onOrientationListener) {
        listener = onOrientationListener;
    }

    public interface OrientationListener {
        void onOrientationChanged(float x);
    }
}
