/*
 * Sends one add-account request to the server and tells the view when it succeeds. The call runs
 * on an io thread and its result arrives on the main thread. Only the latest request's
 * subscription is kept, so it can be cancelled.
 */
package com.galmenia.MVPX.activity.accountManager.add;

import com.galmenia.MVPX.model.ApiResult;
import com.galmenia.MVPX.model.RequestBean;
import com.galmenia.MVPX.net.NetWork;
import com.galmenia.MVPX.utils.ToastyUtils;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AccountAddPresenter implements AccountAddContract.Presenter {

    private AccountAddContract.View mView;
    private Subscription msubscription;

    public AccountAddPresenter(AccountAddContract.View mView) {
        this.mView = mView;
    }

    @Override
    public void unSubscribe() {
        unSubscribe(msubscription);
    }

    @Override
    public void unSubscribe(Subscription... subscription) {
        for (Subscription sub : subscription) {
            if (sub != null && !sub.isUnsubscribed()) {
                sub.unsubscribe();
            }
        }
    }

    // 添加账号
    @Override
    public void addAccount(String account, String password, String remark, String yyxGameConfigId, String yyxGameConfigName) {
        // Cancels any request still in flight, so after a repeated submit only the newest response
        // reaches the view.
        unSubscribe(msubscription);
        RequestBean requestBean = new RequestBean();
        requestBean.account = account;
        requestBean.password = password;
        requestBean.remark = remark;
        requestBean.yyxGameConfigId = yyxGameConfigId;
        requestBean.yyxGameConfigName = yyxGameConfigName;
        msubscription = NetWork.getApi().addAccount(requestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResult<Object>>() {
                    @Override
                    public void onCompleted() {
                    }

                    // Network errors are dropped here, so the view gets no message and stays open.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(ApiResult<Object> apiResult) {
                        // On success the view is notified and closes; otherwise the server's
                        // message is shown as an error toast.
                        if (apiResult.isSuccess()) {
                            mView.addAccountResult();
                        } else {
                            ToastyUtils.showError(apiResult.msg);
                        }
                    }

                });
    }
}
