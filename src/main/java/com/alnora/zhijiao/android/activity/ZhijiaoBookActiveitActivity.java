/*
 * Screen where the user activates a book, passed in by intent, by typing a code. In onCreate the
 * book and a type string are read from the intent before initView wires the views. For a paid
 * book, initView also starts a price request. Submitting posts the code. On success the screen
 * either opens a resource viewer chosen by the book's resource type (when the type is "222") or
 * reopens BookUnitActivity for the book and closes itself. A "2044" reply opens a student-number
 * prompt, whose answer goes to a second request that reuses the stored code.
 */
package com.alnora.zhijiao.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.alnora.BaseTabActivity;
import com.alnora.entity.Books;
import com.alnora.service.YbjcService;
import com.alnora.util.ToastUtil;
import com.alnora.zhijiao.android.R;
import com.alnora.zhijiao.android.config.ZhijiaoConstants;
import com.alnora.zhijiao.android.domain.BookPrice;
import com.alnora.zhijiao.android.domain.ServerResult;
import com.alnora.zhijiao.android.domainmanager.AccountManager;
import com.alnora.zhijiao.android.zhijiaoutil.AsyDomainHttpResponseHandler;
import com.alnora.zhijiao.android.zhijiaoutil.ControlActivity;
import com.alnora.zhijiao.android.zhijiaoutil.ZhijiaoHttpClient;

public class ZhijiaoBookActiveitActivity extends BaseTabActivity {
	private EditText et_code;
	private TextView tv_submit;
	/**
	 * Holds the trimmed activation code from the last submit; checkStudyCode sends this value
	 * again alongside the student number.
	 */
	private String code;
	private Books mBooks;
	private YbjcService ybjcService;
	private TextView tv_price;// 价格
	private LinearLayout ll_buy;
	private String sstype = "";
	private TextView tv_price_new;

	/**
	 * Static launcher: the book goes in as the serializable extra "data" and the type under
	 * "type", the two keys onCreate reads back.
	 */
	public static void invoke(Context context, Books book, String type) {
		Intent intent = new Intent(context, ZhijiaoBookActiveitActivity.class);
		intent.putExtra("data", book);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extras are read before initView runs, because initView and every request read mBooks
		// and sstype.
		mBooks = (Books) getIntent().getSerializableExtra("data");
		sstype = getIntent().getStringExtra("type");
		setContentView(R.layout.activity_zhijiao_book_actived);
		ybjcService = new YbjcService(this);
		setTitle("激活教程");
		initView();
	}

	private void initView() {
		et_code = (EditText) findViewById(R.id.et_code);
		et_code.setHint("请输入验证码，\"-\"不需要输入");
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		ll_buy = (LinearLayout) findViewById(R.id.ll_buy);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_price_new = (TextView) findViewById(R.id.tv_price_new);
		if (mBooks != null) {
			tv_price.setText("点击购买");
		}
		// A book whose is_pay is "0" hides the buy row and skips the price request; any other
		// value, including null, loads the price.
		if ("0".equals(mBooks.is_pay)) {
			ll_buy.setVisibility(View.GONE);
		} else {
			loadBookPrice();
		}

		tv_price.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the same mBooks object, so a sale_price already filled in by
				// loadBookPrice travels with it; the empty string, sstype and 104 are forwarded as
				// given.
				ZhijiaoBookPayConfirmActivity.invoke(
						ZhijiaoBookActiveitActivity.this, mBooks, "", sstype,
						104);
			}
		});
		tv_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activiBook();
			}
		});
	}

	private void activiBook() {
		// Surrounding whitespace is trimmed, so a code of only spaces counts as empty and is
		// rejected before any request is built.
		code = et_code.getText().toString().trim();
		if (TextUtils.isEmpty(code)) {
			ToastUtil.show("请输入验证码");
			return;
		}
		ZhijiaoHttpClient client = new ZhijiaoHttpClient();
		RequestParams requestParams = new RequestParams();
		requestParams.put("code", code);
		requestParams.put("bookId", mBooks.getBookID());
		// The oauth_token is added only when account info exists; without it the request is still
		// sent with just the code, the book id and the common parameters.
		if (AccountManager.getZhijiaoUserInfo() != null) {
			requestParams.put("oauth_token",
					AccountManager.getZhijiaoUserInfo().oauth_token);
		}
		ZhijiaoConstants.fillCommonParam(requestParams);
		client.post("https://edu-api.example/api/1/book/activate",
				requestParams, new AsyDomainHttpResponseHandler(
						ServerResult.class) {
					// Each request opens the progress dialog in onStart and closes it in onFinish,
					// so the two callbacks must stay paired.
					@Override
					public void onStart() {
						openDialog();
						super.onStart();
					}

					@Override
					protected void onSuccessMsg(String result) {
						super.onSuccessMsg(result);
						ToastUtil.show("教程已激活");
						// Only the type "222" leads to a viewer, and only for resource types 0, 1
						// and 2; for any other resource type the toast shows but no screen opens
						// and this activity stays.
						if ("222".equals(sstype)) {
							if (mBooks.getResource_type() == 0) {
								Intent resultIntent = new Intent(
										ZhijiaoBookActiveitActivity.this,
										NMediaPlayerActivity.class);
								Bundle bundle = new Bundle();
								// The keys differ per target: here RESOUREID carries getId() and
								// BOOKID carries getBookID(), while the web branch puts getId()
								// under BOOKID.
								bundle.putString("RESOUREID", mBooks.getId());
								bundle.putString("BOOKID", mBooks.getBookID());
								bundle.putString("TITLENAME", mBooks.getName());
								bundle.putString("QRCODE",
										mBooks.getQr_code());
								bundle.putString("RESOURE",
										mBooks.getResource());
								bundle.putString("BFNAME",
										mBooks.getQrname());
								bundle.putString("COMMENT",
										mBooks.getComment());
								bundle.putString("IS_SERIES",
										mBooks.getIs_series());
								bundle.putBoolean("ISCOLLECTION",
										mBooks.is_collections());
								resultIntent.putExtras(bundle);
								startActivity(resultIntent);
							} else if (mBooks.getResource_type() == 1) {
								openDialog();
								Intent resultIntent = new Intent(
										ZhijiaoBookActiveitActivity.this,
										AudioPlayerActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("RESOUREID",mBooks.getId() );
								bundle.putString("BOOKID",mBooks.getBookID() );
								bundle.putString("TITLENAME",mBooks.getName() );
								bundle.putString("BFNAME", mBooks.getQrname());
								bundle.putString("QRCODE", mBooks.getQr_code());
								bundle.putString("RESOURE",mBooks.getResource() );
								bundle.putString("MEDIAURL", mBooks.getMedia_url());
								bundle.putBoolean("ISCOLLECTION",mBooks.is_collections());
								resultIntent.putExtras(bundle);
								startActivity(resultIntent);
							} else if (mBooks.getResource_type() == 2) {
								Intent resultIntent = new Intent(
										ZhijiaoBookActiveitActivity.this,
										WebViewActivitys.class);
								Bundle bundle = new Bundle();
								bundle.putString("BOOKID", mBooks.getId());
								bundle.putString("QRCODE", mBooks.getQr_code());
								bundle.putString("TITLENAME", mBooks.getName());
								bundle.putString("EXTRA_TITLE",
										mBooks.getQrname());
								bundle.putString("EXTRA_URL",
										mBooks.getHtml_url());
								bundle.putBoolean("ISCOLLECTION",
										mBooks.is_collections());
								resultIntent.putExtras(bundle);
								startActivity(resultIntent);
							}
						} else {
							// Both static flags are set true before any open BookUnitActivity is
							// closed and a fresh one is started for this book; finish() then
							// removes this screen from the back stack.
							ZhijiaoConstants.needUpdateMineBook = true;
							ZhijiaoConstants.needUpdateMore = true;
							ControlActivity.closeActivity(BookUnitActivity.class);
							BookUnitActivity
									.invoke(ZhijiaoBookActiveitActivity.this,
											mBooks.getBookID(), "",
											mBooks.getName(),mBooks.is_collection,mBooks.languages_id);
							finish();
						}
					}

					@Override
					protected void onSuccessCode(String result) {
						super.onSuccessCode(result);
						// "2044": a student number is required to activate
						if ("2044".equals(result)) {
							// Other result codes are left to the base handler; only "2044" leads
							// to the student-number prompt, and then on to checkStudyCode.
							showStudyCodeDialog();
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
	 * Builds a dialog with a bare EditText. Cancel dismisses it without any action. Confirm trims
	 * the input and either sends it or shows a toast for empty input.
	 */
	private void showStudyCodeDialog() {
		final EditText inputServer = new EditText(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请输入学号").setIcon(android.R.drawable.ic_dialog_info)
				.setView(inputServer).setNegativeButton("取消", null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String studyCode = inputServer.getText().toString().trim();
				if (!TextUtils.isEmpty(studyCode)) {
					checkStudyCode(studyCode);
				} else {
					ToastUtil.show("您没有输入学号信息");
				}
			}
		});
		builder.show();
	}

	/**
	 * Repeats the activation with the personalId added. It depends on activiBook having run first,
	 * since code comes from that field and not from the text box.
	 */
	private void checkStudyCode(String studyCode) {
		ZhijiaoHttpClient client = new ZhijiaoHttpClient();
		RequestParams requestParams = new RequestParams();
		requestParams.put("code", code);
		requestParams.put("bookId", mBooks.getBookID());
		requestParams.put("personalId", studyCode);
		requestParams.put("oauth_token",
				AccountManager.getZhijiaoUserInfo().oauth_token);
		ZhijiaoConstants.fillCommonParam(requestParams);
		client.post("https://edu-api.example/api/1/book/validate_personalId",
				requestParams, new AsyDomainHttpResponseHandler(
						ServerResult.class) {
					@Override
					public void onStart() {
						openDialog();
						super.onStart();
					}

					// On success this follows the same path as a non-"222" activation: toast, set
					// both flags, replace BookUnitActivity, then finish.
					@Override
					protected void onSuccessMsg(String result) {
						super.onSuccessMsg(result);
						ToastUtil.show("教程已激活");
						// 跳转到教程目录页面
						ZhijiaoConstants.needUpdateMore = true;
						ZhijiaoConstants.needUpdateMineBook = true;
						ControlActivity.closeActivity(BookUnitActivity.class);
						BookUnitActivity.invoke(ZhijiaoBookActiveitActivity.this,
								mBooks.getBookID(), "", mBooks.getName(),mBooks.is_collection,mBooks.languages_id);
						finish();
					}

					@Override
					public void onFinish() {
						closeDialog();
						super.onFinish();
					}

				});
	}

	/**
	 * Fetches payment info for the book. It is started from initView only when is_pay is not "0".
	 */
	private void loadBookPrice() {
		ZhijiaoHttpClient client = new ZhijiaoHttpClient();
		RequestParams requestParams = new RequestParams();
		if (AccountManager.getZhijiaoUserInfo() != null) {
			requestParams.put("oauth_token",
					AccountManager.getZhijiaoUserInfo().oauth_token);
		}
		requestParams.put("book_id", mBooks.getBookID());
		ZhijiaoConstants.fillCommonParam(requestParams);
		client.post("https://edu-api.example/api/1/book/get_pay_info",
				requestParams, new AsyDomainHttpResponseHandler<BookPrice>(
						BookPrice.class) {
					@Override
					public void onStart() {
						openDialog();
						super.onStart();
					}

					@Override
					protected void onDomainSuccess(BookPrice bookPrice) {
						super.onDomainSuccess(bookPrice);
						// The response gives two prices: price is stored on the shared book for
						// the purchase screen, and android_price is what the user sees. For
						// example, an android_price of 12 shows "(价格12元)".
						mBooks.sale_price = bookPrice.price;
						tv_price_new.setText("(价格" + bookPrice.android_price
								+ "元)");
					}

					@Override
					public void onFinish() {
						closeDialog();
						super.onFinish();
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name "JHYM" starts here and ends in onPause under the same name, so each
		// visible period is reported as one page view.
		MobclickAgent.onPageStart("JHYM");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("JHYM");
	}
}
