/*
 * Compares a server version reply with the installed version and drives the update prompt.
 * Subclasses implement the two abstract callbacks. handleData reports state 2 when the versions
 * match, or else fills the new-version fields, reports state 4 and opens showDownloadDialog. The
 * dialog either installs an APK already at savePath or starts UpdateVersionService to download it.
 * Its neglect action records the version in preferences.
 */
package com.brilalia.cuotibang.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.brilalia.cuotibang.MyApplication;
import com.brilalia.cuotibang.dialog.CheckVersionDialog;
import com.brilalia.cuotibang.entity.DownloadItemBean;
import com.brilalia.cuotibang.service.UpdateVersionService;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Version  extends AsyncHandle{
	private String version;
	private String datetime;
	private String desc;
	private CheckVersionDialog tipdialog;
	private String downloadurl;
	private int filesize;
	/**
	 * Default path. handleData replaces it with a versioned name once that name passes
	 * isInTempDir.
	 */
	private String savePath = MyApplication.FILE_PATH_TEMP+"cuotibang.apk";
	private Context context;
	private String localVersion;
	private boolean downloadImmediately = false;
	private boolean showTips = false;
	/**
	 * Defaults to true, so the three-argument constructor always shows the dialog when a different
	 * version is found.
	 */
	private boolean isshowVerD = true;
	private int versionState = 0;

	/**
	 * @param context        上下文
	 * @param downloadImmediately
	 * @param showtips        提示已经是最新版本
	 */
	public Version(Context context, boolean downloadImmediately, boolean showtips) {
		this.context = context;
		this.localVersion = SpocketHelper.getPackageVersion(context);
		this.downloadImmediately = downloadImmediately;
		this.showTips = showtips;

	}

	/**
	 * @param context
	 * @param downloadImmediately
	 * @param showtips
	 * @param isshowVerD 是否需要提示对话框
	 */
	public Version(Context context, boolean downloadImmediately, boolean showtips , boolean isshowVerD){
		this.context = context;
		this.localVersion = SpocketHelper.getPackageVersion(context);
		this.downloadImmediately = downloadImmediately;
		this.showTips = showtips;
		this.isshowVerD =isshowVerD;
	} 

	@Override
	protected String runTask(Map<String, Object> parameters) {
		return "";
	}
	@Override
	protected void handleData(JSONObject data, Map<String, Object> parameters) throws JSONException {
		// Missing keys, a non-integer pkg_size or an IOException from isInTempDir all end in the
		// empty catch, and no state is reported.
		try {
			this.version = data.getString("version");
			// Any difference, not only a higher number, counts as a new version; e.g. local 2.1
			// and server 2.0 still lead to state 4.
			if (!this.version.equals(localVersion)) {
				this.version = data.getString("version");// 版本号
				this.desc = data.getString("changelog");// 描述
				this.downloadurl = data.getString("update_url");
				this.datetime = "";
				this.filesize = data.getInt("pkg_size");
				// e.g. version 2.3 gives niannian.2.3.apk inside FILE_PATH_TEMP.
				String candidatePath = MyApplication.FILE_PATH_TEMP+"niannian." + version + ".apk";
				// If the version string would put the file outside the temp directory, e.g. one
				// containing ../, the method returns without reporting any state or showing a
				// dialog.
				if (!isInTempDir(candidatePath)) {
					return;
				}
				savePath = candidatePath;
				this.showVersionState(4);
				if (isshowVerD) {
					this.showDownloadDialog();
				}
			} else {
				this.showVersionState(2);
				if (showTips) {
					Common.tip(context, "已经是最新版本");
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Canonical paths resolve .. and symbolic links before the comparison. An empty FILE_PATH_TEMP
	 * means the working directory. The separator is appended so that with base /tmp a sibling path
	 * such as /tmp2/x does not match.
	 */
	private static boolean isInTempDir(String path) throws IOException {
		String base = new File(MyApplication.FILE_PATH_TEMP.length() == 0 ? "." : MyApplication.FILE_PATH_TEMP).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}

	/** 新版本信息 version 版本号  desc 描述  downloadUrl 下载地址 datetime 时间*/
	public abstract void showLatestVersion(String version,String desc,String downloadUrl,String datetime);
	/** 当检查升级的状态  0 初始化  2 已经是最新版本   3开始下载最新版本  4有新版本，显示更新提示    */
	public abstract void showVersionState(int state);
	
	public void showDownloadDialog(){
		tipdialog = new CheckVersionDialog(context);
		tipdialog.setTitle("发现新版本: " + version);
		tipdialog.setMsg(desc);
		final File file = new File(savePath);
		// Existence is checked here for the button text and again on click, because the file may
		// appear or vanish while the dialog is open.
		if (file.exists()) {
			tipdialog.setConfirmButtonText("立即安装");
		} else {
			tipdialog.setConfirmButtonText("立即更新");
		}
		tipdialog.setClickCallback(new CheckVersionDialog.IClickCallback() {

			@Override
			public void onConfirm() {
				if (file.exists()) {
					SpocketHelper.openApk(file, context);
					tipdialog.dismiss();
				} else {
					// State 3 is reported before the service is started. The DownloadItemBean
					// carries the title, target path, expected size and URL to the service.
					showVersionState(3);
					// 开始下载新版本
					DownloadItemBean download = new DownloadItemBean();
					download.title = "错题帮"+version+"版本升级";
					download.save_path = savePath;
					download.total_size = filesize;
					download.url = downloadurl;
					Intent intent = new Intent(context,UpdateVersionService.class);
					intent.putExtra("download", download);
					context.startService(intent);
					tipdialog.dismiss();
				}

			}

			@Override
			public void onNeglect() {
				// Saves the neglected version under the key version_info in the version_info file.
				// Nothing in this class reads it back.
				SharedPreferences sharedPreferences = context.getSharedPreferences("version_info", Context.MODE_PRIVATE);
				sharedPreferences.edit().putString("version_info", version).commit();
				tipdialog.setNeglectBackgound(true);
				tipdialog.dismiss();

			}

			@Override
			public void onCancel() {
				tipdialog.dismiss();
			}
		});
		tipdialog.show();
	}
}
