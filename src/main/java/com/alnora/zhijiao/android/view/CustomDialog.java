/*
 * Dialog with the processDialog style and no title, whose widget_custom_dlg layout holds a frame
 * that callers fill through setView. Before each start the window width is set to 90% of the
 * screen's shorter side. Each show applies the dialogWindowAnim animation, and the back and search
 * keys both dismiss it.
 */
package com.alnora.zhijiao.android.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.alnora.zhijiao.android.R;

public class CustomDialog extends Dialog implements DialogInterface {

	private static final boolean DEBUG = true;

	private Context mActivity;
	private Window window = null;

	public CustomDialog(Context context) {
		super(context, R.style.processDialog);
		mActivity = context;
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_custom_dlg);
	}

	@Override
	protected void onStart() {
		// Sizing runs before super.onStart, so the width is already set when the dialog starts.
		setDialogSize();

		super.onStart();
	}

	public void setView(View view) {
		if (view != null) {
			FrameLayout custom = (FrameLayout) findViewById(R.id.custom);
			// Each call adds another child, so calling setView twice stacks both views in the
			// frame.
			custom.addView(view, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	public void setView(int layoutId) {
		View view = LayoutInflater.from(getContext()).inflate(
				layoutId, null);
		FrameLayout custom = (FrameLayout) findViewById(R.id.custom);
		custom.addView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean need = true;
		int keyCode = event.getKeyCode();

		if (keyCode == KeyEvent.KEYCODE_SEARCH) {

			// Dismisses, and reports the event as consumed for both the down and up events of the
			// search key.
			dismiss();
			need = true;
		} else {
			need = super.dispatchKeyEvent(event);
		}
		return need;
	}

	@Override
	public void onBackPressed() {
		// Closes on back whatever setCancelable says, and does so through dismiss rather than
		// cancel.
		dismiss();
	}

	private void setDialogSize() {

		Display d = getWindow().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
		DisplayMetrics dm = new DisplayMetrics();
		d.getMetrics(dm);
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// 对话框宽度取屏幕较短边的0.9
		if (height < width) {
			p.width = (int) (d.getHeight() * 0.9);
		} else {
			p.width = (int) (d.getWidth() * 0.9);
		}
		getWindow().setAttributes(p);
	}

	@Override
	public void show() {
		window = getWindow();
		window.setWindowAnimations(R.style.dialogWindowAnim);
		super.show();
	}
}
