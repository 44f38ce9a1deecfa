/*
 * Shows the "all courses" screen: on create and on each resume it posts the selected language ids
 * to the book market endpoint, then shows the returned categories in an expandable list and builds
 * a horizontal row of language chips. A name search, from the search icon or the Enter key, posts
 * to the search endpoint and swaps the list for one flat grid filtered by the selected languages.
 * selectIds drives both the market request and that local filter. isSelectLanguage tells the next
 * market response not to rebuild the chips. isSearchResult decides whether a chip tap refilters
 * the cached search results or reloads the market.
 */
package com.alnora.zhijiao.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.alnora.BaseTabActivity;
import com.alnora.entity.Books;
import com.alnora.service.YbjcService;
import com.alnora.util.FucUtil;
import com.alnora.util.ToastUtil;
import com.alnora.util.UIUtil;
import com.alnora.zhijiao.android.R;
import com.alnora.zhijiao.android.adapter.MoreBookAdapter;
import com.alnora.zhijiao.android.config.ZhijiaoConstants;
import com.alnora.zhijiao.android.domain.BooksMarket;
import com.alnora.zhijiao.android.domain.BooksMarketZy;
import com.alnora.zhijiao.android.domain.LanguageInfo;
import com.alnora.zhijiao.android.domain.MoreBooks;
import com.alnora.zhijiao.android.domainmanager.AccountManager;
import com.alnora.zhijiao.android.library.AnimatedExpandableListView;
import com.alnora.zhijiao.android.widgets.GridViewInScrollView;
import com.alnora.zhijiao.android.zhijiaoutil.AsyDomainHttpResponseHandler;
import com.alnora.zhijiao.android.zhijiaoutil.ZhijiaoHttpClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多书籍(全部课程)
 */
public class ZhijiaoMoreBookActivity extends BaseTabActivity {
	/**
	 * Backing list of the flat grid's MoreBookAdapter; it is refilled in place so
	 * notifyDataSetChanged on the same adapter shows the new contents.
	 */
	private List<Books> mbooks = new ArrayList<>();
	/**
	 * Set once a search result has been shown; it picks the analytics page ended in onPause and
	 * what a language tap reloads.
	 */
	private boolean isSearchResult = false;
	/**
	 * Unfiltered copy of the last search response, kept so a language tap can refilter it without
	 * a new request.
	 */
	private List<Books> searchResultBookList = new ArrayList<>();
	private ExpandableListView listView;
	private MoreBookAdapter moreBookAdapter;
	private TextView tv_empty;
	
	/**
	 * Starts the screen with no extras; it loads everything from the network itself.
	 */
	public static void invoke(Context context) {
		Intent intent = new Intent(context, ZhijiaoMoreBookActivity.class);
		context.startActivity(intent);
	}
	private GridView menu_grid;
	private ImageView iv_search;
	private EditText et_search;
	private View ll_content_book;
	private View rl_lagage;
	
	private HorizontalScrollView sv_group_languages;
	private ImageView iv_next_lan;
	private LinearLayout ll_group_languages;
	/**
	 * When true, initBookDatas clears mbooks before adding, so results replace the grid instead of
	 * appending.
	 */
	private boolean isUpdate;
	/**
	 * Pixel width of one language chip, written by getView and used as the scroll step of the next
	 * arrow.
	 */
	private int rapCount;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhijiao_more_book);
		setTitle("全部课程");
		ybService = new YbjcService(this);
		ll_content_book = (View)findViewById(R.id.ll_content_book);
		rl_lagage = (View)findViewById(R.id.rl_lagage);
		et_search = (EditText) findViewById(R.id.et_search);
		tv_empty = (TextView)findViewById(R.id.tv_empty);
		// Gives the keyboard a search action; the key listener below reacts to Enter key-down.
		et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		menu_grid = (GridView) findViewById(R.id.menu_grid);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		sv_group_languages = (HorizontalScrollView) findViewById(R.id.sv_group_languages);
		ll_group_languages = (LinearLayout) findViewById(R.id.ll_group_languages);
		iv_next_lan = (ImageView) findViewById(R.id.iv_next_lan);
		isUpdate = true;
		iv_next_lan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int x = sv_group_languages.getScrollX();
				// Example: with chips 192 px wide and scrollX 0, the target is 0 + 0 + 192 = 192;
				// from scrollX 100 it is 100 + 100 + 192 = 392.
				int toX = x % rapCount + x + rapCount;
				sv_group_languages.smoothScrollTo(toX,0);
			}
		});
		loadBookMarket();


		menu_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i,long l) {
				Books books = (Books) adapterView.getItemAtPosition(i);
				if(books != null) {
					if(books != null) {
						// An empty string goes in the second argument, where the category grid
						// passes the book's QR code.
						BookUnitActivity.invoke(ZhijiaoMoreBookActivity.this,books.getBookID(),"",books.name,books.is_collection,books.languages_id);
					}
				}
			
			}
		});
	
		iv_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hiddenKey();
				searchMoreBookList();
		
			}
		});
		
	
		et_search.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key-down triggers, so one Enter press sends one search; returning true
				// consumes the event.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					searchMoreBookList();
					return true;
				}

				return false;
			}
		});
		
		listView = (ExpandableListView) findViewById(R.id.listView);
		// Hidden until a market response with categories arrives.
		listView.setVisibility(View.GONE);
		listView.setGroupIndicator(null);

		// Toggles the group by hand and returns true so the default click handling does not toggle
		// it a second time; the arrow image is switched in getGroupView.
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				ImageView imageView = (ImageView) v.findViewById(R.id.iv_arrow);
				if (listView.isGroupExpanded(groupPosition)) {
					listView.collapseGroup(groupPosition);
				} else {
					listView.expandGroup(groupPosition);
				}
			
				return true;
			}
		});
		
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
				return false;
			}
		});
	
	}

	@Override
	protected void onResume() {
		et_search.requestFocus();
		super.onResume();
		// Offline, the content and chip areas are hidden and a notice is shown, but the market
		// request below is still sent.
		if (!FucUtil.isNetworkConnected(this)){
			iv_next_lan.setVisibility(View.GONE);
			rl_lagage.setVisibility(View.GONE);
			ll_content_book.setVisibility(View.GONE);
			tv_empty.setVisibility(View.VISIBLE);
			tv_empty.setText("网络情况不佳，请检查网络连接");
		}
		// Both branches reload the market, so the shared flag is only reset here and a fresh list
		// is requested on every resume.
		if(ZhijiaoConstants.needUpdateMore) {
			ZhijiaoConstants.needUpdateMore = false;
			loadBookMarket();
		} else {
			loadBookMarket();
		}
	
	}
	
	/**
	 * loadMoreList 加载书籍
	 */
	private void loadMoreList() {
		ZhijiaoHttpClient client = new ZhijiaoHttpClient();
		RequestParams params = new RequestParams();
		if (AccountManager.getZhijiaoUserInfo() != null) {
			params.put("oauth_token", AccountManager.getZhijiaoUserInfo().oauth_token);
		}
	
		params.put("pageSize", "30");
		params.put("pageNumber", "1");
		ZhijiaoConstants.fillCommonParam(params);
		client.post("http://books-api.example/api/1/book/morelist", params,
				new AsyDomainHttpResponseHandler<MoreBooks>(MoreBooks.class) {
					@Override
					public void onStart() {
						openDialog();
						super.onStart();
					}
				
					@Override
					protected void onDomainSuccess(MoreBooks moreBooks) {
						super.onDomainSuccess(moreBooks);
						initBookDatas(moreBooks.list);
					}
				
					@Override
					public void onFinish() {
						closeDialog();
						super.onFinish();
					}
		});
		
	}
	
	
	/**
	 * searchMoreBookList 按名称搜索书籍
	 */
	private void searchMoreBookList() {
		// Trimmed, so whitespace-only input gets the toast and no request is sent.
		String content = et_search.getText().toString().trim();
		if(TextUtils.isEmpty(content)) {
			ToastUtil.show("请输入搜索内容");
		} else {
			ZhijiaoHttpClient client = new ZhijiaoHttpClient();
			RequestParams params = new RequestParams();
			if (AccountManager.getZhijiaoUserInfo() != null) {
				params.put("oauth_token", AccountManager.getZhijiaoUserInfo().oauth_token);
			}
			params.put("name", content);
			ZhijiaoConstants.fillCommonParam(params);
			isUpdate = true;
			client.post("http://books-api.example/api/1/book/searchBooks", params,
					new AsyDomainHttpResponseHandler<Books>(Books.class) {
						@Override
						public void onStart() {
							openDialog();
							super.onStart();
						}
						
						@Override
						protected void onDomainListSuccess(List<Books> books) {
							super.onDomainListSuccess(books);
							// The cache is replaced, not merged, so later language taps refilter
							// only the latest results.
							searchResultBookList.clear();
							searchResultBookList.addAll(books);
							initBookDatas(books);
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
	 * initBookDatas 显示书籍列表，按所选语言过滤
	 * @param list
	 */
	private void initBookDatas(List<Books> list) {
		// Switches analytics from the category page to the search page, which onPause later ends.
		MobclickAgent.onPageEnd("QBKC");
		MobclickAgent.onPageStart("QBKCSS");
		// A non-empty list switches to the flat grid; a null or empty one hides the whole content
		// area and shows the "no resources found" text.
		if(list != null&&!list.isEmpty()) {
			isSearchResult = true;
			ll_content_book.setVisibility(View.VISIBLE);
			tv_empty.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			menu_grid.setVisibility(View.VISIBLE);
			if(isUpdate) {
				mbooks.clear();
			}
			
			// Keeps only books whose language is selected. Example: selectIds ["2"] and books with
			// languages_id 1, 2, 2 keep the two with 2. With no selection every book is kept.
			if(selectIds != null && !selectIds.isEmpty()) {
				for(Books books : list) {
					if(selectIds.contains(books.languages_id)){
						mbooks.add(books);
					}
				}
			} else {
				mbooks.addAll(list);
			}
			// Every book was filtered out, so the empty text replaces the grid.
			if (mbooks.isEmpty()){
				menu_grid.setVisibility(View.GONE);
				tv_empty.setText("未搜索到相关资源");
				tv_empty.setVisibility(View.VISIBLE);
			}
			// The adapter is created once and holds mbooks itself; later calls only notify it.
			if(moreBookAdapter == null) {
				moreBookAdapter = new MoreBookAdapter(this,mbooks);
				menu_grid.setAdapter(moreBookAdapter);
			} else {
				moreBookAdapter.notifyDataSetChanged();
			}
			
		
		} else {
			ll_content_book.setVisibility(View.GONE);
			tv_empty.setText("未搜索到相关资源");
			tv_empty.setVisibility(View.VISIBLE);
		}
	}

	YbjcService ybService;


	/**
	 * loadBookMarket 加载书籍
	 */
	private void loadBookMarket() {
		// Joins the selected ids with commas, e.g. ["1","3"] gives "1,3".
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < selectIds.size(); i++) {
			String id = selectIds.get(i);
			if(i != selectIds.size() -1){
				stringBuffer.append(id + ",");
			}else {
				stringBuffer.append(id);

			}
		}
		ZhijiaoHttpClient client = new ZhijiaoHttpClient();
		RequestParams params = new RequestParams();
		if (AccountManager.getZhijiaoUserInfo() != null) {
			params.put("oauth_token", AccountManager.getZhijiaoUserInfo().oauth_token);
		}

			// The joined ids go out as language_type, which makes the server filter the categories
			// by the current chip selection.
			params.put("language_type", stringBuffer.toString());
			ZhijiaoConstants.fillCommonParam(params);
			isUpdate = true;
			client.post("http://books-api.example/api/1/book/book_market_zy", params,
					new AsyDomainHttpResponseHandler<BooksMarketZy>(BooksMarketZy.class) {
						@Override
						public void onStart() {
							openDialog();
							super.onStart();
						}

						@Override
						protected void onDomainSuccess(BooksMarketZy booksMarkets) {
							super.onDomainSuccess(booksMarkets);
							// Categories are shown before the chips are rebuilt; setLanguageList
							// may skip the rebuild when the request came from a chip tap.
							initBookMarket(booksMarkets.categorys);
							setLanguageList(booksMarkets.languages);
						}

						@Override
						public void onFinish() {
							closeDialog();
							super.onFinish();
						}
					});


	
	}

	/**
	 * initBookMarket 初始化书籍
	 * @param list
	 */
	private void initBookMarket(List<BooksMarket> list) {
		MobclickAgent.onPageStart("QBKC");
		// A new adapter is set on each load, so group expansion is redone below.
		if(list != null && !list.isEmpty()) {
			menu_grid.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			listView.setAdapter(new BookMarketAdapter(this,list));
			// Expands every category so all book grids are visible at once.
			for(int i = list.size() - 1; i >= 0; i--) {
				listView.expandGroup(i);
			}
		
		} else {
			ll_content_book.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			tv_empty.setVisibility(View.VISIBLE);
			tv_empty.setText("未搜索到相关资源");
		}
	
	}








	/**
	 * Set by a chip tap so the market response it causes keeps the chips as the user left them.
	 */
	private boolean isSelectLanguage;
	private  List<LanguageInfo> allLanguageInfo = new ArrayList<>();
	/**
	 * Language ids currently selected; the market request, the search filter and the chip taps all
	 * share it.
	 */
	private  List<String> selectIds = new ArrayList<>();
	/**
	 * setLanguageList 设置语言列表
	 * @param languages
	 */
	private void setLanguageList(List<LanguageInfo> languages) {
		// The flag is consumed here, so only the one response after a tap skips the rebuild.
		if(isSelectLanguage) {
			isSelectLanguage = false;
		} else {
			// Selection is taken from the server's select flags; when languages is null the
			// previous list and selection are kept and redrawn.
			if(languages != null) {
				selectIds.clear();
				for(LanguageInfo languageInfo : languages) {
					if("true".equals(languageInfo.select)) {
						selectIds.add(languageInfo.id);
					}
				}

				allLanguageInfo.clear();
				allLanguageInfo.addAll(languages);
			
			}
			// Chips are rebuilt from scratch and the row is scrolled back to the start.
			ll_group_languages.removeAllViews();
			productCount = allLanguageInfo.size();
			current = 0;
			sv_group_languages.smoothScrollTo(0,0);
			// Up to five chips fit in the five slots that getView sizes, so the next arrow only
			// shows for six or more.
			if(allLanguageInfo.size() < 6) {
				iv_next_lan.setVisibility(View.GONE);
			} else {
				iv_next_lan.setVisibility(View.VISIBLE);
			}

			for(LanguageInfo language : allLanguageInfo) {
				ll_group_languages.addView(getView(language));
			}
		}
	
	}


	private int current;
	private int productCount;
	private int lastPoint;
	/**
	 *
	 * getView 语言选项布局
	 * @param languageInfo
	 * @return
	 */
	public View getView(final LanguageInfo languageInfo) {
		View convertView = LayoutInflater.from(this).inflate(R.layout.item_main_language, null);
		final TextView title = (TextView) convertView.findViewById(R.id.title);
		LinearLayout group_title = (LinearLayout) convertView.findViewById(R.id.group_title);
		
		title.setText(languageInfo.abbr);
		ViewGroup.LayoutParams layoutParams = group_title.getLayoutParams();
		// Five chips share the screen width less a margin, which is wider when the arrow shows.
		// Example: a 1080 px screen with 40 dp as 120 px gives (1080 - 120) / 5 = 192 px.
		if(allLanguageInfo.size() < 6) {
			layoutParams.width = (UIUtil.INSTANCE.getmScreenWidth() - UIUtil.INSTANCE.DipToPixels(40)) / 5;
		} else {
			layoutParams.width = (UIUtil.INSTANCE.getmScreenWidth() - UIUtil.INSTANCE.DipToPixels(70)) / 5;
		}
		rapCount = layoutParams.width;
		// Initial style follows the server's select flag; taps below change it locally.
		if("true".equals(languageInfo.select)) {
			
			title.setBackgroundResource(R.drawable.language_img_bg_select);
			title.setTextColor(0xff13bdb1);
		}else {
			
			title.setBackgroundResource(R.drawable.language_img_bg_normal);
			title.setTextColor(0xff999999);
			
		}
		
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping toggles the language in selectIds and mirrors it in the item's select
				// field and style.
				if (!selectIds.contains(languageInfo.id)){
					selectIds.add(languageInfo.id);
					languageInfo.select = "true";
					title.setBackgroundResource(R.drawable.language_img_bg_select);
					title.setTextColor(0xff13bdb1);
			
				} else {
					// The last selected language cannot be deselected, so at least one stays
					// selected after the first tap.
					if(selectIds.size()<=1){
						return;
					}
					selectIds.remove(languageInfo.id);
					languageInfo.select = "false";
					title.setBackgroundResource(R.drawable.language_img_bg_normal);
					title.setTextColor(0xff999999);
				}
			
				isSelectLanguage = true;
				// Search results are refiltered locally; otherwise the market is requested again
				// with the new selection.
				if(isSearchResult) {
					initBookDatas(searchResultBookList);
				} else {
					loadBookMarket();
				}
			}
		});
		
		return convertView;
	}



	/**
	 * Adapter with one group per category, each group holding a single child row that is a grid of
	 * all its books.
	 */
	private class BookMarketAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
		private List<BooksMarket> items;
		private LayoutInflater inflater;
		private Context mContext;
		
		public BookMarketAdapter(Context context, List<BooksMarket> list) {
			mContext = context;
			inflater = LayoutInflater.from(context);
			items = list;
		}

		@Override
		public List<Books> getChild(int groupPosition, int childPosition) {
			return items.get(groupPosition).list;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getRealChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			final List<Books> item = getChild(groupPosition, childPosition);
			ChildHolder holder;
			if (convertView == null) {
				holder = new ChildHolder();
				convertView = inflater.inflate(R.layout.item_more_book_child, parent, false);
				holder.gvIsv=(GridViewInScrollView)convertView.findViewById(R.id.menu_grid);
				convertView.setTag(holder);
			} else {
				holder = (ChildHolder) convertView.getTag();
			}
			bindchildView(groupPosition, childPosition, isLastChild, holder, item);
			return convertView;
		}

		@Override
		public int getRealChildrenCount(int groupPosition) {
			// Always one child per group: the grid row.
			return 1;
		}

		@Override
		public BooksMarket getGroup(int groupPosition) {
			return items.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			BooksMarket item = getGroup(groupPosition);
			GroupHolder holder;
			if (convertView == null) {
				holder = new GroupHolder();
				convertView = inflater.inflate(R.layout.item_more_book_group, parent, false);
				holder.txtTitle = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(holder);
			} else {
				holder = (GroupHolder) convertView.getTag();
			}
			// The arrow points down for an expanded group and right for a collapsed one, following
			// the state the list passes in.
			ImageView parentImageViw = (ImageView) convertView.findViewById(R.id.iv_arrow);
			if (isExpanded){
				parentImageViw.setImageResource(R.drawable.jiantou_down);
			} else {
				parentImageViw.setImageResource(R.drawable.jiantou_right);
			}
			bindGroupView(groupPosition, isExpanded, item, holder);
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are positions, which stay valid because the adapter is replaced, not changed, on
			// reload.
			return true;
		}
		
		@Override
		public boolean isChildSelectable(int arg0, int arg1) {
			return true;
		}
		
		public void bindGroupView(int groupPosition, boolean isExpanded, BooksMarket item, GroupHolder holder) {
			holder.txtTitle.setText(item.name);
		}
		
		public void bindchildView(int groupPosition, final int childPosition, boolean isLastChild, ChildHolder holder, List<Books> item) {
			// A fresh MoreBookAdapter is set on each bind, so recycled rows show the right
			// category's books.
			holder.gvIsv.setAdapter(new MoreBookAdapter(mContext,item));
			holder.gvIsv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i,long l) {
					Books books = (Books) adapterView.getItemAtPosition(i);
					if(books != null) {
						BookUnitActivity.invoke(mContext,books.getBookID(),books.getQr_code(),books.name,books.is_collection,books.languages_id);
					}
					
				}
			});
			
		}

		public class ChildHolder {
			public GridViewInScrollView gvIsv;
			
		}
		
		public class GroupHolder {
			public TextView txtTitle;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends whichever analytics page is current: the category page until a search result has
		// been shown, the search page after.
		if(!isSearchResult) {
			MobclickAgent.onPageEnd("QBKC");
		} else {
			MobclickAgent.onPageEnd("QBKCSS");
		
		}
	}
}
