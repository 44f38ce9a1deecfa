/*
 * Shows the unit list of one book and sends a tapped unit to its resources, or to login,
 * activation or payment. On resume it reads the cached unit tree under "MUnit"+bookId and the
 * cached book detail under "unit"+bookId. Offline it shows those directly. Online it posts to the
 * detail endpoint, merges the server units with the cached ones to set the is_new flags, writes
 * the merged list back and renders it through updateViewByBookDetail. That method is the only
 * place mBookDetailByUnit is set, and the item and activate click handlers read it, so it must
 * have run before they fire. A broadcast with action UPDATEBOOKR reloads the list while the
 * activity is alive.
 */
package com.alnora.zhijiao.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.alnora.BaseTabActivity;
import com.alnora.entity.Books;
import com.alnora.service.YbjcService;
import com.alnora.util.FucUtil;
import com.alnora.util.GsonUtils;
import com.alnora.zhijiao.android.R;
import com.alnora.zhijiao.android.adapter.BookUnitAdapter;
import com.alnora.zhijiao.android.config.ZhijiaoConstants;
import com.alnora.zhijiao.android.domain.ServerResult;
import com.alnora.zhijiao.android.domain.bookdetail.BookDetailByUnit;
import com.alnora.zhijiao.android.domain.bookdetail.BookDetailResource;
import com.alnora.zhijiao.android.domain.bookdetail.BookUnit;
import com.alnora.zhijiao.android.domain.bookdetail.BookUnitChildren;
import com.alnora.zhijiao.android.domainmanager.AccountManager;
import com.alnora.zhijiao.android.view.AddBookSucDialog;
import com.alnora.zhijiao.android.zhijiaoutil.AsyDomainHttpResponseHandler;
import com.alnora.zhijiao.android.zhijiaoutil.JsonTools;
import com.alnora.zhijiao.android.zhijiaoutil.SharePCach;
import com.alnora.zhijiao.android.zhijiaoutil.ZhijiaoHttpClient;

import java.util.ArrayList;
import java.util.List;

public class BookUnitActivity extends BaseTabActivity {
	/**
	 * Action string that the receiver registered in registerUpdateBookReceiver listens for.
	 */
	public static String UPDATEBOOKR = "updatebook";
	private String qrCode;
	private String bookId;
	private String bookName;
	BroadcastReceiver mUpdateBookReceiver;
	YbjcService ybService;
	/**
	 * Book detail restored from the "unit"+bookId cache in onResume; it is rendered only on the
	 * offline path.
	 */
	BookDetailByUnit jbookDetailByUnit;
	private ListView listview;
	private TextView tv_ganxingqu, tv_jihuo;
	private View v_devide_a;
	/**
	 * Detail currently on screen; it is assigned only when updateViewByBookDetail gets both a
	 * detail and a unit list.
	 */
	private BookDetailByUnit mBookDetailByUnit;
	BookUnit selectedBookUnit;
	/**
	 * Units last rendered online, or a copy of the cached units offline; the item click
	 * re-serialises this list, so clearing a flag on a shown unit reaches the cache because both
	 * lists hold the same BookUnit objects.
	 */
	List<BookUnit> newUnits = new ArrayList<BookUnit>();
	/**
	 * Units decoded from the "MUnit"+bookId cache on each resume.
	 */
	List<BookUnit> tUnits = new ArrayList<BookUnit>();
	/**
	 * Baseline of cached units that server units are compared against; a null argument to
	 * loadMoreList leaves the previous baseline in place.
	 */
	List<BookUnit> units = new ArrayList<BookUnit>();// 本地数据
	List<BookUnit> newChildrens = new ArrayList<BookUnit>();
	List<BookDetailResource> mNewChilds = new ArrayList<BookDetailResource>();
	List<BookDetailResource> mOldChilds = new ArrayList<BookDetailResource>();
	private String mBookName;
	private String bookID;
	private String allow;

	/**
	 * Besides packing the extras, this stores the book name in the shared cache and sets the
	 * global isEnglishBook flag before starting; languageid "1" gives true, and any other value,
	 * null included, gives false.
	 */
	public static void invoke(Context context, String bookId, String qr_code, String bookName, String isCollect, String languageid) {
		Intent intent = new Intent(context, BookUnitActivity.class);
		intent.putExtra("book_name", bookName);
		intent.putExtra("qr_code", qr_code);
		SharePCach.saveStringCach("bookname", bookName);
		intent.putExtra("book_id", bookId);
		intent.putExtra("is_collect", isCollect);
		if ("1".equals(languageid)) {
			SharePCach.isEnglishBook = true;
		} else {
			SharePCach.isEnglishBook = false;
		}

		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_unit);
		// The guide overlay shows until it is tapped once; the tap stores "unitGuide" as true, so
		// later launches skip it.
		if (SharePCach.loadBooleanCach("unitGuide") == false) {
			iv_guide1.setBackgroundResource(R.drawable.danyuan_guide);
			iv_guide1.setVisibility(View.VISIBLE); // 显示引导页面
			iv_guide1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					iv_guide1.setVisibility(View.GONE);
					SharePCach.saveBooleanCach("unitGuide", true);
				}
			});
		}
		// Two launch shapes are accepted: a bundle whose TYPE is "111" carries BOOKID, BOOKNAME,
		// CODEURL and ALLOW; otherwise the keys written by invoke are read.
		Bundle bundle = getIntent().getExtras();
		String title = bundle.getString("TYPE");
		if ("111".equals(title)) {
			bookID = bundle.getString("BOOKID");
			mBookName = bundle.getString("BOOKNAME");
			qrCode = bundle.getString("CODEURL");
			allow = bundle.getString("ALLOW");
			bookId = bookID;
			bookName = mBookName;
			Log.i("BookUnitLog", bookID + "><><" + bundle.getString("TYPE") + "><><" + mBookName);
		} else {
			bookId = getIntent().getStringExtra("book_id");
			qrCode = getIntent().getStringExtra("qr_code");
			bookName = getIntent().getStringExtra("book_name");
		}
		v_devide_a = findViewById(R.id.v_devide_a);
		listview = (ListView) findViewById(R.id.listview);
		tv_ganxingqu = (TextView) findViewById(R.id.tv_ganxingqu);
		tv_jihuo = (TextView) findViewById(R.id.tv_jihuo);

		// Both action buttons stay hidden until updateViewByBookDetail decides from the book
		// detail which ones to show.
		tv_ganxingqu.setVisibility(View.GONE);
		tv_jihuo.setVisibility(View.GONE);

		setTitle(bookName);
		setRightButtonLabel("专区");
		ybService = new YbjcService(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PackageManager mPackageManager = getPackageManager();
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_BOOT_COMPLETED);
				mPackageManager.queryBroadcastReceivers(intent, 512);

				// Tapping a unit flagged new clears the flag and rewrites the cache from newUnits,
				// so the marker stays cleared when onResume reloads the cache.
				selectedBookUnit = (BookUnit) parent.getItemAtPosition(position);
				if (selectedBookUnit != null && selectedBookUnit.isIs_new()) {
					selectedBookUnit.setIs_new(false);
					SharePCach.saveStringCach("MUnit" + bookId, GsonUtils.toJson(newUnits));
				}
				SharePCach.saveStringCach("unitname", selectedBookUnit.getText());// 存入当前的章节名称
				if (selectedBookUnit != null) {
					// Any activation value other than the string "false" opens the unit; when it
					// is "false", a unit whose is_free is "0" still opens; otherwise the user must
					// log in, then goes to activation if is_allow_activate is "1", else to payment
					// confirmation.
					if ((!"false".equals(mBookDetailByUnit.getIs_activate()))) {
						BookResByUnitActivity.invoke(BookUnitActivity.this, selectedBookUnit, selectedBookUnit.getText(), mBookDetailByUnit.getPalyroles(), bookId, mBookDetailByUnit.getVersion(), mBookDetailByUnit);
					} else {
						// 判断当前章节是否可以试用
						if ("0".equals(selectedBookUnit.getIs_free())) {
							// 免费章节可以试用
							BookResByUnitActivity.invoke(BookUnitActivity.this, selectedBookUnit, selectedBookUnit.getText(), mBookDetailByUnit.getPalyroles(), bookId, mBookDetailByUnit.getVersion(), mBookDetailByUnit);
						} else {
							// 不可以试用 需要判断登录 弹出激活

							if (AccountManager.getZhijiaoUserInfo() == null) {
								ZhijiaoLoginActivity.invoke(BookUnitActivity.this);
							} else {
								// A Books record is filled from the current detail for the
								// activation or payment screen; sale_price is given the detail's
								// price.
								Books books = new Books();
								books.id = mBookDetailByUnit.getId();
								books.bookID = mBookDetailByUnit.getId();
								books.setBook_resource(mBookDetailByUnit.getBook_resource());
								books.check_status = mBookDetailByUnit.getCheck_status();
								books.is_pay = mBookDetailByUnit.getIs_pay();
								books.is_activate = mBookDetailByUnit.getIs_activate();
								books.name = mBookDetailByUnit.getName();
								books.cover = mBookDetailByUnit.getCover();
								books.resource_version = mBookDetailByUnit.getResource_version();
								books.version = mBookDetailByUnit.getVersion();
								books.price = mBookDetailByUnit.getPrice();
								books.sale_price = mBookDetailByUnit.getPrice();
								books.order_no = mBookDetailByUnit.getOrder_no();
								books.status = mBookDetailByUnit.getStatus();
								books.content = mBookDetailByUnit.getContent();
								if ("1".equals(mBookDetailByUnit.getIs_allow_activate())) {
									ZhijiaoBookActiveitActivity.invoke(BookUnitActivity.this, books, "");
								} else {
									ZhijiaoBookPayConfirmActivity.invoke(BookUnitActivity.this, books, qrCode, "444", 0);
								}

							}

						}
					}
				}
			}
		});

		tv_ganxingqu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Adding the book to the collection needs a logged-in user; otherwise the login
				// screen opens.
				if (AccountManager.getZhijiaoUserInfo() != null) {
					addBookCollect();
				} else {
					ZhijiaoLoginActivity.invoke(BookUnitActivity.this);
				}
			}
		});

		tv_jihuo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AccountManager.getZhijiaoUserInfo() == null) {
					// 未登录
					ZhijiaoLoginActivity.invoke(BookUnitActivity.this);
				} else {
					// 弹出激活
					Books books = new Books();
					// Same copy as in the item click handler, plus is_allow_activate, which also
					// picks the activation or payment screen below.
					books.id = mBookDetailByUnit.getId();
					books.bookID = mBookDetailByUnit.getId();
					books.setBook_resource(mBookDetailByUnit.getBook_resource());
					books.check_status = mBookDetailByUnit.getCheck_status();
					books.is_pay = mBookDetailByUnit.getIs_pay();
					books.is_activate = mBookDetailByUnit.getIs_activate();
					books.name = mBookDetailByUnit.getName();
					books.cover = mBookDetailByUnit.getCover();
					books.resource_version = mBookDetailByUnit.getResource_version();
					books.version = mBookDetailByUnit.getVersion();
					books.price = mBookDetailByUnit.getPrice();
					books.sale_price = mBookDetailByUnit.getPrice();
					books.order_no = mBookDetailByUnit.getOrder_no();
					books.status = mBookDetailByUnit.getStatus();
					books.content = mBookDetailByUnit.getContent();
					books.is_allow_activate = mBookDetailByUnit.getIs_allow_activate();

					if ("1".equals(mBookDetailByUnit.getIs_allow_activate())) {
						ZhijiaoBookActiveitActivity.invoke(BookUnitActivity.this, books, "");
					} else {
						ZhijiaoBookPayConfirmActivity.invoke(BookUnitActivity.this, books, qrCode, "444", 0);
					}
				}
			}
		});
		// Registered once here and released in onDestroy.
		registerUpdateBookReceiver();

	}

	@Override
	protected void onRightButtonClick() {
		super.onRightButtonClick();
		MobclickAgent.onEvent(mContext, "zone_click");
		BookRegionActivity.invoke(this, bookName, bookId, qrCode);// 专区
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("DYML");
		// Only needUpdateMore is reset here; needUpdateMineBook is left as it is.
		if (ZhijiaoConstants.needUpdateMore || ZhijiaoConstants.needUpdateMineBook) {
			ZhijiaoConstants.needUpdateMore = false;

		}
		// A failure while parsing or walking the cache is only printed; the code then goes on with
		// whatever tUnits and jbookDetailByUnit hold at that point.
		try {

			tUnits = JsonTools.toListBeanNoKey(SharePCach.loadStringCach("MUnit" + bookId), BookUnit.class);
			List<BookUnitChildren> child = new ArrayList<BookUnitChildren>();
			for (BookUnit tUnit : tUnits) {
				child = tUnit.getChildren();
				for (BookUnitChildren section : child) {
					List<BookDetailResource> mLBookDetailResource = section.getChildren();
					for (BookDetailResource resource : mLBookDetailResource) {
						// The per-resource cache key joins unit id and resource id with no
						// separator, for example unit "1" and resource "23" give
						// "BookDetailResource123"; only the stored is_new flag is copied back onto
						// the resource.
						String mLBook = SharePCach.loadStringCach("BookDetailResource" + tUnit.getId() + resource.getId());
						if (!TextUtils.isEmpty(mLBook)) {
							new GsonUtils();
							BookDetailResource cachedResource = GsonUtils.fromJson(mLBook, BookDetailResource.class);
							resource.setIs_new(cachedResource.isIs_new());
						}
					}
				}
			}
			jbookDetailByUnit = GsonUtils.fromJson(SharePCach.loadStringCach("unit" + bookId), BookDetailByUnit.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Offline, the cached units and detail are rendered as they are; online, the cached units
		// become the comparison baseline for the server response.
		if (!FucUtil.isNetworkConnected(this)) {
			newUnits.clear();
			if (tUnits != null) {
				newUnits.addAll(tUnits);
			}
			updateViewByBookDetail(jbookDetailByUnit, tUnits);
		} else {
			loadMoreList(true, (ArrayList<BookUnit>) tUnits);
		}
		// currentBookActive is a one-shot global: it is consumed here and disables the collect
		// button.
		if (ZhijiaoConstants.currentBookActive) {
			ZhijiaoConstants.currentBookActive = false;
			tv_ganxingqu.setEnabled(false);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DYML");
	}

	/**
	 * Copies the given units into the baseline, posts bookId with the login token when there is
	 * one, and on success caches the detail, merges the flags, saves the merged units and renders
	 * them.
	 */
	private void loadMoreList(final boolean needShowDialog, ArrayList<BookUnit> localUnit) {
		if (localUnit != null) {
			for (int i = 0; i < localUnit.size(); i++) {
				units.clear();
				units.addAll(localUnit);
			}
		}
		ZhijiaoHttpClient client = new ZhijiaoHttpClient();
		RequestParams params = new RequestParams();
		if (AccountManager.getZhijiaoUserInfo() != null) {
			params.put("oauth_token", AccountManager.getZhijiaoUserInfo().oauth_token);
		}
		params.put("bookId", bookId);
		ZhijiaoConstants.fillCommonParam(params);
		client.post("https://api.textbook.example/api/1/book/detail_by_unit", params, new AsyDomainHttpResponseHandler<BookDetailByUnit>(BookDetailByUnit.class) {

			@Override
			public void onStart() {
				if (needShowDialog) {
					openDialog();
				}
				super.onStart();
			}

			@Override
			public void onFinish() {
				// The dialog is closed only while the activity is not finishing.
				if (!isFinishing()) {
					closeDialog();
					super.onFinish();
				}
			}

			@Override
			protected void onDomainSuccess(BookDetailByUnit mbookDetailByUnit) {
				super.onDomainSuccess(mbookDetailByUnit);
				// A null body leaves the cache and the list as they are.
				if (mbookDetailByUnit == null) {
					return;
				}
				// The raw server detail is cached under its own id before any merge; onResume
				// reads it back under bookId, so the two match only when the server id equals
				// bookId.
				SharePCach.saveStringCach("unit" + mbookDetailByUnit.getId(), GsonUtils.toJson(mbookDetailByUnit));
				newUnits.clear();
				newUnits.addAll(mbookDetailByUnit.getUnit());
				// The merge runs only when both lists are non-empty; on a first open with no
				// cache, the server units are saved with their flags as sent.
				if (newUnits.size() > 0 && units.size() > 0) {
					for (int i = 0; i < newUnits.size(); i++) {
						BookUnit newUnit = newUnits.get(i);
						// Each server unit is replaced by the compare result, which is the same
						// object with its flags updated.
						newUnits.set(i, newOrOldCompare(newUnit, units));

					}
				}

				SharePCach.saveStringCach("MUnit" + bookId, GsonUtils.toJson(newUnits));

				updateViewByBookDetail(mbookDetailByUnit, newUnits);
			}

		});
	}

	/**
	 * Finds the cached unit with the same id. A flag already set there carries over; otherwise
	 * versions are compared as integers, so cached "3" and server "5" mark it new, while equal or
	 * lower leaves the server flag. A unit absent from the cache is marked new. Non-numeric or
	 * null versions make Integer.parseInt throw, and nothing here catches it.
	 */
	private BookUnit newOrOldCompare(BookUnit mNewUnit, List<BookUnit> mOldUnit) {
		BookUnit unit = null;
		for (int i = 0; i < mOldUnit.size(); i++) {
			BookUnit mLocUnit = mOldUnit.get(i);
			if (mLocUnit.getId().equals(mNewUnit.getId())) {
				if (mLocUnit.isIs_new()) {
					mNewUnit.setIs_new(true);
				} else {
					String nVersion = mNewUnit.version;
					String oVersion = mLocUnit.version;
					if (Integer.parseInt(oVersion) < Integer.parseInt(nVersion)) {
						mNewUnit.setIs_new(true);
					}
				}
				// The unit's resources are checked whether or not the unit itself changed.
				unit = setChildrenRedCircle(mOldUnit, mNewUnit);
				return unit;
			}
		}
		unit = setChildrenRedCircle(mOldUnit, mNewUnit);
		unit.setIs_new(true);
		return unit;// 新增章节需要打红圈
	}

	/**
	 * Returns null when the ids differ, which resoureNewAndOld reads as no match; on a match it
	 * returns the server resource with is_new set by the same carry-over or integer version rule
	 * as units.
	 */
	private BookDetailResource newOrOldCompareTwo(BookDetailResource mNewChildren, BookDetailResource mOldChildren) {
		if (mOldChildren.getId().equals(mNewChildren.getId())) {

			if (mOldChildren.isIs_new()) {
				mNewChildren.setIs_new(true);
				Log.e("BOOK_A", "当前本地资源为true");
			} else {
				String nVersion = mNewChildren.getVersion();
				String oVersion = mOldChildren.getVersion();
				Log.e("BOOK_B", "版本号：nVersion-" + nVersion + "<><>oVersion-" + oVersion);
				if (Integer.parseInt(oVersion) < Integer.parseInt(nVersion)) {
					mNewChildren.setIs_new(true);
					Log.e("BOOK_C", "赋值成功！！！");
				}
			}
		} else {
			mNewChildren = null;
		}
		return mNewChildren;
	}

	/**
	 * Walks every section and resource of the server unit and updates their flags in place; the
	 * baseline is the whole cached list, so a resource can match one with the same id under a
	 * different unit.
	 */
	private BookUnit setChildrenRedCircle(List<BookUnit> oldChild, BookUnit newChild) {
		for (BookUnitChildren section : newChild.getChildren()) {
			for (BookDetailResource resource : section.getChildren()) {
				resoureNewAndOld(resource, oldChild);
			}
		}
		return newChild;
	}

	/**
	 * The first cached resource with the same id decides the flag; if no cached resource matches,
	 * the resource counts as new.
	 */
	private BookDetailResource resoureNewAndOld(BookDetailResource mBookDetailResource, List<BookUnit> mOldChild) {
		for (BookUnit unit : mOldChild) {
			ArrayList<BookUnitChildren> sections = unit.getChildren();
			for (BookUnitChildren section : sections) {
				ArrayList<BookDetailResource> resources = section.getChildren();
				for (BookDetailResource resource : resources) {
					BookDetailResource localResource = newOrOldCompareTwo(mBookDetailResource, resource);
					if (localResource != null) {
						mBookDetailResource = localResource;
						return mBookDetailResource;
					}
				}
			}
		}
		// 本地没有的资源需要打红圈
		mBookDetailResource.setIs_new(true);
		return mBookDetailResource;
	}

	/**
	 * 更新本地已下载的书本的数据
	 * 
	 * @param needShowDialog
	 */
	private void loadMoreList1(final boolean needShowDialog) {
		// Sends the same detail request as loadMoreList but only refreshes the cached detail; the
		// unit list, its cache and the views are left untouched.
		ZhijiaoHttpClient client = new ZhijiaoHttpClient();
		RequestParams params = new RequestParams();
		if (AccountManager.getZhijiaoUserInfo() != null) {
			params.put("oauth_token", AccountManager.getZhijiaoUserInfo().oauth_token);
		}
		params.put("bookId", bookId);
		ZhijiaoConstants.fillCommonParam(params);
		client.post("https://api.textbook.example/api/1/book/detail_by_unit", params, new AsyDomainHttpResponseHandler<BookDetailByUnit>(BookDetailByUnit.class) {

			@Override
			public void onStart() {
				if (needShowDialog) {
					openDialog();
				}
				super.onStart();
			}

			@Override
			protected void onDomainSuccess(BookDetailByUnit mbookDetailByUnit) {
				super.onDomainSuccess(mbookDetailByUnit);
				SharePCach.saveStringCach("unit" + mbookDetailByUnit.getId(), GsonUtils.toJson(mbookDetailByUnit));
			}

			@Override
			public void onFinish() {
				if (!isFinishing()) {
					closeDialog();
					super.onFinish();
				}
			}

		});
	}

	private void sortBook() {
		ZhijiaoHttpClient client = new ZhijiaoHttpClient();
		RequestParams params = new RequestParams();
		if (AccountManager.getZhijiaoUserInfo() != null) {
			params.put("oauth_token", AccountManager.getZhijiaoUserInfo().oauth_token);
		}
		params.put("book_id", bookId);// 书本id
		ZhijiaoConstants.fillCommonParam(params);
		// Posts the book id to update its collect time; success raises the global
		// needUpdateMineBook flag.
		client.post("https://api.textbook.example/api/1/my/update_book_collectTime", params, new AsyDomainHttpResponseHandler<ServerResult>(ServerResult.class) {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			protected void onDomainSuccess(ServerResult bookDetailByUnit) {
				super.onDomainSuccess(bookDetailByUnit);
				ZhijiaoConstants.needUpdateMineBook = true;
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

		});
	}

	/**
	 * updateViewByBookDetail runs sortBook each time a collected book is rendered, so every render
	 * of such a book sends that request.
	 */
	private void updateViewByBookDetail(BookDetailByUnit bookDetailByUnit, List<BookUnit> selectedBookUnit) {
		if (bookDetailByUnit != null) {
			// validDate is compared with the current time in milliseconds; once it has passed, the
			// passed-in detail is treated as not activated, which also switches the item click
			// into its trial and activation branch.
			if (System.currentTimeMillis() > bookDetailByUnit.getValidDate()) {
				bookDetailByUnit.setIs_activate("false");
			}
			// A book with is_free "0" shows only the collect button; any other value shows both
			// buttons.
			if ("0".equals(bookDetailByUnit.getIs_free())) {
				tv_ganxingqu.setVisibility(View.VISIBLE);
				tv_jihuo.setVisibility(View.GONE);
				v_devide_a.setVisibility(View.GONE);
				if ("true".equals(bookDetailByUnit.getIs_collection())) {
					sortBook();
					tv_ganxingqu.setEnabled(false);
				} else {
					tv_ganxingqu.setEnabled(true);
				}
			} else {
				tv_ganxingqu.setVisibility(View.VISIBLE);
				tv_jihuo.setVisibility(View.VISIBLE);
				v_devide_a.setVisibility(View.GONE);
				// Counts how many of the two buttons are disabled; the divider shows only when
				// both are, for example is_collection "true" with is_activate "true" gives 2,
				// while either one alone gives 1 and keeps it hidden.
				int i = 0;
				if ("true".equals(bookDetailByUnit.getIs_collection())) {
					i++;
					sortBook();
					tv_ganxingqu.setEnabled(false);
				} else {
					tv_ganxingqu.setEnabled(true);
				}

				if ("true".equals(bookDetailByUnit.getIs_activate())) {
					i++;
					tv_jihuo.setEnabled(false);
				} else {
					tv_jihuo.setEnabled(true);
				}
				if (i == 2) {
					v_devide_a.setVisibility(View.VISIBLE);
				}
			}

		}
		// Without both a detail and a unit list, the current adapter and mBookDetailByUnit stay as
		// they were.
		if (bookDetailByUnit != null && selectedBookUnit != null) {
			mBookDetailByUnit = bookDetailByUnit;
			listview.setAdapter(new BookUnitAdapter(BookUnitActivity.this, selectedBookUnit, bookDetailByUnit.getIs_activate()));
		}
	}

	/**
	 * Posts a collect request. On a success message it raises needUpdateMineBook, shows a
	 * confirmation dialog, marks the shown detail as collected and re-caches it, so the offline
	 * view also disables the button.
	 */
	private void addBookCollect() {
		ZhijiaoHttpClient client = new ZhijiaoHttpClient();
		RequestParams params = new RequestParams();
		if (AccountManager.getZhijiaoUserInfo() != null) {
			params.put("oauth_token", AccountManager.getZhijiaoUserInfo().oauth_token);
		}
		params.put("book_id", bookId);// 书本id
		ZhijiaoConstants.fillCommonParam(params);
		client.post("https://api.textbook.example/api/1/my/add_book_collect", params, new AsyDomainHttpResponseHandler<ServerResult>(ServerResult.class) {

			@Override
			public void onStart() {
				openDialog();
				super.onStart();
			}

			@Override
			protected void onSuccessMsg(String t) {
				super.onSuccessMsg(t);
				ZhijiaoConstants.needUpdateMineBook = true;
				AddBookSucDialog dialog = new AddBookSucDialog(BookUnitActivity.this);
				dialog.show();
				if (mBookDetailByUnit != null) {
					mBookDetailByUnit.setIs_collection("true");
					SharePCach.saveStringCach("unit" + mBookDetailByUnit.getId(), GsonUtils.toJson(mBookDetailByUnit));
				}
				tv_ganxingqu.setEnabled(false);
			}

			@Override
			public void onFinish() {
				// Unlike loadMoreList, this closes the dialog without checking whether the
				// activity is finishing.
				closeDialog();
				super.onFinish();
			}

		});
	}

	private void registerUpdateBookReceiver() {
		// The null check keeps a single receiver per activity; each broadcast reloads without a
		// dialog and passes null, so the previous baseline units are reused.
		if (mUpdateBookReceiver == null) {
			mUpdateBookReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					loadMoreList(false, null);
				}
			};
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(UPDATEBOOKR);
			registerReceiver(mUpdateBookReceiver, intentFilter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters only a receiver that registerUpdateBookReceiver actually created.
		if (mUpdateBookReceiver != null) {
			unregisterReceiver(mUpdateBookReceiver);
		}
	}

}
