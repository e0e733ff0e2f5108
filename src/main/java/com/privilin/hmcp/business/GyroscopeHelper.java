package com.privilin.hmcp.business;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.privilin.hmcp.Constants;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.utils.LogUtil;
import com.privilin.hmcp.utils.LogUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Integrates gyroscope angular speed into three accumulated angles and reports them on a
 * fixed-rate background thread, not from the sensor thread.
 */
public class GyroscopeHelper implements SensorEventListener {
    public boolean isXAxisReverse = false;
    public boolean isYAxisReverse = false;

    public interface AngleListener {
        /**
         * Callback method invoked when the rotation angle changes by more than the configured threshold.
         * Angles are in degrees, integrated from the gyroscope readings.
         */
        void onAngleChanged(float pitch, float roll, float yaw);
    }

    private final SensorManager sensorManager;
    private final Sensor gyroscopeSensor;
    private static final String TAG = GyroscopeHelper.class.getSimpleName();
    private AngleListener angleListener;
    private ScreenOrientation mScreenOrientation;
    /**
     * Accumulated angles in radians, index 0..2 matching sensor axes X, Y, Z; converted to degrees
     * only when reported.
     */
    private float[] rotationAngles = new float[3];
    private long lastTimestamp = 0L;


    // Timer related fields
    private ScheduledExecutorService scheduledExecutor;
    private ScheduledFuture<?> scheduledTask;
    private volatile boolean isCallbackRunning = false;
    /**
     * Degrees of the last reported angles; the next report fires only once the current angles move
     * past the threshold from these.
     */
    private float[] lastCallbackAngles = new float[3]; // Angles at last callback

    public GyroscopeHelper(Context context, AngleListener angleListener, ScreenOrientation screenOrientation) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        gyroscopeSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        this.angleListener = angleListener;
        this.mScreenOrientation = screenOrientation;
        resetAngles();
    }

    /**
     * Creates Timer tasks for periodic gravity sensor data checking and callback
     */
    private void createScheduledTask() {
        // 创建线程池和定时任务
        scheduledExecutor = Executors.newSingleThreadScheduledExecutor(runnable ->
            new Thread(runnable, "GravitySensorCallback")
        );
        // First run starts immediately (delay 0), then repeats every
        // CONFIG_SENSOR_SEND_INTERVAL_MS.
        scheduledTask = scheduledExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // Skips work when a tick arrives between stopDetection clearing the flag and the
                // task being cancelled.
                if (!isCallbackRunning) return;
                checkAngleChangesAndCallback();
            }
        }, 0, Constants.CONFIG_SENSOR_SEND_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    /**
     * Notifies the listener when the accumulated angles moved past the threshold since the last callback
     */
    private void checkAngleChangesAndCallback() {
        // The listener is read without a null check further down, so a null listener must stop
        // here.
        if (!isCallbackRunning || angleListener == null) {
            return;
        }
        float currentPitch = (float) Math.toDegrees(rotationAngles[0]);
        float currentRoll = (float) Math.toDegrees(rotationAngles[1]);
        float currentYaw = (float) Math.toDegrees(rotationAngles[2]);
        // Calculate angle changes since last callback
        float pitchChange = Math.abs(currentPitch - lastCallbackAngles[0]);
        // Only the first two axes are compared with the threshold; yaw change is computed and
        // reported but never triggers a callback by itself.
        float rollChange = Math.abs(currentRoll - lastCallbackAngles[1]);
        float yawChange = Math.abs(currentYaw - lastCallbackAngles[2]);
        float threshold = Constants.CONFIG_GYROSCOPE_SENSOR_DEGREE_THRESHOLD;
        LogUtils.d(TAG, "checkAngleChangesAndCallback===rollChange=" + pitchChange + " pitchChange=" + rollChange);

        // Check if angle change exceeds threshold
        if (pitchChange > threshold || rollChange > threshold) {
            // Either order reports degrees; only the first two arguments trade places.
            if (mScreenOrientation == ScreenOrientation.PORTRAIT) {
                // In portrait the first two angles are passed swapped
                angleListener.onAngleChanged(currentRoll, currentPitch, currentYaw);
            } else {
                angleListener.onAngleChanged(currentPitch, currentRoll, currentYaw);
            }
            LogUtils.d(TAG, "Gravity change detected, calling listener");

            // Update last callback angles
            lastCallbackAngles[0] = currentPitch;
            // Stored unswapped, so the next comparison uses sensor axis order whatever the
            // orientation.
            lastCallbackAngles[1] = currentRoll;
            lastCallbackAngles[2] = currentYaw;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_GYROSCOPE) return;

        // The first event has no previous timestamp to measure against, so it only seeds
        // lastTimestamp and adds no angle.
        if (lastTimestamp == 0) {
            lastTimestamp = event.timestamp;
            return;
        }
        LogUtils.d(TAG, "=sensorSampling=onSensorChanged===values[0]" + event.values[0] + " values[1]=" + event.values[1]);
        // Event timestamps are nanoseconds; e.g. events 20,000,000 ns apart give dT = 0.02 s.
        float dT = (event.timestamp - lastTimestamp) * 1e-9f;  //calculate the time delta
        lastTimestamp = event.timestamp;

        // Angular speed in rad/s times seconds gives radians; at 1.5 rad/s over 0.02 s the X angle
        // grows by 0.03 rad.
        rotationAngles[0] += event.values[0] * dT;  //calculate the angle on the X axis
        rotationAngles[1] += event.values[1] * dT;  //calculate the angle on the Y axis
        rotationAngles[2] += event.values[2] * dT;  //calculate the angle on the Z axis
    }

    public void startDetection() {
        // Without a gyroscope nothing is registered and no timer is created, so no callbacks ever
        // arrive.
        if (sensorManager != null && gyroscopeSensor != null) {
            sensorManager.registerListener(this, gyroscopeSensor,
                    Constants.CONFIG_SENSOR_SAMPLING_INTERVAL_US); //register the listener for the gyroscope sensor
            // Start callback task
            isCallbackRunning = true;
            // Each call makes a new executor; calling start twice without stop leaves the first
            // one referenced nowhere.
            createScheduledTask();

            LogUtils.d(TAG, "Started detection with ScheduledExecutorService, interval: " + Constants.CONFIG_SENSOR_SEND_INTERVAL_MS + "ms");
            CountlyUtil.recordEvent("13291");
        } else {
            CountlyUtil.recordEvent("13292");
            LogUtil.e(TAG, "device not support, start gravitySensor failure!");
        }
    }

    public void stopDetection() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }

        // Stop callback task
        isCallbackRunning = false;
        if (scheduledTask != null) {
            // Interrupts a tick that is running, if any.
            scheduledTask.cancel(true);
            scheduledTask = null;
        }

        if (scheduledExecutor != null) {
            scheduledExecutor.shutdown();
            scheduledExecutor = null;
        }
        // The next start begins from zero angles; lastTimestamp is cleared too, so the first
        // event after a restart only seeds it and adds no angle.
        lastTimestamp = 0L;
        resetAngles();
    }

    public void resetAngles() {
        for (int i = 0; i < 3; i++) {
            lastCallbackAngles[i] = 0f;
            rotationAngles[i] = 0f;
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Linear map of degrees to pixels: 0° lands at the screen centre and ±180° at the edges; with
     * width 1080, pitch 90 gives nx 0.5 and x = 810.
     */
    public static Point convertAngleToScreenCoords(float pitch, float yaw, int screenWidth, int screenHeight) {
        // 假设pitch是[-180°, 180°]，转换为归一化值[-1,1]
        float nx = pitch / 180f;
        float ny = yaw / 180f;
        LogUtils.d(TAG, "nx=" + nx + " ny=" + ny);

        // 映射到屏幕坐标
        float mappedX = (nx + 1) * screenWidth * 0.5f;
        float mappedY = (ny + 1) * screenHeight * 0.5f;
        LogUtils.d(TAG, "mappedX=" + mappedX + " mappedY=" + mappedY);

        // Casting truncates toward zero; inputs beyond ±180° give coordinates outside the screen.
        return new Point((int) mappedX, (int) mappedY);
    }

    public boolean isXAxisReverse() {
        return isXAxisReverse;
    }

    public void setXAxisReverse(boolean XAxisReverse) {
        isXAxisReverse = XAxisReverse;
    }

    public boolean isYAxisReverse() {
        return isYAxisReverse;
    }

    public void setYAxisReverse(boolean YAxisReverse) {
        isYAxisReverse = YAxisReverse;
    }
}
