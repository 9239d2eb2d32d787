/*
 * Downloads the user's wrong-question records, stores those not yet saved locally and fetches each
 * missing photo. onCreate sets up the preferences and DAO that every later step uses. Each start
 * also sends the "login" broadcast, whether or not a download began. Because the request is
 * asynchronous, receivers can get the broadcast before any records are saved. onBind returns null,
 * so the service can only be started, not bound.
 */
package com.brilalia.cuotibang.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.dao.WrongTopicInfoDAO;
import com.brilalia.cuotibang.entity.WrongTopicInfo;
import com.brilalia.cuotibang.util.NetUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载错题Service
 * 
 */
public class DownloadWrongService extends Service {
	private WrongTopicInfoDAO wrongDao;
	private SharedPreferences appSp;
	private SharedPreferences userSp;
	/** 广播Action：服务每次启动时发出此广播 */
	protected static final String ACTION_LOGIN = "login";

	public DownloadWrongService() {
		super();
	}

	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
		userSp = this.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		appSp = this.getSharedPreferences("app_info",
				Context.MODE_PRIVATE);
		wrongDao = new WrongTopicInfoDAO(this);
	}

	/**
	 * The download runs only when NetUtils.isWifi returns true, but the broadcast below is sent on
	 * every start.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (NetUtils.isWifi(this)) {
			downloadWrong();
		}
		// Sent right after the request is queued rather than from its callback, so it marks a
		// start, not a finished download.
		Intent refreshIntent = new Intent();
		refreshIntent.setAction(ACTION_LOGIN);
		sendBroadcast(refreshIntent);
		return super.onStartCommand(intent, flags, startId);
	}

	private void downloadWrong() {
		final List<WrongTopicInfo> wrongInfoList = new ArrayList<WrongTopicInfo>();
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Cookie", userSp.getString("Set-Cookie", ""));
		params.addHeader("Requested-With", "Terminal");
		String userId = userSp.getString("userId", "");
		params.addBodyParameter("userId", userId);
		String URL = this.getString(R.string.downWrongInfos);
		http.send(HttpRequest.HttpMethod.POST, URL, params, new RequestCallBack<String>() {

			public void onFailure(HttpException error, String msg) {
			}

			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				JSONObject json;
				try {
					json = new JSONObject(result);
					int codeInt = json.getInt("code");
					// As in the question download, code/200 == 1 accepts only 200 to 399; for
					// example, 400 gives 2 and the list is skipped.
					int i = codeInt / 200;
					if (i == 1) {
						json.getString("result");
						JSONObject ListJson = json.getJSONObject("result");
						JSONArray jsonArray = ListJson.getJSONArray("list");
						for (int i1 = 0; i1 < jsonArray.length(); i1++) {
							WrongTopicInfo wrongTopicInfo = new WrongTopicInfo();
							JSONObject wronginfoJson = jsonArray
									.getJSONObject(i1);
							// The photo check runs before the duplicate check, so a missing photo
							// is fetched even for a record that is already stored.
							String photoId = wronginfoJson.getString("photoId");
							File photo = new File(appSp.getString(
									"photoPath", ""), photoId
									+ ".jpg");
							if (!photo.exists()) {
								downloadImage(photoId);
							}
							String wrongTopicId = wronginfoJson
									.getString("wrongTopicId");
							// When find returns a stored record for this wrongTopicId, the item is
							// skipped entirely; its fields are not refreshed from the server, and
							// only new ids reach saveOrUpdateAll.
							WrongTopicInfo storedInfo = wrongDao
									.find(wrongTopicId);
							if (storedInfo != null) {
							} else {
								String userId = wronginfoJson
										.getString("userId");
								String belongGrade = wronginfoJson
										.getString("belongGrade");
								String belongSubject = wronginfoJson
										.getString("belongSubject");
								String relativedQuestionId = wronginfoJson
										.getString("relativedQuestionId");
								String remark = wronginfoJson
										.getString("remark");
								String wrongType = wronginfoJson
										.getString("wrongType");
								Long createTime = wronginfoJson
										.getLong("createTime");
								// reviewNode is kept as the raw server string. reviewCount and
								// isEmphasis must be present and of the right type, or getInt or
								// getBoolean throws and the whole batch is dropped.
								int reviewCount = wronginfoJson
										.getInt("reviewCount");
								String reviewNode = wronginfoJson
										.getString("reviewNode");
								boolean isEmphasis = wronginfoJson
										.getBoolean("isEmphasis");
								wrongTopicInfo.setId(wrongTopicId);
								wrongTopicInfo.setUserId(userId);
								wrongTopicInfo.setPhotoId(photoId);
								wrongTopicInfo.setGrade(belongGrade);
								wrongTopicInfo.setSubject(belongSubject);
								wrongTopicInfo
										.setRelativedQuestionId(relativedQuestionId);
								wrongTopicInfo.setRemark(remark);
								wrongTopicInfo.setWrongType(wrongType);
								wrongTopicInfo.setCreateTime(createTime);
								wrongTopicInfo.setReviewCount(reviewCount);
								wrongTopicInfo.setReviewNode(reviewNode);
								wrongTopicInfo.setEmphasis(isEmphasis);
								wrongInfoList.add(wrongTopicInfo);
							}
						}
						// One batch save after the loop; nothing is written when every record was
						// already stored or the list was empty.
						if (wrongInfoList == null || wrongInfoList.size() == 0) {
						} else {
							wrongDao.saveOrUpdateAll(wrongInfoList);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Follows the same rule as the question service: it skips files that already exist and refuses
	 * any target whose canonical path leaves the photo folder, such as photoId "../x".
	 */
	public void downloadImage(String photoId) {
		String photoPath = appSp.getString("photoPath", "");
		File file = new File(photoPath, photoId
				+ ".jpg");
		if (!file.exists() && isInsideDir(photoPath, file)) {
			HttpUtils http = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addHeader("Cookie", userSp.getString("Set-Cookie", ""));
			params.addHeader("Requested-With", "Terminal");
			String URL = this.getString(R.string.intentPhotoPath, photoId);
			// Saves straight to the target path. Both callbacks are empty, so no result is
			// recorded; a photo that is still missing is requested again on a later run.
			http.download(HttpRequest.HttpMethod.GET, URL, file.getAbsolutePath(), params,
					new RequestCallBack<File>() {

						@Override
						public void onFailure(HttpException error, String msg) {
						}

						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
						}
					});
		}
	}

	/**
	 * Appending the separator keeps "/data/p" from matching "/data/pics/a.jpg"; an IOException
	 * counts as outside.
	 */
	private static boolean isInsideDir(String base, File file) {
		try {
			String dir = new File(base, ".").getCanonicalPath();
			if (!dir.endsWith(File.separator)) {
				dir = dir + File.separator;
			}
			return file.getCanonicalPath().startsWith(dir);
		} catch (IOException e) {
			return false;
		}
	}
}
