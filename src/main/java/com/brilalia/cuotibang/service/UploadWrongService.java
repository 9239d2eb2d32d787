/*
 * Uploads locally queued study data to the server in one chain of asynchronous POST requests, then
 * stops itself. Everything is loaded into shared lists when the service starts, and the first
 * non-empty group is sent first, in this order: the user's own subjects in one batch, new wrong
 * topics one at a time, edited topics one at a time, knowledge-point bindings in one batch, and
 * review logs one at a time. Each success callback saves the local row, broadcasts progress, and
 * then starts the next item or group; each error broadcasts a failure and stops. A single reused
 * Intent carries every progress message in its "currentUplaodCount" and "total" extras.
 */
package com.brilalia.cuotibang.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.brilalia.cuotibang.MyApplication;
import com.brilalia.cuotibang.OperationLog.WrongOperation;
import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.dao.SubjectInfoDAO;
import com.brilalia.cuotibang.dao.WrongTopicInfo2DAO;
import com.brilalia.cuotibang.dao.WrongTopicKnowDAO;
import com.brilalia.cuotibang.dao.WrongTopicReviewLogDAO;
import com.brilalia.cuotibang.entity.SubjectInfo;
import com.brilalia.cuotibang.entity.WrongTopicInfo2;
import com.brilalia.cuotibang.entity.WrongTopicKnowInfo;
import com.brilalia.cuotibang.entity.WrongTopicKnowInfoUpload;
import com.brilalia.cuotibang.entity.WrongTopicReviewLog;
import com.brilalia.cuotibang.util.Common;
import com.brilalia.cuotibang.util.CreatGuestorUtils;
import com.brilalia.cuotibang.util.ErrorCode;
import com.brilalia.cuotibang.util.MessageRecieveManager;
import com.brilalia.cuotibang.util.NetUtils;
import com.brilalia.cuotibang.util.UserInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UploadWrongService extends Service {
	/**
	 * Set to the service itself in onCreate and used for the DAOs and for every broadcast.
	 */
	private Context context;
	private WrongTopicInfo2DAO dao;//错题库对象
	private String uploadUri;//同步错题接口地址
	UserInfo userInfo;
	/**
	 * Set to true on the first start; any later start while this instance is alive takes the
	 * toggle branch in onStartCommand instead of loading the data again.
	 */
	Boolean isUplaoding = false;//是否正在上传
	/**
	 * Each success callback checks this flag, so a stop request takes effect only after the
	 * request already in flight has finished and been saved.
	 */
	Boolean isStopSelf = false;//是否停止服务
	List<WrongTopicInfo2> findAllNeedSync;//所有未同步的错题集合。
	List<WrongTopicInfo2> findAllUpdata;//所有需要修改错题信息的集合。
	Intent intent;//广播的intent。
	List<SubjectInfo> subjectInfo;//用户自己添加的科目集合。
	SubjectInfoDAO subjectInfoDAO;//科目DAO对象
	WrongTopicKnowDAO KnowDAO;//知识点绑定DAO对象
	List<WrongTopicKnowInfo> KnowInfo;//需要上传的知识点绑定对象，
	List<WrongTopicReviewLog> ReviewLog;
	WrongTopicReviewLogDAO ReviewLogDAO;
	WrongOperation currWrongOperation;//错题操作类对象
	/**
	 * Either 0 or 1, because all subjects go up in a single request that counts as one progress
	 * step.
	 */
	int OneselfSubjectNum = 0;//是否有需要更新的个人科目
	/**
	 * Either 0 or 1 for the same reason: every binding row is sent in one request.
	 */
	int KnowInfoNum = 0;//是否需要更新错题的知识点绑定。
	/**
	 * This is the index of the current item in findAllNeedSync. It goes up only after a success,
	 * so a failure leaves it pointing at the item that failed.
	 */
	int currentUplaodCount = 0;//本次服务完成的错题插入请求。
	/**
	 * This is the number of steps in the run. It is the count of new topics, edited topics and
	 * review logs, plus one step for subjects and one for bindings when they are present.
	 */
	int total = 0;
	/**
	 * When the operation log marks a photo as "2", this value is sent in place of the photo ID.
	 */
	String deleteMark = "22222222222222222222222222222";//做唯一删除标识。
	/**
	 * This is the index into findAllUpdata, and it advances in the same way as currentUplaodCount.
	 */
	int currentUplaodUpdataCount = 0;

	/**
	 * This is the index into ReviewLog, and it advances in the same way as currentUplaodCount.
	 */
	int currentReviewUplaodCount = 0;
	/**
	 * The service is only ever started and never bound, so binding yields null.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Creates the DAOs and the single broadcast Intent. Every later broadcast overwrites that
	 * Intent's two extras before sending it.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		context = this;//初始化context
		userInfo = UserInfo.getUserInfo(this);
		uploadUri = getString(R.string.uploadWrongInfos2);//初始化本次，批量上传的url模式。
		dao = new WrongTopicInfo2DAO(context);//错题库对象
		intent = new Intent();
		intent.setAction("UpdateVersionService.UPLOAD_COMPLETE_ONE");
		currWrongOperation = new WrongOperation();
		subjectInfoDAO = new SubjectInfoDAO(context);
		KnowDAO = new WrongTopicKnowDAO(context);
		ReviewLogDAO = new WrongTopicReviewLogDAO(context);
	}

	@Override
	public int onStartCommand(Intent inte, int flags, int startId) {
		/**
		 * 取出用户的科目信息，处理更新问题。
		 */
		if(isUplaoding){//如果正在批量处理，在多次进入onstartcommand方法时。
			// A manual start during an upload toggles the stop request. The first such start asks
			// the chain to stop, and a second one cancels that request.
			if(MessageRecieveManager.isManual){//如果是手动进入上传方法，
				if(!isStopSelf){
					isStopSelf = true;
				}else{
					isStopSelf = false;
				}
			}
		}else{
			isUplaoding = true;
			// 判断是否是手动更新，是直接获取信息，否进行网络判断
			if(MessageRecieveManager.isManual||NetUtils.isWifi(context)){//如果是手动更新模式，直接获取信息。
					subjectInfo = subjectInfoDAO.queryOneselfUloadSubject(userInfo.userId);//获取用户自己添加的科目输入信息。
					findAllNeedSync = 
							dao.queryAllUploading();//获取所有需要上传的错题集合。
					findAllUpdata = 
							dao.queryAllUpdataStatus();//获取所有需要修改的错题集合。
					KnowInfo = KnowDAO.queryAll();
					ReviewLog = ReviewLogDAO.queryAll(userInfo.userId);
					/**
					 * 获取待更新数量。
					 */
					if(!"".equals(subjectInfo)&&!Common.empty(subjectInfo)){
						OneselfSubjectNum = 1;
					}
					if(!Common.empty(KnowInfo)){
						KnowInfoNum = 1;
					}
					// For example, 3 new topics, 2 edited topics, some subjects, some bindings and
					// 4 review logs give 3+2+1+1+4 = 11.
					total = findAllNeedSync.size()+findAllUpdata.size()+OneselfSubjectNum+KnowInfoNum+ReviewLog.size();
					// When there is nothing to send, the service reports a count of 0 against a
					// total of 1 and stops at once.
					if(total == 0){
						intent.putExtra("currentUplaodCount", 0);//本次服务完成的错题插入请求。
						intent.putExtra("total", 1);
						context.sendBroadcast(intent);
						stopSelf();
					}else{
						// -1 marks that the run has started but no step has finished yet.
						intent.putExtra("currentUplaodCount", -1);//本次服务完成的错题插入请求。
						intent.putExtra("total", total);
						context.sendBroadcast(intent);
						// The upload chain starts only when creaedInfoOk reports true. A false
						// result goes straight to Failure, and nothing is sent.
						new CreatGuestorUtils(this){

							@Override
							public void creaedInfoOk(boolean createdOk) {
								if(createdOk){
									
									// Subjects go first, and their success callback picks the next
									// group in the same order as the else-branches below.
									if(OneselfSubjectNum == 1){
										UploadOneselfSubject();
									} else {
										if (!Common.empty(findAllNeedSync)
												&& findAllNeedSync.size() > 0) {
											uploadWrongTopicInfo(findAllNeedSync);// 上传更新错题信息，
										}else if(!Common.empty(findAllUpdata)
												&& findAllUpdata.size() > 0){
											uploadUpdataWrong(findAllUpdata.get(currentUplaodUpdataCount));
										}else if(KnowInfoNum == 1){
											pointBindUpload();
										}else if (!Common.empty(ReviewLog)
												&& ReviewLog.size() > 0) {
											reviewUpload(ReviewLog.get(currentReviewUplaodCount));
										} else {//如果什么也木有做，直接停止服务。
											// Reports total-1, the same final value that
											// AllSuccess sends.
											intent.putExtra("currentUplaodCount", total-1);
											intent.putExtra("total", total);
											context.sendBroadcast(intent);
											stopSelf();
										}
									}
								}else{
									Failure();
								}
								
							}}.createdGuestorInfo();
						// This path returns the base Service result, while every other path
						// returns START_STICKY_COMPATIBILITY.
						return super.onStartCommand(inte, flags, startId);
					}
					// This return is reached only when total is 0.
					return START_STICKY_COMPATIBILITY;
			}else{
				// This is an automatic start without Wi-Fi.
				stopSelf();
			}
		}
		return START_STICKY_COMPATIBILITY;
	}

	/**
	 * 上传方法的封装,传入准备工作完毕，准备上传的集合。
	 * @param findAllNeedSync
	 */
	private void uploadWrongTopicInfo(final List<WrongTopicInfo2> findAllNeedSync) {
		// Starts at the current index, which is 0 on the first pass. From here on the chain reads
		// the findAllNeedSync field rather than this parameter.
		uploadRecursion(findAllNeedSync.get(currentUplaodCount));
	}
	/**
	 * Sends one new topic as a multipart POST and then carries on through its own success
	 * callback. The repeat happens in a later callback, not deeper on the call stack.
	 */
	private void uploadRecursion(final WrongTopicInfo2 wrongTopicInfo) {
		RequestParams params = new RequestParams();
		params.addHeader("Requested-With", "Terminal");
		params.addBodyParameter("wrongTopicId",wrongTopicInfo.getWrongTopicId());//wrongTopicId

		params.addBodyParameter("userId", wrongTopicInfo.getUserId());//userId
		params.addBodyParameter("photoId", wrongTopicInfo.getPhotoId());//photoId
		params.addBodyParameter("subjectId", wrongTopicInfo.getSubjectId());//subjectId
		params.addBodyParameter("wrongStatus", wrongTopicInfo.getWrongStatus());//wrongStatus
		params.addBodyParameter("reviewCount",
				wrongTopicInfo.getReviewCount() + "");//reviewCount
		params.addBodyParameter("updatedTime",
				wrongTopicInfo.getUpdatedTime() + "");
		params.addBodyParameter("createdTime",
				wrongTopicInfo.getCreatedTime() + "");
		// 以下可选字段为空（复习时间为0）时不上传

		params.addBodyParameter(
				"photoFile",
				new File(
						MyApplication.FILE_PATH_IMAGES_BIG
								+ wrongTopicInfo.getPhotoId()+".jpg"));//图片错题文件的上传
		// Each optional string getter here must return a non-null value, because .length() is
		// called on it before the request is built.
		if (wrongTopicInfo.getWrongCauseId().length() > 0) {
			params.addBodyParameter("wrongCauseId",
					wrongTopicInfo.getWrongCauseId());//错因ID
		}
		if (wrongTopicInfo.getWrongAnalysisRemark().length() > 0) {
			params.addBodyParameter("wrongAnalysisRemark",
					wrongTopicInfo.getWrongAnalysisRemark());//文本解析
		}
		if (wrongTopicInfo.getWrongAnalysisPhotoId().length() > 0) {//图片解析
			params.addBodyParameter("wrongAnalysisPhotoId",
					wrongTopicInfo.getWrongAnalysisPhotoId());//图解析ID
			params.addBodyParameter(
					"wrongAnalysisPhotoFile",
					new File(MyApplication.FILE_PATH_IMAGES_BIG
							+ wrongTopicInfo.getWrongAnalysisPhotoId()+".jpg"));
		}
		if (wrongTopicInfo.getWrongAnalysisVoiceId().length() > 0) {//语音解析。
			params.addBodyParameter("wrongAnalysisDuration",
					wrongTopicInfo.getWrongAnalysisDuration());

			params.addBodyParameter("wrongAnalysisVoiceId",
					wrongTopicInfo.getWrongAnalysisVoiceId());
			params.addBodyParameter(
					"wrongAnalysisVoiceFile",
					new File(MyApplication.FILE_PATH_IMAGES_BIG
							+ wrongTopicInfo.getWrongAnalysisVoiceId()+"."));
		}
		if (wrongTopicInfo.getCorrectAnswerRemark().length() > 0) {// 文本答案。
			params.addBodyParameter("correctAnswerRemark",
					wrongTopicInfo.getCorrectAnswerRemark());
		}
		if (wrongTopicInfo.getCorrectAnswer1PhotoId().length() > 0) {
			params.addBodyParameter("correctAnswer1PhotoId",
					wrongTopicInfo.getCorrectAnswer1PhotoId());//图标准答案1ID
			params.addBodyParameter(
					"correctAnswer1PhotoFile",
					new File(MyApplication.FILE_PATH_IMAGES_BIG
							+ wrongTopicInfo.getCorrectAnswer1PhotoId()+".jpg"));
		}
		if (wrongTopicInfo.getCorrectAnswer2PhotoId().length() > 0) {
			params.addBodyParameter("correctAnswer2PhotoId",
					wrongTopicInfo.getCorrectAnswer2PhotoId());
			params.addBodyParameter(
					"correctAnswer2PhotoFile",
					new File(MyApplication.FILE_PATH_IMAGES_BIG
							+ wrongTopicInfo.getCorrectAnswer2PhotoId()+".jpg"));
		}
		if (wrongTopicInfo.getCorrectAnswer3PhotoId().length() > 0) {
			params.addBodyParameter("correctAnswer3PhotoId",//图标准答案3ID
					wrongTopicInfo.getCorrectAnswer3PhotoId());
			params.addBodyParameter(
					"correctAnswer3PhotoFile",
					new File(MyApplication.FILE_PATH_IMAGES_BIG
							+ wrongTopicInfo.getCorrectAnswer3PhotoId()+".jpg"));
		}
		if (wrongTopicInfo.getCorrectAnswer4PhotoId().length() > 0) {//图标准答案4ID
			params.addBodyParameter("correctAnswer4PhotoId",
					wrongTopicInfo.getCorrectAnswer4PhotoId());
			params.addBodyParameter(
					"correctAnswer4PhotoFile",
					new File(MyApplication.FILE_PATH_IMAGES_BIG
							+ wrongTopicInfo.getCorrectAnswer4PhotoId()+".jpg"));
		}
		if (wrongTopicInfo.getWrongNoteText().length() > 0) {
			params.addBodyParameter("wrongNoteText",//错题笔记
					wrongTopicInfo.getWrongNoteText());
		}
		if (wrongTopicInfo.getWrongNotePhotoId().length() > 0) {
			params.addBodyParameter("wrongNotePhotoId",
					new File(MyApplication.FILE_PATH_IMAGES_BIG
							+ wrongTopicInfo.getWrongNotePhotoId()+".jpg"));//错题笔记图片
		}
		// The next review time is sent only together with a last review time greater than 0.
		if (wrongTopicInfo.getLastReviewTime() > 0) {
			params.addBodyParameter("lastReviewTime",//上次复习时间
					wrongTopicInfo.getLastReviewTime() + "");
			params.addBodyParameter("nextReviewTime",//下次复习时间
					wrongTopicInfo.getNextReviewTime() + "");
		}
		// 初始化异步http
		HttpUtils http = new HttpUtils();
		// The POST is asynchronous; this method returns at once, and all later steps run inside
		// the callbacks below.
		http.send(HttpRequest.HttpMethod.POST, uploadUri, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						String result = responseInfo.result;
						int code;
						try {
							// A body that is not JSON, or that has no int "code", throws; the
							// catch block turns that into Failure.
							code = new JSONObject(result).getInt("code");
							if (ErrorCode.OK == code) {// 上传成功
								// Both sync flags are cleared and the row is saved before the
								// chain moves on. Items that were already sent stay marked as done
								// even if a later step fails.
								wrongTopicInfo.setWrongUpdataStatus(0);// 更新完成。
								wrongTopicInfo.setWrongInfoUpdataStatus(0);// 更新完成。
								dao.update(wrongTopicInfo);
								if (isStopSelf) {
									stopSelf();
								} else {
									/**
									 * 处理上传
									 */
									intent.putExtra("currentUplaodCount", currentUplaodCount+OneselfSubjectNum);
									intent.putExtra("total", total);
									context.sendBroadcast(intent);
									// When the last new topic is done, control falls through to
									// the edited topics, then the bindings, then the review logs,
									// and finally AllSuccess.
									if (currentUplaodCount + 1 < findAllNeedSync.size()) {
										currentUplaodCount++;
										uploadRecursion(findAllNeedSync.get(currentUplaodCount));
									}else if(!Common.empty(findAllUpdata)
											&& findAllUpdata.size() > 0){
										uploadUpdataWrong(findAllUpdata.get(currentUplaodUpdataCount));
									}else if(KnowInfoNum == 1){
										pointBindUpload();
									}else if (!Common.empty(ReviewLog)
											&& ReviewLog.size() > 0) {
										reviewUpload(ReviewLog.get(currentReviewUplaodCount));
									}else {
										AllSuccess();
									}
								}
							} else {
								Failure();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Failure();
						}
					}

					@Override
					public void onFailure(HttpException error,
							String msg) {
						Failure();
					}
				});
	}

		/**
	 * 执行修改错题的方法。
	 * 
	 * @param wrongTopicInfo
	 */
	private void uploadUpdataWrong(final WrongTopicInfo2 wrongTopicInfo) {
		/**
		 * 获取当前需要更新的字段。
		 */
		currWrongOperation
				.setOperationMap(wrongTopicInfo.getWrongInfoUpdataLog());

		RequestParams params = new RequestParams();

		params.addBodyParameter("wrongTopicId",
				wrongTopicInfo.getWrongTopicId());// wrongTopicId
		params.addBodyParameter("userId", wrongTopicInfo.getUserId());// userId
		params.addBodyParameter("subjectId", wrongTopicInfo.getSubjectId());// subjectId
		params.addBodyParameter("wrongStatus", wrongTopicInfo.getWrongStatus());// wrongStatus
		// These base fields are always sent. The fields below are sent only when the log marks
		// them as "1" (changed) or, for the answer and analysis photos, "2" (removed).
		params.addBodyParameter("hasNewReply", wrongTopicInfo.getHasNewReply());
		params.addBodyParameter("reviewCount",
				wrongTopicInfo.getReviewCount() + "");// reviewCount
		params.addBodyParameter("updatedTime",
				wrongTopicInfo.getUpdatedTime() + "");
// 如果错因字段被更改
		if ("1".equals(currWrongOperation.getWrongCauseId())) {
			params.addBodyParameter("wrongCauseId",
					wrongTopicInfo.getWrongCauseId());
		}
		/*错题图片被更改时，上传图片文件*/
		if("1".equals(currWrongOperation.getPhotoId())){
			// When the photo has changed, the photo file itself is sent under the "photoId" field.
			params.addBodyParameter(
					"photoId",
					new File(
							MyApplication.FILE_PATH_IMAGES_BIG
									+ wrongTopicInfo.getPhotoId()+".jpg"));
		}
//		错题状态被更改时，上传复习时间
		if("1".equals(currWrongOperation.getWrongStatus())){
			params.addBodyParameter("lastReviewTime",//上次复习时间
					wrongTopicInfo.getLastReviewTime() + "");
			params.addBodyParameter("nextReviewTime",//下次复习时间
					wrongTopicInfo.getNextReviewTime() + "");
		}
		/*wrongNoteText 错题笔记*/
		if("1".equals(currWrongOperation.getWrongNoteText())){
			params.addBodyParameter("wrongNoteText",//错题笔记
					wrongTopicInfo.getWrongNoteText());
		}
		/*wrongAnalysisRemark 文本解析*/
		if("1".equals(currWrongOperation.getWrongAnalysisRemark())){
			params.addBodyParameter("wrongAnalysisRemark",//文本解析
					wrongTopicInfo.getWrongAnalysisRemark());
		}
		//错题图片解析
		if("1".equals(currWrongOperation.getWrongAnalysisPhotoId())){
			/*图解析ID*/
			params.addBodyParameter("wrongAnalysisPhotoId", wrongTopicInfo.
					getWrongAnalysisPhotoId());
			params.addBodyParameter(
					"wrongAnalysisPhotoFile",
					new File(MyApplication.FILE_PATH_IMAGES_BIG
							+ wrongTopicInfo.getWrongAnalysisPhotoId()+".jpg"));
		}else if("2".equals(currWrongOperation.getWrongAnalysisPhotoId())){//删除文件的标示。
			// A removed analysis photo sends deleteMark and no file.
			params.addBodyParameter("wrongAnalysisPhotoId",
					deleteMark);
		}
		//文本答案
		if("1".equals(currWrongOperation.getCorrectAnswerRemark())){//correctAnswerRemark  文本答案
			params.addBodyParameter("correctAnswerRemark",
					wrongTopicInfo.getCorrectAnswerRemark());
		}
		//correctAnswer1PhotoId  图标准答案1(图片)
		if("1".equals(currWrongOperation.getCorrectAnswer1PhotoId())){
			params.addBodyParameter("correctAnswer1PhotoId",
					wrongTopicInfo.getCorrectAnswer1PhotoId());
			params.addBodyParameter(
					"correctAnswer1PhotoFile",
					new File(MyApplication.FILE_PATH_IMAGES_BIG
							+ wrongTopicInfo.getCorrectAnswer1PhotoId()+".jpg"));
		}else if("2".equals(currWrongOperation.getCorrectAnswer1PhotoId())){//删除文件的标示。
			params.addBodyParameter("correctAnswer1PhotoId",
					deleteMark);
		}
//		correctAnswer2PhotoId  图标准答案2(图片)
		if("1".equals(currWrongOperation.getCorrectAnswer2PhotoId())){
			params.addBodyParameter("correctAnswer2PhotoId",
					wrongTopicInfo.getCorrectAnswer2PhotoId());
			params.addBodyParameter(
					"correctAnswer2PhotoFile",
					new File(MyApplication.FILE_PATH_IMAGES_BIG
							+ wrongTopicInfo.getCorrectAnswer2PhotoId()+".jpg"));
		}else if("2".equals(currWrongOperation.getCorrectAnswer2PhotoId())){//删除文件的标示。
			params.addBodyParameter("correctAnswer2PhotoId",
					deleteMark);
		}
//		correctAnswer3PhotoId  图标准答案3(图片)
		if("1".equals(currWrongOperation.getCorrectAnswer3PhotoId())){
			params.addBodyParameter("correctAnswer3PhotoId",
					wrongTopicInfo.getCorrectAnswer3PhotoId());
			params.addBodyParameter(
					"correctAnswer3PhotoFile",
					new File(MyApplication.FILE_PATH_IMAGES_BIG
							+ wrongTopicInfo.getCorrectAnswer3PhotoId()+".jpg"));
		}else if("2".equals(currWrongOperation.getCorrectAnswer3PhotoId())){//删除文件的标示。
			params.addBodyParameter("correctAnswer3PhotoId",
					deleteMark);
		}
//		correctAnswer4PhotoId  图标准答案4(图片)
		if("1".equals(currWrongOperation.getCorrectAnswer4PhotoId())){
			params.addBodyParameter("correctAnswer4PhotoId",
					wrongTopicInfo.getCorrectAnswer4PhotoId());
			params.addBodyParameter(
					"correctAnswer4PhotoFile",
					new File(MyApplication.FILE_PATH_IMAGES_BIG
							+ wrongTopicInfo.getCorrectAnswer4PhotoId()+".jpg"));
		}else if("2".equals(currWrongOperation.getCorrectAnswer4PhotoId())){//删除文件的标示。
			params.addBodyParameter("correctAnswer4PhotoId",
					deleteMark);
		}

		// 初始化异步http
		HttpUtils http = new HttpUtils();
		// Edits go to a different endpoint from new topics, which use uploadUri.
		http.send(HttpRequest.HttpMethod.POST,
				getString(R.string.updateWrongInfos2), params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						String result = responseInfo.result;
						int code;
						try {
							code = new JSONObject(result).getInt("code");
							if (ErrorCode.OK == code) {// 上传成功
								wrongTopicInfo.setWrongUpdataStatus(0);// 更新完成。
								wrongTopicInfo.setWrongInfoUpdataStatus(0);// 更新完成。

								// 更新本地库存信息。
								dao.update(wrongTopicInfo);// 更新状态。
								/**
								 * 处理上传
								 */
								intent.putExtra("currentUplaodCount", findAllNeedSync.size()
										+ currentUplaodUpdataCount+OneselfSubjectNum);
								intent.putExtra("total", total);
								context.sendBroadcast(intent);
								
								// Here progress is broadcast before the stop request is checked,
								// whereas the new-topic path checks the stop request first.
								if (isStopSelf) {
									stopSelf();
								} else if (currentUplaodUpdataCount + 1 < findAllUpdata
										.size()) {
									currentUplaodUpdataCount++;
									uploadUpdataWrong(findAllUpdata.get(currentUplaodUpdataCount));
								}else if(KnowInfoNum == 1){
									pointBindUpload();
								}else if (!Common.empty(ReviewLog)
										&& ReviewLog.size() > 0) {
									reviewUpload(ReviewLog.get(currentReviewUplaodCount));
								} else {
									AllSuccess();
								}
							} else {
								Failure();
							}
						} catch (Exception e) {
							Failure();
						}
					}

					@Override
					public void onFailure(HttpException error,
							String msg) {
						Failure();
					}
				});
	}

	// 上传用户自己添加的科目信息
	private void UploadOneselfSubject() {
		if (!Common.empty(subjectInfo)) {
			Gson gson = new Gson();
			String jsonString = gson
					.toJson(subjectInfo,
							new TypeToken<List<SubjectInfo>>() {
							}.getType());
			RequestParams params = new RequestParams();
			params.addBodyParameter("jsonData", jsonString);
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST,getString(R.string.subjectUpdate2), params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
							Failure();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							int code;
							try {
								code = new JSONObject(result)
										.getInt("code");
								if (ErrorCode.OK == code) {
									if (isStopSelf) {
										stopSelf();
									} else {
										/**
										 * 处理上传
										 */
										intent.putExtra("currentUplaodCount", 0);
										intent.putExtra("total", total);
										context.sendBroadcast(intent);

										/**
										 * 判断是否需要修改错题信息，在判断是否需要修改错题的知识点绑定，之后判断是否需要修改复习记录，最后退出。
										 */
										if (!Common.empty(findAllNeedSync)
												&& findAllNeedSync.size() > 0) {
											uploadWrongTopicInfo(findAllNeedSync);// 上传更新错题信息，
										}else if(!Common.empty(findAllUpdata)
												&& findAllUpdata.size() > 0){
											uploadUpdataWrong(findAllUpdata.get(currentUplaodUpdataCount));
										}else if(KnowInfoNum == 1){
											pointBindUpload();
										}else if (!Common.empty(ReviewLog)
												&& ReviewLog.size() > 0) {
											reviewUpload(ReviewLog.get(currentReviewUplaodCount));
										} else {
											AllSuccess();
										}
									}
								} else {
									Failure();
								}
							} catch (Exception e1) {
								Failure();
							}
						}

					});
		}
	}

	/**
	 * Merges binding rows that follow one another with the same wrongTopicId into one upload
	 * object that holds a list of point IDs. For example, (A,p1),(A,p2),(B,p3) becomes
	 * [{A,[p1,p2]},{B,[p3]}]. Rows for the same topic that are not next to each other become
	 * separate objects.
	 */
	private void pointBindUpload() {
		List<WrongTopicKnowInfoUpload> WrongTopicKnowInfoUploadList = new ArrayList<WrongTopicKnowInfoUpload>();
		WrongTopicKnowInfoUpload WrongTopicKnowInfoUpload1 = null;
		String wrongTopicId = "";
		String curwrongTopicId;
		for (int i = 0; i < KnowInfo.size(); i++) {
			curwrongTopicId = KnowInfo.get(i).getWrongTopicId();
			if (!wrongTopicId.equals(curwrongTopicId)) {
				if (WrongTopicKnowInfoUpload1 != null) {
					WrongTopicKnowInfoUploadList
							.add(WrongTopicKnowInfoUpload1);// 保存以前遍历的一个对象。
				}
				wrongTopicId = curwrongTopicId;// 记录当前错题id
				WrongTopicKnowInfoUpload1 = new WrongTopicKnowInfoUpload();
				WrongTopicKnowInfoUpload1.setWrongTopicId(curwrongTopicId);
				WrongTopicKnowInfoUpload1.getPointIds().add(
						KnowInfo.get(i).getPointId());
			} else {// 保存绑定知识点。
				WrongTopicKnowInfoUpload1.getPointIds().add(
						KnowInfo.get(i).getPointId());
			}
			// The loop adds a group only when the ID changes, so the last row adds the final group
			// here.
			if (i == KnowInfo.size() - 1 && WrongTopicKnowInfoUpload1 != null) {
				WrongTopicKnowInfoUploadList.add(WrongTopicKnowInfoUpload1);
			}
		}
		Gson gson = new Gson();
		String jsonString = gson.toJson(WrongTopicKnowInfoUploadList,
				new TypeToken<List<WrongTopicKnowInfo>>() {
				}.getType());
		RequestParams params = new RequestParams();
		// All grouped bindings go up as one JSON string in a single request.
		params.addBodyParameter("jsonData", jsonString);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, getString(R.string.pointBindUpload2), params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Failure();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						int code;
						try {
							code = new JSONObject(result).getInt("code");
							if (ErrorCode.OK == code) {
								// Every binding row gets its upload flag set to 0 and is saved in
								// one call through a new DAO.
								for (int i = 0; i < KnowInfo.size(); i++) {
									KnowInfo.get(i).setIsUpload(0);
								}
								/**
								 * 处理知识点的本地逻辑，将上传状态全部更新为0。
								 */
								new WrongTopicKnowDAO(context)
										.changeUploadStatus(KnowInfo);

								if (isStopSelf) {
									stopSelf();
									return;
								}else{
									/**
									 * 判断是否需要上传复习记录，否则结束。
									 */
									if(!Common.empty(ReviewLog)&&ReviewLog.size()>0){
										// The progress sum counts every completed step before the
										// review logs, less one like the other progress counts.
										intent.putExtra("currentUplaodCount",findAllNeedSync.size() + findAllUpdata.size()+OneselfSubjectNum+KnowInfoNum-1+currentReviewUplaodCount);
										// For example, 3 new topics, 2 edits, subjects and
										// bindings give 3+2+1+1-1+0 = 6.
										intent.putExtra("total", total);
										context.sendBroadcast(intent);
										reviewUpload(ReviewLog.get(currentReviewUplaodCount));
									}else{
										// When there are no review logs, AllSuccess sends the
										// final progress for the binding step.
										AllSuccess();
										return;
									}
								}
							} else {
								Failure();
							}
						} catch (Exception e) {
							Failure();
						}
					}
				});

	}

	/**
	 *  复习日志上传。
	 */
	private void reviewUpload(WrongTopicReviewLog wrongTopicReviewLog) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("reviewId",
				wrongTopicReviewLog.getReviewId());
		params.addBodyParameter("wrongTopicId",
				wrongTopicReviewLog.getWrongTopicId());
		params.addBodyParameter("result",
				wrongTopicReviewLog.getResult());
		params.addBodyParameter("createdTime",
				wrongTopicReviewLog.getCreatedTime() + "");
		params.addBodyParameter("updatedTime",
				wrongTopicReviewLog.getUpdatedTime() + "");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, getString(R.string.reviewUpload2), params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Failure();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						int code;
						try {
							code = new JSONObject(result).getInt("code");
							if (ErrorCode.OK == code) {
								// 上传成功
								wrongTopicReviewLog.setUpdataStatus(0);// 更新完成。
								// The log is saved as uploaded before either stopping or moving to
								// the next log.
								ReviewLogDAO.update(wrongTopicReviewLog);
								if (isStopSelf) {
									stopSelf();
								} else if (currentReviewUplaodCount + 1 < ReviewLog
										.size()) {
									// Continuing the example, the first log sends 3+2+1+1+0 = 7,
									// which is eight finished steps less one.
									intent.putExtra("currentUplaodCount",
											findAllNeedSync.size()
													+ findAllUpdata.size() + KnowInfoNum
													+ OneselfSubjectNum+currentReviewUplaodCount);
									intent.putExtra("total", total);
									context.sendBroadcast(intent);
									currentReviewUplaodCount++;
									reviewUpload(ReviewLog.get(currentReviewUplaodCount));
								} else {
									// The last log sends no progress of its own; AllSuccess
									// reports total-1 instead.
									AllSuccess();
								}
							} else {
								Failure();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Failure();
						}
					}
				});
	}
	/**
	 * 广播同步失败并停止服务。
	 */
	private void Failure(){
		// -2 differs from the start marker -1 and from every progress value, which is never
		// negative.
		intent.putExtra("currentUplaodCount", -2);//失败标识
		intent.putExtra("total", total);
		context.sendBroadcast(intent);
		stopSelf();
	}
	/**
	 * 广播同步全部完成并停止服务。
	 */
	private void AllSuccess(){
		// total-1 is the finished-steps-minus-one value for the whole run; with 11 steps it sends
		// 10.
		intent.putExtra("currentUplaodCount", total-1);
		intent.putExtra("total", total);
		context.sendBroadcast(intent);
		stopSelf();
	}
}
