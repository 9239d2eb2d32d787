/*
 * Serves as the launch screen: on first run it shows a five-page guide, and on later runs it shows
 * a splash image, creates three database tables and asks the server whether a newer version
 * exists. The first-run flag is read and cleared through SPUtils under "isFirstIn", and tapping
 * the last guide page clears it and opens the home screen. On later runs a message to the handler
 * starts a POST carrying the version code. Most outcomes, including network or JSON failures, open
 * the home screen after 2.5 seconds. An optional update first stores "hasNewVersion", and a forced
 * update shows a popup that either exits or downloads the APK and opens the installer.
 */
package com.brilalia.cuotibang.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.entity.AnswerInfo;
import com.brilalia.cuotibang.entity.QuestionInfo;
import com.brilalia.cuotibang.entity.WrongTopicInfo;
import com.brilalia.cuotibang.util.AppUtils;
import com.brilalia.cuotibang.util.DensityUtils;
import com.brilalia.cuotibang.util.SPUtils;
import com.brilalia.cuotibang.util.ScreenUtils;
import com.brilalia.cuotibang.util.T;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SpalshActivity extends Activity implements OnClickListener {

	/**
	 * The `what` code for the handler message that starts the update check and table creation on
	 * later runs.
	 */
	private static final int ENTERHOME = 1;
	@ViewInject(R.id.viewpager)
	private ViewPager viewpager;
	private Context context;
	/**
	 * Created with the activity on the main thread, so its posted runnables and messages run on
	 * the UI thread and may touch views.
	 */
	private MyHandler handler = new MyHandler();
	private SharedPreferences userSp;
	private PopupWindow popUpdata;
	private SharedPreferences appSp;
	@ViewInject(R.id.sp_bg)
	private View sp_bg;
	/**
	 * The preferences file name passed to SPUtils for the "isFirstIn" flag.
	 */
	private String FILE_NAME = "app_info";

	/**
	 * Guide images in page order; the adapter's page count is the length of this array, and the
	 * last entry is the page that finishes the guide.
	 */
	private int[] imageItems = new int[] { R.drawable.guide_1,
			R.drawable.guide_2, R.drawable.guide_3, R.drawable.guide_4,
			R.drawable.guide_5 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spalsh);
		context = this;
		ViewUtils.inject(this);
		userSp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		appSp = getSharedPreferences("app_info", Context.MODE_PRIVATE);

		// Defaults to true when the key is absent, so a fresh install shows the guide.
		Boolean isFirstIn = (Boolean) SPUtils.get(context, FILE_NAME,
				"isFirstIn", true);
		if (isFirstIn) {
			// 第一次使用更新版本控件，开启引导页
			viewpager.setVisibility(View.VISIBLE);
			viewpager.setAdapter(new MyPagerAdapter());
			// Keeps one page on each side of the current page inflated.
			viewpager.setOffscreenPageLimit(1);
		} else {// 非第一次使用更新版本控件
			sp_bg.setVisibility(View.VISIBLE);
			sp_bg.setBackgroundResource(R.drawable.spalsh_bg);
			// Only this branch makes sp_bg visible, and the forced-update popup is anchored to it.
			Message msg = new Message();
			msg.what = ENTERHOME;
			handler.sendMessage(msg);

		}

	}

	/**
	 * Handles ENTERHOME by starting the update-check request and then creating the tables right
	 * after the request is queued.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ENTERHOME:
				// 检查更新
				HttpUtils http = new HttpUtils();
				RequestParams params = new RequestParams();
				params.addBodyParameter("versionNo",
						AppUtils.getVersionCode(context) + "");
				http.send(HttpMethod.POST,
						context.getString(R.string.checkUpdata), params,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								String jsonString = responseInfo.result;
								try {
									JSONObject jsonObject = new JSONObject(
											jsonString);
									int code = jsonObject.getInt("code");
									// Integer division maps server codes 200 to 399 to 1. For
									// example, 200 / 200 = 1 takes the update path, while 404 /
									// 200 = 2 goes straight to the delayed home screen.
									int result = code / 200;
									if (result == 1) {
										String result2 = jsonObject
												.getString("result");
										JSONObject jsonObject2 = new JSONObject(
												result2);
										boolean isNewest = jsonObject2
												.getBoolean("isNewest");
										if (isNewest) {
											// 进入首页
											handler.postDelayed(
													new Runnable() {
														@Override
														public void run() {
															enterHome();
														}
													}, 2500);
										} else {
											boolean isForced = jsonObject2
													.getBoolean("isForced");
											// A forced update leaves the user on the splash screen
											// with no delayed home transition; only the popup's
											// buttons lead on.
											if (isForced) {
												// 弹窗强制更新
												if (popUpdata == null) {
													// 初始化pop
													initUpdataPop();
													// 显示pop
													popUpdata.showAtLocation(
															sp_bg,
															Gravity.CENTER, 0,
															0);
												}
											} else {
												// 不强制更新 SP看看设置显示小红点
												Editor edit = appSp.edit();
												// Records that a newer version exists so later
												// screens can react, while the user still proceeds
												// to the home screen.
												edit.putBoolean(
														"hasNewVersion", true);
												edit.commit();
												// 进入首页
												handler.postDelayed(
														new Runnable() {
															@Override
															public void run() {
																enterHome();
															}
														}, 2500);
											}
										}
									} else {
										// 进入首页
										handler.postDelayed(new Runnable() {
											@Override
											public void run() {
												enterHome();
											}
										}, 2500);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									// 进入首页
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											enterHome();
										}
									}, 2500);
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								// 进入首页
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										enterHome();
									}
								}, 2500);
							}
						});

				// 创建数据库的表
				try {
					// Each call creates a table only when it is missing, so running this on every
					// later launch leaves existing data in place.
					DbUtils create = DbUtils
							.create(SpalshActivity.this.context);
					create.createTableIfNotExist(WrongTopicInfo.class);
					create.createTableIfNotExist(QuestionInfo.class);
					create.createTableIfNotExist(AnswerInfo.class);
				} catch (DbException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// jpush
		JPushInterface.onPause(context);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(context);
	}

	/**
	 * Back opens the home screen instead of just closing the app; the finishing state then makes
	 * any pending delayed enterHome return early.
	 */
	@Override
	public void onBackPressed() {
		enterHome();
		super.onBackPressed();
	}

	private void enterHome() {
		// 已离开启动页（按了返回或已进入首页）时，到期的延时不再打开第二个首页
		if (isFinishing()) {
			return;
		}
		Intent intent = new Intent(SpalshActivity.this, Home2Activity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Builds each guide page on demand from page_item, and only the last page gets a click
	 * handler.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return imageItems.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View inflate = View.inflate(context, R.layout.page_item, null);
			View image = inflate.findViewById(R.id.imgPage);
			image.setBackgroundResource(imageItems[position]);
			// Tapping the last image stores isFirstIn = false, so the guide is skipped on every
			// later launch, and then opens the home screen.
			if (position == imageItems.length - 1) {
				image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						SPUtils.put(context, FILE_NAME, "isFirstIn", false);
						enterHome();
					}
				});
			}
			container.addView(inflate);
			return inflate;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same view that instantiateItem returned, which isViewFromObject matches
			// by identity.
			container.removeView((View) object);
		}

	}

	/**
	 * Builds the forced-update popup 230 dp wide, with both buttons handled by this activity's
	 * onClick.
	 */
	private void initUpdataPop() {
		View inflate = View.inflate(context, R.layout.pop_isupdata_apk, null);
		popUpdata = new PopupWindow(inflate, DensityUtils.dp2px(context, 230),
				LayoutParams.WRAP_CONTENT);
		Button updata_dismis = (Button) inflate
				.findViewById(R.id.updata_dismis);
		Button updata_updata = (Button) inflate
				.findViewById(R.id.updata_updata);
		updata_dismis.setOnClickListener(this);
		updata_updata.setOnClickListener(this);
		// Being focusable with a background drawable lets the popup take key events, and outside
		// touches do not dismiss it.
		popUpdata.setFocusable(true);
		popUpdata.setBackgroundDrawable(new BitmapDrawable());
		popUpdata.setOutsideTouchable(false);
		popUpdata.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				ScreenUtils.toggleScreenBackground(SpalshActivity.this);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Declining the forced update closes the splash screen without opening the home screen.
		case R.id.updata_dismis:
			finish();
			break;
		case R.id.updata_updata:
			// 更新
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			// Downloads the APK into the root of external storage as cuotibang.apk; the progress
			// dialog created in onStart cannot be cancelled by the user.
			httpUtils.download(getString(R.string.downloadApk),
					Environment.getExternalStorageDirectory().getAbsolutePath()
							+ "/cuotibang.apk", params,
					new RequestCallBack<File>() {
						private ProgressDialog pd;

						@Override
						public void onStart() {
							pd = new ProgressDialog(context);
							pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
							pd.setMessage("正在下载更新");
							pd.setCancelable(false);
							pd.setCanceledOnTouchOutside(false);
							pd.show();
						}

						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							File result = responseInfo.result;
							pd.dismiss();
							installApk(result);
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							pd.setMax(100);
							// Converts bytes received into a percent. For example, 500,000 of
							// 2,000,000 bytes gives 25.
							long progress = current * 100 / total;
							pd.setProgress((int) progress);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							pd.dismiss();
							// After a failed download the dialog closes and the popup stays on
							// screen, so the user can try again or exit.
							T.show(context, "下载失败", Toast.LENGTH_SHORT);
						}
					});
			break;

		default:
			break;
		}
	}

	/**
	 * 安装apk
	 * 
	 * @param file
	 *            下载好的apk文件
	 */
	private void installApk(File file) {
		// Opens the downloaded file with the APK MIME type so the system installer handles it,
		// then closes the splash screen.
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
		SpalshActivity.this.finish();
	}
}
