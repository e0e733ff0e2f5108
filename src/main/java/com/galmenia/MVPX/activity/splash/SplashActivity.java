/*
 * Shows a splash layout for 2000 ms, then opens MainActivity and closes itself. On the first
 * launch it only clears the stored isFirst flag; on later launches it also refreshes the token on
 * a background thread.
 */
package com.galmenia.MVPX.activity.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.galmenia.MVPX.activity.main.MainActivity;
import com.galmenia.MVPX.base.BaseActivity;
import com.galmenia.MVPX.databinding.ActivitySplashBinding;
import com.galmenia.MVPX.net.TokenInterceptor;
import com.galmenia.MVPX.store.Store;

public class SplashActivity extends BaseActivity {
    private ActivitySplashBinding mBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the launching intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, the activity closes at
        // once, before any layout is inflated or navigation is scheduled.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        mBinding = ActivitySplashBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());
        new Handler().postDelayed(() -> {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }, 2000);
        if (Store.getAppPrefer().isFirst) {
            Store.getAppPrefer().isFirst = false;
            Store.saveAppPrefer();
        } else {
            // The refresh runs on its own thread and the 2000 ms timer does not wait for it, so
            // MainActivity can open before the refresh ends.
            new Thread(TokenInterceptor::refreshToken).start();
        }
    }

    @Override
    public void setViewFocusRules() {

    }

    @Override
    public void setViewClickListeners() {

    }
}
