// Stand-in for the Youdao ad SDK's interstitial screen (not served by any registry). No ads are
// served here, so the screen closes at once; getActivity() gives the instance while it exists.
package com.youdao.sdk.nativeads;

import android.app.Activity;
import android.os.Bundle;

public class YouDaoInterstitialActivity extends Activity {
    private static Activity current;

    public static Activity getActivity() {
        return current;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        finish();
    }

    @Override
    protected void onDestroy() {
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }
}
