/*
 * Hook whose boolean result decides whether post-download steps continue.
 */
package com.draletro.opensdk.download;

public interface DownloaderAdditionalAction {
    /**
     * @return 执行额外动作，返回true执行下载后续动作，false忽略动作
     */
    boolean onEndAction();
}
