/*
 * Logs a user in or out and keeps the shared UserInfo record in step with that. Phone login first
 * checks the input and the network; QQ login first gets an openid and nickname from the QQ SDK.
 * Both then run CreatGuestorUtils and, once it reports success, POST the credentials with
 * userInfo.visitorId through CHttpUtils. A successful reply goes to loginResult, which stores the
 * user, moves visitor data to that user, sets the push alias, broadcasts ACTION_LOGIN and calls
 * the callback. Logout resets the local fields to the visitor identity and broadcasts
 * ACTION_LOGOUT.
 */
package com.brilalia.cuotibang.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.dao.WrongTopicInfo2DAO;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtils {
	private Context context;
	private Tencent mTencent;
	/**
	 * Each request callback sets this just before calling loginResult, which reads it to choose
	 * TYPE_QQLOGIN or TYPE_PHONELOGIN.
	 */
	private boolean isQQLogin = false;
	private static final String AppID = "YOUR_QQ_APP_ID";
	/**
	 * Shared user record loaded through UserInfo.getUserInfo. Login and logout change its fields
	 * and then call update().
	 */
	private UserInfo userInfo;

	/**
	 * Values for login's mode argument; any other value makes login do nothing.
	 */
	public final static int LOGIN_MODE_QQ = 1;
	public final static int LOGIN_MODE_PHONE = 2;
	private LoginUtilsCallback callback;

	/**
	 * QQLogin casts context to Activity, so QQ login needs an Activity context. The SDK instance
	 * itself is created on the application context.
	 */
	public LoginUtils(Context context, LoginUtilsCallback loginUtilsCallback) {
		this.context = context;
		userInfo = UserInfo.getUserInfo(context);
		callback = loginUtilsCallback;
		mTencent = Tencent.createInstance(AppID,
				context.getApplicationContext());
	}

	/**
	 * In phone mode, strings must hold the username and then the password, and fewer than two
	 * values throws ArrayIndexOutOfBoundsException. QQ mode ignores strings.
	 */
	public void login(int longinMode, String... strings) {
		if (longinMode == LOGIN_MODE_PHONE) {
			PhoneLogin(strings[0], strings[1]);
		} else if (longinMode == LOGIN_MODE_QQ) {
			QQLogin();
		}
	}

	/**
	 * Cancel and error leave all state unchanged and never call the callback. On completion the
	 * openid from the response starts getUserInfo, and a missing openid is only printed.
	 */
	public void QQLogin() {// 登陆
		mTencent.login((Activity) context, "all", new IUiListener() {
			@Override
			public void onCancel() {

			}

			@Override
			public void onComplete(Object obj) {
				JSONObject jsonObj = (JSONObject) obj;
				try {
					String openid = jsonObj.getString("openid");
					getUserInfo(openid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(UiError uiError) {

			}
		});
	}

	/**
	 * Fetches the profile with the token left by login, so it must run after QQLogin completes.
	 * The nickname is stored on userInfo before the server request, so both the request and the
	 * welcome message use it. A failed guest step or server call ends without any further action.
	 */
	private void getUserInfo(final String openid) {
		final QQToken qqToken = mTencent.getQQToken();
		com.tencent.connect.UserInfo TTuserInfo = new com.tencent.connect.UserInfo(
				context, qqToken);
		TTuserInfo.getUserInfo(new IUiListener() {
			@Override
			public void onError(UiError uiError) {
				System.out.println(uiError);
			}

			@Override
			public void onComplete(Object responseObj) {
				JSONObject response = (JSONObject) responseObj;
				try {
					userInfo.nickname = response.getString("nickname");
					new CreatGuestorUtils(context) {
						@Override
						public void creaedInfoOk(boolean isOk) {
							if (isOk) {
								RequestParams params = new RequestParams();
								params.addBodyParameter("qqId", openid);
								params.addBodyParameter("nickname",
										userInfo.nickname);
								params.addBodyParameter("visitorId",
										userInfo.visitorId);
								CHttpUtils cHttpUtils = new CHttpUtils(context) {
									@Override
									public void RequestCallBackOk(
											Boolean isRequestOk, JSONObject response) {
										if (isRequestOk) {
											isQQLogin = true;
											try {
												loginResult(response
														.getJSONObject("data"));
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}
								};
								cHttpUtils.isUpdataRememberMe(true);// 添加缓存 更新Header
								cHttpUtils.isCookie(false);// 取消携带Cookie
								cHttpUtils.execute(
										HttpRequest.HttpMethod.POST,
										context.getString(R.string.qqloginUrl2),
										params);
							}
						}

					}.createdGuestorInfo();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onCancel() {

			}
		});
	}

	/**
	 * An empty username, an empty password or a missing network passes a message to T.show and
	 * stops before any request is made. Otherwise the request carries the Requested-With: Terminal
	 * header, which the QQ path does not add, and a successful reply reaches loginResult with
	 * isQQLogin cleared.
	 */
	public void PhoneLogin(final String username, final String password) {
		if (TextUtils.isEmpty(username)) {
			T.show(context, "请输入手机号码", Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(password)) {
			T.show(context, "请输入密码", Toast.LENGTH_SHORT);
		} else if (!NetUtils.isConnected(context)) {
			T.show(context, "检测不到网络，请检查网络设置",
					Toast.LENGTH_SHORT);
		} else {
			new CreatGuestorUtils(context) {
				@Override
				public void creaedInfoOk(boolean isOk) {
					if (isOk) {
						RequestParams params = new RequestParams();
						params.addHeader("Requested-With", "Terminal");
						params.addBodyParameter("username", username);
						params.addBodyParameter("password", password);
						params.addBodyParameter("visitorId", userInfo.visitorId);
						CHttpUtils cHttpUtils = new CHttpUtils(context) {
							@Override
							public void RequestCallBackOk(Boolean isRequestOk,
									JSONObject response) {
								if (isRequestOk) {
									isQQLogin = false;
									try {
										loginResult(response
												.getJSONObject("data"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						};
						cHttpUtils.isUpdataRememberMe(true);// 添加缓存 更新Header
						cHttpUtils.isCookie(false);// 取消携带Cookie
						cHttpUtils.execute(HttpRequest.HttpMethod.POST,
								context.getString(R.string.loginUrl2), params);
					}
				}
			}.createdGuestorInfo();
		}
	}

	/**
	 * The user is stored and saved with update() before changeDataToCurrentUser reads
	 * userInfo.userId. The alias is set to that id before JPushInterface.init runs. The broadcast
	 * and callback come last, so listeners see the saved login. A JSONException thrown here
	 * propagates to the request callbacks, which print it.
	 */
	private void loginResult(JSONObject resultMap) throws JSONException {
		userInfo.Json2DBUser(resultMap);
		userInfo.isLogin = true;
		if (isQQLogin) {
			userInfo.loginType = UserInfo.TYPE_QQLOGIN;
		} else {
			userInfo.loginType = UserInfo.TYPE_PHONELOGIN;
		}
		userInfo.update();
		changeDataToCurrentUser();
		JPushInterface.setAlias(context, userInfo.userId, new TagAliasCallback() {
			@Override
			public void gotResult(int responseCode, String alias, Set<String> tags) {
				T.show(context, alias ,Toast.LENGTH_SHORT);
			}
		});
		JPushInterface.init(context);
		
		T.show(context, userInfo.nickname + ":" + "欢迎回来",
				Toast.LENGTH_SHORT);
		
		Intent intent = new Intent();
		intent.setAction("com.brilalia.cuotibang.ACTION_LOGIN");
		context.sendBroadcast(intent);
		
		callback.onSuccess();
	}

	/**
	 * Hands the logged-in userId to WrongTopicInfo2DAO.updataVisitorData. It runs after update(),
	 * so the id is the one returned by the server.
	 */
	private void changeDataToCurrentUser() {
		WrongTopicInfo2DAO wrongDao = new WrongTopicInfo2DAO(context);
		wrongDao.updataVisitorData(userInfo.userId);
	}

	/**
	 * Sends the logout GET and does not act on its reply, so local state is reset at once whatever
	 * the server answers. userId falls back to visitorId, and the push alias follows that id.
	 * ACTION_LOGOUT is then broadcast and onSuccess is called.
	 */
	public void Logout() {
		RequestParams params = new RequestParams();
		CHttpUtils cHttpUtils = new CHttpUtils(context) {

			@Override
			public void RequestCallBackOk(Boolean isRequestOk, JSONObject response) {
				if (isRequestOk) {
				}
			}
		};
		// Passes false to isUpdataRememberMe and isUpdataSid, whereas login passes true to
		// isUpdataRememberMe and false to isCookie.
		cHttpUtils.isUpdataRememberMe(false);
		cHttpUtils.isUpdataSid(false);
		cHttpUtils.execute(HttpRequest.HttpMethod.GET,
				context.getString(R.string.exitLogin2), params);

		// 改变本地信息
		userInfo.Cookie = "";
		userInfo.rememberMe = "";
		userInfo.sid = "";
		userInfo.nickname = "";
		userInfo.username = "";
		userInfo.userId = userInfo.visitorId;
		userInfo.isLogin = false;
		userInfo.loginType = UserInfo.TYPE_NOTLOGIN;
		userInfo.update();
		JPushInterface.setAlias(context, userInfo.userId, new TagAliasCallback() {
			@Override
			public void gotResult(int responseCode, String alias, Set<String> tags) {
			}
		});
		JPushInterface.init(context);
		
		Intent intent = new Intent();
		intent.setAction("com.brilalia.cuotibang.ACTION_LOGOUT");
		context.sendBroadcast(intent);
		callback.onSuccess();
	}

	/**
	 * Only success is reported; failed or cancelled logins never reach this callback.
	 */
	public interface LoginUtilsCallback {
		public void onSuccess();
	}

}
