/*
 * Static entry point that returns the downloader manager from DownloaderManager.get() and the
 * lazily created BusinessSDK singleton.
 */
package com.draletro.opensdk;

import com.draletro.opensdk.business.BusinessSDK;
import com.draletro.opensdk.download.DownloaderManager;

public class LightOpenSdk {
    /**
     * created downloader management
     */
    public static DownloaderManager createDownloaderManager() {
        return DownloaderManager.get();
    }

    public static BusinessSDK createBusinessSDK() {
        return BusinessSDK.getInstance();
    }

}
