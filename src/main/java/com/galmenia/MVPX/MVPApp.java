/*
 * Sets up shared services when the app process starts and keeps a set of live activities so other
 * code can find, finish or refresh them by class. onCreate stores the singleton, then initializes
 * Tools, MMKV storage, two log collectors, APIFactory and the game SDK. getNewsUserInfo fetches
 * the user profile on an IO thread, stores it through Store, then calls refreshUserInfo to update
 * the main and VIP center screens if they are registered.
 */
package com.galmenia.MVPX;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.google.gson.Gson;
import com.draletro.core.api.APIFactory;
import com.galmenia.MVPX.activity.gameSDKHm.HmSDKHelper;
import com.galmenia.MVPX.activity.main.MainActivity;
import com.galmenia.MVPX.activity.vipCenter.VipCenterActivity;
import com.galmenia.MVPX.model.ApiResult;
import com.galmenia.MVPX.model.RequestBean;
import com.galmenia.MVPX.model.UserBean;
import com.galmenia.MVPX.net.NetWork;
import com.galmenia.MVPX.store.MMKVHelper;
import com.galmenia.MVPX.store.Store;
import com.galmenia.MVPX.utils.LogToFileUtils;
import com.galmenia.MVPX.utils.Tools;
import com.galmenia.MVPX.utils.YuntianGameLogUtils;

import java.util.HashSet;
import java.util.Set;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MVPApp extends Application {
  /**
   * Assigned in onCreate, so getInstance returns null if called before the Application is created.
   */
  private static MVPApp mInstance;
  /**
   * Activities enter through addActivity and leave through finishActivity(Activity); lookups by
   * class compare exact class names, so a subclass does not match.
   */
  private Set<Activity> mActivities = new HashSet<>();

  public static synchronized MVPApp getInstance() {
    return mInstance;
  }

  @Override public void onCreate() {
    super.onCreate();
    mInstance = this;
    Tools.init(this);
    MMKVHelper.initByApplication(this);
    // 收集日志记录
    LogToFileUtils.init(this);
    LogToFileUtils.startPrintCatchToLog();

    YuntianGameLogUtils.init(this);
    YuntianGameLogUtils.startPrintCatchToLog();

    APIFactory.enableHotUpdate(getApplicationContext());

    // 游戏SDK
    HmSDKHelper.initSDKForApplication(this);
  }

  public void addActivity(Activity activity) {
    if (mActivities == null) {
      mActivities = new HashSet<>();
    }
    mActivities.add(activity);
  }

  public void finishActivity(Activity activity) {
    if (mActivities != null) {
      mActivities.remove(activity);
    }
  }

  public void finishActivity(Class<?> cls) {
    if (mActivities != null) {
      for (Activity mActivity : mActivities) {
        if (mActivity.getClass().getName().equals(cls.getName())){
          mActivity.finish();
        }
      }
    }
  }

  public Activity getActivity(Class<?> cls) {
    if (mActivities != null) {
      for (Activity mActivity : mActivities) {
        // If two instances of the class are registered, which one is returned depends on HashSet
        // order, which is unspecified.
        if (mActivity.getClass().getName().equals(cls.getName())){
          return mActivity;
        }
      }
    }
    return null;
  }

  public void exitApp() {
    if (mActivities != null) {
      synchronized (mActivities) {
        for (Activity mActivity : mActivities) {
          mActivity.finish();
        }
      }
    }
    // The process is killed right after the finish requests, so the activities may not complete
    // their teardown.
    android.os.Process.killProcess(android.os.Process.myPid());
    System.exit(0);
  }

  public static void printLog(String str) {
    Log.e("AndroidTV", str);
  }


  public void getNewsUserInfo() {

    NetWork.getApi()
        .getUserInfo(new RequestBean())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<ApiResult<Object>>() {
          @Override
          public void onCompleted() {
          }

          @Override
          public void onError(Throwable e) {
          }

          @Override
          public void onNext(ApiResult<Object> response) {
              if (response.isSuccess() && response.data != null) {
                  // The data arrives typed as Object, so it is turned into JSON and parsed back to
                  // get a UserBean.
                  String json = new Gson().toJson(response.data);
                  Store.getLoginInfo().userBean = new Gson().fromJson(json,UserBean.class);
                  Store.saveLoginInfo();
              }
            // Runs on the main thread even when the request reports failure or has no data, so
            // screens show the login info already stored; onError refreshes nothing.
            refreshUserInfo();
          }
        });
  }

  public void refreshUserInfo() {
      MainActivity mainActivity = (MainActivity) getActivity(MainActivity.class);
      if(mainActivity!=null){
          mainActivity.refreshUserInfo();
      }
      VipCenterActivity vipCenterActivity = (VipCenterActivity) getActivity(VipCenterActivity.class);
      if(vipCenterActivity!=null){
          vipCenterActivity.refreshUserInfo();
      }
  }
}
