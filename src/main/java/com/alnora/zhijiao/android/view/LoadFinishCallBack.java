/*
 * Single-method callback that receives one untyped Object when loading finishes.
 */
package com.alnora.zhijiao.android.view;

public interface LoadFinishCallBack {
	public void loadFinish(Object obj);
}
