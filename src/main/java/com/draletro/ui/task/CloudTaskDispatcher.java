/*
 * Routes numbered cloud tasks to handler objects built once per dispatcher. onTaskReceive looks
 * the number up, binds the activity with with() and then calls onWork with the bundle. Because
 * handlers are reused, their state, such as VideoUploadTask's put URL, persists between calls for
 * the same number.
 */
package com.draletro.ui.task;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.draletro.core.common.log.VIULogger;
import com.draletro.play.api.OnCloudTaskListener;
import com.draletro.ui.download.DownloadFileTask;
import com.draletro.ui.download.DownloadImageTask;
import com.draletro.ui.download.DownloadVideoTask;
import com.draletro.ui.download.UploadImageTask;
import com.draletro.ui.download.VideoUploadTask;
import com.draletro.ui.util.ActivityChecker;
import com.draletro.ui.interfaces.ICloudTask;

import java.util.HashMap;

public final class CloudTaskDispatcher implements OnCloudTaskListener {
    public final static String TAG = CloudTaskDispatcher.class.getSimpleName();

    public final HashMap<Integer, ICloudTask> tasks = new HashMap<>();
    public final Activity activity;

    public CloudTaskDispatcher(Activity activity) {
        this.activity = activity;
        //初始化任务
        tasks.put(2, new DownloadImageTask());
        // Only ids 2, 3, 5, 6 and 11 are registered; any other id is dropped by onTaskReceive.
        tasks.put(3, new UploadImageTask(activity));
        tasks.put(5, new DownloadVideoTask());
        tasks.put(6, new DownloadFileTask());
        tasks.put(11, new VideoUploadTask(activity));
    }

    @Override
    public void onTaskReceive(int task, Bundle bundle) {
        VIULogger.water(Log.DEBUG, TAG ,"onTaskReceive: "+task);
        // Nothing runs when ActivityChecker rejects the activity.
        if (!ActivityChecker.isValid(activity)) return;
        ICloudTask iCloudTask = tasks.get(task);
        if (iCloudTask!=null){
            // with() runs before each onWork so the reused handler works against this dispatcher's
            // activity.
            iCloudTask.with(activity);
            iCloudTask.onWork(bundle);
        }
    }
}
