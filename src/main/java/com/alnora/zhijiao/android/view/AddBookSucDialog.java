/*
 * Wraps a CustomDialog that shows the dialog_add_book_suc layout, whose complete button only
 * closes it. show and dismiss forward to that dialog, and nothing is reported back to the caller.
 */
package com.alnora.zhijiao.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alnora.zhijiao.android.R;

public class AddBookSucDialog {

	private CustomDialog calSelectDlg;
	public AddBookSucDialog(Context context) {
		calSelectDlg = new CustomDialog(context);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_add_book_suc, null);
		TextView tv_complete = (TextView)view.findViewById(R.id.tv_complete);
		tv_complete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				calSelectDlg.dismiss();
			}
		});
		// The inflated view is placed in CustomDialog's content frame and fills its full width and
		// height.
		calSelectDlg.setView(view);
	}
	
	
	public void show() {
		calSelectDlg.show();
	}
	
	public void dismiss() {
		calSelectDlg.dismiss();
	}
	
	
}
