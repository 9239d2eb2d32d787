/*
 * Gives the current user a visitor id once and saves it, then uploads it to the server, and
 * reports the result through the abstract creaedInfoOk that subclasses implement. With no network,
 * or when the id was already uploaded, the callback gets true at once. A missing connection leaves
 * isUploadGuestorInfo false, so the next call tries the upload again. A successful upload sets
 * that flag, clears the grade and saves.
 */
package com.brilalia.cuotibang.util;

import android.content.Context;
import android.text.TextUtils;

import com.brilalia.cuotibang.R;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.UUID;

import org.json.JSONObject;

public abstract class CreatGuestorUtils {
	public UserInfo userInfo;
	private Context context;

	public CreatGuestorUtils(Context activity) {
		context = activity;
		userInfo = UserInfo.getUserInfo(activity);
	}

	/**
	 * 创建游客Id并异步上传游客信息,游客的用户名和游客Id一致
	 */
	public void createdGuestorInfo() {
		if (TextUtils.isEmpty(userInfo.visitorId)) {
			userInfo.visitorId = UUID.randomUUID().toString().replace("-", "").trim();
			userInfo.userId = userInfo.visitorId;// 并且这样默认用户名也为游客名字
			userInfo.update(); // 保存这次更新信息
		}
		if (!userInfo.isUploadGuestorInfo) {
			if (!NetUtils.isConnected(context)) {
				creaedInfoOk(true);
			} else {
				RequestParams params = new RequestParams();
				params.addBodyParameter("visitorId", userInfo.visitorId);
				CHttpUtils cHttpUtils = new CHttpUtils(context) {
					@Override
					public void RequestCallBackOk(Boolean isOk, JSONObject jsonObject) {
						if (isOk) {
							userInfo.isUploadGuestorInfo = true;// 上传成功
							userInfo.grade = "";
							userInfo.update(); // 保存这次更新信息
						}
						CreatGuestorUtils.this.creaedInfoOk(isOk);
					}
				};
				cHttpUtils.execute(HttpRequest.HttpMethod.POST, context.getString(R.string.uploadGuestorInfo2), params);
			}
		} else {
			creaedInfoOk(true);
		}
	}

	public abstract void creaedInfoOk(boolean isOk);
}
