package obmevia;

import android.content.Context;
import android.graphics.Color;

import me.dm7.barcodescanner.core.ViewFinderView;

/**
 * The scan screen's finder: a square frame with a laser line over a dimmed preview. ScanActivity
 * returns it from createViewFinderView, so the scanner view applies none of its own defaults and
 * these settings are the ones shown.
 */
public class CustomViewFinderView extends ViewFinderView {

    public CustomViewFinderView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Sizes are in dp converted to pixels. At density 3.0 the border is 12 px wide and its
        // corner lines are 72 px long.
        float density = getResources().getDisplayMetrics().density;
        setSquareViewFinder(true);
        // ARGB with alpha 0x60, a partly transparent black, so the preview stays visible around
        // the frame.
        setMaskColor(Color.parseColor("#60000000"));
        setBorderColor(Color.parseColor("#FF2BB673"));
        setBorderStrokeWidth((int) (4 * density));
        setBorderLineLength((int) (24 * density));
        setLaserEnabled(true);
        setLaserColor(Color.parseColor("#FF2BB673"));
    }
}
