/*
 * Configures an AsyncHttpClient with a 30-second timeout and default headers that carry a local
 * UUID, the platform name and the app version name.
 */
package com.alnora.zhijiao.android.zhijiaoutil;

import com.loopj.android.http.AsyncHttpClient;
import com.alnora.util.UUIDUtil;

public class ZhijiaoHttpClient extends AsyncHttpClient {

    public ZhijiaoHttpClient() {
        super();
        setTimeout(30 * 1000);
        addHeader("registrationid", UUIDUtil.getLocalUUID());
        addHeader("os", "android");
        addHeader("appversion", CommonUtil.getVersionName());
    }
}
