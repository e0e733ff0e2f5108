/*
 * A Volley GET request that resumes a file download from a byte offset and streams the body
 * straight to disk. getHeaders asks for bytes from mDownloadedSize onward. handleResponse then
 * checks, in order, for a 206 status, an allowed Content-Type, a Content-Range total equal to the
 * expected size and a target path. It then writes the body into the file at that offset, reporting
 * headers, start, progress, retry, error and finish through DownloadResponseListener. Callers
 * learn outcomes only through that listener, since deliverResponse is empty and handleResponse
 * returns an empty array on most paths. setConfig must run before a response arrives, because
 * isSupport reads mContentTypeList.
 */
package com.privilin.hmcp.business;

import android.text.TextUtils;
import android.util.Log;

import com.privilin.hmcp.utils.LogUtil;
import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.privilin.hmcp.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.toolbox.ByteArrayPool;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HttpResponse;
import com.privilin.hmcp.volley.toolbox.NetworkUtility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadRequest extends Request<byte[]>
{
    private static final String TAG = DownloadRequest.class.getSimpleName();

    public static final String FILTER_TAG = "download-file: ";

    private static final String HEADER_CONTENT_RANGE = "Content-Range";

    private static final String HEADER_CONTENT_LENGTH = "Content-Length";

    private static final String HEADER_CONTENT_TYPE = "Content-Type";

    public static final String CONTENT_TYPE_JPEG = "image/jpeg";

    private static final String STREAM_TYPE = "application/octet-stream";

    public static final String CONTENT_TYPE_STREAM = "application/octet-stream";

    public static final String[] CONTENT_LIST_DEFAULT = {CONTENT_TYPE_STREAM, CONTENT_TYPE_JPEG};

    /**
     * Bytes read per loop pass when copying the body to the file.
     */
    public static final int READ_BUFFER = 6144;

    private DownloadResponseListener mListener;

    /**
     * Bytes already on disk from earlier attempts, used both as the Range start and as the write
     * offset.
     */
    private long mDownloadedSize;

    /**
     * Expected total file length; a Content-Range total or a finished copy that differs from it is
     * treated as an error.
     */
    private long mFileSize;

    private String mFilePath;

    /**
     * Retry delay passed to onRetry when a copy ends with the wrong size; -1 reports the copy as
     * an error instead.
     */
    private long mInterval;

    /**
     * support type
     */
    public List<String> mContentTypeList;

    /**
     * With a null requestInfo the fields keep their defaults: offset 0, size 0, interval 0 and no
     * path.
     */
    public DownloadRequest(DownloadFileInfo requestInfo, String url, Response.ErrorListener listener)
    {
        super(Method.GET, url, listener);
        if (null != requestInfo)
        {
            this.mDownloadedSize = requestInfo.getDownloadedSize();
            this.mFileSize = requestInfo.getFileSize();
            this.mFilePath = requestInfo.getFilePath();
            this.mInterval = requestInfo.getInterval();
        }

    }

    /**
     * A null body or running out of memory becomes a ParseError instead of propagating.
     */
    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response)
    {
        try
        {
            if (null == response.data)
            {
                return Response.error(new ParseError(response));
            }
            else
            {
                return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
            }
        }
        catch (OutOfMemoryError e)
        {
            return Response.error(new ParseError(e));
        }
    }

    /**
     * Delivers nothing, since outcomes are reported through mListener from handleResponse.
     */
    @Override
    protected void deliverResponse(byte[] response)
    {

    }

    @Override
    public boolean isDownloadRequest()
    {
        return true;
    }

    /**
     * Always sends an open-ended range. With 400 bytes on disk the header is "Range: bytes=400-",
     * and with 0 it is "bytes=0-", which asks for the whole file.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError
    {
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("Range", "bytes=" + mDownloadedSize + "-");
        LogUtil.d(TAG, FILTER_TAG + "request Range bytes=" + mDownloadedSize + "-");

        return headerMap;
    }

    @Override
    public byte[] handleResponse(HttpResponse response, ByteArrayPool mPool)
    {
        LogUtil.d(TAG, FILTER_TAG + "content-type list: " + mContentTypeList);

        byte[] data = {};

        HashMap<String, String> headerMap = parseHeaders(response);

        int httpStatusCode = response.getStatusCode();

        boolean isPartialContent = false;
        if (httpStatusCode == 206)
        {
            isPartialContent = true;
        }

        // Because a Range header is always sent, only 206 Partial Content is accepted. Even a 200
        // carrying the full file is reported, the request is cancelled, and the body is read into
        // the returned bytes.
        if (!isPartialContent)
        {
            String errDesc = "error response status code: " + httpStatusCode;
            LogUtil.d(TAG, FILTER_TAG + errDesc);

            DownloadResponseListener dl = this.mListener;
            if (dl != null)
            {
                dl.onError(HttpVolleyImpl.ERROR_CODE_OTHER, "Bad response", errDesc);
            }
            cancel();

            try
            {
                data = NetworkUtility.responseToBytes(response, mPool);

            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (ServerError e)
            {
                e.printStackTrace();
            }
            finally
            {
                return data;
            }
        }

        // response的Content-Type不在指定范围内
        String cType = headerMap.get(HEADER_CONTENT_TYPE);
        // Handled like a bad status: report, cancel, and return the body read into bytes.
        if (!this.isSupport(cType))
        {
            String errDesc = "not support file type: " + headerMap.get(HEADER_CONTENT_TYPE);
            LogUtil.d(TAG, FILTER_TAG + errDesc);

            DownloadResponseListener dl = this.mListener;
            if (dl != null)
            {
                dl.onError(HttpVolleyImpl.ERROR_CODE_OTHER, "Bad response", errDesc);
            }
            cancel();

            try
            {
                data = NetworkUtility.responseToBytes(response, mPool);

            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (ServerError e)
            {
                e.printStackTrace();
            }
            finally
            {
                return data;
            }
        }

        LogUtil.d(TAG, FILTER_TAG + headerMap.get(HEADER_CONTENT_TYPE) + " is support");

        // Example: expecting 1000 bytes, a header "Content-Range: bytes 400-999/1000" yields 1000
        // and passes. A missing header yields 0 and fails unless mFileSize is also 0.
        long fileTotalSize = this.getFileSize(headerMap);
        // 根据Header中的文件大小对比一下是否跟之前已请求到的文件大小一直，如果不一样表面response已错乱
        if (this.mFileSize != fileTotalSize)
        {
            String errDesc = "file size is not match when download response";
            LogUtil.d(TAG, FILTER_TAG + errDesc);

            DownloadResponseListener dl = this.mListener;
            if (dl != null)
            {
                dl.onError(HttpVolleyImpl.ERROR_CODE_OTHER, "Data error", errDesc);
            }
            cancel();
            return data;
        }

        // 检查目标文件是否存在
        String fileName = this.mFilePath;
        if (TextUtils.isEmpty(fileName))
        {
            String errDesc = "download temp file name is null when download response";
            LogUtil.d(TAG, FILTER_TAG + errDesc);

            DownloadResponseListener dl = this.mListener;
            if (dl != null)
            {
                dl.onError(HttpVolleyImpl.ERROR_CODE_IO, "I/O error", errDesc);
            }
            cancel();
            return data;
        }

        File tmpFile = new File(fileName);
        // 设置为可写
        tmpFile.setWritable(true);
        try
        {
            // Failing to create the file here does not stop the download, because the
            // RandomAccessFile opened below in "rw" mode creates it when it is still absent.
            if (!tmpFile.exists())
            {
                // 文件不存在的话，判断是否可写
                if (tmpFile.canWrite())
                {
                    tmpFile.createNewFile();
                    LogUtil.d(TAG, FILTER_TAG + fileName + " not exists and create file");
                }
                else
                {
                    LogUtil.d(TAG, FILTER_TAG + fileName + " not exists and can not write");
                }
            }
            else
            {
                LogUtil.d(TAG, FILTER_TAG + fileName + " exists");
            }
        }
        catch (IOException e)
        {
            String errDesc = "create tmp file exception: " + Log.getStackTraceString(e);
            LogUtil.d(TAG, FILTER_TAG + errDesc);

            DownloadResponseListener dl = this.mListener;
            if (dl != null)
            {
                dl.onError(HttpVolleyImpl.ERROR_CODE_IO, "IO error", errDesc);
            }
            return data;
        }

        InputStream in = null;
        RandomAccessFile oSavedFile = null;

        long counter = 0;

        long trafficSpeed = 0;
        long startTime = 0;

        try
        {
            // 开始传输响应body
            oSavedFile = new RandomAccessFile(fileName, "rw");
            // 上一次断点下载的将长度，接着断点下载
            if (mDownloadedSize > 0)
            {
                counter = mDownloadedSize;
                oSavedFile.seek(mDownloadedSize);
            }
            else
            {
                // A fresh download truncates the file so stale bytes from an earlier attempt
                // cannot follow the new data.
                oSavedFile.setLength(0);
            }

            // onSuccess fires once the file is open, before any body bytes are read.
            if (null != mListener)
            {
                mListener.onSuccess();
            }

            startTime = System.currentTimeMillis();

            in = response.getContent();
            try
            {
                byte b[] = new byte[READ_BUFFER];
                int length = 0;
                while ((length = in.read(b)) != -1)
                {
                    // 写文件
                    oSavedFile.write(b, 0, length);
                    // 累计长度
                    counter += length;

                    // 进度回调
                    if (null != mListener)
                    {
                        mListener.onProgress(mFileSize, counter);
                    }

                    // 判断是否取消下载
                    if (isCanceled())
                    {
                        break;
                    }

                }
            }
            finally
            {
                if (in != null)
                {
                    try
                    {
                        in.close();
                    }
                    catch (Exception e)
                    {
                        LogUtil.e(TAG, FILTER_TAG + "Error occured when calling InputStream.close");
                    }
                }
                oSavedFile.close();

                // Elapsed whole seconds for the copy, used only in the log line.
                trafficSpeed = (System.currentTimeMillis() - startTime) / 1000;
                LogUtil.e(TAG,
                        FILTER_TAG + "download cost: " + trafficSpeed + "s, " + "file size=" + mFileSize + "; download size="
                                + counter);
                // 客户端文件大小跟真实文件大小不匹配
                if (mFileSize != counter && !isCanceled())
                {
                    if (this.mInterval != -1)
                    {
                        if (null != mListener)
                        {
                            mListener.onRetry(this.mInterval);
                        }
                        return data;
                    }
                    String errDesc = "complete download size is not match with source file size, downloadSize="
                            + counter + ", fileSize=" + mFileSize;
                    LogUtil.d(TAG, FILTER_TAG + errDesc);
                    if (null != mListener)
                    {
                        mListener.onError(HttpVolleyImpl.ERROR_CODE_IO, "An incomplete file", errDesc);
                    }
                }
                else if (mFileSize == counter)
                {
                    if (null != mListener)
                    {
                        mListener.onFinish();
                    }
                }
            }

        }
        catch (IOException e)
        {
            String errDesc = "download response io exception: " + Log.getStackTraceString(e);
            LogUtil.d(TAG, FILTER_TAG + errDesc);

            DownloadResponseListener dl = this.mListener;
            if (dl != null)
            {
                dl.onError(HttpVolleyImpl.ERROR_CODE_IO, "IO error", errDesc);
            }
            return data;
        }

        return data;
    }

    /**
     * Without a listener the request still writes the file but reports nothing.
     */
    public void setListener(DownloadResponseListener listener)
    {
        this.mListener = listener;
    }

    /**
     * A null list installs a mutable copy of the defaults, octet-stream and JPEG.
     */
    public void setConfig(List<String> support)
    {
        if (null != support)
        {
            this.mContentTypeList = support;
        }
        else
        {
            // 未设置时使用默认类型
            this.mContentTypeList = new ArrayList<String>(Arrays.asList(CONTENT_LIST_DEFAULT));
        }
    }

    /**
     * 服务器响应的文件是否在指定的范围内
     */
    private boolean isSupport(String type)
    {
        // 自定义拉取类型为全部
        if (mContentTypeList.size() == 1 && "all".equals(mContentTypeList.get(0)))
        {
            return true;
        }
        else if (mContentTypeList.contains(type))
        {
            // Otherwise the Content-Type must equal a list entry exactly, parameters included, so
            // "image/jpeg; charset=x" is rejected under the defaults.
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * response返回的文件全长
     */
    private long getFileSize(HashMap<String, String> headerMap)
    {
        // Returns 0 when there is no Content-Range header or its value does not start with
        // "bytes".
        long fileSize = 0;
        if (headerMap.containsKey(HEADER_CONTENT_RANGE))
        {
            String range = headerMap.get(HEADER_CONTENT_RANGE);
            if (!TextUtils.isEmpty(range) && range.startsWith("bytes"))
            {
                range = range.replace("bytes", "").trim();
                String[] tmpRange = range.split("/");
                if (null != tmpRange && range.length() == 2)
                {
                    // 解析断点情况
                    String[] bkPoint = tmpRange[0].split("-");
                    if (null != bkPoint && bkPoint.length == 2)
                    {
                        // 文件长度，最后一个字节的偏移值
                        fileSize = Long.parseLong(bkPoint[1]);

                        // 这是文件的断点
                        long responseBreakPoint = Long.parseLong(bkPoint[0]);

                        String errDesc = "file break-point=" + mDownloadedSize + "; response break-point="
                                + responseBreakPoint;
                        LogUtil.d(TAG, FILTER_TAG + errDesc);
                    }
                }
                // 文件总长
                int index = range.indexOf("/");
                // The total after '/' is what is returned, so "bytes 400-999/1000" gives 1000. A
                // non-numeric total such as "*" is ignored, and the earlier value is kept.
                if (index > 0)
                {
                    try
                    {
                        fileSize = Long.parseLong(range.substring(index + 1));
                    }
                    catch (NumberFormatException e)
                    {
                    }
                }
            }
        }
        return fileSize;
    }

    private HashMap<String, String> parseHeaders(HttpResponse response)
    {
        HashMap<String, String> headerMap = new HashMap<>();
        List<Header> headerList = response.getHeaders();

        StringBuffer sb = new StringBuffer();
        for (Header h : headerList)
        {
            String name = h.getName();
            String value = h.getValue();
            // Header names are stored with exact case; the HEADER_* headers are also stored under
            // their constant spelling whatever casing the server sends. A repeated header keeps its last value.
            headerMap.put(name, value);
            for (String key : new String[] {HEADER_CONTENT_RANGE, HEADER_CONTENT_LENGTH, HEADER_CONTENT_TYPE})
            {
                if (key.equalsIgnoreCase(name))
                {
                    headerMap.put(key, value);
                }
            }
            String currentItem = "header: " + name + "; value: " + value;
            sb.append("[");
            sb.append(currentItem);
            sb.append("]");
            LogUtil.d(TAG, FILTER_TAG + currentItem);

        }

        // onHeaders receives the map once per response, before handleResponse checks the status,
        // so the listener sees headers even for rejected responses.
        if (null != mListener)
        {
            LogUtil.d(TAG, FILTER_TAG + "download response headers: " + sb);
            mListener.onHeaders(headerMap);
        }

        return headerMap;
    }

}
