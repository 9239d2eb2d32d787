/*
 * Turns one WrongTopicInfo into the body map that UploadUtils.doUpload sends. Text fields go in as
 * Strings and the photo goes in as a File, because doUpload forwards only those two value types.
 */
package com.brilalia.cuotibang.util;

import android.os.Environment;

import com.brilalia.cuotibang.entity.HttpRequestParams;
import com.brilalia.cuotibang.entity.WrongTopicInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UploadHelper {
	
	private static String SdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();//获取SD卡路径
	 

	/**
	 * Numbers and booleans are turned into Strings with +"" so that doUpload keeps them; e.g.
	 * isEmphasis true becomes "true" and reviewCount 3 becomes "3". A null String field such as
	 * remark is still put in the map, but it fails doUpload's instanceof checks and is left out of
	 * the request.
	 */
	public static Map<String, Object> setBodyParams(WrongTopicInfo wrongTopicInfo, HttpRequestParams requestParams){
		Map<String, Object> bodyMap = new HashMap<String, Object>();
		String id = wrongTopicInfo.getId();
		String userId = wrongTopicInfo.getUserId();
		String photoId = wrongTopicInfo.getPhotoId();
		String grade = wrongTopicInfo.getGrade();
		String subject = wrongTopicInfo.getSubject();
		String wrongType = wrongTopicInfo.getWrongType();
		String remark = wrongTopicInfo.getRemark();
		boolean isEmphasis = wrongTopicInfo.isEmphasis();
		boolean isQuestion = wrongTopicInfo.isQuestion();
		boolean isNeedUpload = wrongTopicInfo.isNeedUpload();
		boolean isChange = wrongTopicInfo.isChange();
		long createTime = wrongTopicInfo.getCreateTime();
		long nextReviewTime = wrongTopicInfo.getNextReviewTime();
		long lastReviewTime = wrongTopicInfo.getLastReviewTime();
		String reviewNode = wrongTopicInfo.getReviewNode();
		long reviewCount = wrongTopicInfo.getReviewCount();
		String relativedQuestionId = wrongTopicInfo.getRelativedQuestionId();
		
		// The map keys differ from the getter names: id is sent as wrongTopicId, grade as
		// belongGrade, subject as belongSubject and relativedQuestionId as relativeQuestionId.
		bodyMap.put("wrongTopicId", id);
		bodyMap.put("userId", userId);
		bodyMap.put("photoId", photoId);
		bodyMap.put("belongGrade", grade);
		bodyMap.put("belongSubject", subject);
		bodyMap.put("wrongType", wrongType);
		bodyMap.put("remark", remark);
		bodyMap.put("isEmphasis", isEmphasis+"");
		bodyMap.put("isQuestion", isQuestion+"");
		bodyMap.put("createTime", createTime+"");
		bodyMap.put("nextReviewTime", nextReviewTime+"");
		bodyMap.put("lastReviewTime", lastReviewTime+"");
		bodyMap.put("reviewNode", reviewNode);
		bodyMap.put("reviewCount", reviewCount+"");
		bodyMap.put("relativeQuestionId", relativedQuestionId);

		// new File throws NullPointerException if getPhotoPath returns null. Whether the file
		// exists is not checked here.
		bodyMap.put("photoFile", new File(wrongTopicInfo.getPhotoPath()));
		return bodyMap;
	}
}
