package org.videolan.vlc.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Tint of the translucent system bars, with dark status-bar icons on request.
 */
public class SystemBarTintManager extends com.readystatesoftware.systembartint.SystemBarTintManager {

    public SystemBarTintManager(Activity activity) {
        super(activity);
    }

    /**
     * Dark icons on a light status bar (Android 6 and later), light icons otherwise.
     */
    public void setStatusBarDarkMode(boolean darkmode, Activity activity) {
        // Before Android 6 the light status-bar flag does not exist, so nothing changes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity == null)
            return;
        View decor = activity.getWindow().getDecorView();
        // Only this one flag is toggled, so the other system UI flags already set stay as they
        // are.
        int flags = decor.getSystemUiVisibility();
        if (darkmode)
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        else
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }
}
