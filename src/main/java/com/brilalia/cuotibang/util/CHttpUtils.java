/*
 * Base class for JSON API requests: a subclass implements RequestCallBackOk, the caller sets the
 * flags and then calls execute. Execute checks connectivity, adds the Cookie and Requested-With
 * headers, sends the request with xUtils and reads the "code" field of the response. A success
 * code saves cookies and reports true; code 401 resets the session to a visitor and opens login;
 * any other code toasts the server's message. The flags are read inside the callbacks, so they
 * must be set before execute.
 */
package com.brilalia.cuotibang.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.brilalia.cuotibang.activity.LoginActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.Header;
import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CHttpUtils {

	Context context;
	/**
	 * By default, rememberMe is not read, sid is read, the cookie is sent and offline requests
	 * show no toast.
	 */
	Boolean isGetRememberMe = false;
	Boolean isGetSid = true;
	Boolean isCookie = true;
	Boolean isTip = false;

	public UserInfo userInfo;

	public CHttpUtils(Context context) {
		this.context = context;
		userInfo = UserInfo.getUserInfo(context);
	}

	public void isUpdataRememberMe(Boolean isGetRememberMe) {
		this.isGetRememberMe = isGetRememberMe;
	}

	public void isUpdataSid(Boolean isGetSid) {
		this.isGetSid = isGetSid;
	}
	public void isCookie(Boolean isCookie) {
		this.isCookie = isCookie;
	}
	public void isTip(Boolean isTip){
		this.isTip =isTip;
	}

	public void execute(HttpRequest.HttpMethod method, String url, RequestParams params) {
		boolean isNet=NetUtils.isConnected(context);
		// When offline, failure is reported synchronously with null JSON, and the toast appears
		// only if isTip is set.
		if (!isNet) {
			RequestCallBackOk(false, null);
			if(isTip){
				T.show(context, "检测不到网络，请检查网络设置", Toast.LENGTH_SHORT);			
			}
		} else {
			HttpUtils http = new HttpUtils();
			// On this path params must be non-null, because headers are added to it.
			if(isCookie)params.addHeader("Cookie", userInfo.Cookie);
			// xUtils takes both timeouts in milliseconds, so 100000 is 100 seconds.
			http.configSoTimeout(100000);
			http.configTimeout(100000);
			params.addHeader("Requested-With", "Terminal");
			http.send(method, url, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException exception, String msg) {
					// A transport failure always toasts, whatever isTip is set to.
					RequestCallBackOk(false, null);
					T.show(context, "检测不到网络，请检查网络设置", Toast.LENGTH_SHORT);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					try {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("code");
						if ((ErrorCode.OK.intValue() == code)) {
							// Cookies are saved only for the success code.
							SettingCookie(responseInfo.getAllHeaders());
							RequestCallBackOk(true, jsonObject);
						} else if (code == 401) {
							// The user falls back to the visitor id, and the reset is saved with
							// update before the logout broadcast and the login screen.
							userInfo.Cookie = "";
							userInfo.rememberMe = "";
							userInfo.sid = "";
							userInfo.nickname = "";
							userInfo.username = "";
							userInfo.userId = userInfo.visitorId;
							userInfo.isLogin = false;
							userInfo.loginType = UserInfo.TYPE_NOTLOGIN;
							userInfo.update();
							Intent intent = new Intent();
							intent.setAction("com.brilalia.cuotibang.ACTION_LOGOUT");
							context.sendBroadcast(intent);
							Intent loginIntent = new Intent(context, LoginActivity.class);
							context.startActivity(loginIntent);
							T.show(context, jsonObject.getString("message"), Toast.LENGTH_SHORT);
							RequestCallBackOk(false, jsonObject);
						} else {
							T.show(context, jsonObject.getString("message"), Toast.LENGTH_SHORT);
							RequestCallBackOk(false, jsonObject);
						}

					} catch (JSONException e) {
						// A body without a readable "code" or "message" only toasts, and
						// RequestCallBackOk is not called.
						T.show(context, "返回参数异常", Toast.LENGTH_SHORT);							
					}
				}
			});
		}
	}

	public abstract void RequestCallBackOk(Boolean isSuccess, JSONObject jsonObject);

	/*********************** Cookie ***********************************/
	/**
	 * 从响应头中读取 rememberMe 和 sid 并保存到用户信息
	 */
	public void SettingCookie(Header[] allHeaders) {
		try {
			if (isGetRememberMe) {
				// rememberMe and sid are looked for in every header, whatever the server's order;
				// only the part before the first ";" is kept.
				String rememberMe = Common.getSetCookie(allHeaders);
				// A null value means the cookie was absent, and the saved value is kept.
				if (rememberMe != null) {
					userInfo.rememberMe = "rememberMe=" + rememberMe;
				}
			}
			if (isGetSid) {
				String sid = Common.getSetCookie(allHeaders, "sid");
				if (sid != null) {
					userInfo.sid = "sid=" + sid;
				}
			}
			// update runs even when nothing was found.
			userInfo.update();
		} catch (ParseException e) {
			// If header parsing throws, update is skipped, so any fields already changed stay in
			// memory only.
			e.printStackTrace();
		}
	}

}
