/*
 * Keeps the signed-in account's state in the SharePCach key-value store: login ticket fields, the
 * saved username and password, and a user profile serialized to JSON through CommonUtil. Each
 * value lives under a fixed string key, so a value written by one method is read back only by its
 * partner method using the same key. The profile is also held in the static mUserInfo, loaded from
 * the store on first read and written back on each change. userLogout clears that field and
 * removes the ticket, profile and MBook keys, but leaves the username and pwd keys in place.
 */
package com.alnora.zhijiao.android.domainmanager;

import com.alnora.zhijiao.android.domain.LoginTicketInfo;
import com.alnora.zhijiao.android.domain.ZhijiaoUserInfo;
import com.alnora.zhijiao.android.zhijiaoutil.CommonUtil;
import com.alnora.zhijiao.android.zhijiaoutil.SharePCach;

public class AccountManager {

	/**
	 * A null info is ignored, so the previously stored ticket values stay as they were.
	 */
	public static void updateTickitInfo(LoginTicketInfo info){
		if(info != null){
			SharePCach.saveStringCach("grantingTicket", info.grantingTicket);
			SharePCach.saveStringCach("serviceTicket", info.serviceTicket);
			SharePCach.saveLongCach("tgtExpiredTime", info.tgtExpiredTime);
		}
		
	}
	
	public static void saveUserNameAndPwd(String mobile,String userPwd){
		SharePCach.saveStringCach("username", mobile);
		SharePCach.saveStringCach("pwd", userPwd);
	}
	
	public static String getUserName(){
		return SharePCach.loadStringCach("username"); 
	}
	
	public static String getUserPwd(){
		return SharePCach.loadStringCach("pwd"); 
	}
	
	/**
	 * Treats the stored expiry as epoch milliseconds, since it is compared with currentTimeMillis;
	 * an expiry exactly equal to the current time already counts as needing renewal.
	 */
	public static boolean checkNeedUpateTickit(){
		
		long expTime = SharePCach.loadLongCach("tgtExpiredTime");
		long timeNow = System.currentTimeMillis();
		
		if(expTime <= timeNow){
			return true;
		}else{
			return false;
		}
	
	}
	
	public static String getGrantingTickit(){
		return SharePCach.loadStringCach("grantingTicket"); 
	}
	
	public static String getServiceTicket(){
		return SharePCach.loadStringCach("serviceTicket"); 
	}

	/**
	 * In-memory copy of the profile shared by every method here; it is null until the first save
	 * or load, and again after logout.
	 */
	public static ZhijiaoUserInfo mUserInfo = null;
	
	public static void saveZhijiaoUserInfo(ZhijiaoUserInfo userinfo){
		if(userinfo!=null){
			mUserInfo = userinfo;
			SharePCach.saveStringCach("userinfo", CommonUtil.toJson(userinfo));
		}
	}
	
	/**
	 * Reads the "userinfo" JSON only while the cache is empty; later calls return the same object
	 * without reading the store again.
	 */
	public static ZhijiaoUserInfo getZhijiaoUserInfo(){
		if(mUserInfo == null){
			mUserInfo = CommonUtil.fromJson(SharePCach.loadStringCach("userinfo"), ZhijiaoUserInfo.class);
		}
		
		return mUserInfo;
	}
	
	/**
	 * Each updateUserinfoBy method follows the same steps: make sure the cached profile is loaded,
	 * change one field on it, then save the whole profile so the memory copy and the stored JSON
	 * stay in step.
	 */
	public static void updateUserinfoByHeadFile(String headfile){
		
		if(mUserInfo == null){
			mUserInfo = getZhijiaoUserInfo();
		}
		
		mUserInfo.head_photo = headfile;
		
		saveZhijiaoUserInfo(mUserInfo);
	}
	
	public static void updateUserinfoByNickName(String nickName){
		
		if(mUserInfo == null){
			mUserInfo = getZhijiaoUserInfo();
		}
		
		mUserInfo.nickname = nickName;
		
		saveZhijiaoUserInfo(mUserInfo);
	}
	
	public static void updateUserinfoByMobile(String mobile){
		
		if(mUserInfo == null){
			mUserInfo = getZhijiaoUserInfo();
		}
		
		mUserInfo.mobile = mobile;
		
		saveZhijiaoUserInfo(mUserInfo);
	}
	
	public static void updateUserinfoByEmail(String emailStr){
		
		if(mUserInfo == null){
			mUserInfo = getZhijiaoUserInfo();
		}
		
		mUserInfo.email = emailStr;
		
		saveZhijiaoUserInfo(mUserInfo);
	}
	
	public static void userLogout(){
		// Clearing the cache first means the next getZhijiaoUserInfo call rereads the store, which
		// by then no longer holds a userinfo key.
		mUserInfo = null;
		SharePCach.removeShareCach("userinfo");
		SharePCach.removeShareCach("grantingTicket");
		SharePCach.removeShareCach("serviceTicket");
		SharePCach.removeShareCach("tgtExpiredTime");
		SharePCach.removeShareCach("MBook");
	}
}
