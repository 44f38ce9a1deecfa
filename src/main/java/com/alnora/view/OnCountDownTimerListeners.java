/*
 * Callback pair that receives the remaining milliseconds on each tick and a final call when the
 * countdown finishes.
 */
package com.alnora.view;

public interface OnCountDownTimerListeners {
    void onTick(long millisUntilFinished);

    void onFinish();
}
