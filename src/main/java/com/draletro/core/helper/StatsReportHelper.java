/*
 * Reports connection traffic to the app through APPListenerHelper. Two statistics, queried from
 * the current connection by ids 4 and 2, each feed a TrafficCounter seeded at construction. The
 * job that start() schedules passes fresh values to both counters and publishes the sum of their
 * update results as JSON under "receiveBytes". stop() cancels that job.
 */
package com.draletro.core.helper;

import com.draletro.adapter.contract.StreamConnection;
import com.draletro.adapter.contract.StreamFactory;
import com.draletro.core.common.log.VIULogger;
import com.draletro.play.binding.video.TrafficCounter;
import com.draletro.play.utils.SchedulerUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class StatsReportHelper {
    private static StatsReportHelper instance = null;
    private TrafficCounter receiveStats;
    private TrafficCounter sendStats;
    private SchedulerUtil.Scheduler scheduler;

    public static synchronized StatsReportHelper getInstance(){
        if (instance == null) {
            instance = new StatsReportHelper();
        }
        return instance;
    }

    public static void reset(){
        // The next getInstance then seeds new counters; clearing the instance does not cancel a
        // running scheduler.
        instance = null;
    }

    private StatsReportHelper(){
        receiveStats = new TrafficCounter();
        receiveStats.reset(queryStatValue(4));
        sendStats = new TrafficCounter();
        sendStats.reset(queryStatValue(2));
    }

    public void start(){
        VIULogger.water( VIULogger.DEBUG,"StatsReportHelper", "Scheduler RUN StatsReport Start");
        scheduler = SchedulerUtil.create();
        scheduler.schedule(1000, new SchedulerUtil.Job() {
            @Override
            public void run() {

                JSONObject object = new JSONObject();

                try {
                    object.put("receiveBytes",sendStats.update(queryStatValue(2)) + receiveStats.update(queryStatValue(4)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                APPListenerHelper.getInstance().dispatchStatsReport(object.toString());
            }
        });
    }

    public void stop(){
        VIULogger.water( VIULogger.DEBUG,"StatsReportHelper", "StatsReport Stop");
        if (scheduler!= null) {
            scheduler.cancel();
            scheduler = null;
        }
    }

    private int queryStatValue(int statId) {
        StreamConnection con = StreamFactory.getConnection();
        // Without a connection the value is 0, and that 0 is what seeds or feeds the counters.
        if (con != null) {
            return con.sendPacket(statId);
        }
        return 0;
    }
}
