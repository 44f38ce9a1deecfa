/*
 * Hosts one resource zone of a book in a fragment, with the base activity's audio player pane, and
 * binds to the playback service from each start to the matching stop. onCreate reads the book id,
 * QR code, name and zone type from the launching intent, sets up the first-use guide, adds the
 * fragment and registers a broadcast receiver. A broadcast with action "updatebook" reloads the
 * book detail from the server. On success the screen closes itself and relaunches a fresh copy for
 * the zone whose id matches the stored type. EventBus events either close the player or show one
 * shared network-error dialog.
 */
package com.alnora.zhijiao.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.loopj.android.http.RequestParams;
import com.alnora.entity.BookRoles;
import com.alnora.entity.EventClosePlayer;
import com.alnora.entity.EventShowNetworkErrorDialog;
import com.alnora.zhijiao.android.R;
import com.alnora.zhijiao.android.config.ZhijiaoConstants;
import com.alnora.zhijiao.android.domain.bookdetail.BookDetailByUnit;
import com.alnora.zhijiao.android.domain.bookdetail.BookZone;
import com.alnora.zhijiao.android.domainmanager.AccountManager;
import com.alnora.zhijiao.android.zhijiaoutil.AsyDomainHttpResponseHandler;
import com.alnora.zhijiao.android.zhijiaoutil.SharePCach;
import com.alnora.zhijiao.android.zhijiaoutil.ZhijiaoHttpClient;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.videolan.vlc.PlaybackService;
import org.videolan.vlc.gui.PlaybackServiceActivity;

/**
 * 书籍相关资源，按专区展示
 */
public class BookResByZoneActivity extends BaseResBookActivity implements PlaybackService.Client.Callback {

    /**
     * Receives this activity as both context and callback, so onConnected and onDisconnected below
     * track the service.
     */
    private final PlaybackServiceActivity.Helper mHelper = new PlaybackServiceActivity.Helper(this, this);
    /**
     * Null whenever the service is not connected.
     */
    protected PlaybackService mService;
    
    String bookId;
    String qrCode;
    String name;
    /**
     * Zone type from the intent, 0 when absent; the reload matches it against zone ids "1", "2"
     * and "3".
     */
    int type =0;
	
	@Override
    protected void onStart() {
        super.onStart();
        
        // Connecting per start and stop keeps the service binding to the visible lifetime of the
        // screen.
        mHelper.onStart();
    }
	
    @Override
    protected void onStop() {
        super.onStop();
        mHelper.onStop();
    }
    
    @Override
    public PlaybackServiceActivity.Helper getHelper() {
		return mHelper;
	}

    
    @Override
    public void onConnected(PlaybackService service) {
        mService = service;
    }

    @Override
    public void onDisconnected() {
        mService = null;
    }
    
	
    /**
     * @param context
     * @param bookZone		专区
     * @param is_activate	是否已激活
     * @param is_pay
     * @param type			专区类型
     * @param bookid		书籍ID
     */
    public static void invoke(Context context, BookZone bookZone, String unitname, ArrayList<BookRoles> roles,boolean is_activate,boolean showDownload,String is_pay,int type,String bookid, String name, String qrCode,String is_allow_active){    
        // Each argument goes into its own extra; onCreate reads back "type", "bookId", "qrCode"
        // and "name", and loadBookDetailByZone passes all of them again when it relaunches.
        Intent intent = new Intent(context,BookResByZoneActivity.class);
        intent.putExtra("data", bookZone);
        intent.putExtra("unitname", unitname);
        intent.putExtra("roles", roles);
        intent.putExtra("is_activate",is_activate);
        intent.putExtra("showDownload",showDownload);
        intent.putExtra("is_pay",is_pay);
        intent.putExtra("type",type);
        intent.putExtra("bookId", bookid);
        intent.putExtra("name", name);
        intent.putExtra("qrCode", qrCode);
        intent.putExtra("is_allow_active",is_allow_active);
        context.startActivity(intent);
    }//invoke()

  

    @Override
    protected void onResume() {
    	// Zero for both animations shows the screen without a transition.
    	overridePendingTransition(0, 0);
    	super.onResume();
    	/** begin JPush **/
    	JPushInterface.onResume(this);
    	/** end JPush **/
    	
		if("test".equals(type)){
			hideAudioPlayer();
		}
    }
    
    @Override
    protected void onPause() {
    	// The exit animation is skipped only when this activity is really finishing, as it does
    	// before each relaunch after a reload.
    	if(isFinishing()){
    		overridePendingTransition(0, 0);
    	}
    	super.onPause();
    	/** begin JPush **/
    	JPushInterface.onPause(this);
    	/** end JPush **/
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Undoes both registrations made in onCreate; the null check covers the case where the
    	// receiver was never registered.
    	EventBus.getDefault().unregister(this);
    	if(mUpdateBookReceiver != null){
			unregisterReceiver(mUpdateBookReceiver);	
		}
    }
    
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//布局向下滑动并隐藏
			getSlidingPaneState();
			// In pane state 2, back toggles the player and is consumed instead of closing the
			// screen.
			if (getSlidingPaneState() == 2) {
				slideUpOrDownAudioPlayer();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private FrameLayout flGuide;
	private LinearLayout ivGuide;
	private ImageView ivGuidBg;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_book_unit_resource);
		initAudioPlayerContainerActivity();
		// Read before the receiver is registered, since a reload sends bookId and compares type.
		type = getIntent().getIntExtra("type",0);
		bookId = getIntent().getStringExtra("bookId");
		qrCode = getIntent().getStringExtra("qrCode");
		name = getIntent().getStringExtra("name");
		ivGuide=(LinearLayout) findViewById(R.id.iv_guide);
		flGuide=(FrameLayout) findViewById(R.id.fl_guide);
		ivGuidBg=(ImageView) findViewById(R.id.iv_guid_bg);
		// Posted so that hidePane runs after onCreate, once the views are attached.
		ivGuide.post(new Runnable() {
			
			@Override
			public void run() {
				hidePane();
				
			}
		});
		// The stored key is the same one the unit screen uses, so a dismissal in either screen
		// hides the guide in both.
		if (!SharePCach.loadBooleanCach("resBookGuide")) {
			ivGuide.post(new Runnable() {
				
				@Override
				public void run() {
					ivGuide.setVisibility(View.VISIBLE);
					flGuide.setVisibility(View.VISIBLE);
					ivGuidBg.setVisibility(View.VISIBLE);
					// Tapping any of the three views hides the whole overlay and stores the flag,
					// so later launches take the else branch.
					ivGuide.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ivGuide.setVisibility(View.GONE);
							flGuide.setVisibility(View.GONE);
							ivGuidBg.setVisibility(View.GONE);
							SharePCach.saveBooleanCach("resBookGuide",true);
						}
					});
					flGuide.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ivGuide.setVisibility(View.GONE);
							flGuide.setVisibility(View.GONE);
							ivGuidBg.setVisibility(View.GONE);
							SharePCach.saveBooleanCach("resBookGuide",true);
						}
					});
					ivGuidBg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ivGuide.setVisibility(View.GONE);
							flGuide.setVisibility(View.GONE);
							ivGuidBg.setVisibility(View.GONE);
							SharePCach.saveBooleanCach("resBookGuide",true);
						}
					});
				}
			});
		}else{
			ivGuide.setVisibility(View.GONE);
			flGuide.setVisibility(View.GONE);
			ivGuidBg.setVisibility(View.GONE);
		}
		
		// Allows the commit after state has been saved, accepting that it may be lost on restore.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_placeholder, new BookResByZoneFragment(), "BookResByZoneFragment").commitAllowingStateLoss();
		// Called last, so the fields a reload depends on are already set when the first broadcast
		// can arrive.
		registerUpdateBookReceiver();
	}

	@Subscribe
	public void onEvent(EventClosePlayer closePlayer){
		slideDownAudioPlayer();
	}
	

	/**
	 * Intent action the receiver listens for; a broadcast with exactly this action triggers a
	 * reload.
	 */
	public static String UPDATEBOOKR = "updatebook";
	
	
	private void updateBookInfo(){
		// Passes false, so a reload triggered by a broadcast shows no progress dialog.
		loadBookDetailByZone(false);
	}
	
	BroadcastReceiver mUpdateBookReceiver ;

	private void registerUpdateBookReceiver(){
		// The null check means repeated calls register only one receiver, which onDestroy later
		// unregisters.
		if (mUpdateBookReceiver == null) {
			mUpdateBookReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					updateBookInfo();
				}
			};
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(UPDATEBOOKR);
			registerReceiver(mUpdateBookReceiver, intentFilter);
		}
	}
	
	private void loadBookDetailByZone(final boolean showDialog){
		ZhijiaoHttpClient client=new ZhijiaoHttpClient();
		RequestParams params=new RequestParams();
		// The token is sent only when a user is signed in; otherwise the request goes without it.
		if(AccountManager.getZhijiaoUserInfo()!=null){
			params.put("oauth_token", AccountManager.getZhijiaoUserInfo().oauth_token);		
		}
		params.put("bookId",bookId);//图书id
		//添加全局参数
		ZhijiaoConstants.fillCommonParam(params);
		client.post("https://zone-api.example/api/1/book/detail_by_zone", params, new AsyDomainHttpResponseHandler<BookDetailByUnit>(BookDetailByUnit.class){
			
			@Override
			public void onStart() {
				if(showDialog)
				openDialog();
				super.onStart();
			}
			
			@Override
			protected void onDomainSuccess(BookDetailByUnit bookDetailByUnit) {
				super.onDomainSuccess(bookDetailByUnit);
				// Finishes first, then relaunches this screen with fresh data; if the zones are
				// null or none matches type, the screen simply closes.
				finish();
				if(bookDetailByUnit.getZones()!=null)
				for (BookZone bookZone: bookDetailByUnit.getZones()) {
						// Only the zone whose id equals type is reopened. For example, with type 2
						// and zones "1", "2" and "3", only zone "2" passes, giving title 视频专区,
						// showDownload true and type 2.
						if("1".equals(bookZone.getId())&&type==1){
							// 听力专区
			    			BookResByZoneActivity.invoke(BookResByZoneActivity.this, bookZone, "听力专区",bookDetailByUnit.getPalyroles(),!("false".equals(bookDetailByUnit.getIs_activate())), true, bookDetailByUnit.getIs_pay(),1,bookId,name,qrCode,bookDetailByUnit.getIs_allow_activate());
						}
						if("2".equals(bookZone.getId())&&type==2){
							BookResByZoneActivity.invoke(BookResByZoneActivity.this, bookZone, "视频专区",bookDetailByUnit.getPalyroles(),!("false".equals(bookDetailByUnit.getIs_activate())), true, bookDetailByUnit.getIs_pay(),2,bookId,name,qrCode,bookDetailByUnit.getIs_allow_activate());
						}
						if("3".equals(bookZone.getId())&&type==3){
							// Zone 3 alone is relaunched with showDownload false. In every call,
							// is_activate is true unless the server sends exactly "false", so a
							// missing value counts as activated.
							BookResByZoneActivity.invoke(BookResByZoneActivity.this, bookZone, "口语训练",bookDetailByUnit.getPalyroles(),!("false".equals(bookDetailByUnit.getIs_activate())), false, bookDetailByUnit.getIs_pay(),3,bookId,name,qrCode,bookDetailByUnit.getIs_allow_activate());
						}
					}
			}
			
			@Override
			public void onFinish() {
				// Runs whether the request succeeds or fails, so the dialog closes either way,
				// even when showDialog never opened it.
				closeDialog();
				super.onFinish();
			}
		});
	}

	AlertDialog networkDialog;
	
    @Subscribe
    public void onEvent(EventShowNetworkErrorDialog eventShowNetworkErrorDialog){
    	// Built once and reused; the isShowing check below keeps repeated events from stacking
    	// several copies.
    	if(networkDialog == null){
			networkDialog = new AlertDialog.Builder(BookResByZoneActivity.this).create();
			networkDialog.setTitle("提示");
			networkDialog.setMessage("网络情况不佳，请检查网络连接");
			networkDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			// Not cancelable, so only the OK button, through the dialog's default dismiss, closes
			// it.
			networkDialog.setCancelable(false);
	}
    if(!networkDialog.isShowing()){
    	networkDialog.show();
    }
	}

	/**
	 * 管理与播放服务的连接，并把连接状态转发给 Activity 和已注册的 Fragment
	 */
	public static class Helper {
		protected PlaybackService mService;
		/**
		 * Fragments registered while the activity runs; each one receives every connect and
		 * disconnect relayed from the client.
		 */
		private ArrayList<PlaybackService.Client.Callback> mFragmentCallbacks = new ArrayList<>();
		/**
		 * Records the service first, then notifies the activity, then each fragment in
		 * registration order.
		 */
		private final PlaybackService.Client.Callback mClientCallback = new PlaybackService.Client.Callback() {
			@Override
			public void onConnected(PlaybackService service) {
				mService = service;
				mActivityCallback.onConnected(service);
				for (PlaybackService.Client.Callback connectCb : mFragmentCallbacks) {
					connectCb.onConnected(mService);
				}
			}

			@Override
			public void onDisconnected() {
				mService = null;
				mActivityCallback.onDisconnected();
				for (PlaybackService.Client.Callback connectCb : mFragmentCallbacks) {
					connectCb.onDisconnected();
				}
			}
		};
		private PlaybackService.Client mClient;
		private final PlaybackService.Client.Callback mActivityCallback;

		public Helper(Context context, PlaybackService.Client.Callback activityCallback) {
			mClient = new PlaybackService.Client(context, mClientCallback);
			mActivityCallback = activityCallback;
		}

		@MainThread
		public void registerFragment(PlaybackService.Client.Callback connectCb) {
			if (connectCb == null) {
				throw new IllegalArgumentException("connectCb can't be null");
			}
			mFragmentCallbacks.add(connectCb);
			// A late registrant gets the existing connection at once, because the client callback
			// will not fire again for it.
			if (mService != null) {
				connectCb.onConnected(mService);
			}
		}

		@MainThread
		public void unregisterFragment(PlaybackService.Client.Callback connectCb) {
			// Sends the disconnect only if a connection could have been delivered, then stops
			// tracking the fragment.
			if (mService != null) {
				connectCb.onDisconnected();
			}
			mFragmentCallbacks.remove(connectCb);
		}

		@MainThread
		public void onStart() {
			mClient.connect();
		}

		@MainThread
		public void onStop() {
			// Notifies the activity and fragments before unbinding, so they drop the service
			// reference right away.
			mClientCallback.onDisconnected();
			mClient.disconnect();
		}
	}
	
}
