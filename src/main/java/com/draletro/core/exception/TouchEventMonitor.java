/*
 * Inspects raw packets by reading a 4-byte big-endian event type at offset 8. Type 0x23 is counted
 * as a touch down, up or move, and running totals are logged on an up at most once every 10
 * seconds. Type 0x31 is dumped as hex when game-data debug logging is on. onDataReceived also
 * requires the first two bytes, after ByteUtils.reverseShort, to equal 0x206 before dumping.
 */
package com.draletro.core.exception;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.utils.ByteUtils;

public class TouchEventMonitor {

    private static TouchEventMonitor instance;

    private long lastReportTime;

    private long moveCount;
    private int downCount;
    private int upCount;

    /**
     * Reads bytes as unsigned values, most significant first. For example, bytes 00 00 00 31 with
     * len 4 give 0x31. There is no bounds check, so offset plus len must not exceed the array
     * length. With len 4 and a first byte of 0x80 or more, the result is negative.
     */
    public static int readInt(byte[] data, int offset, int len) {
        int value = 0;
        for (int i = 0; i < len; i++) {
            int shift = (len - 1 - i) * 8;
            value += (data[i + offset] & 0x000000FF) << shift;
        }
        return value;
    }

    private TouchEventMonitor() {

    }

    public static TouchEventMonitor getInstance() {
        if (instance == null) {
            synchronized (TouchEventMonitor.class) {
                if (instance == null) {
                    instance = new TouchEventMonitor();
                }
            }
        }
        return instance;
    }

    public void onDataReceived(byte[] data) {
        // Fewer than 12 bytes cannot hold the type word at offsets 8 to 11.
        if (data == null || data.length < 12) {
            return;
        }
        int sn = readInt(data, 0, 2);
        sn = ByteUtils.reverseShort((short) sn);
        int eventType = readInt(data, 0 + 8, 4);
        if (sn == 0x206 && eventType == 0x31) {
            if (DataCenter.getInstance().getDebugSettings().isGameDataLogEnabled()) {
                VIULogger.water(VIULogger.SERVER,"LightChecker", "onDataReceived GameData="
                        + ByteUtils.toHexString(data));
            }
        }
    }

    /**
     * Zeroing lastReportTime makes the next analyzePacket call start a new 10-second window.
     */
    public void reset() {
        moveCount = 0;
        downCount = 0;
        upCount = 0;
        lastReportTime = 0;
    }

    public void analyzePacket(byte[] data) {
        // This runs before the length check, so even a short packet starts the window. The first
        // summary therefore comes at least 10 s after the first packet.
        if (lastReportTime == 0) {
            lastReportTime = System.currentTimeMillis();
        }
        if (data == null || data.length < 12) {
            return;
        }
        int eventType = readInt(data, 8, 4);
        if (eventType == 0x23) {
            // Offsets 13 and 14 lie past the 12-byte length check, so a 12- to 14-byte packet of
            // type 0x23 is ignored.
            if (data.length < 15) {
                return;
            }
            int pointerId = data[13];
            // 8 = down, 9 = up, 10 = move
            int action = data[14] & 0xf;
            if (action == 8) {
                downCount++;
                VIULogger.water(VIULogger.DEBUG,"LightChecker", "TouchEvent total：Down");
            } else if (action == 10) {
                moveCount++;
            } else if (action == 9) {
                upCount++;
                VIULogger.water(VIULogger.DEBUG,"LightChecker", "TouchEvent total：UP");
            }
            // The counters are never cleared here, so the totals are cumulative since reset. For
            // example, with the last report at 1000 ms, an up at 11000 logs and moves the mark to
            // 11000, while an up at 15000 is skipped.
            if (action == 9) {
                long time = System.currentTimeMillis();
                if (time - lastReportTime >= 10000) {
                    VIULogger.water(VIULogger.SERVER,"LightChecker", "TouchEvent total："
                            + "Down=" + (downCount) + ", Up=" + (upCount) + ", MOVE=" + moveCount);
                    lastReportTime = time;
                }
            }
        } else if (eventType == 0x31) {
            if (DataCenter.getInstance().getDebugSettings().isGameDataLogEnabled()) {
                VIULogger.water(VIULogger.SERVER,"LightChecker", "GameData=" + ByteUtils.toHexString(data));
            }
        }
    }

}
