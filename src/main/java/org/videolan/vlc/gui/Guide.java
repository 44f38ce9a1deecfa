/*
 * Shows a guide as a pager of text pages built from PAGES, with an "n/total" indicator, and a
 * start button that appears only on the last page. Both the start and skip buttons call goHome.
 * goHome calls MainApplication.setGuide(false), opens HomeActivity and finishes this screen. The
 * activity registers with MainApplication in onCreate and removes itself in onDestroy.
 */
package org.videolan.vlc.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnora.zhijiao.android.R;
import com.alnora.zhijiao.android.activity.HomeActivity;

import org.videolan.vlc.MainApplication;

/**
 * The first-run guide: a few pages about the app, then the home screen; it is shown once.
 */
public class Guide extends Activity {

    /**
     * There is one page per entry, and the pager count and the indicator total both follow
     * PAGES.length.
     */
    private static final String[] PAGES = {
            "同步教材 随书点读\n\n扫码或选书即可收听课本音频、观看视频",
            "口语练习 情景对话\n\n跟读打分，角色扮演，随时练习",
            "离线下载 随时学习\n\n资源下载后无网络也能学习"
    };

    private ViewPager mPager;
    private TextView mIndicator;
    private View mStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide);
        MainApplication.addActivity(this);
        mPager = (ViewPager) findViewById(R.id.guide_pager);
        mIndicator = (TextView) findViewById(R.id.guide_indicator);
        mStart = findViewById(R.id.guide_start);
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page is built fresh as a TextView and added to the container. The returned
                // view is the key that isViewFromObject compares and that destroyItem removes.
                TextView page = new TextView(Guide.this);
                page.setGravity(Gravity.CENTER);
                page.setTextSize(20);
                page.setTextColor(0xFF333333);
                page.setText(PAGES[position]);
                container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        View.OnClickListener finishGuide = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHome();
            }
        };
        mStart.setOnClickListener(finishGuide);
        findViewById(R.id.guide_skip).setOnClickListener(finishGuide);
        // ViewPager does not fire onPageSelected for the initial page, so the indicator and start
        // button are set up explicitly here.
        showPage(0);
    }

    private void showPage(int position) {
        // For example, with three pages, position 0 shows "1/3" with start hidden, and position 2
        // shows "3/3" with start visible.
        mIndicator.setText((position + 1) + "/" + PAGES.length);
        mStart.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
    }

    private void goHome() {
        MainApplication.setGuide(false);
        startActivity(new Intent(this, HomeActivity.class));
        // Finishing here means that pressing back on the home screen does not return to the guide.
        finish();
    }

    @Override
    protected void onDestroy() {
        MainApplication.removeActivity(this);
        super.onDestroy();
    }
}
