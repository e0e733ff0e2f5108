/*
 * Uploads a list of files one after another over an upload web socket, taking each file through a
 * JSON start order, a stream of binary segments and a JSON end order, and waiting for the server's
 * JSON ack to each order. start() builds and sends the first start order on the caller's thread.
 * Later steps are mostly posted as messages to a single HandlerThread, whose handler dispatches to
 * handleTimeoutMessage: sending orders, arming ack timeouts, dispatching acks, creating the socket
 * and launching an Uploading AsyncTask that streams the bytes and reports back through the same
 * handler. mCurrentFileIndex and mCurrentStatus are the shared state. A per-file failure advances
 * the index and moves on, while uploadError stops the whole batch through stopTask, which quits
 * the handler thread.
 */
package com.privilin.hmcp.cloud;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.privilin.hmcp.beans.CloudFileConfig;
import com.privilin.hmcp.business.IWebSocket;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every step after start() depends on the handler created in the constructor; stopTask quits its
 * looper and sets it to null.
 */
public class BatchUploadTask {


    /**
     * Phase of the current file. IDLE means no batch is running, and socket callbacks check it to
     * ignore events after stopTask. The two *_SEND states are the only phases in which an ack
     * timeout is accepted, and the ack dispatcher uses them to decide how to read an ack.
     */
    public enum BatchUploadTaskStatus {
        IDLE, INIT,
        START_ORDER_SEND,
        START_ORDER_ACK,
        END_ORDER_SEND,
        END_ORDER_ACK,
        WEB_SOCKET_CREATE,
        UPLOADING
    }

    private static final String TAG = BatchUploadTask.class.getSimpleName();


    /**
     * Written into every order; getStartOrder returns null for any other version.
     */
    private final int PROTOCOL_VERSION = 2;
    /**
     * segment size
     */
    private int fileSegmentSize = FILE_SEGMENT_SIZE;
    /**
     * Pause in milliseconds between binary segments; the constructor replaces it from the segment
     * coefficient, and Uploading clamps it again.
     */
    private int uploadInterval = 100;
    /**
     * Starts at 1 so that the constructor's multiplication leaves it equal to the configured cache
     * size.
     */
    private int cacheSize = 1;
    /**
     * Number of whole segments that fit in the cache, as computed by getCacheLength.
     */
    private int cacheLength;
    /**
     * Owns the looper on which timeouts, acks, socket creation and worker reports run; stopTask
     * quits it.
     */
    private final HandlerThread mHandlerThread;
    /**
     * Null after stopTask, which is why the callbacks and the worker check it before posting.
     */
    private Handler mHandler;
    private List<InternalCloudFile> mUploadFiles; // all upload file

    private IWebSocket mWebSocket;

    private CloudFileConfig mConfig;

    private UploadSummaryAdapter mSummaryAdapter;

    /**
     * Zero-based position of the file in progress. Orders carry it as fileIndex plus one, and only
     * the per-file success and error handlers advance it.
     */
    private int mCurrentFileIndex;
    private int mTotalFilesCount;
    private InternalCloudFile mCurrentUploadFile;

    /**
     * Written mostly on the handler thread and read inside the socket callbacks; IDLE doubles as
     * the stopped flag.
     */
    private BatchUploadTaskStatus mCurrentStatus = BatchUploadTaskStatus.IDLE;

    /**
     * Worker streaming the current file; pushFileToTask replaces it for each file and stopTask
     * cancels it.
     */
    private Uploading mTask;

    // web socket reConn
    private int mReconnectSocketCount;

    /**
     * Message codes for mHandler; handleTimeoutMessage dispatches each of them, not only the
     * timeout ones.
     */
    private static final int MSG_UPLOAD_FILE = 103;
    private static final int MSG_UPLOAD_ERROR = 104;
    private static final int MSG_CREATE_SOCKET = 105;
    private static final int MSG_START_ACK_TIMEOUT = 106;
    private static final int MSG_SEND_END_ORDER = 108;
    private static final int MSG_ORDER_ACK = 109;
    private static final int MSG_UPLOAD_FAIL = 110;
    private static final int MSG_END_ACK_TIMEOUT = 111;

    // max web socket connect times
    private static final int RECONNECT_WEB_SOCKET_MAX = 10;
    // after 2.5 seconds connect web—socket again
    private static final int RECONNECT_WEB_SOCKET_INTERVAL = 2500;

    private static final int FILE_SEGMENT_SIZE = 1024;  // default value in bytes

    /*
     * retry counters for the start and end orders when their ack times out,
     * maximum send count is 5.
     */
    private int sendStartOrderCount;
    private int sendEndOrderCount;

    /**
     * Compared with the retry counter's value before it is incremented; see handleOrderTimeout for
     * the resulting count.
     */
    private static final int SEND_END_ORDER_MAX = 5;
    private static final int SEND_START_ORDER_MAX = 5;

    /**
     * Keys and fixed values of the outgoing orders. Ack fields are read by getOrderBean under
     * their own literal names.
     */
    private static final String KEY_PROTOCOL_VERSION = "version";
    private static final String KEY_ORDER_FILE_NAME = "fileName";
    private static final String KEY_ORDER_FILE_SIZE = "fileSize";
    private static final String KEY_ORDER_FILE_TYPE = "mimeType";
    private static final String KEY_ORDER_FILE_BID = "bid";
    private static final String KEY_ORDER_FILE_CID = "cid";
    private static final String KEY_ORDER_FILE_MD5 = "md5sum";
    private static final String KEY_ORDER_FILE_IMAGE_TYPE = "imageType";
    private static final String KEY_ORDER_TYPE = "type";
    private static final String KEY_ORDER_TYPE_UPLOAD = "upload_image";
    private static final String KEY_ORDER_CODE = "code";
    private static final String KEY_ORDER_CODE_START = "start";
    private static final String KEY_ORDER_CODE_END = "end";
    private static final String KEY_CURRENT_FILE_INDEX = "fileIndex";
    private static final String KEY_UPLOAD_FILE_COUNT = "totalFiles";

    /**
     * Empty list of picture.
     */
    private static final int ERROR_FILE_EMPTY = 10;

    /**
     * BatchUpload currentStatus cannot support start().
     */
    private static final int ERROR_BATCH_STATUS = 11;

    /**
     * Reconnect the uploaded websocket more than {@link #RECONNECT_WEB_SOCKET_MAX} times
     */
    private static final int ERROR_WEBSOCKET_RETRY_MAX = 12;

    /**
     * WebSocket disconnected.
     */
    private static final int ERROR_WEBSOCKET_DISCONNECT = 13;

    /**
     * Ack timeout after retry.
     */
    private static final int ERROR_ORDER_RETRY_MAX = 14;

    /**
     * Web-socket error or file IO error when uploading file.
     */
    private static final int ERROR_UPLOAD = 15;

    /**
     * Order ack of type "ignore" received.
     */
    private static final int ERROR_ACK_IGNORE = 16;

    /**
     * Order ack reports that upload is unable.
     */
    private static final int ERROR_ACK_UNABLE = 17;

    /**
     * WebSocket is null when send is upload order.
     */
    private static final int ERROR_WEBSOCKET_NULL = 18;

    /**
     * File is null or size validate error when uploading file.
     */
    public static final int ERROR_FILE_CHECK = 19;

    /**
     * Asked in onDisconnect whether a server-side hang-up may continue; it is also handed to the
     * summary adapter, and stopTask clears it.
     */
    private IUploadSummaryListener mListener;

    /**
     * Derives the segment size, inter-segment pause and cache length from the config before
     * anything is sent, and starts the handler thread so messages can be posted as soon as start()
     * runs. Example: a segment count of 4 and a coefficient of 12 give 4096-byte segments and a 20
     * ms pause.
     */
    public BatchUploadTask(IWebSocket webSocket, CloudFileConfig config) {
        mWebSocket = webSocket;
        mConfig = config;

        fileSegmentSize = getFileSegmentSize(mConfig.getFileSegmentCount());
        uploadInterval = getUploadInterval(mConfig.getFileSegmentCoefficient());
        cacheSize *= mConfig.getFileCacheSize();
        // Integer division by the segment size, so a configured segment count of 0 throws
        // ArithmeticException here.
        cacheLength = getCacheLength(fileSegmentSize, cacheSize);
        LogUtils.d(TAG, "cloud-file: fileSegmentSize:" + fileSegmentSize + "; uploadInterval:" + uploadInterval);

        mReconnectSocketCount = 0;

        mSummaryAdapter = new UploadSummaryAdapter();

        // One looper thread runs timeouts, acks, socket creation and worker reports one at a time,
        // so these steps never interleave with each other.
        mHandlerThread = new HandlerThread("UploadTaskV2");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleTimeoutMessage(msg);
            }
        };
    }

    /**
     * start the upload task
     *
     * @param uploadFiles files to be uploaded
     * @param listener    for upload summary report
     */
    public void start(List<InternalCloudFile> uploadFiles, IUploadSummaryListener listener) {
        // The listener is set before validation so that the empty-list and wrong-status errors
        // below also reach it through the adapter.
        mSummaryAdapter.setUploadSummaryListener(listener);
        mListener = listener;

        if (uploadFiles == null || uploadFiles.size() == 0) {
            LogUtils.d(TAG, "BatchUpload file list is null or size = 0");
            uploadError(ERROR_FILE_EMPTY, "BatchUpload file list is null or size = 0");
            return;
        }

        // A call made while a batch is running reports ERROR_BATCH_STATUS, and because uploadError
        // calls stopTask, the running batch is stopped as well.
        if (mCurrentStatus != BatchUploadTaskStatus.IDLE) {
            LogUtils.d(TAG, "BatchUpload currentStatus cannot support start");
            uploadError(ERROR_BATCH_STATUS, "BatchUpload currentStatus cannot support start");
            return;
        }

        // The caller's list is copied, so later changes to it do not affect this batch.
        if (mUploadFiles == null) {
            mUploadFiles = new ArrayList<>();
        } else {
            mUploadFiles.clear();
        }

        mUploadFiles.addAll(uploadFiles);
        mCurrentStatus = BatchUploadTaskStatus.INIT;
        mTotalFilesCount = mUploadFiles.size();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", "upload_config");
            jsonObject.put("file_segment_coefficient", mConfig.getFileSegmentCoefficient());
            jsonObject.put("file_segment_size", fileSegmentSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CountlyUtil.recordEvent("12607", jsonObject.toString());

        // The first start order is built and sent on the caller's thread.
        mCurrentFileIndex = 0;
        processNextFile();
    }

    /**
     * upload next file
     */
    private void processNextFile() {
        // Past the last index the batch is finished: the adapter is told once, then stopTask
        // closes the socket and the thread. An empty batch never reaches this point, because
        // start() rejects it.
        if (mCurrentFileIndex >= mTotalFilesCount) {
            mSummaryAdapter.onComplete();
            stopTask();
            return;
        }

        // The file is read from the list by index, which lets onConnect restart the same file
        // after a reconnect.
        mCurrentUploadFile = mUploadFiles.get(mCurrentFileIndex);

        prepareSendStartOrder();
    }

    private void prepareSendStartOrder() {
        LogUtils.d(TAG, "cloud-file: sendStartOrder");

        mCurrentStatus = BatchUploadTaskStatus.START_ORDER_SEND;

        // An unusable file is reported and skipped by recursing through processNextFile. A batch
        // made only of such files completes without any order being sent.
        if (mCurrentUploadFile == null || !mCurrentUploadFile.isAvailable(CloudOperation.UPLOAD)) {
            LogUtils.d(TAG, "cloud-file: upload file is null or param is not available");
            handleUploadFileError(mCurrentStatus, -1, "upload file is null or param is not available");
            return;
        }

        String order = getStartOrder(PROTOCOL_VERSION);
        CountlyUtil.recordEvent("12607", "start order:" + order);

        if (TextUtils.isEmpty(order)) {
            handleUploadFileError(mCurrentStatus, -1, "create start order error");
            return;
        }

        // No timeout is armed when sendOrder has requested a socket instead; the start order is
        // then sent again from onConnect through processNextFile.
        if (sendOrder(order)) {
            Message message = Message.obtain();
            message.what = MSG_START_ACK_TIMEOUT;
            message.obj = order;
            mHandler.sendMessageDelayed(message, mConfig.getAckTimeout());
        }
    }

    /**
     * Returns false only when the upload socket is not connected, after queuing MSG_CREATE_SOCKET.
     * Callers arm an ack timeout only when it returns true.
     */
    private boolean sendOrder(String order) {
        boolean isWebSocketActive = isWebSocketActive(mWebSocket, WebSocketManager.WebSocketType.TYPE_UPLOAD);
        if (!isWebSocketActive) {
            LogUtils.d(TAG, "cloud-file: batch upload task:web-socket is not active: create socket");
            mHandler.sendEmptyMessage(MSG_CREATE_SOCKET);
            return false;
        }

        if (mWebSocket != null) {
            mWebSocket.sendTextMessage(WebSocketManager.WebSocketType.TYPE_UPLOAD, order);
            LogUtils.d(TAG, "cloud-file: order: " + order);
        } else {
            CountlyUtil.recordErrorEvent("WebSocket is null when sendOrder called");
        }
        return true;
    }

    private void prepareSendEndOrder() {
        mCurrentStatus = BatchUploadTaskStatus.END_ORDER_SEND;

        LogUtils.d(TAG, "cloud-file: sendFinishOrder");

        // The end order names the current file and its one-based position, using the same index as
        // its start order.
        String endOrder = getEndOrder(mCurrentUploadFile);
        if (TextUtils.isEmpty(endOrder)) {
            handleUploadFileError(mCurrentStatus, -1, "create end order error");
            return;
        }

        // Same pattern as the start order: the timeout message carries the exact order string so
        // that a retry resends it unchanged.
        if (sendOrder(endOrder)) {
            Message message = Message.obtain();
            message.what = MSG_END_ACK_TIMEOUT;
            message.obj = endOrder;
            mHandler.sendMessageDelayed(message, mConfig.getAckTimeout());
        }
    }

    /**
     * Marks the task as creating a socket and opens it. The callbacks below do not run the
     * protocol themselves; they post work back to mHandler.
     */
    private void createPipe() {
        mCurrentStatus = BatchUploadTaskStatus.WEB_SOCKET_CREATE;
        mConfig.url = mConfig.url + "&act=1&proto=4";
        mWebSocket.connect2Upload(mConfig.url, new WebSocketManager.SimpleTransmissionConnectionHandler() {

            @Override
            public void onConnect(boolean sessionPresent) {
                LogUtils.d(TAG, "cloud-file: " + "upload web-socket is connect");
                // After stopTask the status is IDLE, so a late connect does nothing.
                if (mCurrentStatus == BatchUploadTaskStatus.IDLE) {
                    String message = "upload web-socket is connect" + ", but task status is IDLE not run";
                    LogUtils.d(TAG, "cloud-file: " + message);
                    return;
                }
                // After connecting, the current file is restarted from its start order, on the
                // handler thread like every other step. The index is unchanged, so no file is skipped.
                Handler handler = mHandler;
                // The field is copied to a local so that the null check and the post use the same
                // reference even if stopTask clears the field.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            processNextFile();
                        }
                    });
                }
            }

            @Override
            public void onDisconnect(int code, String reason, boolean remoteClose) {
                // The task's own close after stopTask is no failure of the batch.
                if (mCurrentStatus == BatchUploadTaskStatus.IDLE) {
                    return;
                }
                // 6: connection failed by server error
                if (code == 6) {
                    String hangUpMsg = "web-socket connect fail by server error: " + reason;
                    LogUtils.d(TAG, "cloud-file: " + hangUpMsg);

                    // Without a listener, or when onHangUp returns false, the batch stops. When it
                    // returns true, nothing is scheduled here.
                    boolean isAllow = false;
                    if (mListener != null) {
                        isAllow = mListener.onHangUp();
                    }
                    String allowMsg = "is allow web-socket reconnect: " + isAllow;
                    LogUtils.d(TAG, "cloud-file: " + allowMsg);

                    if (!isAllow) {
                        String message = "upload web-socket is disconnect: " + reason;
                        LogUtils.d(TAG, "cloud-file: " + message);
                        uploadError(ERROR_WEBSOCKET_DISCONNECT, "upload socket disconnect");
                    }
                } else {
                    String message = "web-socket connect onDisconnect: " + reason + "---code:" + code;
                    LogUtils.d(TAG, "cloud-file: " + message);
                    // Any other code schedules a new connection 2.5 s later, at most ten times;
                    // the counter is reset only when an end order is acknowledged. Example: the
                    // eleventh disconnect since the last completed file stops the batch with
                    // ERROR_WEBSOCKET_RETRY_MAX.
                    if (mReconnectSocketCount < RECONNECT_WEB_SOCKET_MAX && mHandler != null) {
                        mReconnectSocketCount++;
                        Message msg = mHandler.obtainMessage();
                        msg.what = MSG_CREATE_SOCKET;
                        mHandler.sendMessageDelayed(msg, RECONNECT_WEB_SOCKET_INTERVAL);
                        String reconnectMsg = "WebSocket is not active when send start upload order, after 2.5s recheck web-socket, reconnect count: " + mReconnectSocketCount;
                        LogUtils.d(TAG, "cloud-file: " + reconnectMsg);
                        CountlyUtil.recordErrorEvent("WebSocket is not active when send start upload order");
                    } else {
                        String errorMessage = "upload task: reconnect upload ws over max count:" + mReconnectSocketCount;
                        uploadError(ERROR_WEBSOCKET_RETRY_MAX, errorMessage);
                        LogUtils.e(TAG, "cloud-file: " + errorMessage);
                    }
                }
            }

            @Override
            public void onMessage(String message) {
                LogUtils.e(TAG, "cloud-file: upload onMessage =" + message);
                // Text frames are only forwarded here. Parsing them on the handler thread orders
                // each ack with the timeout it cancels.
                if (mHandler != null) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = MSG_ORDER_ACK;
                    msg.obj = message;
                    mHandler.sendMessage(msg);
                }
            }

            // Binary frames from the server are ignored.
            @Override
            public void onMessage(byte[] data, boolean binary) {

            }

            @Override
            public void onHeartBeatSuccess() {

            }
        });
    }

    /**
     * A null socket counts as inactive.
     */
    private boolean isWebSocketActive(IWebSocket webSocket, WebSocketManager.WebSocketType type) {
        return webSocket != null && webSocket.isConnect(type);
    }

    /**
     * Builds the start order describing the current file. It returns null for a null file, a
     * version other than PROTOCOL_VERSION or any exception, and prepareSendStartOrder treats null
     * as a per-file error. Example: the second of three files is sent with fileIndex 2 and
     * totalFiles 3.
     */
    private String getStartOrder(int version) {
        if (mCurrentUploadFile == null) {
            LogUtils.e(TAG, "Invalid parameters: upload file is null");
            return null;
        }

        if (version != PROTOCOL_VERSION) {
            LogUtils.e(TAG, "Unsupported protocol version: " + version);
            return null;
        }

        try {
            JSONObject orderObject = new JSONObject();
            orderObject.put(KEY_PROTOCOL_VERSION, PROTOCOL_VERSION);
            orderObject.put(KEY_ORDER_TYPE, KEY_ORDER_TYPE_UPLOAD);
            orderObject.put(KEY_ORDER_CODE, KEY_ORDER_CODE_START);

            orderObject.put(KEY_ORDER_FILE_NAME, mCurrentUploadFile.getName());
            orderObject.put(KEY_ORDER_FILE_IMAGE_TYPE, mCurrentUploadFile.getImageType());
            orderObject.put(KEY_ORDER_FILE_TYPE, mCurrentUploadFile.type);
            orderObject.put(KEY_ORDER_FILE_SIZE, mCurrentUploadFile.fileSize);
            orderObject.put(KEY_ORDER_FILE_MD5, mCurrentUploadFile.md5);
            orderObject.put(KEY_ORDER_FILE_BID, mConfig.bid);
            orderObject.put(KEY_ORDER_FILE_CID, mConfig.cid);
            orderObject.put(KEY_CURRENT_FILE_INDEX, mCurrentFileIndex + 1);
            orderObject.put(KEY_UPLOAD_FILE_COUNT, mTotalFilesCount);

            return orderObject.toString();
        } catch (Exception e) {
            LogUtils.e(TAG, "Failed to generate  start order: " + e.getMessage());
            return null;
        }

    }

    /**
     * Same envelope as the start order with code end, but carrying only the file name and
     * position. A JSONException is printed and the object filled so far is still returned, so null
     * comes back only for a null file.
     */
    private String getEndOrder(InternalCloudFile uploadFile) {
        if (uploadFile == null) {
            LogUtils.e(TAG, "Invalid parameters: upload file is null");
            return null;
        }

        JSONObject orderObject = null;
        try {
            orderObject = new JSONObject();
            orderObject.put(KEY_PROTOCOL_VERSION, PROTOCOL_VERSION);
            orderObject.put(KEY_ORDER_TYPE, KEY_ORDER_TYPE_UPLOAD);
            orderObject.put(KEY_ORDER_CODE, KEY_ORDER_CODE_END);
            orderObject.put(KEY_ORDER_FILE_NAME, uploadFile.getName());
            orderObject.put(KEY_CURRENT_FILE_INDEX, mCurrentFileIndex + 1);
            orderObject.put(KEY_UPLOAD_FILE_COUNT, mTotalFilesCount);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return (orderObject == null) ? null : orderObject.toString();
    }

    /**
     * only handle fileInfo error or upload file fail
     */
    private void handleUploadFileError(BatchUploadTaskStatus status, int errorCode, String error) {
        LogUtils.e(TAG, "handleUploadFileError error: " + error);
        mSummaryAdapter.onFileError(mCurrentUploadFile, status, errorCode, error);
        mCurrentFileIndex++;
        processNextFile();
    }

    /**
     * Reached after an acknowledged end order, or after a start ack that already reports success,
     * in which case no bytes are streamed for the file.
     */
    private void handleUploadFileSuccess(InternalCloudFile uploadFile) {
        LogUtils.e(TAG, "handleUploadFileSuccess: " + uploadFile);
        mSummaryAdapter.onFileSuccess(uploadFile);
        mCurrentFileIndex++;
        processNextFile();
    }

    /**
     * 上传状态是否正常
     *
     * @return status
     */
    public int getStatus() {
        // Returns 0 in every case; the current status only goes to the log.
        int status = 0;
        LogUtils.d(TAG, "cloud-file: upload task status: " + mCurrentStatus);
        return status;
    }


    /**
     * Is there a task currently executing
     *
     * @return Boolean
     */
    public boolean isRunning() {
        // True from start() until stopTask, including while waiting for a reconnect.
        return mCurrentStatus != BatchUploadTaskStatus.IDLE;
    }

    /**
     * The status is set to IDLE before the socket is closed, so the resulting onDisconnect and any
     * late onConnect return early instead of reporting an error or restarting a file. Pending
     * messages are dropped and the looper quits, so no timeout fires afterwards. The handler and
     * socket fields are then cleared; the worker and the callbacks check them before use.
     */
    public void stopTask() {
        mCurrentStatus = BatchUploadTaskStatus.IDLE;

        LogUtils.d(TAG, "cloud-file: " + "batch_upload task is stop");
        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }

        if (mWebSocket != null) {
            mWebSocket.disconnect2Upload();
        }

        if (mUploadFiles != null) {
            mUploadFiles.clear();
            mUploadFiles = null;
        }

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.getLooper().quit();
            mHandler = null;
        }

        mWebSocket = null;
        mListener = null;
    }

    private void handlerAckTimeOut(String order) {
        // Only the two *_SEND phases may time out. A timeout seen in any other phase stops the
        // whole batch as an internal error.
        if (mCurrentStatus != BatchUploadTaskStatus.START_ORDER_SEND && mCurrentStatus != BatchUploadTaskStatus.END_ORDER_SEND) {
            handleInvalidStatus();
            return;
        }

        if (mCurrentStatus == BatchUploadTaskStatus.START_ORDER_SEND) {
            handleOrderTimeout(order, true);
        } else {
            handleOrderTimeout(order, false);
        }
    }

    private void handleInvalidStatus() {
        CountlyUtil.recordErrorEvent("unknow upload status when onTimeOut, mStatus=" + mCurrentStatus);
        uploadError(ERROR_BATCH_STATUS, "Upload stop by internal error");
        String message = "upload status is wrong when onTimeOut, mStatus=" + mCurrentStatus;
        LogUtils.d(TAG, "cloud-file: " + message);
    }

    private void handleOrderTimeout(String order, boolean isStartOrder) {
        // The counter's value before the increment is compared. With a maximum of 5, the timeouts
        // seen at counts 0 to 4 each resend the order, and the sixth timeout stops the batch. Both
        // counters are zeroed only in onEndOrderAck, so timeouts on a file that never reaches an
        // end ack count toward the next file.
        int retryCount = isStartOrder ? sendStartOrderCount++ : sendEndOrderCount++;
        int maxRetryCount = isStartOrder ? SEND_START_ORDER_MAX : SEND_END_ORDER_MAX;

        if (retryCount < maxRetryCount) {
            handleRetry(order, isStartOrder, retryCount);
        } else {
            handleMaxRetriesExceeded(isStartOrder);
        }
    }

    /**
     * Resends the identical order string and arms a fresh timeout of the same kind. If the socket
     * is down, sendOrder queues a reconnect instead and no timeout is armed.
     */
    private void handleRetry(String order, boolean isStartOrder, int retryCount) {
        String message = (isStartOrder ? "start" : "end") + " order ack is timeout and retry, retry count:" + retryCount;
        LogUtils.d(TAG, "cloud-file: " + message);
        if (sendOrder(order)) {
            Message msg = Message.obtain();
            msg.what = isStartOrder ? MSG_START_ACK_TIMEOUT : MSG_END_ACK_TIMEOUT;
            msg.obj = order;
            mHandler.sendMessageDelayed(msg, mConfig.getAckTimeout());
        }
    }

    private void handleMaxRetriesExceeded(boolean isStartOrder) {
        String message = (isStartOrder ? "start" : "end") + " order ack is time out after retry max count";
        CountlyUtil.recordErrorEvent(message);
        uploadError(ERROR_ORDER_RETRY_MAX, message);
        LogUtils.d(TAG, "cloud-file: " + message);
    }

    /**
     * Batch-level failure, unlike handleUploadFileError: after reporting, stopTask ends the batch
     * and the remaining files are not attempted.
     */
    private void uploadError(int code, String error) {
        LogUtils.d(TAG, "cloud-file: " + error);
        if (mSummaryAdapter != null) {
            mSummaryAdapter.onError(code, error);
        }
        stopTask();
    }

    private void handleTimeoutMessage(Message msg) {
        // Dispatches every message code of the task, each on the handler thread. Failed worker
        // reports split into two kinds: MSG_UPLOAD_FAIL skips only the current file, while
        // MSG_UPLOAD_ERROR stops the batch.
        switch (msg.what) {
            case MSG_START_ACK_TIMEOUT:
            case MSG_END_ACK_TIMEOUT:
                handlerAckTimeOut((String) msg.obj);
                break;
            case MSG_UPLOAD_FILE:
                pushFileToTask(mCurrentUploadFile);
                break;
            case MSG_CREATE_SOCKET:
                createPipe();
                break;
            case MSG_SEND_END_ORDER:
                prepareSendEndOrder();
                break;
            case MSG_ORDER_ACK:
                orderAckDispatcher(msg.obj != null ? msg.obj.toString() : null);
                break;
            case MSG_UPLOAD_ERROR:
                uploadError(ERROR_UPLOAD, msg.obj != null ? msg.obj.toString() : "");
                break;
            case MSG_UPLOAD_FAIL:
                handleUploadFileError(mCurrentStatus, ERROR_UPLOAD, msg.obj != null ? msg.obj.toString() : "");
        }
    }


    /**
     * Reads one server text frame. It first cancels the timeout of the current phase, then checks
     * the ignore, unable and error flags, then acts by phase. In START_ORDER_SEND a success ack
     * completes the file without streaming and a ready ack starts streaming. In END_ORDER_SEND
     * only a success ack completes the file; anything else fails it.
     */
    private void orderAckDispatcher(String orderAck) {
        if (TextUtils.isEmpty(orderAck)) {
            String error = "order ack is null when mStatus=" + mCurrentStatus;
            handleUploadFileError(mCurrentStatus, -1, "Upload taks is stop by internal error");
            String message = error;
            LogUtils.d(TAG, "cloud-file: " + message);
            return;
        }

        // A plain substring test on the raw text, made before parsing. Frames that pass neither
        // test are dropped, and the pending timeout stays armed.
        if (!orderAck.contains(KEY_ORDER_TYPE_UPLOAD) && !orderAck.contains("ignore")) {
            LogUtils.e(TAG, "cloud-file: is not upload message:" + orderAck);
            return;
        }

        AckOrderBean orderBean = getOrderBean(orderAck);
        if (orderBean == null) {
            String message = "json parse error: " + orderAck;
            LogUtils.d(TAG, "cloud-file: " + message);
            handleUploadFileError(mCurrentStatus, -1, message);
            return;
        }

        // The timeout is removed before the ack is judged, so even an error ack stops further
        // resends of that order.
        if (mCurrentStatus == BatchUploadTaskStatus.START_ORDER_SEND && mHandler != null) {
            mHandler.removeMessages(MSG_START_ACK_TIMEOUT);
        }

        if (mCurrentStatus == BatchUploadTaskStatus.END_ORDER_SEND && mHandler != null) {
            mHandler.removeMessages(MSG_END_ACK_TIMEOUT);
        }

        if (TextUtils.equals(orderBean.type, "ignore")) {
            uploadError(ERROR_ACK_IGNORE, orderBean.message);
        }

        // disable
        if (orderBean.isUnable()) {
            // An unable ack ends the whole batch, not just this file.
            String message = "upload is enable: " + orderBean.code + "[" + orderBean.message + "]";
            LogUtils.d(TAG, "cloud-file: " + message);
            uploadError(ERROR_ACK_UNABLE, message);
            return;
        }

        // error
        if (orderBean.isUploadError()) {
            // The error text is prefixed with the cid when one is set: a cid of abc, code 5 and
            // message busy give abc-5[busy].
            StringBuffer errorMsg = new StringBuffer();
            if (mConfig != null && !TextUtils.isEmpty(mConfig.cid)) {
                errorMsg.append(mConfig.cid).append("-");
            }

            errorMsg.append(orderBean.code).append("[").append(orderBean.message).append("]");

            String errorMessage = errorMsg.toString();
            LogUtils.d(TAG, "cloud-file: " + errorMessage);
            handleUploadFileError(mCurrentStatus, -1, errorMessage);
            return;
        }

        if (mCurrentStatus == BatchUploadTaskStatus.START_ORDER_SEND) {
            if (orderBean.isUploadSuccess()) {
                handleUploadFileSuccess(mCurrentUploadFile);
            } else if (orderBean.isUploadReady()) {
                onStartOrderAck();
            }
        } else if (mCurrentStatus == BatchUploadTaskStatus.END_ORDER_SEND) {
            if (orderBean.isUploadSuccess()) {
                onEndOrderAck();
            } else {
                String message = "sdk upload success but receive rom error. [type:" + orderBean.type + "][code:" + orderBean.code + "][message:" + orderBean.message + "]";
                LogUtils.d(TAG, "cloud-file: " + message);
                CountlyUtil.recordErrorEvent(message);
                handleUploadFileError(mCurrentStatus, -1, message);
            }
        }
    }

    /**
     * A ready ack streams the file only if the upload socket is still connected. Otherwise a new
     * socket is requested, and its onConnect restarts this file from the start order.
     */
    private void onStartOrderAck() {
        mCurrentStatus = BatchUploadTaskStatus.START_ORDER_ACK;
        if (mWebSocket == null) {
            uploadError(ERROR_WEBSOCKET_NULL, "web-socket is null, to upload task is stop");
            LogUtils.d(TAG, "cloud-file: " + "web-socket is null, to upload task is stop");
            return;
        }
        // OK
        if (mWebSocket.isConnect(WebSocketManager.WebSocketType.TYPE_UPLOAD)) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(MSG_UPLOAD_FILE);
            } else {
                CountlyUtil.recordErrorEvent("Handler is null when send MSG_UPLOAD_FILE message");
            }
        } else {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(MSG_CREATE_SOCKET);
            } else {
                CountlyUtil.recordErrorEvent("Handler is null when send MSG_CREATE_SOCKET message");
            }
        }
    }

    /**
     * A fully acknowledged file resets the start, end and reconnect counters, so those limits
     * apply only to the stretch since the last completed file.
     */
    private void onEndOrderAck() {
        sendStartOrderCount = 0;
        sendEndOrderCount = 0;
        mReconnectSocketCount = 0;
        mCurrentStatus = BatchUploadTaskStatus.END_ORDER_ACK;
        LogUtils.d(TAG, "cloud-file: uploaded file success");

        handleUploadFileSuccess(mCurrentUploadFile);
    }

    /**
     * A worker that has already left PENDING is cancelled, because its loop otherwise keeps
     * polling for files. The file is also passed to executeOnExecutor, but doInBackground ignores
     * its arguments and receives the file only through push, after the task is already running.
     */
    private void pushFileToTask(InternalCloudFile uploadFile) {
        mCurrentStatus = BatchUploadTaskStatus.UPLOADING;
        LogUtils.d(TAG, "pushFileToTask");
        if (mTask != null && mTask.getStatus() != AsyncTask.Status.PENDING) {
            mTask.cancel(true);
            mTask = null;
        }

        mTask = new Uploading(uploadInterval);
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uploadFile);
        mTask.push(uploadFile);
    }


    /**
     * Parses an order ack.
     *
     * @param ack json string
     * @return AckOrder
     */
    private AckOrderBean getOrderBean(String ack) {
        // The bean is created before parsing, so malformed JSON yields a bean with default fields
        // rather than null. Each field is set only when its key is present.
        AckOrderBean orderBean = null;
        try {
            orderBean = new AckOrderBean();
            JSONObject jsonObject = new JSONObject(ack);
            if (jsonObject.has("version")) {
                orderBean.version = jsonObject.optInt("version");
            }
            if (jsonObject.has("type")) {
                orderBean.type = jsonObject.optString("type");
            }
            if (jsonObject.has("code")) {
                orderBean.code = jsonObject.optString("code");
            }
            if (jsonObject.has("message")) {
                orderBean.message = jsonObject.optString("message");
            }
            if (jsonObject.has("fileName")) {
                orderBean.fileName = jsonObject.optString("fileName");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return orderBean;
    }

    /**
     * Streams queued files as binary frames on the AsyncTask thread pool and reports outcomes
     * through publishProgress. onProgressUpdate runs on the main thread and turns each report into
     * a message for mHandler.
     */
    class Uploading extends AsyncTask<Object, Integer, Boolean> {
        private static final int FILE_NOT_EXISTS = 100;
        private static final int WEB_SOCKET_NULL = 101;
        private static final int CATCH_EXCEPTION = 102;
        private static final int FILE_UPLOAD_COMPLETE = 103;

        /**
         * Filled by push on the handler thread and drained by doInBackground on a pool thread,
         * hence the copy-on-write list.
         */
        private final CopyOnWriteArrayList<InternalCloudFile> files = new CopyOnWriteArrayList<>();
        private int interval;
        private boolean isStop = false;
        private InternalCloudFile mFile;
        private long costTime;

        /**
         * Values of 0 or below, or above 100, become 100 ms. Example: a coefficient above 20, for
         * which getUploadInterval returns 0, still gets a 100 ms pause.
         */
        public Uploading(int interval) {
            this.interval = interval;
            if (interval <= 0 || interval > 100) {
                this.interval = 100;
            }
        }

        @Override
        protected Boolean doInBackground(Object... objects) {
            LogUtils.d(TAG, "doInBackground, isStop:" + isStop);
            // Polls the queue without sleeping while it is empty. The loop ends only when isStop
            // is set, by cancellation or a missing socket, or by the return taken when the task is
            // cancelled.
            while (true) {
                if (isStop) {
                    break;
                }

                if (isCancelled()) {
                    isStop = true;
                    String message = "cloud-file: stop waiting for file to upload because is canceled.";
                    LogUtils.d(TAG, message);
                    return true;
                }

                if (files.size() == 0) {
                    continue;
                }

                mFile = files.remove(0);

                long fileSize = (mFile == null) ? -1 : mFile.fileSize;
                String fileName = (mFile == null) ? null : mFile.getName();
                String filePath = (mFile == null) ? null : mFile.getPath();
                //校验
                if (mFile == null || fileSize < FILE_SEGMENT_SIZE || TextUtils.isEmpty(fileName) || TextUtils.isEmpty(filePath)) {
                    String errorMsg;
                    if (mFile == null) {
                        errorMsg = "mFile is null when get from list";
                    } else if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(filePath)) {
                        errorMsg = "fileName is null or filePath is null when get from list";
                    } else {
                        errorMsg = "file size is not validate when get from list";
                    }
                    JSONObject errorObj = new JSONObject();
                    try {
                        errorObj.put("error_action", "Uploading doInBackground");
                        errorObj.put("error_msg", errorMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    CountlyUtil.recordErrorEvent(errorObj.toString());
                    publishProgress(FILE_NOT_EXISTS);
                    LogUtils.d(TAG, "cloud-file: " + errorMsg);
                    continue;
                }

                String msg = "file size: " + fileSize;
                LogUtils.d(TAG, "cloud-file: " + msg);

                // Path and name are joined without a separator, so the path must already end with
                // one.
                File file = new File(filePath + fileName);
                if (!file.exists()) {
                    publishProgress(FILE_NOT_EXISTS);
                    String missingFileMsg = "file is null when uploading";
                    LogUtils.d(TAG, "cloud-file: " + missingFileMsg);
                    continue;
                }

                byte[] buf;
                // The buffer holds one segment, or the whole file when the file is smaller than a
                // segment.
                if (fileSize < fileSegmentSize) {
                    buf = new byte[(int) fileSize];
                } else {
                    buf = new byte[fileSegmentSize];
                }

                // send file data content
                FileInputStream in = null;
                try {
                    int size;
                    in = new FileInputStream(file);
                    int dataSize = 0;

                    // Each pass sends the whole buffer, and the resize below keeps a short last
                    // read from sending stale bytes. Example: a 2500-byte file with 1024-byte
                    // segments goes out as 1024, 1024 and 452 bytes.
                    size = in.read(buf);

                    long uploadStartTime = System.currentTimeMillis();
                    while (size > 0) {
                        if (isCancelled()) {
                            String message = "cloud-file: file uploading is stop running because is canceled.";
                            LogUtils.d(TAG, message);
                            return true;
                        }

                        // Checked for every segment because stopTask can clear the field while a
                        // file is streaming.
                        if (mWebSocket == null) {
                            publishProgress(WEB_SOCKET_NULL);
                            isStop = true;
                            break;
                        }

                        mWebSocket.sendBinaryMessage(WebSocketManager.WebSocketType.TYPE_UPLOAD, buf);
                        dataSize += size;
                        String message = "uploading file data size: " + dataSize;
                        LogUtils.d(TAG, "cloud-file: " + message);

                        // After the constructor's clamp the interval is between 1 and 100, so
                        // every segment, including the last one, is followed by a pause.
                        if (interval >= 0) {
                            Thread.sleep(interval);
                        }

                        size = in.read(buf);
                        // refresh 'size' bytes array for last buffer
                        if (size > 0 && size < buf.length) {
                            byte[] newBuf = new byte[size];
                            System.arraycopy(buf, 0, newBuf, 0, size);
                            buf = newBuf;
                        }
                    }
                    // Covers only the streaming loop, pauses included; opening the file and the
                    // first read come before the start time.
                    costTime = System.currentTimeMillis() - uploadStartTime;
                    LogUtils.d(TAG, "cloud-file: file upload finish, cost time: " + costTime);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("file_segment_coefficient", mConfig.getFileSegmentCoefficient());
                        jsonObject.put("file_segment_size", fileSegmentSize);
                        jsonObject.put("file_size", fileSize);
                        jsonObject.put("upload_cost", costTime);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    CountlyUtil.recordEvent("12607", jsonObject.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                    publishProgress(CATCH_EXCEPTION);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    publishProgress(CATCH_EXCEPTION);
                } finally {
                    // The finally block runs on every exit from the try block, including errors
                    // and the cancelled return. FILE_UPLOAD_COMPLETE is therefore published after
                    // an error report as well, and AsyncTask does not deliver progress published
                    // after cancellation.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    publishProgress(FILE_UPLOAD_COMPLETE);
                }
            }

            LogUtils.d(TAG, "cloud-file: uploading task is finish");
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // A missing or undersized file fails only this file. A missing socket, an I/O error or
            // an interrupt stops the batch. Completion schedules the end order 2 s later.
            switch (values[0]) {
                case FILE_NOT_EXISTS:
                    if (mHandler != null) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = MSG_UPLOAD_FAIL;
                        msg.obj = "uploading-> file is not exists";
                        mHandler.sendMessage(msg);
                    }
                    break;
                case WEB_SOCKET_NULL:
                    if (mHandler != null) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = MSG_UPLOAD_ERROR;
                        msg.obj = "uploading-> web-socket is not available";
                        mHandler.sendMessage(msg);
                    }
                    break;
                case CATCH_EXCEPTION:
                    if (mHandler != null) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = MSG_UPLOAD_ERROR;
                        msg.obj = "file io exception";
                        mHandler.sendMessage(msg);
                    }
                    break;
                case FILE_UPLOAD_COMPLETE:
                    if (mHandler != null) {
                        mHandler.sendEmptyMessageDelayed(MSG_SEND_END_ORDER, 2000);
                    }
                    break;
            }
        }

        @Override
        protected void onCancelled(Boolean aBoolean) {
            // Both cancellation callbacks set isStop so that the loop exits at its next check.
            isStop = true;
        }

        @Override
        protected void onCancelled() {
            isStop = true;
        }

        /**
         * Called by pushFileToTask after execution has started; the running loop picks the file up
         * on its next pass.
         */
        void push(InternalCloudFile file) {
            this.files.add(file);
        }

    }

    /**
     * Converts the configured segment count into a segment size in bytes.
     */
    private int getFileSegmentSize(int segmentCount) {
        // Example: a count of 4 gives 4096 bytes. A count of 0 gives 0, which makes getCacheLength
        // divide by zero.
        return segmentCount * 1024;
    }

    private int getUploadInterval(int coefficient) {
        // Larger coefficients give shorter pauses: up to 4 gives 100 ms, 5 to 10 gives 50, 11 to
        // 15 gives 20 and 16 to 20 gives 10. Anything larger gives 0, which Uploading raises back
        // to 100.
        if (coefficient <= 4) {
            return 100;
        } else if (coefficient <= 10) {
            return 50;
        } else if (coefficient <= 15) {
            return 20;
        } else if (coefficient <= 20) {
            return 10;
        } else {
            return 0;
        }
    }

    private int getCacheLength(int segmentSize, int totalCacheSize) {
        // Integer division: a 64 KiB cache with 4096-byte segments gives 16, and a cache smaller
        // than one segment gives 0.
        return totalCacheSize * 1024 / segmentSize;
    }

}
