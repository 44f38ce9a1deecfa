/*
 * Shows book covers in a ViewPager and, when a cover is tapped, opens that book's unit list,
 * downloading the book's catalog first when local data is missing or stale. Pages wrap over the
 * view list by taking the position modulo its size; each page's ImageView gets its cover loaded
 * and a click listener tied to that book's id and version. The click handler checks sign-in,
 * stored units, network state and the saved version to pick a path. The download path posts to the
 * book detail endpoint and flattens the JSON tree into detail, role, sentence, dialogue and
 * unit-type lists. It saves them through YbjcService, records the version, then starts
 * DownloadService and SecondaryActivity, and it shares the ProgressDialog that the click handler
 * shows.
 */
package com.alnora.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alnora.DownloadService;
import com.alnora.entity.BookDetail;
import com.alnora.entity.BookDialogues;
import com.alnora.entity.BookRoles;
import com.alnora.entity.BookSentence;
import com.alnora.entity.Books;
import com.alnora.entity.UnitType;
import com.alnora.service.YbjcService;
import com.alnora.util.FucUtil;
import com.alnora.util.ToastUtil;
import com.alnora.zhijiao.android.domainmanager.AccountManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.videolan.vlc.MainApplication;
import org.videolan.vlc.gui.SecondaryActivity;

public class ViewPagerAdapter1 extends PagerAdapter {
	/**
	 * Page count reported to the ViewPager; it is set through setCount and is independent of the
	 * sizes of the two lists, so a count larger than the view list makes the pages repeat.
	 */
	int count = 0;
	/**
	 * Number of getItemPosition calls still to be answered with POSITION_NONE after the last
	 * notifyDataSetChanged.
	 */
	private int mChildCount = 0;
	/**
	 * Views shown as pages; instantiateItem casts each one to ImageView, so every entry must be an
	 * ImageView.
	 */
	List<View> list;
	Context context;
	/**
	 * Books matched to views by the same wrapped index, so it needs at least as many entries as
	 * the view list.
	 */
	List<Books> list1;
	public ImageLoader imageLoader;
	public DisplayImageOptions options;
	/**
	 * Holds the locally stored book units; the click handler asks it whether units exist, and the
	 * response handler writes all parsed lists through it.
	 */
	YbjcService ybService;
	/**
	 * Shown by the click handler before a download and dismissed by the response handler.
	 */
	ProgressDialog dialog;

	public ViewPagerAdapter1(Context context, List<View> list,
			List<Books> list1, ImageLoader imageLoader,
			DisplayImageOptions options, YbjcService ybService,
			ProgressDialog dialog) {
		this.list = list;
		this.context = context;
		this.list1 = list1;
		this.imageLoader = imageLoader;
		this.options = options;
		this.ybService = ybService;
		this.dialog = dialog;
	}

	@Override
	public void notifyDataSetChanged() {
		// Records how many existing pages must be rebuilt before the pager asks for positions;
		// setting it after the super call would leave the pages unchanged.
		mChildCount = getCount();
		super.notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {
		// Each of the next mChildCount calls reports the page as gone, which makes the ViewPager
		// destroy it and call instantiateItem again, so covers and click listeners are rebuilt
		// from the current lists; later calls fall back to the default answer.
		if (mChildCount > 0) {
			mChildCount--;
			return POSITION_NONE;
		}
		return super.getItemPosition(object);
	}

	// 返回要滑动的VIew的个数
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	// 来判断显示的是否是同一张图片，这里我们将两个参数相比较返回即可
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page view itself as its key, so identity comparison is
		// enough.
		return arg0 == arg1;
	}

	// PagerAdapter只缓存三张要显示的图片，如果滑动的图片超出了缓存的范围，就会调用这个方法，将图片销毁
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(list.get(position % list.size()));
	}

	// 当要显示的图片可以进行缓存的时候，会调用这个方法进行显示图片的初始化，我们将要显示的ImageView加入到ViewGroup中，然后作为返回值返回即可
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(list.get(position % list.size()), 0);
		// With three views, position 7 maps to index 1, so the view, cover, book id and version
		// all come from entry 1.
		final ImageView v = (ImageView) list.get(position % list.size());
		String url = list1.get(position % list.size()).getCover();
		final String bookid = list1.get(position % list.size()).getBookID();
		final String version = list1.get(position % list.size()).getVersion();
		// The cover is loaded asynchronously into the recycled ImageView each time the page is
		// instantiated.
		imageLoader.displayImage(url, v, options, null);
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing can be opened without a signed-in user; downloadBookDetail1 also reads
				// the user's token.
				if (AccountManager.getZhijiaoUserInfo() != null) {
					// Version saved by the last successful download of this book; the response
					// handler stores it through setBookVersion.
					String oldversion = MainApplication.getBookVersion(bookid);
					// True when units for this book are already stored locally.
					boolean t = ybService.hasBookUnit(bookid);
					boolean isnet = FucUtil.isNetworkConnected(context);
					// 已生成目录，但网络可用，且版本不一致
					if (t && isnet) {
						// books saved at sign-in carry no version: refetch those while online
						if (version == null || !version.equals(oldversion)) {
							t = false;
						}
					}

					// Example: offline with stored units opens the stored list even if it is
					// outdated; online with stored units and a matching version also opens
					// directly; online with a different version falls through to a fresh download.
					if (t) {
						// 启动下载服务，下载当前的单元
						if (!MainApplication.download) {
							// The service is only started when no download is flagged as running;
							// the extra asks it to check what needs downloading.
							Intent intent = new Intent();
							intent.setClass(context, DownloadService.class);
							Bundle bundle1 = new Bundle();
							bundle1.putBoolean("isCheckDownload", true);
							intent.putExtras(bundle1);
							context.startService(intent);
						}
						// SecondaryActivity reads the fragment name from the nested bundle to show
						// the unit list.
						Intent i = new Intent(context, SecondaryActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("fragment", "unitlist");
						i.putExtra("bundle", bundle);
						context.startActivity(i);
					} else if (isnet) {
						// The dialog is shown before the request. downloadBookDetail1 dismisses
						// it when the server answers or the request fails.
						dialog.show();
						downloadBookDetail1(bookid, version);
					} else {
						// No stored units and no network leave nothing to open, so only a toast is
						// shown.
						ToastUtil.show(context, "网络不可用，无法打开这本书！");
					}
				} else {
					// Shown when no signed-in user is found.
					ToastUtil.show(context, "请先登录系统！");
				}

			}
		});
		return v;
	}

	/**
	 * Fetches the catalog of one book version and stores it locally; the only shown caller runs it
	 * after a non-null user check, since the token is read from the signed-in user without a null
	 * check here.
	 */
	public void downloadBookDetail1(final String book_id, final String version) {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://bookapi.example/api/1/book/detail";
		RequestParams params = new RequestParams();
		params.put("book_version", version);
		params.put("bookId", book_id);
		// The current book id is recorded globally before the request is sent, whether or not it
		// succeeds.
		MainApplication.setBookid(book_id);
		params.put("oauth_token", AccountManager.getZhijiaoUserInfo().oauth_token);
		// Timeout in milliseconds; a request that exceeds it ends in onFailure.
		client.setTimeout(6000);
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					final JSONObject response) {
				response.toString();
				super.onSuccess(statusCode, headers, response);
				// Only HTTP 200 answers are parsed; any other success status leaves the dialog
				// open.
				if (statusCode == 200) {
					// One running counter numbers every entry in tree order across all units: a
					// first unit with one voice section holding two items gets 1, the section 2,
					// the items 3 and 4, and the next unit starts at 5.
					int sort = 1;
					try {
						// Code 0 carries the catalog in rs; codes 1, 2 and 101 only show a toast.
						if ("0".equals(response.getString("code"))) {
							JSONObject rs = response.getJSONObject("rs");
							// The id returned by the server is used for roles, sentences,
							// dialogues and the saved version, not the id passed in.
							String book_id = rs.getString("id");
							List<BookRoles> rolesList = new ArrayList<BookRoles>();
							// Roles are optional; each one is tagged with the returned book id.
							if (rs.has("palyroles")) {
								JSONArray palyroles = rs
										.getJSONArray("palyroles");
								for (int j = 0; j < palyroles.length(); j++) {
									BookRoles t = new BookRoles();
									t.setId(palyroles.getJSONObject(j)
											.getString("id"));
									t.setName(palyroles.getJSONObject(j)
											.getString("name"));
									t.setIcon_url(palyroles.getJSONObject(j)
											.getString("icon_url"));
									t.setBook_id(book_id);
									rolesList.add(t);
								}
							}
							// Any required key missing here or below makes getString or
							// getJSONArray throw, which skips every save, because saving starts
							// only after the whole tree is parsed.
							JSONArray unit = rs.getJSONArray("unit");
							List<BookDetail> list = new ArrayList<BookDetail>();
							List<UnitType> utlist = new ArrayList<UnitType>();
							List<BookSentence> bslist = new ArrayList<BookSentence>();
							List<BookDialogues> bdlist = new ArrayList<BookDialogues>();
							// Each unit becomes a level-0 entry with source type 5, followed by
							// the entries of its voice, test and vidio sections in that order.
							for (int i = 0; i < unit.length(); i++) {
								BookDetail bd = new BookDetail();
								bd.setName(unit.getJSONObject(i).getString(
										"text"));
								String utid=unit.getJSONObject(i).getString("id");
								bd.setId(utid);
								bd.setSort(sort++);
								bd.setParentId(unit.getJSONObject(i).getString(
										"p_id"));
								bd.setBook_id(unit.getJSONObject(i).getString(
										"book_id"));
								bd.setContent(unit.getJSONObject(i).getString(
										"content"));
								bd.setSourceType("5");
								bd.setCover(unit.getJSONObject(i).getString(
										"cover"));
								if (unit.getJSONObject(i).has("resource_name")) {
									bd.setResource_name(unit.getJSONObject(i)
											.getString("resource_name"));
								}
								bd.setResource_type(unit.getJSONObject(i)
										.getString("resource_type"));
								if (unit.getJSONObject(i).has("resource")) {
									bd.setSourceUrl(unit.getJSONObject(i)
											.getString("resource"));
								}

								bd.setLevel(0);
								list.add(bd);

								// A voice section adds one UnitType plus level-1 entries with
								// source type 2, each followed by its level-2 items.
								if (unit.getJSONObject(i).has("voice")) {
									JSONObject voice = unit.getJSONObject(i)
											.getJSONObject("voice");

									UnitType ut = new UnitType();
									ut.setId(voice.getString("tree_id"));
									ut.setUnit_id(utid);
									ut.setName(voice.getString("name"));
									ut.setZone_type("voice");
									ut.setStatus(voice.getString("status"));
									utlist.add(ut);

									JSONArray voice_list = voice
											.getJSONArray("children");
									// Level-1 ids come from tree_id, while level-2 items use id.
									for (int j = 0; j < voice_list.length(); j++) {
										BookDetail f2 = new BookDetail();// 获取child-2
										f2.setName(voice_list.getJSONObject(j)
												.getString("text"));
										f2.setId(voice_list.getJSONObject(j)
												.getString("tree_id"));
										f2.setParentId(voice_list
												.getJSONObject(j).getString(
														"tree_p_id"));
										f2.setSort(sort++);
										f2.setSourceType("2");
										f2.setLevel(1);
										f2.setContent(voice_list
												.getJSONObject(j).getString(
														"content"));
										f2.setText(voice_list.getJSONObject(j)
												.getString("text"));
										f2.setIstag(voice_list.getJSONObject(j)
												.getString("istag"));
										f2.setTag(voice_list.getJSONObject(j)
												.getString("tag"));
										f2.setBook_id(voice_list
												.getJSONObject(j).getString(
														"book_id"));
										f2.setZone_type("voice");
										list.add(f2);

										JSONArray content = voice_list
												.getJSONObject(j).getJSONArray(
														"children");
										for (int k = 0; k < content.length(); k++) {
											BookDetail f3 = new BookDetail();// 获取child-3
											f3.setName(content.getJSONObject(k)
													.getString("text"));
											f3.setSort(sort++);
											f3.setId(content.getJSONObject(k)
													.getString("id"));
											f3.setParentId(content
													.getJSONObject(k)
													.getString("tree_p_id"));
											f3.setSourceType("2");
											f3.setLevel(2);
											if (content.getJSONObject(k).has(
													"resource_size")) {
												f3.setSourceSize(content
														.getJSONObject(k)
														.getString(
																"resource_size"));
											}
											if (content.getJSONObject(k).has(
													"resource_time")) {
												f3.setSourceTime(content
														.getJSONObject(k)
														.getString(
																"resource_time"));
											}
											f3.setSourceUrl(content
													.getJSONObject(k)
													.getString("resource"));
											f3.setLrcUrl(content.getJSONObject(
													k).getString("srt"));
											f3.setContent(content.getJSONObject(
													k).getString("content"));
											f3.setIstag(content
													.getJSONObject(k).getString(
															"istag"));
											f3.setTag(content.getJSONObject(k)
													.getString("tag"));
											f3.setBook_id(content.getJSONObject(
													k).getString("book_id"));
											f3.setZone_type("voice");
											list.add(f3);
										}
									}
								}
								// A test section takes source types from each node's
								// resource_type; type 4 items carry dialogues and type 3 items
								// carry sentences.
								if (unit.getJSONObject(i).has("test")) {
									JSONObject test = unit.getJSONObject(i)
											.getJSONObject("test");
									UnitType ut = new UnitType();
									ut.setId(test.getString("tree_id"));
									ut.setUnit_id(utid);
									ut.setName(test.getString("name"));
									ut.setZone_type("test");
									ut.setStatus(test.getString("status"));
									utlist.add(ut);
									JSONArray test_list = test
											.getJSONArray("children");
									for (int j = 0; j < test_list.length(); j++) {
										BookDetail f2 = new BookDetail();
										f2.setName(test_list.getJSONObject(j)
												.getString("text"));
										f2.setId(test_list.getJSONObject(j)
												.getString("tree_id"));
										f2.setParentId(test_list
												.getJSONObject(j).getString(
														"tree_p_id"));
										f2.setSort(sort++);
										f2.setSourceType(test_list
												.getJSONObject(j).getString(
														"resource_type"));
										f2.setLevel(1);
										f2.setIstag(test_list.getJSONObject(j)
												.getString("istag"));
										f2.setTag(test_list.getJSONObject(j)
												.getString("tag"));
										f2.setBook_id(test_list.getJSONObject(j)
												.getString("book_id"));
										f2.setZone_type("test");
										list.add(f2);
										JSONArray content = test_list
												.getJSONObject(j).getJSONArray(
														"children");
										for (int k = 0; k < content.length(); k++) {
											BookDetail f3 = new BookDetail();
											f3.setName(content.getJSONObject(k)
													.getString("text"));
											f3.setSort(sort++);
											f3.setId(content.getJSONObject(k)
													.getString("id"));
											f3.setParentId(content
													.getJSONObject(k)
													.getString("tree_p_id"));
											String sourcetype = content
													.getJSONObject(k)
													.getString("resource_type");
											f3.setSourceType(sourcetype);
											f3.setLevel(2);
											f3.setIstag(content
													.getJSONObject(k).getString(
															"istag"));
											f3.setTag(content.getJSONObject(k)
													.getString("tag"));
											f3.setBook_id(content.getJSONObject(
													k).getString("book_id"));
											// Dialogue items store their roles array as a JSON
											// string together with the dialogue size.
											if ("4".equals(sourcetype)) {
												f3.setRoles(content
														.getJSONObject(k)
														.getJSONArray("roles")
														.toString());
												f3.setDialogue_size(content
														.getJSONObject(k)
														.getString(
																"dialogue_size"));
											}
											f3.setZone_type("test");
											list.add(f3);

											// The item entry is added to the list before its
											// dialogue lines are parsed.
											if ("4".equals(sourcetype)) {
												JSONArray content1 = content
														.getJSONObject(k)
														.getJSONArray(
																"dialogues");
												for (int cpd = 0; cpd < content1
														.length(); cpd++) {
													// dialogues is an array of arrays; each inner array
													// is one group of lines.
													JSONArray sentencelist = (JSONArray) content1
															.get(cpd);
													for (int sent = 0; sent < sentencelist
															.length(); sent++) {
														BookDialogues bds = new BookDialogues();
														bds.setSentence_time(sentencelist
																.getJSONObject(
																		sent)
																.getString(
																		"sentence_time"));
														if (sentencelist
																.getJSONObject(
																		sent)
																.has("resource_name")) {
															bds.setResource_name(sentencelist
																	.getJSONObject(
																			sent)
																	.getString(
																			"resource_name"));
														}
														if (sentencelist
																.getJSONObject(
																		sent)
																.has("resource_size")) {
															bds.setResource_size(sentencelist
																	.getJSONObject(
																			sent)
																	.getString(
																			"resource_size"));
														}
														bds.setResource(sentencelist
																.getJSONObject(
																		sent)
																.getString(
																		"resource"));
														bds.setDialogue_content(sentencelist
																.getJSONObject(
																		sent)
																.getString(
																		"dialogue_content"));
														bds.setRole_id(sentencelist
																.getJSONObject(
																		sent)
																.getString(
																		"role_id"));
														bds.setCatalog_id(sentencelist
																.getJSONObject(
																		sent)
																.getString(
																		"catalog_id"));
														// Every line in the inner array at index 2 gets
														// group id "2", so lines keep their grouping when
														// stored.
														bds.groupid = cpd + "";
														bds.setBook_id(book_id);
														bdlist.add(bds);
													}
												}
											}
											// Sentence items read a list of sentence objects, each
											// with its Chinese text and a catalog id.
											if ("3".equals(sourcetype)) {
												JSONArray sentencelist = content
														.getJSONObject(k)
														.getJSONArray(
																"sentences");
												for (int sent = 0; sent < sentencelist
														.length(); sent++) {
													BookSentence bs = new BookSentence();
													bs.setSentence_time(sentencelist
															.getJSONObject(sent)
															.getString(
																	"sentence_time"));
													if (sentencelist
															.getJSONObject(sent)
															.has("resource_name")) {
														bs.setResource_name(sentencelist
																.getJSONObject(
																		sent)
																.getString(
																		"resource_name"));
													}
													if (sentencelist
															.getJSONObject(sent)
															.has("resource_size")) {
														bs.setResource_size(sentencelist
																.getJSONObject(
																		sent)
																.getString(
																		"resource_size"));
													}
													bs.setResource(sentencelist
															.getJSONObject(sent)
															.getString(
																	"resource"));
													bs.setSententce_content(sentencelist
															.getJSONObject(sent)
															.getString(
																	"sententce_content"));
													bs.setCatalog_id(sentencelist
															.getJSONObject(sent)
															.getString(
																	"catalog_id"));
													bs.sentence_chinese = sentencelist
															.getJSONObject(sent)
															.getString(
																	"sentence_chinese");
													bs.setBook_id(book_id);
													bslist.add(bs);
												}
											}
										}
									}
								}
								// The vidio section's UnitType takes its zone type from the JSON,
								// while its detail entries are stored with zone type vidio.
								if (unit.getJSONObject(i).has("vidio")) {
									JSONObject vidio = unit.getJSONObject(i)
											.getJSONObject("vidio");
									UnitType ut = new UnitType();
									ut.setId(vidio.getString("tree_id"));
									ut.setUnit_id(utid);
									ut.setName(vidio.getString("name"));
									ut.setZone_type(vidio
											.getString("zone_type"));
									ut.setStatus(vidio.getString("status"));
									utlist.add(ut);
									JSONArray vidio_list = vidio
											.getJSONArray("children");
									for (int j = 0; j < vidio_list.length(); j++) {
										BookDetail f2 = new BookDetail();// 获取child-2
										f2.setName(vidio_list.getJSONObject(j)
												.getString("text"));
										f2.setId(vidio_list.getJSONObject(j)
												.getString("tree_id"));
										f2.setParentId(vidio_list
												.getJSONObject(j).getString(
														"tree_p_id"));
										f2.setSort(sort++);
										// Level-1 video entries have fixed source type 1 and carry
										// a cover; their level-2 items take the type from
										// resource_type.
										f2.setSourceType("1");
										f2.setLevel(1);
										f2.setContent(vidio_list.getJSONObject(
												j).getString("content"));
										f2.setIstag(vidio_list.getJSONObject(j)
												.getString("istag"));
										f2.setTag(vidio_list.getJSONObject(j)
												.getString("tag"));
										f2.setBook_id(vidio_list
												.getJSONObject(j).getString(
														"book_id"));
										f2.setCover(vidio_list.getJSONObject(j)
												.getString("cover"));
										f2.setZone_type("vidio");
										list.add(f2);
										JSONArray content = vidio_list
												.getJSONObject(j).getJSONArray(
														"children");
										for (int k = 0; k < content.length(); k++) {
											BookDetail f3 = new BookDetail();// 获取child-3
											f3.setName(content.getJSONObject(k)
													.getString("text"));
											f3.setSort(sort++);
											f3.setId(content.getJSONObject(k)
													.getString("id"));
											f3.setParentId(content
													.getJSONObject(k)
													.getString("tree_p_id"));
											f3.setSourceType(content
													.getJSONObject(k)
													.getString("resource_type"));
											f3.setLevel(2);
											if (content.getJSONObject(k).has(
													"resource_size")) {
												f3.setSourceSize(content
														.getJSONObject(k)
														.getString(
																"resource_size"));
											}
											if (content.getJSONObject(k).has(
													"resource_time")) {
												f3.setSourceTime(content
														.getJSONObject(k)
														.getString(
																"resource_time"));
											}
											f3.setSourceUrl(content
													.getJSONObject(k)
													.getString("resource"));
											f3.setLrcUrl(content.getJSONObject(
													k).getString("srt"));
											f3.setContent(content.getJSONObject(
													k).getString("content"));
											f3.setIstag(content
													.getJSONObject(k).getString(
															"istag"));
											f3.setTag(content.getJSONObject(k)
													.getString("tag"));
											f3.setBook_id(content.getJSONObject(
													k).getString("book_id"));
											f3.setZone_type("vidio");
											list.add(f3);
										}
									}
								}
							}
							// Each list is saved only when non-empty, so a unit without sections
							// still saves its details but no unit types.
							if (list.size() > 0) {
								ybService.saveBookDetail1(list);
							}
							if (rolesList.size() > 0) {
								ybService.saveBookRoles(rolesList);
							}
							if (bslist.size() > 0) {
								ybService.saveBookSentence(bslist, book_id);
							}
							if (bdlist.size() > 0) {
								ybService.saveBookDialogues(bdlist, book_id);
							}
							if (utlist.size() > 0) {
								ybService.saveUnitType(utlist);
							}
							// Records the requested version under the returned id; the click
							// handler compares this value on the next tap.
							MainApplication.setBookVersion(book_id, version);

							// 启动第一层页面(unitlist)
							Intent intent = new Intent();
							// Unlike the click handler, this path starts DownloadService without
							// checking MainApplication.download.
							intent.setClass(context, DownloadService.class);
							Bundle bundle1 = new Bundle();
							bundle1.putBoolean("isCheckDownload", true);
							intent.putExtras(bundle1);
							context.startService(intent);
							Intent i = new Intent(context,
									SecondaryActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("fragment", "unitlist");
							i.putExtra("bundle", bundle);
							// The dialog is closed before the unit list opens.
							dialog.dismiss();
							context.startActivity(i);
						} else if ("1".equals(response.getString("code"))) {
							ToastUtil.show(context, "返回数据错误，返回值为：code=1");
						} else if ("2".equals(response.getString("code"))) {
							ToastUtil.show(context, "返回数据错误，返回值为：code=2");
						} else if ("101".equals(response.getString("code"))) {
							ToastUtil.show(context,
									response.getString("msg"));
						}
						// Runs for every code; on the success path the dialog was already
						// dismissed above.
						dialog.dismiss();
						
					} catch (Exception e) {
						e.printStackTrace();
						// Logs how far the sort counter got, which shows roughly where parsing
						// stopped.
						Log.e("----", sort+"---");
					}

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				// The same timeout toast is shown for every failure, whatever the status or cause.
				dialog.dismiss();
				ToastUtil.show(context, "服务器连接超时");
			}
		});
	}
}
