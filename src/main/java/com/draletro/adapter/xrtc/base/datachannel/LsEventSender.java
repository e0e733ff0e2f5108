/*
 * Turns mouse, touch, keyboard, gamepad and raw input into control packets built by PacketCreator
 * and pushes them to one shared DataSink. Callers use the singleton from getInstance, attach a
 * sink with setSink before sending, and detach it with clearSink; while no sink is set, every send
 * drops its packet. Each method except sendBytes reads the RTC clock in milliseconds just before
 * and just after PacketCreator runs, so et minus ts is the time spent building the packet.
 */
package com.draletro.adapter.xrtc.base.datachannel;

import android.util.Log;

import com.draletro.core.controlstreamer.PacketCreator;
import com.draletro.core.datacenter.DataCenter;

import io.welvilio.TimestampAligner;

/**
 * 事件控制工具类
 */
public class LsEventSender {

    /**
     * Each send copies this field into a local variable, so the null check and the send call use
     * the same reference even if clearSink runs in between.
     */
    private DataSink<byte[]> sink;
    private static volatile LsEventSender instance;

    private LsEventSender() {

    }

    /**
     * Double-checked locking; the instance field is volatile so other threads never see a
     * half-built object.
     */
    public static LsEventSender getInstance() {
        if (instance == null) {
            synchronized (LsEventSender.class) {
                if (instance == null) {
                    instance = new LsEventSender();
                }
            }
        }
        return instance;
    }

    private static void log(String msg) {
        Log.d("LsEventSender", msg);
    }
    //鼠标滚动
    public void sendMouseScroll(byte i) {
        log("sendMouseScroll");
        // Nanoseconds are divided down to milliseconds, for example 5,250,000,000 ns becomes 5250
        // ms.
        long ts = TimestampAligner.getRtcTimeNanos() / 1000000;
        byte[] data = PacketCreator.createScrollCommand(i);
        long et = TimestampAligner.getRtcTimeNanos() / 1000000;
        DataSink<byte[]> sink = this.sink;
        if (sink != null) {
            sink.send(data, ts, et);
        }
    }

    public void sendMouseButtonEvent(byte keyCode, byte keyParam) {
        log("sendMouseButtonEvent");
        long ts = TimestampAligner.getRtcTimeNanos() / 1000000;
        byte[] data = PacketCreator.createControlRequest(keyCode, keyParam);
        long et = TimestampAligner.getRtcTimeNanos() / 1000000;
        DataSink<byte[]> sink = this.sink;
        if (sink != null) {
            sink.send(data, ts, et);
        }
    }


    public void sendMousePositionUp(byte xMSB, byte xLSB, byte yMSB, byte yLSB, short width, short height) {
        log("sendMousePositionUp");
        long ts = TimestampAligner.getRtcTimeNanos() / 1000000;
        byte[] data = PacketCreator.createButtonEvent(xMSB, xLSB, yMSB, yLSB, width, height);
        long et = TimestampAligner.getRtcTimeNanos() / 1000000;
        DataSink<byte[]> sink = this.sink;
        if (sink != null) {
            sink.send(data, ts, et);
        }
    }

    public void sendTouchEvent(byte eventType, byte action, byte sequence, short x, short y) {
        log("sendTouchEvent action: "+ action + ", x: "+x+", y:"+y);
        long ts = TimestampAligner.getRtcTimeNanos() / 1000000;
        byte[] data = null;
        // A touch version of 1 builds a pointer event from the short coordinates. Any other value
        // builds a touch event with the coordinates widened to float, so x = 320 becomes 320.0f.
        int touchVersion = DataCenter.getInstance().getSettings().getTouchVersion();
        if (touchVersion == 1) {
            data = PacketCreator.createPointerEvent(eventType, action, sequence, x, y);
        } else {
            data = PacketCreator.createTouchEvent(eventType, action, sequence, (float) x, (float) y);
        }
        long et = TimestampAligner.getRtcTimeNanos() / 1000000;
        DataSink<byte[]> sink = this.sink;
        if (sink != null) {
            sink.send(data, ts, et);
        }
    }


    public void setSink(DataSink<byte[]> sink) {
        this.sink = sink;
    }

    //键盘输入
    public void sendKeyboardInput(short pos, byte keydirecion, byte action) {
        log("sendKeyboardInput");
        long ts = TimestampAligner.getRtcTimeNanos() / 1000000;
        byte[] data = PacketCreator.createInputCommand(pos, keydirecion, action);
        long et = TimestampAligner.getRtcTimeNanos() / 1000000;
        DataSink<byte[]> sink = this.sink;
        if (sink != null) {
            sink.send(data, ts, et);
        }
    }

    //鼠标移动
    public void sendMouseMove(short csByte1, short csBytes2, byte xyType) {
        log("sendMouseMove xyType");
        long ts = TimestampAligner.getRtcTimeNanos() / 1000000;
        byte[] data = PacketCreator.createSizeRequest(csByte1, csBytes2, xyType);
        long et = TimestampAligner.getRtcTimeNanos() / 1000000;
        DataSink<byte[]> sink = this.sink;
        if (sink != null) {
            sink.send(data, ts, et);
        }
    }


    public void sendMultiControllerInput(short controllerNumber, short activeGamepadMask, short buttonFlags, byte leftTrigger, byte rightTrigger, short leftStickX, short leftStickY, short rightStickX, short rightStickY) {
        log("sendMultiControllerInput");
        long ts = TimestampAligner.getRtcTimeNanos() / 1000000;
        byte[] data = PacketCreator.createControllerLayout(controllerNumber,activeGamepadMask,buttonFlags,leftTrigger,rightTrigger,leftStickX,leftStickY,rightStickX,rightStickY);
        long et = TimestampAligner.getRtcTimeNanos() / 1000000;
        DataSink<byte[]> sink = this.sink;
        if (sink != null) {
            sink.send(data, ts, et);
        }
    }

    public void sendRaw(byte[] bf){
        long ts = TimestampAligner.getRtcTimeNanos() / 1000000;
        // The raw bytes are wrapped by createFilePacket, not sent as they are.
        byte[] data = PacketCreator.createFilePacket(bf);
        long et = TimestampAligner.getRtcTimeNanos() / 1000000;
        DataSink<byte[]> sink = this.sink;
        if (sink != null) {
            sink.send(data, ts, et);
        }
    }

    /**
     * Sends the array unchanged and ignores len. Both timestamps are -1 because no packet is built
     * here.
     */
    public void sendBytes(byte[] data,int len){
        DataSink<byte[]> sink = this.sink;
        if (sink != null) {
            sink.send(data, -1, -1);
        }
    }

    public void clearSink() {
        this.sink = null;
    }

}
