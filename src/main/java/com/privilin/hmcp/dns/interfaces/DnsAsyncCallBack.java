package com.privilin.hmcp.dns.interfaces;

import java.util.List;

/**
 * Called once per request, on DnsAsyncParser's worker thread.
 */
public interface DnsAsyncCallBack {
    /**
     * The addresses for the hosts of the request, in their order; a host that could not be
     * resolved stays as it was.
     */
    void onResult(String reqId, List<String> destHostList);
}
