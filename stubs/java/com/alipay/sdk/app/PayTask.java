// Stand-in for the Alipay SDK's PayTask: the served com.alipay.sdk:alipaysdk-android jar loads under
// Robolectric but pay() either answers "5000 重复请求" (clock near zero) or calls Alipay's servers over the
// internet and blocks, so this plain stand-in takes its place. No Alipay app or account can pay on this
// machine: pay() always answers unpaid (6001, as when the user leaves the Alipay page without paying).
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Result in Alipay's "resultStatus={..};memo={..};result={..}" form; never 9000 (paid) here. */
    public synchronized String pay(String orderInfo, boolean isShowPayLoading) {
        Log.i("PayTask", "no Alipay here, order left unpaid: " + orderInfo + " (" + activity.getClass().getSimpleName() + ")");
        return "resultStatus={6001};memo={支付未完成};result={}";
    }
}
