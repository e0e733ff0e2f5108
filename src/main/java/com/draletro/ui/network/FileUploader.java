package com.draletro.ui.network;

import android.app.Activity;

import com.draletro.play.utils.HttpClientHolder;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class FileUploader {

    /**
     * GETs the url; null when the request fails.
     */
    public static Response request(String url) {
        // Any failure, including a malformed url, gives null rather than an exception. The caller
        // must close a non-null response.
        try {
            Request request = new Request.Builder().url(url).get().build();
            return HttpClientHolder.getClient(url).newCall(request).execute();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * PUTs the file to the url and returns the response body.
     */
    public static String upload(Activity activity, String url, String filePath, String fileName) throws IOException {
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), new File(filePath));
        Request request = new Request.Builder().url(url).put(body).header("Content-Disposition", "attachment; filename=" + fileName).build();
        // The response is closed on leaving the block, so the body is read inside it. A missing
        // body gives "". Error status codes still return their body.
        try (Response response = HttpClientHolder.getClient(url).newCall(request).execute()) {
            return response.body() == null ? "" : response.body().string();
        }
    }
}
