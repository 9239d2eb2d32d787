/*
 * Keeps the user's login and settings fields in memory and mirrors them to the private preferences
 * file user_info. Construction loads every field, using the field's current value as the default,
 * and update writes them back with commit. getUserInfo returns one shared instance, so a field
 * changed in one place is seen everywhere, but only update makes the change persist. Cookie is
 * never stored; it is rebuilt from rememberMe and sid both on load and on update.
 */
package com.brilalia.cuotibang.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

	/**
	 * These are the values of loginType. When nothing has been stored yet, loginType starts as
	 * TYPE_NOTLOGIN.
	 */
	public static final int TYPE_NOTLOGIN = 112;
	public static final int TYPE_PHONELOGIN = 111;
	public static final int TYPE_QQLOGIN = 110;
	public static final String NICKNAME = "nickname";
	public static final String USERNAME = "username";
	public static final String GRADE = "grade";
	public static final String USERID = "userId";
	
	public static final String STYLE_GRID = "grid";
	public static final String STYLE_LINEAR = "linear";

	private static UserInfo userInfo = null;
	public String nickname = "";
	public String username = "";
	public String grade = "";
	public String gradeid = "";
	public String userId = "";
	public Boolean isLogin = false;
	public int loginType = TYPE_NOTLOGIN;
	/**
	 * Cookie is derived: it is rememberMe alone when Common.empty(sid) is true, otherwise
	 * rememberMe;sid, e.g. "a=1" and "b=2" give "a=1;b=2". A value assigned directly is replaced
	 * at the next update.
	 */
	public String Cookie = "";
	public String rememberMe = "";
	public String sid = "";
	public Boolean userInfoComplate = true;
	public Boolean hasNewVersion = true;
	public String visitorId = "";
	public Boolean isUploadGuestorInfo = false;
	public String viewStyle = STYLE_GRID;
	public Boolean isUpdataBaseDB = false;

	private SharedPreferences userSp;
	Context ctx;

	public UserInfo(Context context) {
		this.ctx = context;
		userSp = ctx
				.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		this.initUserInfo();
	}

	private void initUserInfo() {
		nickname = userSp.getString(NICKNAME, nickname);
		username = userSp.getString(USERNAME, username);
		userId = userSp.getString(USERID, userId);
		grade = userSp.getString(GRADE, grade);
		gradeid = userSp.getString("gradeid",gradeid);
		// rememberMe is stored under the preference key Set-Cookie.
		rememberMe = userSp.getString("Set-Cookie",rememberMe);
		sid = userSp.getString("sid",sid);
		if(Common.empty(sid)){
			Cookie=rememberMe;
		}else{
			Cookie= rememberMe+";"+sid;
		}

		isLogin = userSp.getBoolean("isLogin", isLogin);
		loginType = userSp.getInt("loginType", loginType);
		userInfoComplate = userSp.getBoolean("userInfoComplate",userInfoComplate);
		hasNewVersion = userSp.getBoolean("hasNewVersion", hasNewVersion);
		visitorId = userSp.getString("visitorId", visitorId);
		isUploadGuestorInfo = userSp.getBoolean("isUploadGuestorInfo", isUploadGuestorInfo);
		viewStyle = userSp.getString("viewStyle", viewStyle);
		// Stored under the key UpdataBaseDB, which differs from the field name. UpdataBaseDB sets
		// it after the asset import.
		isUpdataBaseDB = userSp.getBoolean("UpdataBaseDB", false);
	}

	public void update() {
		SharedPreferences.Editor userEdit = userSp.edit();
		userEdit.putString(NICKNAME, nickname);
		userEdit.putString(USERNAME, username);
		userEdit.putString(USERID, userId);
		userEdit.putString(GRADE, grade);
		userEdit.putString("gradeid",gradeid);
		userEdit.putString("Set-Cookie",rememberMe);
		userEdit.putString("sid",sid);
		

		userEdit.putBoolean("isLogin", isLogin);
		userEdit.putInt("loginType", loginType);
		userEdit.putBoolean("userInfoComplate",userInfoComplate);
		userEdit.putBoolean("hasNewVersion", hasNewVersion);
		userEdit.putString("visitorId", visitorId);
		userEdit.putBoolean("isUploadGuestorInfo", isUploadGuestorInfo);
		
		if(Common.empty(sid)){
			Cookie=rememberMe;
		}else{
			Cookie= rememberMe+";"+sid;
		}
		userEdit.putString("viewStyle", viewStyle);
		userEdit.putBoolean("UpdataBaseDB", isUpdataBaseDB);
		// commit writes synchronously on the calling thread.
		userEdit.commit();
	}
	
	/**
	 * Only fills fields in memory; call update to persist them. A missing key makes getString
	 * throw JSONException after the earlier fields were already replaced, leaving a partial mix.
	 * The JSON key gradeId fills gradeid.
	 */
	public void Json2DBUser(JSONObject json ) throws JSONException{
		this.nickname = json.getString("nickname");
		this.username = json.getString("username");
		this.grade = json.getString("grade");
		this.gradeid = json.getString("gradeId");
		this.userId = json.getString("userId");
	}
	
	/**
	 * Later contexts are ignored. The constructor is public, so new UserInfo(...) makes a separate
	 * copy that does not share fields with this instance.
	 */
	public static UserInfo getUserInfo(Context ctx){
		if(userInfo==null){
			userInfo = new UserInfo(ctx);
		}
		return userInfo;
	}
}
