/*
 * Abstract horizontal row that shows a minutes:seconds countdown in two gradient labels split by a
 * colon, with the colors supplied by subclasses. setDownTime stores the length, and startDownTimer
 * builds a fresh Android CountDownTimer from it on every start. Each one-second tick rewrites the
 * labels and forwards to the optional OnCountDownTimerListener. Any running timer is cancelled
 * before a new timer is created, so each view has at most one live timer.
 */
package com.alnora.zhijiao.android.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnora.zhijiao.android.R;

public abstract class BaseCountDownTimerView extends LinearLayout {

	private Context mContext;
	private TextView mMinTextView;
	private TextView mSecondTextView;

	/**
	 * Countdown length in milliseconds. It is read only when a timer is created, so a change
	 * affects the next startDownTimer.
	 */
	private int mMillis;

	private CountDownTimer mCountDownTimer;
	
	private OnCountDownTimerListener OnCountDownTimerListener;
	

	@TargetApi(11)
	public BaseCountDownTimerView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();

	}

	public BaseCountDownTimerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BaseCountDownTimerView(Context context) {
		this(context, null);
	}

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
		// Clearing the children first keeps the row at exactly minutes, colon and seconds if this
		// runs again.
		removeAllViews();
		addView(mMinTextView);
		addView(createColon());
		addView(mSecondTextView);
	}

	private TextView createColon() {
		TextView textView = new TextView(mContext);
		textView.setTextColor(getResources().getColor(R.color.title_bg_color));
		textView.setText(":");
		textView.setTextSize(16);
		return textView;
	}

	private TextView createLabel() {
		int txtSize = getResources().getDimensionPixelSize(R.dimen.font_size);
		TextView textView = new GradientTextView(mContext)
				.setTextColor(getTextColor())
				.setStrokeColor(getStrokeColor())
				.setTextSize(txtSize).build();
		return textView;
	}

	private void createCountDownTimer() {
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}

		// Ticks every 1000 ms. onFinish does not touch the labels, so they keep the last tick's
		// text.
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
	 * For example, 125000 ms gives 125 s, so seconds are 125 % 60 = 5 and minutes are 2, shown
	 * padded as "02" and "05". Minutes are taken mod 60, so from one hour on only the minutes
	 * within the hour are shown.
	 */
	private void setSecond(long millis) {

		long second = millis / 1000;
		String secondStr = "" + (int) (second % 60);
		String minStr = "" + (int) ((second / 60) % 60);
		long hour = (second / 60) / 60;
		Log.i("TAG", "minute:" + minStr);
		Log.i("TAG", "second:" + secondStr);

		if (minStr.length() == 1) {
			minStr = "0" + minStr;
		}

		if (secondStr.length() == 1) {
			secondStr = "0" + secondStr;
		}

		mMinTextView.setText(minStr);
		mSecondTextView.setText(secondStr);
	}

	/**
	 * May be set before or after setDownTime and startDownTimer; cancelDownTimer clears the
	 * listener.
	 */
	public void setDownTimerListener(
			OnCountDownTimerListener OnCountDownTimerListener) {
		this.OnCountDownTimerListener = OnCountDownTimerListener;
	}

	/**
	 * 设置倒计时时长
	 * 
	 * @param millis
	 */
	public void setDownTime(int millis) {
		// Only stops the current timer; nothing runs again until startDownTimer is called.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		mMillis = millis;
	}

	/**
	 * 开始倒计时
	 */
	public void startDownTimer() {
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		createCountDownTimer();
		mCountDownTimer.start();
	}

	/**
	 * 取消倒计时
	 */
	public void cancelDownTimer() {
		OnCountDownTimerListener = null;
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
	}

	protected abstract String getBackgroundColor();

	protected abstract String getStrokeColor();

	protected abstract String getTextColor();

	protected abstract int getCornerRadius();

	protected abstract int getTextSize();

}
