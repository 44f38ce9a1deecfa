/*
 * Serves as the base fragment for zone resource lists and sits on a playback-service fragment.
 * onViewCreated finds the shared title bar with its back, delete and download controls, plus a
 * progress ring. One listener routes their clicks to the empty hooks onDeleteButtonClick and
 * onDownloadButtonClick, which subclasses override; helpers restyle the title bar. The fragment
 * registers with the default EventBus in onCreate and unregisters in onDestroy, so the
 * registration covers its whole lifetime.
 */
package com.alnora.zhijiao.android.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.view.CircleProgress;
import com.alnora.zhijiao.android.R;

import org.greenrobot.eventbus.EventBus;
import org.videolan.vlc.gui.PlaybackServiceFragment;

/**
 * 用于显示各专区的列表fragment
 */
public class BookResBaseFragment extends PlaybackServiceFragment implements View.OnClickListener {
    protected RelativeLayout mTitleBar = null;
    protected TextView mTitle = null;
    protected View mRightViewDelete;
    protected View mRightViewDownload;
    protected CircleProgress progressButton;
    protected ImageView iconDownload;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected ImageView backView;

    /**
     * The layout must contain common_title_bar with btn_back, tv_title, btn_right_delete and
     * btn_right_download inside it, plus right_icon_download and progressButton in the view. If
     * any clickable one is missing, its setOnClickListener call throws.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTitleBar = (RelativeLayout) view.findViewById(R.id.common_title_bar);
        backView = (ImageView) mTitleBar.findViewById(R.id.btn_back);
        backView.setOnClickListener(mClickListener);
        mTitle = (TextView) mTitleBar.findViewById(R.id.tv_title);
        iconDownload = (ImageView) view.findViewById(R.id.right_icon_download);
        progressButton = (CircleProgress) view.findViewById(R.id.progressButton);
        mRightViewDelete = mTitleBar.findViewById(R.id.btn_right_delete);
        mRightViewDelete.setOnClickListener(mClickListener);
        mRightViewDownload = mTitleBar.findViewById(R.id.btn_right_download);
        mRightViewDownload.setOnClickListener(mClickListener);
        progressButton.setOnClickListener(mClickListener);
    }
    /**
     * Called if click on the RightButton
     */
    protected void onDeleteButtonClick() {
    }

    /**
     * Called if click on the download button or the progress button
     */
    protected void onDownloadButtonClick() {
    }

    protected void setRightButtonLabel(String label) {
        mRightViewDelete.setVisibility(View.VISIBLE);
    }

    protected void setTitleTextColor(int color) {
        mTitle.setTextColor(color);
    }

    protected void setBackBackground(int resId) {
        backView.setImageResource(resId);
    }


    /**
     * Only the delete button is enabled or disabled; the download controls are not affected.
     */
    protected void setRightButtonEnable(boolean enable) {
        mRightViewDelete.setEnabled(enable);
    }

    protected void setRightButtonIcon(int res) {
        mRightViewDelete.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {

    }

    public void setTitle(int resId) {
        String title = getString(resId);
        setTitle(title);
    }

    /**
     * The title text is set only while the bar exists and is visible, so once hideTitleBar has run
     * these calls do nothing.
     */
    public void setTitle(String title) {
        if (mTitleBar == null || mTitleBar.getVisibility() != View.VISIBLE)
            return;
        mTitle.setText(title);
    }

    public void hideTitleBar() {
        if (mTitleBar != null) {
            mTitleBar.setVisibility(View.GONE);
        }
    }

    /**
     * Applies one fixed background colour, parsed from its hex string.
     */
    public void settitleBarColor() {
        if (mTitleBar != null) {
            mTitleBar.setBackgroundColor(Color.parseColor("#74A8FE"));
        }
    }

    /**
     * Shared listener for the title-bar controls: back finishes the host activity, delete calls
     * onDeleteButtonClick, and both the download button and the progress ring call
     * onDownloadButtonClick. The fragment's own onClick is not used for these.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_back) {
                getActivity().finish();
            } else if (id == R.id.btn_right_delete) {
                onDeleteButtonClick();
            } else if (id == R.id.btn_right_download || id == R.id.progressButton) {
                onDownloadButtonClick();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
