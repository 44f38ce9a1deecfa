/*
 * Two-button confirmation over CustomDialog that asks whether to delete the named book. Cancel
 * just closes it, while confirm closes it and then calls the optional DeleteLisner.
 */
package com.alnora.zhijiao.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alnora.zhijiao.android.R;

public class DeleteMBookDialog {

	private CustomDialog calSelectDlg;
	public DeleteMBookDialog(Context context, String bookName, final DeleteLisner lisner) {
		calSelectDlg = new CustomDialog(context);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_delete_book, null);
		TextView tv_remind = (TextView)view.findViewById(R.id.tv_remind);
		// The book name appears inside quotation marks in the prompt.
		tv_remind.setText("确定要删除\""+bookName+"\"吗？");
		TextView tv_cancel = (TextView)view.findViewById(R.id.tv_cancel);
		TextView tv_complete = (TextView)view.findViewById(R.id.tv_complete);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				calSelectDlg.dismiss();
			}
		});
		
		tv_complete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the callback runs, so delete is called with the
				// dialog already closing.
				calSelectDlg.dismiss();
				if (lisner!= null) {
					lisner.delete();
				}
			}
		});
		
		
		calSelectDlg.setView(view);
	}
	
	
	public void show() {
		calSelectDlg.show();
	}
	
	public void dismiss() {
		calSelectDlg.dismiss();
	}
	
	
	/**
	 * The caller implements this to carry out the deletion once the user confirms.
	 */
	public interface DeleteLisner{
		void delete();
	}
	
}
