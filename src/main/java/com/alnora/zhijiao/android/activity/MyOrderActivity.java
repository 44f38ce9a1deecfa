/*
 * Shows the signed-in user's orders in a list and lets them open, pay for or cancel each one.
 * Every time the screen resumes, loadOrderList posts the user's token to the server and parses the
 * reply. On code "0" it refills the shared mOrderInfo list, then either creates MyOrderAdapter or
 * refreshes it. The adapter gives paid rows (status "1") a tap that opens the content and gives
 * other rows pay and cancel buttons. Cancel stores the order id in currentOrderId and shows the
 * confirm dialog; its onClickNo calls cancelOrderInfo, which reloads the list on success. Every
 * row action first compares the order's valid date with the current time.
 */
package com.alnora.zhijiao.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.alnora.BaseTabActivity;
import com.alnora.entity.Books;
import com.alnora.util.GsonUtils;
import com.alnora.util.ToastUtil;
import com.alnora.zhijiao.android.R;
import com.alnora.zhijiao.android.adapter.SuperAdapter;
import com.alnora.zhijiao.android.config.ZhijiaoConstants;
import com.alnora.zhijiao.android.domain.OrderInfo;
import com.alnora.zhijiao.android.domain.OrderInfoResult;
import com.alnora.zhijiao.android.domain.OrderInfoTwo;
import com.alnora.zhijiao.android.domain.OrderInfoss;
import com.alnora.zhijiao.android.domain.QrInfo;
import com.alnora.zhijiao.android.domainmanager.AccountManager;
import com.alnora.zhijiao.android.zhijiaoutil.AppSureDialog;
import com.alnora.zhijiao.android.zhijiaoutil.AsyDomainHttpResponseHandler;
import com.alnora.zhijiao.android.zhijiaoutil.ZhijiaoHttpClient;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends BaseTabActivity implements
		AppSureDialog.AppSureClickListener {
	private ListView listview;
	private MyOrderAdapter mAdapter;
	/**
	 * The adapter is built on this same list instance, so reloads clear and refill it in place
	 * rather than replacing it, and notifyDataSetChanged then shows the new rows.
	 */
	private List<OrderInfo> mOrderInfo = new ArrayList<OrderInfo>();
	private List<OrderInfoTwo> mOrderInfoTwo = new ArrayList<OrderInfoTwo>();
	private List<OrderInfoss> mOrderInfoss = new ArrayList<OrderInfoss>();
	OrderInfoss m = null;
	private AppSureDialog appSuredialog;

	public static void invoke(Context context) {
		Intent intent = new Intent(context, MyOrderActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_zhijiao_orders);
		setTitle("我的订单");
		// Built once and reused for every cancel; passing this activity as listener routes the
		// dialog buttons to onClickYes and onClickNo below.
		appSuredialog= new AppSureDialog(this, "提示", "好好的一个订单就这样被放弃了？",this);

		listview = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloading on every resume also refreshes the list after returning from the pay or player
		// screens started from the rows.
		loadOrderList();
	}

	private void loadOrderList() {
		ZhijiaoHttpClient client = new ZhijiaoHttpClient();
		RequestParams params = new RequestParams();
		// Without user info no request is sent and the list keeps whatever it showed before.
		if (null != AccountManager.getZhijiaoUserInfo()) {
			params.put("oauth_token",
					AccountManager.getZhijiaoUserInfo().oauth_token);
			ZhijiaoConstants.fillCommonParam(params);
			client.post("http://orders-api.example/api/1/order/order_list", params,
					new AsyDomainHttpResponseHandler<OrderInfo>(OrderInfo.class) {

						@Override
						public void onStart() {
							// openDialog here pairs with closeDialog in onFinish, so a progress
							// dialog covers the whole request.
							openDialog();
							super.onStart();
						}

						@Override
						protected void onSuccessReturnString(String t) {
							super.onSuccessReturnString(t);
							OrderInfoResult orderResult = GsonUtils
									.fromJson(t, OrderInfoResult .class);
							if (null != orderResult) {
								if ("0".equals(orderResult.code)) {
									// Clearing first makes a reload replace the rows instead of
									// appending duplicates; with an empty or null rs the list
									// stays empty, a toast is shown, and the adapter is still
									// refreshed so old rows disappear.
									mOrderInfo.clear();
									if (null != orderResult.rs
											&& !orderResult.rs.isEmpty()) {
										mOrderInfo.addAll(orderResult.rs);
									} else {
										ToastUtil.show("暂无订单");
									}
									// The adapter is created lazily on the first successful
									// response; later responses only notify it.
									if (mAdapter == null) {
										mAdapter = new MyOrderAdapter(
												MyOrderActivity.this, mOrderInfo);
										listview.setAdapter(mAdapter);
									} else {
										mAdapter.notifyDataSetChanged();
									}
								} else {
									// A non-"0" code shows the server's message; a reply that
									// parses to null is ignored.
									ToastUtil.show(orderResult.msg);
								}
							}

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
 * Set by a row's cancel button just before the dialog opens and read by onClickNo, so it always
 * holds the order last chosen for cancelling.
 */
private  String currentOrderId;
	private void cancelOrderInfo(String orderId) {
		ZhijiaoHttpClient client = new ZhijiaoHttpClient();
		RequestParams params = new RequestParams();
		// Unlike loadOrderList, this request is sent even when there is no user info, only without
		// the token.
		if (null != AccountManager.getZhijiaoUserInfo()) {
			params.put("oauth_token",
					AccountManager.getZhijiaoUserInfo().oauth_token);
		}
		params.put("order_id", orderId);
		ZhijiaoConstants.fillCommonParam(params);
		client.post("http://orders-api.example/api/1/order/cancleOrder", params,
				new AsyDomainHttpResponseHandler<OrderInfo>(OrderInfo.class) {

					@Override
					public void onStart() {
						openDialog();
						super.onStart();
					}

					@Override
					protected void onSuccessMsg(String t) {

						super.onSuccessMsg(t);
						// Reloading after success updates the cancelled order's row from the
						// server's list.
						loadOrderList();
					}

					@Override
					public void onFinish() {
						closeDialog();
						super.onFinish();
					}
				});
	}
	@Override
	public void onClickYes() {
		appSuredialog.dismiss();
		
	}
	
	@Override
	public void onClickNo() {
		appSuredialog.dismiss();
		cancelOrderInfo(currentOrderId);
		
	}
	
	/**
	 * 将json字符串转换为OrderInfoTwo列表
	 * 
	 * @param listMap
	 * @return
	 */
	public   List<OrderInfoTwo> getListPersonByGson(String listMap) {
		// A TypeToken is needed because a class literal cannot express List<OrderInfoTwo>; the
		// empty list made here is replaced by Gson's result.
		List<OrderInfoTwo> lists = new ArrayList<OrderInfoTwo>();
	      Gson gson = new Gson();  
	      lists = gson.fromJson(listMap, new TypeToken<List<OrderInfoTwo>>() {
	      }.getType());  
	      return lists;
	    }

	/**
	 * Caches a row's child views on the recycled row view so getView does not search the layout on
	 * every bind.
	 */
	static class ViewHolder {
		TextView tv_date;
		TextView tv_book_name;
		TextView tv_book_price_remind;
		TextView tv_book_price;
		TextView tv_pay;
		TextView tv_cancel_order;
		TextView iv_state;
		ImageView iv_book_img;
		

	}
	
	public  class MyOrderAdapter extends SuperAdapter<OrderInfo>{
		
		private long time = System.currentTimeMillis();

		public MyOrderAdapter(Context context, List<OrderInfo> list) {
			super(context, list);
			
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled view reuses its holder from the tag; all texts, visibilities and
			// listeners are set again below, so nothing from the previous order remains.
			if (null == convertView) {
				convertView = mInflater.inflate(R.layout.item_my_order, null);
				holder = new ViewHolder();
				holder.tv_date = (TextView) convertView
						.findViewById(R.id.tv_date);
				holder.tv_book_name = (TextView) convertView
						.findViewById(R.id.tv_book_name);
				holder.tv_book_price_remind = (TextView) convertView
						.findViewById(R.id.tv_book_price_remind);
				holder.tv_book_price = (TextView) convertView
						.findViewById(R.id.tv_book_price);
				holder.tv_pay = (TextView) convertView
						.findViewById(R.id.tv_pay);
				holder.tv_cancel_order = (TextView) convertView
						.findViewById(R.id.tv_cancel_order);
				holder.iv_state = (TextView) convertView
						.findViewById(R.id.iv_state);
				holder.iv_book_img = (ImageView) convertView
						.findViewById(R.id.iv_book_img);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final OrderInfo info = mList.get(position);
			if(null != info) {
				final Books books = info.book;
				// This local QR info shadows the activity's mOrderInfo list inside getView.
				final QrInfo mOrderInfo = info.qr_info;
				if (null != books) {
					// Copying the order's trade price and type onto the book means the book passed
					// to the pay screen carries this order's price.
					books.sale_price = info.trade_price;
					books.order_type =info.order_type;

					setCachedImage(holder.iv_book_img, books.getCover(),
							R.drawable.order_pic_fm1_default);

					// For order type "1" the row is titled with the QR resource name, otherwise
					// with the book name.
					if ("1".equals(books.getOrder_type())) {
						holder.tv_book_name.setText(mOrderInfo.getName());
					} else {
						holder.tv_book_name.setText(books.getName());
					}
				}
				holder.tv_date.setText(info.orderdate);

				// Status "1" gets the paid layout; any other value, including null, gets the
				// unpaid one.
				if ("1".equals(info.status)) {
					holder.tv_book_price_remind.setText("已付款:");
					// Type "1" orders show the QR info's Android price; others show the order's
					// trade price.
					if(null != books && "1".equals(books.getOrder_type())) {
						
						holder.tv_book_price.setText("￥" + mOrderInfo.getAndroid_price());
					}else {
						
						holder.tv_book_price.setText("￥" + info.trade_price);
					}
					// Hiding pay and cancel here matters because a recycled row may come from an
					// unpaid order where they were visible.
					holder.tv_cancel_order.setVisibility(View.GONE);
					holder.iv_state.setText("已完成");
					holder.tv_pay.setVisibility(View.GONE);
					

					// getValidDate is compared with currentTimeMillis, so it is read as epoch
					// milliseconds; once past it, the tap only shows an expiry toast.
					convertView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if(System.currentTimeMillis() > info.getValidDate()){
								ToastUtil.show("此书已过期");
							}else if (null != books) {

								if ("1".equals(books.getOrder_type())) {
									
									// Resource type 0 opens the media player, 1 the audio player
									// and 2 the web view, each with the resource's ids and names
									// in a bundle; any other type does nothing.
									if (mOrderInfo.getResource_type() == 0) {
										Intent resultIntent = new Intent(
												MyOrderActivity.this,
												NMediaPlayerActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("RESOUREID",
												"" + mOrderInfo.getId());
										bundle.putString("BOOKID",
												"" + mOrderInfo.getBook_id());
										bundle.putString("TITLENAME",
												books.getName());
										bundle.putString("QRCODE",
												mOrderInfo.getQr_code());
										bundle.putString("BFNAME",
												mOrderInfo.getName());
										bundle.putString("RESOURE",
												mOrderInfo.getResource());
										bundle.putString("COMMENT",
												mOrderInfo.getComment());
										bundle.putBoolean("ISCOLLECTION",
												mOrderInfo.isIs_collection());
										bundle.putString("IS_SERIES", ""
												+ mOrderInfo.getIs_series());

										resultIntent.putExtras(bundle);
										startActivity(resultIntent);
									} else if (mOrderInfo.getResource_type() == 1) {
										MyOrderActivity.this
												.openDialog();
										Intent resultIntent = new Intent(
												MyOrderActivity.this,
												AudioPlayerActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("RESOUREID",
												"" + mOrderInfo.getId());
										bundle.putString("BOOKID",
												"" + mOrderInfo.getBook_id());
										bundle.putString("TITLENAME",
												books.getName());
										bundle.putString("BFNAME",
												mOrderInfo.getName());
										bundle.putString("QRCODE",
												mOrderInfo.getQr_code());

										bundle.putString("RESOURE",
												mOrderInfo.getResource());
										bundle.putString("MEDIAURL",
												mOrderInfo.getMedia_url());
										bundle.putBoolean("ISCOLLECTION",
												mOrderInfo.isIs_collection());
										resultIntent.putExtras(bundle);
										startActivity(resultIntent);
									} else if (mOrderInfo.getResource_type() == 2) {
										Intent resultIntent = new Intent(
												MyOrderActivity.this,
												WebViewActivitys.class);
										Bundle bundle = new Bundle();
										bundle.putString("RESOUREID",
												"" + mOrderInfo.getId());
										bundle.putString("BOOKID",
												"" + mOrderInfo.getBook_id());
										bundle.putString("QRCODE",
												mOrderInfo.getQr_code());
										bundle.putString("TITLENAME",
												books.getName());
										bundle.putString("EXTRA_TITLE",
												mOrderInfo.getName());
										bundle.putString("EXTRA_URL",
												mOrderInfo.getHtml_url());
										bundle.putBoolean("ISCOLLECTION",
												mOrderInfo.isIs_collection());
										resultIntent.putExtras(bundle);
										startActivity(resultIntent);
									}
								} else {

									// Orders of any type other than "1" open the book's unit
									// screen.
									BookUnitActivity.invoke(
											MyOrderActivity.this,
											books.getBookID(), "", books
													.getName(),
											books.is_collection,
											books.languages_id);
								}
							}
						}
					});
				} else {
					// The unpaid branch makes pay and cancel visible again, since a recycled row
					// may have hidden them.
					holder.tv_book_price_remind.setText("需付款:");
					holder.tv_book_price.setText("￥" + info.trade_price);
					holder.iv_state.setText("未支付");
					holder.tv_pay.setVisibility(View.VISIBLE);
					holder.tv_cancel_order.setVisibility(View.VISIBLE);

					// The pay screen receives the book carrying the price and type copied above,
					// together with this order's id.
					holder.tv_pay.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if(System.currentTimeMillis() > info.getValidDate()){
								ToastUtil.show("此书已过期");
							}else {
							ZhijiaoBookPayConfirmActivity.invokes(mContext,
									books, info.order_id);
						}
						}
					});

					holder.tv_cancel_order
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if(System.currentTimeMillis() > info.getValidDate()){
										ToastUtil.show("此书已过期");
									}else {currentOrderId= info.order_id;
									appSuredialog.show();}
									
									
									
								}

								
							});

					// Tapping an unexpired unpaid row opens the book's unit screen, the same as a
					// paid order whose type is not "1".
					convertView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {if(System.currentTimeMillis() > info.getValidDate()){
							ToastUtil.show("此书已过期");
						}else {
								if (null != books) {

									BookUnitActivity.invoke(
											MyOrderActivity.this, books
													.getBookID(), "",
											books.getName(), books.is_collection,
											books.languages_id);
								}
								}
						}
					});
				}
			}
			return convertView;
			
		}
		
	}
	
	
	
}
