/*
 * Runs one named timeout task per transaction on the main looper. Subclasses supply the Runnable
 * through createTask. startTimerTask first cancels any pending task, then posts the new one after
 * mTimeOutSeconds and records a CREATE timer report. cancelTimerTask records a CANCEL report,
 * flags the task and removes it from the handler. mTask is the shared state that isTaskOpen reads,
 * and only cancelTimerTask clears it.
 */
package com.privilin.hmcp.business;

import android.content.Context;
import android.os.Handler;

import com.privilin.hmcp.beans.ReportTimer;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;

public abstract class BaseTransaction
{
    private final String TAG = BaseTransaction.class.getSimpleName();

    protected String mTaskName;

    protected Handler mMainHandler;

    protected BaseTimerTask mTask = null;

    /**
     * Delay in seconds, multiplied by 1000 for the handler, so the default 5 posts after 5000 ms.
     */
    protected int mTimeOutSeconds = 5;

    public BaseTransaction(Context context, String name)
    {
        mTaskName = name;
        mMainHandler = new Handler(context.getMainLooper());
    }

    /**
     * Subclass tasks carry a cancel flag that cancelTimerTask sets. The base run does nothing
     * except return early when that flag is set.
     */
    public abstract class BaseTimerTask implements Runnable
    {
        protected boolean cancel = false;

        public void cancel()
        {
            cancel = true;
        }

        public boolean isCancel()
        {
            return cancel;
        }

        @Override
        public void run()
        {
            if (cancel)
            {
                return;
            }
        }
    }

    public abstract BaseTimerTask createTask();

    protected void startTimerTask()
    {
        // Cancelling first keeps at most one task pending, so a restart resets the timeout instead
        // of adding a second one.
        cancelTimerTask();
        LogUtils.d(TAG, "start task:" + mTaskName);
        mTask = createTask();
        if (null != mTask && mMainHandler != null)
        {
            mMainHandler.postDelayed(mTask, mTimeOutSeconds * 1000);
            // The task's hash code identifies it in the report, so the CREATE and CANCEL reports
            // for one task carry the same id.
            ReportTimer reportTimer = new ReportTimer(mTaskName, mTask.hashCode() + "", mTimeOutSeconds * 1000, false,
                    ReportTimer.Action.CREATE);
            CountlyUtil.recordErrorEventRaw(JsonUtil.toJsonString(reportTimer));
        }
        else
        {
            CountlyUtil.recordErrorEvent("baseTransaction cannot start timerTask");
        }
    }

    protected void cancelTimerTask()
    {
        if (null == mTask)
        {
            return;
        }
        LogUtils.d(TAG, "cancel timer:" + mTaskName);

        ReportTimer reportTimer = new ReportTimer(mTaskName, mTask.hashCode() + "", mTimeOutSeconds * 1000, false,
                ReportTimer.Action.CANCEL);
        CountlyUtil.recordErrorEventRaw(JsonUtil.toJsonString(reportTimer));

        mTask.cancel();
        mMainHandler.removeCallbacks(mTask);
        mTask = null;
    }

    /**
     * Stays true after the task has run, because only cancelTimerTask clears mTask.
     */
    protected boolean isTaskOpen()
    {
        return mTask != null && !mTask.isCancel();
    }
}
