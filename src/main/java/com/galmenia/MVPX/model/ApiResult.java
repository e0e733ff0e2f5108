package com.galmenia.MVPX.model;

public class ApiResult<T> {
    public int code;
    public String msg;
    public T data;

    /**
     * 判断 API 请求是否成功
     * @return true 如果成功
     */
    public boolean isSuccess() {
        // Only code 200 counts as success; any other value, including 0 from a missing field, is a
        // failure.
        return code == 200;
    }
}
