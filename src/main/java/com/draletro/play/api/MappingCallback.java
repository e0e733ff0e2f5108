/*
 * Callback interface that hands one result, as a JSON string, to onResult.
 */
package com.draletro.play.api;

public interface MappingCallback {
    void onResult(String json);
}
