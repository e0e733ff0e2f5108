/*
 * Takes outgoing data plus two timestamps; LsEventSender passes RTC milliseconds, or -1 for both.
 */
package com.draletro.adapter.xrtc.base.datachannel;

/*************************************************************************
 * Description:数据通道接收数据发送器
 ************************************************************************/
public interface DataSink<T> {
    void send(T data, long ts, long et);
}
