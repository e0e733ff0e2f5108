/*
 * Runs connect and disconnect requests for a MoonBridge stream on a single background worker
 * thread. The thread, pending request, connection state and lock are static, so every instance
 * shares them. Each request overwrites one pending slot under the lock. The worker drains that
 * slot in a loop: it tears down a CONNECTED session first, then starts a new connection if the
 * request was CONNECT, and exits once the slot reads NONE. Most methods of the implemented
 * interface are empty. a() arms a 20000 ms "ACK" timeout whose expiry requests a connect, and
 * a(long) requests a disconnect.
 */
package com.draletro.player.network;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.common.timeout.TimeoutCallback;
import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datareport.appreport.AppReportDispatcher;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.player.network.ControlNetwork.ConnectionState;
import com.draletro.player.network.ControlNetwork.MoonlightOp;
import com.limelight.lightstream.jni.MoonBridge;

import java.nio.ByteBuffer;

public class ScanCodeControlNetwork implements com.limelight.lightstream.a {
    /**
     * Null or not alive means enqueueMoonlightOp must start a new worker. Otherwise the running
     * worker picks up the new request on its next pass.
     */
    private static Thread connectThread;
    /**
     * Holds only the latest request, so requests do not queue. For example, CONNECT followed by
     * DISCONNECT before the worker reads the slot leaves only DISCONNECT to run.
     */
    private static MoonlightOp pendingOp = MoonlightOp.NONE;
    /**
     * Set to CONNECTED only when startConnection returns 0, and to DISCONNECTED only after the
     * bridge teardown sequence. It otherwise keeps its previous value, starting at IDLE.
     */
    private static ConnectionState connectionState = ConnectionState.IDLE;
    /**
     * Guards pendingOp and the creation and clearing of connectThread, so handing work to the
     * worker happens atomically.
     */
    private static Object opLock = new Object();

    @Override
    public void a() {
        startAckTimeout();
    }

    @Override
    public void a(short first, short second, short third) {

    }

    @Override
    public void a(int first, int second, int third, int fourth) {

    }

    @Override
    public void a(String s, long l) {

    }

    @Override
    public void b() {

    }

    @Override
    public void c() {

    }

    @Override
    public void a(long l) {
        // The long argument is ignored. Queueing DISCONNECT makes the worker tear down the bridge
        // if the state is still CONNECTED.
        VIULogger.water(VIULogger.WATER, "ScanCodeControlNetwork", "connectionTerminated:" );
        requestDisconnect();
    }

    @Override
    public void a(String s) {

    }

    @Override
    public void b(String s) {

    }

    @Override
    public void a(int i) {

    }

    @Override
    public void b(int i) {

    }

    @Override
    public void c(int i) {

    }

    @Override
    public void a(byte[] bytes, int i) {

    }


    /**
     * If a session is already CONNECTED, the worker disconnects it before connecting again, so
     * this also acts as a restart.
     */
    public void requestConnect() {
        enqueueMoonlightOp(MoonlightOp.CONNECT);
    }
    public void requestDisconnect() {
        enqueueMoonlightOp(MoonlightOp.DISCONNECT);
    }
    void enqueueMoonlightOp(MoonlightOp op) {
        synchronized (opLock) {
            VIULogger.water(VIULogger.INFO, "ScanCodeControlNetwork", "startMoonlightOp:" + op + ",cur state:" + connectionState);
            pendingOp = op;
            //没有正在运行的操作线程时才新建
            if (connectThread == null || !connectThread.isAlive()) {
                // The current time in the name tells successive worker threads apart in logs.
                connectThread = new Thread("moonlight op " + System.currentTimeMillis()) {
                    public void run() {

                        try {
                            while (true) {
                                MoonlightOp nextOp = null;
                                synchronized (opLock) {
                                    // Taking and clearing the slot in one locked step means a
                                    // request made while this op runs stays pending for the next
                                    // iteration.
                                    nextOp = pendingOp;
                                    pendingOp = MoonlightOp.NONE;
                                    if (nextOp == MoonlightOp.NONE) {
                                        connectThread = null;
                                        VIULogger.water(VIULogger.WARN, "ScanCodeControlNetwork", "do connect over, cur state:" + connectionState);

                                        break;
                                    }
                                }
                                VIULogger.water(VIULogger.WATER, "ScanCodeControlNetwork", "start do moonlight op:" + nextOp  + ",cur state:" + connectionState);
                                // Teardown runs for both CONNECT and DISCONNECT whenever the state
                                // is CONNECTED, in the order interrupt, stop, cleanup.
                                if(connectionState== ConnectionState.CONNECTED)
                                {
                                    //需要断开

                                    VIULogger.water(VIULogger.WATER, "ScanCodeControlNetwork", "do disconnect" );
                                    MoonBridge.interruptConnection();
                                    MoonBridge.stopConnection();
                                    MoonBridge.cleanupBridge();
                                    connectionState = ConnectionState.DISCONNECTED;

                                }
                                if(nextOp==MoonlightOp.CONNECT)
                                {

                                    VIULogger.water(VIULogger.WATER, "ScanCodeControlNetwork", "do connect"  );
                                    // The buffer is 16 zeroed bytes with the nonce written
                                    // big-endian into the first 4, leaving bytes 4 to 15 zero.
                                    ByteBuffer byteBuffer = ByteBuffer.allocate(16);
                                    byteBuffer.putInt(DataCenter.getInstance().getStreamState().randomNonce);
                                    // This instance is registered with the bridge before
                                    // startConnection, on every connect attempt.
                                    MoonBridge.setupBridge(ScanCodeControlNetwork.this);
                                    // Every argument that is not a literal is read fresh from
                                    // DataCenter's session, stream state and connection info at
                                    // the moment of the call.
                                    int ret = MoonBridge.startConnection(DataCenter.getInstance().getLsSession().getServerAddress(), DataCenter.getInstance().getLsSession().getAppVersion(),
                                            DataCenter.getInstance().getLsSession().getGfeVersion(),   DataCenter.getInstance().getLsSession().getRtspSessionUrl(), DataCenter.getInstance().getLsSession().getServerCodecModeSupport(), DataCenter.getInstance().getStreamState().width, DataCenter.getInstance().getStreamState().height,
                                            DataCenter.getInstance().getStreamState().fpsSetting, DataCenter.getInstance().getStreamState().bitRateLevel, DataCenter.getInstance().getStreamState().encodeQuality,
                                            DataCenter.getInstance().getStreamState().streamMode,  1024, 1, 1, DataCenter.getInstance().getLsSession().supportH265, false, 75, 1,
                                            DataCenter.getInstance().getStreamState().aesKey.getEncoded(),
                                            byteBuffer.array(),
                                            DataCenter.getInstance().getStreamState().remoteInputMode, 1,
                                            DataCenter.getInstance().getStreamState().getAudioConfig(), DataCenter.getInstance().getConnectionInfo().connectionConfig,

                                            // 256: H.265, 1: H.264
                                            DataCenter.getInstance().getLsSession().supportH265?256:1,
                                            0,
                                            DataCenter.getInstance().getLsSession().getSessionParams(),
                                            DataCenter.getInstance().getLsSession().getSessionExtras(),

                                            DataCenter.getInstance().getLsSession().getStreamFlags(),
                                            0

                                    );
                                    // Only 0 counts as success. Any other value leaves the state
                                    // as it was before this step, either DISCONNECTED after a
                                    // teardown or the earlier value, and sends the failure report.
                                    if(ret==0)
                                    {
                                        connectionState = ConnectionState.CONNECTED;
                                    }
                                    if(ret!=0)
                                    {
                                        AppReportDispatcher.getInstance().postReportDefault( ReportCode.CODE_FREE_DISABLE_CONTROL_REMOTE_FAILED);
                                    }
                                    else{
                                        AppReportDispatcher.getInstance().postReportDefault( ReportCode.CODE_FREE_DISABLE_CONTROL_REMOTE_SUCCESS);

                                    }
                                }
                                VIULogger.water(VIULogger.WATER, "ScanCodeControlNetwork", "end do moonlight op:" + nextOp  + ",cur state:" + connectionState);

                            }
                        } catch (Exception e) {
                            // An exception ends the worker. A request queued later is still in
                            // pendingOp and starts a new thread on the next enqueue.
                            VIULogger.water(VIULogger.WARN, "ScanCodeControlNetwork", "connect thread exception:"+e.toString());
                            connectThread = null;
                            return;
                        }

                    }
                };

                connectThread.start();
            }
        }
    }

    public void startAckTimeout() {
        // On expiry requestConnect runs, which restarts the session if it is still CONNECTED.
        TimeoutManager.getInstance().register("ACK", 20000L, new TimeoutCallback() {
            @Override
            public void onTimeout(String identifier, long interval) {
                VIULogger.water(VIULogger.WATER, "ScanCodeControlNetwork", "ack timeout");
                requestConnect();
            }
        });
    }




}
