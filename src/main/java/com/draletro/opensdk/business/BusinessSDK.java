/*
 * Process-wide facade that forwards game data, outgoing messages, config patterns, a listener, the
 * debug log switch and release to one BusinessManager. The manager exists only after
 * initialization runs. Until then, every other public call logs a hint through checkInit and does
 * nothing. Calling initialization again replaces the manager held so far.
 */
package com.draletro.opensdk.business;

import android.content.Context;
import android.util.Log;

import com.zennorio.lpmessage.LPMessageSDK;

public class BusinessSDK {

    private static final String TAG = "BusinessSDK";

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile BusinessSDK sInstance = null;

    public static BusinessSDK getInstance() {
        if (sInstance == null) {
            synchronized (BusinessSDK.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (sInstance == null) {
                    sInstance = new BusinessSDK();
                }
            }
        }
        return sInstance;
    }

    private BusinessManager mBusinessManager;

    private BusinessSDK() {
    }

    /**
     * 初始化
     */
    public void initialization(Context context, LPMessageSDK mLPMessageSDK) {
        mBusinessManager = new BusinessManager(context, mLPMessageSDK);
    }

    /**
     * 处理游戏返回数据
     */
    public void handleReceiveGameData(String data) {
        if (!checkInit()) return;
        mBusinessManager.handleReceiveGameData(data);
    }

    /**
     * 发送消息
     */
    public void sendMessage(String message) {
        if (checkInit()) {
            mBusinessManager.sendMessage(message);
        }
    }

    /**
     * 设置监听
     */
    public void setOperationListener(OperationListener operationListener) {
        if (checkInit()) {
            mBusinessManager.setOperationListener(operationListener);
        }
    }

    /**
     * 将用户的全局配置信息发送到游戏的方法
     */
    public void sendPattern(String pattern) {
        if (checkInit()) {
            mBusinessManager.sendToGamePattern(pattern);
        }
    }

    /**
     * 释放业务管理器
     */
    public void release() {
        if (checkInit()) {
            mBusinessManager.release();
        }
    }

    /**
     * 初始化检查
     */
    private boolean checkInit() {
        // Logs at debug level only; callers rely on the returned flag to skip their call.
        if (mBusinessManager == null) {
            Log.d(TAG, "Please initialize the message SDK first");
        }
        return mBusinessManager != null;
    }

    /**
     * 设置调试日志开关
     */
    public void setDebugLogOpen(boolean debug) {
        if (checkInit()) {
            mBusinessManager.setDebugLogOpen(debug);
        }
    }
}
