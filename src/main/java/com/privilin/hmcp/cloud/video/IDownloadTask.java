package com.privilin.hmcp.cloud.video;

import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.business.HmcpRequest;
import com.privilin.hmcp.business.IWebSocket;
import com.privilin.hmcp.cloud.video.bean.DownloadConfig;
import com.privilin.hmcp.cloud.video.listener.TransferDataCallback;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.enums.DownloadMode;
import com.privilin.hmcp.listeners.CancelCallback;
import com.privilin.hmcp.listeners.QueryCallback;
import com.privilin.hmcp.listeners.SearchCallback;
import com.privilin.hmcp.listeners.UpdateCallback;
import com.privilin.hmcp.listeners.WorkingFileCallback;
import java.util.List;

/**
 * A download task. It is given its websocket, request, url, cid and config, and then runs a file
 * list in one mode with execute.
 */
public interface IDownloadTask {
    void cancelDownload(CloudFile file, CancelCallback callback);

    boolean checkHangUpData();

    boolean continueTask();

    void execute(List<CloudFile> fileList, DownloadMode mode, DownloadLifeCycleCallback callback);

    DownloadMode getMode();

    /**
     * Hands out the hang-up state (instance, mode, remaining files) so that a new task can take it
     * over.
     */
    void getTransferData(TransferDataCallback callback);

    void getWorkingFiles(CloudOperation operation, WorkingFileCallback callback);

    boolean isRunning();

    void keepAliveTimeUp();

    void pauseTask();

    /**
     * Queries, scans, updates, cancels and working-file lists all answer through their callbacks,
     * not through return values.
     */
    void queryFiles(QueryCallback callback);

    void scanFile(String cid, SearchCallback callback);

    void setCid(String cid);

    void setConfig(DownloadConfig config);

    void setHmcpRequest(HmcpRequest hmcpRequest);

    void setUrl(String url);

    void setWebSocketManager(IWebSocket webSocketManager);

    void updateFiles(CloudOperation operation, List<CloudFile> fileList, UpdateCallback callback);
}
