/*
 * Carries a system notify message: the connection state, a cli value, a socket id and a timestamp,
 * all held as Strings.
 */
package com.privilin.hmcp.beans;

public class HmSysNotify {
    // connected：连接到游戏  disconnected：游戏与服务端连接中断
    String hm_sys_config_notify;

    String cli;

    String socketId;

    /**
     * A String rather than a long, so callers parse it themselves.
     */
    String currentTimeMillis;

    public String getSocketId() {
        return socketId;
    }

    public void setSocketId(String socketId) {
        this.socketId = socketId;
    }

    public String getCurrentTimeMillis() {
        return currentTimeMillis;
    }

    public void setCurrentTimeMillis(String currentTimeMillis) {
        this.currentTimeMillis = currentTimeMillis;
    }

    public String getCli() {
        return cli;
    }

    public void setCli(String cli) {
        this.cli = cli;
    }

    /**
     * The field name equals ConstantsInternal.HM_SYS_CONFIG_NOTIFY, so a serializer that maps by
     * field name uses that key. Its documented values match HM_SYS_CONFIG_NOTIFY_CONNECTED and
     * HM_SYS_CONFIG_NOTIFY_DISCONNECTED.
     */
    public String getHm_sys_config_notify() {
        return hm_sys_config_notify;
    }

    public void setHm_sys_config_notify(String hm_sys_config_notify) {
        this.hm_sys_config_notify = hm_sys_config_notify;
    }

    @Override
    public String toString() {
        return "HmSysNotify{" +
                "hm_sys_config_notify='" + hm_sys_config_notify + '\'' +
                ", cli='" + cli + '\'' +
                ", socketId='" + socketId + '\'' +
                ", currentTimeMillis='" + currentTimeMillis + '\'' +
                '}';
    }
}
