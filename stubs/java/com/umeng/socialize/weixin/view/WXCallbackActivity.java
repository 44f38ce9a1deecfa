// Stand-in for the Umeng share SDK's WeChat module (not served by any registry): the Activity WeChat
// returns to after a share (the app's wxapi.WXEntryActivity extends it). The stand-in share never
// hands anything to WeChat, so there is no response to deliver: the screen closes at once.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        finish();
    }
}
