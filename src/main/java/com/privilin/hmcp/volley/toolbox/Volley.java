package com.privilin.hmcp.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ByteArrayPool;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;

public class Volley {

    /**
     * Queue over the given stack whose network byte pool holds at most maxPoolSize bytes.
     */
    public static RequestQueue newRequestQueue(Context context, HurlStack stack, int maxPoolSize) {
        RequestQueue queue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")), new BasicNetwork(stack, new ByteArrayPool(maxPoolSize)));
        queue.start();
        return queue;
    }
}
