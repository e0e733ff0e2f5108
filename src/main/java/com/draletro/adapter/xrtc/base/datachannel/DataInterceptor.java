/*
 * Gets outgoing data with start and end timestamps; ControlDataChannel.send ignores the boolean
 * result.
 */
package com.draletro.adapter.xrtc.base.datachannel;

/*************************************************************************
 * Description:数据通道发送数据拦截器
 ************************************************************************/
public interface DataInterceptor<T> {
    boolean intercept(T data, long ts, long et);
}
