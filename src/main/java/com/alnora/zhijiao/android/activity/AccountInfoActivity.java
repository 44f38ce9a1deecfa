/*
 * Shows the signed-in user's account details, sends taps to the screens for editing nickname,
 * mobile, email and password, and handles avatar change and logout. An avatar change runs as a
 * chain of activity results: a bottom dialog offers camera or gallery, the picked image goes to
 * the system crop activity, and the cropped bitmap is written to `imageFileStr`, processed by
 * `ImageUtils`, and uploaded. `imageFileStr` is the state shared across these steps, so it must be
 * set by `takePhoto` or `openGallery` before any crop result arrives. Logout is a two-request
 * chain: an SSO logout, then an API logout, and only after that does it clear local account state
 * and open the login screen.
 */
package com.alnora.zhijiao.android.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.alnora.BaseTabActivity;
import com.alnora.util.ToastUtil;
import com.alnora.view.RoundedImageView;
import com.alnora.zhijiao.android.R;
import com.alnora.zhijiao.android.config.ZhijiaoConstants;
import com.alnora.zhijiao.android.domain.HeadInfo;
import com.alnora.zhijiao.android.domain.ServerResult;
import com.alnora.zhijiao.android.domain.ZhijiaoUserInfo;
import com.alnora.zhijiao.android.domainmanager.AccountManager;
import com.alnora.zhijiao.android.widgets.BottomDialog;
import com.alnora.zhijiao.android.zhijiaoutil.ActivityUtil;
import com.alnora.zhijiao.android.zhijiaoutil.AsyDomainHttpResponseHandler;
import com.alnora.zhijiao.android.zhijiaoutil.DomainHttpResponseHandler;
import com.alnora.zhijiao.android.zhijiaoutil.ImageUtils;
import com.alnora.zhijiao.android.zhijiaoutil.JsonTools;
import com.alnora.zhijiao.android.zhijiaoutil.SSOHttpClient;
import com.alnora.zhijiao.android.zhijiaoutil.ZhijiaoHttpClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的账号
 */
public class AccountInfoActivity extends BaseTabActivity {
    /**
     * Header label; `setUserInfo` fills it with the nickname, the same text as `tv_nickname`.
     */
    private TextView tv_account_name_a;
	// 用户头像
	private RoundedImageView iv_account_icon;
	// 用户昵称
	private RelativeLayout rl_nickname;
	private TextView tv_nickname;

	// 用户手机号
	private RelativeLayout rl_mobile;
	private TextView tv_mobile;

	// 用户Email
	private RelativeLayout rl_email;
	private TextView tv_email;

	// 修改密码
	private RelativeLayout rl_pwd;

	// 退出登录
	private TextView iv_logout;

	// 头像相关信息
	private static final int CHOICE_FROM_CAMERA = 0;
	/**
	 * Request codes passed to `startActivityForResult`; `onActivityResult` uses them to tell the
	 * camera, gallery and crop results apart.
	 */
	private static final int CHOICE_FROM_GALLARY = 1;
	private static final int CHOICE_FROM_CAIJIAN = 3;
	/**
	 * Target path chosen fresh on each camera or gallery pick. The camera writes its full photo
	 * here, and the crop result bitmap is later saved over the same path before upload.
	 */
	private String imageFileStr = "";
	private BottomDialog.Builder mBuilder;

	/**
	 * Starts this screen from any context with a plain explicit intent.
	 */
	public static void invoke(Context context) {
		Intent intent = new Intent(context, AccountInfoActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhijiao_accountinfo);
		setTitle("我的账号");
		mBuilder = new BottomDialog.Builder(this);
		initView();
		// With no stored user info, local logout runs and the login screen opens. `initView` has
		// already run, so the views exist even though the activity finishes at once.
		if (AccountManager.getZhijiaoUserInfo() == null) {
			AccountManager.userLogout();		
			ZhijiaoConstants.needUpdateMore = true;
			Intent intent = new Intent(this, ZhijiaoLoginActivity.class);
			this.startActivity(intent);
			finish();
		}
	}

	private void initView() {
		iv_account_icon = (RoundedImageView) findViewById(R.id.iv_account_icon);
		rl_nickname = (RelativeLayout) findViewById(R.id.rl_nickname);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		rl_mobile = (RelativeLayout) findViewById(R.id.rl_mobile);
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		rl_nickname = (RelativeLayout) findViewById(R.id.rl_nickname);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		rl_email = (RelativeLayout) findViewById(R.id.rl_email);
		tv_email = (TextView) findViewById(R.id.tv_email);
		rl_pwd = (RelativeLayout) findViewById(R.id.rl_pwd);
		iv_logout = (TextView) findViewById(R.id.iv_logout);
		tv_account_name_a = (TextView) findViewById(R.id.tv_account_name_a);
		iv_account_icon.setOnClickListener(this);
		rl_nickname.setOnClickListener(this);
		rl_mobile.setOnClickListener(this);
		rl_email.setOnClickListener(this);
		rl_pwd.setOnClickListener(this);
		iv_logout.setOnClickListener(this);
		
	}

	
	/**
	 * Mobile and email are only overwritten when non-empty, so the layout's own text stays
	 * otherwise. The avatar is only loaded when `head_photo` is non-empty, with
	 * `btn_tx_default_icon` as the fallback image.
	 */
	private void setUserInfo() {
		ZhijiaoUserInfo userInfo = AccountManager.getZhijiaoUserInfo();
		if (userInfo != null) {
		    tv_account_name_a.setText(userInfo.nickname);
			tv_nickname.setText(userInfo.nickname);
			if (!TextUtils.isEmpty(userInfo.mobile))
				tv_mobile.setText(userInfo.mobile);
			if (!TextUtils.isEmpty(userInfo.email))
				tv_email.setText(userInfo.email);
			if (!TextUtils.isEmpty(userInfo.head_photo)) {
				this.setCachedImage(iv_account_icon, userInfo.head_photo,R.drawable.btn_tx_default_icon);
			}
		}
	}

	/**
	 * Refreshes the fields on every return, so edits made in the nickname, mobile or email screens
	 * show up here.
	 */
	protected void onResume() {
		super.onResume();
		setUserInfo();
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_account_icon:
			updateHeadPhone();
			break;
		case R.id.rl_nickname:
			// 修改呢称跳转
			UpdateNickNameActivity.invoke(this);
			break;
		case R.id.rl_mobile:
			// 绑定手机号跳转
			ZhijiaoUpdateMobileActivity.invoke(this);
			break;
		case R.id.rl_email:
			// 绑定Email跳转
			ZhijiaoUpdateEmailActivity.invoke(this);
			break;
		case R.id.rl_pwd:
			// 修改密码跳转
			ZhijiaoUpdatePwdActivity.invoke(this);
			break;
		case R.id.iv_logout:
			// 退出登录
			actionLogout();
			break;
		default:
			break;
		}
	}

	private void updateHeadPhone() {

		// Item index 0 opens the camera and 1 the gallery; any other index does nothing.
		mBuilder.setItems(R.array.select_photo, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					takePhoto();
				} else if (which == 1) {
					openGallery();
				}
			}
		});

		// The cancel button's listener is empty.
		mBuilder.setBottomButton(getResources()
				.getString(R.string.cancel_new),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		mBuilder.show();
	}

	private void openGallery() {

		// Creates the image directory on first use so the crop result can later be written there.
		File fileDir = new File(ZhijiaoConstants.FILEPATH + "/img/");
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		// The gallery does not write to this path, but the crop result for the picked image is
		// saved here later in `onActivityResult`.
		imageFileStr = fileDir + ZhijiaoConstants.imageName();
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType("image/*");
		startActivityForResult(intent, CHOICE_FROM_GALLARY);
	}

	private void takePhoto() {
		// 执行指定动作 打开摄像头

		File fileDir = new File(ZhijiaoConstants.FILEPATH + "/img/");
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		imageFileStr = fileDir + ZhijiaoConstants.imageName();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// If no app can handle the capture intent, a toast is shown and no activity is started.
		if (ActivityUtil.isIntentAvailable(this, intent)) {
			// `EXTRA_OUTPUT` makes the camera write to `imageFileStr`, so the result intent's data
			// is not read for this request; the file is checked instead.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(imageFileStr)));
			startActivityForResult(intent, CHOICE_FROM_CAMERA);
		} else {
			ToastUtil.show( "该手机无法拍照，请更换可拍照的手机");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any non-OK result, such as a cancel, is ignored for all three request codes.
		if (resultCode == RESULT_OK) {
			if (requestCode == CHOICE_FROM_CAMERA) {
				// 直接剪切本地图片
				File imageFile = new File(imageFileStr);
				if (imageFile.exists()) {
					startPhotoZoom(Uri.fromFile(imageFile));
				} else {
					ToastUtil.show( "获取照片失败，请从相册选择图片");
				}
			} else if (requestCode == CHOICE_FROM_GALLARY) {
				if (data != null) {
					// The gallery result's URI goes straight to cropping, and nothing is copied
					// first.
					Uri uri = data.getData();
					startPhotoZoom(uri);
				}
			} else if (requestCode == CHOICE_FROM_CAIJIAN) {
				// Because the crop intent sets `return-data` to true, the cropped bitmap arrives
				// in the extras under the key `data`.
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap bitmap = extras.getParcelable("data");
					if (bitmap != null) {
						// When the save fails, nothing is shown to the user and no upload happens.
						if (saveBitmap2file(bitmap)) {
							File files = new File(imageFileStr);
							if (files.exists()) {
								upLoadPhotoFile(files);
							} else {
								ToastUtil.show( "剪裁图片失败");
							}
						}
					}
				}
			}
		}
		// The superclass handler runs for every result, whether or not it was handled here.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Writes bmp as JPEG at quality 100 to imageFileStr and returns compress()'s result, or false
	 * if the file can't be opened. The
	 * stream is left open.
	 */
	private boolean saveBitmap2file(Bitmap bmp) {
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		int quality = 100;
		OutputStream stream = null;
		try {
			stream = new FileOutputStream(imageFileStr);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		return bmp.compress(format, quality, stream);
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks for a 1:1 crop scaled to 150×150 pixels, returned as a bitmap in the result intent.
		// The result comes back with `CHOICE_FROM_CAIJIAN`.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, CHOICE_FROM_CAIJIAN);
	}

	/**
	 * 上传头像
	 * 
	 * @param file
	 */
	private void upLoadPhotoFile(File file) {
		// The processed bitmap is cached in `mSoftHashMap` under the source file's name. If
		// `savePhoto` returns a path, it is also cached under that file's name, and that saved
		// file is uploaded instead of the source.
		Bitmap bm = ImageUtils.getDealWithBitmap(file);

		ImageUtils.mSoftHashMap.put(file.getName(), bm);
		String url = ImageUtils.savePhoto(bm);
		if (!TextUtils.isEmpty(url)) {
			File file2 = new File(url);
			ImageUtils.mSoftHashMap.put(file2.getName(), bm);
		}

		// For example, if `savePhoto` returns an empty string, the cropped JPEG at `imageFileStr`
		// is uploaded as is.
		submitHeadPhoto(TextUtils.isEmpty(url) ? file : new File(url));

	}

	// 修改头像
	private void submitHeadPhoto(File file) {
		// Sends a multipart POST with the user's `oauth_token`, the image as `head_photo`, and the
		// common params. It expects stored user info to be present.
		ZhijiaoHttpClient zhijiaoHttpClient = new ZhijiaoHttpClient();
		RequestParams params = new RequestParams();
		params.put("oauth_token",
				AccountManager.getZhijiaoUserInfo().oauth_token);
		try {
			// If the file can't be opened, the trace is printed and the request is still sent
			// without `head_photo`.
			params.put("head_photo", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		ZhijiaoConstants.fillCommonParam(params);
		zhijiaoHttpClient.post("https://api.learning.example/api/1/user/upload_photo",
				params,
				new AsyDomainHttpResponseHandler<HeadInfo> (HeadInfo.class) {

					// The progress dialog opens when the request starts and closes in `onFinish`,
					// which ends both the success and the failure path.
					public void onStart() {
						openDialog();
						super.onStart();
					}
					
					@Override
					protected void onDomainSuccess(HeadInfo headInfo) {
						super.onDomainSuccess(headInfo);
						// On success, the new URL is saved into the stored user record and the
						// avatar is reloaded from it, so `onResume` later shows the same image.
						if (headInfo != null) {
							AccountManager.updateUserinfoByHeadFile(headInfo.file_url);
							
							setCachedImage(iv_account_icon, headInfo.file_url,R.drawable.btn_tx_default_icon);

						}
					}

					@Override
					public void onFinish() {
						closeDialog();
						super.onFinish();
					}
					
						});

	}
	
	/**
	 * Without user info it logs out locally at once. Otherwise it ends the SSO ticket first and
	 * leaves the local logout to `loadUserInfo`.
	 */
	private void actionLogout() {
		if (AccountManager.getZhijiaoUserInfo() == null) {
			AccountManager.userLogout();
			ZhijiaoConstants.needUpdateMore = true;
			Intent intent = new Intent(this, ZhijiaoLoginActivity.class);
			this.startActivity(intent);
			finish();
		} else {

			// The granting ticket id is sent as a JSON body to the SSO logout endpoint.
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("ticketGrantingTicketId",
					AccountManager.getGrantingTickit());
			SSOHttpClient httpClient = new SSOHttpClient(this);
			httpClient.post(
					"https://sso.learning.example/sso/1.0/sso/logout",
					JsonTools.toJson(paramMap),
					new DomainHttpResponseHandler<ServerResult>(ServerResult.class) {

						public void onStart() {
							openDialog();
							super.onStart();
						}
						
						// Only a successful SSO response moves on to the API logout; if the SSO
						// step fails, the user stays signed in locally.
						protected void onSuccessMsg(String message) {
							super.onSuccessMsg(message);
							loadUserInfo();
						}



						@Override
						public void onFinish() {
							closeDialog();
							super.onFinish();
						}

							});
		}
	}

	/**
	 * Despite its name, this posts the user's `oauth_token` to the API logout endpoint. On success
	 * it clears the local account, sets `needUpdateMore`, opens login and finishes this screen.
	 */
	private void loadUserInfo() {
		ZhijiaoHttpClient zhijiaoHttpClient = new ZhijiaoHttpClient();
		RequestParams params = new RequestParams();
		params.put("oauth_token",
				AccountManager.getZhijiaoUserInfo().oauth_token);
		ZhijiaoConstants.fillCommonParam(params);
		zhijiaoHttpClient.post("https://api.learning.example/api/1/user/logout",
				params, new AsyDomainHttpResponseHandler<ServerResult> (ServerResult.class) {
				public void onStart() {
					openDialog();
					super.onStart();
				}
				@Override
				protected void onDomainSuccess(ServerResult serverResult) {
					super.onDomainSuccess(serverResult);
					AccountManager.userLogout();
					// Every logout path in this class sets `needUpdateMore` to true before opening
					// the login screen.
					ZhijiaoConstants.needUpdateMore = true;
					Intent intent = new Intent(AccountInfoActivity.this,ZhijiaoLoginActivity.class);
					AccountInfoActivity.this.startActivity(intent);
					AccountInfoActivity.this.finish();
				}

				@Override
				public void onFinish() {
					closeDialog();
					super.onFinish();
				}
						
				});

	}
}
