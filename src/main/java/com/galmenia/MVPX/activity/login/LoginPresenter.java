/*
 * Sends the login screen's network requests with RxJava on the io scheduler and delivers results
 * on the Android main thread. getVerifyCode asks for an SMS code. login posts the mobile number
 * and code, and loginByDevice posts a device id from UniqueIdUtils instead. Both login paths write
 * the returned LoginBean into Store, save it and hand it to the view. They share the login field,
 * so starting either one cancels a pending one. Failures show a toast and leave stored state
 * unchanged.
 */
package com.galmenia.MVPX.activity.login;

import com.galmenia.MVPX.MVPApp;
import com.galmenia.MVPX.model.ApiResult;
import com.galmenia.MVPX.model.LoginBean;
import com.galmenia.MVPX.model.RequestBean;
import com.galmenia.MVPX.model.ResultBean;
import com.galmenia.MVPX.net.NetWork;
import com.galmenia.MVPX.store.Store;
import com.galmenia.MVPX.utils.ToastyUtils;
import com.galmenia.MVPX.utils.UniqueIdUtils;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginPresenter implements LoginContract.Presenter {
    private LoginContract.View mView;
    /**
     * One field per kind of request; the device login and the code login both use login.
     */
    private Subscription login,getVerifyCode;

    public LoginPresenter(LoginContract.View view) {
        this.mView = view;
    }

    /**
     * 取消请求
     */
    @Override
    public void unSubscribe() {
        unSubscribe(login,getVerifyCode);
    }

    @Override
    public void unSubscribe(Subscription... subscriptions) {
        // Null or already-cancelled entries are skipped, so fields that were never started can be
        // passed.
        for (Subscription subscription : subscriptions) {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
    }

    public void getVerifyCode(String mobile){
        // Cancel a pending code request so that only the latest response drives the view.
        unSubscribe(getVerifyCode);
        RequestBean requestBean=new RequestBean();
        requestBean.mobile=mobile;
        requestBean.type="0";
        getVerifyCode = NetWork.getApi().getVerifyCode(requestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResult<ResultBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport errors show a fixed network message rather than the exception
                        // text.
                        ToastyUtils.show("网络异常，请稍后重试");
                    }

                    @Override
                    public void onNext(ApiResult<ResultBean> result) {
                        // The code counts as sent only when the call succeeded, data is present
                        // and data.result is true; otherwise the server message is toasted and the
                        // view is not told.
                        if(result.isSuccess() && result.data!=null && result.data.result){
                            mView.getVerifyCodeResult();
                        }else{
                            ToastyUtils.show(result.msg);
                        }
                    }
                });
    }

    public void login(String mobile,String verifyCode){
        // Cancels a pending login, including a device login started in onCreate, so that only the
        // latest login result is stored.
        unSubscribe(login);
        RequestBean requestBean=new RequestBean();
        requestBean.from="5";
        requestBean.loginType="1";
        requestBean.mobile=mobile;
        requestBean.verifyCode=verifyCode;
        login = NetWork.getApi().login(requestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResult<LoginBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastyUtils.showError("网络异常，请稍后重试");
                    }

                    @Override
                    public void onNext(ApiResult<LoginBean> result) {
                        if(result.isSuccess() && result.data!=null){
                            // Store is updated and saved before the view is told, so
                            // getLoginResult and the user-info reload it starts already see the
                            // new login.
                            Store.getLoginInfo().loginBean = result.data;
                            Store.saveLoginInfo();
                            mView.getLoginResult(result.data);
                        }else{
                            ToastyUtils.showError(result.msg);
                        }
                    }
                });
    }

    public void loginByDevice(){
        // Shares the login field with login(), so a code login started later cancels this one.
        unSubscribe(login);
        RequestBean requestBean=new RequestBean();
        requestBean.from="5";
        requestBean.loginType="4";
        // The device id is sent as openId; no mobile number or code is set on this request.
        requestBean.openId= UniqueIdUtils.getDeviceId(MVPApp.getInstance());
        login = NetWork.getApi().login(requestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResult<LoginBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastyUtils.showError("网络异常，请稍后重试");
                    }

                    @Override
                    public void onNext(ApiResult<LoginBean> result) {
                        if(result.isSuccess() && result.data!=null){
                            Store.getLoginInfo().loginBean = result.data;
                            // Same save-then-notify order as login(); on success the view finishes
                            // the screen.
                            Store.saveLoginInfo();
                            mView.getLoginResult(result.data);
                        }else{
                            ToastyUtils.showError(result.msg);
                        }
                    }
                });
    }
}
