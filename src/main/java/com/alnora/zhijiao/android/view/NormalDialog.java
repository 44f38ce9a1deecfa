/*
 * Two-choice dialog over CustomDialog whose continue and restart buttons forward to a
 * DialogLisner.
 */
package com.alnora.zhijiao.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alnora.zhijiao.android.R;

public class NormalDialog {

	private CustomDialog calSelectDlg;
	public NormalDialog(Context context,final DialogLisner lisner) {
		calSelectDlg = new CustomDialog(context);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_normal, null);
		TextView continusTv = (TextView)view.findViewById(R.id.tv_continus);
		TextView tv_restart = (TextView)view.findViewById(R.id.tv_restart);
		continusTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Neither button dismisses the dialog, so the listener or the caller must call
				// dismiss.
				if (lisner != null) {
					lisner.continus();
				}
			}
		});
		
		tv_restart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (lisner != null) {
					lisner.restart();
				}
			}
		});
		calSelectDlg.setView(view);
	}
	
	
	public void show() {
		// Applied on every show. The back and search keys still close the dialog through
		// CustomDialog's own key handling.
		calSelectDlg.setCancelable(false);
		calSelectDlg.show();
	}
	
	public void dismiss() {
		calSelectDlg.dismiss();
	}
	
	/**
	 * Both callbacks fire while the dialog is still showing.
	 */
	public interface DialogLisner{
		void continus();
		void restart();
	}
	
}
