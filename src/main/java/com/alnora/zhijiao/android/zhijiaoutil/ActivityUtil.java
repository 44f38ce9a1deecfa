/*
 * Checks whether an Intent can be handled, so callers can test before starting an activity.
 */
package com.alnora.zhijiao.android.zhijiaoutil;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class ActivityUtil {

    /**
     * 检查Intent是否可被处理.
     *
     * @param context 上下文context.
     * @param intent  intent.
     * @return boolean.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        // An empty result means no activity accepts the Intent under the default-category match,
        // so the method returns false.
        return list.size() > 0;
    }

}
