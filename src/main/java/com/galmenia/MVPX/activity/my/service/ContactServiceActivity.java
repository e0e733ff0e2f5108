/*
 * Shows the contact-service screen and chooses which contact icons are visible from the
 * config_show_contact_service string resource.
 */
package com.galmenia.MVPX.activity.my.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galmenia.MVPX.R;
import com.galmenia.MVPX.base.BaseActivity;
import com.galmenia.MVPX.databinding.ActivityContactServiceBinding;

public class ContactServiceActivity extends BaseActivity {
    private ActivityContactServiceBinding mBinding;

    public static void start(Context context) {
        Intent starter = new Intent(context, ContactServiceActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = ActivityContactServiceBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());
        // Only the exact value "1" hides ivWx. Any other value shows both icons, and ivQq is
        // visible in either case.
        if ("1".equals(getString(R.string.config_show_contact_service))) {
            mBinding.ivQq.setVisibility(View.VISIBLE);
            mBinding.ivWx.setVisibility(View.GONE);
        } else {
            mBinding.ivQq.setVisibility(View.VISIBLE);
            mBinding.ivWx.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void setViewClickListeners() {

    }

    @Override
    public void setViewFocusRules() {

    }
}
