/*
 * Builds a side menu of four rows, each of which starts a different activity when tapped. The
 * inflated view is kept in a field, so later onCreateView calls return it instead of inflating
 * again. One click listener dispatches on the tapped view's id.
 */
package com.alnora;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alnora.zhijiao.android.R;

public class MenuLeftFragment extends Fragment {

	private View mView;
	private LinearLayout menu1;
	private LinearLayout menu2;
	private LinearLayout menu3;
	private LinearLayout menu4;
	private LinearLayout menu5;
	private Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// context is refreshed on each call while attached, so the listener starts activities from
		// the current host.
		if (getActivity() != null) {
			context = getActivity();
		}
		// Once mView is set, later calls return the same view without inflating it or binding the
		// listeners again.
		if (mView == null) {
			initView(inflater, container);
		}
		return mView;
	}

	private void initView(LayoutInflater inflater, ViewGroup container) {
		mView = inflater.inflate(R.layout.left_menu, container, false);

		menu1 = (LinearLayout) mView.findViewById(R.id.menu1);
		menu1.setOnClickListener(listener);
		menu2 = (LinearLayout) mView.findViewById(R.id.menu2);
		menu2.setOnClickListener(listener);
		menu3 = (LinearLayout) mView.findViewById(R.id.menu3);
		menu3.setOnClickListener(listener);
		menu4 = (LinearLayout) mView.findViewById(R.id.menu4);
		menu4.setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			// Starts one activity per row id; ids not in the switch do nothing.
			switch (v.getId()) {
			case R.id.menu1:
				Intent intent1 = new Intent();
				intent1.setClass(context,BookDownloadManagerActivity.class);
				context.startActivity(intent1);
				break;

			case R.id.menu2:
				Intent intent2 = new Intent();
				intent2.setClass(context,SysSetingActivity.class);
				context.startActivity(intent2);
				break;
			case R.id.menu3:
				Intent intent3 = new Intent();
				intent3.setClass(context,UserSetingActivity.class);
				context.startActivity(intent3);
				break;
			case R.id.menu4:
				Intent intent4 = new Intent();
				intent4.setClass(context, AboutUsActivity.class);
				context.startActivity(intent4);
				break;
			}
		}

	};

}
