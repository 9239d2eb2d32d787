/*
 * Hosts the app's main screen, where a menu dialog switches five fragments in and out of one
 * container. The dialog reports each choice through onClickFragment, which creates the matching
 * fragment on first use and passes it to switchContent. switchContent keeps the visible fragment
 * in fromFragment so it can be hidden on the next switch. A broadcast sets the "Transfer_mess"
 * flag in the "APP_info" preferences and fires the app's launch intent. A delayed check in
 * onCreate reads that flag, clears it and opens the message page. Back presses leave for the home
 * screen only when two come within INTERVAL.
 */
package com.brilalia.cuotibang.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.brilalia.cuotibang.DataManage.BaseDataVersion;
import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.dialog.MianMenuDialog;
import com.brilalia.cuotibang.fragment.FAQFragment;
import com.brilalia.cuotibang.fragment.MainFragment2;
import com.brilalia.cuotibang.fragment.MessageFragment;
import com.brilalia.cuotibang.fragment.SettingFragment;
import com.brilalia.cuotibang.fragment.Statistics2Fragment;
import com.brilalia.cuotibang.util.Common;
import com.brilalia.cuotibang.util.ShowRedPoint;
import com.brilalia.cuotibang.util.T;
import com.brilalia.cuotibang.util.UpdataBaseDB;
import com.brilalia.cuotibang.util.UserInfo;
import com.brilalia.cuotibang.util.Version2;
import com.umeng.analytics.MobclickAgent;

public class Home2Activity extends FragmentActivity implements
		MianMenuDialog.FragmentCallback {

	/**
	 * Time of the last back press that showed the exit tip; it starts at 0, so the first press
	 * always shows the tip.
	 */
	private long mExitTime;
	public static final int INTERVAL = 2000;// 再点一次退出程序时间设置
	private Context context;
	MianMenuDialog menuDialog;
	ImageButton mian_ib_back;
	private FragmentManager fm;
	FragmentTransaction ft;
	MainFragment2 mainFragment;
	MessageFragment messageFragment;
	Statistics2Fragment statisticsFragment;
	FAQFragment fAQFragment;
	SettingFragment settingFragment;
	UserInfo userInfo;
	/**
	 * Fragment now visible in the container; switchContent updates it and looks up its class name
	 * to find the fragment to hide.
	 */
	Fragment fromFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_home2);
		context = this;
		userInfo = UserInfo.getUserInfo(context);
		// initView must run before MainFragment2 is built, because it creates menuDialog, which is
		// passed to the fragment.
		initView();
		// fm has to be set before the first switchContent call, which begins its transaction on
		// it.
		fm = getSupportFragmentManager();
		mainFragment = new MainFragment2(menuDialog);

		// Nothing is visible yet, so the null source makes switchContent add the main fragment.
		switchContent(null, mainFragment);
		ShowRedPoint.getPoint(this).setMianBack(mian_ib_back);

		getVersionInfo();
		// 更新基础数据
		new BaseDataVersion(this).UpdataStart();

		// After 10 seconds, start the base database update, but only if the user info says it has
		// not been done.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!userInfo.isUpdataBaseDB) {
					UpdataBaseDB.getUpdataBaseDB(Home2Activity.this).execute();
				}
			}
		}, 10000);

		// After 1 second, use up the flag the broadcast receiver left: clear it, drop the home
		// message red point and switch to the message fragment.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				SharedPreferences userSp = Home2Activity.this
						.getSharedPreferences("APP_info", Context.MODE_PRIVATE);

				if (userSp.getBoolean("Transfer_mess", false)) {
					SharedPreferences.Editor edit = userSp.edit();
					edit.putBoolean("Transfer_mess", false);
					edit.commit();
					ShowRedPoint.is_homeMessage = false;
					ShowRedPoint.getPoint(context).updataRedPoint();
					if (messageFragment == null) {
						messageFragment = new MessageFragment();
					}
					switchContent(fromFragment, messageFragment);
				}

			}
		}, 1000);

		// The receiver is registered here and unregistered in onDestroy.
		registerBoradcastReceiver();

	}

	private void initView() {
		mian_ib_back = (ImageButton) findViewById(R.id.mian_ib_back);
		menuDialog = new MianMenuDialog(context, this);

		// 菜单
		mian_ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (menuDialog == null) {
					menuDialog = new MianMenuDialog(context, Home2Activity.this);
				}
				menuDialog.showDialog();
			}
		});

	}

	private void getVersionInfo() {
		Version2 version2 = new Version2(context, false);
		version2.getVersionInfo();
	}

	@Override
	public void onClickFragment(int id) {
		// Ids come from the menu dialog: 1 main, 2 message, 3 statistics, 4 FAQ and 5 settings;
		// any other id is ignored. Each fragment is created once and then reused.
		switch (id) {
		case 1:
			if (mainFragment == null) {
				mainFragment = new MainFragment2(menuDialog);

			}
			this.switchContent(fromFragment, mainFragment);
			break;
		case 2:

			ShowRedPoint.is_homeMessage = false;
			ShowRedPoint.getPoint(this).updataRedPoint();
			if (messageFragment == null) {
				messageFragment = new MessageFragment();
			}
			this.switchContent(fromFragment, messageFragment);
			break;
		case 3:

			// Statistics needs a logged-in user and a finished base database update. Without the
			// update it shows the updater's progress bar; without a login it opens LoginActivity
			// with a prompt.
			if (userInfo.isLogin) {
				if (!userInfo.isUpdataBaseDB) {
					UpdataBaseDB.getUpdataBaseDB(this).ProgressBarShow();
				} else {
					if (statisticsFragment == null) {
						statisticsFragment = new Statistics2Fragment();
					}

					MobclickAgent.onEvent(this, "Statistics");
					this.switchContent(fromFragment, statisticsFragment);
				}
			} else {
				Intent LoginIntent = new Intent(this, LoginActivity.class);
				startActivity(LoginIntent);
				T.show(this, "请先登录", Toast.LENGTH_SHORT);
			}
			break;
		case 4:
			if (fAQFragment == null) {
				fAQFragment = new FAQFragment();
			}
			this.switchContent(fromFragment, fAQFragment);
			break;
		case 5:
			if (settingFragment == null) {
				settingFragment = new SettingFragment();
			}
			this.switchContent(fromFragment, settingFragment);
			break;
		default:
			break;
		}
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the manager action is handled. The flag is written with commit, so it is stored
			// before the launch intent is started.
			if (intent.getAction().equals("com.brilalia.cuotibang.ACTION_Manager")) {
				SharedPreferences userSp = Home2Activity.this
						.getSharedPreferences("APP_info", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = userSp.edit();
				edit.putBoolean("Transfer_mess", true);
				edit.commit();
				restartApplication();
			}

		}
	};

	private void registerBoradcastReceiver() {
		// 注册自定义动作（actions）
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.brilalia.cuotibang.ACTION_Manager");

		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	// 切换fragment
	public void switchContent(Fragment from, Fragment to) {

		// Fragments are tagged with their class simple name, so the container holds at most one
		// fragment per class. A target that was already added is shown again, not added twice, so
		// it keeps its state. For example, going from main to message and back hides message and
		// shows the existing main fragment.
		if (from == null || from != to) {

			ft = fm.beginTransaction();

			if (fromFragment != null)
				ft.hide(fm.findFragmentByTag(fromFragment.getClass()
						.getSimpleName()));

			if (fm.findFragmentByTag(to.getClass().getSimpleName()) != null) {

				ft.show(fm.findFragmentByTag(to.getClass().getSimpleName()));
			} else {

				ft.add(R.id.fm_container, to, to.getClass().getSimpleName());
			}
			fromFragment = to;
			ft.commit();
		}
	}

	@Override
	public void onBackPressed() {
		exit();

	}

	// 程序退出
	protected void exit() {

		// Example: a press at 10000 ms after one at 9000 ms gives 1000, which is not over 2000, so
		// backHome runs. A press 3000 ms later shows the tip again and starts a new window.
		if (System.currentTimeMillis() - mExitTime > INTERVAL) {
			Common.tip(this, "再按一次  退出程序");
			mExitTime = System.currentTimeMillis();
		} else {
			backHome();
		}

	}

	// 程序重启
	private void restartApplication() {

		Intent i = getBaseContext().getPackageManager()
				.getLaunchIntentForPackage(getBaseContext().getPackageName());

		// With CLEAR_TOP, if the launch activity is already in the task, the activities above it
		// are cleared rather than a copy being stacked on top.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		getBaseContext().startActivity(i);
	}

	// 返回桌面
	public void backHome() {
		// Sends the user to the launcher rather than finishing, so this activity stays in its
		// task.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}
}
