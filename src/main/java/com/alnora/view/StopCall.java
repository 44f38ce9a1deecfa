/*
 * Single-method callback that receives a boolean stop flag.
 */
package com.alnora.view;

public interface StopCall {
    public void stopSlide(boolean isStop);
}
