/*
 * Lets the media layouts passed to addMediaView be placed straight into this FlingViewGroup as
 * child views, in the order they are added.
 */
package org.videolan.vlc.gui.audio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import org.videolan.vlc.widget.FlingViewGroup;

public class ContSwitcher extends FlingViewGroup {

    public ContSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void addMediaView(LayoutInflater inflater, LinearLayout v) {
        addView(v);
    }
}
