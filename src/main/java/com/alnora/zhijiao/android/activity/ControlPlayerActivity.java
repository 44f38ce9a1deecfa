/*
 * Lets the user pick a countdown length, hand it back to the launching screen, and close. onCreate
 * binds the views, then attaches the click and timer listeners. A tap on option B to F shows that
 * option's control row and cancels one running timer. It then starts the chosen timer and stores
 * the duration in SettingValues.currentTime. Finally it returns result code 2 with the
 * milliseconds under "data" and finishes. A timer that runs out also finishes the screen and
 * clears its flag.
 */
package com.alnora.zhijiao.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alnora.util.SettingValues;
import com.alnora.zhijiao.android.R;
import com.alnora.zhijiao.android.view.MainDownTimerView;
import com.alnora.zhijiao.android.view.OnCountDownTimerListener;

/**
 * Handles clicks on the option rows itself; the cancel button gets its own listener.
 */
public class ControlPlayerActivity extends BaseActivity implements View.OnClickListener {
	Context mContext;
	private LinearLayout llA;
	private LinearLayout llControlA;
	private LinearLayout llB;
	private LinearLayout llControlB;
	private LinearLayout llC;
	private LinearLayout llControlC;
	private LinearLayout llD;
	private LinearLayout llControlD;
	private LinearLayout llE;
	private LinearLayout llControlE;
	private LinearLayout llF;
	private LinearLayout llControlF;
	private Button btnCancle;
	/**
	 * Countdown views for options B to F; each is paired with the same-lettered flag below.
	 */
	private MainDownTimerView timerViewA , timerViewB , timerViewC , timerViewD ,timerViewE , timerViewF;
	/**
	 * Set true when the matching timer is started from a click and cleared when that timer is
	 * cancelled or finishes.
	 */
	private boolean A = false , B = false , C = false ,D = false ,E = false ,F = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_control_player);
		mContext = this;
		// Must run before initView and initEvent, which attach listeners to these fields and would
		// fail on null references.
		findViewById();

		initView();
		initEvent();
	}
    /**
     * 初始化界面视图
     */
	@Override
	protected void findViewById() {
		llA = (LinearLayout) findViewById(R.id.ll_A);
		llControlA = (LinearLayout) findViewById(R.id.ll_control_a);
		llB = (LinearLayout) findViewById(R.id.ll_B);
		llControlB = (LinearLayout) findViewById(R.id.ll_control_b);
		timerViewB = (MainDownTimerView)findViewById(R.id.count_down_timer_view_b);
		
		llC = (LinearLayout) findViewById(R.id.ll_C);
		llControlC = (LinearLayout) findViewById(R.id.ll_control_c);
		timerViewC = (MainDownTimerView)findViewById(R.id.count_down_timer_view_c);
		
		llD = (LinearLayout) findViewById(R.id.ll_D);
		llControlD = (LinearLayout) findViewById(R.id.ll_control_d);
		timerViewD = (MainDownTimerView)findViewById(R.id.count_down_timer_view_d);
		
		llE = (LinearLayout) findViewById(R.id.ll_E);
		llControlE = (LinearLayout) findViewById(R.id.ll_control_e);
		timerViewE = (MainDownTimerView)findViewById(R.id.count_down_timer_view_e);
		
		llF = (LinearLayout) findViewById(R.id.ll_F);
		llControlF = (LinearLayout) findViewById(R.id.ll_control_f);
		timerViewF = (MainDownTimerView)findViewById(R.id.count_down_timer_view_f);
		
		// The cancel button is handled separately from the option rows and returns no result.
		btnCancle = (Button) findViewById(R.id.btn_cancle);
	}
    /**
     * 初始化界面布局
     */
	@Override
	protected void initView() {
		llA.setOnClickListener(this);
		llB.setOnClickListener(this);
		llC.setOnClickListener(this);
		llD.setOnClickListener(this);
		llE.setOnClickListener(this);
		llF.setOnClickListener(this);

		// Closes the screen, then plays activity_close as the enter animation and none (0) as the
		// exit animation.
		btnCancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.activity_close, 0);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Adds a finish handler to each of the B to F timers; onTick does nothing, so only expiry
	 * matters.
	 */
	private void initEvent() {
		timerViewB.setDownTimerListener(new OnCountDownTimerListener() {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				// When the countdown reaches zero, the screen closes and the flag is reset so a
				// later click will not try to cancel an expired timer.
				finish();
				B = false ;
			}
		});
		timerViewC.setDownTimerListener(new OnCountDownTimerListener() {
			
			@Override
			public void onTick(long millisUntilFinished) {
			}
			
			@Override
			public void onFinish() {
				finish();
				C = false ;
			}
		});
		timerViewD.setDownTimerListener(new OnCountDownTimerListener() {
			
			@Override
			public void onTick(long millisUntilFinished) {
			}
			
			@Override
			public void onFinish() {
				finish();
				D = false ;
			}
		});
		timerViewE.setDownTimerListener(new OnCountDownTimerListener() {
			
			@Override
			public void onTick(long millisUntilFinished) {
			}
			
			@Override
			public void onFinish() {
				finish();
				E = false ;
			}
		});
		timerViewF.setDownTimerListener(new OnCountDownTimerListener() {
			
			@Override
			public void onTick(long millisUntilFinished) {
			}
			
			@Override
			public void onFinish() {
				finish();
				F = false ;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Filled only by the B to F branches, which carry the chosen duration back to the caller.
		Intent data = new Intent();
		switch (v.getId()) {
		// Option A closes without calling setResult, so the caller receives Android's default
		// result, RESULT_CANCELED, and no data.
		case R.id.ll_A:
			finish();
			break;
		case R.id.ll_B:
			// Shows only the tapped option's control row and hides the other four, so just one
			// selection is visible.
			llControlB.setVisibility(View.VISIBLE);
			llControlC.setVisibility(View.GONE);
			llControlD.setVisibility(View.GONE);
			llControlE.setVisibility(View.GONE);
			llControlF.setVisibility(View.GONE);
			// The else-if chain cancels at most one timer: the first flag set, checked in order B
			// to F. For example, if C and E were both true, only C would be cancelled and E would
			// stay running.
			if(B){
				//关闭定时器，倒计时为0
				timerViewB.cancelDownTimer();
				B = false ;
			}else if(C){
				timerViewC.cancelDownTimer();
				C = false ;
			}else if(D){
				timerViewD.cancelDownTimer();
				D = false ;
			}else if(E){
				timerViewE.cancelDownTimer();
				E = false ;
			}else if(F){
				timerViewF.cancelDownTimer();
				F = false ;
			}
			// 30*1000 gives a 30000 ms (30 second) countdown for option B.
			timerViewB.setDownTime(30*1000);
			timerViewB.startDownTimer();
			B = true ;
			// The returned instance is discarded; the duration goes into the static field, where
			// any code reading SettingValues.currentTime can pick it up.
			SettingValues.getInstance();
			SettingValues.currentTime = 30*1000 ;
			// The caller reads the duration under the key "data" with result code 2. For B this is
			// 30000.
			data.putExtra("data", 30*1000);
			this.setResult(2, data);
			// The screen closes right after the timer starts, so the selection is reported to the
			// caller immediately.
			finish();
			break;
		case R.id.ll_C:
			llControlB.setVisibility(View.GONE);
			llControlC.setVisibility(View.VISIBLE);
			llControlD.setVisibility(View.GONE);
			llControlE.setVisibility(View.GONE);
			llControlF.setVisibility(View.GONE);
			if(B){
				//关闭定时器，倒计时为0
				timerViewB.cancelDownTimer();
				B = false ;
			}else if(C){
				timerViewC.cancelDownTimer();
				C = false ;
			}else if(D){
				timerViewD.cancelDownTimer();
				D = false ;
			}else if(E){
				timerViewE.cancelDownTimer();
				E = false ;
			}else if(F){
				timerViewF.cancelDownTimer();
				F = false ;
			}
			// Option C: 5*60*1000 = 300000 ms, or five minutes.
			timerViewC.setDownTime(5*60*1000);
			timerViewC.startDownTimer();
			C = true ;
			SettingValues.getInstance();
			SettingValues.currentTime = 5*60*1000 ;
			data.putExtra("data", 5*60*1000);
			this.setResult(2, data);
			finish();
			break;
		case R.id.ll_D:
			llControlB.setVisibility(View.GONE);
			llControlC.setVisibility(View.GONE);
			llControlD.setVisibility(View.VISIBLE);
			llControlE.setVisibility(View.GONE);
			llControlF.setVisibility(View.GONE);
			if(B){
				//关闭定时器，倒计时为0
				timerViewB.cancelDownTimer();
				B = false ;
			}else if(C){
				timerViewC.cancelDownTimer();
				C = false ;
			}else if(D){
				timerViewD.cancelDownTimer();
				D = false ;
			}else if(E){
				timerViewE.cancelDownTimer();
				E = false ;
			}else if(F){
				timerViewF.cancelDownTimer();
				F = false ;
			}
			// Option D: 10*60*1000 = 600000 ms, or ten minutes.
			timerViewD.setDownTime(10*60*1000);
			timerViewD.startDownTimer();
			D = true ;
			SettingValues.getInstance();
			SettingValues.currentTime = 10*60*1000 ;
			data.putExtra("data", 10*60*1000);
			this.setResult(2, data);
			finish();
			break;
		case R.id.ll_E:
			llControlB.setVisibility(View.GONE);
			llControlC.setVisibility(View.GONE);
			llControlD.setVisibility(View.GONE);
			llControlE.setVisibility(View.VISIBLE);
			llControlF.setVisibility(View.GONE);
			if(B){
				//关闭定时器，倒计时为0
				timerViewB.cancelDownTimer();
				B = false ;
			}else if(C){
				timerViewC.cancelDownTimer();
				C = false ;
			}else if(D){
				timerViewD.cancelDownTimer();
				D = false ;
			}else if(E){
				timerViewE.cancelDownTimer();
				E = false ;
			}else if(F){
				timerViewF.cancelDownTimer();
				F = false ;
			}
			// Option E: 20*60*1000 = 1200000 ms, or twenty minutes.
			timerViewE.setDownTime(20*60*1000);
			timerViewE.startDownTimer();
			E = true ;
			SettingValues.getInstance();
			SettingValues.currentTime = 20*60*1000 ;
			data.putExtra("data", 20*60*1000);
			this.setResult(2, data);
			finish();
			break;
		case R.id.ll_F:
			llControlB.setVisibility(View.GONE);
			llControlC.setVisibility(View.GONE);
			llControlD.setVisibility(View.GONE);
			llControlE.setVisibility(View.GONE);
			llControlF.setVisibility(View.VISIBLE);
			if(B){
				//关闭定时器，倒计时为0
				timerViewB.cancelDownTimer();
				B = false ;
			}else if(C){
				timerViewC.cancelDownTimer();
				C = false ;
			}else if(D){
				timerViewD.cancelDownTimer();
				D = false ;
			}else if(E){
				timerViewE.cancelDownTimer();
				E = false ;
			}else if(F){
				timerViewF.cancelDownTimer();
				F = false ;
			}
			// Option F: 30*60*1000 = 1800000 ms, or thirty minutes, which still fits easily in an
			// int.
			timerViewF.setDownTime(30*60*1000);
			timerViewF.startDownTimer();
			F = true ;
			SettingValues.getInstance();
			SettingValues.currentTime = 30*60*1000 ;
			data.putExtra("data", 30*60*1000);
			this.setResult(2, data);
			finish();
			break;
		// Any other view id leaves the screen open and sets no result.
		default:
			break;
		}
	}
}
