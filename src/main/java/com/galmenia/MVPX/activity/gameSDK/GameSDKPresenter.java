/*
 * Fetches a game's details and then a play token for the game screen, delivering each result to
 * the view on the main thread and showing failures as error toasts. The details from
 * getGameDetailById are kept in gameDetailBean. When a token arrives, getGameToken reads their id
 * to report entry into the game, so the details must have loaded before a token is requested. Both
 * requests store their subscription in msubscription.
 */
package com.galmenia.MVPX.activity.gameSDK;

import android.os.Handler;
import android.os.Looper;

import com.galmenia.MVPX.model.ApiResult;
import com.galmenia.MVPX.model.GameDetailBean;
import com.galmenia.MVPX.model.GameTokenBean;
import com.galmenia.MVPX.model.RequestBean;
import com.galmenia.MVPX.net.NetWork;
import com.galmenia.MVPX.utils.ToastyUtils;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GameSDKPresenter implements GameSDKContract.Presenter{

    private Subscription msubscription;
    /**
     * Bound to the main looper. Every unSubscribe call clears all of its pending callbacks and
     * messages.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GameSDKContract.View mView;

    /**
     * The last successfully loaded details, kept for the in-game report made after the token
     * arrives.
     */
    private GameDetailBean gameDetailBean;

    public GameSDKPresenter(GameSDKContract.View view) {
        mView=view;
    }

    @Override
    public void unSubscribe() {
        unSubscribe(msubscription);
    }

    @Override
    public void unSubscribe(Subscription... subscriptions) {
        for (Subscription subscription : subscriptions) {
            if (subscription!=null&&!subscription.isUnsubscribed()){
                subscription.unsubscribe();
            }
        }
        // Runs even when called from getGameDetailById, so starting a detail load also drops
        // anything queued on the handler.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void getGameDetailById(String id) {
        // Cancels any previous request so that only the newest detail load reaches the view.
        unSubscribe(msubscription);
        RequestBean body = new RequestBean();
        body.id = id;
        msubscription = NetWork.getApi()
                .getGameDetail(body)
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
                    public void onNext(ApiResult<GameDetailBean> result) {
                        if (result.isSuccess() && result.data != null) {
                            gameDetailBean = result.data;
                            mView.getGameDetailResult(gameDetailBean);
                        } else {
                            ToastyUtils.showError(result.msg);
                        }
                    }
                });
    }

    @Override
    public void getGameToken(int gameType) {
        RequestBean body = new RequestBean();
        // RequestBean carries the type as text, so 2 is sent as "2".
        body.gameType=String.valueOf(gameType);
        msubscription = NetWork.getApi()
                .yunCGToken(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResult<GameTokenBean>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastyUtils.showError(e.getMessage());
                    }

                    @Override
                    public void onNext(ApiResult<GameTokenBean> result) {
                        if (result.isSuccess() && result.data != null) {
                            // Hands the token to the view first, then reports entry into the game
                            // using the cached detail id, which requires getGameDetailById to have
                            // succeeded earlier.
                            mView.getGameTokenResult(result.data);
                            //sdk上报
                            GameSDKUtils.inGame(gameDetailBean.id);
                        } else {
                            ToastyUtils.showError(result.msg);
                        }
                    }
                });
    }
}
