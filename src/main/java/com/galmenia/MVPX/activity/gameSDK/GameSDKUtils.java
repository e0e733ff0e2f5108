/*
 * Static fire-and-forget calls that report game-session events to the server: entering a game,
 * leaving the queue, leaving a game, choosing a linked account and unbinding one. Each builds a
 * RequestBean, sends it on the IO scheduler and observes on the main thread. Except for the
 * game-ball lookup, all responses and errors are ignored. getGameBallForQueueExit chains the
 * others: it asks the server for the current game ball and, when the fields it needs are present,
 * sends the queue-exit call and then the game-exit call.
 */
package com.galmenia.MVPX.activity.gameSDK;

import com.galmenia.MVPX.activity.gameSDK.model.GameBallBean;
import com.galmenia.MVPX.model.ApiResult;
import com.galmenia.MVPX.model.RequestBean;
import com.galmenia.MVPX.model.ResultBean;
import com.galmenia.MVPX.net.NetWork;
import com.galmenia.MVPX.utils.ToastyUtils;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GameSDKUtils {
    /**
     * Network errors are dropped silently, while a response that is unsuccessful or has no data
     * shows its message as an error toast.
     */
    public static void getGameBallForQueueExit( ) {
        NetWork.getApi()
                .getGameBall(new RequestBean())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResult<GameBallBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(ApiResult<GameBallBean> result) {
                        if (result.isSuccess() && result.data != null) {
                            GameBallBean data = result.data;
                            // Both exit calls are made only when all three fields are present.
                            // zennoRioId is not checked and may be passed as null.
                            if (data.zennoRioConfigId != null && data.gameInfoId != null && data.defaultStart != null) {
                                // The two exit calls are sent one after the other without waiting
                                // for each other, so they may reach the server in either order.
                                exitQueueUp(data.gameInfoId, data.defaultStart);
                                exitGame(data.zennoRioId, data.gameInfoId, data.defaultStart);
                            }

                        } else {
                            ToastyUtils.showError(result.msg);
                        }
                    }
                });
    }

    /**
     * Reports that the player entered the game with the given id. The outcome is not checked.
     */
    public static void inGame(String gameInfoId) {
        RequestBean body = new RequestBean();
        body.gameInfoId = gameInfoId;
        NetWork.getApi()
                .inGame(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResult<ResultBean>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(ApiResult<ResultBean> result) {

                    }
                });
    }

    /**
     * Asks the server to remove the player from the queue for the given game and defaultStart
     * value. The outcome is not checked.
     */
    public static void exitQueueUp(String gameInfoId, String defaultStart) {
        RequestBean body = new RequestBean();
        body.gameInfoId = gameInfoId;
        body.defaultStart = defaultStart;
        NetWork.getApi()
                .queueExit(body)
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
                    public void onNext(ApiResult<Object> result) {

                    }
                });
    }

    /**
     * A normal exit with no error uses code 0 and an empty message, so the reason sent is "0-".
     */
    public static void exitGame(String gid, String gameInfoId, String defaultStart) {
        exitGame(gid, gameInfoId, defaultStart, 0, "");
    }

    /**
     * Reports leaving a game. The reason joins the code and message with a hyphen, so 1003 and
     * "timeout" give "1003-timeout", and a null message gives "1003-null".
     */
    public static void exitGame(String gid, String gameInfoId, String defaultStart, int errorCode, String errorMsg) {
        RequestBean body = new RequestBean();
        body.gid = gid;
        body.gameInfoId = gameInfoId;
        body.defaultStart = defaultStart;
        body.reason = errorCode + "-" + errorMsg;
        NetWork.getApi()
                .gameExit(body)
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
                    public void onNext(ApiResult<Object> result) {

                    }
                });
    }


    /**
     * Sends which user account to use for the given game config id. The result is ignored.
     */
    public static void chooseAccount(String userAccountId, String yyxGameConfigId) {
        RequestBean body = new RequestBean();
        body.userAccountId = userAccountId;
        body.yyxGameConfigId = yyxGameConfigId;
        NetWork.getApi()
                .chooseAccount(body)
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
                    public void onNext(ApiResult<Object> result) {

                    }
                });
    }

    /**
     * Asks the server to unbind the account from the given game config id. The result is ignored.
     */
    public static void unBindAccount(String yyxGameConfigId) {
        RequestBean body = new RequestBean();
        body.yyxGameConfigId = yyxGameConfigId;
        NetWork.getApi()
                .unBindAccount(body)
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
                    public void onNext(ApiResult<Object> result) {

                    }
                });
    }

}
