/*
 * Holds one process-wide Volley request queue built from the application context.
 */
package com.privilin.hmcp.utils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class HmNetWorkManager {
   private static RequestQueue mQueue;
   private static Context mContext;

    public static void init(Context ctx){
        // Stores the application context rather than ctx itself; this must run before
        // getRequestQueue, whose lazy creation uses it.
        mContext = ctx.getApplicationContext();
        getRequestQueue();
    }

    private HmNetWorkManager instance;

    public HmNetWorkManager instance(){
        if(instance == null){
            synchronized (this){
                instance = new HmNetWorkManager();
            }
        }
        return instance;
    }

    public static RequestQueue getRequestQueue() {
        if (mQueue == null) {
            // Created on the first call; later calls return the same queue.
            mQueue = Volley.newRequestQueue(mContext);
        }
        return mQueue;
    }

    public void post(){

    }

}
