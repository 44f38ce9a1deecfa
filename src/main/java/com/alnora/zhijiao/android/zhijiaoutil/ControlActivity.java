/*
 * Finishes open activities by exact class, using the shared ZhijiaoConstants.activitieList as the
 * registry of open screens.
 */
package com.alnora.zhijiao.android.zhijiaoutil;

import android.app.Activity;

import com.alnora.zhijiao.android.config.ZhijiaoConstants;

import java.util.ArrayList;
import java.util.List;

public class ControlActivity {

    /** Finishes every live activity of class cls registered in ZhijiaoConstants.activitieList. */
    public static void closeActivity(Class<?> cls) {
        // Looping over a copy keeps the loop valid even if the shared list changes while
        // activities are being finished.
        List<Activity> live = new ArrayList<Activity>(ZhijiaoConstants.activitieList);
        for (Activity activity : live) {
            // The class must match exactly, so subclasses of cls stay open.
            if (activity != null && activity.getClass() == cls && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
