/*
 * Launcher screen that shows the build's splash name, as the title and as a label, plus the logo
 * from OemUtils. After SPLASH_DELAY milliseconds it opens LoginActivity and finishes itself.
 */
package com.valnerio.helpdesk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.login.LoginActivity;
import com.valnerio.helpdesk.utility.OemUtils;

/**
 * 启动页 (launcher): shows the platform name and logo for a moment, then opens LoginActivity,
 * which logs in automatically when an account is saved.
 */
public class SplashActivity extends BaseActivity {

    /**
     * 1.5 seconds, in milliseconds, between onCreate and the switch to login.
     */
    private static final long SPLASH_DELAY = 1500;

    /**
     * Created on the main thread with the no-argument constructor, so it binds to the main looper
     * and mGoLogin runs on the UI thread.
     */
    private final Handler mHandler = new Handler();
    private final Runnable mGoLogin = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
            // Finishing removes the splash from the back stack, so Back from login does not return
            // here.
            finish();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        setTitle(BuildConfig.splashName);
        ((ImageView) findViewById(R.id.iv_splash_logo)).setImageResource(OemUtils.getSplashLogo(this));
        ((TextView) findViewById(R.id.tv_splash_name)).setText(BuildConfig.splashName);
        mHandler.postDelayed(mGoLogin, SPLASH_DELAY);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending switch if the screen is destroyed before the delay ends, for example
        // when Back is pressed in the first 1500 ms; otherwise LoginActivity would still open
        // afterwards.
        mHandler.removeCallbacks(mGoLogin);
        super.onDestroy();
    }
}
