/*
 * Counts keyboard, mouse, touch and gamepad input events and reports the totals once a minute,
 * keeping a copy of the counts in preferences that outlives the process, plus a stored retry
 * queue. recordEvent bumps counters under a shared lock. One Timer runs a sample task every 10
 * seconds, which writes the unreset counts and session data to preferences, and a report task on
 * each minute boundary, which takes and resets the counts and sends them. The first sample run
 * reports any snapshot an earlier run left, then sets cacheReady, which gates later writes and
 * clears of that snapshot. start enables counting and scheduling; stop flushes the last counts and
 * drops the instance.
 */
package com.draletro.core.manager;

import android.text.TextUtils;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datareport.appreport.AppReportManager;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.eventsystem.EventBusManager;
import com.draletro.core.eventsystem.NetworkChangeEvent;
import com.draletro.core.helper.PreferenceHelper;
import com.draletro.core.network.api.NetworkConfig;
import com.draletro.play.config.NetApiConfig;
import com.draletro.play.utils.AppExecutors;
import com.draletro.player.EventType;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserEventStatsManager {

    private final String TAG = "UserEventStaticsManager";

    /**
     * The report period is one minute and the sample period is 10 seconds, so up to six snapshots
     * are saved between two reports.
     */
    private final int reportIntervalMs = 60000;
    private final int sampleIntervalMs = 10000;

    private final String keyKeyboardCount = "keyboardCount";

    private final String keyMouseCount = "mouseCount";

    private final String keyTouchCount = "touchCount";

    private final String keyGamepadCount = "gamepadCount";

    private final String keyEventJson = "KEY_USER_EVENT_JSON_STR";

    private final String keyFailedEventArray = "KEY_USER_EVENT_FAILED_JSON_ARRAY_STR";

    /**
     * These metadata keys share the saved snapshot's key as a prefix and live inside the snapshot
     * JSON itself, not as separate preferences.
     */
    private final String keyFlowId = keyEventJson + "_flow_id";

    private final String keyTimestamp = keyEventJson + "_timestamp";

    private final String keyFlowUserId = keyEventJson + "_flow_userId";

    private final String keyUuid = keyEventJson + "_uuid";

    /**
     * Static monitor guarding the four counters, shared by recordEvent and snapshotCounts.
     */
    private static byte[] lock = new byte[0];

    private int keyboardEventCount = 0;

    private int mouseEventCount = 0;

    private int touchEventCount = 0;

    private int gamepadEventCount = 0;

    /**
     * Stays false until the first sample run has reported the previous run's saved snapshot; until
     * then that snapshot must be neither overwritten nor cleared.
     */
    private volatile boolean cacheReady = false;

    private TimerTask sampleTask = null;
    private TimerTask reportTask = null;
    private static UserEventStatsManager instance = null;
    /**
     * A Timer runs all its tasks on one background thread, so the sample and report tasks never
     * run at the same time as each other.
     */
    private final Timer timer = new Timer();
    private volatile boolean enabled = false;

    /**
     * Reading and optional resetting happen in one locked block, so an event recorded in between
     * is neither lost nor counted twice. Returns null when all counts are zero; e.g. keyboard 3,
     * mouse 0, touch 5, gamepad 2 gives controlCount 10.
     */
    private JSONObject snapshotCounts(boolean resetCount) {
        JSONObject object = new JSONObject();
        int keyboard = 0;
        int mouse = 0;
        int touch = 0;
        int gamepad = 0;
        synchronized (lock) {
            keyboard = keyboardEventCount;
            mouse = mouseEventCount;
            touch = touchEventCount;
            gamepad = gamepadEventCount;
            if (resetCount) {
                resetCounts();
            }
        }
        int total = keyboard + mouse + touch + gamepad;
        if (total == 0) return null;
        try {
            object.put(keyKeyboardCount, keyboard);
            object.put(keyMouseCount, mouse);
            object.put(keyTouchCount, touch);
            object.put(keyGamepadCount, gamepad);
            object.put("controlCount", total);
        } catch (JSONException e) {
            VIULogger.d(TAG, "noting to report");
        }
        return object;
    }

    /**
     * Takes and resets the counts, then sends them or queues them. The saved snapshot is then
     * cleared because its counts are now reported; without the clear, the next start would report
     * them again.
     */
    private void reportCounts() {
        JSONObject snapshot = snapshotCounts(true);
        if (null != snapshot) {
            String jsonExt = snapshot.toString();
            int code = ReportCode.CODE_USER_OPERATE_EVENT_COUNT.reportCode();
            String data = ReportCode.CODE_USER_OPERATE_EVENT_COUNT.safeReportCodeMsg(0, "", jsonExt, "");
            String report = AppReportManager.getInstance().buildSimpleReport(code, data, 0, "");
            cacheFailedReport(report);
            if (cacheReady) {
                PreferenceHelper.putString(DataCenter.getInstance().getSettings().appContext, keyEventJson, "");
            }
        }
    }

    // Sends the report; if sending fails it is queued for a retry once the network is back.
    private void cacheFailedReport(String json) {
        // The report must parse as a JSON object; if it doesn't, or the stored queue is corrupt,
        // failedEvent stays null and nothing is queued.
        if (!TextUtils.isEmpty(json)) {
            if (!AppReportManager.getInstance().sendJson(json)) {
                JSONArray failedEvent = null;
                try {
                    JSONObject statsInfo = new JSONObject(json);
                    failedEvent = loadFailedReports();
                    // A full queue overwrites its first entry
                    if (failedEvent.length() >= 10) {
                        failedEvent.put(0, statsInfo);
                    } else {
                        // Appends at the end; e.g. with 3 queued entries the new one goes to index
                        // 3.
                        failedEvent.put(failedEvent.length(), statsInfo);
                    }
                } catch (JSONException e) {
                    VIULogger.d(TAG, "noting to report");
                }
                if (failedEvent != null) {
                    PreferenceHelper.putString(DataCenter.getInstance().getSettings().appContext, keyFailedEventArray, failedEvent.toString());
                }
            }
        }
    }

    /**
     * Reports a snapshot left by an earlier run, using its stored flow id, user id, uuid and
     * timestamp, so the report carries that run's identity, not the current one. A value that
     * isn't a JSON object ends in the catch, and all-zero counts send nothing.
     */
    private void reportSavedEvent() {
        String json = PreferenceHelper.getString(DataCenter.getInstance().getSettings().appContext, keyEventJson);
        try {
            JSONObject object = new JSONObject(json);
            if (object.optInt(keyKeyboardCount, 0) +
                    object.optInt(keyMouseCount, 0) +
                    object.optInt(keyTouchCount, 0) +
                    object.optInt(keyGamepadCount, 0) > 0) {
                String flowId = object.optString(keyFlowId, "");
                long timestamp = object.optLong(keyTimestamp, 0);
                String flowUserId = object.optString(keyFlowUserId, "");
                String uuid = object.optString(keyUuid, "");
                int code = ReportCode.CODE_USER_OPERATE_EVENT_COUNT.reportCode();
                String data = ReportCode.CODE_USER_OPERATE_EVENT_COUNT.safeReportCodeMsg(0, "", json, "");
                String report = AppReportManager.getInstance().buildReport(code, data, 0, "", timestamp, flowId, flowUserId, uuid);
                cacheFailedReport(report);
            }
        } catch (JSONException e) {
            VIULogger.d(TAG, "no saved userEvent to report");
        }
    }

    /**
     * Returns an empty array when nothing is stored; throws if the stored text isn't a JSON array.
     */
    private JSONArray loadFailedReports() throws JSONException {
        String json = PreferenceHelper.getString(DataCenter.getInstance().getSettings().appContext, keyFailedEventArray);
        JSONArray failedEvent = null;
        if (!TextUtils.isEmpty(json)) {
            failedEvent = new JSONArray(json);
        } else {
            failedEvent = new JSONArray();
        }
        return failedEvent;
    }

    public static synchronized UserEventStatsManager getInstance() {
        if (null == instance) {
            instance = new UserEventStatsManager();
        }
        return instance;
    }

    /**
     * Only builds the tasks; nothing is scheduled until start.
     */
    private UserEventStatsManager() {
        reportTask = new TimerTask() {
            @Override
            public void run() {
                reportCounts();
            }
        };
        sampleTask = new TimerTask() {
            @Override
            public void run() {
                if (!cacheReady) {
                    reportSavedEvent();
                    cacheReady = true;
                }
                saveSnapshot();
            }
        };
    }

    /**
     * Returns the start of the next whole minute; e.g. at 10:41:37.250 it yields 10:42:00.000. At
     * minute 59 the value 60 rolls into the next hour, because Calendar is lenient by default.
     */
    private long nextMinuteMillis() {
        long millis = 0l;
        Calendar calendar = Calendar.getInstance();
        int minute = calendar.get(Calendar.MINUTE);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.MINUTE, minute + 1);
        millis = calendar.getTimeInMillis();
        return millis;
    }

    private void resetCounts() {
        keyboardEventCount = 0;
        mouseEventCount = 0;
        touchEventCount = 0;
        gamepadEventCount = 0;
    }

    private void saveSnapshot() {
        JSONObject object = snapshotCounts(false);
        if (null != object) {
            try {
                object.put(keyFlowId, DataCenter.getInstance().getLsSession().getFlowId());
                // The timestamp is the next minute boundary, when the report task would have sent
                // these counts.
                object.put(keyTimestamp, nextMinuteMillis());
                object.put(keyFlowUserId, DataCenter.getInstance().getLsSession().uid);
                object.put(keyUuid, DataCenter.getInstance().getSettings().uuid);
            } catch (JSONException e) {
                VIULogger.d(TAG, "noting to report");
            }
            String json = object.toString();
            // The snapshot is still built before cacheReady, but it is not stored, so the earlier
            // run's copy survives until reportSavedEvent has read it.
            if (cacheReady) {
                PreferenceHelper.putString(DataCenter.getInstance().getSettings().appContext, keyEventJson, json);
            }
        }
    }

    private void scheduleTasks() {
        // Delay until the next whole minute, so reports line up with minute boundaries; e.g. at
        // 10:41:37.250 the delay is 22750 ms. Sampling starts at once.
        long delay = nextMinuteMillis() - System.currentTimeMillis();
        timer.schedule(sampleTask, 0, sampleIntervalMs);
        timer.schedule(reportTask, delay, reportIntervalMs);
    }

    public void recordEvent(EventType inputEventType) {
        // Events arriving before start, after stop, or while stats are disabled are not counted.
        if (!enabled) return;
        synchronized (lock) {
            // Event types other than these four fall through the switch and are ignored.
            switch (inputEventType) {
                case EVENT_TYPE_KEYBOARD:
                    keyboardEventCount++;
                    break;
                case EVENT_TYPE_MOUSE:
                    mouseEventCount++;
                    break;
                case EVENT_TYPE_TOUCH:
                    touchEventCount++;
                    break;
                case EVENT_TYPE_GAMEPAD:
                    gamepadEventCount++;
                    break;
            }
        }
    }

    public void start() {
        // When stats are disabled by config, nothing is registered or scheduled, and recordEvent
        // counts nothing.
        if (NetApiConfig.getInstance().isUserEventStatsDisabled()) {
            enabled = false;
            return;
        }
        enabled = true;
        EventBusManager.getInstance().register(NetworkChangeEvent.class, this);
        scheduleTasks();
    }

    public void stop() {
        // Clearing enabled first stops counting before the final flush reads the counters.
        enabled = false;
        // Tasks already pending will not run after cancel. Clearing instance makes the next
        // getInstance build a fresh manager.
        timer.cancel();
        instance = null;
        // The final report goes to the network executor so that counts gathered since the last
        // minute boundary are sent or queued.
        AppExecutors.networkIO().execute(new Runnable() {
            @Override
            public void run() {
                reportCounts();
            }
        });
        EventBusManager.getInstance().unregister(NetworkChangeEvent.class, this);
    }

    @Subscribe
    public void onEvent(NetworkChangeEvent event) {
        // Replays the queue only once some network is available again.
        if (enabled && null != event && event.networkType != NetworkConfig.NetworkType.NETWORK_NONE) {
            AppExecutors.networkIO().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONArray failedEvent = loadFailedReports();
                        if (failedEvent != null) {
                            // The stored queue is cleared first. Each queued entry then goes back
                            // through cacheFailedReport, which sends it and re-queues it if the
                            // send fails.
                            PreferenceHelper.putString(DataCenter.getInstance().getSettings().appContext, keyFailedEventArray, "");
                            // Without the clear, a re-queued entry would be added back to the list
                            // it was read from and would appear twice.
                            for (int i = 0; i < failedEvent.length(); i++) {
                                JSONObject jsonObject = failedEvent.optJSONObject(i);
                                if (jsonObject != null) {
                                    cacheFailedReport(jsonObject.toString());
                                }
                            }
                        }
                    } catch (JSONException e) {
                        VIULogger.d(TAG, "noting to report");
                    }
                }
            });
        }
    }
}
