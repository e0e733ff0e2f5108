/*
 * Obtains one device location fix and hands it to a caller's listener, or reports why it cannot.
 * init must run before start, because it stores the application context and the LocationManager
 * that every later call uses. start first checks that the GPS provider is on, then checks both
 * location permissions. If any are missing, it requests them and returns; the public onPermission
 * methods take the outcome. Once both permissions are held, startLocationUpdates registers a GPS
 * listener and a network listener. The first fix from either one goes through dispatchLocation,
 * which reports longitude, latitude and accuracy and then unregisters both listeners, so each
 * start yields at most one fix.
 */
package com.draletro.core.inner;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.controlstreamer.PacketCreator;
import com.draletro.core.helper.LightPermissionManager;
import com.draletro.core.utils.ByteUtils;
import com.draletro.play.api.OnLocationListener;
import com.draletro.play.binding.video.ViewManager;
import com.draletro.play.utils.PermissionUtils;
import com.draletro.player.PlayerControl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class LocationHelper {
    private Context context;

    private static LocationHelper instance;

    private LocationManager locationManager;
    private LocationListener gpsListener;
    private LocationListener networkListener;

    private OnLocationListener listener;
    /**
     * True while the listeners are registered; compareAndSet on this flag means a repeated start
     * does not register twice, and stop after a fix has already ended updates does nothing.
     */
    private AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Captured in start before the permission request; if the permissions were already in the
     * deny-without-asking state then, onPermissionDeniedNoAsk does not report an error to the
     * listener.
     */
    private boolean denyNoAsk;

    /**
     * Both fine and coarse are required: hasLocationPermissions returns false if either one is not
     * granted.
     */
    private static String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };

    /**
     * Builds a sensor packet from three zero arguments and sends it on the player's control
     * connection, so the remote side still gets a packet when no fix will follow.
     */
    private void sendDenyLocation() {
        byte[] sensorData = PacketCreator.createSensorData(0,0,0);
        VIULogger.water(Log.DEBUG, "LocationHelper", "SEND deny location info : " + ByteUtils.toHexString(sensorData));
        PlayerControl.getInstance().getConnection().sendControlPacket(sensorData);
    }

    /**
     * Reports PERMISSION_DENY only if a listener is set, but sends the deny packet in every case,
     * even with no listener.
     */
    public void onPermissionDenied(String[] permissions) {
        VIULogger.water(Log.DEBUG, "LocationHelper", "deny: " + Arrays.toString(permissions));
        if (this.listener != null) {
            this.listener.onError(OnLocationListener.ErrorType.PERMISSION_DENY);
        }
        sendDenyLocation();
    }

    /**
     * Unlike onPermissionDenied, this sends no deny packet; the error reaches the listener only
     * when denyNoAsk was false at the last start.
     */
    public void onPermissionDeniedNoAsk(String[] permissions) {
        VIULogger.water(Log.DEBUG, "LocationHelper", "denyNoAsk: " + Arrays.toString(permissions));
        if (this.listener != null && !denyNoAsk) {
            this.listener.onError(OnLocationListener.ErrorType.PERMISSION_DENY_NOASK);
        }
    }

    /**
     * Rechecks both permissions because a grant may cover only one of the two; updates start only
     * when fine and coarse are both held.
     */
    public void onPermissionGranted(String[] permissions) {
        VIULogger.water(Log.DEBUG, "LocationHelper", "grand: " + Arrays.toString(permissions));
        if (!hasLocationPermissions()) {
            return;
        }
        startLocationUpdates();
    }

    /**
     * 检查采集权限是否获取了 只要有一个没有获取就会返回false
     * @return true : 采集权限已获取 ,false: 采集权限没有获取
     */
    private boolean hasLocationPermissions() {
        for (String per : locationPermissions) {
            if (PermissionUtils.checkSelfPermission(context, per) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private LocationHelper() {
    }

    /**
     * Lazily creates one shared instance; synchronized so that concurrent first calls cannot
     * create two.
     */
    public static synchronized LocationHelper getInstance() {
        if (instance == null) {
            instance = new LocationHelper();
        }
        return instance;
    }

    /**
     * Keeps the application context rather than the caller's context, so the singleton does not
     * hold an Activity. Resetting running does not unregister listeners that may still be active.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();

        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        running.set(false);
    }

    /**
     * Each call replaces the stored listener. The GPS check comes first, so with GPS off the
     * caller gets GPS_CLOSED and no permission request is made, even if the network provider is
     * on.
     */
    public void start(OnLocationListener listener) {
        VIULogger.water(Log.DEBUG, "LocationHelper", "start");
        this.listener = listener;

        if (!isGpsProviderEnabled()) {
            if (this.listener != null) {
                this.listener.onError(OnLocationListener.ErrorType.GPS_CLOSED);
            }
            return;
        }

        // Collects only the missing permissions; for example, with coarse granted and fine not,
        // only fine is requested.
        List<String> locPerList = new ArrayList<>();
        for (String per : locationPermissions) {
            VIULogger.water(Log.DEBUG, "LocationHelper", "checkSelfPermission:" + per + " :" + PermissionUtils.checkSelfPermission(context, per));
            if (PermissionUtils.checkSelfPermission(context, per) != PackageManager.PERMISSION_GRANTED) {
                locPerList.add(per);
            }
        }
        if (locPerList.size() > 0) {
            VIULogger.water(Log.DEBUG, "LocationHelper", "location permission not grand, to Request permission");
            String[] perStrArray = new String[locPerList.size()];
            locPerList.toArray(perStrArray);
            // The deny-without-asking state is read from the current activity before the request
            // is made, because the request itself can change it.
            this.denyNoAsk = PermissionUtils.isPermissionDeniedNoAsk(ViewManager.getInstance().getActivity(), perStrArray);
            VIULogger.water(Log.DEBUG, "LocationHelper", "jdoe denyNoAsk: " + denyNoAsk);
            LightPermissionManager.requestOrDispatchPermission(new LocationPermissionRequest(perStrArray, 21000001));
            return;
        }

        startLocationUpdates();
    }

    private boolean isGpsProviderEnabled() {
        // The null check covers start being called before init; in that case the method returns
        // false.
        boolean gpsEnabled = locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        VIULogger.water(Log.WARN, "LocationHelper", "GPS onProviderDisabled provider = " + gpsEnabled);

        return gpsEnabled;
    }

    private void startLocationUpdates() {
        // No null check here: reaching this method relies on init having set locationManager.
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        VIULogger.water(Log.DEBUG, "LocationHelper", "isGPSProviderEnabled: " + gpsEnabled + ", isNetworkProviderEnabled: " + networkEnabled);
        // Only the caller that flips running from false to true registers listeners.
        if (running.compareAndSet(false, true)) {
            try {
                // Both listener objects are created whether or not their provider is on, so
                // stopLocationUpdates always has objects to pass to removeUpdates.
                gpsListener = new GpsLocationListener();
                if (gpsEnabled) {
                    // Android treats 1000 as the minimum interval in milliseconds and 10 as the
                    // minimum distance in metres between updates.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10, gpsListener);
                }

                networkListener = new NetworkLocationListener();
                if (networkEnabled) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 10, networkListener);
                }

            } catch (Exception e) {
                // A failure during registration, such as a SecurityException, is only printed.
                e.printStackTrace();
            }
        }
    }

    private void stopLocationUpdates() {
        // Unregisters only if running was true, so a second stop, or a stop after
        // dispatchLocation, skips removeUpdates.
        if (running.compareAndSet(true, false)) {
            try {
                locationManager.removeUpdates(networkListener);
                locationManager.removeUpdates(gpsListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    public void stop() {
        stopLocationUpdates();
    }


    /**
     * Forwards network fixes to dispatchLocation; provider enable and disable events are only
     * logged.
     */
    private class NetworkLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            VIULogger.water(Log.WARN, "LocationHelper", "Network onLocationChanged:");
            dispatchLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
            VIULogger.water(Log.WARN, "LocationHelper", "Network onProviderEnabled provider=" + provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            VIULogger.water(Log.WARN, "LocationHelper", "Network onProviderDisabled provider=" + provider);
        }
    }

    /**
     * Same role as NetworkLocationListener, for GPS fixes.
     */
    private class GpsLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            VIULogger.water(Log.WARN, "LocationHelper", "GPS onLocationChanged:");
            dispatchLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
            VIULogger.water(Log.WARN, "LocationHelper", "GPS onProviderEnabled provider = " + provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            VIULogger.water(Log.WARN, "LocationHelper", "GPS onProviderDisabled provider = " + provider);
        }
    }

    /**
     * Narrows the double coordinates to float and passes longitude before latitude. Stopping after
     * the first fix makes the request one-shot: for example, if a network fix arrives first, GPS
     * updates end as well.
     */
    private void dispatchLocation(Location location) {
        float lat = (float) location.getLatitude();
        float lon = (float) location.getLongitude();
        float accuracy = location.getAccuracy();
        if (listener != null) {
            listener.onLocated(lon, lat, accuracy);
        }
        stopLocationUpdates();
    }


}
