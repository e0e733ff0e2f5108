package com.privilin.hmcp.beans;

import com.alibaba.fastjson.JSON;

/**
 * The query for the instance's input method type on the instance websocket; the answer carries
 * the same type and imeType "cloud_ime" or "local_ime".
 */
public class GetCloudIMEMessage {
    public static final String TYPE = "type_get_cloud_ime";
    /**
     * The field is an instance field, not a static one, so it is included when the object is
     * serialized to JSON.
     */
    public String type = TYPE;

    @Override
    public String toString() {
        // The result is the JSON text, for example {"type":"type_get_cloud_ime"}.
        return JSON.toJSONString(this);
    }
}
