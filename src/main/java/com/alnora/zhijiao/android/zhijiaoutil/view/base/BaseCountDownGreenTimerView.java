/*
 * Shows a minutes:seconds countdown as two labels joined by a colon in the title background color,
 * laid out horizontally. Construction builds the labels. setDownTime stores a length, and
 * startDownTimer replaces the timer with a new one-second CountDownTimer. Every tick reformats the
 * labels and notifies the optional listener, which is also called once the count reaches its end.
 */
package com.alnora.zhijiao.android.zhijiaoutil.view.base;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnora.zhijiao.android.R;

/**
 * Countdown view showing minutes and seconds in green labels.
 */
public abstract class BaseCountDownGreenTimerView extends LinearLayout {

    /**
     * May be null; each timer callback checks it, and the label update on each tick does not
     * depend on it.
     */
    private OnCountDownGreenTimerListener OnCountDownTimerListener;

    private Context mContext;

    private TextView mMinTextView;
    private TextView mSecondTextView;
    private TextView mHourTextView;

    private CountDownTimer mCountDownTimer;

    /**
     * Milliseconds to count down from; it is 0 until setDownTime sets it.
     */
    private int mMillis;

    public BaseCountDownGreenTimerView(Context context) {
        this(context, null);
    }

    public BaseCountDownGreenTimerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseCountDownGreenTimerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;

        init();
    }

    /**
     * createView must run first, because addLabelView adds the label fields as children.
     */
    private void init() {

        setOrientation(HORIZONTAL);

        createView();

        addLabelView();
    }

    private void createView() {
        mMinTextView = createLabel();
        mSecondTextView = createLabel();
    }

    private void addLabelView() {
        removeAllViews();
        addView(mMinTextView);
        addView(createColon());
        addView(mSecondTextView);
    }

    private TextView createColon() {
        TextView maohaoTextView = new TextView(mContext);

        maohaoTextView.setTextColor(getResources().getColor(R.color.title_bg_color));
        maohaoTextView.setText(":");
        maohaoTextView.setTextSize(16);

        return maohaoTextView;
    }

    /**
     * Called from the constructor, so subclass overrides supplying the text and stroke colors run
     * before subclass fields are set. The size comes from a dimension resource rather than
     * getTextSize.
     */
    private TextView createLabel() {
        int txtSize = getResources().getDimensionPixelSize(R.dimen.font_size);

        TextView textView = new GradientGreenTextView(mContext)
                .setTextColor(getTextColor())
                .setStrokeColor(getStrokeColor())
                .setTextSize(txtSize)
                .build();

        return textView;
    }

    /**
     * Does not cancel the previous timer itself; it relies on startDownTimer cancelling first.
     */
    private void createCountDownTimer() {

        mCountDownTimer = new CountDownTimer(mMillis, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                setSecond(millisUntilFinished);

                if (OnCountDownTimerListener != null) {
                    OnCountDownTimerListener.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                if (OnCountDownTimerListener != null) {
                    OnCountDownTimerListener.onFinish();
                }
            }

        };

    }

    /**
     * Turns milliseconds into zero-padded minutes and seconds: 61999 ms gives 61 s, so seconds
     * "01" and minutes "01". Minutes are not split into hours, so 3600000 ms shows "60":"00".
     */
    private void setSecond(long millis) {
        long remaining = millis / 1000L;
        String second = "" + (int) (remaining % 60L);
        remaining /= 60L;

        String minute = "" + remaining;
        Log.i("TAG", "minute:" + minute);
        Log.i("TAG", "second:" + second);

        if (minute.length() == 1) {
            minute = "0" + minute;
        }
        if (second.length() == 1) {
            second = "0" + second;
        }

        mMinTextView.setText(minute);
        mSecondTextView.setText(second);

    }

    /**
     * 设置倒计时进度监听
     *
     * @param onCountDownTimerListener
     */
    public void setDownTimerListener(OnCountDownGreenTimerListener onCountDownTimerListener) {
        this.OnCountDownTimerListener = onCountDownTimerListener;
    }

    /**
     * Any running timer is stopped, but the labels are not redrawn until startDownTimer's first
     * tick.
     */
    public void setDownTime(int millis) {
        cancelDownTimer();
        mMillis = millis;
    }

    /**
     * Start Timer
     */
    public void startDownTimer() {

        // Without this cancel, the old timer would keep running and updating the labels, because
        // createCountDownTimer overwrites the field without cancelling it.
        cancelDownTimer();

        createCountDownTimer();

        mCountDownTimer.start();
    }

    /**
     * 取消计时器
     */
    public void cancelDownTimer() {

        // Null until the first start. Cancelling does not trigger onFinish, so a listener never
        // hears about a stopped countdown.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    /**
     * The time text color
     *
     * @return
     */
    abstract protected String getTextColor();

    /**
     * The time text size
     *
     * @return
     */
    abstract protected int getTextSize();

    /**
     * The time background color
     *
     * @return
     */
    abstract protected String getBackgroundColor();

    /**
     * The corner radius of background
     *
     * @return
     */
    abstract protected int getCornerRadius();

    /**
     * The border stroke color
     *
     * @return
     */
    abstract protected String getStrokeColor();

}
