/*
 * Resubscribes a failed Observable after a 3000 ms wait, up to three times.
 */
package com.galmenia.MVPX.net;

import java.util.concurrent.TimeUnit;

import rx.Observable;

/**
 * 通用重试工具类
 */
public class RetryUtil {
    private static final int MAX_RETRY_COUNT = 3; // 最大重试次数
    private static final int RETRY_DELAY_MILLIS = 3000; // 重试间隔时间

    public static <T> Observable.Transformer<T, T> retryTransformer() {
        return observable -> observable
                .retryWhen(attempts -> attempts
                        .zipWith(Observable.range(1, MAX_RETRY_COUNT + 1), (throwable, i) -> {
                            if (i > MAX_RETRY_COUNT) {
                                throw new RuntimeException(throwable);
                            }
                            return i;
                        })
                        .flatMap(i -> Observable.timer(RETRY_DELAY_MILLIS, TimeUnit.MILLISECONDS)));
    }
}
