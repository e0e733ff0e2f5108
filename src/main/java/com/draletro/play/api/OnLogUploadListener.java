/*
 * A single callback that receives a log upload result as a code, two ints named success and
 * failure, and a message.
 */
package com.draletro.play.api;

public interface OnLogUploadListener {
    /**
     * 日志上传结果回调
     */
    void onResult(int code, int success, int failure, String message);

}
