/*
 * Drives a streaming session over an AvcConnection and routes its callbacks to renderers and
 * listeners. Calls must come in this order: init, which builds the audio decoder, the
 * RealtimeStats monitor and the control hub; then setRenders and setStreamListener; then
 * startConnection. onAudioData and onVideoData use the monitor with no null check. Audio bytes go
 * through AudioDecoder to audioListener and on to the AudioRenderer, video is split into parameter
 * sets and slices for the VideoRenderer, and control packets go to the ControlStreamerHandle.
 * Frames that fail to decode, or are dropped while waiting for a key frame, trigger IDR requests
 * through sendControlData, limited to one every 2 seconds.
 */
package com.draletro.adapter.websocket.impl;

import android.content.Context;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.controlstreamer.ControlStreamerHandle;
import com.draletro.core.controlstreamer.ControlStreamerManager;
import com.draletro.core.controlstreamer.PacketCreator;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.PlaySessionData;
import com.draletro.play.binding.video.NalUnits;
import com.limelight.lightstream.ConnectionListener;
import com.limelight.lightstream.av.audio.AudioDecoder;
import com.limelight.lightstream.av.audio.AudioFrameListener;
import com.limelight.lightstream.av.audio.AudioRenderer;
import com.limelight.lightstream.av.video.VideoRenderer;

public class TcpConnPresenter{
    private Context context;
    private AvcConnection connection;
    private VideoRenderer videoRender;
    private AudioRenderer audioRender;
    private ControlStreamerHandle controlStreamer;
    /**
     * Read by every callback and by the stats listener; volatile, so a write made in
     * setStreamListener is visible to whichever thread runs them.
     */
    volatile private ConnectionListener streamListener;

    /**
     * Incremented once per submitted group; the VPS/SPS/PPS and IDR pieces of one key frame share
     * a single number.
     */
    private int frameNumber;
    /**
     * Wall-clock millis of the last IDR request; it starts at 0, so the first failure after start
     * always sends a request.
     */
    private long lastIdrRequestTime;
    /**
     * Set on a successful connect and cleared by the next key frame; while it is set, P/B frames
     * are dropped.
     */
    private boolean idrMarked;                              // IDR是否在请求中

    // 与此相同的4字节全零控制包会被忽略
    private static final byte[] startCodeMarker = new byte[4];
    private AudioDecoder audioDecoder;
    private RealtimeStats bitrateMonitor;

    private ConnectionCallback connectionListener = new ConnectionCallback() {

        @Override
        public void onConnectedStart() {
            VIULogger.water(VIULogger.DEBUG, "TCPConnPresenter", "onConnectedStart");
            if (streamListener != null)
                streamListener.onConnectStart();
        }

        @Override
        public void onConnectedComplete(int result) {
            VIULogger.water(VIULogger.DEBUG, "TCPConnPresenter", "onConnectedComplete retCode=" + result);
            if( streamListener != null)
                streamListener.onConnectComplete(result);
            // Audio playback starts whatever the result code; only a result of 0 marks an IDR as
            // pending, so P/B frames wait for the first key frame.
            if( audioRender != null)
                audioRender.start();
            if (result == 0){
                markIdrRequest(true);
            }
        }

        @Override
        public void onAudioData(byte[] data) {
            // Counted before the null check, so the bitrate stat includes audio that is never
            // decoded.
            bitrateMonitor.addAudioBytes(data.length);
            if(audioDecoder != null)
                audioDecoder.decode(data);
        }

        @Override
        public void onVideoData(byte[] data) {
            // Every video packet is counted, even when no renderer is set and the packet is
            // dropped.
            bitrateMonitor.addVideoPacket(data.length);
            if(videoRender == null)
                return;
            int ret ;
            // 在多个IPB帧中，有个字段来判断是否为I帧。
            boolean isHEVC = NalUnits.isHevcPictureStart(data);
            byte[] rawVideoData = data;
            boolean isIFrame = NalUnits.isKeyFrame(data, isHEVC);
            // A key frame clears the pending IDR mark before it is submitted, so the P/B frames
            // after it are decoded again.
            if( isIFrame ){
                // 从关键帧恢复
                markIdrRequest(false);
                // 从码流中解析出VPS,SPS,PPS帧
                byte[][] nalUnits = NalUnits.splitParameterSets(rawVideoData, isHEVC);
                // Slots are read as VPS, SPS, PPS and IDR slice; the branches below fall back to
                // the whole buffer when the VPS (HEVC) or SPS (H.264) slot is null.
                byte[] vps = nalUnits[0];
                byte[] sps = nalUnits[1];
                byte[] pps = nalUnits[2];
                byte[] idr = nalUnits[3];

                // Each unit is submitted with its own type value (3 for VPS, 1 for SPS, 2 for PPS,
                // 0 for the slice) under one frame number, and each result is added into ret,
                // which the check below compares with -1.
                if ( isHEVC && vps != null){
                    ret = videoRender.submitDecodeUnit(vps, vps.length, 3, ++frameNumber, 0l, 0l, 0l, 0l);
                    ret += videoRender.submitDecodeUnit(sps, sps.length, 1, frameNumber, 0l, 0l, 0l, 0l);
                    ret += videoRender.submitDecodeUnit(pps, pps.length, 2, frameNumber, 0l, 0l, 0l, 0l);
                    ret += videoRender.submitDecodeUnit(idr, idr.length, 0, frameNumber, 0l, 0l, 0l, 0l);
                }else if( !isHEVC && sps != null){
                    ret = videoRender.submitDecodeUnit(sps, sps.length, 1, ++frameNumber, 0l, 0l, 0l, 0l);
                    ret += videoRender.submitDecodeUnit(pps, pps.length, 2, frameNumber, 0l, 0l, 0l, 0l);
                    ret += videoRender.submitDecodeUnit(idr, idr.length, 0, frameNumber, 0l, 0l, 0l, 0l);
                }else{
                    // Without parameter sets, the whole key frame goes in as one unit of type 0.
                    ret = videoRender.submitDecodeUnit(rawVideoData, rawVideoData.length, 0, ++frameNumber, 0l, 0l, 0l, 0l);
                }
            }else{
                // PB帧
                if (idrMarked){
                    ret = -1;
                }else{
                     ret = videoRender.submitDecodeUnit(rawVideoData,rawVideoData.length, 0, ++frameNumber, 0l, 0l, 0l, 0l);
                }
            }

            // 解码失败执行IDR请求
            if ( ret == -1 ){
                long curTime = System.currentTimeMillis();
                // 2s 一次IDR请求
                if (curTime - lastIdrRequestTime > 2*1000 ){
                    VIULogger.water(VIULogger.DEBUG, "TCPConnPresenter", "requestIDR..");
                    // The request is the packet from PacketCreator.createEmptyHandshake(), sent
                    // over the control channel; nothing is sent if no connection has been created
                    // yet.
                    sendControlData(PacketCreator.createEmptyHandshake());
                    lastIdrRequestTime = curTime;
                }
            }
        }

        @Override
        public void onControlData(byte[] data) {
            try {
                // Packets equal to startCodeMarker are skipped; any exception thrown while
                // comparing or handling the packet is printed and swallowed, so it never leaves
                // the callback.
                if( !arraysEqual(data, startCodeMarker)) {
                    controlStreamer.onPacket(data, 0);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onConnectionLost(int result) {
            // The int code is widened to long for the listener, and audio output is stopped.
            if( streamListener != null)
                streamListener.onConnectionTerminated((long) result);
            if( audioRender != null)
                audioRender.stop();
        }
    };

    public TcpConnPresenter() {

    }

    /**
     * Compares element by element only when the lengths match, and scans the whole array without
     * stopping at the first difference; a null argument throws.
     */
    private static boolean arraysEqual(byte[] arr1, byte[] arr2){
        boolean isEqual = false;
        if (arr1.length == arr2.length){
            isEqual = true;
            for(int i = 0; i < arr2.length; i++){
                if (arr1[i] != arr2[i])
                    isEqual = false;
            }
        }
        return isEqual;
    }

    /**
     * Writes and logs only when the value changes, so repeated calls with the same flag are
     * silent.
     */
    private void markIdrRequest(boolean markStatus){
        if(idrMarked != markStatus){
            VIULogger.water(VIULogger.DEBUG, "TCPConnPresenter", "markIdrRequest: mark=" + markStatus);
            idrMarked = markStatus;
        }
    }

    /**
     * Receives frames produced by audioDecoder and hands them to the audio renderer if one is set.
     */
    private AudioFrameListener audioListener = new AudioFrameListener() {
        @Override
        public void onAudioFrame(byte[] bytes) {
            if (audioRender != null)
                audioRender.playSample(bytes);
        }
    };
    /**
     * Pushes each RealtimeStats report to the stream listener as three onStatUpdate calls with
     * first arguments 2, 4 and 5, passing the same value in both value arguments; exceptions from
     * the listener are printed and dropped.
     */
    private RealtimeStats.StatsListener statsListener = new RealtimeStats.StatsListener() {
        @Override
        public void onStats(int rate, int videoFps, int decodeFps) {
            try{
                if (streamListener != null) {
                    streamListener.onStatUpdate(2, 0, videoFps, videoFps);
                    streamListener.onStatUpdate(4, 0, decodeFps, decodeFps);
                    streamListener.onStatUpdate(5, 0, rate, rate);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * The decoder and the stats monitor are started here, not on connect, and only release stops
     * them.
     */
    public void init(Context context){
        this.context = context;
        audioDecoder = new AudioDecoder(audioListener);
        audioDecoder.start();
        bitrateMonitor = new RealtimeStats();
        bitrateMonitor.start(statsListener);
        controlStreamer = ControlStreamerManager.getInstance().getHub();

    }
    public void setStreamListener(ConnectionListener listener){
        this.streamListener = listener;
    }
    /**
     * Must be called before startConnection for the audio renderer to be set up there; with a null
     * video renderer, video packets are counted and then dropped.
     */
    public void setRenders(VideoRenderer render, AudioRenderer audioRenderer) {
        VIULogger.water(VIULogger.DEBUG, "TCPConnPresenter", "setRenders videoRender = " + render);
        this.videoRender = render;
        this.audioRender = audioRenderer;
    }

    /**
     * Does nothing until startConnection has created a connection.
     */
    public void sendControlData(byte[] data){
        if ( connection != null )
            connection.sendControl(data);
    }

    /**
     * Tears down in this order: connection, audio renderer, audio decoder, stats monitor; the
     * fields keep their references afterwards.
     */
    public void release(){
        if ( connection != null )
            connection.reset();
        if ( audioRender != null )
            audioRender.cleanup();
        if ( audioDecoder != null )
            audioDecoder.release();
        if ( bitrateMonitor != null )
            bitrateMonitor.stop();
    }

    /**
     * Each call builds a new AvcConnection from the host IP and signal port of the DataCenter
     * session, connects it, and then sets up audio with the audio setting of the shared stream
     * config.
     */
    public void startConnection(){
        VIULogger.water(VIULogger.DEBUG, "TCPConnPresenter", "startConnection");
        PlaySessionData lsSession = DataCenter.getInstance().getLsSession();
        connection = new AvcConnection(lsSession.getLsHostIp(), lsSession.getSignalPort(), connectionListener);
        connection.connect();
        if( audioRender != null ){
            audioRender.setup(DataCenter.getInstance().getStreamState().streamConfig.getAudioConfig());
        }
    }
    /**
     * Disconnects the current connection if there is one; release is what resets it.
     */
    public void stopConnection(){
        if (connection != null)
            connection.disconnect();
    }
}
