/*
 * Receives the remaining milliseconds on each one-second tick, then a single completion call.
 */
package com.alnora.zhijiao.android.view;

public interface OnCountDownTimerListener {

	public void onTick(long millisUntilFinished);
	
	public void onFinish();
	
}
