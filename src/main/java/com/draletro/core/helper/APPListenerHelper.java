/*
 * Keeps one shared registry of application callbacks and fans each kind of event out to them. Most
 * event kinds have a list and an add method that skips a listener already present. A matching
 * dispatch method then walks that list in registration order. A few kinds hold a single listener
 * set by a setter. Some dispatch methods call listeners directly on the calling thread. Others
 * wrap each call in a Runnable handed to AppExecutors.mainThread(), so the caller returns before
 * any listener runs. All state lives on the instance from getInstance, and after releaseInstance
 * the next getInstance starts with empty lists.
 */
package com.draletro.core.helper;

import android.os.Bundle;
import android.util.Log;
import android.view.InputEvent;
import android.view.MotionEvent;
import android.view.View;

import com.draletro.core.api.NetStatusInfo;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datareport.appreport.AppReportDispatcher;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.datareport.netwrokreport.NetworkDelayReporter;
import com.draletro.core.eventsystem.EventBusManager;
import com.draletro.core.eventsystem.FrameRenderedEvent;
import com.draletro.play.api.ActionType;
import com.draletro.play.api.FileTransferAction;
import com.draletro.play.api.MappingCallback;
import com.draletro.play.api.OnAudioDataListener;
import com.draletro.play.api.OnCatonListener;
import com.draletro.play.api.OnChannelListener;
import com.draletro.play.api.OnCloudTaskListener;
import com.draletro.play.api.OnFrameInfoListener;
import com.draletro.play.api.OnFrameRenderedListener;
import com.draletro.play.api.OnGameDataListener;
import com.draletro.play.api.OnGamePadDataListener;
import com.draletro.play.api.OnInputControllerListener;
import com.draletro.play.api.OnPermissionListener;
import com.draletro.play.api.OnPlayErrorListener;
import com.draletro.play.api.OnPlayNetStatusListener;
import com.draletro.play.api.OnPlayPreparedListener;
import com.draletro.play.api.OnPlayReleasedListener;
import com.draletro.play.api.OnPlayStatusExListener;
import com.draletro.play.api.OnPlayStatusListener;
import com.draletro.play.api.OnPlayStreamDataListener;
import com.draletro.play.api.OnPlayStreamParamsListener;
import com.draletro.play.api.OnStatsReportListener;
import com.draletro.play.api.OnVibrateDataListener;
import com.draletro.play.api.OnWebAddressCallBack;
import com.draletro.play.api.PermissionRequest;
import com.draletro.play.utils.AppExecutors;
import com.draletro.play.utils.BundleUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 应用监听回调相关助手
 */
public class APPListenerHelper {

    public static String TAG = "APPListenerHelper";

    /**
     * Created on the first getInstance call and set back to null by releaseInstance; every
     * registration and dispatch goes through whichever instance this points to at that moment.
     */
    public static APPListenerHelper mInstance = null;
    /**
     * Single slot: each setOnGenericMotionListener call replaces the previous value, and
     * dispatchOnGenericMotion does nothing while it is null.
     */
    private View.OnGenericMotionListener mOnGenericMotionListener;
    /**
     * Each list below keeps listeners in the order they were added, which is the order its
     * dispatch method calls them; the add methods use contains, so two objects equal under equals
     * share one entry.
     */
    private final List<MappingCallback> mOnBEForwardListeners = new ArrayList<>();
    private final List<OnPlayStatusListener> mOnPlayStatusListener = new ArrayList<>();
    private final List<OnPlayPreparedListener> mOnPlayPreparedListener = new ArrayList<>();
    private final List<OnPlayNetStatusListener> mOnPlayNetStatusListener = new ArrayList<>();
    private final List<OnPlayErrorListener> mOnPlayErrorListener = new ArrayList<>();
    private final List<OnPlayReleasedListener> mOnPlayReleasedListener = new ArrayList<>();
    private final List<OnPlayStreamParamsListener> mOnStreamParamsListeners = new ArrayList<>();
    private final List<OnWebAddressCallBack> mOnWebAddressCallBacks = new ArrayList<>();
    private final List<OnGameDataListener> mGameDataListeners = new ArrayList<>();
    private final List<OnPlayStatusExListener> onPlayStatusExListeners = new ArrayList<>();
    private final List<OnStatsReportListener> mOnStatsReportListeners = new ArrayList<>();
    private final List<OnInputControllerListener> mOnInputControlListeners = new ArrayList<>();
    private final List<OnGamePadDataListener> mOnGamePadDataListeners = new ArrayList<>();
    private final List<OnVibrateDataListener> mOnVibrateDataListeners = new ArrayList<>();
    private final List<OnFrameInfoListener> mOnFrameInfoListeners = new ArrayList<>();
    private final List<OnCatonListener> mOnCatonListeners = new ArrayList<>();
    private final List<OnFrameRenderedListener> mFrameRenderListeners = new ArrayList<>();
    private final List<OnCloudTaskListener> mOnCloudTaskListeners = new ArrayList<>();
    private final List<OnPermissionListener> mOnPermissionListeners = new ArrayList<>();
    /**
     * These three are only stored here and handed back through their getters; nothing in this
     * class calls them.
     */
    private OnAudioDataListener mOnAudioDataListener;
    private OnPlayStreamDataListener mOnPlayStreamDataListener;
    private OnChannelListener mOnChannelListener;
    /**
     * Invoked by dispatchFileTransferAction, which answers false while this is null.
     */
    private FileTransferAction mFileTransferAction;

    /**
     * Synchronized on the class so two threads calling at once cannot each create an instance; for
     * example, after releaseInstance the next call logs createInstance and returns a new helper
     * with every list empty.
     */
    public static synchronized APPListenerHelper getInstance() {
        if (mInstance == null) {
            VIULogger.water(VIULogger.DEBUG, TAG, "API-> createInstance");
            mInstance = new APPListenerHelper();
        }
        return mInstance;
    }

    /**
     * Only clears the static reference: the old helper keeps its listeners, so code still holding
     * that object can dispatch to them, while later getInstance callers get a fresh, empty helper.
     */
    public static synchronized void releaseInstance() {
        if (mInstance != null) {
            VIULogger.water(VIULogger.DEBUG, TAG, "API-> releaseInstance");

            mInstance = null;
        }
    }

    /**
     * Passing null clears the slot, which turns dispatchOnGenericMotion into a no-op.
     */
    public void setOnGenericMotionListener(View.OnGenericMotionListener listener) {
        mOnGenericMotionListener = listener;
    }

    /**
     * Adding the same callback twice leaves one entry, so a later dispatchBEForwardMessage calls
     * it once; the same contains check guards every add method below.
     */
    public void addOnBEForwardListener(MappingCallback callback) {
        if (!mOnBEForwardListeners.contains(callback)) {
            mOnBEForwardListeners.add(callback);
        }
    }

    /**
     * Listeners added here are reached through dispatchCloudTaskRequest and can be taken out again
     * with removeOnCloudTaskListener.
     */
    public void addOnCloudTaskListener(OnCloudTaskListener listener) {
        if (!mOnCloudTaskListeners.contains(listener)) {
            mOnCloudTaskListeners.add(listener);
        }
    }

    /**
     * Reached only from dispatchFrameRendered, and only for frames that arrive while the delay
     * reporter is not stuck.
     */
    public void addOnFrameRenderedListener(OnFrameRenderedListener listener) {
        if (!mFrameRenderListeners.contains(listener)) {
            mFrameRenderListeners.add(listener);
        }
    }

    public void addOnGameDataListener(OnGameDataListener listener) {
        if (!mGameDataListeners.contains(listener)) {
            mGameDataListeners.add(listener);
        }
    }

    public void addOnGamePadDataListener(OnGamePadDataListener onGamePadDataListener) {
        if (!mOnGamePadDataListeners.contains(onGamePadDataListener)) {
            mOnGamePadDataListeners.add(onGamePadDataListener);
        }
    }

    public void addOnInputControllerListener(OnInputControllerListener listener) {
        if (!mOnInputControlListeners.contains(listener)) {
            mOnInputControlListeners.add(listener);
        }
    }

    public void addOnOnCatonListener(OnCatonListener onCatonListener) {
        if (!mOnCatonListeners.contains(onCatonListener)) {
            mOnCatonListeners.add(onCatonListener);
        }
    }

    public void addOnOnFrameInfoListener(OnFrameInfoListener onFrameInfoListener) {
        if (!mOnFrameInfoListeners.contains(onFrameInfoListener)) {
            mOnFrameInfoListeners.add(onFrameInfoListener);
        }
    }

    public void addOnPermissionListener(OnPermissionListener onPermissionListener) {
        if (!mOnPermissionListeners.contains(onPermissionListener)) {
            mOnPermissionListeners.add(onPermissionListener);
        }
    }

    public void addOnPlayErrorListener(OnPlayErrorListener listener) {
        if (!mOnPlayErrorListener.contains(listener)) {
            mOnPlayErrorListener.add(listener);
        }
    }

    public void addOnPlayNetStatusListener(OnPlayNetStatusListener listener) {
        if (!mOnPlayNetStatusListener.contains(listener)) {
            mOnPlayNetStatusListener.add(listener);
        }
    }

    public void addOnPlayPreparedListener(OnPlayPreparedListener stateReadyListener) {
        if (!mOnPlayPreparedListener.contains(stateReadyListener)) {
            mOnPlayPreparedListener.add(stateReadyListener);
        }
    }

    public void addOnPlayReleasedListener(OnPlayReleasedListener playReleasedListener) {
        if (!mOnPlayReleasedListener.contains(playReleasedListener)) {
            mOnPlayReleasedListener.add(playReleasedListener);
        }
    }

    /**
     * Listeners here are notified by the three-argument dispatchOnPlayStatusListener overload, not
     * by the five-argument one.
     */
    public void addOnPlayStatusExListener(OnPlayStatusExListener listener) {
        if (!onPlayStatusExListeners.contains(listener)) {
            onPlayStatusExListeners.add(listener);
        }
    }

    /**
     * Pairs with removeOnPlayStatusListener; listeners here receive the five-argument
     * dispatchOnPlayStatusListener only.
     */
    public void addOnPlayStatusListener(OnPlayStatusListener listener) {
        if (!mOnPlayStatusListener.contains(listener)) {
            mOnPlayStatusListener.add(listener);
        }
    }

    public void addOnPlayStreamParamsListener(OnPlayStreamParamsListener listener) {
        if (!mOnStreamParamsListeners.contains(listener)) {
            mOnStreamParamsListeners.add(listener);
        }
    }

    public void addOnStatsReportListener(OnStatsReportListener listener) {
        if (!mOnStatsReportListeners.contains(listener)) {
            mOnStatsReportListeners.add(listener);
        }
    }

    public void addOnVibrateListener(OnVibrateDataListener vibrateDataListener) {
        if (!mOnVibrateDataListeners.contains(vibrateDataListener)) {
            mOnVibrateDataListeners.add(vibrateDataListener);
        }
    }

    public void addOnWebAddressListener(OnWebAddressCallBack callBack) {
        if (!mOnWebAddressCallBacks.contains(callBack)) {
            mOnWebAddressCallBacks.add(callBack);
        }
    }

    /**
     * Calls each callback directly on the calling thread with the same json string; an exception
     * thrown by one callback ends the loop before later callbacks run.
     */
    public void dispatchBEForwardMessage(String json) {
        for (int i = 0; i < mOnBEForwardListeners.size(); i++) {
            MappingCallback callback = mOnBEForwardListeners.get(i);
            callback.onResult(json);
        }
    }

    /**
     * Logs the listener count, mode and a printable form of extra, then queues one Runnable per
     * listener on AppExecutors.mainThread(). Each Runnable captures its listener at dispatch time,
     * so adding or removing listeners afterwards does not change calls already queued.
     */
    public void dispatchCloudTaskRequest(final int mode, final Bundle extra) {
        VIULogger.water(VIULogger.DEBUG, TAG, "dispatchCloudTaskRequest" + String.format(Locale.CHINA, ", size:%d, mode:%d, extra:%s", mOnCloudTaskListeners.size(), mode, BundleUtil.toPrintBundle(extra)));
        for (int i = 0; i < mOnCloudTaskListeners.size(); i++) {
            final OnCloudTaskListener listener = mOnCloudTaskListeners.get(i);
            AppExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    listener.onTaskReceive(mode, extra);
                }
            });
        }
    }

    /**
     * Returns the registered action's own result, or false when no action was set or it was set to
     * null.
     */
    public boolean dispatchFileTransferAction(ActionType actionType, Object o) {
        if (mFileTransferAction != null) {
            return mFileTransferAction.onAction(actionType, o);
        }
        return false;
    }

    /**
     * While the NetworkDelayReporter instance reports stuck, rendered frames are swallowed:
     * neither the event bus nor any listener hears of them. Otherwise the frame time is posted as
     * a FrameRenderedEvent and every listener is called on this thread.
     */
    public void dispatchFrameRendered(long index, long time) {
        NetworkDelayReporter instance = NetworkDelayReporter.getInstance();
        // A null reporter counts as not stuck, so frames pass through normally.
        if (instance != null && instance.isStuck()) {
            // For three stuck frames in a row while not yet paused, only the first sets paused and
            // posts the CODE_FRAME_RENDERED_SWITCH_CLOSED report; the other two just return.
            if (!instance.isPaused()) {
                instance.setPaused(true);
                ReportCode reportCode = ReportCode.CODE_FRAME_RENDERED_SWITCH_CLOSED;
                Log.d("NetworkDelayReport", reportCode.toString());
                AppReportDispatcher.getInstance().postReportDefault(reportCode);
            }
            return;
        }
        // The event carries only time; index reaches only the direct listeners below.
        EventBusManager.getInstance().postOnMainThread(new FrameRenderedEvent(time));
        for (int i = 0; i < mFrameRenderListeners.size(); i++) {
            OnFrameRenderedListener listener = mFrameRenderListeners.get(i);
            listener.onFrameRendered(index, time);
        }
    }

    /**
     * The same buffer array goes to every listener, so a listener that writes into it changes what
     * later listeners see.
     */
    public void dispatchGameDataListener(byte[] buffer) {
        for (int i = 0; i < mGameDataListeners.size(); i++) {
            OnGameDataListener gameDataListener = mGameDataListeners.get(i);
            gameDataListener.onGameData(buffer);
        }
    }

    /**
     * Called synchronously in registration order, with no logging unlike most dispatch methods.
     */
    public void dispatchOnCatonListener(long time) {
        for (int i = 0; i < mOnCatonListeners.size(); i++) {
            mOnCatonListeners.get(i).onCaton(time);
        }
    }

    public void dispatchOnFrameInfoListener(long time, String info) {
        for (int i = 0; i < mOnFrameInfoListeners.size(); i++) {
            OnFrameInfoListener listener = mOnFrameInfoListeners.get(i);
            listener.onFrameMsInfo(time, info);
        }
    }

    /**
     * Synchronous like dispatchOnFrameInfoListener: inData reaches each listener on the calling
     * thread.
     */
    public void dispatchOnGamePadDataListener(String inData) {
        for (int i = 0; i < mOnGamePadDataListeners.size(); i++) {
            OnGamePadDataListener listener = mOnGamePadDataListeners.get(i);
            listener.onGamePadData(inData);
        }
    }

    /**
     * Forwards to the single motion listener and ignores the boolean it returns.
     */
    public void dispatchOnGenericMotion(View view, MotionEvent event) {
        if (mOnGenericMotionListener != null) {
            mOnGenericMotionListener.onGenericMotion(view, event);
        }
    }

    /**
     * Returns before logging when no listener is registered, so input events produce no log lines
     * until someone listens.
     */
    public void dispatchOnInputControllerListener(View v, int code, InputEvent event) {
        if (mOnInputControlListeners == null || mOnInputControlListeners.isEmpty()) {
            return;
        }
        VIULogger.water(VIULogger.DEBUG, TAG, "dispatchOnInputControllerListener: v = " + v + ", keyCode = " + code + ", event = " + event);
        for (int i = 0; i < mOnInputControlListeners.size(); i++) {
            OnInputControllerListener listener = mOnInputControlListeners.get(i);
            listener.onInputEvent(v, code, event);
        }
    }

    /**
     * Same pattern as dispatchCloudTaskRequest: log first, then one queued Runnable per listener,
     * each receiving errcode, reportCode and msg unchanged.
     */
    public void dispatchOnPlayErrorListener(final int errcode, final int reportCode, final String msg) {
        VIULogger.water(VIULogger.DEBUG, TAG, "dispatchOnPlayErrorListener" + String.format(Locale.CHINA, ", size:%d, errcode:%d, reportCode:%d, msg:%s", mOnPlayErrorListener.size(), errcode, reportCode, msg));
        for (int i = 0; i < mOnPlayErrorListener.size(); i++) {
            final OnPlayErrorListener listener = mOnPlayErrorListener.get(i);
            AppExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    listener.onError(errcode, reportCode, msg);
                }
            });
        }
    }

    /**
     * info must not be null: its packectLossRate and delay fields are read for the log line before
     * any listener is queued, and the same object is then passed to every listener.
     */
    public void dispatchOnPlayNetStatusListener(final NetStatusInfo info) {
        VIULogger.water(VIULogger.DEBUG, TAG, "dispatchOnPlayNetStatusListener" + String.format(Locale.CHINA, ", size:%d, packetLossRate:%d, delay:%d", mOnPlayNetStatusListener.size(), info.packectLossRate, info.delay));
        for (int i = 0; i < mOnPlayNetStatusListener.size(); i++) {
            final OnPlayNetStatusListener listener = mOnPlayNetStatusListener.get(i);
            AppExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    listener.onNetStatus(info);
                }
            });
        }
    }

    /**
     * Each registered listener gets exactly one queued onPrepared call per dispatch.
     */
    public void dispatchOnPlayPreparedListener() {
        VIULogger.water(VIULogger.DEBUG, TAG, "dispatchOnPlayPreparedListener," + String.format(Locale.CHINA, ", size:%d", mOnPlayPreparedListener.size()));
        for (int i = 0; i < mOnPlayPreparedListener.size(); i++) {
            final OnPlayPreparedListener listener = mOnPlayPreparedListener.get(i);
            AppExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    listener.onPrepared();
                }
            });
        }
    }

    /**
     * isError is passed through as given; this method does not derive it from errcode.
     */
    public void dispatchOnPlayReleasedListener(final int errcode, final int reportCode, final boolean isError, final String msg) {
        VIULogger.water(VIULogger.DEBUG, TAG, "dispatchOnPlayReleasedListener" + String.format(Locale.CHINA, ", size:%d, errcode:%d, reportCode:%d, isError:%b, msg:%s", mOnPlayReleasedListener.size(), errcode, reportCode, isError, msg));
        for (int i = 0; i < mOnPlayReleasedListener.size(); i++) {
            final OnPlayReleasedListener listener = mOnPlayReleasedListener.get(i);
            AppExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    listener.onReleased(errcode, reportCode, isError, msg);
                }
            });
        }
    }

    /**
     * Notifies mOnPlayStatusListener; the three-argument overload below uses a different list.
     */
    public void dispatchOnPlayStatusListener(final int status, final int value1, final int value2, final int reportCode, final String message) {
        VIULogger.water(VIULogger.DEBUG, TAG, "dispatchOnPlayStatusListener" + String.format(Locale.CHINA, ", size:%d, status:%d, value1:%d, value2:%d, reportCode:%s, message:%s", mOnPlayStatusListener.size(), status, value1, value2, reportCode, message));
        for (int i = 0; i < mOnPlayStatusListener.size(); i++) {
            final OnPlayStatusListener listener = mOnPlayStatusListener.get(i);
            AppExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    listener.onStatus(status, value1, value2, reportCode, message);
                }
            });
        }
    }

    /**
     * Despite the shared name, this overload notifies onPlayStatusExListeners through onStatusEx,
     * so a listener added with addOnPlayStatusListener does not see these calls.
     */
    public void dispatchOnPlayStatusListener(final int status, final int reportCode, final String msg) {
        VIULogger.water(VIULogger.DEBUG, TAG, "onPlayStatusExListeners" + String.format(Locale.CHINA, ", size:%d, status:%d, reportCode:%s, params:%s", onPlayStatusExListeners.size(), status, reportCode, msg));
        for (int i = 0; i < onPlayStatusExListeners.size(); i++) {
            final OnPlayStatusExListener listener = onPlayStatusExListeners.get(i);
            AppExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    listener.onStatusEx(status, reportCode, msg);
                }
            });
        }
    }

    /**
     * Logs the full json, then calls each listener on the calling thread.
     */
    public void dispatchOnPlayStreamParamsListener(String json) {
        VIULogger.water(VIULogger.DEBUG, TAG, "dispatchOnPlayStreamParamsListener" + String.format(Locale.CHINA, ", size:%d, json:%s", mOnStreamParamsListeners.size(), json));
        for (int i = 0; i < mOnStreamParamsListeners.size(); i++) {
            OnPlayStreamParamsListener listener = mOnStreamParamsListeners.get(i);
            listener.onParamsUpdate(json);
        }
    }

    /**
     * Synchronous; the log line includes the entire indata string.
     */
    public void dispatchOnVibrateDataListener(String indata) {
        VIULogger.water(VIULogger.DEBUG, TAG, "dispatchOnVibrateDataListener" + String.format(Locale.CHINA, ", size:%d, json:%s", mOnVibrateDataListeners.size(), indata));
        for (int i = 0; i < mOnVibrateDataListeners.size(); i++) {
            OnVibrateDataListener listener = mOnVibrateDataListeners.get(i);
            listener.onVibrateData(indata);
        }
    }

    /**
     * Queues one Runnable per listener without logging; LightPermissionManager calls this when
     * automatic permission requests are turned off.
     */
    public void dispatchPermissionRequest(PermissionRequest permissionRequest) {
        for (int i = 0; i < mOnPermissionListeners.size(); i++) {
            final OnPermissionListener listener = mOnPermissionListeners.get(i);
            final PermissionRequest request = permissionRequest;
            AppExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    listener.onRequest(request);
                }
            });
        }
    }

    /**
     * Synchronous like dispatchOnPlayStreamParamsListener; the log line includes the entire json
     * string.
     */
    public void dispatchStatsReport(String json) {
        VIULogger.water(VIULogger.DEBUG, TAG, "dispatchStatsReport" + String.format(Locale.CHINA, ", size:%d, json:%s", mOnStatsReportListeners.size(), json));
        for (int i = 0; i < mOnStatsReportListeners.size(); i++) {
            OnStatsReportListener listener = mOnStatsReportListeners.get(i);
            listener.onStatsReport(json);
        }
    }

    /**
     * Returns null when setOnAudioDataListener was never called or was given null, so callers must
     * check.
     */
    public OnAudioDataListener getOnAudioDataListener() {
        return mOnAudioDataListener;
    }

    public OnChannelListener getOnChannelListener() {
        return mOnChannelListener;
    }

    public OnPlayStreamDataListener getStreamDataListener() {
        return mOnPlayStreamDataListener;
    }

    /**
     * Removes one matching entry; a listener that is not present leaves the list unchanged.
     */
    public void removeOnCloudTaskListener(OnCloudTaskListener listener) {
        mOnCloudTaskListeners.remove(listener);
    }

    /**
     * A listener removed here stops receiving later dispatches, but calls already queued on the
     * executor for it still run.
     */
    public void removeOnPlayStatusListener(OnPlayStatusListener listener) {
        if (mOnPlayStatusListener.contains(listener)) {
            mOnPlayStatusListener.remove(listener);
        }
    }

    /**
     * Replaces any earlier action; null makes dispatchFileTransferAction return false.
     */
    public void setFileTransferAction(FileTransferAction fileTransferAction) {
        mFileTransferAction = fileTransferAction;
    }

    public void setOnAudioDataListener(OnAudioDataListener audioDataListener) {
        mOnAudioDataListener = audioDataListener;
    }

    public void setOnChannelListener(OnChannelListener listener) {
        mOnChannelListener = listener;
    }

    public void setOnStreamDataListener(OnPlayStreamDataListener listener) {
        mOnPlayStreamDataListener = listener;
    }

}
