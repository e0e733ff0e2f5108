/*
 * Forwards motion sensor readings to an optional app listener and, except for game type 1, to the
 * stream host as axis control packets. init must run first: it fetches the sensor and window
 * services and builds an orientation listener, which registerSensor enables only together with the
 * gyroscope. That listener records which side the device is turned to. onSensorChanged uses it, or
 * the display rotation for game type 1, to decide whether to negate the gyroscope's x and y before
 * passing them on.
 */
package com.draletro.core.helper;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.controlstreamer.PacketCreator;
import com.draletro.core.datacenter.AppData;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.play.api.OnSensorListener;
import com.draletro.player.PlayerControl;

public class SensorHelper implements SensorEventListener {
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor linearAccelerometer;
    private Sensor magnetometer;
    private Sensor gyroscope;
    private OnSensorListener sensorListener;
    private WindowManager windowManager;

    /**
     * Holds landscapeValue or portraitValue as last set by the orientation listener. It starts at
     * ROTATION_0, which matches neither until the device is turned.
     */
    private int orientation = Surface.ROTATION_0;
    private int landscapeValue = Surface.ROTATION_90;
    private int portraitValue = Surface.ROTATION_180;

    private OrientationEventListener orientationListener;

    public static volatile SensorHelper instance;

    public static SensorHelper getInstance() {
        if (instance == null) {
            synchronized (SensorHelper.class){
                if (instance == null) {
                    instance = new SensorHelper();
                }
            }
        }
        return instance;
    }

    private SensorHelper() {

    }

    public void init(Context context) {
        VIULogger.water( VIULogger.DEBUG,"SensorHelper", "init.");
        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        orientationListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int degrees) {
                if (degrees == ORIENTATION_UNKNOWN) {
                    return;
                }
                // Only readings 81–99 and 261–279 degrees change the stored value; anything near 0
                // or 180 leaves it unchanged.
                if (degrees <= 350 && degrees >= 10) {
                    if (degrees > 80 && degrees < 100) {
                        orientation = landscapeValue;
                    } else if (degrees > 170 && degrees < 190) {
                        // upside down: ignored
                    } else if (degrees > 260 && degrees < 280) {
                        orientation = portraitValue;
                    }
                }
            }
        };
    }

    private boolean shouldInvertGyro(AppData settings) {
        // Example: with game type 1 and the display at ROTATION_270, the gyroscope is inverted
        // whatever the listener saw. With any other game type it is inverted only after the
        // listener last saw about 90 degrees.
        return ((windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_270 && settings.getGameType() == 1) ||
                (orientation == landscapeValue && settings.getGameType() != 1));
    }

    public void setOnSensorListener(OnSensorListener onSensorListener) {
        VIULogger.water( VIULogger.DEBUG,"SensorHelper", "setOnSensorListener:" + onSensorListener);
        this.sensorListener = onSensorListener;
    }

    public void unregisterAll() {
        VIULogger.water( VIULogger.DEBUG,"SensorHelper", "unregister");
        // Exceptions while unregistering are swallowed.
        try {
            if (sensorManager != null) {
                sensorManager.unregisterListener(this);
            }
            if (orientationListener != null) {
                orientationListener.disable();
            }
        } catch (Exception ignored) {
        }
    }

    public void unregisterSensor(int sensorType) {
        VIULogger.water( VIULogger.DEBUG,"SensorHelper", "unregister sensorType: " + sensorType);
        try {
            if (sensorManager != null) {
                Sensor sensor = null;
                // Only the four handled types act; any other type returns without unregistering
                // anything. Turning off the gyroscope also disables the orientation listener,
                // since only gyroscope data uses it.
                switch (sensorType) {
                    case Sensor.TYPE_ACCELEROMETER:
                        sensor = accelerometer;
                        break;
                    case Sensor.TYPE_MAGNETIC_FIELD:
                        sensor = magnetometer;
                        break;
                    case Sensor.TYPE_GYROSCOPE:
                        sensor = gyroscope;
                        if (orientationListener != null)
                            orientationListener.disable();
                        break;
                    case Sensor.TYPE_LINEAR_ACCELERATION:
                        sensor = linearAccelerometer;
                        break;
                    default:
                        return;
                }
                sensorManager.unregisterListener(this, sensor);
            }
        } catch (Exception ignored) {
        }
    }

    public void registerSensor(int sensorType, int hz) {
        VIULogger.water( VIULogger.DEBUG,"SensorHelper", "registerListener sensorType: " + sensorType + ", simpleRate: " + hz);
        int simpleRate = 1;
        // An hz above 0 is multiplied by 1000 and passed as the sampling argument, so 5 becomes
        // 5000; 0 or less passes 1.
        if (hz > 0) {
            simpleRate = 1000 * hz;
        }
        // Before init there is no SensorManager and the call does nothing. Each registered sensor
        // is kept so unregisterSensor can name it.
        if (sensorManager != null) {
            Sensor sensor = null;
            switch (sensorType) {
                case Sensor.TYPE_ACCELEROMETER:
                    sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                    accelerometer = sensor;
                    sensorManager.registerListener(this, sensor, simpleRate);
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    sensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
                    magnetometer = sensor;
                    sensorManager.registerListener(this, sensor, simpleRate);
                    break;
                case Sensor.TYPE_GYROSCOPE:
                    sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
                    gyroscope = sensor;
                    sensorManager.registerListener(this, sensor, simpleRate);
                    if (orientationListener != null)
                        orientationListener.enable();
                    break;
                case Sensor.TYPE_LINEAR_ACCELERATION:
                    sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
                    linearAccelerometer = sensor;
                    sensorManager.registerListener(this, sensor, simpleRate);
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        AppData settings = DataCenter.getInstance().getSettings();
        if (settings == null) {
            return;
        }
        float jsx = event.values[0];
        float jsy = event.values[1];

        // Only x and y are negated; z is always passed through as read.
        if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE && shouldInvertGyro(settings)) {
            jsx = -event.values[0];
            jsy = -event.values[1];
        }

        // The app listener gets every event, game type 1 included, before the game-type check
        // below.
        if (sensorListener != null) {
            sensorListener.onSensorChanged(event.sensor.getType(), jsx, jsy, event.values[2]);
        }

        if (settings.gameType == 1) {
            return;
        }

        // Each of the four types is sent with its sensor type cast to a byte, the possibly negated
        // x and y, and the raw z.
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
            case Sensor.TYPE_MAGNETIC_FIELD:
            case Sensor.TYPE_GYROSCOPE:
            case Sensor.TYPE_LINEAR_ACCELERATION:
                // packet type 16 carries axis data
                byte[] it = PacketCreator.createAxisData((short) 16, (byte) event.sensor.getType(), jsx, jsy, event.values[2]);
                PlayerControl.getInstance().getConnection().sendControlPacket(it);
                break;
            default:
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
