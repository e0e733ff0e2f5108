/*
 * Diagnoses network reachability for a server address by pinging it and fixed hosts, then opening
 * TCP connections to them and to a range of ports, and posting the combined log as an app report.
 * check throttles by address, then hands the work to the network executor, where one thread per
 * probe writes into shared result arrays; CountDownLatch waits make all pings finish before the
 * ping log is built and the TCP round starts. The callback runs once per check call, either at
 * once when throttled or after the report is posted. Instances come only from Builder.
 */
package com.draletro.adapter.xrtc.net_checker;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datareport.appreport.AppReportDispatcher;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.play.utils.AppExecutors;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class ReachableChecker {
    /**
     * Minimum gap between checks of addresses not seen before, measured against lastCheckTime.
     */
    private long timeoutMs = 3000L;
    private long lastCheckTime = 0L ;
    private ReportCode appReport ;
    private String logPrefix ;
    private Callback2 callback = null ;

    /**
     * tcp通信用到的端口80,常用端口443,VRTC端口5001-60001，9个端口
     */
    private boolean []tcpResults = new boolean[12] ;
    /**
     * Indices line up with tcpResults 0 to 8; portCount must equal this length of nine.
     */
    private int tcpPorts[] = {80, 443, 5001, 10001,
            20001, 30001, 40001, 50001, 60001} ;

    /**
     * The last slot is replaced with the target ip on each check. The three fixed hosts come from
     * the reachable.check.hosts setting (comma-separated) where it is set.
     */
    private String hosts[] = (System.getProperty("reachable.check.hosts", "qq.com,baidu.com,sdk-netcheck.service.example") + ",").split(",", -1);

    /**
     * Indices 0 to 2 are the three fixed hosts in order; index 3 is the target ip.
     */
    private boolean []pingResults = new boolean[4] ;

    private final int portCount = 9 ;
    private Map<String, Long> lastCheckTimes = new HashMap<>();

    private ReachableChecker(Builder builder) {
        appReport = builder.appReport ;
        logPrefix = builder.logPrefix ;
        timeoutMs = builder.timeoutMs ;
        callback = builder.callback ;
    }

    /**
     * Reads pingResults, so it must run after the ping latch has released.
     */
    private String buildPingLog(String ip, int port) {
        StringBuilder builder = new StringBuilder();

        String pingLog = builder.append(logPrefix + " ReachableChecker Ping " + ip
                + ":" + port + " result: " + pingResults[3] + "\n"
                + ";ping qq.com result: " + pingResults[0] + "\n"
                + ";ping baidu.com result: " + pingResults[1] + "\n"
                + ";ping sdk-netcheck.service.example result:" + pingResults[2]
                ).toString() ;
        return pingLog ;
    }

    /**
     * Splits the nine port results into success and failure lists; e.g. only 80 and 443 open gives
     * "sucPort: 80 , 443 , " and the other seven under failedPort. Entries 9 to 11 are reported
     * separately.
     */
    private String buildTcpLog(String ip, int port) {
        String tcpLog = "" ;
        String sucPort = " sucPort: ";
        String failedPort = " failedPort: ";

        for (int i = 0; i < portCount; i++){
            if(tcpResults[i]) {
                sucPort += tcpPorts[i] + " , ";
            }else{
                failedPort +=  tcpPorts[i] + " , ";
            }
        }

        StringBuilder builder = new StringBuilder() ;

        tcpLog = builder.append(logPrefix + " ReachableChecker tcp " + ip
                + ":" + port + " result: " + tcpResults[11] + "\n"
                + ";tcp qq.com result: " + tcpResults[9] + "\n" // 9
                + ";tcp baidu.com result: " + tcpResults[10] + "\n" // 10
                + ";tcp sdk-netcheck.service.example result: " + sucPort + failedPort).toString() ;

        return tcpLog ;
    }

    /**
     * A known address is re-checked only once five minutes have passed since its own last check; a
     * new address is checked only if timeoutMs has elapsed since any check, so two new addresses
     * within 3 s under the default yield one check. Either accepted path updates both the shared
     * and the per-key timestamp.
     */
    private boolean shouldCheck(String ip, int port) {
        long uinTime;
        long now ;
        String key = ip + port;
        if (lastCheckTimes.containsKey(key)) {
            uinTime = lastCheckTimes.get(key);
            if (System.currentTimeMillis() - uinTime >= 5*60*1000){
                lastCheckTime = System.currentTimeMillis() ;
                now = lastCheckTime ;
                lastCheckTimes.put(key,now);
                return true ;
            }
            return false;
        }
        else if (System.currentTimeMillis() - lastCheckTime >= timeoutMs) {
            lastCheckTime = System.currentTimeMillis() ;
            now = lastCheckTime ;
            lastCheckTimes.put(key,now);
            return true ;
        }
        return false ;
    }

    /**
     * Hosts and the result arrays are instance fields, so each check overwrites the values left by
     * the previous one.
     */
    public void check(final String ip, final int port) {
        if (!shouldCheck(ip, port)) {
            if (callback != null) {
                callback.onFinished() ;
            }

            return ;
        }

        // The target ip takes the last host slot, which the ping at index 3 and the TCP probe at
        // index 11 read.
        hosts[3] = ip ;

        AppExecutors.networkIO().execute(new Runnable() {
            @Override
            public void run() {
                // Four ping threads run in parallel, each sending three probes with a one-second
                // deadline; the latch counts one per thread.
                CountDownLatch pingLatch = new CountDownLatch(4);
                for (int i = 0; i < 4; i++) {
                    final int finalI = i;
                    new Thread(new Runnable() {
                        @Override public void run() {
                            if(finalI == 3) {
                                pingResults[finalI] = pingHost(hosts[finalI], 3,1,port);
                            }else{
                                pingResults[finalI] = pingHost(hosts[finalI], 3,1,0);
                            }

                            pingLatch.countDown(); // 计数器减 1
                        }
                    }, "ServerNetChecker-ping" + i).start();
                }

                try {
                    // Interruption is ignored, so logging proceeds with whatever results have been
                    // written so far.
                    pingLatch.await() ;
                } catch (InterruptedException e) {

                }

                String pingLog = buildPingLog(ip, port);
                VIULogger.water(VIULogger.WATER, "ReachableChecker", pingLog);

                // Twelve connections: three single probes plus one per port, each with a 3000 ms
                // connect timeout independent of timeoutMs.
                CountDownLatch tcpLatch = new CountDownLatch(3+portCount);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        tcpResults[9] = tcpConnect(hosts[0],443,3000);
                        tcpLatch.countDown(); // 计数器减 1
                    }
                },"ServerNetChecker-tcp" + 9 ).start();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        tcpResults[10] = tcpConnect(hosts[1],443,3000);
                        tcpLatch.countDown(); // 计数器减 1
                    }
                },"ServerNetChecker-tcp" + 10).start();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        tcpResults[11] = tcpConnect(hosts[3],port,3000);
                        tcpLatch.countDown(); // 计数器减 1
                    }
                },"ServerNetChecker-tcp" + 11).start();

                for (int i = 0; i < portCount;i++) {
                    final int finalI = i;

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            tcpResults[finalI] = tcpConnect(hosts[2], tcpPorts[finalI],3000);

                            tcpLatch.countDown(); // 计数器减 1
                        }
                    },"ServerNetChecker-tcp" + i ).start();
                }

                try {
                    tcpLatch.await() ;
                } catch (InterruptedException e) {

                }

                String tcpLog = buildTcpLog(ip, port);
                VIULogger.water(VIULogger.WATER, "ReachableChecker", tcpLog);

                // The ping and TCP logs go out as one report under the builder's report code.
                AppReportDispatcher.getInstance().postReport(appReport, pingLog + "\n" + tcpLog) ;
                if (callback != null) {
                    callback.onFinished() ;
                }
            }
        });
    }

    /**
     * Resolves the host first, so a DNS failure is caught and logged like a connect failure;
     * returns true only when the connect completes within timeout milliseconds, and closes the
     * socket on both paths.
     */
    public boolean tcpConnect(String host, int port, int timeout) {
        boolean isConnected = false;
        Socket socket = null ;
        try {
            socket = new Socket() ;
            InetAddress.getAllByName(host) ;
            socket.connect(new InetSocketAddress(host, port), timeout);
            isConnected = true ;

            VIULogger.water(VIULogger.WATER, "ReachableChecker", "ReachableChecker tcp: " + host + ":" + port + " suc");
        } catch (Throwable e) {
            isConnected = false ;
            VIULogger.water(VIULogger.ERROR, "ReachableChecker", "ReachableChecker tcp socket "
                    + " port: "  + port + "  error:" + e);
        } finally {
            if (socket != null) {
                try {
                    socket.close() ;
                } catch (IOException e) {
                }
            }
        }

        return isConnected ;
    }

    /**
     * Counts as reachable when at least one reply line was seen; -1 and 0 both give false.
     */
    public boolean pingHost(String address, int count, int deadline,int port) {
        boolean ret = false;
        int rc = PingChecker.ping(address ,count, deadline) ;
        ret = rc > 0 ;

        return ret ;
    }

    public interface Callback2 {
        void onFinished() ;
    }

    /**
     * Unset fields keep their defaults: a 3000 ms timeout, a null report code and log prefix, and
     * a null callback.
     */
    public static class Builder {
        private long timeoutMs = 3000L;
        private ReportCode appReport ;
        private String logPrefix ;
        private Callback2 callback = null ;

        public static Builder create() {
            return new Builder() ;
        }

        public Builder setTimeoutMs(long ms) {
            timeoutMs = ms ;
            return Builder.this ;
        }

        public Builder setAppReport(ReportCode code) {
            appReport = code ;
            return Builder.this;
        }

        public Builder setLogPrefix(String prefix) {
            logPrefix = prefix ;
            return Builder.this ;
        }

        public ReachableChecker build() {
            return new ReachableChecker(this) ;
        }
    }
}
