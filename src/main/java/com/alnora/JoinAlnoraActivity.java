/*
 * Opens ZhijiaoRegisterActivity and finishes itself at once, so going back from registration skips
 * this screen.
 */
package com.alnora;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alnora.zhijiao.android.activity.ZhijiaoRegisterActivity;

/**
 * 旧版注册入口：注册已由 ZhijiaoRegisterActivity 完成，这里直接转过去。
 */
@Deprecated
public class JoinAlnoraActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, ZhijiaoRegisterActivity.class));
        finish();
    }
}
