/*
 * Static helpers around the HmcpManager cloud-gaming SDK that hold no instance state.
 * initSDKForApplication turns the SDK log flags off and initialises the SDK with the BID and
 * channel code. errorExitByStatusCallBack maps selected status codes to printStatusLogFinish,
 * which toasts the message and closes HmGameSDKActivity. getMaxResolutionInfo and
 * updateInstanceTime act on the HmcpVideoView passed in, switching to the best available
 * resolution by a fixed preference list and requesting an instance timeout change.
 */
package com.galmenia.MVPX.activity.gameSDKHm;

import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.listeners.OnInitCallBackListener;
import com.privilin.hmcp.listeners.OnUpdateInstanceTimeListener;
import com.privilin.hmcp.widgets.HmcpVideoView;
import com.galmenia.MVPX.MVPApp;
import com.galmenia.MVPX.utils.ToastyUtils;

import java.util.List;

/**
 * 海马云SDK初始化帮助类
 */
public class HmSDKHelper {

    public static final String ExtraID          = "extraIDFromAndroidDemo";
    public static final String CONFIG_INFO      = "" ;
    /**
     * Not final, so it can be reassigned before initSDKForApplication reads it.
     */
    public static String BID        = "YOUR_BID";//接入商ID【需要去后台获得】
    public static final String APP_CHANNEL      = "xmqs" ;
    public static final String ACCESS_KEY       = "YOUR_ACCESS_KEY" ;      //通信密钥【需要去后台获得】
    public static final String myChannelCode    = "tv" ; // 渠道Code

    private static final String TAG = "【海马云SDK】";

    private static final String LOG_STATUS = "[StatusCallBack]";

    /**
     * 初始化sdk
     * Application初始化sdk
     * */
    public static void initSDKForApplication(Application application){
        // 1 debug  仅用于调试使用
        Constants.IS_DEBUG = false;
        Constants.IS_ERROR = false;
        Constants.IS_INFO = false;
        //2 初始化提供的参数
        Bundle bundle = new Bundle();
        // BID goes under the SDK's ACCESS_KEY_ID key and the channel code under CHANNEL_ID.
        bundle.putString(HmcpManager.ACCESS_KEY_ID, BID);
        bundle.putString(HmcpManager.CHANNEL_ID, myChannelCode);
        //3 将一些数据放在bundle中
        HmcpManager.getInstance().init(bundle, application, new OnInitCallBackListener() {
            @Override
            public void success() {   // 初始化成功
                Log.e("【海马云SDK】",  "海马云SDK 初始化成功--------");
                // The video view type is set only after init succeeds; on failure the reason is
                // only logged and init is not retried.
                HmcpManager.getInstance().setVideoViewType(1);
            }
            @Override
            public void fail(String s) {  // 初始化失败
                Log.e("【海马云SDK】",  "海马云SDK 初始化失败--------" + s);
            }
        },true,true);
    }

    //服务端异常，退出云游戏（提示用户并关闭游戏页面）
    public static void errorExitByStatusCallBack(int state) {
        // Only the eleven listed states close the game; any other state falls through the switch
        // with no log, toast or finish.
        switch (state) {
            case 9:
                printStatusLogFinish(state,"重连失败");
                break;
            case 10:
                printStatusLogFinish(state,"排队\u2f08数过多");
                break;
            case 11:
                printStatusLogFinish(state,"\u2f46操作时间超过配置");
                break;
            case 18:
                printStatusLogFinish(state,"服务器开始维护");
                break;
            case 19:
                printStatusLogFinish(state,"服务维护中");
                break;
            case 23:
                printStatusLogFinish(state,"获取流地址超时");
                break;
            case 24:
                printStatusLogFinish(state,"Token过期服务终\u2f4c");
                break;
            case 26:
                printStatusLogFinish(state,"测速结果低于服务下限");
                break;
            case 27:
                printStatusLogFinish(state,"游戏多开");
                break;
            case 29:
                printStatusLogFinish(state,"服务连接错误");
                break;
            case 15:
                //云游戏退出
                printStatusLogFinish(state,"云游戏退出");
                break;
        }
    }

    /**
     * Logs the code and message, toasts the message, then asks MVPApp to finish HmGameSDKActivity,
     * so every listed status ends the game screen.
     */
    public static void printStatusLogFinish(int errorCode,String errorMsg) {
        Log.d(TAG,  LOG_STATUS + errorCode + "--" + errorMsg);
        //error ui操作
        ToastyUtils.show(errorMsg);
        MVPApp.getInstance().finishActivity(HmGameSDKActivity.class);
    }


    public static void getMaxResolutionInfo(HmcpVideoView videoView) {
        // Resolution names in order of preference; the first one found in the SDK list wins.
        String[] resolutionMap = new String[]{"超清", "高清", "标清", "流畅"};
        List<ResolutionInfo> resolutionInfos = HmcpManager.getInstance().getResolutionDatas();
        // A missing or empty list leaves the current resolution unchanged.
        if(resolutionInfos==null || resolutionInfos.isEmpty()) return;
        //打印全部
        for (ResolutionInfo resolutionInfo : resolutionInfos) {
            Log.d(TAG, "画质  " + resolutionInfo.toString());
        }
        //根据下面列表排列的优先级选择最高画质切换
        for (String resolutionName : resolutionMap) {
            for (ResolutionInfo resolutionInfo : resolutionInfos) {
                if (resolutionName.equals(resolutionInfo.name)) {
                    videoView.onSwitchResolution(0, resolutionInfo, 0);
                    Log.d(TAG, "切换画质: " + resolutionInfo.toString());
                    // Return after the first switch so that only one resolution change is issued.
                    return;
                }
            }
        }
    }

    // 设置实例超时时长
    public static void updateInstanceTime(HmcpVideoView videoView) {
        // The outcome is only logged; a failure neither stops the game nor retries.
        videoView.updateInstanceTime(600, 600, new OnUpdateInstanceTimeListener() {
            /**
             * @param success    true成功
             * @param errMessage 回调的错误信息
             */
            @Override
            public void onUpdateInstanceTimeResult(boolean success, String errMessage) {
                Log.d(TAG, "[超时时长] 设置结果：" + success + ", " + errMessage);
            }
        });
    }



}
