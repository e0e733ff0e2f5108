package com.draletro.core.dns;

import android.content.Context;
import android.text.TextUtils;

import com.draletro.core.common.log.VIULogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Name resolution of the SDK: the cache first, then each provider in turn (the system resolver).
 * getInstance(String) only names the flow the lookups are logged under.
 */
public class DnsService {

    private static final String TAG = "DnsService";
    static final int DEFAULT_TIMEOUT_MS = 3000;

    private static volatile DnsService instance;

    private final List<DnsProvider> providers = new ArrayList<>();
    private Context context;
    private String flowTag = "";

    public static DnsService getInstance(Context context) {
        DnsService service = getInstance();
        if (context != null) {
            // The application context is kept so the singleton holds no activity.
            service.context = context.getApplicationContext();
        }
        return service;
    }

    public static DnsService getInstance(String flowTag) {
        DnsService service = getInstance();
        // flowTag lives on the one shared instance, so the last caller's tag appears in every
        // later log line.
        service.flowTag = flowTag == null ? "" : flowTag;
        return service;
    }

    private static DnsService getInstance() {
        // Double-checked locking. instance is volatile, so another thread never sees a half-built
        // service.
        if (instance == null) {
            synchronized (DnsService.class) {
                if (instance == null) {
                    instance = new DnsService();
                }
            }
        }
        return instance;
    }

    public synchronized void init() {
        // Releasing first lets init run again without piling up providers.
        releaseProviders();
        DnsProvider system = new SystemDnsResolver();
        // context stays null until getInstance(Context) has been called with a non-null context.
        system.setContext(context);
        providers.add(system);
        VIULogger.water(VIULogger.WATER, TAG, "init, providers: " + providers.size());
    }

    /**
     * @param queryType 0 asks the providers with the default timeout; a positive value is the
     *                  timeout in ms
     * @return the addresses, or an empty array when no provider found any
     */
    public String[] resolve(String hostname, int queryType) {
        if (TextUtils.isEmpty(hostname)) {
            return new String[0];
        }
        String[] cached = DnsCache.getInstance().getAddresses(hostname);
        if (cached != null && cached.length > 0) {
            return cached;
        }
        List<DnsProvider> snapshot;
        synchronized (this) {
            if (providers.isEmpty()) {
                // Lazily initialised when resolve runs before init or after release.
                init();
            }
            // Providers are asked from a copy, outside the lock, so a slow lookup cannot block
            // init or release.
            snapshot = new ArrayList<>(providers);
        }
        // A queryType of 0 or below uses 3000 ms; 1500 uses 1500 ms.
        int timeoutMs = queryType > 0 ? queryType : DEFAULT_TIMEOUT_MS;
        for (DnsProvider provider : snapshot) {
            String[] result = provider.resolve(hostname, timeoutMs);
            if (result != null && result.length > 0) {
                return result;
            }
            VIULogger.water(VIULogger.WARN, TAG, "flow:" + flowTag + ", " + provider.getName() + " found nothing for " + hostname);
        }
        return new String[0];
    }

    public synchronized void release() {
        releaseProviders();
        // Also empties the shared DnsCache, so the next lookups go back to the providers.
        DnsCache.getInstance().clear();
    }

    private void releaseProviders() {
        for (DnsProvider provider : providers) {
            provider.release();
        }
        providers.clear();
    }
}
