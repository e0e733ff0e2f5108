/*
 * Maintains a WebSocket connection to server addresses kept in the session data and forwards its
 * events to a SocketListener. connect opens the socket directly when the session already has a
 * host IP; otherwise it resolves the region and spare domains on a background thread, records them
 * in the session and then opens. openSocket builds one client per connection sequence, and
 * doConnectBlocking runs the blocking connect on a separate thread while a timer races it. The
 * state field, guarded by the static lock, gates sending and message delivery, and the static
 * connSeq lets callbacks of an older client detect that they are stale.
 */
package com.draletro.core.network.socket;

import android.os.SystemClock;
import android.text.TextUtils;

import com.draletro.adapter.xrtc.net_checker.ReachableChecker;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.common.timeout.TimeoutCallback;
import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.PlaySessionData;
import com.draletro.core.datacenter.entity.AddressUseStatus;
import com.draletro.core.datacenter.entity.AreaAccessInfo;
import com.draletro.core.datacenter.entity.DomainParseEntity;
import com.draletro.core.datareport.appreport.AppReportDispatcher;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.dns.DnsService;
import com.draletro.core.network.api.NetworkConfig;
import com.draletro.core.network.http.WsEvent;
import com.draletro.core.utils.TrafficStatsUtils;
import com.draletro.play.config.NetApiConfig;
import com.draletro.play.utils.AppExecutors;
import com.draletro.play.utils.ReportUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.enums.ReadyState;
import org.java_websocket.handshake.ServerHandshake;

/**
 * 与 be 直连的 socket
 */
public class NetworkSocket extends BaseSocket {
    /**
     * Static counter shared by all instances; openSocket increments it for each new client, and
     * callbacks compare their captured value against it to ignore events from replaced clients.
     */
    static int connSeq;
    /**
     * Guards state transitions and sends; being static, every NetworkSocket instance shares this
     * one monitor.
     */
    public static final Object lock = new Object();
    /**
     * Static handle to the thread running the current blocking connect; doConnectBlocking
     * interrupts and joins an existing one before starting another, and the thread clears it in
     * its finally block.
     */
    private static volatile Thread reconnectThread = null;
    private String connId;
    /**
     * True until the first onConnected; copied into ConnInfo so listeners can tell an initial
     * connect from a reconnect, and used by openSocket to report the domain entity only before
     * that.
     */
    private boolean firstConnect;
    private NetworkConfig.ConnectState state = NetworkConfig.ConnectState.IDLE;
    String url;
    /**
     * Volatile because the connect thread and the timeout callback read it to check whether the
     * client they started is still the current one.
     */
    private volatile WebSocketClient client;
    /**
     * True only while the connect thread is inside connectBlocking or reconnectBlocking; reconnect
     * uses it to choose between a teardown with delayed retry and an immediate reopen.
     */
    private boolean connecting;
    /**
     * Reachability probe run after each connect error against the session's host IP and the
     * configured port.
     */
    private ReachableChecker netChecker = ReachableChecker.Builder.create()
            .setLogPrefix("be wss")
            .setAppReport(ReportCode.CODE_BE_WSS_NET_CHECK)
            .setTimeoutMs(3500)
            .build();

    public NetworkSocket() {
        super(NetworkConfig.ChannelType.ACC);
        this.connId = "";
        this.url = "";
        this.firstConnect = true;
        this.connecting = false;
    }

    /**
     * Builds an id of sequence, current epoch millis and a random number from 0 to 99, e.g.
     * sequence 3 gives "3_<millis>_42", so ids for the same sequence differ between attempts.
     */
    private String generateConnId(int connectSeq) {
        Random random = new Random();
        return connectSeq + "_" + System.currentTimeMillis() + "_" + random.nextInt(100);
    }

    /**
     *
     * @param addressList 解析出来的地址
     * @param domainUrl 请求的地址
     * @param port 端口号
     * @param isSpare 是否是备用地址
     */
    private void recordDomainParse(String[] addressList, String domainUrl, int port, boolean isSpare) {
        // Nothing is recorded for an empty domain, so the session list stays unchanged.
        if (TextUtils.isEmpty(domainUrl)) {
            return;
        }

        VIULogger.water(VIULogger.WATER, "NetworkSocket_areaAcces", "handleParseDomain: " + domainUrl);
        DomainParseEntity domainParseEntity = new DomainParseEntity();
        domainParseEntity.setDomainUrl(domainUrl);
        domainParseEntity.setIsSpare(isSpare);
        domainParseEntity.setPort(port);
        domainParseEntity.setReported(false);

        // Three candidates are built per domain and later stored in the order ipv6, ipv4, domain.
        AddressUseStatus ipv6AddressStatus = new AddressUseStatus();
        ipv6AddressStatus.setConnectType(AddressUseStatus.ConnectType.ipv6);

        AddressUseStatus ipv4AddressStatus = new AddressUseStatus();
        ipv4AddressStatus.setConnectType(AddressUseStatus.ConnectType.ipv4);

        AddressUseStatus domainAddressStatus = new AddressUseStatus();
        domainAddressStatus.setConnectType(AddressUseStatus.ConnectType.domain);
        domainAddressStatus.setAddress(domainUrl);

        long startTime = System.currentTimeMillis();

        boolean hasIpv4 = false;
        // A null or empty result disables the domain candidate and reports a parse failure; the
        // ipv4 and ipv6 candidates then carry no address.
        if(addressList == null || addressList.length == 0){
            AppReportDispatcher.getInstance().postReport(ReportCode.CODE_ADDRESS_PARSE_FAILED,
                    String.format("spend tims:%dms", (int) (System.currentTimeMillis()-startTime)));
            domainAddressStatus.setDisable(true);
        }else { //解析到地址信息
            //域名可以使用
            domainAddressStatus.setDisable(false);
            for (int i = 0; i < addressList.length; i++) {
                // Blank entries and the literal string "null" are skipped.
                if (TextUtils.isEmpty(addressList[i]) || "null".equalsIgnoreCase(addressList[i])) {
                    continue;
                }
                VIULogger.water(VIULogger.WATER, "NetworkSocket_areaAcces", "handleParseResult: " + addressList[i]);
                String[] arr = addressList[i].split("\\.");
                if (arr.length == 4) {
                    ipv4AddressStatus.setAddress(addressList[i]);
                    hasIpv4 = true;
                } else {
                    ipv6AddressStatus.setAddress("[" + addressList[i] + "]");
                }
            }

            AppReportDispatcher.getInstance().postReport(ReportCode.CODE_ADDRESS_PARSE_SUCCESS,
                    String.format("spend tims:%dms", (int) (System.currentTimeMillis()-startTime)));
            // Reported once per parse when no entry split into four parts.
            if (!hasIpv4) {
                AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_AREA_IPV4_NOT_EXISTS);
            }
        }

        // Unless the domainEntity setting is on, having an ipv4 address disables the ipv6
        // candidate; without ipv4, ipv6 stays enabled.
        if(!DataCenter.getInstance().getSettings().domainEntity){
            if(hasIpv4) {
                ipv6AddressStatus.setDisable(true);
            }
        }

        CopyOnWriteArrayList<AddressUseStatus> addressUseStatuses = new CopyOnWriteArrayList<>();
        addressUseStatuses.add(ipv6AddressStatus);
        addressUseStatuses.add(ipv4AddressStatus);
        addressUseStatuses.add(domainAddressStatus);
        domainParseEntity.setAddressUseStatuses(addressUseStatuses);

        // Appends to the session's existing list, creating one when absent; connect clears this
        // list before a fresh resolution so the region and spare entries of one pass accumulate
        // together.
        CopyOnWriteArrayList<DomainParseEntity> beParseEntities = DataCenter.getInstance().getLsSession().getBeParseEntities();
        if (beParseEntities == null) {
            beParseEntities = new CopyOnWriteArrayList<>();
        }
        beParseEntities.add(domainParseEntity);
        DataCenter.getInstance().getLsSession().setBeParseEntities(beParseEntities);
    }

    private boolean doConnectBlocking(final String conn_id, final int connSeq) {
        // Under the lock, a missing client or an attempt already in CONNECTING aborts; otherwise
        // the state moves to CONNECTING atomically, so two callers cannot both start an attempt.
        synchronized (lock) {
            if (this.client == null) {
                VIULogger.water(VIULogger.ERROR, getLogTag(), "API-> doConnectBlocking fail,mWebSocketClient=null,conn_id:" + conn_id);
                return false;
            }
            NetworkConfig.ConnectState currentState = this.state;
            NetworkConfig.ConnectState connectingState = NetworkConfig.ConnectState.CONNECTING;
            if (currentState == connectingState) {
                VIULogger.water(VIULogger.ERROR, getLogTag(), "API-> doConnectBlocking fail,m_status:" + this.state + ",conn_id:" + conn_id);
                return false;
            } else {
                this.state = connectingState;
            }
        }
        // Captured so the thread and the timer act on the client of this attempt even if the field
        // is replaced later.
        final WebSocketClient currentClient = this.client;
        // An earlier connect thread is interrupted and waited for, so only one blocking connect
        // runs at a time; the interrupt makes its blocking call throw InterruptedException.
        if (reconnectThread != null) {
            VIULogger.water(VIULogger.ERROR, getLogTag(), "doConnectBlocking1 [ERROR] ThreadName=" + Thread.currentThread().getName() + ", mReconnectThread != null");
            reconnectThread.interrupt();
            try {
                if (reconnectThread != null) {
                    reconnectThread.join();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            VIULogger.water(VIULogger.ERROR, getLogTag(), "doConnectBlocking2 [ERROR] ThreadName=" + Thread.currentThread().getName() + ", mReconnectThread != null");
        }

        // The thread re-checks released, reports onConnecting before blocking, and decides the
        // outcome in its finally block.
        reconnectThread = new Thread("reconnect") {
            @Override
            public void run() {
                if (NetworkSocket.this.released) {
                    return;
                }
                if (currentClient == null) {
                    return;
                }
                if (listener != null) {
                    listener.onConnecting(ConnInfo.create(connSeq, conn_id));
                }
                try {
                    connecting = true;
                    // A fresh client uses connectBlocking; a client that has already been used
                    // goes through reconnectBlocking, which resets it before connecting again.
                    if (currentClient.getReadyState() == ReadyState.NOT_YET_CONNECTED) {
                        VIULogger.water(VIULogger.INFO, getLogTag(), "connect start,conn_id:" + conn_id);
                        currentClient.connectBlocking();
                    } else {
                        VIULogger.water(VIULogger.WATER, getLogTag(), "reconnect start,conn_id:" + conn_id);
                        currentClient.reconnectBlocking();
                    }
                } catch (Exception e) {
                    // An interrupt during the blocking call can leave the client half open, so it
                    // is closed explicitly.
                    if (e instanceof InterruptedException) {
                        VIULogger.water(VIULogger.ERROR, getLogTag(), "InterruptedException: ,conn_id:" + conn_id);
                        try {
                            if (!currentClient.isClosed()) {
                                VIULogger.water(VIULogger.ERROR, getLogTag(), "阻塞过程被中断，close失败，重新close: ,conn_id:" + conn_id);
                                currentClient.close();
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            VIULogger.water(VIULogger.ERROR, getLogTag(), "reClose Exception， " + e1.toString() + ",conn_id:" + conn_id);

                        }
                    }
                    e.printStackTrace();
                    VIULogger.water(VIULogger.ERROR, getLogTag(), "connect Exception， " + e.toString() + ",conn_id:" + conn_id);
                } finally {
                    connecting = false;
                    // Clearing the handle here lets the next doConnectBlocking skip the interrupt
                    // and join.
                    reconnectThread = null;
                    if (NetworkSocket.this.released) {
                        return;
                    }
                    // Only the attempt whose client is still current reports an outcome; a client
                    // replaced by reconnect or clearConnection stays silent. The timer is
                    // cancelled first so it cannot report as well.
                    if (NetworkSocket.this.client == currentClient) {
                        TimeoutManager.getInstance().unregister(NetworkConfig.CONNECT_TIMER_ID);
                        // The outcome is read from whether the socket is open rather than from the
                        // exception, so a blocking call that returns without opening also leads to
                        // onConnectError.
                        if (NetworkSocket.this.client != null && NetworkSocket.this.client.isOpen()) {
                            NetworkSocket.this.onConnected(conn_id, connSeq);
                        } else {
                            String header = currentClient.getResourceDescriptor();
                            NetworkSocket.this.onConnectError("connect fail, curStatus:" + NetworkSocket.this.state + ",conn_id:" + conn_id + ",headers: " + header, ConnInfo.create(connSeq, conn_id));
                        }
                    }
                }
            }
        };
        reconnectThread.start();
        // Any previous timer with the same id is removed before registering, so only one connect
        // timeout is pending.
        TimeoutManager.getInstance().unregister(NetworkConfig.CONNECT_TIMER_ID);
        TimeoutManager.getInstance().register(NetworkConfig.CONNECT_TIMER_ID, NetworkConfig.CONNECT_TIMEOUT_MS, new TimeoutCallback() {
            @Override
            public void onTimeout(String timerId, long timeout) {
                // The timeout fails the attempt only if this client is still current;
                // onConnectError then ignores it unless the state is still CONNECTING, so a
                // finished connect is not undone.
                if (!NetworkSocket.this.released && currentClient != null && currentClient == NetworkSocket.this.client) {
                    NetworkSocket.this.onConnectError("connect timeout, cur status:" + NetworkSocket.this.state + ",conn_id:" + conn_id, ConnInfo.create(connSeq, conn_id));
                    return;
                }
                VIULogger.water(VIULogger.ERROR, getLogTag(), "connect timeout, but it's another one, cur status:" + NetworkSocket.this.state + ",conn_id:" + conn_id);
            }
        });
        // Returns true once the attempt has started; the result arrives later through the
        // listener.
        return true;
    }

    /**
     * Sleeps one second on a networkIO thread and then opens a new socket, so reconnect itself
     * does not block.
     */
    private void delayReconnect() {
        VIULogger.water(VIULogger.WATER, getLogTag(), "doDelayReconnect");
        AppExecutors.networkIO().execute(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(1000);
                openSocket();
            }
        });

    }

    /**
     * Each spare address is resolved synchronously in turn and recorded with isSpare true, after
     * the primary region entry.
     */
    private void resolveSpareAddresses(){
        //做一次备用地址的解析
        List<AreaAccessInfo.BodyBean.AccessInfoBean.SpareAddressBean> spareAddresses = NetApiConfig.getInstance().getSpareAddresses();
        if (spareAddresses == null || spareAddresses.size() == 0) {
            VIULogger.water(VIULogger.WATER, "NetworkSocket_areaAcces", "spareAddress null");
            return;
        }

        if (spareAddresses.size() > 0) {
            for (int i = 0; i < spareAddresses.size(); i++) {
                String[] result = DnsService.getInstance(DataCenter.getInstance().getSettings().flowSessionId)
                        .resolve(spareAddresses.get(i).getAccess_ipv4_address(), NetworkConfig.DNS_QUERY_TYPE);

                recordDomainParse(result, spareAddresses.get(i).getAccess_ipv4_address(), spareAddresses.get(i).getAccess_ipv4_port(), true);
            }
        }
    }

    @Override
    public String buildUrl(ConnInfo info) {
        String devId = DataCenter.getInstance().getConnectionInfo().getDevId();
        String url;
        if (info == null) {
            url = NetApiConfig.getInstance().getWsEndpoint() + DataCenter.getInstance().getSettings().areaToken + "&dev_type=" + DataCenter.getInstance().getSettings().getDevMode().getDevType() + "&dev_id=" + devId;
        } else {
            url = NetApiConfig.getInstance().getWsEndpoint() + DataCenter.getInstance().getSettings().areaToken + "&dev_type=" + DataCenter.getInstance().getSettings().getDevMode().getDevType() + "&dev_id=" + devId + "&conn_id=" + info.connId + "&conn_seq=" + info.connSeq;
        }

        return url;
    }

    @Override
    public synchronized void send(final Object data) {
        AppExecutors.networkIO().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (NetworkSocket.lock) {
                    if (data == null) {
                        VIULogger.water(VIULogger.ERROR, getLogTag(), "API-> send fail, data is null");
                    } else if (client == null) {
                        VIULogger.water(VIULogger.ERROR, getLogTag(), "API-> send fail, socket is null");
                    } else if (state != NetworkConfig.ConnectState.CONNECTED) {
                        VIULogger.water(VIULogger.WATER, getLogTag(), "API-> send fail, socket is not open, state: " + String.valueOf(state));
                    } else {
                        // Callers must pass a byte array; the cast sits outside the try.
                        byte[] bytes = (byte[]) data;
                        try {
                            client.send(bytes);
                            VIULogger.water(VIULogger.DEBUG, getLogTag(), "API-> send success, length:" + bytes.length);
                        } catch (Exception e) {
                            VIULogger.water(VIULogger.ERROR, getLogTag(), "send Exception， " + e.toString());
                        }
                    }
                }
            }
        });
    }


    /**
     * Called from the connect thread, the timeout and the client's onError; only the first call
     * while in CONNECTING moves the state to CLOSED and notifies, so later calls for the same
     * attempt return early.
     */
    void onConnectError(String msg, ConnInfo connInfo) {
        VIULogger.water(VIULogger.ERROR, getLogTag(), "connect error:" + msg);
        // firstConnect is copied before the checks so the listener sees whether a connection had
        // ever succeeded.
        connInfo.firstConnect = this.firstConnect;
        synchronized (lock) {
            if (this.released) {
                return;
            }
            if (this.state != NetworkConfig.ConnectState.CONNECTING) {
                return;
            }
            this.state = NetworkConfig.ConnectState.CLOSED;
        }

        // released is checked again outside the lock because release may run between the state
        // change and the listener call.
        if (released) {
            return;
        }
        if (listener != null) {
            listener.onConnectError(msg, connInfo);
        }

        // After notifying, probes reachability of the current host IP and port for diagnostics.
        if (netChecker != null) {
            PlaySessionData playSessionData = DataCenter.getInstance().getLsSession();
            if (playSessionData != null) {
                netChecker.check(playSessionData.getBeHostIp(), NetApiConfig.getInstance().getPort());
            }
        }
    }

    @Override
    public NetworkConfig.ConnectState getStatus() {
        return this.state;
    }

    void onConnected(String connId, int connSeq) {
        if (released) {
            return;
        }
        // The old value goes into ConnInfo, so the listener sees true only for the very first
        // successful connection.
        boolean firstConnectTemp = this.firstConnect;
        this.firstConnect = false;

        VIULogger.water(VIULogger.WATER, getLogTag(), "connect successful,curStatus:" + this.state + ",conn_id:" + connId);
        // Setting CONNECTED under the lock is what enables send and message delivery.
        synchronized (lock) {
            state = NetworkConfig.ConnectState.CONNECTED;
        }

        if (released) {
            return;
        }

        if (listener != null) {
            ConnInfo connInfo = ConnInfo.create(connSeq, connId);
            connInfo.firstConnect = firstConnectTemp;
            listener.onConnected(connInfo);
        }
    }

    @Override
    public synchronized boolean connect() {
        super.connect();
        // Clears the static reference without interrupting a running thread, so doConnectBlocking
        // will not join it.
        reconnectThread = null;
        CopyOnWriteArrayList<DomainParseEntity> domainParseEntities = DataCenter.getInstance().getLsSession().getBeParseEntities();
        VIULogger.water(VIULogger.WATER, "NetworkSocket_areaAcces", "connect: " + (domainParseEntities == null ? "null" : domainParseEntities.toString()));
        if (!TextUtils.isEmpty(DataCenter.getInstance().getLsSession().getBeHostIp())) {
            openSocket();
        } else {
            DataCenter.getInstance().getLsSession().setBeParseEntities(null);
            resolveAddresses();
        }
        return true;
    }

    /**
     * 重连
     */
    @Override
    public synchronized void reconnect() {
        if (this.connecting) {
            if (this.client != null) {
                this.client.close();
                // A null client makes openSocket advance to the next address and create a new
                // client with a higher sequence.
                this.client = null;
            }
            if (reconnectThread != null) {
                reconnectThread.interrupt();
                reconnectThread = null;
            }
            TimeoutManager.getInstance().unregister(NetworkConfig.CONNECT_TIMER_ID);
            synchronized (lock) {
                this.state = NetworkConfig.ConnectState.IDLE;
            }
            delayReconnect();
            return;
        }
        clearConnection();
        openSocket();
    }

    /**
     * Closes and drops the client, interrupts the connect thread and cancels the timer; with the
     * client null, the next openSocket advances the address and the sequence.
     */
    void clearConnection() {
        VIULogger.water(VIULogger.WARN, getLogTag(), "API-> clear connection");
        if (this.client != null) {
            this.client.close();
            this.client = null;
        }
        if (reconnectThread != null) {
            reconnectThread.interrupt();
            reconnectThread = null;
        }
        TimeoutManager.getInstance().unregister(NetworkConfig.CONNECT_TIMER_ID);
        this.state = NetworkConfig.ConnectState.IDLE;
    }

    public synchronized boolean openSocket() {

        PlaySessionData lsSession = DataCenter.getInstance().getLsSession();
        if (lsSession != null) {
            // Before the first successful connection, the session's domain entity is reported
            // once, guarded by its reported flag.
            if (firstConnect) {
                DomainParseEntity domainParseEntity = lsSession.getDomainEntity();
                if (domainParseEntity != null) {
                    if (!domainParseEntity.getReported()) {
                        domainParseEntity.setReported(true);
                        String host = domainParseEntity.getDomainUrl();
                        int port = domainParseEntity.getPort();
                        AppReportDispatcher.getInstance().postReport(ReportCode.CODE_WEBSOCKET_CHANGE_CONNECT_FAILED, host + ":" + port);
                    }
                }
            }
        }

        // A missing client means a new connection: the session moves to the next address, connSeq
        // increases and the URL is rebuilt with the new id, e.g. connSeq 2 becomes 3 and the URL
        // carries conn_seq=3. An existing client keeps its old URL and only gets a new conn_id.
        if (this.client == null) {
            DataCenter.getInstance().getLsSession().switchToNextBeAddress();
            connSeq++;
            this.connId = generateConnId(connSeq);
            this.url = buildUrl(ConnInfo.create(connSeq, this.connId));
        } else {
            this.connId = generateConnId(connSeq);
        }
        VIULogger.water(VIULogger.SERVER, getLogTag(), "connect, URL:" + this.url + ",curStatus:" + this.state + ",conn_id:" + this.connId + " mWebSocketClient: " + client);
        try {
            if (this.client == null) {
                // Callbacks capture this sequence; once connSeq moves on, events from this client
                // are logged as stale and dropped.
                final int connSeq2 = connSeq;
                // CONNECT_TIMEOUT_MS is also passed to the library as its own connect timeout.
                this.client = new WebSocketClient(new URI(this.url), new Draft_6455(), null, NetworkConfig.CONNECT_TIMEOUT_MS) {
                    @Override
                    public void onClose(int code, String reason, boolean remote) {
                        TrafficStatsUtils.clearThreadStats();
                        String headerString = client.getResourceDescriptor();
                        VIULogger.water(VIULogger.WATER, getLogTag(), "CB-> onClose:" + String.format(",code:%d,reason:%s,remote:%b,header:%s", code, reason, remote, headerString) + ",conn_id:" + connId);
                        if (!released) {
                            // onClose acts only for the current sequence and only when the
                            // connection had reached CONNECTED; a failing attempt is handled
                            // through onConnectError instead.
                            if (connSeq2 != connSeq) {
                                VIULogger.water(VIULogger.WARN, getLogTag(), "CB-> onClose(),received last websocket message" + String.format(",code:%d,reason:%s,remote:%b", code, reason, remote) + ",conn_id:" + connId);
                                return;
                            }
                            synchronized (NetworkSocket.lock) {
                                if (state != NetworkConfig.ConnectState.CONNECTED) {
                                    return;
                                }
                                VIULogger.water(VIULogger.WATER, getLogTag(), "onClose,curStatus:" + String.valueOf(state) + String.format(",code:%d,reason:%s,remote:%b", code, reason, remote) + ",conn_id:" + connId);
                                state = NetworkConfig.ConnectState.CLOSED;
                            }
                            if (released) {
                                return;
                            }
                            if (listener != null) {
                                listener.onClosed(code, reason, remote, ConnInfo.create(connSeq2, connId));
                            }
                            AppReportDispatcher.getInstance().postReport(ReportCode.CODE_BE_WSS_STEP,
                                    ReportUtils.buildReport(String.format(",code:%d,reason:%s,remote:%b", code, reason, remote), WsEvent.onClosed.toString()));
                        }
                    }

                    @Override
                    public void onError(Exception exception) {
                        TrafficStatsUtils.clearThreadStats();
                        if (!released) {
                            // An error on the current client goes through onConnectError, which
                            // ignores it unless the state is CONNECTING, so errors after a
                            // successful connect are only logged and reported.
                            if (connSeq2 != connSeq) {
                                VIULogger.water(VIULogger.WARN, getLogTag(), "CB-> onError(),received last websocket message:" + exception.getMessage() + ",conn_id:" + connId);
                                return;
                            }
                            exception.printStackTrace();
                            String headerString = "";
                            if (client != null) {
                                headerString = client.getResourceDescriptor();
                            }
                            onConnectError("onError, curStatus:" + state + ",exception:" + exception.getMessage() + ",conn_id:" + connId + ",headers: " + headerString, ConnInfo.create(connSeq2, connId));
                            AppReportDispatcher.getInstance().postReport(ReportCode.CODE_BE_WSS_STEP,
                                    ReportUtils.buildReport("exception: " + exception, WsEvent.onFailure.toString()));
                        }
                    }

                    // Text frames are ignored; only binary frames reach the listener.
                    @Override
                    public void onMessage(String message) {
                    }

                    @Override
                    public void onMessage(ByteBuffer byteBuffer) {
                        if (!released) {
                            if (connSeq2 != connSeq) {
                                VIULogger.water(VIULogger.WARN, getLogTag(), "CB-> onMessage(),received last websocket message,conn_id:" + connId);
                                return;
                            }
                            VIULogger.water(VIULogger.DEBUG, getLogTag(), "CB-> onMessage(),curStatus:" + String.valueOf(state) + ",conn_id:" + connId);
                            synchronized (NetworkSocket.lock) {
                                // Messages are delivered only once the state is CONNECTED.
                                if (state != NetworkConfig.ConnectState.CONNECTED) {
                                    return;
                                }
                            }
                            if (released) {
                                return;
                            }
                            if (listener != null) {
                                // The listener receives the buffer's backing array.
                                listener.onMessage(byteBuffer.array(), ConnInfo.create(connSeq2, connId));
                            }
                        }
                    }

                    @Override
                    public void onOpen(ServerHandshake handshake) {
                        String headerString = client.getResourceDescriptor();
                        VIULogger.water(VIULogger.WATER, getLogTag(), "onOpen() url=" + url + ",conn_id=" + connId + "," + " headers=" + headerString);
                        AppReportDispatcher.getInstance().postReport(ReportCode.CODE_BE_WSS_STEP, ReportUtils.buildReport("", WsEvent.onOpen.toString()));
                        TrafficStatsUtils.setThreadStats(DataCenter.getInstance().getMonitor().getTrafficStatsTag());
                    }
                };
            }
            // The result of doConnectBlocking is not used, so true is returned even when an
            // attempt is already running; false comes only from an unparsable URL.
            doConnectBlocking(this.connId, connSeq);
            return true;
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * On a new thread, resolves and records the region, resolves and records every spare address,
     * then opens the socket; it exits early only if released when the thread starts.
     */
    public void resolveAddresses() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (NetworkSocket.this.released) {
                    return;
                }
                //上报开始解析
                AppReportDispatcher.getInstance().postReport(ReportCode.CODE_ADDRESS_PARSE_START, NetApiConfig.getInstance().getRegion());
                String[] result = DnsService.getInstance(DataCenter.getInstance().getSettings().flowSessionId)
                        .resolve(NetApiConfig.getInstance().getRegion(), NetworkConfig.DNS_QUERY_TYPE);

                recordDomainParse(result, NetApiConfig.getInstance().getRegion(), NetApiConfig.getInstance().getPort(), false);
                //解析备用地址
                resolveSpareAddresses();
                openSocket();
            }
        }).start();
    }

    @Override
    public synchronized void release() {
        super.release();
        clearConnection();
    }

}
