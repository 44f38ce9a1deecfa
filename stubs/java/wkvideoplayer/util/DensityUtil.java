// Stand-in for the wkvideoplayer widget's DensityUtil (not served by any registry): screen sizes
// and dp conversion from the platform's DisplayMetrics.
package wkvideoplayer.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtil {
    public static float getWidthInPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float getHeightInPx(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dp) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return (int) (dp * dm.density + 0.5f);
    }
}
