/*
 * Completes a profile after a QQ sign-in: the user types a nickname and picks a grade from a
 * drop-down list, and submitting posts both to the server. The grade list is a PopupWindow that
 * initGrade builds on first use. Its items send their clicks to onClick, which copies the chosen
 * text into the grade field and closes the list. clickMethod checks the input, then posts it with
 * the stored cookie and user id. On a success code it saves the returned user fields and login
 * flags to "user_info", passes the new id to the DAO and finishes with RESULT_OK.
 */
package com.brilalia.cuotibang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.dao.WrongTopicInfoDAO;
import com.brilalia.cuotibang.myenum.GradeEnum;
import com.brilalia.cuotibang.util.Common;
import com.brilalia.cuotibang.util.KeyBoardUtils;
import com.brilalia.cuotibang.util.NetUtils;
import com.brilalia.cuotibang.util.ScreenUtils;
import com.brilalia.cuotibang.util.T;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ登录后完善信息时的页面
 */
public class SetQQUserInfoActivity extends Activity implements
		View.OnClickListener {
	/**
	 * ViewUtils.inject in onCreate fills these three fields, so they stay null until
	 * setContentView and inject have run.
	 */
	@ViewInject(R.id.userinfo_et_grade)
	private TextView userinfo_et_grade;
	@ViewInject(R.id.userinfo_et_nickname)
	private EditText userinfo_et_nickname;
	@ViewInject(R.id.userinfo_bt_submit)
	private Button userinfo_bt_submit;
	/**
	 * Null until the grade field or the submit button first needs the list; initGrade builds it
	 * once and later clicks reuse it.
	 */
	private PopupWindow popupGrade;
	private SharedPreferences userSp;
	/**
	 * The activity registers itself as click listener only on these seven views, so onClick can
	 * run only after initGrade has assigned them.
	 */
	private TextView grade_1, grade_2, grade_3, grade_4, grade_5, grade_6,
			grade_7;
	private Context context;
	private String username;
	private String password;
	private String qqId;
	private String nickname;
	private WrongTopicInfoDAO wrongDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setuserinfo);
		ViewUtils.inject(this);
		context = this;
		// The same file that submit reads the cookie and user id from and later writes the
		// completed profile into.
		userSp = getSharedPreferences("user_info", MODE_PRIVATE);
		Intent intent = getIntent();
		userinfo_et_nickname.setText(intent.getStringExtra("nickname"));
		qqId = intent.getStringExtra("qqId");
		nickname = intent.getStringExtra("nickname");
		userinfo_et_nickname.setText(nickname);

		wrongDao = new WrongTopicInfoDAO(this);
	}

	@OnClick({ R.id.userinfo_et_grade, R.id.userinfo_bt_submit })
	public void clickMethod(View v) {
		switch (v.getId()) {
		case R.id.userinfo_et_grade:
			KeyBoardUtils.closeKeybord(userinfo_et_nickname, this);
			if (popupGrade == null) {
				initGrade();
			}
			// A negative y offset equal to the anchor's height moves the drop-down from below the
			// field up to the field's top edge, so the list covers the field; a 120 px field gives
			// yoff -120.
			popupGrade.showAsDropDown(v, 0, -v.getHeight());
			// Paired with the call in the popup's onDismiss, so every open is matched by one
			// toggle when the list closes.
			ScreenUtils.toggleScreenBackground(this);
			break;
		case R.id.userinfo_bt_submit:
			final String grade = userinfo_et_grade.getText().toString();
			final String nickname = userinfo_et_nickname.getText().toString();
			// Checks stop at the first failure in this order: empty nickname, empty grade (which
			// also opens the list), nickname length, then network. Nothing is sent unless all four
			// pass.
			if (TextUtils.isEmpty(nickname)) {
				T.show(context, "请输入昵称", Toast.LENGTH_SHORT);
				return;
			}
			if (TextUtils.isEmpty(grade)) {
				T.show(context, "请选择年级", Toast.LENGTH_SHORT);
				if (popupGrade == null) {
					initGrade();
				}
				popupGrade
						.showAsDropDown(userinfo_et_grade, 0,
								-userinfo_et_grade.getHeight());
				ScreenUtils.toggleScreenBackground(this);
				return;
			}
			// Length counts UTF-16 chars, so "张三" (2) passes, while "a" (1) or a 13-char name is
			// rejected.
			if (!(nickname.length() >= 2 && nickname.length() <= 12)) {
				T.show(context, "昵称支持2-12位字符", Toast.LENGTH_SHORT);
				return;
			}
			if (!NetUtils.isConnected(context)) {
				T.show(context, "检测不到网络，请检查网络设置", Toast.LENGTH_SHORT);
				return;
			}
			HttpUtils http = new HttpUtils();
			RequestParams params = new RequestParams();
			// Falls back to an empty string when no cookie has been stored yet, so the header is
			// then sent empty.
			String cookie = userSp.getString("Set-Cookie", "");
			params.addHeader("Cookie", cookie);
			params.addHeader("Requested-With", "Terminal");
			params.addBodyParameter("userId",
					userSp.getString("userId", "visitor"));
			params.addBodyParameter("nickname", nickname);
			// The server receives the name of the enum constant matched from the displayed grade
			// text, not the text itself.
			params.addBodyParameter("grade",
					GradeEnum.instanceOfText(grade).name());
			http.send(HttpRequest.HttpMethod.POST,
					getString(R.string.updataRegistInfo), params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(result);
								// Integer division groups the status: any code from 200 to 399
								// yields 1 and counts as success, e.g. 200/200 = 1, while 404/200
								// = 2 and 0/200 = 0.
								int code = (Integer) jsonObject.get("code") / 200;
								if (code == 1) {
									// Android's org.json getString returns a nested object as its
									// JSON text, so "result" may be an object or an encoded
									// string. Either way it is parsed again here, and a missing
									// key among the four throws before anything is saved.
									String resultStr = jsonObject
											.getString("result");
									JSONObject resultMap = new JSONObject(
											resultStr);
									String userId = resultMap
											.getString("userId");
									String username = resultMap
											.getString("username");
									String grade = resultMap
											.getString("grade");
									String nickname = resultMap
											.getString("nickname");
									// With an empty userId the callback ends here, nothing is
									// stored and the page stays open.
									if (TextUtils.isEmpty(userId)) {
										return;
									}
									Editor edit = userSp.edit();
									// Only the rememberMe cookie, wherever it stands, is stored, as
									// "rememberMe=<value>", with anything after the first ';'
									// dropped. Later requests send this string back as the
									// Cookie header.
									String rememberMe = Common.getSetCookie(responseInfo.getAllHeaders());
									if (rememberMe != null) {
										edit.putString("Set-Cookie", "rememberMe=" + rememberMe);
									}
									edit.putString("grade", grade);
									edit.putString("nickname", nickname);
									edit.putString("username", username);
									edit.putString("userId", userId);
									edit.putBoolean("isLogin", true);
									edit.putBoolean("userInfoComplate", true);
									// commit writes synchronously, so the saved profile is in
									// place before the activity finishes.
									edit.commit();

									T.show(context, jsonObject
											.getString("message"), Toast.LENGTH_SHORT);

									wrongDao.updataVisitorData(userId, grade);

									// RESULT_OK tells the launching activity that the profile was
									// completed.
									setResult(Activity.RESULT_OK);
									finish();
								}
							} catch (JSONException e) {
								// Also reached when code, message, result or one of its fields is
								// absent or can't be parsed.
								T.show(context, "返回参数异常", Toast.LENGTH_SHORT);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							T.show(SetQQUserInfoActivity.this, msg, Toast.LENGTH_SHORT);
						}
					});
			break;
		default:
			break;
		}
	}

	/**
	 * Inflates the seven-item grade layout and makes the activity their click listener. It wraps
	 * them in a popup as wide as the grade field; that width is read at first open, after layout.
	 */
	private void initGrade() {
		View view = View.inflate(this, R.layout.pop_select_grade, null);
		grade_1 = (TextView) view.findViewById(R.id.grade_1);
		grade_2 = (TextView) view.findViewById(R.id.grade_2);
		grade_3 = (TextView) view.findViewById(R.id.grade_3);
		grade_4 = (TextView) view.findViewById(R.id.grade_4);
		grade_5 = (TextView) view.findViewById(R.id.grade_5);
		grade_6 = (TextView) view.findViewById(R.id.grade_6);
		grade_7 = (TextView) view.findViewById(R.id.grade_7);
		grade_1.setOnClickListener(this);
		grade_2.setOnClickListener(this);
		grade_3.setOnClickListener(this);
		grade_4.setOnClickListener(this);
		grade_5.setOnClickListener(this);
		grade_6.setOnClickListener(this);
		grade_7.setOnClickListener(this);

		popupGrade = new PopupWindow(view, userinfo_et_grade.getWidth(),
				LayoutParams.WRAP_CONTENT);
		// Focusable, a background and outside-touchable together let a tap outside the list or
		// Back dismiss it, which runs onDismiss.
		popupGrade.setFocusable(true);
		popupGrade.setBackgroundDrawable(new BitmapDrawable());
		popupGrade.setOutsideTouchable(true);
		popupGrade.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				ScreenUtils.toggleScreenBackground(SetQQUserInfoActivity.this);
			}
		});
	}

	/**
	 * Copies the tapped item's label into the grade field; submit later maps that same text
	 * through GradeEnum. dismiss then fires onDismiss.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.grade_1:
			userinfo_et_grade.setText(grade_1.getText().toString());
			popupGrade.dismiss();
			break;
		case R.id.grade_2:
			userinfo_et_grade.setText(grade_2.getText().toString());
			popupGrade.dismiss();
			break;
		case R.id.grade_3:
			userinfo_et_grade.setText(grade_3.getText().toString());
			popupGrade.dismiss();
			break;
		case R.id.grade_4:
			userinfo_et_grade.setText(grade_4.getText().toString());
			popupGrade.dismiss();
			break;
		case R.id.grade_5:
			userinfo_et_grade.setText(grade_5.getText().toString());
			popupGrade.dismiss();
			break;
		case R.id.grade_6:
			userinfo_et_grade.setText(grade_6.getText().toString());
			popupGrade.dismiss();
			break;
		case R.id.grade_7:
			userinfo_et_grade.setText(grade_7.getText().toString());
			popupGrade.dismiss();
			break;

		default:
			break;
		}

	}
}
