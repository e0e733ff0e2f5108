/*
 * Listens on the ACC network channel for game-status notices and requests decode-protocol
 * switches. On cmd 17 with status 1, 4 or 5, it copies session ids and decode settings into
 * DataCenter, calls GameStatusManager.allocateResource, then notifies the StreamListener with
 * onGameStatusReady. requestDecodeInfo sends an update-decode-info request built under protocol 3.
 * A response with errcode 0 and decodeExchange 1 is reported and forwarded as onDecodeExchanged.
 * setListener registers this object with NetworkManager and unregister removes it.
 */
package com.draletro.core.gameFlow.status.subGameStatus;

import com.google.protobuf.nano.MessageNano;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.AppData;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datareport.appreport.AppReportDispatcher;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.gameFlow.status.GameStatusManager;
import com.draletro.core.helper.MessageBuilder;
import com.draletro.core.network.NetworkManager;
import com.draletro.core.network.api.NetworkConfig;
import com.draletro.core.network.api.NetworkError;
import com.draletro.core.network.callback.NetworkCallback;
import com.draletro.core.network.callback.NetworkListener;
import com.draletro.core.utils.SystemUtils;
import com.pb.nano.Zennorio;

public class StreamInfoUpdater implements NetworkListener {

    private static String logTag = "GameStatus_changeStream";

    /**
     * Null-checked before each call, so notices and responses are still processed with no listener
     * set.
     */
    private StreamListener listener;

    /**
     * Channel registration happens here, not at construction, so notices arrive only after a
     * listener is set.
     */
    public void setListener(StreamListener listener) {
        this.listener = listener;
        //额外监听asm 17消息，启动音视频流
        NetworkManager.getInstance().addListener(NetworkConfig.ChannelType.ACC, this);

    }

    @Override
    public void handleNotify(NetworkConfig.ChannelType channelType, int cmd, String seqID, Object msg) {

        // 17: 游戏状态通知
        if (cmd == 17) {
            // The cast relies on cmd 17 always carrying a CGNtfGameStatus.
            Zennorio.CGNtfGameStatus gameResp = (Zennorio.CGNtfGameStatus) msg;
            // Any other status value is ignored and nothing is stored.
            if (gameResp.gameStatus == 1
                    || gameResp.gameStatus == 4
                    || gameResp.gameStatus == 5) {


                // Session ids are stored before allocateResource runs, so anything it starts
                // already sees the new ids; a notice without a resource block keeps the old ones.
                if (gameResp.gameResource != null) {
                    DataCenter.getInstance().getLsSession().setASessionId(gameResp.gameResource.aSessionId);
                    DataCenter.getInstance().getLsSession().setVSessionId(gameResp.gameResource.vSessionId);
                    DataCenter.getInstance().getLsSession().setCSessionId(gameResp.gameResource.cSessionId);
                    DataCenter.getInstance().getLsSession().setFlowSessionId(gameResp.gameResource.flowSessionId);
                }


                if (gameResp.decodeInfo != null) {
                    VIULogger.water(VIULogger.WATER, logTag, "gameResp.gameStatus: " + gameResp.gameStatus + ", streamType:" + gameResp.decodeInfo.streamType);
                    // Zero counts as absent and leaves the existing setting unchanged; the same
                    // rule applies to rtcRenderType below.
                    if (gameResp.decodeInfo.streamType != 0) {
                        DataCenter.getInstance().getSettings().setBeStreamProtocol(gameResp.decodeInfo.streamType);
                    }

                    if (gameResp.decodeInfo.rtcRenderType != 0) {
                        DataCenter.getInstance().getSettings().setRtcRenderType(gameResp.decodeInfo.rtcRenderType);
                    }
                }
                // Runs after the settings update, so allocateResource sees the new stream protocol
                // and render type.
                GameStatusManager.allocateResource(gameResp);
                if (listener != null) {
                    listener.onGameStatusReady();
                }
            }
        }
    }

    /**
     * 请求切换解码协议（avc转码）
     */
    public void requestDecodeInfo() {

        // The same seqID goes into the message and into sendMessage, which ties the response to
        // this request.
        String seqID = SystemUtils.randomId();
        AppData appData = DataCenter.getInstance().getSettings();
        // The current protocol is saved so the temporary switch to 3 below affects only the built
        // stream info.
        int preStreamProtocol = appData.getBeStreamProtocol();
        // 临时切换为 3 生成转码流信息，发送前恢复原协议
        appData.setBeStreamProtocol(3);
        String streamInfo = MessageBuilder.buildStreamInfoJson(true);
        Zennorio.CGMessage message = MessageBuilder.buildUpdateDecodeInfoMessage(seqID, streamInfo);
        VIULogger.water(VIULogger.WATER, logTag, "send ReqUpdateDecodeInfo StreamInfo:" + streamInfo);
        appData.setBeStreamProtocol(preStreamProtocol);
        // The response is handled asynchronously by decodeInfoCallback.
        NetworkManager.getInstance().sendMessage(seqID, message.cmdtype, MessageNano.toByteArray(message), this.decodeInfoCallback);
    }


    private NetworkCallback decodeInfoCallback = new NetworkCallback() {
        @Override
        public void onResponse(int type, Object object, NetworkError error) {
            Zennorio.CGRspUpdateDecodeInfo gameResourceResp = (Zennorio.CGRspUpdateDecodeInfo) object;
            Zennorio.CommonResult result = gameResourceResp.result;
            // gerrcode is only logged; success depends on errcode alone.
            int gErrorCode = result.gerrcode;
            int errCode = result.errcode;
            int decodeExchange = gameResourceResp.decodeExchange;
            VIULogger.water(VIULogger.WARN, logTag, "DecodeExchange gErrorCode=" + gErrorCode + ", decodeExchange=" + decodeExchange);
            // Both conditions must hold: errcode 0 with decodeExchange 0 reports nothing and does
            // not notify the listener.
            if (errCode == 0 && decodeExchange == 1) {
                //开始解码
                AppReportDispatcher.getInstance().postReport(ReportCode.CODE_EXCHANGE_STREAM_START, "StreamType=" + gameResourceResp.decodeInfo.streamType);
                if (listener != null) {
                    listener.onDecodeExchanged();
                }
            }
        }

        @Override
        public void onTimeout(NetworkError error) {

        }
    };

    public void unregister() {
        // Only the channel registration is removed; the listener field keeps its value.
        NetworkManager.getInstance().removeListener(NetworkConfig.ChannelType.ACC, this);
    }

    /**
     * Implemented by the owner to receive the two outcomes: a finished decode exchange and a
     * processed game-status notice.
     */
    public interface StreamListener {
        void onDecodeExchanged();

        void onGameStatusReady();
    }
}
