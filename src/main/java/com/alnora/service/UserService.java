/*
 * Reads and writes the loginUser and userlog tables, plus one text fix-up in book_detail, through
 * the SqlDatabase instance taken at construction. Login rows are inserted by save or saveUser and
 * changed by updates keyed either by row id or by uid. findUser and findCurrentUser read the first
 * row whose isUse is 1 and return an empty LoginUser when there is none. Log rows are written only
 * while AccountManager has a user. findUploadLog and deleteUserLog share the filter time earlier
 * than HyDateUtils.getToday(), so reading and then deleting on the same day touches the same rows.
 */
package com.alnora.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alnora.data.SqlDatabase;
import com.alnora.entity.LoginUser;
import com.alnora.entity.UserLog;
import com.alnora.util.HyDateUtils;
import com.alnora.zhijiao.android.domainmanager.AccountManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.videolan.vlc.MainApplication;

/**
 * 用户表相关操作
 */
public class UserService {

	/**
	 * Shared database helper from SqlDatabase.getInstance; every method opens its database through
	 * it.
	 */
	private SqlDatabase helper;

	public UserService(Context context) {
		this.helper = SqlDatabase.getInstance(context);
	}

	/**
	 * The fifth column is always written as 0, whatever the user object holds; update or
	 * updateChannelId set it later.
	 */
	public void save(LoginUser user) {
		SQLiteDatabase db = helper.getReadableDatabase();
		db.execSQL(
				"INSERT INTO loginUser ( userName , password,realName,loginCode,bindBaiduUserid) values(?,?,?,?,?)",
				new Object[] { user.getUserName(), user.getPassword(),
						user.getRealName(), user.getLoginCode(), 0 });
	}

	/**
	 * 保存用户信息
	 * 
	 * @param lu
	 */
	public void saveUser(LoginUser lu) {
		// A null phone or mail is stored as an empty string, so later reads give "" rather than
		// null for those two columns; realName and loginCode are not written here.
		SQLiteDatabase db = helper.getReadableDatabase();
		db.execSQL(
				"INSERT INTO loginUser (userName,password,oauth_token,nickname,openid,uid,isUse,phone,mail,checkTime) values(?,?,?,?,?,?,?,?,?,?)",
				new Object[] { lu.getUserName(), lu.getPassword(),
						lu.getOauth_token(), lu.getNickname(), lu.getOpenid(),
						lu.getUid(), lu.getIsUse(),
						lu.getPhone() == null ? "" : lu.getPhone(),
						lu.getMail() == null ? "" : lu.getMail(),lu.getCheckTime()});
	}

	/**
	 * 通过ID修改登录用户的信息
	 * 
	 * @param user
	 */
	public void update(LoginUser user) {
		// Matches on the row id, so the user must carry the id of an existing row; with no match
		// nothing changes.
		SQLiteDatabase db = helper.getReadableDatabase();
		db.execSQL(
				"update loginUser set userName=?,password=?,realName=?,loginCode=?,bindBaiduUserid=? where id=?",
				new Object[] { user.getUserName(), user.getPassword(),
						user.getRealName(), user.getLoginCode(),
						user.getBindBaiduUserid(), user.getId() });
	}
	
	/**
	 * 更新最后一次验证时间
	 * 
	 * @param uid
	 */
	public void updateCheckTime(String uid) {
		// Stores the current time in milliseconds since the epoch; findCurrentUser reads it back
		// with getLong.
		SQLiteDatabase db = helper.getReadableDatabase();
		db.execSQL("update loginUser set checkTime=? where uid=?",
				new Object[] { new Date().getTime(), uid });
	}
	
	/**
	 * 更新用户的channelID和userID
	 * @param userId
	 * @param channelId
	 * @param id
	 */
	public void updateChannelId(String userId,String channelId,int id){
		// Keyed by row id, unlike the uid-keyed updates below.
		SQLiteDatabase db = helper.getReadableDatabase();
		db.execSQL(
				"update loginUser set bindBaiduUserid=?,channelId=? where id=?",
				new Object[] {userId,channelId,id });
	}

	public void updateBaduflag(){
		// No where clause, so the flag is set on every row in the table.
		SQLiteDatabase db = helper.getReadableDatabase();
		db.execSQL(
				"update loginUser set baiduFlag=1 ");
	}
	
	/**
	 * 查找用户信息
	 * 
	 * @return
	 */
	public LoginUser findUser() {
		// Never returns null: with no active row every field keeps its default. Unlike
		// findCurrentUser it reads nickname but not checkTime.
		LoginUser lu = new LoginUser();
		Cursor cursor = helper.getReadableDatabase().rawQuery(
				"SELECT * FROM loginUser where isUse = '1' ", null);
		if (cursor.moveToFirst()) {
			lu.setUid(cursor.getString(cursor.getColumnIndex("uid")));
			lu.setOpenid(cursor.getString(cursor.getColumnIndex("openid")));
			lu.setOauth_token(cursor.getString(cursor
					.getColumnIndex("oauth_token")));
			lu.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
			lu.setPassword(cursor.getString(cursor.getColumnIndex("password")));
			lu.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
			lu.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
			lu.setMail(cursor.getString(cursor.getColumnIndex("mail")));
		}
		return lu;
	}

	/**
	 * 获取用户账号信息
	 * 
	 * @return
	 */
	public String getUserName() {
		String userName = "";
		Cursor cursor = helper.getReadableDatabase().rawQuery(
				"SELECT userName FROM loginUser limit 0,1 ", null);
		if (cursor.moveToFirst()) {
			userName = cursor.getString(cursor.getColumnIndex("userName"));
		}
		return userName;
	}

	/**
	 * 删除用户表信息
	 */
	public void delete() {
		// Removes every login row, active or not.
		helper.getReadableDatabase().execSQL("delete from loginUser ");
	}

	public LoginUser findCurrentUser() {
		// Same lookup as findUser, but fills checkTime instead of nickname.
		LoginUser lu = new LoginUser();
		Cursor cursor = helper.getReadableDatabase().rawQuery(
				"SELECT * FROM loginUser where isUse = 1", null);
		if (cursor.moveToFirst()) {
			lu.setUid(cursor.getString(cursor.getColumnIndex("uid")));
			lu.setOpenid(cursor.getString(cursor.getColumnIndex("openid")));
			lu.setOauth_token(cursor.getString(cursor
					.getColumnIndex("oauth_token")));
			lu.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
			lu.setPassword(cursor.getString(cursor.getColumnIndex("password")));
			lu.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
			lu.setMail(cursor.getString(cursor.getColumnIndex("mail")));
			lu.setCheckTime(cursor.getLong(cursor.getColumnIndex("checkTime")));
		}
		return lu;
	}

	public void updateIsUser(String uid) {
		SQLiteDatabase db = helper.getReadableDatabase();
		// Marks the user inactive, so findUser and findCurrentUser no longer return it.
		db.execSQL("update loginUser set isUse = '0' where uid = ? ",
				new String[] { uid });
	}

	public void updateNickName(String uid, String nickname) {
		SQLiteDatabase db = helper.getReadableDatabase();
		db.execSQL("update loginUser set nickname = ? where uid = ? ",
				new String[] { nickname, uid });
	}

	public void updateMail(String uid, String mail) {
		SQLiteDatabase db = helper.getReadableDatabase();
		db.execSQL("update loginUser set mail = ? where uid = ? ",
				new String[] { mail, uid });
	}

	public void saveUerLog(UserLog ul) {
		SQLiteDatabase db = helper.getReadableDatabase();
		// With no account user the log entry is dropped silently; the username column takes the
		// account id rather than the value in ul, and devicetype is always "android".
		if(AccountManager.getZhijiaoUserInfo()!=null){
			db.execSQL(
					"insert into userlog (username,event,sourcename,sourcetype,devicetype,imei,sysinfo,location) values(?,?,?,?,?,?,?,?)",
					new String[] { AccountManager.getZhijiaoUserInfo().id, ul.getEvent(), ul.getSourcename(), ul.getSourcetype(),
							"android", MainApplication.getIMEI(), ul.getSysinfo(), ul.getLocation() });
		}
		
	}

	public List<UserLog> findUploadLog() {
		SQLiteDatabase db = helper.getReadableDatabase();
		// time is compared with today's value from HyDateUtils, oldest first; no matching rows
		// gives an empty list.
		Cursor cursor = db
				.rawQuery(
						"select * from userlog where time < ? order by time asc",
						new String[] { HyDateUtils.getToday() });
		List<UserLog> l = new ArrayList<UserLog>();
		while (cursor.moveToNext()) {
			UserLog ul = new UserLog();
			ul.setEvent(cursor.getString(cursor.getColumnIndex("event")));
			ul.setSourcetype(cursor.getString(cursor
					.getColumnIndex("sourcetype")));
			ul.setLocation(cursor.getString(cursor.getColumnIndex("location")));
			ul.setSourcename(cursor.getString(cursor
					.getColumnIndex("sourcename")));
			ul.setDevicetype(cursor.getString(cursor
					.getColumnIndex("devicetype")));
			ul.setImei(cursor.getString(cursor.getColumnIndex("imei")));
			ul.setSysinfo(cursor.getString(cursor.getColumnIndex("sysinfo")));
			ul.setTime(cursor.getString(cursor.getColumnIndex("time")));
			ul.setUsername(cursor.getString(cursor.getColumnIndex("username")));
			l.add(ul);
		}
		cursor.close();
		return l;
	}

	/**
	 * 删除用户日志
	 */
	public void deleteUserLog() {
		SQLiteDatabase db = helper.getReadableDatabase();
		// Uses the same time filter as findUploadLog, so the rows it removes are those that call
		// returned on the same day.
		db.execSQL(" delete from userlog where time < ? ",
				new String[] { HyDateUtils.getToday() });
	}
	
	/**
	 * 把旧数据中的Listening修改为Reading，Viewing修改为Vocabulary
	 */
	public void updateOldData(){
		SQLiteDatabase db = helper.getReadableDatabase();
		// Each statement targets a different old value, so their order does not matter.
		db.execSQL(" update book_detail set text='Reading' where text=? ",
				new String[] { "Listening" });
		db.execSQL(" update book_detail set text='Vocabulary' where text=? ",
				new String[] { "Viewing" });
	}
	
	
}
