/*
 * Callbacks from the green countdown view: remaining milliseconds on each tick, then completion.
 */
package com.alnora.zhijiao.android.zhijiaoutil.view.base;

public interface OnCountDownGreenTimerListener {

    void onTick(long millis);

    void onFinish();
}
