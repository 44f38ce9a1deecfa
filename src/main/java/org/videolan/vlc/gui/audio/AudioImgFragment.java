/*
 * Shows the image panel of the audio player by inflating its layout into the container without
 * attaching it; the fragment adds no behavior of its own.
 */
package org.videolan.vlc.gui.audio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alnora.zhijiao.android.R;

public class AudioImgFragment extends Fragment {
    public final static String TAG = "alnora/AudioPlayer";

    ImageView infoOperatingIV;


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_play_img, container, false);
        return v;
    }
}
