/*
 * Loads data for the cloud-game screen through three RxJava requests to the NetWork API, each run
 * on the io scheduler and delivered on the Android main thread. Successful payloads go to the
 * view, and failures are shown as error toasts. getGameDetailById caches the returned detail in
 * gameDetailBean, and getGameToken reads that cached id on success, so the detail request must
 * have delivered before a token arrives. The detail and token requests share the msubscription
 * field, while the charge query has its own. unSubscribe() cancels both fields and clears the
 * main-thread handler.
 */
package com.galmenia.MVPX.activity.gameSDKHm;

import android.os.Handler;
import android.os.Looper;

import com.galmenia.MVPX.activity.gameSDK.GameSDKUtils;
import com.galmenia.MVPX.model.ApiResult;
import com.galmenia.MVPX.model.GameDetailBean;
import com.galmenia.MVPX.model.RequestBean;
import com.galmenia.MVPX.net.NetWork;
import com.galmenia.MVPX.store.Store;
import com.galmenia.MVPX.utils.ToastyUtils;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HmGameSDKPresenter implements HmGameSDKContract.Presenter {
    /**
     * View that receives results; callers run unSubscribe() to stop further deliveries to it.
     */
    private HmGameSDKContract.View mView;
    private final Handler handler=new Handler(Looper.getMainLooper());
    /**
     * msubscription holds whichever of the detail or token request was started last;
     * mRemainCharging holds only the charge query.
     */
    private Subscription msubscription,mRemainCharging;
    /**
     * Set only by a successful detail response and read by getGameToken; stays null until then.
     */
    private GameDetailBean gameDetailBean;

    public HmGameSDKPresenter(HmGameSDKContract.View view) {
        this.mView = view;
    }

    @Override
    public void unSubscribe() {
        unSubscribe(msubscription, mRemainCharging);
    }

    @Override
    public void unSubscribe(Subscription... subscriptions) {
        // Null or already-cancelled entries are skipped, so a field that was never started can be
        // passed. Every call, even for a single subscription, also drops all pending callbacks and
        // messages on the handler.
        for (Subscription subscription : subscriptions) {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void getGameDetailById(String id) {
        // Cancels an in-flight detail or token request so that only the newest response updates
        // gameDetailBean and the view.
        unSubscribe(msubscription);
        RequestBean requestBean = new RequestBean();
        requestBean.id=id;
        msubscription = NetWork.getApi().getGameDetail(requestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResult<GameDetailBean>>() {
                    @Override
                    public void onCompleted() {
                    }
                    @Override
                    public void onError(Throwable e) {
                        ToastyUtils.showError(e.getMessage());
                    }
                    @Override
                    public void onNext(ApiResult<GameDetailBean> apiResult) {
                        // Both the success flag and non-null data are required; a success with
                        // null data is treated like a failure and toasts apiResult.msg.
                        if (apiResult.isSuccess() && apiResult.data != null) {
                            HmGameSDKPresenter.this.gameDetailBean = apiResult.data;
                            mView.getGameDetailResult(gameDetailBean);
                        } else {
                            ToastyUtils.showError(apiResult.msg);
                        }
                    }
                });
    }

    @Override
    public void getGameToken(String pkgName,String gameInfoId) {
        RequestBean requestBean = new RequestBean();
        // User id and token are read from the stored login, so a login must be present before this
        // is called.
        requestBean.userId = String.valueOf(Store.getLoginInfo().loginBean.memberId);
        requestBean.userToken = String.valueOf(Store.getLoginInfo().getToken());
        requestBean.pkgName = pkgName;
        requestBean.playingTimeMS = "";
        requestBean.gameInfoId = gameInfoId;
        msubscription = NetWork.getApi().getHmToken(requestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResult<String>>() {
                    @Override
                    public void onCompleted() {
                    }
                    @Override
                    public void onError(Throwable e) {
                        ToastyUtils.showError(e.getMessage());
                    }
                    @Override
                    public void onNext(ApiResult<String> apiResult) {
                        if (apiResult.isSuccess() && apiResult.data != null) {
                            // The token is handed to the view first, then GameSDKUtils.inGame is
                            // called with the cached game id, which relies on gameDetailBean from
                            // an earlier getGameDetailById.
                            mView.getGameTokenResult(apiResult.data);
                            GameSDKUtils.inGame(gameDetailBean.id);
                        } else {
                            ToastyUtils.showError(apiResult.msg);
                        }
                    }
                });
    }

    @Override
    public void getRemainCharging() {
        // Only the previous charge query is cancelled here; a running detail or token request is
        // left alone.
        unSubscribe(mRemainCharging);
        RequestBean requestBean = new RequestBean();
        mRemainCharging = NetWork.getApi().getRemainCharging(requestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResult<Integer>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(ApiResult<Integer> apiResult) {
                        if (apiResult.isSuccess() && apiResult.data != null) {
                            mView.getRemainChargingResult(apiResult.data);
                        } else {
                            ToastyUtils.showError(apiResult.msg);
                        }
                    }
                });
    }
}
