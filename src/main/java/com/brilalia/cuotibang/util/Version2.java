/*
 * Checks a server for a newer app version and drives the update dialog. getVersionInfo posts the
 * current version code; when the reply says the app is not newest, it stores the returned name,
 * description, URL and size in fields, derives the APK save path and calls showDownloadDialog.
 * Confirming either opens an already downloaded file or starts UpdateVersionService and registers
 * a one-shot receiver whose success or fail broadcast relabels the same dialog's button. These
 * fields are shared state, so showDownloadDialog must run only after a response has filled them.
 */
package com.brilalia.cuotibang.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.brilalia.cuotibang.MyApplication;
import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.dialog.CheckVersionDialog;
import com.brilalia.cuotibang.entity.DownloadItemBean;
import com.brilalia.cuotibang.service.UpdateVersionService;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class Version2 {
	/**
	 * When true, an up-to-date reply shows a "latest version" toast; false keeps background checks
	 * silent.
	 */
	private boolean isShow = false;
	private Context context;
	String version = "", desc = "", downloadurl = "";
	int filesize = 0;
	private CheckVersionDialog tipdialog;
	String savePath = "";
	private boolean isForced;

	public Version2(Context context, boolean isShow) {
		this.context = context;
		this.isShow = isShow;
	}

	public void getVersionInfo() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("versionNo", AppUtils.getVersionCode(context)
				+ "");
		CHttpUtils cHttpUtils = new CHttpUtils(context) {
			@Override
			public void RequestCallBackOk(Boolean isOk, JSONObject jsonObject) {
				// Nothing happens unless isOk is true; a missing JSON key or an IOException from
				// the path check lands in the empty catch, so no dialog appears.
				try {
					if (isOk) {
						String data = jsonObject.getString("data");
						JSONObject jsonObjectChild = new JSONObject(data);

						boolean isNewest = jsonObjectChild
								.getBoolean("isNewest");
						// 如果不是最新版本
						if (!isNewest) {
							isForced = jsonObjectChild.getBoolean("isForced");

							// 后台返回版本号为赋值给版本号
							version = jsonObjectChild.getString("versionName");
							desc = jsonObjectChild.getString("description");
							downloadurl = jsonObjectChild.getString("apkUrl");
							filesize = jsonObjectChild.getInt("apkSize");

							// For example, versionName "2.1" gives FILE_PATH_TEMP +
							// "cuotibang.2.1.apk"; because the name comes from the server, the
							// check below stops here if the path resolves outside the temp folder.
							savePath = MyApplication.FILE_PATH_TEMP
									+ "cuotibang." + version + ".apk";
							if (!isInsideFolder(MyApplication.FILE_PATH_TEMP,
									savePath)) {
								return;
							}
							
							//红点
							ShowRedPoint.is_setting = true;
							ShowRedPoint.getPoint(context).updataRedPoint();
							showDownloadDialog();

						} else {
							if (isShow) {
								T.show(context, "当前已是最新版本",
										Toast.LENGTH_SHORT);
							}
						}

					}
				} catch (Exception e) {
				}

			}
		};
		cHttpUtils.execute(HttpRequest.HttpMethod.POST,
				context.getString(R.string.checkUpdata2), params);

	}

	/**
	 * 显示检测提示框
	 */
	public void showDownloadDialog() {
		tipdialog = new CheckVersionDialog(context);

		tipdialog.isForceUpdata(isForced);
		tipdialog.setTitle("发现新版本: " + version);
		tipdialog.setMsg(desc);

		final File file = new File(savePath);
		if (file.exists()) { // 已下载成功
			tipdialog.setConfirmButtonText("立即安装");
		} else {
			tipdialog.setConfirmButtonText("立即更新");
		}
		tipdialog.setClickCallback(new CheckVersionDialog.IClickCallback() {
			@Override
			public void onCancel() {
				tipdialog.dismiss();
			}

			@Override
			public void onConfirm() {
				// The file is checked again at click time because a download started from this
				// dialog may have finished while it stayed open.
				if (file.exists()) {
					// 已下载完毕
					SpocketHelper.openApk(file, context);
					tipdialog.dismiss();
				} else {
					DownloadItemBean item = new DownloadItemBean();
					item.title = "错题帮" + version + "版本升级";
					item.save_path = savePath;
					item.total_size = filesize;
					item.url = downloadurl;

					Intent intent = new Intent(context,
							UpdateVersionService.class);
					intent.putExtra("download", item);
					registerMessageReceiver();
					context.startService(intent);

					// For a forced update the dialog stays open with this progress label so the
					// app cannot be used; otherwise it closes, though the receiver still relabels
					// it later.
					tipdialog.setConfirmButtonText("正在下载...");
					if (!isForced) {
						tipdialog.dismiss();
					}
				}

			}

			@Override
			public void onNeglect() {//忽略
				// 忽略就记住这个版本
				SharedPreferences share = context.getSharedPreferences(
						"version_info", context.MODE_PRIVATE);
				
				// Stores the ignored version name under key version_info in the version_info
				// preferences file.
				share.edit().putString("version_info", version).commit();
				
				tipdialog.setNeglectBackgound(true);
				tipdialog.dismiss();
			}
		});
		tipdialog.show();

	}

	/**
	 * Each call registers a new receiver, and each receiver removes itself on its first broadcast,
	 * so there is one registration per download started.
	 */
	public void registerMessageReceiver() {
		NotificationReceiver mMessageReceiver = new NotificationReceiver();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("UpdateVersionService.UPDATE_SUCCESS_ACTION");
		mFilter.addAction("UpdateVersionService.UPDATE_FAIL_ACTION");
		context.registerReceiver(mMessageReceiver, mFilter);

	}

	public class NotificationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 每次下载注册一个接收者，收到结果后注销
			Version2.this.context.unregisterReceiver(this);
			if ("UpdateVersionService.UPDATE_SUCCESS_ACTION".equals(action)) {
				showInstallDialog(true);
			}
			if ("UpdateVersionService.UPDATE_FAIL_ACTION".equals(action)) {
				showInstallDialog(false);
			}
		}
	}

	private static boolean isInsideFolder(String base, String path)
			throws IOException {
		// Canonical paths resolve ".." segments and symbolic links; a null or empty base falls
		// back to the working directory.
		String basePath = new File(base == null || base.isEmpty() ? "."
				: base).getCanonicalPath();
		String filePath = new File(path).getCanonicalPath();
		// The trailing separator stops a sibling such as /data/tmp2/x from matching base
		// /data/tmp. Example: base /a/tmp and path /a/tmp/../x.apk give /a/x.apk, which fails
		// prefix /a/tmp/.
		String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		return filePath.startsWith(prefix);
	}

	/**
	 * Only relabels the button; onConfirm rechecks the file, so after success a click opens the
	 * APK and after failure it starts the download again.
	 */
	private void showInstallDialog(boolean isSuccess) {
		if (isSuccess) {
			tipdialog.setConfirmButtonText("立即安装");
		} else {
			tipdialog.setConfirmButtonText("重试");
		}

	}
}
