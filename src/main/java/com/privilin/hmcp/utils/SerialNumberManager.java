/*
 * Hands out serial numbers from one shared atomic counter that starts at 1, rises by one per call
 * and wraps from Integer.MAX_VALUE back to 1, so concurrent callers get distinct values until the
 * counter wraps.
 */
package com.privilin.hmcp.utils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 通过线程安全的原子操作实现序列号生成，生成1到Integer.MAX_VALUE循环副自增的数字
 */
public class SerialNumberManager {
    private static final String TAG = SerialNumberManager.class.getSimpleName();

    // 使用原子类型保证线程安全
    private static final AtomicInteger serialNumber = new AtomicInteger(1);

    // 私有构造函数防止实例化
    private SerialNumberManager() {

    }

    /**
     * Returns the value held before the update; if another thread changes the counter between get
     * and compareAndSet, the loop retries, so two callers never receive the same current value.
     * Example: at MAX_VALUE it returns MAX_VALUE and stores 1.
     */
    public static  int getNextSerialNumber() {
        int current;
        int next;
        do {
            current =  serialNumber.get();
            // 处理Integer.MAX_VALUE边界情况
            next = (current == Integer.MAX_VALUE) ? 1 : (current + 1);
        } while (!serialNumber.compareAndSet(current, next));
        return current;
    }

    // 生成时间戳（微秒级，使用long类型）
    public static long getCurrentTimestampMicros() {
        // Only millisecond precision: 5 ms becomes 5000, so the last three digits are always zero.
        return System.currentTimeMillis() * 1000;
    }

    // 可选：重置序列号（谨慎使用）
    public static void reset() {
        serialNumber.set(1);
    }
}
