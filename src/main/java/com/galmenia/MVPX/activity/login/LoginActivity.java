/*
 * Runs a phone-number and SMS-code login driven by an on-screen digit keypad, with its state kept
 * in currentMode, inputPhone and inputVerifyCode. In mode 0, digits build an 11-digit number, and
 * the eleventh digit or the submit button validates it and asks LoginPresenter for a code. The
 * presenter then calls getVerifyCodeResult, which switches to mode 1 and starts a 60-second
 * countdown. Digits then fill six code boxes, and the sixth one triggers login. On create the
 * screen tries a device login when no login is stored, and getLoginResult closes the screen after
 * either kind of login succeeds.
 */
package com.galmenia.MVPX.activity.login;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.galmenia.MVPX.MVPApp;
import com.galmenia.MVPX.base.BaseActivity;
import com.galmenia.MVPX.databinding.ActivityLoginBinding;
import com.galmenia.MVPX.model.LoginBean;
import com.galmenia.MVPX.net.TokenInterceptor;
import com.galmenia.MVPX.store.Store;
import com.galmenia.MVPX.utils.PhoneUtils;
import com.galmenia.MVPX.utils.ToastyUtils;

public class LoginActivity extends BaseActivity implements LoginContract.View {

    private ActivityLoginBinding mBinding;

    private LoginPresenter mPresenter;

    /**
     * Sixty seconds in milliseconds; with the 1000 ms tick interval the button text counts down
     * about once per second.
     */
    private static final int VERIFY_CODE_TIMEOUT = 60 * 1000;
    /**
     * Non-null while a countdown runs; in mode 1 the submit button checks this to refuse a new
     * code request.
     */
    private CountDownTimer verifyCodeTimer;
    /**
     * The six code boxes in order; an empty box text marks the next free position.
     */
    private final TextView[] verifyCodeViews=new TextView[6];
    private int currentMode = 0;      //0 手机号模式，1 验证码模式
    private String inputPhone = "";
    private String inputVerifyCode = "";

    /**
     * Does not open this activity and ignores the context; it only refreshes the token and reloads
     * user info on a new background thread.
     */
    public static void start(Context context){
        new Thread(() -> {
            TokenInterceptor.refreshToken();
            MVPApp.getInstance().getNewsUserInfo();
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = ActivityLoginBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());
        mPresenter = new LoginPresenter(this);
        initView();
        // Start in phone mode so the code boxes are hidden and cleared.
        changeUIByMode(0);
        // Device login runs only when no login is stored; its success also ends in getLoginResult.
        if(!Store.getLoginInfo().isLogin()){
            mPresenter.loginByDevice();
        }
    }

    private void initView(){
        verifyCodeViews[0]=mBinding.tvVerifyCode1;
        verifyCodeViews[1]=mBinding.tvVerifyCode2;
        verifyCodeViews[2]=mBinding.tvVerifyCode3;
        verifyCodeViews[3]=mBinding.tvVerifyCode4;
        verifyCodeViews[4]=mBinding.tvVerifyCode5;
        verifyCodeViews[5]=mBinding.tvVerifyCode6;
    }

    @Override
    public void getVerifyCodeResult() {
        // Switch modes before creating the timer: changeUIByMode(1) leaves the timer alone,
        // whereas mode 0 would cancel it.
        changeUIByMode(1);
        // Cancel any earlier countdown so two timers never write the button text at once.
        if (verifyCodeTimer != null) {
            verifyCodeTimer.cancel();
            verifyCodeTimer = null;
        }
        verifyCodeTimer = new CountDownTimer(VERIFY_CODE_TIMEOUT, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors the value, so 42,500 ms left shows 42.
                int secondsLeft = (int) (millisUntilFinished / 1000);
                mBinding.tvSubmit.setText(secondsLeft + "秒重新发送");
            }

            @Override
            public void onFinish() {
                mBinding.tvSubmit.setText("获取验证码");
                // Clearing the field marks the countdown as over, which lets the submit button
                // request a new code.
                verifyCodeTimer=null;
            }
        };
        verifyCodeTimer.start();
    }

    @Override
    public void getLoginResult(LoginBean loginBean) {
        ToastyUtils.show("登录成功");
        MVPApp.getInstance().getNewsUserInfo();
        finish();
    }

    @Override
    public void setViewFocusRules() {

    }

    @Override
    public void setViewClickListeners() {
        View.OnClickListener numberClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Phone entry: digits are appended until 11 are held, and further presses at 11 do
                // nothing.
                if(currentMode==0){
                    if (inputPhone.length() >= 11) {//最大手机号长度
                        return;
                    }
                    inputPhone = inputPhone + ((TextView) view).getText().toString();  //追加输入的数字
                    mBinding.etPhone.setText(inputPhone);
                    // Only the eleventh digit goes on to validation; with ten digits the field is
                    // updated and the handler returns.
                    if(inputPhone.length()<11){
                        return;
                    }
                    if(!PhoneUtils.isValidPhoneNumber(inputPhone)){
                        ToastyUtils.show("手机号码不正确，请重新输入");
                        return;
                    }
                    // A valid eleventh digit requests the code at once, without pressing submit.
                    mPresenter.getVerifyCode(inputPhone);
                }else if(currentMode==1){
                    String num = ((TextView) view).getText().toString();
                    //找到第一个空的位置
                    for (int i = 0; i < 6; i++) {
                        if (verifyCodeViews[i].getText().length() == 0) {//空的
                            verifyCodeViews[i].setText(num);
                            inputVerifyCode = inputVerifyCode + num;
                            // Filling the sixth box (index 5) sends the phone number and the
                            // six-digit code to login.
                            if(i==5){
                                mPresenter.login(inputPhone,inputVerifyCode);
                            }
                           return;
                        }
                    }
                }
            }
        };
        mBinding.tvNum1.setOnClickListener(numberClickListener);
        mBinding.tvNum2.setOnClickListener(numberClickListener);
        mBinding.tvNum3.setOnClickListener(numberClickListener);
        mBinding.tvNum4.setOnClickListener(numberClickListener);
        mBinding.tvNum5.setOnClickListener(numberClickListener);
        mBinding.tvNum6.setOnClickListener(numberClickListener);
        mBinding.tvNum7.setOnClickListener(numberClickListener);
        mBinding.tvNum8.setOnClickListener(numberClickListener);
        mBinding.tvNum9.setOnClickListener(numberClickListener);
        mBinding.tvNum0.setOnClickListener(numberClickListener);

        // Clear wipes the whole input of the current mode; in mode 1 it empties all six boxes and
        // the code string.
        mBinding.tvClear.setOnClickListener(view -> {   //清除
            if(currentMode==0){
                inputPhone = "";
                mBinding.etPhone.setText("");
            }else if(currentMode==1){
                inputVerifyCode = "";
                mBinding.etPhone.setText("");
                for (TextView tv : verifyCodeViews){
                    tv.setText("");
                }
            }
        });

        // Back returns to phone mode, which cancels the countdown and clears the code but keeps
        // inputPhone.
        mBinding.tvBack.setOnClickListener(view -> {
            changeUIByMode(0);
        });

        mBinding.tvDelete.setOnClickListener(view -> {   //删除
            if(currentMode==0){
                if (!inputPhone.isEmpty()) {
                    inputPhone = inputPhone.substring(0, inputPhone.length() - 1);  //清空输入最后一位
                    mBinding.etPhone.setText(inputPhone);
                }
            }else if(currentMode==1){
                if (!inputVerifyCode.isEmpty()) {
                    inputVerifyCode = inputVerifyCode.substring(0, inputVerifyCode.length() - 1);  //清空输入最后一位
                    // Scans from the last box backwards and empties the highest filled one,
                    // matching the character just trimmed from inputVerifyCode.
                    for (int i = 5; i >=0; i--) {
                        if (verifyCodeViews[i].getText().length() > 0) {
                            verifyCodeViews[i].setText("");
                            return;
                        }
                    }
                }
            }
        });

        mBinding.btnPrivate.setOnClickListener(view -> {
            ToastyUtils.show("跳转隐私协议，待开发");
        });

        mBinding.btnSubmit.setOnClickListener(view -> {
            if(currentMode==0){
                // In phone mode, submit re-validates inputPhone and requests a code; an invalid or
                // short number only shows a toast.
                if(!PhoneUtils.isValidPhoneNumber(inputPhone)){
                    ToastyUtils.show("手机号码不正确，请重新输入");
                    return;
                }
                mPresenter.getVerifyCode(inputPhone);
            }else if(currentMode==1) {
                // Resend is refused while the countdown runs; once onFinish has nulled the timer,
                // submit requests a new code for the same number.
                if (verifyCodeTimer != null) {
                    return;
                }
                mPresenter.getVerifyCode(inputPhone);
            }
        });
    }

    /**
     * Shows one input group and hides the other according to the mode; only 0 and 1 are handled.
     */
    private void changeUIByMode(int mode){
        currentMode=mode;
        /*手机号码输入框*/
        mBinding.etPhone.setVisibility(mode==0?View.VISIBLE:View.GONE);
        mBinding.tvClear.setVisibility(mode==0?View.VISIBLE:View.GONE);
        /*验证码输入框*/
        mBinding.llVerifyCode.setVisibility(mode==1?View.VISIBLE:View.GONE);
        mBinding.tvBack.setVisibility(mode==1?View.VISIBLE:View.GONE);
        if(mode==0){
            mBinding.tvSubmit.setText("获取验证码");
            // Leaving code mode stops the countdown and empties the code, so a later code entry
            // starts again from the first box.
            if (verifyCodeTimer != null) {
                verifyCodeTimer.cancel();
                verifyCodeTimer = null;
            }
            inputVerifyCode="";
            for (TextView tv : verifyCodeViews){
                tv.setText("");
            }
        }else if(mode==1){
            // Shows the number the code was sent to, formatted by PhoneUtils.
            mBinding.tvVerifyCodePhone.setText("已发送验证码至"+PhoneUtils.formatPhoneNumber(inputPhone));
        }
    }
}
