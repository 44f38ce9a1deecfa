/*
 * Entry point for WeChat share and login callbacks; all behaviour comes from the Umeng base class.
 */
package com.alnora.zhijiao.android.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
