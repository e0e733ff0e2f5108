package com.privilin.hmcp.utils.ping;

import android.content.Context;

import com.privilin.hmcp.utils.LogUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Network probes with the system ping tool, one at a time per kind: ping sends count packets of
 * size bytes; traceroute pings with growing TTL until the host answers or count hops are done.
 */
public class PingManager {
    private static final String TAG = "PingManager";

    private static final PingManager INSTANCE = new PingManager();

    private Context mContext;
    private volatile Process mPingProcess;
    private volatile boolean mTraceStopped;
    private volatile Process mTraceProcess;

    public interface PingListener {
        void onResult(String result);
    }

    public static PingManager getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void ping(final String host, final int count, final int size, final PingListener listener) {
        stop();
        new Thread(() -> {
            String result = run(new String[]{"ping", "-c", String.valueOf(count), "-s", String.valueOf(size), host}, true);
            if (listener != null) {
                listener.onResult(result);
            }
        }, "hmcp-ping").start();
    }

    public void traceRoute(Context context, final String url, final int count, final PingListener listener) {
        stopTraceRoute();
        mTraceStopped = false;
        new Thread(() -> {
            StringBuilder builder = new StringBuilder();
            for (int ttl = 1; ttl <= count && !mTraceStopped; ttl++) {
                String hop = run(new String[]{"ping", "-c", "1", "-t", String.valueOf(ttl), url}, false);
                builder.append(ttl).append(": ").append(hop).append('\n');
                if (hop.contains("bytes from")) {
                    break;
                }
            }
            if (listener != null) {
                listener.onResult(builder.toString());
            }
        }, "hmcp-traceroute").start();
    }

    public void stop() {
        Process process = mPingProcess;
        if (process != null) {
            process.destroy();
        }
    }

    public void stopTraceRoute() {
        mTraceStopped = true;
        Process process = mTraceProcess;
        if (process != null) {
            process.destroy();
        }
    }

    private String run(String[] command, boolean isPing) {
        StringBuilder builder = new StringBuilder();
        try {
            Process process = Runtime.getRuntime().exec(command);
            if (isPing) {
                mPingProcess = process;
            } else {
                mTraceProcess = process;
            }
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line).append('\n');
                }
            }
            process.waitFor();
        } catch (Exception e) {
            LogUtils.e(TAG, "run " + command[0] + " fail: " + e);
            builder.append(e.getMessage());
        }
        return builder.toString();
    }
}
