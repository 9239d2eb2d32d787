/*
 * Lets a signed-in user whose profile is incomplete set a nickname and grade for the user id
 * passed in the launching intent. The grade list is a popup built once by initGrade, and its seven
 * items report to onClick to fill the grade field and close the list. On submit the input is
 * checked, then posted with the stored cookie. A success code stores the returned grade and
 * nickname plus login flags in "user_info" and finishes with RESULT_OK; any other code shows the
 * server's message.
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
import com.brilalia.cuotibang.myenum.GradeEnum;
import com.brilalia.cuotibang.util.DensityUtils;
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
 * 完善信息页面，给未完善信息的用户提供完善信息的页面，完善年级与昵称信息
 */
public class SetUserInfoActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Filled by ViewUtils.inject in onCreate, so they are null before setContentView and inject
	 * run.
	 */
	@ViewInject(R.id.userinfo_et_grade)
	private TextView userinfo_et_grade;
	@ViewInject(R.id.userinfo_et_nickname)
	private EditText userinfo_et_nickname;
	@ViewInject(R.id.userinfo_bt_submit)
	private Button userinfo_bt_submit;
	/**
	 * Built lazily by initGrade the first time the list is needed, then reused.
	 */
	private PopupWindow popupGrade;
	private SharedPreferences userSp;
	private TextView grade_1, grade_2, grade_3, grade_4, grade_5, grade_6,
			grade_7;
	private Context context;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setuserinfo);
		ViewUtils.inject(this);
		context = this;
		userSp = getSharedPreferences("user_info", MODE_PRIVATE);
		Intent intent = getIntent();
		// This id is sent unchanged as the request's userId.
		userId = intent.getStringExtra("userId");
	}

	@OnClick({ R.id.userinfo_et_grade, R.id.userinfo_bt_submit })
	public void clickMethod(View v) {
		switch (v.getId()) {
		case R.id.userinfo_et_grade:
			KeyBoardUtils.closeKeybord(userinfo_et_nickname, this);
			if (popupGrade == null) {
				initGrade();
			}
			// The offset of minus the field's height puts the list's top at the field's top,
			// drawing it over the field.
			popupGrade.showAsDropDown(v, 0, -v.getHeight());
			// Matched by the call in onDismiss, so the toggles stay paired across open and close.
			ScreenUtils.toggleScreenBackground(this);
			break;
		case R.id.userinfo_bt_submit:
			final String grade = userinfo_et_grade.getText().toString();
			final String nickname = userinfo_et_nickname.getText().toString();
			// Order matters: empty nickname, then empty grade (which opens the list), then length
			// 2 to 12 in UTF-16 chars, then network; the first failure returns without sending.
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
			String cookie = userSp.getString("Set-Cookie", "");
			params.addHeader("Cookie", cookie);
			params.addHeader("Requested-With", "Terminal");
			params.addBodyParameter("userId", userId);
			params.addBodyParameter("nickname", nickname);
			// Sends the enum constant name matched from the grade text shown in the field.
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
								// Integer division maps codes 200 to 399 to 1 (success); e.g. 404
								// gives 2 and falls to the else branch.
								int code = (Integer) jsonObject.get("code") / 200;
								if (code == 1) {
									// "result" is parsed a second time, since getString yields
									// JSON text whether it arrived as an object or a string; a
									// missing grade or nickname throws before any write.
									String resultStr = jsonObject
											.getString("result");
									JSONObject resultMap = new JSONObject(
											resultStr);
									Editor edit = userSp.edit();
									edit.putString("grade",
											resultMap.getString("grade"));
									edit.putString("nickname",
											resultMap.getString("nickname"));
									edit.putBoolean("isLogin", true);
									edit.putBoolean("userInfoComplate", true);
									// A synchronous write, so the flags are saved before finish
									// returns to the caller.
									edit.commit();
									T.show(context, jsonObject
											.getString("message"), Toast.LENGTH_SHORT);
									setResult(Activity.RESULT_OK);
									finish();
								} else {
									T.show(SetUserInfoActivity.this,
											jsonObject.getString("message"),
											Toast.LENGTH_SHORT);
								}
							} catch (JSONException e) {
								// Also shown when message, result or its fields are missing.
								T.show(context, "返回参数异常", Toast.LENGTH_SHORT);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							T.show(SetUserInfoActivity.this, msg, Toast.LENGTH_SHORT);
						}
					});
			break;
		default:
			break;
		}
	}

	/**
	 * Same popup setup as the QQ page, but with a fixed width of 300 dp converted to pixels
	 * instead of the field's width.
	 */
	private void initGrade() {
		View view = View.inflate(context, R.layout.pop_select_grade, null);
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

		popupGrade = new PopupWindow(view, DensityUtils.dp2px(this, 300),
				LayoutParams.WRAP_CONTENT);
		// A background with outside-touchable and focus lets outside taps or Back close the list
		// and trigger onDismiss.
		popupGrade.setFocusable(true);
		popupGrade.setBackgroundDrawable(new BitmapDrawable());
		popupGrade.setOutsideTouchable(true);
		popupGrade.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// Runs on every dismissal, whether from a pick or an outside tap.
				ScreenUtils.toggleScreenBackground(SetUserInfoActivity.this);
			}
		});
	}

	/**
	 * Puts the tapped item's text into the grade field; submit converts that text through
	 * GradeEnum, so the item labels must match it.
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
