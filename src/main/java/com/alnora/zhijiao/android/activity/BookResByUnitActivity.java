/*
 * Hosts a book's per-unit resource list in a fragment, with an audio player pane supplied by the
 * base activity. Each start connects to the playback service through a helper and each stop
 * disconnects it, and mService mirrors that connection. EventBus events either close the player or
 * raise a single network-error dialog; the bus registration is made in onCreate and undone in
 * onDestroy. A first-use guide overlay appears until the user taps it, after which a stored flag
 * keeps it hidden.
 */
package com.alnora.zhijiao.android.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.alnora.entity.BookRoles;
import com.alnora.entity.EventClosePlayer;
import com.alnora.entity.EventShowNetworkErrorDialog;
import com.alnora.zhijiao.android.R;
import com.alnora.zhijiao.android.domain.bookdetail.BookDetailByUnit;
import com.alnora.zhijiao.android.domain.bookdetail.BookUnit;
import com.alnora.zhijiao.android.zhijiaoutil.SharePCach;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.videolan.vlc.PlaybackService;
import org.videolan.vlc.gui.PlaybackServiceActivity;

/**
 * 书籍相关资源，按单元展示
 */
public class BookResByUnitActivity extends BaseResBookActivity implements PlaybackService.Client.Callback{

    /**
     * Built at field initialisation with this activity as both context and callback, so
     * onConnected and onDisconnected below receive the service state.
     */
    private final PlaybackServiceActivity.Helper mHelper = new PlaybackServiceActivity.Helper(this, this);
    /**
     * Non-null only between onConnected and onDisconnected, so callers must check for null.
     */
    protected PlaybackService mService;

	
	@Override
    protected void onStart() {
        super.onStart();
        // Connecting here and disconnecting in onStop ties the service binding to the visible
        // lifetime of the screen.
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
     * 
     * @param context
     * @param unit				单元
     * @param bookId			书籍ID
     * @param version			书籍版本
     * @param bookDetailByUnit	书籍详情
     */
    public static void invoke(Context context,BookUnit unit,String unitName, ArrayList<BookRoles> roles,String bookId,String version,BookDetailByUnit bookDetailByUnit){    
        // Extras are keyed by fixed strings: the book detail travels under "mBookUnit" and the
        // unit under "data", so readers must use those same keys.
        Intent intent = new Intent(context,BookResByUnitActivity.class);
        intent.putExtra("roles", roles);
        intent.putExtra("data", unit);
        intent.putExtra("bookId", bookId);
        intent.putExtra("version", version);
        intent.putExtra("unitname", unitName);
        intent.putExtra("mBookUnit", bookDetailByUnit);
        context.startActivity(intent);
    }//invoke()

  

    @Override
    protected void onResume() {
    	// Passing 0 for both animations makes the screen appear without a transition.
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
    protected void onDestroy() {
    	super.onDestroy();
    	// Balances the registration made in onCreate, so the bus stops delivering events to a
    	// destroyed activity.
    	EventBus.getDefault().unregister(this);
    }
    
    @Override
    protected void onPause() {
    	// The no-animation override applies only when the activity is leaving for good, not when
    	// another screen merely covers it.
    	if(isFinishing()){
    		overridePendingTransition(0, 0);
    	}
    	super.onPause();
    	/** begin JPush **/
    	JPushInterface.onPause(this);
    	/** end JPush **/
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			getSlidingPaneState();
			// When the pane state is 2, the back key toggles the audio player instead of leaving
			// the screen, and the key is consumed.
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
		// Registered here and unregistered in onDestroy, so both @Subscribe handlers below stay
		// live for the whole lifetime of the activity.
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_book_unit_resource);
		initAudioPlayerContainerActivity();
		ivGuide=(LinearLayout) findViewById(R.id.iv_guide);
		flGuide=(FrameLayout) findViewById(R.id.fl_guide);
		ivGuidBg=(ImageView) findViewById(R.id.iv_guid_bg);
		// Posted so that hidePane runs on the main thread after onCreate returns, once the view
		// hierarchy is attached.
		ivGuide.post(new Runnable() {
			
			@Override
			public void run() {
				hidePane();
				
			}
		});
		// The stored flag is false until the guide is dismissed once; the zone screen uses the
		// same key, so a dismissal in either screen hides the guide in both.
		if (!SharePCach.loadBooleanCach("resBookGuide")) {
			ivGuide.post(new Runnable() {
				
				@Override
				public void run() {
					ivGuide.setVisibility(View.VISIBLE);
					flGuide.setVisibility(View.VISIBLE);
					ivGuidBg.setVisibility(View.VISIBLE);
					// Tapping any of the three guide views hides the whole overlay and stores the
					// flag, so later launches take the else branch.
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
		// commitAllowingStateLoss lets the transaction go through even after state has been saved,
		// accepting that it may be lost on restore.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_placeholder, new BookResByUnitFragment(), "BookResByUnitFragment").commitAllowingStateLoss();
	}
	
	@Subscribe
	public void onEvent(EventClosePlayer closePlayer){
		slideDownAudioPlayer();
	}

	AlertDialog networkDialog;
	
    @Subscribe
    public void onEvent(EventShowNetworkErrorDialog eventShowNetworkErrorDialog){
    	// Built once and reused; the isShowing check below keeps repeated events from stacking
    	// several copies.
    	if(networkDialog == null){
			networkDialog = new AlertDialog.Builder(BookResByUnitActivity.this).create();
			networkDialog.setTitle("提示");
			networkDialog.setMessage("网络情况不佳，请检查网络连接");
			networkDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			// Not cancelable, so back or an outside tap cannot close it; only the OK button can,
			// and its empty listener relies on the dialog's default dismiss.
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
		 * The single callback handed to the client: it records the service first, then tells the
		 * activity, then each fragment in registration order.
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
			// A fragment that registers after the connection already exists gets it at once,
			// because the client callback will not fire again for it.
			if (mService != null) {
				connectCb.onConnected(mService);
			}
		}

		@MainThread
		public void unregisterFragment(PlaybackService.Client.Callback connectCb) {
			// Sends the disconnect only if the fragment could have been told of a connection, then
			// stops tracking it.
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
