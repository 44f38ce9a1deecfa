/*
 * Receives WeChat's result intents. onCreate and onNewIntent hand each intent to the SDK, which
 * calls back onResp. For pay responses, onResp stores success or failure in the static
 * wxpaysuccess flag and shows a toast on cancel or error. The activity finishes after any response
 * and is listed in the shared activitieList while it is alive.
 */
package com.alnora.zhijiao.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.alnora.util.ToastUtil;
import com.alnora.zhijiao.android.config.ZhijiaoConstants;

/**
 * WeChat Pay callback (class name and package fixed by the WeChat SDK). Marks a paid order in
 * ZhijiaoConstants.wxpaysuccess, which ZhijiaoBookPayConfirmActivity reads when it resumes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZhijiaoConstants.activitieList.add(this);
        api = WXAPIFactory.createWXAPI(this, ZhijiaoConstants.weixinAppid);
        // If the SDK cannot handle the intent, no callback will follow, so the activity closes at
        // once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest intent delivered to this reused
        // instance.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                ZhijiaoConstants.wxpaysuccess = true;
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                ZhijiaoConstants.wxpaysuccess = false;
                ToastUtil.show("支付已取消");
            } else {
                ZhijiaoConstants.wxpaysuccess = false;
                ToastUtil.show("支付失败");
            }
        }
        // Finishes for every response type, not only for payments.
        finish();
    }

    @Override
    protected void onDestroy() {
        ZhijiaoConstants.activitieList.remove(this);
        super.onDestroy();
    }
}
