/*
 * Opens a textbook for the signed-in user, either from units already stored on the device or by
 * fetching the book's detail tree from the server first. downLoadBookDetail checks login and
 * activation and compares the server's book version with the stored one to choose a path.
 * downloadBookDetail2 flattens the response into BookDetail rows plus unit types, roles, sentences
 * and dialogues, and saves them through YbjcService. Both paths end the same way: they start
 * DownloadService with isCheckDownload and open SecondaryActivity on the "unitlist" fragment. The
 * stored version in MainApplication is updated only after a successful save, so a failed fetch is
 * retried the next time the book is opened.
 */
package com.alnora.zhijiao.android.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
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
import com.alnora.util.UUIDUtil;
import com.alnora.zhijiao.android.activity.ZhijiaoBookActiveitActivity;
import com.alnora.zhijiao.android.activity.ZhijiaoBookPayConfirmActivity;
import com.alnora.zhijiao.android.activity.ZhijiaoLoginActivity;
import com.alnora.zhijiao.android.activity.ZhijiaoMoreBookActivity;
import com.alnora.zhijiao.android.activity.ZhijiaoPayResultActivity;
import com.alnora.zhijiao.android.domainmanager.AccountManager;
import com.alnora.zhijiao.android.wxapi.WXPayEntryActivity;
import com.alnora.zhijiao.android.zhijiaoutil.CommonUtil;
import com.alnora.zhijiao.android.zhijiaoutil.ControlActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.videolan.vlc.MainApplication;
import org.videolan.vlc.gui.SecondaryActivity;

/**
 * Holds only static methods; callers pass in the context, dialog and service, so the class keeps
 * no state of its own.
 */
public class DownBookDetail {
	/**
	 * Entry point for opening a book. books must be non-null once a user is signed in, because
	 * is_activate is read from it. The progress dialog is shown only when a network fetch is
	 * started.
	 */
	public static void downLoadBookDetail(final ProgressDialog dialog, final Context pcontext,
			YbjcService ybService, final String book_id,final String version,final Books books) {
		// With no user info, the method opens the login screen and shows a toast, and does nothing
		// else.
		if(AccountManager.getZhijiaoUserInfo()!=null){
			// Only the exact string "false" sends the user to activation; any other value,
			// including null, is treated as activated.
			if("false".equals(books.is_activate)){
				ZhijiaoBookActiveitActivity.invoke(pcontext, books,"");
			}else{
				// The version saved by the last successful fetch, compared below with the version
				// the caller supplies.
				String oldversion=MainApplication.getBookVersion(book_id);
				// t starts as "units for this book are already stored locally" and decides between
				// the local path and the fetch path.
				boolean t = ybService.hasBookUnit(book_id);
				boolean isnet=FucUtil.isNetworkConnected(pcontext) ;
				// a changed book version forces the detail to be fetched again
				if (t&&isnet&&!TextUtils.isEmpty(version)&&!version.equals(oldversion)) {
					t=false;
				}
					// Both book id fields are set before either branch, so the local path and the
					// asynchronous fetch both run with this book recorded as current.
					MainApplication.setBookid(book_id);
					MainApplication.setBookid1(book_id);
					// Local path: starts DownloadService with isCheckDownload true, then opens
					// SecondaryActivity with the fragment name inside a nested bundle under the
					// key "bundle". The success handler below launches the same two things.
					if (t) {
						Intent intent = new Intent();
						intent.setClass(pcontext, DownloadService.class);
						Bundle bundle1 = new Bundle();
						bundle1.putBoolean("isCheckDownload", true);
						intent.putExtras(bundle1);
						pcontext.startService(intent);
						Intent i= new Intent(pcontext,SecondaryActivity.class);
						Bundle bundle=new Bundle();
						bundle.putString("fragment","unitlist");
						i.putExtra("bundle", bundle);
						pcontext.startActivity(i);
					} else {
							// No usable local data, so a network connection is required. The
							// dialog shown here is dismissed in both HTTP callbacks.
							if (isnet) {
								dialog.show();
								downloadBookDetail2(dialog,pcontext,ybService,book_id,version);
							} else {
								ToastUtil.show(pcontext, "网络不可用，无法打开这本书！");
							}
					}	
			}
		}else{
			ZhijiaoLoginActivity.invoke(pcontext);
			ToastUtil.show(pcontext, "请先登录系统！");}
	}
	/**
	 * Posts the version, book id and OAuth token, then parses the reply. The user info must be
	 * non-null (it is dereferenced for the token), which downLoadBookDetail guarantees.
	 */
	private static void downloadBookDetail2(final ProgressDialog dialog,final Context pcontext,
			final YbjcService ybService, final String book_id,final String version) {
		AsyncHttpClient client = new AsyncHttpClient();
		// Every request carries the device UUID, OS and app version as headers.
		client.addHeader("registrationid", UUIDUtil.getLocalUUID());
		client.addHeader("os", "android");
		client.addHeader("appversion", CommonUtil.getVersionName());
		final String url="https://bookapi.example/api/1/book/detail";
		
		RequestParams params = new RequestParams();
		params.put("book_version",version);
		params.put("bookId", book_id);
		params.put("oauth_token", AccountManager.getZhijiaoUserInfo().oauth_token);
		// Timeout of 6000 ms; a timeout ends in onFailure below.
		client.setTimeout(6000);
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				response.toString();
				super.onSuccess(statusCode, headers, response);
					// Dismissed before any status check, so the dialog closes on every success
					// callback, even when parsing later fails.
					if(dialog!=null){
						dialog.dismiss();
					}
					// Only status 200 is parsed; any other success status leaves the screen
					// unchanged.
					if (statusCode == 200) {
						// One counter shared by all levels gives a depth-first order. Example:
						// unit A gets 1, its two voice children 2 and 3, their leaves follow, and
						// unit B continues from the next number.
						int sort=1;
						try {
							// Code "0" is success; "1", "2" and "101" have their own handling
							// below; any other code is ignored silently.
							if ("0".equals(response.getString("code"))) {
								JSONObject rs = response.getJSONObject("rs");
								// This local book_id hides the parameter. The id returned by the
								// server is used for roles, sentences, dialogues and the version
								// saved later.
								String book_id=rs.getString("id");
									List<BookRoles> rolesList=new ArrayList<BookRoles>();
									// Roles are optional; without "palyroles" no roles are saved.
									if(rs.has("palyroles")){
										JSONArray palyroles=rs.getJSONArray("palyroles");
										for (int j = 0; j < palyroles.length(); j++) {
											BookRoles t=new BookRoles();
											t.setId(palyroles.getJSONObject(j).getString("id"));
											t.setName(palyroles.getJSONObject(j).getString("name"));
											t.setIcon_url(palyroles.getJSONObject(j).getString("icon_url"));
											t.setBook_id(book_id);
											rolesList.add(t);
										}
									}				
								// "unit" is required. A missing key throws, and the catch below
								// stops everything before any save, because all saves come after
								// the loop.
								JSONArray unit = rs.getJSONArray("unit");
								List<BookDetail> list = new ArrayList<BookDetail>();
								List<UnitType> utlist = new ArrayList<UnitType>();
								List<BookSentence> bslist=new ArrayList<BookSentence>();
								List<BookDialogues> bdlist=new ArrayList<BookDialogues>();
								// Each unit becomes a level-0 row with source type "5". Optional
								// "voice", "test" and "vidio" sections each add one UnitType plus
								// level-1 and level-2 rows.
								for (int i = 0; i < unit.length(); i++) {
									BookDetail bd = new BookDetail();
									bd.setName(unit.getJSONObject(i).getString("text"));
									String utid = unit.getJSONObject(i).getString("id");
									bd.setId(utid);
									bd.setSort(sort);
									sort++;
									bd.setParentId(unit.getJSONObject(i).getString("p_id"));
									bd.setBook_id(unit.getJSONObject(i).getString("book_id"));
									bd.setContent(unit.getJSONObject(i).getString("content"));
									bd.setSourceType("5");
									bd.setCover(unit.getJSONObject(i).getString("cover"));
									// Only resource_name and resource are optional here. Every
									// other getString throws on a missing key, which aborts the
									// whole parse.
									if(unit.getJSONObject(i).has("resource_name")){
										bd.setResource_name(unit.getJSONObject(i).getString("resource_name"));
									}
									bd.setResource_type(unit.getJSONObject(i).getString("resource_type"));
									if(unit.getJSONObject(i).has("resource")){
										bd.setSourceUrl(unit.getJSONObject(i).getString("resource"));
									}
									bd.setLevel(0);
									list.add(bd);
									// Voice section: level-1 rows take their id from tree_id,
									// while their level-2 children take theirs from "id". Both use
									// the fixed source type "2" and carry resource, subtitle and
									// size/time fields.
									if (unit.getJSONObject(i).has("voice")) {
										JSONObject voice = unit.getJSONObject(i).getJSONObject("voice");
										UnitType ut = new UnitType();
										ut.setId(voice.getString("tree_id"));
										ut.setUnit_id(utid);
										ut.setName(voice.getString("name"));
										ut.setZone_type("voice");
										ut.setStatus(voice.getString("status"));
										utlist.add(ut);
										JSONArray voice_list = voice.getJSONArray("children");
										for (int j = 0; j < voice_list.length(); j++) {
											BookDetail f2 = new BookDetail();
											f2.setName(voice_list.getJSONObject(j).getString("text"));
											f2.setId(voice_list.getJSONObject(j).getString("tree_id"));
											f2.setParentId(voice_list.getJSONObject(j).getString("tree_p_id"));
											f2.setSort(sort);
											sort++;
											f2.setSourceType("2");
											f2.setLevel(1);
											f2.setContent(voice_list.getJSONObject(j).getString("content"));
											f2.setText(voice_list.getJSONObject(j).getString("text"));
											f2.setIstag(voice_list.getJSONObject(j).getString("istag"));
											f2.setTag(voice_list.getJSONObject(j).getString("tag"));
											f2.setBook_id(voice_list.getJSONObject(j).getString("book_id"));
											f2.setZone_type("voice");
											list.add(f2);
											JSONArray content = voice_list.getJSONObject(j).getJSONArray("children");
											for (int k = 0; k < content.length(); k++) {
												BookDetail f3 = new BookDetail();
												f3.setName(content.getJSONObject(k).getString("text"));
												f3.setSort(sort);
												sort++;
												f3.setId(content.getJSONObject(k).getString("id"));
												f3.setParentId(content.getJSONObject(k).getString("tree_p_id"));
												f3.setSourceType("2");
												f3.setLevel(2);
												if(content.getJSONObject(k).has("resource_size")){
													f3.setSourceSize(content.getJSONObject(k).getString("resource_size"));
												}
												if(content.getJSONObject(k).has("resource_time")){
													f3.setSourceTime(content.getJSONObject(k).getString("resource_time"));
												}
												f3.setSourceUrl(content.getJSONObject(k).getString("resource"));
												f3.setLrcUrl(content.getJSONObject(k).getString("srt"));
												f3.setContent(content.getJSONObject(k).getString("content"));
												f3.setIstag(content.getJSONObject(k).getString("istag"));
												f3.setTag(content.getJSONObject(k).getString("tag"));
												f3.setBook_id(content.getJSONObject(k).getString("book_id"));
												f3.setZone_type("voice");
												list.add(f3);
											}
										}
									}
									// Test section: source types come from the server's
									// resource_type, unlike voice. Leaves of type "4" bring
									// dialogues and leaves of type "3" bring sentences.
									if (unit.getJSONObject(i).has("test")) {
										JSONObject test = unit.getJSONObject(i).getJSONObject("test");
										UnitType ut1 = new UnitType();
										ut1.setId(test.getString("tree_id"));
										ut1.setUnit_id(utid);
										ut1.setName(test.getString("name"));
										ut1.setZone_type("test");
										ut1.setStatus(test.getString("status"));
										utlist.add(ut1);
										JSONArray test_list = test.getJSONArray("children");
										for (int j = 0; j < test_list.length(); j++) {
											BookDetail f2 = new BookDetail();
											f2.setName(test_list.getJSONObject(j).getString("text"));
											f2.setId(test_list.getJSONObject(j).getString("tree_id"));
											f2.setParentId(test_list.getJSONObject(j).getString("tree_p_id"));
											f2.setSort(sort);
											sort++;
											f2.setSourceType(test_list.getJSONObject(j).getString("resource_type"));
											f2.setLevel(1);
											f2.setIstag(test_list.getJSONObject(j).getString("istag"));
											f2.setTag(test_list.getJSONObject(j).getString("tag"));
											f2.setBook_id(test_list.getJSONObject(j).getString("book_id"));
											f2.setZone_type("test");
											list.add(f2);
											JSONArray content = test_list.getJSONObject(j).getJSONArray("children");
											for (int k = 0; k < content.length(); k++) {
												BookDetail f3 = new BookDetail();
												f3.setName(content.getJSONObject(k).getString("text"));
												f3.setSort(sort);
												sort++;
												f3.setId(content.getJSONObject(k).getString("id"));
												f3.setParentId(content.getJSONObject(k).getString("tree_p_id"));
												String sourcetype=content.getJSONObject(k).getString("resource_type");
												f3.setSourceType(sourcetype);
												f3.setLevel(2);
												f3.setIstag(content.getJSONObject(k).getString("istag"));
												f3.setTag(content.getJSONObject(k).getString("tag"));
												f3.setBook_id(content.getJSONObject(k)
														.getString("book_id"));
												// Roles are stored as the raw JSON array text, not
												// parsed into BookRoles.
												if("4".equals(sourcetype)){
													f3.setRoles(content.getJSONObject(k).getJSONArray("roles").toString());
													f3.setDialogue_size(content.getJSONObject(k).getString("dialogue_size"));
												}
												f3.setZone_type("test");
												list.add(f3);
												if("4".equals(sourcetype)){
													// dialogues is an array of arrays. Each inner array
													// is one group, and groupid is that group's outer
													// index as a string; the second group, for example,
													// gets "1".
													JSONArray content1=content.getJSONObject(k).getJSONArray("dialogues");
													for(int cpd=0;cpd<content1.length();cpd++){
														// A non-array element throws ClassCastException,
														// which the catch below handles like any parse
														// error.
														JSONArray sentencelist=(JSONArray) content1.get(cpd);
														for(int sent=0;sent<sentencelist.length();sent++){
															BookDialogues bds=new BookDialogues();
															bds.setSentence_time(sentencelist.getJSONObject(sent).getString("sentence_time"));
															if(sentencelist.getJSONObject(sent).has("resource_name")){
																bds.setResource_name(sentencelist.getJSONObject(sent).getString("resource_name"));
															}
															if(sentencelist.getJSONObject(sent).has("resource_size")){
																bds.setResource_size(sentencelist.getJSONObject(sent).getString("resource_size"));
															}
															bds.setResource(sentencelist.getJSONObject(sent).getString("resource"));
															bds.setDialogue_content(sentencelist.getJSONObject(sent).getString("dialogue_content"));
															bds.setRole_id(sentencelist.getJSONObject(sent).getString("role_id"));
															bds.setCatalog_id(sentencelist.getJSONObject(sent).getString("catalog_id"));
															bds.groupid=cpd+"";											
															bds.setBook_id(book_id);
															bdlist.add(bds);
														}
													}
												}
												// Sentences form a flat list on the leaf, each tied
												// to the server's book id.
												if("3".equals(sourcetype)){
													JSONArray sentencelist=content.getJSONObject(k).getJSONArray("sentences");
													for(int sent=0;sent<sentencelist.length();sent++){
														BookSentence bs=new BookSentence();
														bs.setSentence_time(sentencelist.getJSONObject(sent).getString("sentence_time"));								
														if(sentencelist.getJSONObject(sent).has("resource_name")){
															bs.setResource_name(sentencelist.getJSONObject(sent).getString("resource_name"));
														}
														if(sentencelist.getJSONObject(sent).has("resource_size")){
															bs.setResource_size(sentencelist.getJSONObject(sent).getString("resource_size"));
														}
														bs.setResource(sentencelist.getJSONObject(sent).getString("resource"));
														bs.setSententce_content(sentencelist.getJSONObject(sent).getString("sententce_content"));
														bs.setCatalog_id(sentencelist.getJSONObject(sent).getString("catalog_id"));
														bs.sentence_chinese=sentencelist.getJSONObject(sent).getString("sentence_chinese");
														bs.setBook_id(book_id);
														bslist.add(bs);
													}
												}
											}
										}
									}
									// Video section: the UnitType zone comes from the server's
									// zone_type, but the rows are tagged "vidio". Level-1 rows use
									// source type "1", and level-2 rows take resource_type from
									// the server.
									if (unit.getJSONObject(i).has("vidio")) {
										JSONObject vidio = unit.getJSONObject(i).getJSONObject("vidio");
										UnitType ut2 = new UnitType();
										ut2.setId(vidio.getString("tree_id"));
										ut2.setUnit_id(utid);
										ut2.setName(vidio.getString("name"));
										ut2.setZone_type(vidio.getString("zone_type"));
										ut2.setStatus(vidio.getString("status"));
										utlist.add(ut2);
										JSONArray vidio_list = vidio.getJSONArray("children");
										for (int j = 0; j < vidio_list.length(); j++) {
											BookDetail f2 = new BookDetail();
											f2.setName(vidio_list.getJSONObject(j).getString("text"));
											f2.setId(vidio_list.getJSONObject(j).getString("tree_id"));				
											f2.setParentId(vidio_list.getJSONObject(j).getString("tree_p_id"));	
											f2.setSort(sort);
											sort++;
											f2.setSourceType("1");
											f2.setLevel(1);
											f2.setContent(vidio_list.getJSONObject(j).getString("content"));
											f2.setIstag(vidio_list.getJSONObject(j).getString("istag"));
											f2.setTag(vidio_list.getJSONObject(j).getString("tag"));
											f2.setBook_id(vidio_list.getJSONObject(j).getString("book_id"));
											f2.setCover(vidio_list.getJSONObject(j).getString("cover"));
											f2.setZone_type("vidio");
											list.add(f2);
											JSONArray content = vidio_list.getJSONObject(j).getJSONArray("children");
											for (int k = 0; k < content.length(); k++) {
												BookDetail f3 = new BookDetail();
												f3.setName(content.getJSONObject(k).getString("text"));
												f3.setSort(sort);
												sort++;
												f3.setId(content.getJSONObject(k).getString("id"));		
												f3.setParentId(content.getJSONObject(k).getString("tree_p_id"));
												f3.setSourceType(content.getJSONObject(k).getString("resource_type"));
												f3.setLevel(2);
												if(content.getJSONObject(k).has("resource_size")){
													f3.setSourceSize(content.getJSONObject(k).getString("resource_size"));
												}
												if(content.getJSONObject(k).has("resource_time")){
													f3.setSourceTime(content.getJSONObject(k).getString("resource_time"));
												}
												f3.setSourceUrl(content.getJSONObject(k).getString("resource"));
												f3.setLrcUrl(content.getJSONObject(k).getString("srt"));
												f3.setContent(content.getJSONObject(k).getString("content"));
												f3.setIstag(content.getJSONObject(k).getString("istag"));
												f3.setTag(content.getJSONObject(k).getString("tag"));
												f3.setBook_id(content.getJSONObject(k).getString("book_id"));
												f3.setZone_type("vidio");
												list.add(f3);
											}
										}
									}
								}
								// Only non-empty lists are saved, in this order: details, roles,
								// sentences, dialogues, unit types. Sentences and dialogues are
								// saved together with the book id.
								if(list.size()>0){
									ybService.saveBookDetail1(list);
								}
								if(rolesList.size()>0){
									ybService.saveBookRoles(rolesList);
								}
								if(bslist.size()>0){
									ybService.saveBookSentence(bslist, book_id);
								}
								if(bdlist.size()>0){
									ybService.saveBookDialogues(bdlist, book_id);
								}
								if(utlist.size()>0){
									ybService.saveUnitType(utlist);
								}
								// After saving, the same service start and unit-list launch as the
								// local path.
								Intent intent = new Intent();
								intent.setClass(pcontext, DownloadService.class);
								Bundle bundle1 = new Bundle();
								bundle1.putBoolean("isCheckDownload", true);
								intent.putExtras(bundle1);
								pcontext.startService(intent);
								// The version is stored only here, after the saves, pairing the
								// server's book id with the version that was requested.
								MainApplication.setBookVersion(book_id, version);
								Intent i= new Intent(pcontext,SecondaryActivity.class);
								Bundle bundle=new Bundle();
								bundle.putString("fragment","unitlist");
								i.putExtra("bundle", bundle);
								pcontext.startActivity(i);
								// Closes the payment, catalogue, purchase-confirm, activation and
								// pay-result screens that can lead to this point.
								ControlActivity.closeActivity(WXPayEntryActivity.class);
								ControlActivity.closeActivity(ZhijiaoMoreBookActivity.class);
								ControlActivity.closeActivity(ZhijiaoBookPayConfirmActivity.class);
								ControlActivity.closeActivity(ZhijiaoBookActiveitActivity.class);
								ControlActivity.closeActivity(ZhijiaoPayResultActivity.class);
							}  else if ("1".equals(response.getString("code"))) {
								// Code 1 only shows a toast; nothing is saved.
								ToastUtil.show(pcontext, "返回数据错误，返回值为：code=1");
							} else if ("2".equals(response.getString("code"))) {
								// Code 2 clears the account and opens the login screen.
								ToastUtil.show("需要重新登录");
								AccountManager.userLogout();
								Intent intent = new Intent(pcontext,ZhijiaoLoginActivity.class);
								pcontext.startActivity(intent);
							}else if("101".equals(response.getString("code"))){
								// Code 101 shows the server's own message.
								ToastUtil.show(pcontext,response.getString("msg"));
							}
						} catch (Exception e) {
							// Parse failures are only logged, with the sort counter reached so
							// far. The user sees no message, and no data or version is saved.
							e.printStackTrace();
							Log.e("----", ""+sort+"---");
						}
					}
				}
				// Dismisses the dialog and shows a connection-timeout toast for every failure
				// delivered to this overload, whatever its cause.
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
					super.onFailure(statusCode, headers, responseBody, e);
					if(dialog!=null){
						dialog.dismiss();
					}
					ToastUtil.show(pcontext, "服务器连接超时");
				}
		});
	}
}
