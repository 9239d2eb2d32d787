/*
 * Settings screen whose rows and buttons follow the login state. initView shows password change,
 * custom subjects and logout for a logged-in user and only the login button otherwise. It is rerun
 * on resume, when the fragment is shown again and after a logout succeeds. Logout goes through a
 * confirm dialog built once and reused, which calls LoginUtils with this fragment as its callback
 * so onSuccess can redraw the screen. The update-check row is handed to ShowRedPoint, which
 * onResume asks to refresh.
 */
package com.brilalia.cuotibang.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.activity.AboutUsActivity;
import com.brilalia.cuotibang.activity.CustomSubjectActivity;
import com.brilalia.cuotibang.activity.LoginActivity;
import com.brilalia.cuotibang.activity.ModifyPasswordActivity;
import com.brilalia.cuotibang.dialog.ConfirmDialog;
import com.brilalia.cuotibang.util.LoginUtils;
import com.brilalia.cuotibang.util.ShowRedPoint;
import com.brilalia.cuotibang.util.UserInfo;
import com.brilalia.cuotibang.util.Version2;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

/**
 * 我的（设置）
 */
public class SettingFragment extends Fragment implements LoginUtils.LoginUtilsCallback {
	@ViewInject(R.id.ib_back)
	private ImageButton ib_back;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_setting, container,
				false);
		ViewUtils.inject(this, rootView);
		return rootView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		userInfo = UserInfo.getUserInfo(context);
		// ShowRedPoint gets the update-check row here, before onResume calls updataRedPoint
		// through getPoint.
		ShowRedPoint.getPoint(context).setSetting(setting_rl_check_updata);
		initHead();
		initView();

	}
	/* 初始化头部 */
	private void initHead() {
		ib_back.setVisibility(View.GONE);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("设置");
	}
	private Context context;
	@ViewInject(R.id.setting_rl_add_solution)
	private RelativeLayout setting_rl_add_solution;
	@ViewInject(R.id.setting_rl_revise_password)
	private RelativeLayout setting_rl_revise_password;
	@ViewInject(R.id.setting_rl_aboutus)
	private RelativeLayout setting_rl_aboutus;

	@ViewInject(R.id.setting_rl_check_updata)
	private RelativeLayout setting_rl_check_updata;
	@ViewInject(R.id.setting_bt_exitcount)
	private Button setting_bt_exitcount;
	@ViewInject(R.id.tv_hasNewVersion)
	private TextView tv_hasNewVersion;
	@ViewInject(R.id.setting_bt_login)
	private Button setting_bt_login;
	UserInfo userInfo;
	private void initView() {
		// Each call reads isLogin and loginType from the userInfo obtained in onActivityCreated.
		if (userInfo.isLogin) {
			setting_bt_exitcount.setEnabled(true);
			// Only a phone login offers password change; any other login type hides it.
			if (userInfo.loginType == UserInfo.TYPE_PHONELOGIN) {
				setting_rl_revise_password.setVisibility(View.VISIBLE);
			} else {
				setting_rl_revise_password.setVisibility(View.GONE);
			}
			setting_rl_add_solution.setVisibility(View.VISIBLE);
			setting_bt_exitcount.setVisibility(View.VISIBLE);
			setting_bt_login.setVisibility(View.GONE);
		} else {
			setting_rl_revise_password.setVisibility(View.GONE);
			// When logged out, the logout button is disabled as well as hidden, and only the login
			// button shows.
			setting_bt_exitcount.setEnabled(false);
			setting_rl_add_solution.setVisibility(View.GONE);
			setting_bt_exitcount.setVisibility(View.GONE);
			setting_bt_login.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Only showing the fragment redraws the rows; hiding leaves the views as they are.
		if (!hidden) {
			initView();
		}

		super.onHiddenChanged(hidden);
	}

	@OnClick({ R.id.setting_rl_add_solution, R.id.setting_bt_exitcount,
			R.id.setting_rl_revise_password, R.id.setting_rl_aboutus,
			R.id.setting_rl_check_updata, R.id.setting_bt_login })
	public void clickMethod(View view) {
		switch (view.getId()) {
		case R.id.setting_rl_revise_password:
			startActivity(new Intent(context, ModifyPasswordActivity.class));
			break;
		case R.id.setting_rl_add_solution:
			startActivity(new Intent(context, CustomSubjectActivity.class));
			break;
		case R.id.setting_rl_check_updata:
			// Each tap builds a new Version2 and asks it for version info.
			Version2 version2 = new Version2(context, true);
			version2.getVersionInfo();
			break;
		case R.id.setting_rl_aboutus:
			startActivity(new Intent(context, AboutUsActivity.class));
			break;
		case R.id.setting_bt_exitcount:
			// The dialog is built on the first logout tap and reused after that, so its title,
			// buttons and callback are set only once.
			if (deleteConfim == null) {
				deleteDialog();
			}
			deleteConfim.show();
			break;
		case R.id.setting_bt_login:
			startActivity(new Intent(context, LoginActivity.class));
			break;
		default:
			break;
		}

	}

	ConfirmDialog deleteConfim;

	private void deleteDialog() {
		deleteConfim = new ConfirmDialog(getActivity());
		deleteConfim.setTitle("确认退出该账户?");
		deleteConfim.setCancelButtonText("取消");
		deleteConfim.setConfirmButtonText("退出");
		deleteConfim.setClickCallback(new ConfirmDialog.IClickCallback() {
			@Override
			public void onConfirm() {
				// Passing this fragment as the callback lets onSuccess redraw the rows; the dialog
				// is dismissed after Logout returns.
				LoginUtils loginUtils = new LoginUtils(context, SettingFragment.this);
				loginUtils.Logout();
				deleteConfim.dismiss();
			}

			@Override
			public void onCancel() {
				deleteConfim.dismiss();
			}
		});
	}

	@Override
	public void onSuccess() {
		// Called by LoginUtils through the callback interface; it redraws the rows from the
		// current login state.
		initView();
	}

	
	@Override
	public void onResume(){
		// The red point and login-dependent rows are refreshed on each resume, so changes made in
		// other screens, such as logging in, show on return.
		ShowRedPoint.getPoint(context).updataRedPoint();
		MobclickAgent.onPageStart("Set"); 
		initView();
		super.onResume();

	}

	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("Set"); 
	}
}
