/*
 * Horizontal countdown display that shows minutes and seconds as two styled labels separated by a
 * colon, driven by an Android CountDownTimer. Construction builds and adds the three children
 * once, and createLabel reads the subclass's text and stroke colours during the super constructor,
 * so those getters must not rely on subclass instance fields. Callers must call setDownTime and
 * setDownTimerListener before startDownTimer. The timer is built from mMillis at start time, and
 * each tick and the finish are forwarded to the listener.
 */
package com.alnora.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnora.zhijiao.android.R;

public abstract class BaseCountDownTimerViews extends LinearLayout {

    private Context mContext;
    private CountDownTimer mCountDownTimer;
    private TextView mMinTextView;
    private TextView mSecondTextView;

    /**
     * Total countdown length in milliseconds. It is read only when startDownTimer builds a timer,
     * so changing it during a run has no effect until the next start.
     */
    private int mMillis;

    private OnCountDownTimerListeners OnCountDownTimerListener;

    protected abstract int getTextSize();

    protected abstract int getCornerRadius();

    protected abstract String getTextColor();

    protected abstract String getBackgroundColor();

    protected abstract String getStrokeColor();

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public BaseCountDownTimerViews(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public BaseCountDownTimerViews(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseCountDownTimerViews(final Context context) {
        this(context, null);
    }

    private void init(final Context context) {
        mContext = context;
        setOrientation(LinearLayout.HORIZONTAL);
        createView();
        addLabelView();
    }

    private void createView() {

        mMinTextView = createLabel();
        mSecondTextView = createLabel();
    }

    private void addLabelView() {
        // Clears existing children so the order is minutes, colon, seconds.
        removeAllViews();

        addView(mMinTextView);
        addView(createColon());
        addView(mSecondTextView);
    }

    private TextView createColon() {
        TextView mColon = new TextView(mContext);
        mColon.setTextColor(getResources().getColor(R.color.txt999));
        mColon.setText(":");
        mColon.setTextSize(16);
        return mColon;
    }

    /**
     * 创建文本
     */
    private TextView createLabel() {
        int txtSize = getResources().getDimensionPixelSize(R.dimen.font_size);
        TextView mLabel = new GradientTextViews(mContext)
                .setTextColor(getTextColor())
                .setStrokeColor(getStrokeColor())
                .setTextSize(txtSize)
                .build();
        return mLabel;
    }

    private void createCountDownTimer() {
        // Ticks once per second. A new timer object is created on each start and replaces the one
        // held in the field.
        mCountDownTimer = new CountDownTimer(mMillis, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                setSecond(millisUntilFinished);
                OnCountDownTimerListener.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                OnCountDownTimerListener.onFinish();
            }
        };
    }

    private void setSecond(long millisUntilFinished) {
        // Example: 125000 ms gives 125 s; the seconds are 125 % 60 = 5, then 125 / 60 = 2 minutes,
        // displayed as 02:05.
        long second = millisUntilFinished / 1000;
        String sencond = second % 60 + "";
        second = second / 60;

        // Minutes wrap modulo 60, so for an hour or more only the remainder shows; the hour count
        // left in second is not displayed.
        String minute = second % 60 + "";
        second = second / 60;

        Log.i("TAG", "minute:" + minute);
        Log.i("TAG", "second:" + sencond);

        // Pads single digits to two characters so each label keeps a fixed two-digit width.
        if (minute.length() == 1) {
            minute = "0" + minute;
        }

        if (sencond.length() == 1) {
            sencond = "0" + sencond;
        }

        mMinTextView.setText(minute);
        mSecondTextView.setText(sencond);
    }

    public void setDownTimerListener(OnCountDownTimerListeners onCountDownTimerListeners) {
        this.OnCountDownTimerListener = onCountDownTimerListeners;
    }

    /**
     * Milliseconds, handed to CountDownTimer at the next startDownTimer call.
     */
    public void setDownTime(int time) {
        mMillis = time;
    }

    public void startDownTimer() {
        createCountDownTimer();
        mCountDownTimer.start();
    }

    /**
     * Requires startDownTimer to have run first, because mCountDownTimer is only assigned there.
     */
    public void cancelDownTimer() {
        mCountDownTimer.cancel();
    }
}
