/*
 * Confirms and performs activation of a book code, then stores the book's catalogue locally.
 * onCreate reads the cover, code, book ID, local image path and time text from the intent extras,
 * makes sure a user is loaded, and shows the local cover. Tapping commit asks for confirmation;
 * confirming calls activate, which posts the code and, on result "0", chains to
 * downloadBookDetail. That second request flattens the returned unit, section and content tree
 * into FileBean rows, saves the book and the rows through YbjcService, and opens MainActivity. A
 * single progress dialog stays up across both requests.
 */
package com.alnora;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alnora.entity.Books;
import com.alnora.entity.FileBean;
import com.alnora.service.UserService;
import com.alnora.service.YbjcService;
import com.alnora.util.ToastUtil;
import com.alnora.util.UUIDUtil;
import com.alnora.zhijiao.android.R;
import com.alnora.zhijiao.android.zhijiaoutil.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.videolan.vlc.MainApplication;
import org.videolan.vlc.gui.MainActivity;
import org.videolan.vlc.util.BitmapUtil;
import org.videolan.vlc.util.Util;

/**
 * 激活确认界面
 */

@Deprecated
public class BookActivateConfirmActivity extends Activity{
	
	private Context context;
	/**
	 * cover, bookCode and bookID come from the intent extras; bookName and create_time stay null
	 * until the detail response fills them, just before the Books record is built.
	 */
	private String cover, bookCode,bookID, bookName,timeStr,create_time;
	private UserService userService;
	
	/**
	 * It is also saved as the book's local cover in downloadBookDetail.
	 */
	private String imgUrl; //本地封面图片路径
	
	private EditText et1, et2, et3, et4, et5;
	private Button commit;
	private ImageView iv;
	private View mView;
	/**
	 * Saves the Books record and its flattened detail rows once the detail request succeeds.
	 */
	private YbjcService ybjcService;
	
	
	/**
	 * Opened by activate and left open through downloadBookDetail; closeDialog checks for null, so
	 * it can run before any dialog exists.
	 */
	ProgressDialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activate_confirm);
		MainApplication.addActivity(this);

		this.context = this;
		// Intent.getExtras returns null when the launching intent has no extras, so this screen
		// must be started with a bundle or the next line throws.
		Bundle bundle=getIntent().getExtras();
		cover=bundle.getString("cover");
		bookCode=bundle.getString("bookCode");
		bookID=bundle.getString("bookID");
		imgUrl=bundle.getString("imgUrl");
		timeStr = bundle.getString("timeStr");
	
		ybjcService = new YbjcService(context);
		userService=new UserService(context);
		// Reloads the user from local storage when the in-memory user or its uid is missing; the
		// confirm and response handlers read uid, oauth_token and openid from getUser_2().
		if (MainApplication.getUser_2() == null || MainApplication.getUser_2().getUid() == null) {
			MainApplication.setUser(userService.findUser());
		}
		
		//本地获取封面
		BitmapFactory.decodeFile(imgUrl);
		
		iv=(ImageView) this.findViewById(R.id.img);
		commit = (Button)findViewById(R.id.commit);
		
			
		
		// The cover is decoded and shown only when a non-empty path was passed; otherwise the
		// layout's own image stays.
		if(null!=imgUrl && !"".equals(imgUrl)){
			iv.setImageBitmap(BitmapUtil.getImgbyPath(imgUrl));
		}
		
		
		commit.setOnClickListener(listener);
	}
	
	public void openDialog(){
		// Indeterminate dialog; because touching outside dismisses it, the request keeps running
		// even when the dialog is gone.
		dialog=ProgressDialog.show(this, "", "操作中...", true);
		dialog.setCanceledOnTouchOutside(true);
	}
	
	public void closeDialog(){
		if(dialog!=null){
			dialog.dismiss();
		}
	}

	View.OnClickListener listener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch ((v.getId())) {
			case R.id.commit:
				
				// timeStr is shown as the message, and setCancelable(false) leaves the two buttons
				// as the only way out; activation starts only from the positive button.
				AlertDialog.Builder ad=new AlertDialog.Builder(context);		
				ad.setTitle("确认激活？")
				.setMessage(timeStr)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// The credentials are read when the user confirms, not when the screen was
						// created.
						activate(MainApplication.getUser_2().getUid(), bookCode, MainApplication.getUser_2().getOauth_token(), MainApplication.getUser_2().getOpenid());
					}
				});		
				ad.setNegativeButton("取消",null);
				ad.setCancelable(false);
				ad.show();
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

	}
	
	public void goback(View v) {		
		this.finish();
	}
		

	
	//激活   
	public void activate(String uid, String code, String oauth_token, String openid) {
		openDialog();
		AsyncHttpClient client = new AsyncHttpClient();
		// downloadBookDetail sends the same three headers.
		client.addHeader("registrationid", UUIDUtil.getLocalUUID());
		client.addHeader("os", "android");
		client.addHeader("appversion", CommonUtil.getVersionName());
		String url = context.getString(R.string.app_host)+context.getString(R.string.url_code_activate);
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("code", code);
		params.put("oauth_token", oauth_token);
		params.put("openid", openid);
		params.put("device_id", MainApplication.getIMEI());
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Only HTTP 200 is handled; a JSON body with any other success status is
					// ignored.
					if (statusCode == 200) {
						
						String code = response.getString("code");
						if("0".equals(response.getString("code"))){
							
							// The progress dialog is left open so it also covers the second
							// request; the book ID used here is the one from the intent, not the
							// activation code.
							downloadBookDetail(MainApplication.getUser_2().getUid(), bookID, MainApplication.getUser_2().getOauth_token(), MainApplication.getUser_2().getOpenid());
						}else if("1".equals(response.getString("code"))){
							ToastUtil.show(context, response.getString("msg"));
							closeDialog();
						}else if("2".equals(response.getString("code"))){
							ToastUtil.show(context, response.getString("msg"));
							closeDialog();	
						}else if("111".equals(response.getString("code"))){
                            // Device was kicked out. The progress dialog is closed and a dialog
                            // that cannot be cancelled is shown. Its button calls updateIsUser
                            // with the uid, then Util.stop and MainApplication.exitApp, then opens
                            // LoginActivity and finishes this screen.
                            closeDialog();
                            AlertDialog.Builder ad = new AlertDialog.Builder(context);
                			ad.setTitle("该设备已被踢出，请重新登录")
                			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                				@Override
                				public void onClick(DialogInterface dialog, int which) {
                					userService.updateIsUser(MainApplication.getUser_2().getUid());
                                    Util.stop(context);
                					MainApplication.exitApp();
                					Intent intent = new Intent();
                					intent.setClass(context, LoginActivity.class);
                					startActivity(intent);
                					finish();
                				}
                			});				
                			ad.setCancelable(false);							
                			ad.show();
                			
						}else{
							ToastUtil.show(context, response.getString("msg"));
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);							
				closeDialog();					
			}
			});
	}
	
	/**
	 * Posts the book ID with the same credentials to url_detail. On "0" it parses rs into a Books
	 * record plus flat tree rows, saves both and moves to MainActivity; "1" and "2" show msg, and
	 * "111" logs the user out.
	 */
	public void downloadBookDetail(String uid, String book_id, String oauth_token, String openid) {

		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("registrationid", UUIDUtil.getLocalUUID());
		client.addHeader("os", "android");
		client.addHeader("appversion", CommonUtil.getVersionName());
		String url = context.getString(R.string.app_host)+context.getString(R.string.url_detail);
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("book_id", book_id);
		params.put("oauth_token", oauth_token);
		params.put("openid", openid);
		params.put("device_id", MainApplication.getIMEI());
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (statusCode == 200) {
			
						if("0".equals(response.getString("code"))){
							// Each row gets an _id and a parentId built from 1-based positions
							// with "00" prefixes. For unit i=0 the _id is "001" and the parentId
							// is "1". For section j=1 under it the _id is "001002" and the
							// parentId is "001". Its content k=0 gets "001002001", and k=9 gets
							// "001002010".
							List<FileBean> list=new ArrayList<FileBean>();
							
							JSONObject rs = response.getJSONObject("rs");
							JSONArray unit = rs.getJSONArray("unit");

							bookName = rs.getString("name");
							// The server's valid_date is what is stored as the book's create_time.
							create_time = rs.getString("valid_date");
							for(int i=0;i<unit.length();i++){
								
								FileBean f1=new FileBean();
								f1.setName(unit.getJSONObject(i).getString("text"));
								f1.setSort(unit.getJSONObject(i).getString("id"));
								f1.set_id("00"+(i+1));
								f1.setParentId((i+1)+"");
								// Unit and content rows get ischeckoption 1, while section rows
								// get 0.
								f1.setIscheckoption(1);
								f1.setContent(unit.getJSONObject(i).getString("content"));
								f1.setCover(unit.getJSONObject(i).getString("cover"));
								f1.setBook_id(unit.getJSONObject(i).getString("book_id"));
								list.add(f1);

								// Every unit and every section must carry a "children" array.
								// getJSONArray throws when the key is missing, which lands in the
								// catch that shows "操作失败".
								JSONArray section = unit.getJSONObject(i).getJSONArray("children");
								for(int j=0;j<section.length();j++){
									
									FileBean f2=new FileBean();
									f2.setName(section.getJSONObject(j).getString("text"));
									f2.setSort(section.getJSONObject(j).getString("id"));
									f2.set_id("00"+(i+1)+"00"+(j+1));
									f2.setParentId("00"+(i+1));
									f2.setIscheckoption(0);
									f2.setContent(section.getJSONObject(j).getString("content"));
									f2.setText(section.getJSONObject(j).getString("tname"));
									f2.setBook_id(section.getJSONObject(j).getString("book_id"));
									list.add(f2);
									
									JSONArray content = section.getJSONObject(j).getJSONArray("children");
									for(int k=0;k<content.length();k++){
										
										FileBean f3=new FileBean();
										f3.setName(content.getJSONObject(k).getString("text"));
										f3.setSort(content.getJSONObject(k).getString("id"));
										if(k<9)
											f3.set_id("00"+(i+1)+"00"+(j+1)+"00"+(k+1));
										else
											f3.set_id("00"+(i+1)+"00"+(j+1)+"0"+(k+1));
										f3.setParentId("00"+(i+1)+"00"+(j+1));
										f3.setIscheckoption(1);
										// Only content rows get the resource and srt URLs; the
										// other rows leave them unset.
										f3.setSourceUrl(content.getJSONObject(k).getString("resource"));
										f3.setLrcUrl(content.getJSONObject(k).getString("srt"));
										f3.setContent(content.getJSONObject(k).getString("content"));
										f3.setText(content.getJSONObject(k).getString("tname"));
										f3.setBook_id(content.getJSONObject(k).getString("book_id"));
										list.add(f3);
									}
								}
							}
							
							
							// Combines the values passed in by the intent with the parsed name and
							// valid_date, and records the current uid as the owner.
							Books b = new Books();
							b.setBookID(bookID);
							b.setCover(cover);
							b.setCoverLocal(imgUrl);
							b.setCreate_time(create_time);
							b.setName(bookName);
							b.setUid(MainApplication.getUser_2().getUid());

							// The book is saved before its rows, and the next screen opens only
							// after both calls return.
							ybjcService.saveBook(b);
							ybjcService.saveBookDetail(list);          
							
							Intent intent = new Intent();
							intent.setClass(context, MainActivity.class);
							startActivity(intent);
							finish();
							
						}	else if("1".equals(response.getString("code"))){
							ToastUtil.show(context, response.getString("msg"));
							closeDialog();
						}else if("2".equals(response.getString("code"))){
							ToastUtil.show(context, response.getString("msg"));
							closeDialog();	
						}else if("111".equals(response.getString("code"))){
                            closeDialog();
                            AlertDialog.Builder ad = new AlertDialog.Builder(context);
                			ad.setTitle("该设备已被踢出，请重新登录")
                			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                				@Override
                				public void onClick(DialogInterface dialog, int which) {
                					userService.updateIsUser(MainApplication.getUser_2().getUid());
                                    Util.stop(context);
                					MainApplication.exitApp();
                					Intent intent = new Intent();
                					intent.setClass(context, LoginActivity.class);
                					startActivity(intent);
                					finish();
                				}
                			});				
                			ad.setCancelable(false);							
                			ad.show();
                			
                		}					
						
					}
					
				} catch (Exception ex) {
					ex.printStackTrace();
					closeDialog();
					ToastUtil.show(context, "操作失败");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);							
				closeDialog();
			}
			});
	}
}
