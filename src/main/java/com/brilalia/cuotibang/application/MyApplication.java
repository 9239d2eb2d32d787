/*
 * Runs once per process before any activity to set up shared state. If the user is not logged in,
 * it writes visitor defaults into "user_info". It counts wrong topics due for review at the
 * current time and stores the result in a flag read through the getter and changed through the
 * setter. It saves a photo folder path into "app_info" only if none is stored yet, and then
 * configures the Universal Image Loader singleton.
 */
package com.brilalia.cuotibang.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Environment;
import android.text.TextUtils;

import com.brilalia.cuotibang.dao.WrongTopicInfoDAO;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Calendar;

public class MyApplication extends Application {

	/**
	 * Login-type codes saved under "loginType"; visitors get TYPE_NOTLOGIN.
	 */
	protected static final int TYPE_QQLOGIN = 110;
	protected static final int TYPE_PHONELOGIN = 111;
	protected static final int TYPE_NOTLOGIN = 112;
	private SharedPreferences userSp;
	private WrongTopicInfoDAO wrongDao;
	/**
	 * Starts false and is set true at startup only when items are due for review; other code can
	 * clear it through setHasReview.
	 */
	private boolean hasReview = false;
	private SharedPreferences appSp;

	@Override
	public void onCreate() {
		super.onCreate();

		userSp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// Visitor defaults are rewritten on each start while the user is logged out, so any
		// leftover user fields are replaced with a guest profile and an empty rememberMe cookie.
		if (!userSp.getBoolean("isLogin", false)) {
			// 统一说明未登录的状态
			Editor edit = userSp.edit();
			edit.putString("Set-Cookie", "rememberMe=");
			edit.putString("grade", "");
			edit.putString("nickname", "游客");
			edit.putString("username", "");
			edit.putString("userId", "visitor");
			edit.putBoolean("isLogin", false);
			edit.putInt("loginType", TYPE_NOTLOGIN);
			edit.commit();
		}

		// 判断是否有需要复习的题目
		wrongDao = new WrongTopicInfoDAO(getApplicationContext());
		// Passes the current time in milliseconds so the count covers items due by now.
		long queryCount4Review = wrongDao.queryCount4Review(Calendar
				.getInstance().getTimeInMillis());
		// 根据复习题目数决定是否显示"我的错题"上的红点
		if (!TextUtils.isEmpty(String.valueOf(queryCount4Review))) {
			if (queryCount4Review > 0&&queryCount4Review!=0) {
				hasReview = true;
			}
		}

		// 初始化存储照片的文件夹的地址保存到sp
		appSp = getSharedPreferences("app_info", Context.MODE_PRIVATE);
		// The path is built only when the key is absent, so the first stored value is kept on
		// later starts.
		if (!appSp.contains("photoPath")) {
			// 获取存储地址
			String path = Environment.getExternalStorageDirectory()
					.getAbsoluteFile() + "/cuotibang/photo/";
			Editor edit = appSp.edit();
			edit.putString("photoPath", path);
			edit.commit();
		}

		// 初始化universalImageLoader
		initImageLoader(getApplicationContext());

	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * 配置universalImageLoader
	 * 
	 * @param context
	 */
	private void initImageLoader(Context context) {
		// Limits the memory cache to a 2 MiB LRU, and the disk cache to 50 MiB and at most 100
		// files.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				context)
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024).discCacheSize(50 * 1024 * 1024)
				.discCacheFileCount(100).build();
		ImageLoader.getInstance().init(configuration);
	}

	public boolean isHasReview() {
		return hasReview;
	}

	public void setHasReview(boolean hasReview) {
		this.hasReview = hasReview;
	}

}
