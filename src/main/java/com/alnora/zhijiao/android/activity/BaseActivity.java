package com.alnora.zhijiao.android.activity;

import android.support.v7.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;

/**
 * Base of the QR-resource screens (players, collection, result, no-network page). Each subclass
 * calls setContentView itself and then its own findViewById() and initView(); this class never
 * calls them.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Looks up the views of the layout set by the subclass.
     */
    protected abstract void findViewById();

    /**
     * Fills the looked-up views and sets their listeners.
     */
    protected abstract void initView();

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng pairs onResume with onPause to time each screen. A subclass that overrides either
        // must call super.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
