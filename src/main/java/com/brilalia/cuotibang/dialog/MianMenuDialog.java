/*
 * Shows the full-screen side menu. Its header switches between login buttons and the user's name,
 * grade and mastered-question count. Menu rows report a numbered choice to the FragmentCallback
 * and close the menu. One TextView per row carries the selected state, tracked in currTextView so
 * a single row stays highlighted across openings. Red-point badges are handed to ShowRedPoint when
 * the views are built and refreshed on each showDialog, and the LoginUtils callback onSuccess
 * redraws the header.
 */
package com.brilalia.cuotibang.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.activity.LoginActivity;
import com.brilalia.cuotibang.activity.ModifyUserInfoActivity;
import com.brilalia.cuotibang.dao.WrongTopicInfo2DAO;
import com.brilalia.cuotibang.util.LoginUtils;
import com.brilalia.cuotibang.util.ShowRedPoint;
import com.brilalia.cuotibang.util.UserInfo;

public class MianMenuDialog extends Dialog implements View.OnClickListener,
		LoginUtils.LoginUtilsCallback {
	private LinearLayout home_rl_notLogin, home_rl_Login;
	private TextView left_username, home_tv_user_wronginfo;
	FragmentCallback fragmentCallback;
	TextView redpoint_setting, redpoint_wrong, redpoint_message,
			tv_mian_minestatistical, tv_mian_suggest;
	TextView currTextView;
	View view_translate;

	public interface FragmentCallback {
		/**
		 * @param index
		 *            1、我的错题本：2、新消息 3、学习信息统计 4、我要反馈 5、设置
		 */
		public void onClickFragment(int index);
	}

	private Window window = null;

	/**
	 * The context must be an Activity, because initView casts it to read the screen width.
	 */
	public MianMenuDialog(Context context, FragmentCallback fragmentCallback) {
		super(context, R.style.Theme_Light_FullScreenDialogAct);
		this.context = context;
		setContentView(R.layout.dialog_mian_menu);
		userInfo = UserInfo.getUserInfo(context);
		this.fragmentCallback = fragmentCallback;
		daoInfo = new WrongTopicInfo2DAO(context);
		initView();
	}

	int curSelected = 1;
	private Context context;
	UserInfo userInfo;
	WrongTopicInfo2DAO daoInfo;

	private void initView() {
		home_rl_notLogin = (LinearLayout) findViewById(R.id.home_rl_notLogin);
		home_rl_Login = (LinearLayout) findViewById(R.id.home_rl_Login);
		left_username = (TextView) findViewById(R.id.left_username);
		home_tv_user_wronginfo = (TextView) findViewById(R.id.home_tv_user_wronginfo);
		redpoint_wrong = (TextView) findViewById(R.id.redpoint_wrong);
		redpoint_message = (TextView) findViewById(R.id.redpoint_message);
		redpoint_setting = (TextView) findViewById(R.id.redpoint_setting);
		tv_mian_minestatistical = (TextView) findViewById(R.id.tv_mian_minestatistical);
		tv_mian_suggest = (TextView) findViewById(R.id.tv_mian_suggest);
		// The wrong-question row starts out highlighted.
		redpoint_wrong.setSelected(true);
		currTextView = redpoint_wrong;
		view_translate = findViewById(R.id.view_translate);
		view_translate.setOnClickListener(this);
		DisplayMetrics metric = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		ViewGroup.LayoutParams lp = view_translate.getLayoutParams();
		// The tap-to-close strip takes two fifths of the screen width, e.g. 432 px on a 1080 px
		// wide display.
		lp.width = metric.widthPixels * 2 / 5;
		view_translate.setLayoutParams(lp);
		findViewById(R.id.lm_rl_mineWB).setOnClickListener(this);
		findViewById(R.id.lm_rl_message).setOnClickListener(this);
		findViewById(R.id.lm_rl_minestatistical).setOnClickListener(this);
		findViewById(R.id.view_translate).setOnClickListener(this);
		findViewById(R.id.home_ll_suggest).setOnClickListener(this);
		findViewById(R.id.home_ll_setting).setOnClickListener(this);
		findViewById(R.id.iv_phone_login).setOnClickListener(this);
		findViewById(R.id.iv_qq_login).setOnClickListener(this);
		findViewById(R.id.home_ll_userinfo).setOnClickListener(this);
		initRedPointView();
	}

	/**
	 * The window animation is set before show so it applies to this opening, and the header and
	 * badges are refreshed after it, so each opening shows current data.
	 */
	public void showDialog() {
		window = getWindow();
		window.setWindowAnimations(R.style.dialog_mian);
		show();
		Updata();
		ShowRedPoint.getPoint(context).updataRedPoint();

	}

	public void Updata() {
		if (userInfo.isLogin) {
			home_rl_Login.setVisibility(View.VISIBLE);
			// When logged in, the other header is only INVISIBLE and still takes space, while in
			// the logged-out branch the logged-in header is GONE.
			home_rl_notLogin.setVisibility(View.INVISIBLE);
			left_username.setText(userInfo.nickname);
			// The mastered count comes from a fresh database query on each call.
			home_tv_user_wronginfo.setText(userInfo.grade + "  已经掌握"
					+ daoInfo.queryAdeptCount() + "道题");
		} else {
			home_rl_Login.setVisibility(View.GONE);
			home_rl_notLogin.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// The old row is unhighlighted, the switch picks the new row, and it is highlighted
		// afterwards; the backdrop strip and the login rows leave currTextView unchanged, so the
		// old row is highlighted again.
		if (currTextView != null) {
			currTextView.setSelected(false);
		}
		switch (v.getId()) {
		case R.id.lm_rl_mineWB:
			currTextView = redpoint_wrong;
			fragmentCallback.onClickFragment(1);
			dismiss();
			break;
		case R.id.lm_rl_message:
			currTextView = redpoint_message;
			fragmentCallback.onClickFragment(2);
			dismiss();
			break;
		case R.id.lm_rl_minestatistical:
			currTextView = tv_mian_minestatistical;
			fragmentCallback.onClickFragment(3);
			dismiss();
			break;
		case R.id.view_translate:
			dismiss();
			break;
		case R.id.home_ll_suggest:
			currTextView = tv_mian_suggest;
			fragmentCallback.onClickFragment(4);
			dismiss();
			break;
		case R.id.home_ll_setting:
			currTextView = redpoint_setting;
			fragmentCallback.onClickFragment(5);
			dismiss();
			break;
		// Neither login row closes the menu, so it stays open behind the login screen or the QQ
		// login.
		case R.id.iv_phone_login:
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
			break;
		case R.id.iv_qq_login:
			LoginUtils loginUtils = new LoginUtils(context, this);
			loginUtils.QQLogin();
			break;
		case R.id.home_ll_userinfo:
			dismiss();
			Intent setUserInfoIntent = new Intent(context,
					ModifyUserInfoActivity.class);
			context.startActivity(setUserInfoIntent);
			break;
		default:
			break;
		}
		if (currTextView != null) {
			currTextView.setSelected(true);
		}
		onClickSelected();
	}

	/** 红点 */
	private void initRedPointView() {
		ShowRedPoint.getPoint(context).setHomeReviewToday(redpoint_wrong);
		ShowRedPoint.getPoint(context).setHomeSetting(redpoint_setting);
		ShowRedPoint.getPoint(context).setHomeMessage(redpoint_message);
	}

	/**
	 * Clears the selected state on all five row views and then reselects currTextView, so exactly
	 * one row is highlighted after any click.
	 */
	void onClickSelected() {
		redpoint_wrong.setSelected(false);
		redpoint_message.setSelected(false);
		redpoint_setting.setSelected(false);
		tv_mian_minestatistical.setSelected(false);
		tv_mian_suggest.setSelected(false);
		if (currTextView != null) {
			currTextView.setSelected(true);
		}
	}

	/**
	 * Called through LoginUtilsCallback; it redraws the header from the same userInfo object read
	 * at construction.
	 */
	@Override
	public void onSuccess() {
		Updata();
	}
}
