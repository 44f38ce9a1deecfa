/*
 * Device connection screen whose next method routes onward by a saved screen index. It shows the
 * progress bar and hides it again when there is no network. With a network it reads
 * "activityIndex" from the private "paiji" preferences. It opens Index1 for 1 and MainActivity for
 * any value outside 1 to 5, finishing this screen in both cases.
 */
package com.alnora;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.alnora.util.FucUtil;
import com.alnora.zhijiao.android.R;

import org.videolan.vlc.MainApplication;
import org.videolan.vlc.gui.MainActivity;

public class ContactActivity extends Activity{
	Context context;
	SharedPreferences mySharedPreferences;
	ProgressBar p1;
	//设备链接控制界面
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		setContentView(R.layout.connect_control_activity);
		MainApplication.addActivity(this);
		
		// The "paiji" preferences are only read here; "activityIndex" has to be written somewhere
		// else.
		mySharedPreferences= getSharedPreferences("paiji", Activity.MODE_PRIVATE);

		p1=(ProgressBar)findViewById(R.id.progressBar1);
		
	}
	public void next(View v){
		
		p1.setVisibility(View.VISIBLE);
		//无网络时只隐藏进度条，有网络时按保存的界面序号跳转
		if(!FucUtil.isNetworkConnected(this)){
			p1.setVisibility(View.GONE);	
		}else{		
			// If no index was saved it defaults to 0, which falls through to MainActivity.
			int index=mySharedPreferences.getInt("activityIndex", 0);		
			if(index==1){
				Intent intent=new Intent();
				intent.setClass(getApplicationContext(), Index1.class);
				startActivity(intent);
				finish();
			}else if(index==2){
				
			}else if(index==3){
				
			}else if(index==4){
				
			}else if(index==5){
				
			}else{
				
				Intent intent=new Intent();
				intent.setClass(getApplicationContext(), MainActivity.class);
				startActivity(intent);
				finish();
			}
		}		
	}

}
