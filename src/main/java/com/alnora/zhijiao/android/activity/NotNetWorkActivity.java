/*
 * Shows a no-network screen. The back button always closes it. Tapping the content text closes it
 * only when NetworkUtils reports a connection, so the user stays here while still offline.
 */
package com.alnora.zhijiao.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ta.utdid2.android.utils.NetworkUtils;
import com.alnora.zhijiao.android.R;

public class NotNetWorkActivity extends BaseActivity {

	TextView	tv_no_net_content;
	TextView	tv_no_net;
	Context	mContext;
	ImageView	button_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_not_network);
		// findViewById must run before initView, because initView attaches listeners to the views
		// it binds.
		findViewById();
		initView();
	}



	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void findViewById() {
		mContext = this;
		button_back	= (ImageView) findViewById(R.id.button_back);
		tv_no_net = (TextView) findViewById(R.id.tv_no_net);
		tv_no_net_content = (TextView) findViewById(R.id.tv_no_net_content);

	}

	@Override
	protected void initView() {
		button_back.setOnClickListener (new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_no_net_content.setOnClickListener (new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While still offline the tap does nothing and the screen stays open.
				if (NetworkUtils.isConnected(mContext)){
					finish();
				}
			}
		});
	}
}
