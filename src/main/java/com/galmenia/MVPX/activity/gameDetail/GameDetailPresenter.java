/*
 * Runs the game detail screen's network calls with RxJava, each subscribed on the io scheduler and
 * observed on the main thread, and pushes results to the view. Requests use three cancellable
 * slots: details and the cloud check share one, the launch path request has its own, and account
 * list, delete, choose and unbind share the third, so starting a request cancels the one still
 * pending in its slot. Details must load first: they set gameDetailBean, which the account calls
 * need, and start the path request whose result later goes along with the check result.
 */
package com.galmenia.MVPX.activity.gameDetail;

import com.google.gson.Gson;
import com.galmenia.MVPX.activity.accountManager.model.AccountBean;
import com.galmenia.MVPX.activity.gameSDK.GameSDKUtils;
import com.galmenia.MVPX.activity.gameSDK.model.SteamPathBean;
import com.galmenia.MVPX.model.ApiResult;
import com.galmenia.MVPX.model.GameDetailBean;
import com.galmenia.MVPX.model.RequestBean;
import com.galmenia.MVPX.model.YunCheckBean;
import com.galmenia.MVPX.net.NetWork;
import com.galmenia.MVPX.utils.ToastyUtils;

import java.util.List;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GameDetailPresenter implements GameDetailContract.Presenter{
    private GameDetailContract.View mView;
    /**
     * Shared by detail and check requests, so starting one cancels whichever of them is
     * still running.
     */
    private Subscription msubscription;
    /**
     * Used by the path request only.
     */
    private Subscription pathSub;
    /**
     * Shared by list, delete, choose and unbind; for example, a successful delete starts a list
     * reload that replaces it.
     */
    private Subscription accountSub;
    /**
     * Set by chooseAccount and cleared by unBindAccount; while it is null, a list reload selects
     * the first account.
     */
    private AccountBean currentAccount;//当前账号
    private GameDetailBean gameDetailBean;
    /**
     * Null until the path request succeeds; passed as is to yunCheckResult, so a check that
     * finishes first sends null.
     */
    private SteamPathBean steamPathBean;

    public GameDetailPresenter(GameDetailContract.View view) {
        this.mView = view;
    }

    /**
     * Cancels all request slots; called when the screen is destroyed.
     */
    @Override
    public void unSubscribe() {
        unSubscribe(msubscription, pathSub, accountSub);
    }

    @Override
    public void unSubscribe(Subscription... subscriptions) {
        for (Subscription subscription : subscriptions) {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
    }

    @Override
    public void getGameDetailById(String id) {
        unSubscribe(msubscription);
        RequestBean bean = new RequestBean();
        bean.id = id;
        msubscription = NetWork.getApi()
                .getGameDetail(bean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResult<GameDetailBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Shows the exception's message as an error toast; the request is not
                        // retried.
                        ToastyUtils.showError(e.getMessage());
                    }

                    @Override
                    public void onNext(ApiResult<GameDetailBean> result) {
                        if (result.isSuccess() && result.data != null) {
                            // Stored before the view callback because getGameDetailResult calls
                            // back into getAccountList, which returns early while this is null.
                            gameDetailBean = result.data;
                            mView.getGameDetailResult(result.data);
                            // Started only after details succeed; it runs in its own slot, so a
                            // check started meanwhile leaves it running.
                            getSteamPath();
                        } else {
                            ToastyUtils.showError(result.msg);
                        }
                    }
                });
    }

    /**
     * Fetches the launch path dictionary entry, whose data is a JSON string parsed into
     * SteamPathBean. Errors and failed results are dropped without notice and leave the previous
     * value.
     */
    public void getSteamPath() {
        RequestBean bean = new RequestBean();
        bean.dictType = "STEAM_PATH";
        bean.dictName = "steam_path";
        unSubscribe(pathSub);
        pathSub = NetWork.getApi()
                .yunGetPath(bean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResult<String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ApiResult<String> result) {
                        if (result.isSuccess() && result.data != null) {
                            steamPathBean = new Gson().fromJson(result.data, SteamPathBean.class);
                        }
                    }
                });
    }

    @Override
    public void yunCheck(String gameId, String id, String defaultStart) {
        // Also cancels a details request that is still pending, since both use the same slot.
        unSubscribe(msubscription);
        RequestBean bean = new RequestBean();
        bean.gid = gameId;
        bean.gameInfoId = id;//游戏配置id
        bean.defaultStart = defaultStart;//游戏运营商
        bean.macAddress = "11:22:33:44:55:66";
        msubscription = NetWork.getApi()
                .yunCheck(bean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResult<YunCheckBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ApiResult<YunCheckBean> result) {
                        // Success goes to the view with whatever path has arrived; code 10006 with
                        // that exact message triggers the queue exit call and a plain toast; other
                        // failures show an error toast, while errors reaching onError show
                        // nothing.
                        if (result.isSuccess() && result.data != null) {
                            mView.yunCheckResult(result.data, steamPathBean);
                        }
                        else if (result.code == 10006 && "请勿重复进入游戏".equals(result.msg)) {
                            //退出排队
                            GameSDKUtils.getGameBallForQueueExit();
                            ToastyUtils.show(result.msg);
                        }
                        else {
                            ToastyUtils.showError(result.msg);
                        }
                    }
                });
    }

    //获取账号列表
    @Override
    public void getAccountList() {
        // Needs loaded details; a shSupport of 0 skips the call and any other value proceeds.
        if (gameDetailBean == null || gameDetailBean.shSupport == 0) {
            return;
        }
        unSubscribe(accountSub);
        RequestBean bean = new RequestBean();
        // The game's gameInfoId is sent as yyxGameConfigId, as it is in choose and unbind.
        bean.yyxGameConfigId = gameDetailBean.gameInfoId;
        accountSub = NetWork.getApi()
                .getAccountList(bean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResult<List<AccountBean>>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ApiResult<List<AccountBean>> result) {
                        if (result.isSuccess() && result.data != null) {
                            List<AccountBean> accountBeans = result.data;
                            // An empty list changes nothing; with no current account the first
                            // entry goes to the view, which binds it through chooseAccount, and
                            // with one already set the view is not updated.
                            if (!accountBeans.isEmpty()) {
                                if (currentAccount != null) {
                                    for (AccountBean account : accountBeans) {
                                        if (currentAccount.id.equals(account.id)) {
                                            //选中账号
                                            break;
                                        }
                                    }
                                } else {
                                    mView.setChooseAccount(accountBeans.get(0));
                                }

                            }

                        } else {
                            ToastyUtils.showError(result.msg);
                        }
                    }
                });
    }

    //移除（删除）账号
    @Override
    public void deleteAccount(String id) {
        // Unlike the other account calls this does not need loaded details; on success the list is
        // reloaded through getAccountList.
        unSubscribe(accountSub);
        RequestBean bean = new RequestBean();
        bean.userAccountId = id;
        accountSub = NetWork.getApi()
                .deleteAccount(bean)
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
                        if (result.isSuccess()) {
                            getAccountList();
                        } else {
                            ToastyUtils.showError(result.msg);
                        }
                    }
                });
    }

    //选择账号
    @Override
    public void chooseAccount(AccountBean bean) {
        if (gameDetailBean == null) {
            return;
        }
        // Set before the request is sent, so a later list reload keeps this choice even if binding
        // fails; the reply is ignored.
        this.currentAccount = bean;

        unSubscribe(accountSub);
        RequestBean request = new RequestBean();
        // Example: account id a1 for game config g1 sends userAccountId a1 and yyxGameConfigId g1.
        request.userAccountId = bean.id;
        request.yyxGameConfigId = gameDetailBean.gameInfoId;
        accountSub = NetWork.getApi()
                .chooseAccount(request)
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

    //解绑账号
    @Override
    public void unBindAccount() {
        if (gameDetailBean == null) {
            return;
        }
        // Cleared immediately, so the next list reload, for example from onResume, selects and
        // binds the first account again; the reply is ignored.
        this.currentAccount = null;

        unSubscribe(accountSub);
        RequestBean request = new RequestBean();
        request.yyxGameConfigId = gameDetailBean.gameInfoId;
        accountSub = NetWork.getApi()
                .unBindAccount(request)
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
