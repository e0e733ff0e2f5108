/*
 * Turns a remote task, given as a mode code plus a file name or string payload, into a call on the
 * host app's listener helper. The download, share and recording modes build a /getFile URL for the
 * named file. The album and upload modes build a /putFile URL with a placeholder file name. The
 * pay, activity and browser modes pass the string through unchanged. Each URL uses the current
 * session's host, stream port and flowId, plus the device id and SDK version from DataCenter. The
 * share, recording, pay, activity and browser actions run on the main thread; the download, album
 * and upload modes dispatch on the calling thread. A mode with no matching branch does nothing.
 */
package com.draletro.core.inner;

import android.os.Bundle;

import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.play.api.ActionType;
import com.draletro.play.utils.AppExecutors;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class RemoteTaskHandle {

    /**
     * Mode codes matched in dispatch; 10 has no constant and no branch.
     */
    public static final  int MODE_LOCAL_BROWSER_URL = 1;
    public static final  int MODE_DOWNLOAD_FILE_IMG = 2;
    public static final  int MODE_OPEN_ALBUM = 3;
    public static final int MODE_SHARE_SYSTEM = 4;
    public static final int MODE_DOWNLOAD_FILE_VIDEO = 5;
    public static final int MODE_DOWNLOAD_FILE_COMMON = 6;

    public static final int MODE_ACTIVITY_EXTRA_PARAMS = 7;
    public static final int MODE_PAY_EXTRA_PARAMS = 8;
    public static final int MODE_RECORDING_EXTRA_PARAMS = 9;


    public static final int MODE_UPLOAD_VIDEO_EXTRA_PARAMS = 11;

    /**
     * For the file modes, fileName is the remote file name; for the pay, activity and browser
     * modes, it is the payload passed on as is. type is used directly only by the image and video
     * download modes and by the album and upload modes.
     */
    public static void dispatch(final int mode, final String fileName, int type) {
        if (mode == MODE_DOWNLOAD_FILE_IMG || mode == MODE_DOWNLOAD_FILE_VIDEO || mode == MODE_DOWNLOAD_FILE_COMMON) {
            int fileType = type;
            // Common downloads always use file type 2, whatever type is passed; for example, mode
            // 6 with type 7 builds a URL with type=2.
            if (mode == MODE_DOWNLOAD_FILE_COMMON) {
                fileType = 2;
            }
            // getFileUrl can return null, and that null is stored under fileUrl.
            final String fileUrl = getFileUrl(DataCenter.getInstance().getLsSession().getLsHostIp(), DataCenter.getInstance().getLsSession().getStreamPort(), DataCenter.getInstance().getLsSession().getFlowId(), fileName, fileType);
            Bundle args = new Bundle();
            args.putString("fileUrl", fileUrl);
            args.putString("fileName", fileName);
            APPListenerHelper.getInstance().dispatchCloudTaskRequest(mode, args);
        } else if (mode == MODE_OPEN_ALBUM || mode == MODE_UPLOAD_VIDEO_EXTRA_PARAMS) {
            // No file name is supplied here; the URL carries a placeholder for the caller to fill.
            String putUrl = assembleFileUrl(DataCenter.getInstance().getLsSession().getLsHostIp(), DataCenter.getInstance().getLsSession().getStreamPort(), DataCenter.getInstance().getLsSession().getFlowId(), type);
            Bundle args = new Bundle();
            args.putString("fileUrl", putUrl);
            APPListenerHelper.getInstance().dispatchCloudTaskRequest(mode, args);
        } else if (mode == MODE_SHARE_SYSTEM) {
            // Sharing always uses file type 2 and ignores type.
            int fileType = 2;
            final String fileUrl = getFileUrl(DataCenter.getInstance().getLsSession().getLsHostIp(), DataCenter.getInstance().getLsSession().getStreamPort(), DataCenter.getInstance().getLsSession().getFlowId(), fileName, fileType);
            AppExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    APPListenerHelper.getInstance().dispatchFileTransferAction(ActionType.SHARE_BY_SYSTEM_KIT, fileUrl);
                }
            });
        }
        else if (mode == MODE_RECORDING_EXTRA_PARAMS) {
            // Recording always uses file type 1 and ignores type.
            int fileType = 1;
            final String fileUrl = getFileUrl(DataCenter.getInstance().getLsSession().getLsHostIp(), DataCenter.getInstance().getLsSession().getStreamPort(), DataCenter.getInstance().getLsSession().getFlowId(), fileName, fileType);
            AppExecutors.mainThread().execute(() -> APPListenerHelper.getInstance().dispatchFileTransferAction(ActionType.RECORDING_EXTRA_PARAMS, fileUrl));
        }  else if (mode == MODE_PAY_EXTRA_PARAMS) {
            AppExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    APPListenerHelper.getInstance().dispatchFileTransferAction(ActionType.PAY_EXTRA_PARAMS,
                            fileName);
                }
            });
        } else if (mode == MODE_ACTIVITY_EXTRA_PARAMS) {
            AppExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    APPListenerHelper.getInstance().dispatchFileTransferAction(ActionType.ACTIVITY_EXTRA_PARAMS,
                            fileName);
                }
            });
        } else if (mode == MODE_LOCAL_BROWSER_URL) {
            AppExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    APPListenerHelper.getInstance().dispatchFileTransferAction(ActionType.SHARE_BROWSER_URL,
                            fileName);
                }
            });
        }
    }


    /**
     * Builds an https URL for /getFile on host:port, then appends the query. Only fileName is
     * URL-encoded; flowId, deviceId and sdkVersion are appended raw. A fileType of -1 leaves out
     * the type parameter. Returns null if the URI cannot be built or the encoding fails.
     */
    public static String getFileUrl(String host, int port, String flowId, String fileName, int fileType) {
        String fileUrl = null;
        try {
            URI uri = new URI("https", null, host, port, "/getFile", null, null);
            fileUrl = uri.toString();
            Map<String, String> params = new HashMap<>();
            params.put("flowId", flowId);
            // URLEncoder turns spaces into plus signs, so "a b.png" becomes "a+b.png".
            params.put("fileName", URLEncoder.encode(fileName, "UTF-8"));
            params.put("clientType", "android-phone");
            params.put("deviceId", DataCenter.getInstance().getSettings().getDeviceId());
            params.put("sdkVersion", DataCenter.getInstance().getConnectionInfo().sdkVersion);
            if (fileType != -1) {
                params.put("type", fileType + "");
            }
            fileUrl = getAppendUrl(fileUrl, params);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return fileUrl;
    }

    /**
     * Like getFileUrl, but for /putFile. The file name is the format placeholder %1$s, so a caller
     * can insert a name later, for example with String.format. If the URI cannot be built, this
     * returns an empty string rather than null.
     */
    public static String assembleFileUrl(String host, int port, String flowId, int fileType) {
        String fileUrl = "";
        try {
            URI uri = new URI("https", null, host, port, "/putFile", null, null);
            fileUrl = uri.toString();
            Map<String, String> params = new HashMap<>();
            params.put("flowId", flowId);
            params.put("fileName", "%1$s");
            params.put("clientType", "android-phone");
            params.put("deviceId", DataCenter.getInstance().getSettings().getDeviceId());
            params.put("sdkVersion", DataCenter.getInstance().getConnectionInfo().sdkVersion);
            if (fileType != -1) {
                params.put("type", fileType + "");
            }
            fileUrl = getAppendUrl(fileUrl, params);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return fileUrl;
    }


    /**
     * Joins the entries as key=value pairs separated by &, without encoding them, in HashMap
     * iteration order rather than insertion order. For example, {flowId=f1, type=2} can give
     * base?flowId=f1&type=2. A null or empty map still adds a trailing "?".
     */
    private static String getAppendUrl(String base, Map<String, String> params) {
        StringBuilder paramString = new StringBuilder();
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (paramString.length() > 0) {
                    paramString.append("&");
                }
                paramString.append(entry.getKey()).append("=").append(entry.getValue());
            }
        }
        base = base + "?" + paramString;
        return base;
    }

    /**
     * Upload URL for the current session with file type 0, so the query always includes type=0.
     */
    public static String getPutUrl() {
        String fileUrl = assembleFileUrl(DataCenter.getInstance().getLsSession().getLsHostIp(), DataCenter.getInstance().getLsSession().getStreamPort(), DataCenter.getInstance().getLsSession().getFlowId(), 0);
        return fileUrl;
    }
}
