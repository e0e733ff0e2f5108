package com.draletro.play.api;

public interface OnLocationListener {
    enum ErrorType {
        PERMISSION_DENY, PERMISSION_DENY_NOASK, GPS_CLOSED
    }

    /**
     * Longitude comes before latitude in this signature.
     */
    void onLocated(float longitude, float latitude, float altitude);

    void onError(ErrorType type);
}
