/*
 * Generic confirm dialog over CustomDialog that uses the dialog_delete_book_local_file layout,
 * with text from the caller and an optional title. Cancel only closes it; confirm closes it and
 * then calls the optional DeleteLisner. The two constructors build the same view and differ only
 * in whether the title label is set.
 */
package com.alnora.zhijiao.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alnora.zhijiao.android.R;

public class NoticeDialogCommen {

	private CustomDialog calSelectDlg;
	public NoticeDialogCommen(Context context, String title, String content, final DeleteLisner lisner) {
		calSelectDlg = new CustomDialog(context);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_delete_book_local_file, null);
		TextView tv_remind = (TextView)view.findViewById(R.id.tv_remind);
		// Content is shown exactly as given, with no quoting or formatting added, unlike
		// DeleteMBookDialog.
		tv_remind.setText(content);
		TextView tv_cancel = (TextView)view.findViewById(R.id.tv_cancel);
		TextView tvTitle = (TextView)view.findViewById(R.id.tv_title);
		TextView tv_complete = (TextView)view.findViewById(R.id.tv_complete);
		tvTitle.setText(title);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				calSelectDlg.dismiss();
			}
		});
		
		tv_complete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismiss comes before delete, the same order DeleteMBookDialog uses.
				calSelectDlg.dismiss();
				if (lisner!= null) {
					lisner.delete();
				}
			}
		});
		
		
		calSelectDlg.setView(view);
	}
	
	
	
	/**
	 * Without a title argument, the title label keeps whatever text the layout defines.
	 */
	public NoticeDialogCommen(Context context,String content, final DeleteLisner lisner) {
		calSelectDlg = new CustomDialog(context);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_delete_book_local_file, null);
		TextView tv_remind = (TextView)view.findViewById(R.id.tv_remind);
		tv_remind.setText(content);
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
	 * This is a separate type from DeleteMBookDialog.DeleteLisner, so a single implementation can
	 * be passed to both only if it implements each interface.
	 */
	public interface DeleteLisner{
		void delete();
	}
	
}
