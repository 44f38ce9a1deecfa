/*
 * Activates a book from a 25-character code: the user types five 5-character groups, checkCode
 * posts them to the server, and on success ImgAsyncTask downloads the cover to local storage and
 * builds the validity text in tsStr. The confirm button then shows tsStr and calls activate with
 * the code the server returned. A successful activation chains into downloadBookDetail, which
 * flattens the unit, section and content tree into FileBean rows, saves them with a Books record
 * through YbjcService, and opens MainActivity. Book state (bookID, cover, bookCode, creatTime,
 * imgUrl) lives in fields shared between these callbacks, so the steps must run in that order.
 * Leaving by the back key runs findActivatedBooks, which syncs the user's activated books and
 * returns to MainActivity, with a 6 second Handler fallback.
 */
package com.alnora;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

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

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.videolan.vlc.MainApplication;
import org.videolan.vlc.gui.MainActivity;
import org.videolan.vlc.util.BitmapUtil;
import org.videolan.vlc.util.Util;

@Deprecated
public class BookActivateActivity extends Activity{

    // views and variables
    ProgressDialog dialog;
    private View mView;
    /**
     * Container that ImgAsyncTask.onPostExecute hides once a checked code's cover task has
     * finished.
     */
    LinearLayout sub_lin1;
    private Context context;
    /**
     * The five code-entry fields, one per 5-character group; onCreate tags them with Integer 1 to
     * 5 so keyListener can find the previous field, and getEditTextFromIndex maps an index back to
     * a field.
     */
    private EditText et1;
    private EditText et2;
    private EditText et3;
    private EditText et4;
    private EditText et5;
    /**
     * Shows the downloaded cover bitmap after a successful code check.
     */
    private ImageView iv;
    /**
     * openDialog makes both buttons unclickable and closeDialog makes them clickable again, so a
     * tap while a request is in flight is ignored.
     */
    private Button commit;// 检查激活码
    private Button commit2;// 确认激活

    /**
     * Writes books and their detail rows to local storage after a successful activation or
     * book-list sync.
     */
    private YbjcService ybjcService;
    /**
     * Used only in the 111 re-login path, to call updateIsUser for the current uid.
     */
    private UserService userService;
    // 创建Handler对象
    final Handler handler = new Handler() {
        // Only what == 2 is handled. findActivatedBooks posts it with a 6000 ms delay as a
        // fallback that opens MainActivity and finishes if no response has removed it first; other
        // codes are ignored.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 跳转
                case 2:
                    Intent intent = new Intent();
                    intent.setClass(context, MainActivity.class);
                    startActivity(intent);
                    finish();
                    break;
               default:break;
            }
        }
    };

    private TextView loginMessage;
    /**
     * Validity text built in ImgAsyncTask.onPostExecute and used as the confirm dialog's message
     * and by gotoConfirm; it stays null until a checked code's cover task has finished.
     */
    private String tsStr;

    // book status
    private String bookID;
    /**
     * Filled from the code-check response rs and read later by activate, downloadBookDetail and
     * gotoConfirm; each successful check overwrites them.
     */
    private String cover;
    private String validDate;
    private String bookCode;
    /**
     * creatTime holds the check response's create_time and is rewritten with 年 and 月 in
     * onPostExecute, while create_time below holds the detail response's valid_date.
     */
    private String creatTime;
    /**
     * Local path of the downloaded cover, set by getHttpBitmap on the worker thread; it stays null
     * if the URL object cannot be built.
     */
    private String imgUrl;
   private String create_time;
    private String bookName;
    /**
     * Gives each field a MyTextChangeWatcher with the same index as its tag, plus the shared
     * keyListener; the progress dialog is built here before any request can call openDialog.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate);
    MainApplication.addActivity(BookActivateActivity.this);
        // context must be assigned before the two services are built, since both take it.
        context=this;
        ybjcService=new YbjcService(context);
        userService=new UserService(context);
        loginMessage= (TextView) findViewById(R.id.loginMessage);
        sub_lin1= (LinearLayout) findViewById(R.id.sub_lin1);
        et1=(EditText)findViewById(R.id.et1);
        et2=(EditText)findViewById(R.id.et2);
        et3=(EditText)findViewById(R.id.et3);
        et4=(EditText)findViewById(R.id.et4);
        et5=(EditText)findViewById(R.id.et5);
        // Tags are Integer objects; keyListener reads them through String.valueOf, so field 3
        // yields "3" and its previous field is index 2.
        et1.setTag(1);et2.setTag(2);et3.setTag(3);et4.setTag(4);et5.setTag(5);
        et1.addTextChangedListener(new MyTextChangeWatcher(1));
        et2.addTextChangedListener(new MyTextChangeWatcher(2));
        et3.addTextChangedListener(new MyTextChangeWatcher(3));
        et4.addTextChangedListener(new MyTextChangeWatcher(4));
        et5.addTextChangedListener(new MyTextChangeWatcher(5));
        et1.setOnKeyListener(keyListener);
        et2.setOnKeyListener(keyListener);
        et3.setOnKeyListener(keyListener);
        et4.setOnKeyListener(keyListener);
        et5.setOnKeyListener(keyListener);
        commit=(Button) findViewById(R.id.commit);
        commit.setOnClickListener(listener);
        // One dialog instance is reused for every request; setCancelable(true) lets the back key
        // dismiss it, while touches outside do not.
        dialog = new ProgressDialog(context);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage("加载中...");
        iv=(ImageView)findViewById(R.id.img);
        commit2=(Button)findViewById(R.id.commit2);
        commit2.setOnClickListener(listener);
    }
    @Override
    protected void onResume() {
        super.onResume();

    }
    //点击返回键
    public void goback(View v) {
        // Like the hardware back key, this leaves through findActivatedBooks, which syncs
        // activated books before opening MainActivity, rather than finishing directly.
        findActivatedBooks();
    }
    /**
     * Shared click handler for commit (check the typed code) and commit2 (confirm activation),
     * told apart by view id.
     */
    View.OnClickListener listener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.commit:
                    String s1=et1.getText().toString();
                    String s2=et2.getText().toString();
                    String s3=et3.getText().toString();
                    String s4=et4.getText().toString();
                    String s5=et5.getText().toString();
                    // The groups join in field order, so ABCDE in et1 and FGHIJ in et2 start a
                    // 25-character string; the length test below rejects the click unless every
                    // group has exactly 5 characters, so a partial code never reaches the server.
                    String code=s1+s2+s3+s4+s5;
                    if(s1.length()!=5 || s2.length()!=5|| s3.length()!=5
                            || s4.length()!=5 || s5.length()!=5){
                        ToastUtil.show(context,"亲,请填写完整的验证码！");
                    }else {
                        openDialog();
                        // uid, oauth_token and openid all come from the user object held by
                        // MainApplication.getUser_2().
                        checkCode(MainApplication.getUser_2().getUid(),code, MainApplication.getUser_2().getOauth_token(),
                                MainApplication.getUser_2().getOpenid());
                    }

                    break;
                case R.id.commit2:
                    // The dialog message is tsStr, set only after a checked code's cover task
                    // finished; activate receives bookCode from the server's check response, not
                    // the text typed into the fields.
                    AlertDialog.Builder ad=new AlertDialog.Builder(context);
                    ad.setTitle("确认激活？").setMessage(tsStr).setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    activate(MainApplication.getUser_2().getUid(), bookCode,MainApplication.getUser_2().getOauth_token(),
                                            MainApplication.getUser_2().getOpenid());
                                }
                            });
                    ad.setNegativeButton("取消", null);
                    // Not cancelable, so only 确定 or 取消 closes it.
                    ad.setCancelable(false);
                    ad.show();
                    break;
                default:break;
            }
        }
    };
    /**
     * Moves focus back one field when delete is pressed in an empty field: delete in an empty et4
     * (tag 4) focuses et3, while in et1 focus is only cleared. Returning false leaves the key to
     * the field's normal handling.
     */
    private View.OnKeyListener keyListener =new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // The branch runs only for an empty field, so delete in a field that still has text
            // just removes a character.
            if(((EditText)v).getText().toString() == null||"".equals(((EditText)v).getText().toString())){
                // Only ACTION_DOWN of KEYCODE_DEL is handled, so one press moves focus once rather
                // than on both down and up.
                if(keyCode== KeyEvent.KEYCODE_DEL &&
                        event.getAction()==KeyEvent.ACTION_DOWN){
                    v.clearFocus();
                    if(!"1".equals(String.valueOf(v.getTag()))){
                        EditText et=getEditTextFromIndex(Integer.parseInt(String.valueOf(v.getTag()))-1);
                        et.requestFocusFromTouch();
                    }
                }
            }
            return false;
        }
    };
    /**
     * The back key is consumed and routed to findActivatedBooks. On LGE devices at SDK 16 or below
     * the MENU key is consumed and does nothing. All other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {// 如果按下的是返回键
        findActivatedBooks();
            return true;
        }
         else if(keyCode == KeyEvent.KEYCODE_MENU&& Build.VERSION.SDK_INT <= 16&&
                 Build.MANUFACTURER.compareTo("LGE")==0) {// 如果按下的是MENU键
            return true;
            }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Maps 1 to 5 to et1 to et5 and returns null for any other index; callers pass tag minus one
     * for tags 2 to 5, or index plus one for indexes 1 to 4.
     */
    private EditText getEditTextFromIndex(int index){
        EditText et=null;
        switch (index){
            case 1:
                et=et1;
                break;
            case 2:
                et=et2;
                break;
            case 3:
                et=et3;
                break;
            case 4:
                et=et4;
                break;
            case 5:
                et=et5;
                break;
        }
        return et;
    }
    /**
     * Per-field watcher that moves forward: when the field at index reaches exactly 5 characters,
     * focus passes to the field at index + 1.
     */
    class MyTextChangeWatcher implements TextWatcher {
        /**
         * 1-based position of the watched field, matching its tag.
         */
        private   int index;
        public  MyTextChangeWatcher(int index){
            this.index=index;
        }
        /* This method is called to notify you
         * that,
         * within s, the count characters
         * beginning at start
         * are about to be replaced by new text with length after.
         * It is an error to attempt to make changes to s
         * from this callback.
         * @param s
         * @param start
         * @param count
         * @param after
         */
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {

        }//*This method is called to notify you that,
        // within s,
        // the count characters beginning at start
        // have just replaced old text that had length before.
        // It is an error to attempt to make changes to s
        //  from this callback.  @param s
        //  @param start
        //  @param before
        //  @param count
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {

        }
        /**
         * Acts only at exactly 5 characters: typing the fifth character in et2 (index 2) clears
         * its focus and focuses et3. At index 5 nothing moves, since there is no next field, and
         * any other length returns early.
         */
        @Override
        public void afterTextChanged(Editable s) {
            if(s==null||s.length()!=5){
                return;
            }else {
                if(index<5){
                    EditText et=getEditTextFromIndex(index);
                    et.clearFocus();
                    EditText et1=getEditTextFromIndex(index+1);
                    et1.requestFocusFromTouch();
                }
            }

        }
    }

    /*** 检测激活码 *
     * @param uid *
     * @param code *
     * @param oauth_token *
     * @param openid */
    public void checkCode(String uid, final String code, String oauth_token, String openid) {
       // Posts the code with the user's credentials and device_id to app_host plus url_code_check,
       // with a 6000 ms timeout; each request in this class sends the registrationid, os and
       // appversion headers.
       AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("registrationid", UUIDUtil.getLocalUUID());
        client.addHeader("os", "android");
        client.addHeader("appversion", CommonUtil.getVersionName());
        String url = context.getString(R.string.app_host) + context.getString(R.string.url_code_check);
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("code", code);
        params.put("oauth_token",oauth_token);
        params.put("openid",openid);
        params.put("device_id", MainApplication.getIMEI());
        client.setTimeout(6000);
        // Every path through the try below passes through its finally block, so the progress
        // dialog is closed even when code 0 has just started the cover download.
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (statusCode == 200) {
                    try {
                        // Code 0 means a valid code: rs supplies the cover URL, book_id, the code
                        // to activate, create_time and valid_date, which are stored in fields for
                        // later steps. A missing key throws and lands in the catch, which only
                        // logs.
                        if ("0".equals(response.getString("code"))) {
                            //提示“激活码正确”，加载封面图片
                            JSONObject rs = response.getJSONObject("rs");
                            //激活码对应的教材信息
                            cover=rs.getString("cover");
                            bookID=rs.getString("book_id");
                            bookCode=rs.getString("code");
                            creatTime=rs.getString("create_time");
                            validDate=rs.getString("valid_date");
                            ToastUtil.show(context,"激活码正确");
                            ImgAsyncTask imgasyncTask=
                                    new ImgAsyncTask(cover,bookID);
                            // The cover is fetched off the main thread; tsStr and sub_lin1 change
                            // only when that task finishes.
                            imgasyncTask.execute();
                        } else if ("1".equals(response.getString("code"))) {
                            closeDialog();
                            ToastUtil.show(context,"激活码错误,try again");
                        } else if ("101".equals(response.getString("code"))) {
                            closeDialog();
                            ToastUtil.show(context,"激活码已被激活");
                        } else if ("102".equals(response.getString("code"))) {
                            closeDialog();
                            ToastUtil.show(context,"激活码已经过期");
                        } else if ("111".equals(response.getString("code"))) {
                            // Code 111 forces re-login. The dialog cannot be cancelled, and 确定
                            // calls updateIsUser, Util.stop and MainApplication.exitApp, opens
                            // LoginActivity and finishes.
                            AlertDialog.Builder ad=new AlertDialog.Builder(context);
                            ad.setTitle("该设备已被踢出，请重新登录").setPositiveButton("确定", new DialogInterface.OnClickListener() {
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
                        } else {
                            // Any other code shows the server's msg text.
                            closeDialog();
                            ToastUtil.show(context,response.getString("msg"));
                        }
                        // Returning inside the try still runs the finally, so closeDialog also
                        // runs for code 0 and after the 111 dialog is shown.
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        closeDialog();
                    }
                } else {
                    closeDialog();
                    ToastUtil.show(context,"服务器异常");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                super.onFailure(statusCode, headers, responseBody, e);
                closeDialog();
                ToastUtil.show(context,"网络连接超时");
            }
        });
    }
  /**
   * Raw AsyncTask: doInBackground runs getHttpBitmap on a worker thread and returns an Object,
   * which onPostExecute casts back to Bitmap on the main thread.
   */
  private class ImgAsyncTask extends AsyncTask{
	  /**
	   * Cover URL and book id are captured at creation, so the task uses the values from the
	   * response that started it.
	   */
	  private String u;
	  private String bookID;
	  
	  
		public ImgAsyncTask(String u, String bookID) {
		super();
		this.u = u;
		this.bookID = bookID;
	}
		@Override
		protected Object doInBackground(Object... params) {
			return getHttpBitmap(u,bookID);
		}
		@Override
		protected void onPostExecute(Object result) {
			Bitmap bitmap=(Bitmap)result;
			// A null bitmap, from a failed download or decode, leaves the image view unchanged,
			// but the validity text is still built and sub_lin1 still hidden.
			if(bitmap!=null){
				iv.setImageBitmap(bitmap);
			}
			//显示用于加载显示激活码内的信息
			 tsStr = "资源自";
			 // replaceFirst takes a regex, and "-" has no special meaning in it, so "2014-07-21"
			 // becomes "2014年07-21" and then "2014年07月21".
			 creatTime = creatTime.replaceFirst("-", "年");
			 creatTime = creatTime.replaceFirst("-", "月");
			 //2014年07月21日起一年有效
			 tsStr =tsStr + creatTime + "日起一年有效";
			 sub_lin1.setVisibility(View.GONE);
		}
	  
	  
  }
    /**
     * Runs on the worker thread: streams the cover at URL u into a file named bookID plus an
     * underscore under MainApplication.getDownloadPath(), then decodes that file through
     * BitmapUtil.getImgbyPath.
     */
    public Bitmap getHttpBitmap(String u,String bookID) {
        URL url;
        // imgUrl is reset first, so a failure in new URL leaves it null; once the path is assigned
        // it keeps that value even if the download then fails.
        imgUrl=null;
        try {
            url = new URL(u);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url
                    .openConnection();
            httpURLConnection.setAllowUserInteraction(true);
             String fileName=bookID+"_";
             imgUrl= MainApplication.getDownloadPath()+fileName;
            // 设置断点续传的开始位置
            int startPosition = 0;
            InputStream inputStream = httpURLConnection.getInputStream();

            // startPosition is fixed at 0, so writing always begins at the start of the file,
            // whether or not it already exists.
            int _start = startPosition;
            RandomAccessFile outputStream;
            File outFile = new File(imgUrl);
            if (outFile.exists()) {
                outputStream = new RandomAccessFile(outFile, "rw");
                outputStream.seek(_start);
            } else {
                outputStream = new RandomAccessFile(outFile, "rw");

            }
             outputStream.seek(_start);             
             boolean tf = true;
             // 10 KB buffer; read returns -1 at end of stream, which ends the loop, and each pass
             // writes only the k bytes actually read.
             byte[] buf = new byte[1024*10];
             while(tf){
                 int k = inputStream.read(buf);
                 if (k == -1){
                     tf = false;
                 }else {
                     outputStream.write(buf,0,k);
                 }
             }
                inputStream.close();
                outputStream.close();
                httpURLConnection.disconnect();
        } catch (Exception e) {
        	
            // Errors are only logged; the method still goes on to decode whatever is at imgUrl.
            e.printStackTrace();
        }
        
		 // imgUrl is null here when building the URL failed, and that null is passed to
		 // getImgbyPath.
		 return BitmapUtil.getImgbyPath(imgUrl);
    }

    /**显示加载框并禁用按钮**/
    public void openDialog() {
        // The buttons become unclickable before the dialog is shown, so a second tap during the
        // request is ignored.
        commit.setClickable(false);
        commit2.setClickable(false);
        dialog.show();
    }
    /**
     * Reverses openDialog; the null check on dialog covers a call made before onCreate has built
     * it.
     */
    public void closeDialog() {
        commit.setClickable(true);
        commit2.setClickable(true);
        if (dialog != null) {
            dialog.dismiss();
        }
    }
    /**跳转至确认激活界面**/
    public void gotoConfirm(){
        // Hands the checked book's state to BookActivateConfirmActivity under the keys cover,
        // bookCode, bookID, imgUrl and timeStr (which carries tsStr), then finishes this screen.
        Intent intent=new Intent();
        intent.setClass(context, BookActivateConfirmActivity.class);
        Bundle bundle=new Bundle();
        bundle.putString("cover", cover);
        bundle.putString("bookCode", bookCode);
        bundle.putString("bookID", bookID);
        bundle.putString("imgUrl", imgUrl);
        bundle.putString("timeStr", tsStr);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }
    /**receive,save and click activate**/
    public void activate(String uid, String code, String oauth_token, String openid) {
        // The dialog opens here because the confirm dialog's 确定 button starts this request, not
        // the click handler that calls openDialog for checkCode.
        openDialog();
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("registrationid", UUIDUtil.getLocalUUID());
        client.addHeader("os", "android");
        client.addHeader("appversion", CommonUtil.getVersionName());
        // Same request shape as checkCode but sent to url_code_activate, with the code returned by
        // the check.
        String url = context.getString(R.string.app_host) + context.getString(R.string.url_code_activate);
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("code", code);
        params.put("oauth_token",oauth_token);
        params.put("openid",openid);
        params.put("device_id", MainApplication.getIMEI());
        client.setTimeout(6000);
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (statusCode == 200) {
                    try {
                        response.getString("code");
                        if ("0".equals(response.getString("code"))) {//加载教材下载详情
                            // Code 0 chains into downloadBookDetail with the checked bookID, and
                            // the dialog stays open for that next request.
                            downloadBookDetail(MainApplication.getUser_2().getUid(), bookID,
                                    MainApplication.getUser_2().getOauth_token(),MainApplication.getUser_2().getOpenid());
                        } else if ("1".equals(response.getString("code"))) {
                            // Codes 1 and 2 show the server's msg and re-enable the buttons so the
                            // user can retry.
                            ToastUtil.show(context,response.getString("msg"));
                            closeDialog();
                        } else if ("2".equals(response.getString("code"))) {
                            ToastUtil.show(context,response.getString("msg"));
                            closeDialog();
                        } else if ("111".equals(response.getString("code"))) {
                            //返回多点登录的提示，跳转至登录窗口
                            closeDialog();
                            AlertDialog.Builder ad=new AlertDialog.Builder(context);
                            ad.setTitle("该设备已被踢出，请重新登录").setPositiveButton("确定", new DialogInterface.OnClickListener() {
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
                        } else {
                            ToastUtil.show(context,response.getString("msg"));
                        }
                    } catch (Exception e) {
                        // A response without a code or msg key ends here and is only logged.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                super.onFailure(statusCode, headers, responseBody, e);
                // A network failure or timeout closes the dialog, and the user stays on this
                // screen.
                closeDialog();
                ToastUtil.show(context,"网络连接超时");
            }
        });
    }
    /**下载教材详情**/
    public void downloadBookDetail(String uid, String book_id, String oauth_token, String openid) {
        // Fetches the book's unit tree from url_detail for book_id, with the same headers,
        // credentials and 6000 ms timeout as the other requests.
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("registrationid", UUIDUtil.getLocalUUID());
        client.addHeader("os", "android");
        client.addHeader("appversion", CommonUtil.getVersionName());
        String url = context.getString(R.string.app_host) + context.getString(R.string.url_detail);
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("book_id", book_id);
        params.put("oauth_token",oauth_token);
        params.put("openid",openid);
        params.put("device_id", MainApplication.getIMEI());
        client.setTimeout(6000);
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (statusCode == 200) {
                    try {
                        if ("0".equals(response.getString("code"))) {
                           //保存教材详情后跳转至首页
                            List<FileBean> list=new ArrayList<FileBean>();
                            JSONObject rs=response.getJSONObject("rs");
                          JSONArray unit = rs.getJSONArray("unit");
                            bookName=rs.getString("name");
                            create_time=rs.getString("valid_date");
                             for(int i=0;i<unit.length();i++){
                                 FileBean f1=new FileBean();
                                 f1.setName(unit.getJSONObject(i).getString("text"));
                                 f1.setSort(unit.getJSONObject(i).getString("id"));
                                 // A unit id is "00" plus its 1-based position, so the first unit
                                 // is "001"; its parentId is the bare position "1".
                                 f1.set_id("00"+(i+1));
                                 f1.setParentId(""+(i+1));
                                 // Ischeckoption is 1 for unit and content rows and 0 for section
                                 // rows.
                                 f1.setIscheckoption(1);
                                 f1.setContent(unit.getJSONObject(i).getString("content"));
                                 f1.setCover(unit.getJSONObject(i).getString("cover"));
                                 f1.setBook_id(unit.getJSONObject(i).getString("book_id"));
                                   list.add(f1);
                                 JSONArray section = unit.getJSONObject(i).getJSONArray("children");
                                  for(int j=0;j<section.length();j++){
                                      FileBean f2=new FileBean();
                                      f2.setName(section.getJSONObject(j).getString("text"));
                                      f2.setSort(section.getJSONObject(j).getString("id"));
                                      // A section id appends "00" plus its position to the unit
                                      // part, so unit 1, section 2 is "001002" with parentId
                                      // "001", which matches that unit row's _id.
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
                                           // Content positions 1 to 9 get "00" and 10 onward get
                                           // "0", keeping three digits up to 99: k=0 gives
                                           // "001002001" and k=9 gives "001002010".
                                           if(k<9){
                                           f3.set_id("00"+(i+1)+"00"+(j+1)+"00"+(k+1));
                                           }else {
                                           f3.set_id("00"+(i+1)+"00"+(j+1)+"0"+(k+1));
                                           }
                                           f3.setParentId("00"+(i+1)+"00"+(j+1));
                                           f3.setIscheckoption(1);
                                           // Only content rows carry resource, srt and
                                           // resource_type. A missing key in any row throws before
                                           // anything is saved, because saving happens only after
                                           // the whole tree is built.
                                           f3.setSourceUrl(content.getJSONObject(k).getString("resource"));
                                           f3.setLrcUrl(content.getJSONObject(k).getString("srt"));
                                           f3.setContent(content.getJSONObject(k).getString("content"));
                                           //部分类型名映射为显示名称
                                           if("Listening".equals(content.getJSONObject(k).getString("tname"))){
                                               // Listening is stored as Reading and Viewing as
                                               // Vocabulary; any other tname is kept as sent.
                                               f3.setText("Reading");
                                           }else if("Viewing".equals(content.getJSONObject(k).getString("tname"))){
                                               f3.setText("Vocabulary");
                                           }else {
                                               f3.setText(content.getJSONObject(k).getString("tname"));
                                           }
                                           f3.setBook_id(content.getJSONObject(k).getString("book_id"));
                                           f3.setSourceType(content.getJSONObject(k).getString("resource_type"));
                                           list.add(f3);
                                       }
                                   }
                             }
                            Books b=new Books();
                            // The Books row takes bookID and cover from the code check, the local
                            // cover path imgUrl, and this response's valid_date as create_time.
                            b.setBookID(bookID);b.setCover(cover);b.setCoverLocal(imgUrl);b.setCreate_time(create_time);
                            b.setName(bookName);b.setUid(MainApplication.getUser_2().getUid());
                            // The book row is saved before its detail rows, then the screen opens
                            // MainActivity and finishes.
                            ybjcService.saveBook(b);
                            ybjcService.saveBookDetail(list);
                            Intent intent = new Intent();//激活成功，跳转至首页
                            intent.setClass(context, MainActivity.class);
                            startActivity(intent);
                            finish();
                        } else if ("1".equals(response.getString("code"))) {
                            // Codes 1 and 2 keep the user here with the server's msg; any other
                            // code except 0 and 111 goes to MainActivity without saving.
                            ToastUtil.show(context,response.getString("msg"));
                            closeDialog();
                        } else if ("2".equals(response.getString("code"))) {
                            ToastUtil.show(context,response.getString("msg"));
                            closeDialog();
                        } else if ("111".equals(response.getString("code"))) {
                            //返回多点登录的提示，跳转至登录窗口
                            closeDialog();
                            AlertDialog.Builder ad=new AlertDialog.Builder(context);
                            ad.setTitle("该设备已被踢出，请重新登录").setPositiveButton("确定", new DialogInterface.OnClickListener() {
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
                        } else {
                            Intent intent = new Intent();//跳转至首页
                            intent.setClass(context, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        return;
                    } catch (Exception e) {
                        // A parse error also goes to MainActivity, after logging.
                        e.printStackTrace();
                        Intent intent = new Intent();//跳转至首页
                        intent.setClass(context, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }
            // When this failure callback runs, it opens MainActivity without saving anything.
            @Override
            public void onFailure(Throwable e, JSONArray errorResponse) {
                super.onFailure(e, errorResponse);
                Intent intent = new Intent();//跳转至首页
                intent.setClass(context, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
    /**查询已激活图书**/
    public void findActivatedBooks() {
        // Opens the dialog, then queues the what=2 fallback so the screen leaves for MainActivity
        // after 6000 ms even if no callback fires.
        openDialog();
        // 超时后跳转至首页
        Message message = new Message();
        message.what = 2;
        handler.sendMessageDelayed(message, 6000);
        //查询已激活的书籍
        AsyncHttpClient client = new AsyncHttpClient();
        // registrationid here comes from JPushInterface, where the other requests use
        // UUIDUtil.getLocalUUID().
        client.addHeader("registrationid", JPushInterface.getRegistrationID(MainApplication.getAppContext()));
        client.addHeader("os", "android");
        client.addHeader("appversion", CommonUtil.getVersionName());
        String url = context.getString(R.string.app_host) + context.getString(R.string.url_findlist_user);
        RequestParams params = new RequestParams();
        // Only user credentials and device_id are sent; there is no book id.
        params.put("uid", MainApplication.getUser_2().getUid());
        params.put("oauth_token", MainApplication.getUser_2().getOauth_token());
        params.put("openid", MainApplication.getUser_2().getOpenid());
        params.put("device_id", MainApplication.getIMEI());
        client.setTimeout(6000);
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (statusCode == 200) {
                    // Removing the pending what=2 message before navigating keeps the fallback
                    // from starting MainActivity a second time.
                    handler.removeMessages(2);
                    try {
                        // Code 0 saves each listed book with id, cover, valid_date as create_time
                        // and name for the current uid. Every other code and any parse error still
                        // go to MainActivity, and books saved before an error stay saved.
                        if ("0".equals(response.getString("code"))) {  //成功
                            JSONArray rs = response.getJSONArray("rs");
                            for(int i=0;i<rs.length();i++){
                                JSONObject bJSON=rs.getJSONObject(i);
                                Books b=new Books();
                                b.setBookID(bJSON.getString("id"));
                                b.setCover(bJSON.getString("cover"));
                                b.setCreate_time(bJSON.getString("valid_date"));
                                b.setName(bJSON.getString("name"));
                                b.setUid(MainApplication.getUser_2().getUid());
                                ybjcService.saveBook(b);
                            }
                            Intent intent = new Intent();//跳转至首页
                            intent.setClass(context, MainActivity.class);
                            startActivity(intent);
                            finish();
                        } else if ("111".equals(response.getString("code"))) {
                            Intent intent = new Intent();//跳转至首页
                            intent.setClass(context, MainActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent();//跳转至首页
                            intent.setClass(context, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        return;
                    } catch (Exception e) {
                        Intent intent = new Intent();//跳转至首页
                        intent.setClass(context, MainActivity.class);
                        startActivity(intent);
                        finish();
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, JSONArray errorResponse) {
                super.onFailure(e, errorResponse);
                // Failure also cancels the fallback before opening MainActivity.
                handler.removeMessages(2);
                Intent intent = new Intent();//跳转至首页
                intent.setClass(context, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
}
