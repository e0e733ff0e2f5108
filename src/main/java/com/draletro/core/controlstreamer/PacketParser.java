/*
 * Parses binary control packets from the remote stream and turns each one into local side effects:
 * session and settings updates, listener callbacks, reports, sensor, microphone, camera and
 * location control, and replies sent back over the player connection. onPacket serializes parsing
 * and drops truncated packets. handlePacket first offers the raw bytes to tryDispatchGameData,
 * then reads an 8-byte header (head type, payload size, packet type) and branches on head type and
 * packet type. Work that touches views, clipboard or sensors is posted to the main thread, so the
 * fields read by those runnables may be read after later packets have run. readIntByType and
 * readArrayPayload decode the typed value lists carried by quality-stat packets.
 */
package com.draletro.core.controlstreamer;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.gson.Gson;
import com.draletro.adapter.contract.RtcConfig;
import com.draletro.adapter.contract.StreamConnection;
import com.draletro.adapter.contract.StreamFactory;
import com.draletro.core.SDKManager;
import com.draletro.core.capture.CameraCapturerManager;
import com.draletro.core.common.log.TimelineLogger;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.controlstreamer.eventbean.VPadEvent;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.entity.LsLaunchRspEntity;
import com.draletro.core.datareport.appreport.AppReportDispatcher;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.datareport.qualityReport.QualityReportManager;
import com.draletro.core.datareport.qualityReport.helper.RttSender;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.core.helper.RttEstimator;
import com.draletro.core.helper.RotationManager;
import com.draletro.core.helper.SensorHelper;
import com.draletro.core.inner.LocationHelper;
import com.draletro.core.inner.RemoteTaskHandle;
import com.draletro.core.record.AudioRecordHelper;
import com.draletro.core.datareport.qualityReport.math.MathUtils;
import com.draletro.core.reflect.ReflectHelper;
import com.draletro.core.utils.ByteUtils;
import com.draletro.play.api.OnLocationListener;
import com.draletro.play.binding.input.FloatInputManager;
import com.draletro.play.binding.input.InputBindingManager;
import com.draletro.play.binding.input.InputVibrator;
import com.draletro.play.binding.video.VideoCapabilityUtil;
import com.draletro.play.utils.AppExecutors;
import com.draletro.player.PlayerControl;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives packets through the ControlStreamerHandle interface; one instance keeps the listener,
 * the last IME target and the latest quality lists between packets.
 */
public class PacketParser implements ControlStreamerHandle {
    /**
     * Set through setListener; it may still be null when packets arrive, so every use is
     * null-checked and a missing listener silently skips the callback.
     */
    private ControlListener listener;
    /**
     * Each of the three quality lists is replaced by a new list on every matching stat packet, so
     * the quality collector keeps the list it was handed and later packets never change it.
     */
    private List<Integer> renderFpsList;
    private List<Integer> sendFpsList;
    private List<Integer> bitrateList;
    /**
     * One JSON object is reused for every vibration packet; the same three keys are overwritten
     * each time before its text is dispatched.
     */
    private JSONObject vibrateJson = new JSONObject();
    /**
     * Filled when a show-input packet arrives with the native IME enabled, and read later by
     * main-thread runnables for both show and dismiss, so a dismiss before any show finds it null
     * and does nothing.
     */
    private Object imeTarget;

    /**
     * Reads one value whose width is given by a type code and widens it to int: 1 reads a byte, 2
     * a short, 4 an int and 8 a long, and any other code falls back to a single byte. For type 8
     * the cast keeps only the low 32 bits, so a long of 4294967297 becomes 1.
     */
    private int readIntByType(byte b, ByteBuffer data) {
        if (b == 1) {
            return data.get();
        }
        if (b != 2) {
            // Both the 8-byte case and the unknown-code case advance the buffer, so a wrong type
            // code shifts every later read in the packet.
            return b != 4 ? b != 8 ? data.get() : (int) data.getLong() : data.getInt();
        }
        return data.getShort();
    }

    /**
     * Fills exactly one of the packet's typed arrays, chosen by valueType, with valueCount values
     * read in buffer order; the other arrays stay as they were.
     */
    private void readArrayPayload(QualityStatPacket stpPacket, ByteBuffer data) {
        int i = 0;
        if (stpPacket == null) {
            return;
        }
        short valueCount = stpPacket.valueCount;
        // A zero or negative count allocates nothing and leaves the buffer position unchanged.
        if (valueCount > 0) {
            byte valueType = stpPacket.valueType;
            if (valueType != 1) {
                if (valueType != 2) {
                    if (valueType != 4) {
                        // An unknown value type also returns without reading, so no array is set
                        // and the remaining payload bytes are left unread.
                        if (valueType == 8) {
                            stpPacket.longValues = new long[valueCount];
                            while (i < valueCount) {
                                stpPacket.longValues[i] = data.getLong();
                                i++;
                            }
                            return;
                        }
                        return;
                    }
                    stpPacket.intValues = new int[valueCount];
                    while (i < valueCount) {
                        stpPacket.intValues[i] = data.getInt();
                        i++;
                    }
                    return;
                }
                stpPacket.shortValues = new short[valueCount];
                while (i < valueCount) {
                    stpPacket.shortValues[i] = data.getShort();
                    i++;
                }
                return;
            }
            stpPacket.byteValues = new byte[valueCount];
            while (i < valueCount) {
                stpPacket.byteValues[i] = data.get();
                i++;
            }
        }
    }

    /**
     * Checks whether the whole buffer is a game-data packet and, if so, hands its payload to the
     * app listeners; returning true tells handlePacket to stop. Any other shape, or any exception
     * while reading, returns false so normal parsing goes on.
     */
    private boolean tryDispatchGameData(byte[] bytes) {
        try {
            final ByteBuffer data = ByteBuffer.wrap(bytes);
            data.order(ByteOrder.BIG_ENDIAN);
            // Matches head type 518 here, while handlePacket reads the same header again; in that
            // later path head type 518 is handled only for packet type 31.
            if (ByteUtils.reverseShort(data.getShort()) == 518) {
                // The second header field is read only to move past it; its value is not used
                // here.
                ByteUtils.reverseShort(data.getShort());
                int dataLength = ByteUtils.reverseInt(data.getInt());
                // The packet type here is read without the reverse helper, unlike the packet type
                // read in handlePacket.
                int packetType = data.getInt();
                if (packetType == 49) {
                    // The length field counts the 4-byte packet type as well, so 4 is taken off to
                    // get the payload size; a length of 20 gives a 16-byte payload.
                    dataLength -= 4;
                    // Rejects negative lengths and lengths longer than what is left, so the copy
                    // below cannot underflow; such a packet falls through to handlePacket instead.
                    if (dataLength < 0 || dataLength > data.remaining()) {
                        return false;
                    }
                    byte[] payload = new byte[dataLength];
                    data.get(payload);
                    // The payload is copied into its own array first, so the runnable does not
                    // depend on the caller's buffer after this method returns.
                    AppExecutors.mainThread().execute(new Runnable() {
                        @Override // java.lang.Runnable
                        public void run() {
                            APPListenerHelper.getInstance().dispatchGameDataListener(payload);
                        }
                    });
                    return true;
                }
                return false;
            }
            return false;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Package-private; the owner of this parser sets the listener that gets ready-render,
     * end-stream and rotation callbacks.
     */
    void setListener(ControlListener listener) {
        this.listener = listener;
    }

    /**
     * Synchronized so only one packet at a time is parsed and fields are never updated by two
     * packets at once. Only buffer underflow and index errors from short or malformed packets are
     * caught and logged; any other exception reaches the caller.
     */
    @Override // com.draletro.core.controlstreamer.ControlStreamerHandle
    public synchronized void onPacket(byte[] data, int offset) {
        try {
            handlePacket(data, offset);
        } catch (BufferUnderflowException | IndexOutOfBoundsException e) {
            VIULogger.water(VIULogger.ERROR, "PacketParserImpl", "malformed packet: " + e);
        }
    }

    /**
     * Branches first on head type (1537, 2049, 518, 1538, 528) and then on packet type; any other
     * head type, or an unmatched packet type, is ignored after the header is read.
     */
    private void handlePacket(byte[] data, int offset) {
        // Game-data packets are taken out before the header is read here, so they never reach the
        // head-type branches.
        if (tryDispatchGameData(data)) {
            return;
        }
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
        // The header is 8 bytes: a 2-byte head type, a 2-byte payload size and a 4-byte packet
        // type, each passed through the ByteUtils reverse helpers; the body starts right after
        // them.
        short head_type = ByteUtils.reverseShort(byteBuffer.getShort());
        short payloadSize = ByteUtils.reverseShort(byteBuffer.getShort());
        int packetType = ByteUtils.reverseInt(byteBuffer.getInt());
        VIULogger.water(VIULogger.DEBUG, "PacketParserImpl", ByteUtils.toHexString(data));
        VIULogger.water(VIULogger.DEBUG, "PacketParserImpl", "Head.Type=" + ((int) head_type) + ", payloadSize1=" + ((int) payloadSize));
        VIULogger.water(VIULogger.DEBUG, "PacketParserImpl", "packetType=" + packetType);
        // RTT replies are handled only when the second header field is 12; other packets with this
        // head type are dropped.
        if (head_type == 1537) {
            // the RTT reply is read again from the start of the packet
            ByteBuffer rttBuffer = ByteBuffer.wrap(data);
            rttBuffer.order(ByteOrder.BIG_ENDIAN);
            rttBuffer.getShort();
            short extra = ByteUtils.reverseShort(rttBuffer.getShort());
            if (extra == 12) {
                rttBuffer.getInt();
                // The 8-byte value after the skipped 4-byte field is the ping sequence; the
                // receive time comes from VideoCapabilityUtil's clock.
                long ping_seq = ByteUtils.reverseLong(rttBuffer.getLong());
                long ping_sendTime = VideoCapabilityUtil.getCurrentTimeMillis();
                // The offset argument is never used to position either buffer; it is only
                // forwarded to RttSender as the third value.
                int ping_befVidFrameId = offset;
                RttSender.getInstance().onRttReceived(ping_seq, ping_sendTime, ping_befVidFrameId);
                // The estimator is given the receive time minus the sequence value, narrowed to
                // int, so it treats the sequence as a send time on the same clock.
                RttEstimator.getInstance().onRttReceived(ping_seq, (int) (ping_sendTime - ping_seq));
                return;
            }
            return;
        }
        if (head_type == 2049) {
            if (packetType == 42) {
                VIULogger.water(VIULogger.INFO, "PacketParserImpl", "receive special mode flag");
                // A flag byte of 1 turns special mode on; any other value turns it off.
                byte specialMode = byteBuffer.get();
                DataCenter.getInstance().getLsSession().setSpecialMode(specialMode == 1);
                return;
            } else if (packetType == 43) {
                byte estimateLevel = byteBuffer.get();
                AppReportDispatcher.getInstance().postReportWithValues(ReportCode.CODE_ESTIMATE_LEVEL, "返回合适的码率档位", estimateLevel, 0, "", 0L);
                return;
            } else if (packetType == 46) {
                // Format byte 1 is logged as H264 and any other value as H265; the stored format
                // is the byte minus one, so 1 becomes 0 and 2 becomes 1.
                byte encodeFormat = byteBuffer.get();
                VIULogger.water(VIULogger.INFO, "PacketParserImpl", "receive encode format change: " + (encodeFormat == 1 ? "H264" : "H265"));
                // The H265 flag on the session is only changed for protocol type 1; the stored
                // encode format and mute state are updated for every protocol.
                if (RtcConfig.getProtocolType() == 1) {
                    DataCenter.getInstance().getLsSession().useH265 = encodeFormat == 2;
                }
                DataCenter.getInstance().getLsSession().setEncodeFormat(encodeFormat - 1);
                StreamConnection streamConnection = StreamFactory.getConnection();
                if (streamConnection != null) {
                    // The stream connection is muted only for format 2 and unmuted for any other
                    // value; nothing happens if no connection exists.
                    streamConnection.setMuted(encodeFormat == 2);
                }
                return;
            } else if (packetType == 58) {
                byte imeType = byteBuffer.get();
                VIULogger.water(VIULogger.WATER, "IME_TYPE", "receive ime imeMode:" + ((int) imeType));
                boolean isEnableNativeIme = DataCenter.getInstance().getSettings().isEnableNativeIme();
                // The local mode is 0 when the native IME is enabled and 1 otherwise; if the
                // remote side reports a different mode, an input-state packet with the local mode
                // is sent back so both sides agree, and a matching mode needs no reply.
                byte appImeMode = isEnableNativeIme ? (byte) 0 : (byte) 1;
                if (appImeMode != imeType) {
                    final byte final_mode = appImeMode;
                    VIULogger.water(VIULogger.WATER, "IME_TYPE", "receive different imeMode,send appImeMode : " + ((int) appImeMode));
                    byte[] bitmapArray = PacketCreator.createInputState(final_mode);
                    PlayerControl.getInstance().getConnection().sendControlPacket(bitmapArray);
                    return;
                } else {
                    VIULogger.water(VIULogger.WATER, "IME_TYPE", "same imeMode,ignore");
                    return;
                }
            } else if (packetType == 62) {
                // The rest of the buffer is handed to the stream state, which reads the VQ fields
                // itself from the current position.
                DataCenter.getInstance().getStreamState().parseVqInfo(byteBuffer);
                return;
            } else if (packetType == 64) {
                // The sensor type is always read, while the status and its value are optional; a
                // packet with only a type byte does nothing.
                final byte sensorType = byteBuffer.get();
                VIULogger.water(VIULogger.DEBUG, "PacketParserImpl", "Sensor type: " + ((int) sensorType));
                if (byteBuffer.remaining() > 0) {
                    byte sensorStatus = byteBuffer.get();
                    VIULogger.water(VIULogger.DEBUG, "PacketParserImpl", "Sensor status: " + ((int) sensorStatus));
                    // Status 2 registers a sensor and status 3 unregisters it; any other status is
                    // ignored.
                    if (sensorStatus == 2) {
                        int sensorValue = 0;
                        if (byteBuffer.remaining() > 0) {
                            byte firstValueByte = byteBuffer.get();
                            if (byteBuffer.remaining() > 0) {
                                byte secondValueByte = byteBuffer.get();
                                // The value is the sum of the two following bytes after
                                // ByteUtils.byteToInt; with only one byte present it stays 0, and
                                // the first byte is still consumed.
                                sensorValue = ByteUtils.byteToInt(firstValueByte) + ByteUtils.byteToInt(secondValueByte);
                            }
                        }
                        // Copied into a final local because the runnable runs later on the main
                        // thread.
                        final int finalSensorValue = sensorValue;
                        AppExecutors.mainThread().execute(new Runnable() {
                            @Override // java.lang.Runnable
                            public void run() {
                                // sensor types 1 and 2 map to themselves, any other to 4
                                int sensorKind = 2;
                                if (sensorType == 1) {
                                    sensorKind = 1;
                                } else if (sensorType != 2) {
                                    sensorKind = 4;
                                }
                                SensorHelper.getInstance().registerSensor(sensorKind, finalSensorValue);
                            }
                        });
                    } else if (sensorStatus == 3) {
                        // Unregistering uses the same type mapping as registering, so type 5, for
                        // example, removes kind 4.
                        AppExecutors.mainThread().execute(new Runnable() {
                            @Override // java.lang.Runnable
                            public void run() {
                                int sensorKind = 2;
                                if (sensorType == 1) {
                                    sensorKind = 1;
                                } else if (sensorType != 2) {
                                    sensorKind = 4;
                                }
                                SensorHelper.getInstance().unregisterSensor(sensorKind);
                            }
                        });
                    }
                }
                return;
            } else {
                // Packet types that do not match here fall into the inner switch in the default
                // case.
                switch (packetType) {
                    case 32:
                        VIULogger.water(VIULogger.WATER, "PacketParserImpl", "InputTextDialog receive input show message isEnableNativeIME " + DataCenter.getInstance().getSettings().isEnableNativeIme() + ", isEnableSDKIME = " + DataCenter.getInstance().getSettings().isEnableSdkIme());
                        String msg       = "";
                        // The input text is present only when the payload size is above 6. A
                        // 2-byte field is skipped first, and the text takes payloadSize - 6
                        // bytes. For example, a size of 10 gives a 4-byte UTF-8 string.
                        if (payloadSize > 6) {
                            // These two bytes are skipped and not used; the text starts after
                            // them.
                            byteBuffer.getShort();
                            int size = payloadSize - 6;
                            byte[] msgByte = new byte[size];
                            byteBuffer.get(msgByte, 0, size);
                            msg = new String(msgByte, Charset.forName("UTF-8"));

                        }
                        // With the native IME off the text has already been read but is dropped,
                        // and imeTarget is left as it was.
                        if (!DataCenter.getInstance().getSettings().isEnableNativeIme()) {
                            VIULogger.water(VIULogger.ERROR, "PacketParserImpl", "in cloud IME , ignore show input message");
                            return;
                        } else {
                            // The target is fetched again on every show packet, and the later
                            // dismiss uses the same stored target.
                            this.imeTarget = ReflectHelper.getInstance().getTarget();
                            if (this.imeTarget == null) {
                                VIULogger.water(VIULogger.ERROR, "PacketParserImpl", "PacketParserImpl: null");
                            }
                            // With the SDK IME, game type 2 gets the text and a fixed-fit rotation
                            // change, while other game types only get a PC input call that takes
                            // no text; both run on the main thread and need a non-null target.
                            if (DataCenter.getInstance().getSettings().isEnableSdkIme()) {
                                final String message = msg;
                                AppExecutors.mainThread().execute(new Runnable() {
                                    @Override // java.lang.Runnable
                                    public void run() {
                                        if (PacketParser.this.imeTarget != null) {
                                            if (DataCenter.getInstance().getSettings().getGameType() == 2) {
                                                RotationManager.getInstance().handleFixedFit(true);
                                                ReflectHelper.getInstance().invoke(new ReflectHelper.ReflectCall(PacketParser.this.imeTarget, "showAndroidGameInputTextMsg").withParamTypes(String.class).withArgs(message));
                                                return;
                                            }
                                            ReflectHelper.getInstance().invoke(new ReflectHelper.ReflectCall(PacketParser.this.imeTarget, "showPcGameInput"));
                                            return;
                                        }
                                        return;
                                    }
                                });
                                return;
                            }
                            // Without the SDK IME, the app is told to show its own input through
                            // play status 2025, carrying the text.
                            APPListenerHelper.getInstance().dispatchOnPlayStatusListener(2025, 0, 0, 0, msg);
                            return;
                        }
                    case 33:
                        AppReportDispatcher.getInstance().postReportWithValues(ReportCode.CODE_GSM_NOTIFY_CONTROL_RENDER, "", 0, 0, "", DataCenter.getInstance().getDebugSettings().extraLong);
                        // The ready-render flag is stored in the session before the listener is
                        // called, so code run from onReadyRender sees it already set.
                        DataCenter.getInstance().getLsSession().setReadyRender(true);
                        VIULogger.water(VIULogger.DEBUG, "PacketParserImpl", "GsmReadyRender");
                        TimelineLogger.logStep("LS: receive ready render");
                        ControlListener controlListener = this.listener;
                        if (controlListener != null) {
                            controlListener.onReadyRender();
                            return;
                        }
                        return;
                    case 34:
                        VIULogger.water(VIULogger.DEBUG, "PacketParserImpl", "GsmEndStream.");
                        AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_GSM_NOTIFY_CONTROL_END_STREAM);
                        // End of stream is reported first and then passed to the listener; the
                        // session is not changed here.
                        ControlListener controlListener2 = this.listener;
                        if (controlListener2 != null) {
                            controlListener2.onEndStream();
                            return;
                        }
                        return;
                    case 35:
                        VIULogger.water(VIULogger.DEBUG, "PacketParserImpl", "GsmReadyRender2.");
                        // Stored in the session as a flag separate from the first ready-render
                        // flag, then passed to onReadyRender2.
                        DataCenter.getInstance().getLsSession().setReadyRender2(true);
                        ControlListener controlListener3 = this.listener;
                        if (controlListener3 != null) {
                            controlListener3.onReadyRender2();
                            return;
                        }
                        return;
                    case 36:
                        VIULogger.water(VIULogger.WATER, "PacketParserImpl", "InputTextDialog receive input dismiss message");
                        // Mirrors the show path: without the SDK IME the app gets play status
                        // 2098, otherwise the stored target is dismissed on the main thread and
                        // game type 2 also undoes the fixed fit.
                        if (!DataCenter.getInstance().getSettings().isEnableSdkIme()) {
                            APPListenerHelper.getInstance().dispatchOnPlayStatusListener(2098, 0, 0, 0, "隐藏输入框");
                            return;
                        } else {
                            AppExecutors.mainThread().execute(new Runnable() {
                                @Override // java.lang.Runnable
                                public void run() {
                                    if (PacketParser.this.imeTarget != null) {
                                        if (DataCenter.getInstance().getSettings().getGameType() == 2) {
                                            RotationManager.getInstance().handleFixedFit(false);
                                            ReflectHelper.getInstance().invoke(new ReflectHelper.ReflectCall(PacketParser.this.imeTarget, "dismissAndroidGameInput"));
                                            return;
                                        }
                                        ReflectHelper.getInstance().invoke(new ReflectHelper.ReflectCall(PacketParser.this.imeTarget, "dismissPcGameInput"));
                                        return;
                                    }
                                    return;
                                }
                            });
                            return;
                        }
                    case 37:
                        // The mode byte is read before the check, so it is consumed even when it
                        // is ignored.
                        byte tvMouseModeByte = byteBuffer.get();
                        // A non-zero default TV mouse mode in the session takes priority and the
                        // remote value is ignored; otherwise byte 1 turns TV mouse mode on and any
                        // other value turns it off.
                        if (DataCenter.getInstance().getLsSession().getDefaultTvMouseMode() != 0) {
                            VIULogger.water(VIULogger.INFO, "PacketParserImpl", "getDefault_tv_mouse_mode is " + DataCenter.getInstance().getLsSession().getDefaultTvMouseMode() + " ,so return ");
                            return;
                        }
                        DataCenter.getInstance().getSettings().setTvMouseMode(tvMouseModeByte == 1);
                        return;
                    case 38:
                        // The rotation byte is only read when a listener is set; without one the
                        // packet is dropped unread.
                        ControlListener controlListener4 = this.listener;
                        if (controlListener4 != null) {
                            byte rotateByte = byteBuffer.get();
                            VIULogger.water(VIULogger.DEBUG, "PacketParserImpl", "ScreenRotate, rotate: " + ((int) rotateByte));
                            this.listener.onScreenRotate(rotateByte);
                            return;
                        }
                        return;
                    case 39:
                        VIULogger.water(VIULogger.WATER, "PacketParserImpl", "receive window readyRender");
                        AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_CONTROL_WINDOW_READY_RENDER);
                        APPListenerHelper.getInstance().dispatchOnPlayStatusListener(0, 0, 0, 1400008, "windowReadyRender");
                        // The show-view report follows the launch-success report only once: it is
                        // posted when launch success is already recorded and show-view is not, so
                        // repeated window-ready packets do not post it again.
                        if (AppReportDispatcher.getInstance().containsReport(ReportCode.CODE_APP_LAUNCH_SUCCRSS) && !AppReportDispatcher.getInstance().containsReport(ReportCode.CODE_APP_LAUNCH_SUCCESS_SHOW_VIEW)) {
                            AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_APP_LAUNCH_SUCCESS_SHOW_VIEW);
                            return;
                        }
                        return;
                    case 40:
                        // At least three bytes, a 2-byte key and a status byte, must remain;
                        // shorter bodies are ignored.
                        if (byteBuffer.remaining() >= 3) {
                            short payloadKey = byteBuffer.getShort();
                            final byte status = byteBuffer.get();
                            // Only key 9 is handled; its status byte is passed through play status
                            // 2303.
                            if (payloadKey == 9) {
                                APPListenerHelper.getInstance().dispatchOnPlayStatusListener(2303, 0, status, 0, "hide input method");
                                return;
                            }
                            return;
                        }
                        return;
                    default:
                        switch (packetType) {
                            case 49:
                                // Mode 0 clears the floating views and turns scene mode off, 2
                                // selects a window by index, 3 clears views, turns scene mode on
                                // and shows the cursor, and 4 reports a scene measurement; any
                                // other mode is ignored.
                                byte sceneMode = byteBuffer.get();
                                VIULogger.water(VIULogger.INFO, "PacketParserImpl", "receive scene mode " + ((int) sceneMode));
                                if (sceneMode == 0) {
                                    AppExecutors.mainThread().execute(new Runnable() {
                                        @Override // java.lang.Runnable
                                        public void run() {
                                            FloatInputManager.getInstance().clearViews();
                                            DataCenter.getInstance().getSettings().setSceneMode(false);
                                        }
                                    });
                                    return;
                                } else if (sceneMode == 2) {
                                    // The window index is read only for mode 2, so it is consumed
                                    // on the parser thread before the runnable is posted.
                                    final int scanWindowIndex = byteBuffer.get();
                                    AppExecutors.mainThread().execute(new Runnable() {
                                        @Override // java.lang.Runnable
                                        public void run() {
                                            FloatInputManager.getInstance().selectWindow(scanWindowIndex);
                                            DataCenter.getInstance().getSettings().setSceneMode(false);
                                        }
                                    });
                                    return;
                                } else if (sceneMode == 3) {
                                    AppExecutors.mainThread().execute(new Runnable() {
                                        @Override // java.lang.Runnable
                                        public void run() {
                                            FloatInputManager.getInstance().clearViews();
                                            DataCenter.getInstance().getSettings().setSceneMode(true);
                                            SDKManager.getInstance().showCursor(true);
                                        }
                                    });
                                    return;
                                } else if (sceneMode != 4) {
                                    return;
                                } else {
                                    // The index byte is matched against the session's scene
                                    // windows whose mode is 4; if several match, the last one's
                                    // description wins, and with no match or no windows an empty
                                    // description is reported.
                                    byte sceneWindowIndex = byteBuffer.get();
                                    String sceneDescription = "";
                                    List<LsLaunchRspEntity.SceneWindowsExBean> sceneWindows = DataCenter.getInstance().getLsSession().getSceneWindows();
                                    if (sceneWindows != null && sceneWindows.size() != 0) {
                                        for (int i = 0; i < sceneWindows.size(); i++) {
                                            LsLaunchRspEntity.SceneWindowsExBean sceneWindowsEntity = sceneWindows.get(i);
                                            if (sceneWindowsEntity != null && sceneWindowsEntity.getMode() == 4 && sceneWindowsEntity.getIndex() == sceneWindowIndex) {
                                                sceneDescription = sceneWindows.get(i).getDescription();
                                            }
                                        }
                                    }
                                    AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_GAME_SCENE_MEASURE_STATUS.setErrCodeMsg(sceneDescription));
                                    return;
                                }
                            case 50:
                                // The text length is the payload size minus 4, so a payload size
                                // of 9 gives 5 bytes of UTF-8; zero or negative lengths are only
                                // logged.
                                int stringDataLength = payloadSize - 4;
                                if (stringDataLength > 0) {
                                    byte[] stringDataLengthBytes = new byte[stringDataLength];
                                    byteBuffer.get(stringDataLengthBytes, 0, stringDataLength);
                                    final String clipboardMsg = new String(stringDataLengthBytes, Charset.forName("UTF-8"));
                                    VIULogger.water(VIULogger.INFO, "PacketParserImpl", "receive clipboard msg " + clipboardMsg);
                                    // The app listener gets the text at once, while writing to the
                                    // system clipboard is posted to the main thread and logged
                                    // when no context or clipboard service is available.
                                    APPListenerHelper.getInstance().dispatchOnPlayStatusListener(2097, 0, 0, 0, clipboardMsg);
                                    AppExecutors.mainThread().execute(new Runnable() {
                                        @Override // java.lang.Runnable
                                        public void run() {
                                            if (DataCenter.getInstance().getSettings().appContext != null) {
                                                ClipboardManager clipboard = (ClipboardManager) DataCenter.getInstance().getSettings().appContext.getSystemService("clipboard");
                                                if (clipboard != null) {
                                                    clipboard.setPrimaryClip(ClipData.newPlainText("Label", clipboardMsg));
                                                    return;
                                                }
                                                VIULogger.water(VIULogger.ERROR, "PacketParserImpl", "ClipboardManager error receive msg " + clipboardMsg);
                                                return;
                                            }
                                            VIULogger.water(VIULogger.ERROR, "PacketParserImpl", "appContext error receive msg " + clipboardMsg);
                                        }
                                    });
                                    return;
                                }
                                VIULogger.water(VIULogger.ERROR, "PacketParserImpl", "PACKET_TYPE_CLIPBOARD Error stringDataLength=" + stringDataLength);
                                return;
                            case 51:
                                // The count byte is followed by that many one-byte request codes;
                                // a count of zero or less reads nothing.
                                byte requestNumber = byteBuffer.get();
                                for (int i2 = 0; i2 < requestNumber; i2++) {
                                    // The remaining-bytes check ends the loop's reads early on a
                                    // short packet instead of underflowing, and each code that
                                    // equals 4 starts a location request.
                                    if (byteBuffer.remaining() > 0 && byteBuffer.get() == 4) {
                                        VIULogger.water(VIULogger.DEBUG, "PacketParserImpl", "LS Request GPS");
                                        AppExecutors.mainThread().execute(new Runnable() {
                                            @Override // java.lang.Runnable
                                            public void run() {
                                                // Each request starts LocationHelper again with a
                                                // new listener; errors are ignored, so the remote
                                                // side only gets a reply when a fix arrives.
                                                LocationHelper.getInstance().start(new OnLocationListener() {
                                                    @Override // com.draletro.play.api.OnLocationListener
                                                    public void onLocated(float latitude, float longitude, float height) {
                                                        // The creator is called with longitude before
                                                        // latitude, which is the reverse of the listener's
                                                        // argument order.
                                                        byte[] BArrays = PacketCreator.createSensorData(longitude, latitude, height);
                                                        VIULogger.water(VIULogger.DEBUG, "PacketParserImpl", "SEND LocateInfo: " + ByteUtils.toHexString(BArrays));
                                                        PlayerControl.getInstance().getConnection().sendControlPacket(BArrays);
                                                    }

                                                    @Override // com.draletro.play.api.OnLocationListener
                                                    public void onError(OnLocationListener.ErrorType errorType) {
                                                    }
                                                });
                                            }
                                        });
                                    }
                                }
                                return;
                            case 52:
                                // Mic byte 1 starts recording; any other value stops it.
                                byte micMode = byteBuffer.get();
                                VIULogger.water(VIULogger.WATER, "PacketParserImpl", "receive mic flag " + ((int) micMode));
                                if (micMode == 1) {
                                    AudioRecordHelper.getInstance().startRecord(false);
                                } else {
                                    AudioRecordHelper.getInstance().stopRecord();
                                }
                                // The camera byte is optional; when present, a positive value
                                // starts capture with that value as the facing type and zero or
                                // negative stops capture.
                                if (byteBuffer.remaining() > 0) {
                                    byte cecsType = byteBuffer.get();
                                    if (cecsType > 0) {
                                        CameraCapturerManager.RequestParams requestParams = new CameraCapturerManager.RequestParams();
                                        // Size, bitrate and fps are read only when 7 more bytes
                                        // remain (three shorts and one byte); otherwise capture
                                        // starts with default request parameters, and the facing
                                        // type is not set either.
                                        if (byteBuffer.remaining() >= 7) {
                                            requestParams.width = ByteUtils.reverseShort(byteBuffer.getShort());
                                            requestParams.height = ByteUtils.reverseShort(byteBuffer.getShort());
                                            requestParams.bitrate = ByteUtils.reverseShort(byteBuffer.getShort());
                                            requestParams.fps = byteBuffer.get();
                                            requestParams.facingType = cecsType;
                                        }
                                        CameraCapturerManager.getInstance().startCapture(requestParams);
                                        return;
                                    }
                                    CameraCapturerManager.getInstance().stopCapturing();
                                    return;
                                }
                                return;
                            case 53:
                                // The mode byte is followed by free text that fills the rest of
                                // the packet; it is decoded with the platform default charset,
                                // unlike the UTF-8 text elsewhere.
                                final byte mode = byteBuffer.get();
                                int remaining = byteBuffer.remaining();
                                byte[] bArrays = new byte[remaining];
                                byteBuffer.get(bArrays);
                                String text = new String(bArrays, Charset.defaultCharset());
                                VIULogger.water(VIULogger.DEBUG, "PacketParserImpl", "RemoteTask mode=" + ((int) mode) + ", remaining=" + remaining + ", Bytes=" + ByteUtils.toHexString(bArrays) + "text=" + text);
                                // Remote tasks from this packet are sent with a third argument of
                                // -1, while packet 54 sends mode 3 with empty text and 0.
                                RemoteTaskHandle.dispatch(mode, text, -1);
                                return;
                            case 54:
                                RemoteTaskHandle.dispatch(3, "", 0);
                                return;
                            case 55:
                                // The frame status byte is passed through play status 2610.
                                final byte frameStatus = byteBuffer.get();
                                APPListenerHelper.getInstance().dispatchOnPlayStatusListener(2610, frameStatus, 0, 0, "切换成功");
                                return;
                            default:
                                return;
                        }
                }
            }
        } else if (head_type == 518) {
            // Only packet type 31 is handled for this head type; it carries a controller number
            // and two motor values, each a short passed through the reverse helper.
            if (packetType == 31) {
                short controllerNumber = ByteUtils.reverseShort(byteBuffer.getShort());
                short lowFreqMotor = ByteUtils.reverseShort(byteBuffer.getShort());
                short highFreqMotor = ByteUtils.reverseShort(byteBuffer.getShort());
                // A low-frequency value above 128 also triggers a 500 ms local vibration, in
                // addition to the controller vibration below.
                if (lowFreqMotor > 128) {
                    InputVibrator.getInstance().vibrate(500);
                }
                // A JSON failure is only printed; the object is still dispatched, possibly with
                // values from the previous packet.
                try {
                    this.vibrateJson.put("controllerNumber", controllerNumber);
                    this.vibrateJson.put("lowFreqMotor", lowFreqMotor);
                    this.vibrateJson.put("highFreqMotor", highFreqMotor);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                APPListenerHelper.getInstance().dispatchOnVibrateDataListener(this.vibrateJson.toString());
                InputBindingManager.getInstance().vibrateController(controllerNumber, lowFreqMotor, highFreqMotor);
            }
            return;
        } else if (head_type == 1538) {
            if (packetType == 10) {
                final byte switchIME = byteBuffer.get();
                // Posted through a main-looper Handler so the toast is shown on the UI thread;
                // values 0 and 1 show two different toasts and any other value shows nothing.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        if (switchIME == 0) {
                            Toast.makeText(DataCenter.getInstance().getSettings().appContext, "当前是英文输入法", 0).show();
                        } else if (switchIME == 1) {
                            Toast.makeText(DataCenter.getInstance().getSettings().appContext, "当前是中文输入法", 0).show();
                        }
                    }
                });
                return;
            } else if (packetType == 12) {
                // The first five body bytes are skipped without use; the sixth is the volume
                // passed through play status 2099.
                byteBuffer.get();
                byteBuffer.get();
                byteBuffer.get();
                byteBuffer.get();
                byteBuffer.get();
                final byte volume = byteBuffer.get();
                APPListenerHelper.getInstance().dispatchOnPlayStatusListener(2099, volume, 0, 0, "音量回调通知");
                return;
            } else if (packetType != 17) {
                if (packetType == 18) {
                    // The release reply carries only a return code, posted on the EventBus with
                    // type 18.
                    int vpad_retCode = byteBuffer.getInt();
                    EventBus.getDefault().post(new VPadEvent(18, vpad_retCode));
                    VIULogger.water(VIULogger.DEBUG, "PacketParserImpl", "FREE VPAD retCode=" + vpad_retCode);
                    return;
                }
                return;
            } else {
                // The pad id follows only when the return code is 0; on failure the event carries
                // -1 and nothing more is read.
                int vpad_retCode = byteBuffer.getInt();
                byte vPadId = -1;
                if (vpad_retCode == 0) {
                    vPadId = byteBuffer.get();
                }
                EventBus.getDefault().post(new VPadEvent(17, vpad_retCode, vPadId));
                VIULogger.water(VIULogger.DEBUG, "PacketParserImpl", "ADD VPAD retCode=" + vpad_retCode + ",vPadId=" + ((int) vPadId));
                return;
            }
        } else {
            if (head_type != 528) {
                return;
            }
            // For this head type only packet type 54, a quality stat, is parsed; its fixed part
            // takes 22 bytes after the header.
            if (packetType == 54) {
                QualityStatPacket stpPacket = new QualityStatPacket();
                stpPacket.version = byteBuffer.get();
                stpPacket.cmd = ByteUtils.reverseShort(byteBuffer.getShort());
                // If the reversed command is not 1, 2 or 3, reverseShort is applied again and that
                // value is used instead.
                if (stpPacket.cmd != 1 && stpPacket.cmd != 2 && stpPacket.cmd != 3) {
                    stpPacket.cmd = ByteUtils.reverseShort(stpPacket.cmd);
                }
                // The sequence, time, value type and count are read as big-endian without the
                // reverse helper.
                stpPacket.seq = byteBuffer.getLong();
                stpPacket.msec = byteBuffer.getLong();
                stpPacket.valueType = byteBuffer.get();
                stpPacket.valueCount = byteBuffer.getShort();
                VIULogger.water(VIULogger.DEBUG, "PacketParserImpl", "receive QUALITY_P_TYPE_QUALITY_STAT ver = " + ((int) stpPacket.version) + ", cmd = " + ((int) stpPacket.cmd) + ", seq = " + stpPacket.seq + ", msec = " + stpPacket.msec + ", v_type = " + ((int) stpPacket.valueType) + ", v_number = " + ((int) stpPacket.valueCount));
                // Commands 1, 2 and 3 read valueCount integers through readIntByType and send
                // render fps, send fps or the averaged bitrate to the quality collector; a
                // negative count gives an empty list.
                if (stpPacket.cmd == 1) {
                    this.renderFpsList = new ArrayList<>();
                    for (int i3 = 0; i3 < stpPacket.valueCount; i3++) {
                        this.renderFpsList.add(Integer.valueOf(readIntByType(stpPacket.valueType, byteBuffer)));
                    }
                    VIULogger.water(VIULogger.DEBUG, "QUALITY_P_TYPE_QUALITY_STAT", "RenderFps = " + this.renderFpsList.toString());
                    QualityReportManager.getInstance().getCollector().setRenderFps(this.renderFpsList);
                    return;
                } else if (stpPacket.cmd == 2) {
                    this.sendFpsList = new ArrayList<>();
                    for (int i4 = 0; i4 < stpPacket.valueCount; i4++) {
                        this.sendFpsList.add(Integer.valueOf(readIntByType(stpPacket.valueType, byteBuffer)));
                    }
                    VIULogger.water(VIULogger.DEBUG, "QUALITY_P_TYPE_QUALITY_STAT", "SendFps = " + this.sendFpsList.toString());
                    QualityReportManager.getInstance().getCollector().setSendFps(this.sendFpsList);
                    return;
                } else if (stpPacket.cmd == 3) {
                    this.bitrateList = new ArrayList<>();
                    for (int i5 = 0; i5 < stpPacket.valueCount; i5++) {
                        this.bitrateList.add(Integer.valueOf(readIntByType(stpPacket.valueType, byteBuffer)));
                    }
                    VIULogger.water(VIULogger.DEBUG, "QUALITY_P_TYPE_QUALITY_STAT", "sendBitrate = " + this.bitrateList.toString());
                    // Only the mean of the bitrate list is passed on, not the list itself.
                    QualityReportManager.getInstance().getCollector().setBitrate(MathUtils.average(this.bitrateList));
                    return;
                } else if (stpPacket.cmd != 4 || stpPacket.version != 1) {
                    return;
                } else {
                    // The typed array is filled before the collector gets the packet, so
                    // onStreamEvent sees the decoded values; with a count of zero the collector is
                    // not called, but the packet is still logged.
                    if (stpPacket.valueCount > 0) {
                        readArrayPayload(stpPacket, byteBuffer);
                        QualityReportManager.getInstance().getCollector().onStreamEvent(stpPacket);
                    }
                    VIULogger.water(VIULogger.DEBUG, "QualityReportCollection_lsStat", "stpPacket = " + new Gson().toJson(stpPacket));
                    return;
                }
            }
            return;
        }
    }
}
