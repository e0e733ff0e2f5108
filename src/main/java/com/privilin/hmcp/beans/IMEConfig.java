/*
 * Holds the input-method (IME) switching settings for a session. parseConfig reads them from a
 * cloud key/value map, and the caller then refines them through setIMEList, setClientImeType and
 * setCurrentIMEType. parseConfig clears the list, so the list must be set again after each parse.
 * setIMEList can only turn switching off, and only parseConfig turns it back on.
 * isSupportSwitchIME requires a non-empty list plus either the client override or the build-time
 * IME type, while getInstanceIMEName and getInstanceDefaultIMEConfig give the instance-side IME
 * names.
 */
package com.privilin.hmcp.beans;

import android.text.TextUtils;

import com.privilin.hmcp.Constants;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.utils.HmIMEManager;
import com.privilin.hmcp.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IMEConfig {
    // 本地ime
    public static final String LOCAL_IME = "com.heshle.holderime/.HMHolderKeyboard";

    public static final int IME_TYPE_LOCAL = 1; // 本地的
    public static final int IME_TYPE_INSTANCE = 0;// 业务方的
    public static final int IME_SWITCH_TIME_OUT = 5;//设置切换ime类型超时时间默认5秒
    public static final int IME_SWITCH_ON = 1;
    public static final int IME_SWITCH_OFF = 0;
    public static final int IME_SWITCH_NOT_SUPPORT = 0;
    public static final int IME_SWITCH_SUPPORT = 1;

    private ArrayList<IMEBean> mIMEList;
    /**
     * Fallback instance IME component name, replaced only when the cloud map has a non-empty
     * instance_ime_default; parseConfig does not reset it, so a later map without that key keeps
     * the last value.
     */
    private String instanceIMEConfig = "com.sohu.inputmethod.sogou/.SogouIME";
    private int currentIMEType;
    // 发送切换ime消息后，等待端返回切换ack的超时时间，单位秒
    private int switchIMEAckTimeout = IME_SWITCH_TIME_OUT;
    private boolean enableSwitchIME = true; //默认开启切换ime，ime列表为空时关闭

    // 本地和业务方切换ime提供给外部设置的ime类型参数值
    private int clientImeType = -1;


    // 从cloudConfig中解析ime相关参数
    public void parseConfig(HashMap<String, String> cloudConfig) {
        // Reset state left by any earlier parse; the list becomes null here, so setIMEList has to
        // be called after parseConfig or the list is lost. cloudConfig must be non-null.
        enableSwitchIME = true;
        mIMEList = null;
        currentIMEType = Constants.CONFIG_IME_TYPE;

        // A missing or empty key leaves switching on; "1" or more turns it on, while "0", a
        // negative number or non-numeric text turns it off.
        String ime_switch_enable = cloudConfig.get("ime_switch_enable");
        if (!TextUtils.isEmpty(ime_switch_enable)) {
            try {
                int enableValue = Integer.parseInt(ime_switch_enable);
                //'1'表示服务端支持动态切换ime，开启，'0'表示服务端不支持动态切换ime
                enableSwitchIME = enableValue >= IME_SWITCH_SUPPORT;

            } catch (NumberFormatException exception) {
                enableSwitchIME = false;
            }
        }

        // 从云端获取切换ime等待实例响应超时时间
        String ime_switch_ack_timeout = cloudConfig.get("ime_switch_ack_timeout");
        // A missing key keeps the value already held: the default on the first parse, the last
        // parsed value after that.
        if (!TextUtils.isEmpty(ime_switch_ack_timeout)) {
            try {
                switchIMEAckTimeout = Integer.parseInt(ime_switch_ack_timeout);
                // Raise anything below the default, so "3" becomes 5 seconds and "8" stays 8.
                switchIMEAckTimeout = Math.max(switchIMEAckTimeout, IME_SWITCH_TIME_OUT);
            } catch (NumberFormatException exception) {
                LogUtils.d(HmIMEManager.TAG, "parse act timeout error and set default value: " + IME_SWITCH_TIME_OUT);
                switchIMEAckTimeout = IME_SWITCH_TIME_OUT;//赋值为默认值
            }
        }
        LogUtils.d(HmIMEManager.TAG, "config->ime_type: " + Constants.CONFIG_IME_TYPE
                + "; enable: " + enableSwitchIME + "; ack_time_out: " + switchIMEAckTimeout);

        // The resolved type, switch flag and timeout go out as one JSON analytics event; a
        // JSONException only leaves fields out, and the event is still recorded.
        JSONObject value = new JSONObject();
        try {
            value.put("ime_type", Constants.CONFIG_IME_TYPE);
            value.put("enable", enableSwitchIME);
            value.put("ack_time_out", switchIMEAckTimeout);
        } catch (JSONException e) {

        }
        CountlyUtil.recordEvent("12704", value.toString());

        String instanceIMEDefaultValue = cloudConfig.get("instance_ime_default");
        if (TextUtils.isEmpty(instanceIMEDefaultValue)) {//云端未配置业务方ime 默认使用搜狗
            LogUtils.d(HmIMEManager.TAG, "config->instance_ime_default is null! Use default ime:" + instanceIMEConfig);
        } else {
            instanceIMEConfig = instanceIMEDefaultValue;
            LogUtils.d(HmIMEManager.TAG, "config->instance_ime_default =>" + instanceIMEDefaultValue);
        }
    }

    /**
     * 是否开启ime切换功能，true为开启
     */
    public boolean isEnableSwitchIME() {
        return enableSwitchIME;
    }


    /**
     * 判断是否支持ime切换
     * 端支持ime切换，且ime列表存在数据
     *
     * @return true ,false
     */
    public boolean isSupportSwitchIME() {
        //ime 切换主动设置优先    共有两端，包括本地和业务方设置，该值置-1会返回默认判断条件
        boolean isImeSwitchEun;
        // A client override set through setClientImeType wins; otherwise support depends on the
        // build-time IME type being the local one. Either way a non-empty IME list is also
        // required, and enableSwitchIME is not consulted here.
        if (clientImeType != -1) {
            isImeSwitchEun = true;
            LogUtils.d(HmIMEManager.TAG, "client_ime_type-> check ime switch support, app set ime type: " + clientImeType + " and support ime switch");
        } else {
            //该原有流程判断ime切换功能保留（Constants.CONFIG_IME_TYPE=1，表示端支持ime）
            isImeSwitchEun = Constants.CONFIG_IME_TYPE == IME_TYPE_LOCAL ? true : false;
            LogUtils.d(HmIMEManager.TAG, "client_ime_type-> check ime switch support，108 config is: " + Constants.CONFIG_IME_TYPE + " and is support: " + isImeSwitchEun);
        }

        boolean hasIME = mIMEList != null && mIMEList.size() > 0;
        boolean isEnable = isImeSwitchEun && hasIME; // 本地+业务方
        return isEnable;
    }


    public ArrayList<IMEBean> getIMEList() {
        return mIMEList;
    }

    public void setIMEList(ArrayList<IMEBean> IMEList) {
        mIMEList = IMEList;
        // A null or empty list turns switching off; a non-empty list never turns it back on.
        if (mIMEList == null || mIMEList.size() == 0) {
            enableSwitchIME = false;
        }
    }


    public int getCurrentIMEType() {
        return currentIMEType;
    }

    public void setCurrentIMEType(int imeType) {
        currentIMEType = imeType;
    }

    public int getSwitchIMEAckTimeout() {
        return switchIMEAckTimeout;
    }

    /**
     * Returns the name of the first non-null entry whose isDefault is 1, or null when the list is
     * null, empty or has no such entry.
     */
    public String getInstanceIMEName() {
        if (mIMEList == null || mIMEList.size() == 0) {
            return null;
        }

        for (IMEBean imeBean : mIMEList) {
            if (imeBean != null && imeBean.isDefault == 1) {
                return imeBean.name;
            }
        }
        return null;
    }

    public String getInstanceDefaultIMEConfig() {
        return instanceIMEConfig;
    }

    // 设置业务方或手机方ime参数
    public void setClientImeType(int clientImeType) {
        this.clientImeType = clientImeType;
    }

    /**
     * 获取本地Ime name
     */
    public String getLocalIMEName() {
        return LOCAL_IME;
    }


}
