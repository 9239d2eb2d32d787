/*
 * Login screen that takes a username and password or starts a QQ login, and leaves the requests to
 * LoginUtils. LoginUtils reports back through onSuccess, which closes the screen. The header has a
 * back button, the title, and a register button that opens RegistActivity; a link opens
 * FindPasswordActivity. Each action and the page's visible time are sent to the analytics agent.
 */
package com.brilalia.cuotibang.activity;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brilalia.cuotibang.BaseActivity;
import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.util.LoginUtils;
import com.lidroid.xutils.ViewUtils;
import com.tencent.connect.share.QzoneShare;
import com.umeng.analytics.MobclickAgent;

public class LoginActivity extends BaseActivity implements View.OnClickListener,
		LoginUtils.LoginUtilsCallback {

	private Button bt_right;

	private ImageButton ib_back;
	private TextView tv_title;

	private Button login_bt_qqLogin;
	private Button login_bt_submit;
	private EditText login_et_username;
	private EditText login_et_password;
	private TextView login_tv_findpw;
	QzoneShare mQzoneShare;

	/**
	 * 登录类操作
	 */
	private LoginUtils loginUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		setContentView(R.layout.activity_login);
		// Adds this activity to the base class's group under the key "login".
		addActToGroup("login", this);
		// LoginUtils gets this activity both as its context and as the callback that receives
		// onSuccess.
		loginUtils = new LoginUtils(this, this);
		initView();
		initHead();

		MobclickAgent.onEvent(this, "Login");
	}

	private void initView() {
		login_bt_qqLogin = (Button) findViewById(R.id.login_bt_qqLogin);
		login_bt_submit = (Button) findViewById(R.id.login_bt_submit);
		login_et_username = (EditText) findViewById(R.id.login_et_username);
		login_et_password = (EditText) findViewById(R.id.login_et_password);
		login_tv_findpw = (TextView) findViewById(R.id.login_tv_findpw);

		login_bt_qqLogin.setOnClickListener(this);
		login_bt_submit.setOnClickListener(this);
		login_tv_findpw.setOnClickListener(this);
	}

	private void initHead() {
		// 返回键
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setVisibility(View.VISIBLE);
		// 标题
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);

		bt_right = (Button) findViewById(R.id.bt_right);
		tv_title.setText("登录");
		// 右边按钮
		bt_right.setVisibility(View.VISIBLE);
		bt_right.setText("注册");
		bt_right.setBackgroundResource(R.drawable.selector_button_login_low);
		// The text colour comes from a colour state list, so it follows the button's pressed and
		// normal states.
		ColorStateList csl = getResources().getColorStateList(
				R.drawable.selector_login_textcolor_low);
		bt_right.setTextColor(csl);
		ib_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myfinish();
			}
		});

		bt_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The register button logs the same "Login_ok" event as the two login buttons.
				MobclickAgent.onEvent(LoginActivity.this, "Login_ok");
				openActivity(RegistActivity.class);
				startAnimationLeftToRight();
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.login_bt_submit:

			MobclickAgent.onEvent(this, "Login_ok");
			// Spaces around both fields are removed before they reach PhoneLogin.
			String username = login_et_username.getText().toString().trim();
			String password = login_et_password.getText().toString().trim();
			loginUtils.PhoneLogin(username, password);

			break;
		case R.id.login_bt_qqLogin:
			MobclickAgent.onEvent(this, "Login_ok");
			loginUtils.QQLogin();
			break;
		case R.id.login_tv_findpw:
			openActivity(FindPasswordActivity.class);
			startAnimationLeftToRight();
			break;
		}
	}

	@Override
	public void onSuccess() {
		myfinish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPageStart here and onPageEnd in onPause pair up, so the analytics agent times each
		// visit to the "Login" page.
		MobclickAgent.onPageStart("Login");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Login");
	}

}
