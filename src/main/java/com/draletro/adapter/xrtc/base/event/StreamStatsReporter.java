/*
 * Receives stream statistics callbacks and copies the values into the StreamMonitor sampler, the
 * shared stream state in DataCenter and the quality report collector. It also forwards session
 * start, session end and some counters to an optional ConnectionListener, whose every use is
 * null-checked. onStats(StatsSnapshot) handles frame-level counters such as drops, hitches, render
 * and decode figures. onStats(Stats) handles network bitrates, frame rates, round-trip time and
 * loss.
 */
package com.draletro.adapter.xrtc.base.event;

import com.draletro.adapter.xrtc.base.StatsListener;
import com.draletro.adapter.xrtc.base.stat.StatsSnapshot;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datareport.qualityReport.QualityReportManager;
import com.draletro.play.binding.monitor.PerformanceMonitor;
import com.draletro.play.binding.monitor.StreamMonitor;
import com.limelight.lightstream.ConnectionListener;

import io.welvilio.Stats;

/*************************************************************************
 * Description:各项流实时状态信息上报
 ************************************************************************/
public class StreamStatsReporter implements StatsListener {

    /**
     * Null until setListener is called; session and stats forwarding are skipped while it is null.
     */
    private ConnectionListener lightStream;

    @Override
    public void onSessionStart() {
        if (lightStream != null) {
            lightStream.onConnectionStarted(0);
        }
    }

    @Override
    public void onStats(StatsSnapshot statsSnapshot) {
        // An invalid snapshot leaves the monitor, the shared state and the report collector all
        // untouched.
        if (statsSnapshot.isValid() == false) return;
        // An exception from any recorder is printed and ends this update, so the updates after it
        // are skipped for this snapshot.
        try {
            PerformanceMonitor monitor = StreamMonitor.getInstance().getSampler();
            //缓存帧数量
            monitor.recordBuffer(statsSnapshot.bufferedFrames);
            //丢帧数计算
            monitor.recordDrop(statsSnapshot.lostFrames);
            monitor.recordJitter(statsSnapshot.lostFrames);
            monitor.recordPause(statsSnapshot.pauseCount);
            //当前流延时
            monitor.recordDelay(statsSnapshot.streamDelay);
            monitor.recordHitchCount(statsSnapshot.hitchCount);


            // The shared stream state fields are overwritten with each snapshot, not added up.
            DataCenter.getInstance().getStreamState().hitchCount = statsSnapshot.hitchCount;
            DataCenter.getInstance().getStreamState().hitchTime = statsSnapshot.hitchTime;


            DataCenter.getInstance().getStreamState().renderFrames = statsSnapshot.renderFrames;
            DataCenter.getInstance().getStreamState().renderTime = statsSnapshot.renderTime;

            DataCenter.getInstance().getStreamState().decodedFrames = statsSnapshot.decodedFrames;
            DataCenter.getInstance().getStreamState().decodeTime = statsSnapshot.decodeTime;


            //上报采样数据计算
            QualityReportManager.getInstance().getCollector().recordFrameLoss(statsSnapshot.lostFrames);//收包丢帧
            QualityReportManager.getInstance().getCollector().recordPacketDelay(statsSnapshot.hitchCount, statsSnapshot.packetDelay);
            QualityReportManager.getInstance().getCollector().recordDecodeTime(statsSnapshot.decodeTime);//平均解码时间
            if (lightStream != null) {
                lightStream.onStatsUpdate(2, statsSnapshot.packetDelay, statsSnapshot.lostFrames, 0);//统计包延时
                lightStream.onStatsUpdate(4, statsSnapshot.decodedFrames, statsSnapshot.decodeTime, 0);//统计解码
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(ConnectionListener listener) {
        this.lightStream = listener;
    }


    @Override
    public void onStats(Stats stats) {
        // The collector gets the stats object before the null checks below, so it also receives
        // null.
        QualityReportManager.getInstance().getCollector().recordStats(stats);
        if (stats != null) {
            DataCenter.getInstance().getStreamState().totalReceivedBitrate = stats.getTotalReceivedBitrate();
        }
        if (stats != null && stats.getVideoRecvStats() != null) {
            //statsRecv bps debug
            DataCenter.getInstance().getStreamState().videoTotalBitrate = stats.getVideoRecvStats().getTotalBitrate();
            DataCenter.getInstance().getStreamState().videoMediaBitrate = stats.getVideoRecvStats().getMediaBitrate();
            DataCenter.getInstance().getStreamState().videoFecBitrate = stats.getVideoRecvStats().getFecBitrate();
            DataCenter.getInstance().getStreamState().videoRetransmitBitrate = stats.getVideoRecvStats().getRetransmitBitrate();

            //statsRecv fps
            DataCenter.getInstance().getStreamState().frameRateReceived = stats.getVideoRecvStats().getFrameRateReceived();
            DataCenter.getInstance().getStreamState().frameRateDecoded = stats.getVideoRecvStats().getFrameRateDecoded();

            //rtt ms debug
            DataCenter.getInstance().getStreamState().roundTripMs = (int) (stats.getRoundTripMs() <= 999 ? stats.getRoundTripMs() : 999);

            //网络丢包debug
            DataCenter.getInstance().getStreamState().lossRate = (int) stats.getRecvSideLossRate();

        }
        // Audio bitrate is updated separately, so it can change even when video receive stats are
        // absent.
        if (stats != null && stats.getAudioRecvStats() != null) {
            DataCenter.getInstance().getStreamState().audioTotalBitrate = stats.getAudioRecvStats().getTotalBitrate();
        }

    }

    @Override
    public void onSessionEnd() {
        if (lightStream != null) {
            lightStream.onConnectionStopped(0L);
        }
    }
}
