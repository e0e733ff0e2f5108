package com.privilin.hmcp.business;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.StandardCharsets;

/**
 * String request that sends its body as plain text.
 */
public class CustomStringRequest extends StringRequest {
    private final String mBody;

    public CustomStringRequest(int method, String url, String body,
                               Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        // Kept as given, and encoded as UTF-8 only when the body is sent.
        mBody = body;
    }

    @Override
    public String getBodyContentType() {
        // This replaces Volley's form-encoded default, so the server reads the raw body.
        return "text/plain; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // A null body stays null, and no bytes are built for it.
        return mBody == null ? null : mBody.getBytes(StandardCharsets.UTF_8);
    }
}
