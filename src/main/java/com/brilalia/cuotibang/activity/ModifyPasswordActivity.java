/*
 * Lets the current user change their password. The two fields are checked locally first, then
 * oldPassword, newPassword and userId are posted through CHttpUtils to the modifyPassword2
 * address. On a successful reply the screen shows a toast and closes. The header back button and
 * the system back key both close it through myfinish.
 */
package com.brilalia.cuotibang.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brilalia.cuotibang.BaseActivity;
import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.util.CHttpUtils;
import com.brilalia.cuotibang.util.Common;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 修改密码
 */
public class ModifyPasswordActivity extends BaseActivity {
	/** 返回 */
	@ViewInject(R.id.ib_back)
	private ImageButton ib_back;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.modify_bt_submit)
	private Button modify_bt_submit;
	@ViewInject(R.id.modify_et_oldpw)
	private EditText modify_et_oldpw;
	@ViewInject(R.id.modify_et_newpw)
	private EditText modify_et_newpw;

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifypw);
		// Injection must follow setContentView so the annotated fields and the OnClick handler
		// bind to views in this layout; initHead relies on those fields.
		ViewUtils.inject(this);
		context = this;
		initHead();
	}

	private void initHead() {

		// 返回键
		ib_back.setVisibility(View.VISIBLE);
		// 标题
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("修改密码");

		ib_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myfinish();
			}
		});
	}

	/**
	 * ViewUtils.inject binds this handler through the OnClick annotation, so no listener is set by
	 * hand.
	 */
	@OnClick(R.id.modify_bt_submit)
	public void clickMethod(View view) {
		switch (view.getId()) {
		case R.id.modify_bt_submit:
			// Unlike the login screen, these fields are not trimmed, so spaces count toward the
			// length.
			String oldPassword = modify_et_oldpw.getText().toString();
			String newPassword = modify_et_newpw.getText().toString();
			// Checks run in order and stop at the first failure, each with its own toast: empty
			// old password, empty new password, new length outside 6 to 16, then
			// Common.isPassword. For example, a 5-character new password fails the length test
			// before the character test runs.
			if (TextUtils.isEmpty(oldPassword)) {
				com.brilalia.cuotibang.util.T.show(this, "请输入旧密码", Toast.LENGTH_SHORT);
				return;
			}

			if (TextUtils.isEmpty(newPassword)) {
				com.brilalia.cuotibang.util.T.show(this, "请输入新密码", Toast.LENGTH_SHORT);
				return;
			}

			if (newPassword.length() < 6 || newPassword.length() > 16) {
				com.brilalia.cuotibang.util.T.show(this, "密码支持6到16位字符", Toast.LENGTH_SHORT);
				return;
			}

			if (!Common.isPassword(newPassword)) {
				com.brilalia.cuotibang.util.T.show(this, "密码仅支持字母和数字", Toast.LENGTH_SHORT);
				return;
			}

			RequestParams params = new RequestParams();
			params.addBodyParameter("oldPassword", oldPassword);
			params.addBodyParameter("newPassword", newPassword);
			// userInfo comes from BaseActivity and supplies the current user's id.
			params.addBodyParameter("userId", userInfo.userId);
			CHttpUtils cHttpUtils = new CHttpUtils(this) {

				@Override
				public void RequestCallBackOk(Boolean isOk,
						JSONObject jsonObject) {
					// The toast and the close happen only when isOk is true; otherwise the screen
					// stays open with the fields as typed.
					if (isOk) {
						com.brilalia.cuotibang.util.T.show(ModifyPasswordActivity.this, "密码修改成功", Toast.LENGTH_SHORT);
						myfinish();
					}
				}
			};
			// The remember-me option is set on the helper before execute, so it applies to this
			// request.
			cHttpUtils.isUpdataRememberMe(true);
			cHttpUtils.execute(HttpRequest.HttpMethod.POST,
					getString(R.string.modifyPassword2), params);

			break;

		}
	}

	@Override
	public void onBackPressed() {
		myfinish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Password_change");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Password_change");
	}
}
