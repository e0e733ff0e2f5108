package com.privilin.hmcp.business;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * JSON request whose answer is always read as UTF-8, whatever charset the server names.
 */
public class CharsetJsonRequest extends JsonObjectRequest {

    public CharsetJsonRequest(int method, String url, JSONObject jsonRequest,
                              Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The bytes are always decoded as UTF-8, and the charset in the Content-Type header is
            // ignored. The cache headers still come from the response.
            String json = new String(response.data, StandardCharsets.UTF_8);
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException e) {
            // A body that is not a JSON object, such as an array or plain text, becomes a
            // ParseError.
            return Response.error(new ParseError(e));
        }
    }
}
