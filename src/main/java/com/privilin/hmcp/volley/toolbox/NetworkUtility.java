package com.privilin.hmcp.volley.toolbox;

import com.android.volley.ServerError;
import com.android.volley.toolbox.ByteArrayPool;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.PoolingByteArrayOutputStream;

import java.io.IOException;
import java.io.InputStream;

public class NetworkUtility {

    /**
     * Reads the whole body of the response into a byte array, borrowing buffers from the pool.
     */
    public static byte[] responseToBytes(HttpResponse response, ByteArrayPool pool) throws IOException, ServerError {
        InputStream in = response.getContent();
        if (in == null) {
            byte[] bytes = response.getContentBytes();
            if (bytes == null) {
                throw new ServerError();
            }
            return bytes;
        }
        PoolingByteArrayOutputStream bytes = new PoolingByteArrayOutputStream(pool, Math.max(response.getContentLength(), 0));
        byte[] buffer = null;
        try {
            buffer = pool.getBuf(1024);
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toByteArray();
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
            pool.returnBuf(buffer);
            bytes.close();
        }
    }
}
