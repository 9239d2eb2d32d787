/*
 * Fetches the current user's question list from the server, stores it locally and fetches any
 * question photo not yet on disk. onCreate opens the DAO and the "user_info" and "app_info"
 * preferences that every later step reads. The session cookie and userId come from "user_info",
 * and the photo folder comes from "app_info". A client can bind through MyBinder to call
 * saveQuestion or downloadImage directly. Both network calls are asynchronous, so their results
 * arrive in callbacks after the method has returned.
 */
package com.brilalia.cuotibang.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;

import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.dao.QuestionInfoDAO;
import com.brilalia.cuotibang.entity.QuestionInfo;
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
 * 下载题目信息Service
 * 
 */
public class DownloadQuestionService extends Service {
	private QuestionInfoDAO questionDao;
	private SharedPreferences userSp;
	private SharedPreferences appSp;
	private MyBinder myBinder = new MyBinder();

	/**
	 * Hands a bound client the running service instance so it can call the service's public
	 * methods.
	 */
	public class MyBinder extends Binder {

		public DownloadQuestionService getService() {
			return DownloadQuestionService.this;
		}
	}

	public IBinder onBind(Intent intent) {
		return myBinder;
	}

	public void onCreate() {
		super.onCreate();
		questionDao = new QuestionInfoDAO(this);
		userSp = this.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		appSp = this.getSharedPreferences("app_info",
				Context.MODE_PRIVATE);
	}

	/**
	 * Starts the fetch only when NetUtils.isWifi returns true; either way the default start result
	 * from Service is returned.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (NetUtils.isWifi(this)) {
			saveQuestion();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	public void saveQuestion() {
		final List<QuestionInfo> questionList = new ArrayList<QuestionInfo>();
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// Both headers go on every request; the cookie is the stored "Set-Cookie" value, or empty
		// when none is saved.
		params.addHeader("Cookie", userSp.getString("Set-Cookie", ""));
		params.addHeader("Requested-With", "Terminal");
		String userId = userSp.getString("userId", "");
		params.addBodyParameter("userId", userId);
		String URL = this.getString(R.string.getQuestionList);
		http.send(HttpRequest.HttpMethod.POST, URL, params, new RequestCallBack<String>() {

			public void onFailure(HttpException error, String msg) {
			}

			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				JSONObject json;
				try {
					json = new JSONObject(result);
					int codeInt = json.getInt("code");
					// Integer division accepts codes 200 to 399: 200/200 and 399/200 are 1, while
					// 199/200 is 0 and 400/200 is 2, so those skip the list.
					int i = codeInt / 200;
					if (i == 1) {
						json.getString("result");
						JSONObject ListJson = json.getJSONObject("result");
						JSONArray jsonArray = ListJson.getJSONArray("list");
						for (int i1 = 0; i1 < jsonArray.length(); i1++) {
							QuestionInfo questionInfo = new QuestionInfo();
							JSONObject quedtionJson = jsonArray
									.getJSONObject(i1);
							String questionId = quedtionJson
									.getString("questionId");
							String belongUserId = quedtionJson
									.getString("belongUserId");
							String photoId = quedtionJson.getString("photoId");
							String belongGrade = quedtionJson
									.getString("belongGrade");
							String belongSubject = quedtionJson
									.getString("belongSubject");
							String remark = quedtionJson.getString("remark");
							String questionStatus = quedtionJson
									.getString("questionStatus");
							Boolean hasNewAnswer = quedtionJson
									.getBoolean("hasNewAnswer");
							Long createTime = quedtionJson
									.getLong("createTime");
							// A JSON null here comes back as an object whose string form is
							// "null", so the text is checked before parsing a Long; in that case
							// changeTime is left unset on the entity.
							Object objectLong = quedtionJson.get("changeTime");
							Long changeTime = null;
							if (objectLong != null) {
								String valueOf = String.valueOf(objectLong);
								if (!valueOf.equals("null")) {
									changeTime = Long.valueOf(valueOf);
								}
							}
							questionInfo.setId(questionId);
							questionInfo.setUserId(belongUserId);
							questionInfo.setPhotoId(photoId);
							questionInfo.setGrade(belongGrade);
							questionInfo.setSubject(belongSubject);
							questionInfo.setRemark(remark);
							questionInfo.setCreateTime(createTime);
							if (changeTime != null) {
								questionInfo.setChangeTime(changeTime);
							}
							questionInfo.setHasNewAnswer(hasNewAnswer);
							questionInfo.setStatus(questionStatus);
							// Photos are stored as <photoId>.jpg under the saved photo folder; the
							// download starts before the row is saved and runs independently of
							// it.
							File photo = new File(appSp.getString(
									"photoPath", ""), photoId
									+ ".jpg");
							if (!photo.exists()) {
								downloadImage(photoId);
							}
							questionList.add(questionInfo);
						}
						// Saving happens once, after the loop: a JSONException on any item skips
						// the save for the whole list, and an empty list saves nothing.
						if (questionList == null || questionList.size() == 0) {
						} else {
							questionDao.saveOrUpdateAll(questionList);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Checks again whether the file exists, then writes only when the file's canonical path lies
	 * inside the photo folder, so a photoId such as "../x" is never written.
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

	private static boolean isInsideDir(String base, File file) {
		try {
			// The trailing separator makes the test match whole folders: with base "/data/p",
			// "/data/p/a.jpg" passes but "/data/pics/a.jpg" fails. An IOException while resolving
			// counts as outside.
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
