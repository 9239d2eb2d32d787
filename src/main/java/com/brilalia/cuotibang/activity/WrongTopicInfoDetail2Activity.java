/*
 * Shows one wrong-topic record at a time from a list passed in the launching Intent. The user can
 * page through the list, record a review result, edit the answer, analysis and note in child
 * activities, pick an error cause from a popup, choose knowledge points through a version, grade
 * and point selector, and delete the record. currPosition indexes WrongTopicList, and WrongTopic
 * caches the element at that index; initData binds the default view and compareAnswer binds the
 * answer-comparison view. Edits are written into the list element and flagged in
 * currWrongOperation's map ("1" changed, "2" cleared). They reach the database through
 * wrongTopicInfo2DAO.saveOrUpdata when the user pages, reviews, deletes or leaves.
 */
package com.brilalia.cuotibang.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilalia.cuotibang.BaseActivity;
import com.brilalia.cuotibang.OperationLog.WrongOperation;
import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.adapter.GradeAdapter;
import com.brilalia.cuotibang.adapter.KnowPonitAdapter;
import com.brilalia.cuotibang.adapter.TacherVersionAdapter;
import com.brilalia.cuotibang.adapter.WrongCauseaAdapter;
import com.brilalia.cuotibang.dao.ConformityKnowPointDAO;
import com.brilalia.cuotibang.dao.WrongTopicInfo2DAO;
import com.brilalia.cuotibang.dao.WrongTopicKnowDAO;
import com.brilalia.cuotibang.dao.WrongTopicReviewLogDAO;
import com.brilalia.cuotibang.dialog.ConfirmDialog;
import com.brilalia.cuotibang.entity.ConformityKnowPoint;
import com.brilalia.cuotibang.entity.WrongTopicInfo2;
import com.brilalia.cuotibang.entity.WrongTopicReviewLog;
import com.brilalia.cuotibang.util.Common;
import com.brilalia.cuotibang.util.DensityUtils;
import com.brilalia.cuotibang.util.T;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * 功能：查看错题详情Activity
 */
public class WrongTopicInfoDetail2Activity extends BaseActivity {

	// 跳转请求码
	private static final int NOTE_SDIT = 1, ANALYSIS_SDIT = 2, SOLUTION_SDIT = 3, WRONGTOPIC_SDIT = 4;

	/**
	 * Deserialized from the "WrongTopicList" extra, this is the working copy that every handler
	 * changes. Delete removes entries from it, so currPosition must be kept within 0..size-1.
	 */
	private List<WrongTopicInfo2> WrongTopicList;

	// 帮助/意见反馈
	@ViewInject(R.id.ib_detail_help)
	private ImageButton ib_detail_help;

	// 错题编辑
	@ViewInject(R.id.ib_detail_edit)
	private ImageButton ib_detail_edit;

	// 错题删除
	@ViewInject(R.id.ib_detail_delete)
	private ImageButton ib_detail_delete;

	// 正确答案编辑
	@ViewInject(R.id.ib_rightanswe_edit)
	private ImageButton ib_rightanswe_edit;

	// 解析编辑
	@ViewInject(R.id.ib_analysis_edit)
	private ImageButton ib_analysis_edit;

	// 笔记编辑
	@ViewInject(R.id.ib_note_edit)
	private ImageButton ib_note_edit;

	// 错误原因
	@ViewInject(R.id.tv_error_cause)
	private TextView tv_error_cause;

	// 返回
	@ViewInject(R.id.ib_back)
	private ImageButton ib_back;

	// 错题图片
	@ViewInject(R.id.iv_wrongtopic_image)
	private ImageView iv_wrongtopic_image;

	// 正确答案图片
	@ViewInject(R.id.iv_rightanswe_1)
	private ImageView iv_rightanswe_1;

	// 正确答案图片
	@ViewInject(R.id.iv_rightanswe_2)
	private ImageView iv_rightanswe_2;

	// 正确答案图片
	@ViewInject(R.id.iv_rightanswe_3)
	private ImageView iv_rightanswe_3;

	// 正确答案图片
	@ViewInject(R.id.iv_rightanswe_4)
	private ImageView iv_rightanswe_4;

	// 解析图片
	@ViewInject(R.id.iv_analysis_photo)
	private ImageView iv_analysis_photo;

	// 复习log
	@ViewInject(R.id.iv_image_reviewlog_1)
	private ImageView iv_image_reviewlog_1;

	// 复习log
	@ViewInject(R.id.iv_image_reviewlog_2)
	private ImageView iv_image_reviewlog_2;

	// 复习log
	@ViewInject(R.id.iv_image_reviewlog_3)
	private ImageView iv_image_reviewlog_3;

	// 复习log
	@ViewInject(R.id.iv_image_reviewlog_4)
	private ImageView iv_image_reviewlog_4;

	// 复习log
	@ViewInject(R.id.iv_image_reviewlog_5)
	private ImageView iv_image_reviewlog_5;

	// 上一题
	@ViewInject(R.id.bt_browse_previous_page)
	private Button bt_browse_previous_page;

	// 下一题
	@ViewInject(R.id.bt_browse_next_page)
	private Button bt_browse_next_page;

	// 回答错误
	@ViewInject(R.id.bt_answer_error)
	private Button bt_answer_error;

	// 回答正确
	@ViewInject(R.id.bt_answer_right)
	private Button bt_answer_right;

	// 错误原因选择
	@ViewInject(R.id.ll_error_cause)
	private LinearLayout ll_error_cause;

	// 新回复标志
	@ViewInject(R.id.bt_new_reply)
	private Button bt_new_reply;

	// 浏览按钮区域
	@ViewInject(R.id.ll_wrongtopic_browse)
	private LinearLayout ll_wrongtopic_browse;

	// 错题分析
	@ViewInject(R.id.tv_analysis_content)
	private TextView tv_analysis_content;

	// 笔记
	@ViewInject(R.id.tv_note_content)
	private TextView tv_note_content;

	// 默认答案区域
	@ViewInject(R.id.include_rightanswer_default)
	private LinearLayout include_rightanswer_default;

	// 对比答案区域
	@ViewInject(R.id.include_compare_rightanswer)
	private LinearLayout include_compare_rightanswer;

	// 对比结果区域
	@ViewInject(R.id.ll_compare_result)
	private LinearLayout ll_compare_result;

	// 语音长度
	@ViewInject(R.id.tv_aud_len)
	private TextView tv_aud_len;

	// 正确答案描述
	@ViewInject(R.id.tv_rightanswe_content)
	private TextView tv_rightanswe_content;

	// 第几题/总共的题
	@ViewInject(R.id.tv_wrongtopic_num)
	private TextView tv_wrongtopic_num;

	// 语音状态图片
	@ViewInject(R.id.iv_status_play)
	private ImageView iv_status_play;

	// 语音
	@ViewInject(R.id.ll_aud)
	private LinearLayout ll_aud;

	// 语音播放
	@ViewInject(R.id.rl_playing)
	private RelativeLayout rl_playing;

	// 红点提示
	@ViewInject(R.id.iv_redpion)
	private ImageView iv_redpion;

	/**
	 * Container of the analysis image and also the click target that opens that image full size;
	 * compareAnswer collapses it when there is no analysis photo.
	 */
	@ViewInject(R.id.ll_analysis_photo)
	private LinearLayout ll_analysis_photo;

	/**
	 * Shows the candidate knowledge points for the current teachingVersionId; queryPointRemark
	 * fills it.
	 */
	@ViewInject(R.id.lv_know_point)
	private ListView lv_know_point;

	// 加载进度
	@ViewInject(R.id.pb_fn_loading)
	private ProgressBar pb_fn_loading;

	// 知识点的分类编辑界面
	@ViewInject(R.id.include_know_point)
	private LinearLayout include_know_point;

	// 知识点确认
	@ViewInject(R.id.bt_know_confirm)
	private Button bt_know_confirm;

	// 知识点名字的显示
	@ViewInject(R.id.tv_know_name)
	private TextView tv_know_name;

	// 教材版本列表
	@ViewInject(R.id.lv_tacher_version)
	private ListView lv_tacher_version;
	
	// 教材版本名称
	@ViewInject(R.id.tv_tacher_version_name)
	private TextView tv_tacher_version_name;

	// 所有教材版本列表
	@ViewInject(R.id.include_wrongtopic_teachversion)
	private LinearLayout include_wrongtopic_teachversion;

	// 第几年级列表
	@ViewInject(R.id.lv_tacher_version_grade)
	private ListView lv_tacher_version_grade;

	// 知识点选择
	@ViewInject(R.id.ll_know_name)
	private LinearLayout ll_know_name;
	
	// 没有提问, 没有正确答案
	@ViewInject(R.id.ll_no_rightanswer)
	private LinearLayout ll_no_rightanswer;
	
	// 老师解答中, 没有正确答案
	@ViewInject(R.id.ll_tacher_answering)
	private LinearLayout ll_tacher_answering;
	
	// 有正确答案
	@ViewInject(R.id.ll_rightanswer)
	private LinearLayout ll_rightanswer;
	
	// 咨询老师
	@ViewInject(R.id.bt_advisory_tacher)
	private Button bt_advisory_tacher;
	
	// 对比答案
	@ViewInject(R.id.ll_check_compare_rightanswer)
	private LinearLayout ll_check_compare_rightanswer;
	
	// 添加答案
	@ViewInject(R.id.bt_add_rightanswer)
	private Button bt_add_rightanswer;
	
	/**
	 * Holds two lists: the candidate points (getData) and the points chosen for the current topic
	 * (getcurrWrongKnowInfo). The chosen list is what bt_know_confirm saves, and currWrongTopicId
	 * is set before that list is loaded.
	 */
	KnowPonitAdapter knowPonitAdapter;
	/**
	 * The popup, its adapter and lv_data are created together by chooseWrongCause on the first tap
	 * of ll_error_cause, then reused for every later tap.
	 */
	PopupWindow wrongCausePopup;
	WrongCauseaAdapter wrongCauseAdapter;
	ListView lv_data;
	/**
	 * Index into WrongTopicList of the topic on screen. It comes from the "position" extra
	 * (default 0) and moves on paging, after a review and after a delete.
	 */
	int currPosition = 0;
	/**
	 * Private preferences keyed by the topic's subject name. Each value has the form
	 * "versionName_subjectName_stage", so the selector can skip the version list for a subject
	 * that was set before.
	 */
	SharedPreferences spcherversion;
	/**
	 * Set to WrongTopicList.get(currPosition) by initData and compareAnswer, so it is the same
	 * object as that list element. Handlers read fields from it and write through the list
	 * element.
	 */
	WrongTopicInfo2 WrongTopic;
	/**
	 * A single instance reused across topics. initData and compareAnswer reload its map from the
	 * shown topic's update log, so any flag set here belongs to whichever topic is on screen.
	 */
	WrongOperation currWrongOperation = new WrongOperation();
	
	// 教材版本
	List<ConformityKnowPoint> queryVersionName = new ArrayList<ConformityKnowPoint>();
	// 年级
	List<ConformityKnowPoint> queryGradeName = new ArrayList<ConformityKnowPoint>();
	// 查询当前版本的知识点
	List<ConformityKnowPoint> queryPointRemark = new ArrayList<ConformityKnowPoint>();
	
	/**
	 * Selection state for the knowledge-point selector. The first three values come from a clicked
	 * version row or the saved preference; teachingVersionId comes from the matched or clicked
	 * grade row and drives the point query.
	 */
	String teachingVersionName = "", subjectName = "", stage = "", teachingVersionId = "";
	
	// 适配器
	TacherVersionAdapter tacherVersionAdapter;

	/**
	 * Its Currposition marks the highlighted grade row; the version click handler and
	 * tacherVersionConfirm both set it.
	 */
	GradeAdapter gradeAdapter;

	// 知识列表DB
	WrongTopicKnowDAO wrongTopicKnowDAO;
	/**
	 * Source of the version, grade and point rows used by the three selector queries.
	 */
	ConformityKnowPointDAO conformityKnowPointDAO;
	/**
	 * Created once by deleteDialog on the first delete tap, then shown again on later taps.
	 */
	ConfirmDialog deleteConfim;

	// 错题列表DB
	WrongTopicInfo2DAO wrongTopicInfo2DAO;

	// 复习错题log
	WrongTopicReviewLogDAO ReviewLogDAO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wrongtopic_detail2);
		MobclickAgent.onEvent(this, "Wrong_details");
		// IOC注入
		ViewUtils.inject(this);
		// 本地保存教材版本的SharedPreferences
		spcherversion = getSharedPreferences("wrongtopictacherversion", Activity.MODE_PRIVATE);
		// Lets the knowledge-point label scroll when the comma-joined point names do not fit in
		// it.
		tv_know_name.setMovementMethod(new ScrollingMovementMethod());
		// 获取上一个界面传过来的数据
		Bundle extras = getIntent().getExtras();
		// 错题数据库DB初始化
		wrongTopicInfo2DAO = new WrongTopicInfo2DAO(this);
		conformityKnowPointDAO = new ConformityKnowPointDAO(this);
		// 获取列表List
		WrongTopicList = (List<WrongTopicInfo2>) getIntent().getExtras().getSerializable("WrongTopicList");
		// 获取当前位置
		currPosition = extras.getInt("position",0);
		// With no list there is nothing to show, so the activity finishes; initKnowPointView below
		// still runs in both cases. currPosition must be within the list, because initData calls
		// List.get with it.
		if(WrongTopicList == null){
			myfinish();
		}else{
			initData();
		}
		// 初始化知识点选择的View
		initKnowPointView();
	}

	/**  
	 * @Title: initData 
	 * @Description: 初始化数据
	 * @return void
	 */
	private void initData() {
		// 从列表中获取对象
		WrongTopic = WrongTopicList.get(currPosition);
		// 每次初始化对象都将log更新对象手动初始化
		currWrongOperation.setOperationMap(WrongTopic.getWrongInfoUpdataLog());
		// 显示知识点
		tv_know_name.setText(WrongTopic.getPointNames().length() > 0 ? WrongTopic.getPointNames():"选择知识点");
		// 显示错误原因
		tv_error_cause.setText(WrongTopic.getWrongCauseName().length() > 0 ? WrongTopic.getWrongCauseName():"错误原因");
		// 显示错题
		Common.display(this, iv_wrongtopic_image, WrongTopic.getPhotoId());
		// 代表现第几道题/总共的题
		tv_wrongtopic_num.setText((currPosition+1)+"/"+WrongTopicList.size());
		// 显示有没有新回复的提示
		if ("true".equals(WrongTopic.getHasNewReply())) {
			// hasNewReply is stored as a string, and only the exact value "true" shows the badge;
			// null or any other value hides it.
			bt_new_reply.setVisibility(View.VISIBLE);
		}else {
			bt_new_reply.setVisibility(View.GONE);
		}
		// 提示点刷新
		iv_image_reviewlog_1.setImageDrawable(null);
		// All five review icons are cleared first, so a topic with fewer logs than the one shown
		// before does not keep stale icons.
		iv_image_reviewlog_2.setImageDrawable(null);
		iv_image_reviewlog_3.setImageDrawable(null);
		iv_image_reviewlog_4.setImageDrawable(null);
		iv_image_reviewlog_5.setImageDrawable(null);
		// Fills icons only for the first five logs. Index 0 is where reviewLogSave puts the newest
		// entry, and entries beyond five are ignored. "true" gives the right icon, anything else
		// the error icon. Example: logs [true, false] give icon 1 right, icon 2 error, icons 3 to
		// 5 empty.
		for (int i = 0; i <WrongTopic.getWrongTopicReviewLog().size(); i++) {
			WrongTopicReviewLog ReviewLog = WrongTopic.getWrongTopicReviewLog().get(i);
			if (i == 0) {
				iv_image_reviewlog_1.setImageResource("true".equals(ReviewLog.getResult()) ? R.drawable.review_log_right:R.drawable.review_log_error);
			}else if(i == 1){
				iv_image_reviewlog_2.setImageResource("true".equals(ReviewLog.getResult()) ? R.drawable.review_log_right:R.drawable.review_log_error);
			}else if(i == 2){
				iv_image_reviewlog_3.setImageResource("true".equals(ReviewLog.getResult()) ? R.drawable.review_log_right:R.drawable.review_log_error);
			}else if(i == 3){
				iv_image_reviewlog_4.setImageResource("true".equals(ReviewLog.getResult()) ? R.drawable.review_log_right:R.drawable.review_log_error);
			}else if(i == 4){
				iv_image_reviewlog_5.setImageResource("true".equals(ReviewLog.getResult()) ? R.drawable.review_log_right:R.drawable.review_log_error);
			}
		}
				
		// A non-empty answer photo 1, answer text, analysis text, analysis photo or analysis voice
		// counts as having an answer and shows the compare entry. Otherwise hasQuestion "false"
		// shows ll_no_rightanswer, and any other value, including null, shows the
		// teacher-answering area. The five getters are called with length(), so each must return a
		// non-null string.
		if (WrongTopic.getCorrectAnswer1PhotoId().length() > 0 || 
			WrongTopic.getCorrectAnswerRemark().length() > 0 || WrongTopic.getWrongAnalysisRemark().length() > 0 || 
			WrongTopic.getWrongAnalysisPhotoId().length() > 0 || WrongTopic.getWrongAnalysisVoiceId().length() > 0) {
			ll_check_compare_rightanswer.setVisibility(View.VISIBLE);
			ll_tacher_answering.setVisibility(View.GONE);
			ll_no_rightanswer.setVisibility(View.GONE);
		}else {
			if("false".equals(WrongTopic.getHasQuestion())){
				ll_check_compare_rightanswer.setVisibility(View.GONE);
				ll_no_rightanswer.setVisibility(View.VISIBLE);
				ll_tacher_answering.setVisibility(View.GONE);
			}else{
				ll_check_compare_rightanswer.setVisibility(View.GONE);
				ll_no_rightanswer.setVisibility(View.GONE);
				ll_tacher_answering.setVisibility(View.VISIBLE);
			}
		}
		// The knowledge-point selector is shown only when the grade name is one of six listed
		// names and the subject is one of seven listed names. In every other case it is INVISIBLE,
		// so it keeps its space in the layout.
		if ("初一".equals(WrongTopic.getGradeName())||
			"初二".equals(WrongTopic.getGradeName())||
			"初三".equals(WrongTopic.getGradeName())||
			"高一".equals(WrongTopic.getGradeName())||
			"高二".equals(WrongTopic.getGradeName())||
			"高三".equals(WrongTopic.getGradeName())) {
			if ("数学".equals(WrongTopic.getSubjectName())||
				"物理".equals(WrongTopic.getSubjectName())||
				"化学".equals(WrongTopic.getSubjectName())||
				"生物".equals(WrongTopic.getSubjectName())||
				"政治".equals(WrongTopic.getSubjectName())||
				"历史".equals(WrongTopic.getSubjectName())||
				"地理".equals(WrongTopic.getSubjectName())) {
				ll_know_name.setVisibility(View.VISIBLE);
			}else {
				ll_know_name.setVisibility(View.INVISIBLE);
			}
		}else {
			ll_know_name.setVisibility(View.INVISIBLE);
		}
		// Each rebind resets to the default answer area with the browse buttons. Paging or
		// reviewing from the compare view therefore always returns to this layout.
		include_rightanswer_default.setVisibility(View.VISIBLE);
		include_compare_rightanswer.setVisibility(View.GONE);
		ll_wrongtopic_browse.setVisibility(View.VISIBLE);
		ll_compare_result.setVisibility(View.GONE);
	}

	/**  
	 * @Title: compareAnswer 
	 * @Description: 显示对比答案界面
	 * @return void
	 */
	private void compareAnswer() {
		// 从列表中获取对象
		WrongTopic = WrongTopicList.get(currPosition);
		// 每次初始化对象都将log更新对象手动初始化
		currWrongOperation.setOperationMap(WrongTopic.getWrongInfoUpdataLog());
		// Swaps the default area and browse buttons for the compare area and result area; initData
		// swaps them back.
		include_rightanswer_default.setVisibility(View.GONE);
		include_compare_rightanswer.setVisibility(View.VISIBLE);
		ll_wrongtopic_browse.setVisibility(View.GONE);
		ll_compare_result.setVisibility(View.VISIBLE);
		// 更新正确答案描述
		tv_rightanswe_content.setText(WrongTopic.getCorrectAnswerRemark());
		// 更新正确答案图片
		if (WrongTopic.getCorrectAnswer1PhotoId().length() > 0) {
			// Each of the four answer images shows only when its photo id is non-empty. An empty
			// slot becomes INVISIBLE rather than GONE, so the remaining images keep their places.
			iv_rightanswe_1.setVisibility(View.VISIBLE);
			Common.display(this, iv_rightanswe_1, WrongTopic.getCorrectAnswer1PhotoId());
		}else {
			iv_rightanswe_1.setVisibility(View.INVISIBLE);
		}
		if (WrongTopic.getCorrectAnswer2PhotoId().length() > 0) {
			iv_rightanswe_2.setVisibility(View.VISIBLE);
			Common.display(this, iv_rightanswe_2, WrongTopic.getCorrectAnswer2PhotoId());
		}else {
			iv_rightanswe_2.setVisibility(View.INVISIBLE);
		}
		if (WrongTopic.getCorrectAnswer3PhotoId().length() > 0) {
			iv_rightanswe_3.setVisibility(View.VISIBLE);
			Common.display(this, iv_rightanswe_3, WrongTopic.getCorrectAnswer3PhotoId());
		}else {
			iv_rightanswe_3.setVisibility(View.INVISIBLE);
		}
		if (WrongTopic.getCorrectAnswer4PhotoId().length() > 0) {
			iv_rightanswe_4.setVisibility(View.VISIBLE);
			Common.display(this, iv_rightanswe_4, WrongTopic.getCorrectAnswer4PhotoId());
		}else {
			iv_rightanswe_4.setVisibility(View.INVISIBLE);
		}
		// 更新错题解析描述
		tv_analysis_content.setText(WrongTopic.getWrongAnalysisRemark());
		// 更新正确答案语音
		if (WrongTopic.getWrongAnalysisVoiceId().length() > 0) {
			ll_aud.setVisibility(View.VISIBLE);
		}else {
			ll_aud.setVisibility(View.GONE);
		}
		ll_aud.setVisibility(View.GONE);
		// 更新错题解析图片
		if (WrongTopic.getWrongAnalysisPhotoId().length() > 0) {
			// Unlike the answer images, the analysis photo container is removed from layout (GONE)
			// when there is no photo.
			ll_analysis_photo.setVisibility(View.VISIBLE);
			Common.display(this, iv_analysis_photo, WrongTopic.getWrongAnalysisPhotoId());
		}else {
			ll_analysis_photo.setVisibility(View.GONE);
		}
		// 更新错题笔记
		tv_note_content.setText(WrongTopic.getWrongNoteText());
	}
	
	/**  
	 * @Title: initKnowPointView 
	 * @Description: 初始化知识点编辑界面的初始化和修改
	 * @return void
	 */
	private void initKnowPointView() {
		// Builds a chain of three lists. Clicking a version saves it and loads its grades and
		// points; clicking a grade loads that grade's points; lv_know_point displays the points.
		tacherVersionAdapter = new TacherVersionAdapter(this);
		lv_tacher_version.setAdapter(tacherVersionAdapter);
		lv_tacher_version.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Stores the clicked row's name, subject and stage, and saves them under the
				// topic's subject name as "name_subject_stage"; for example V, S and P are saved
				// as "V_S_P". None of the three parts may contain '_', because the ll_know_name
				// branch splits the saved value on '_' and reads indices 0 to 2.
				tacherVersionAdapter.currentPosition = position;
				// tacherVersionConfirm overwrites this grade highlight when the topic's grade name
				// matches one of the loaded grade rows.
				gradeAdapter.Currposition = position;
				teachingVersionName = queryVersionName.get(position).getTeachingVersionName();
				subjectName = queryVersionName.get(position).getSubjectName();
				stage = queryVersionName.get(position).getStage();
				SharedPreferences.Editor editor = spcherversion.edit();
				editor.putString(WrongTopic.getSubjectName(), teachingVersionName+"_"+subjectName+"_"+stage);
				editor.commit();
				MobclickAgent.onEvent(WrongTopicInfoDetail2Activity.this, "Edition_select");
				tacherVersionConfirm();
			}
		});
		// :第几年级
		gradeAdapter = new GradeAdapter(this);
		lv_tacher_version_grade.setAdapter(gradeAdapter);
		lv_tacher_version_grade.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Picks that grade's teaching version id and reloads the candidate points for it.
				// The points already chosen for the topic are left unchanged.
				gradeAdapter.Currposition = position;
				teachingVersionId = queryGradeName.get(position).getTeachingVersionId();
				gradeAdapter.notifyDataSetChanged();
				queryPointRemark();
			}
		});
		// : 知识点
		knowPonitAdapter = new KnowPonitAdapter(this);
		// Candidate points are filled in later by queryPointRemark.
		lv_know_point.setAdapter(knowPonitAdapter);
	}
	
	/**  
	 * @Title: tacherVersionConfirm 
	 * @Description: 确定教材版本后显示年级和知识点
	 * @return void
	 */
	private void tacherVersionConfirm() {
		//设置教材版本
		tv_tacher_version_name.setText(teachingVersionName+"("+subjectName+")");
		// 查询年级
		queryGradeName();
		// 获取第几个年级
		for (int i = 0; i < queryGradeName.size(); i++) {
			// Preselects the first grade row whose name equals the topic's grade name. With no
			// match, teachingVersionId keeps its earlier value (initially ""), and the points are
			// queried for that id.
			if(WrongTopic.getGradeName().equals(queryGradeName.get(i).getGradeName())){
				teachingVersionId = queryGradeName.get(i).getTeachingVersionId();
				gradeAdapter.Currposition = i;
				break;
			}
		}
		// 知识点数据库
		if(wrongTopicKnowDAO == null)
			wrongTopicKnowDAO = new WrongTopicKnowDAO(this);
		// 从数据库查询出知识.为适配器赋值.显示.
		knowPonitAdapter.currWrongTopicId = WrongTopic.getWrongTopicId();
		// Reloads the chosen points for this topic from the database, so picks that were never
		// confirmed are dropped each time the selector opens.
		knowPonitAdapter.getcurrWrongKnowInfo().clear();
		knowPonitAdapter.getcurrWrongKnowInfo().addAll(wrongTopicKnowDAO.queryAll(WrongTopic.getWrongTopicId()));
		// Runs after queryGradeName has switched from the version panel to the point panel.
		queryPointRemark();
	}

	/**
	 * @Description: 点击事件的监听方法
	 */
	@OnClick({	R.id.bt_add_rightanswer, R.id.ib_detail_help, R.id.ib_back, R.id.bt_advisory_tacher, R.id.ll_check_compare_rightanswer,	
				R.id.bt_know_confirm, R.id.tv_tacher_version_name, R.id.bt_answer_error, 
				R.id.ib_detail_edit, R.id.iv_wrongtopic_image, R.id.ib_detail_delete, R.id.iv_rightanswe_1, R.id.iv_rightanswe_2, 
				R.id.iv_rightanswe_3, R.id.iv_rightanswe_4, R.id.ib_rightanswe_edit, R.id.ll_error_cause, R.id.bt_new_reply, 
				R.id.ll_analysis_photo, R.id.ib_analysis_edit, R.id.bt_browse_previous_page,
				R.id.bt_browse_next_page, R.id.bt_answer_right, R.id.ib_note_edit, R.id.ll_know_name })
	public void clickMethod(View view) {
		
		// Used only by the consult branch when the user is not logged in.
		Intent loginIntent;
		// Every id listed in @OnClick arrives here. Almost every branch reads WrongTopic, so this
		// relies on initData having run in onCreate.
		switch (view.getId()) {
		case R.id.ib_detail_help:
			// 进入意见反馈
			openActivity(SuggestActivty.class);
			break;

		// Saves the current topic with a fresh updated time before finishing. This writes the
		// in-memory edits from onActivityResult, the cause popup and the point selector; earlier
		// topics were saved when the user paged away from them.
		case R.id.ib_back:
			// 直接返回上一界面
			WrongTopicList.get(currPosition).setUpdatedTime(Calendar.getInstance().getTimeInMillis());
			wrongTopicInfo2DAO.saveOrUpdata(WrongTopicList.get(currPosition));
			setResult(Activity.RESULT_OK);
			myfinish();
			break;

		case R.id.ib_detail_delete:
			// 删除确认
			if (deleteConfim == null)
				deleteDialog();
			// On the first tap deleteDialog has just built the dialog; later taps show the same
			// instance.
			deleteConfim.show();
			break;

		case R.id.ib_detail_edit:
			// 编辑
			Bundle eBundle = new Bundle();
			eBundle.putString("photoId", WrongTopic.getPhotoId());
			// Uses request code WRONGTOPIC_SDIT, so onActivityResult reads the returned "photoId"
			// extra.
			openActivity(EditWrongActivity.class, eBundle, WRONGTOPIC_SDIT);
			break;

		case R.id.ll_know_name:
			// 选择知识点
			MobclickAgent.onEvent(this, "Point_select");
			// Works as a toggle. If either selector panel is open, both close. Otherwise a version
			// saved for this subject goes straight to grades and points; without one, the version
			// list is shown.
			if (include_wrongtopic_teachversion.getVisibility()==View.VISIBLE||include_know_point.getVisibility()==View.VISIBLE) {
				include_wrongtopic_teachversion.setVisibility(View.GONE);
				include_know_point.setVisibility(View.GONE);
			} else {
				String tacherversion = spcherversion.getString(WrongTopic.getSubjectName(),null);
				if (tacherversion == null) {
					queryVersion();
				}else {
					// Splits the saved value back into the three parts written by the version
					// click handler.
					String[] tacherversions = tacherversion .split("_");
					teachingVersionName = tacherversions[0];
					subjectName = tacherversions[1];
					stage = tacherversions[2];
					tacherVersionConfirm();
				}
			}
			break;

		case R.id.ll_error_cause:
			// 错题原因列表框
			if (wrongCausePopup == null)
				chooseWrongCause();
			// Causes are queried again for the topic's subject before every show, so after paging
			// the popup lists the current topic's causes. The popup appears 11dp below
			// ll_error_cause.
			wrongCauseAdapter.queryWrongCause(WrongTopic.getSubjectId());
			wrongCauseAdapter.notifyDataSetChanged();
			wrongCausePopup.showAsDropDown(ll_error_cause, 0, DensityUtils.dp2px(this, 11.0F));
			break;

		case R.id.iv_wrongtopic_image:
			// 查看错题大图
			ShowBigPhoto(WrongTopic.getPhotoId());
			break;

		case R.id.bt_new_reply:
			// 新回复标志更新，跳转到新回复的教师详情页面
			Bundle rBundle = new Bundle();
			// Clears the new-reply flag in memory only. It reaches the database on the next save
			// of this topic, and the badge stays until initData rebinds.
			rBundle.putString("id", WrongTopic.getWrongTopicId());
			openActivity(ConsultTeacherActivity.class, rBundle);
			// 更新界面和数据
			WrongTopicList.get(currPosition).setHasNewReply("false");
			MobclickAgent.onEvent(this, "Consult");
			break;

		case R.id.bt_browse_previous_page:
			// 上一页
			WrongTopicList.get(currPosition).setUpdatedTime(Calendar.getInstance().getTimeInMillis());
			wrongTopicInfo2DAO.saveOrUpdata(WrongTopicList.get(currPosition));
			if(currPosition>0){
				currPosition--;
				initData();
			}
			break;
		case R.id.bt_browse_next_page:
			// 下一页
			WrongTopicList.get(currPosition).setUpdatedTime(Calendar.getInstance().getTimeInMillis());
			wrongTopicInfo2DAO.saveOrUpdata(WrongTopicList.get(currPosition));
			// The last valid index is size-1; at the end the tap only saves.
			if(currPosition < WrongTopicList.size()-1){
				currPosition ++;
				initData();
			}
			break;
			
		case R.id.bt_answer_right:
			// 回答正确
			MobclickAgent.onEvent(this, "Review_result");
			T.show(this, "不错喔，掌握一道错题了", Toast.LENGTH_SHORT);
			// reviewLogSave records the result, saves the topic and then advances or finishes.
			reviewLogSave("true");
			break;
		case R.id.bt_answer_error:
			// 回答错误
			MobclickAgent.onEvent(this, "Review_result");
			T.show(this, "没关系，多复习总会掌握的", Toast.LENGTH_SHORT);
			reviewLogSave("false");
			break;
			
		case R.id.ib_rightanswe_edit:
			// 编辑
			Bundle sBundle = new Bundle();
			// Passes the whole topic as Serializable. The child returns an edited copy under the
			// same "WrongTopic" key, and SOLUTION_SDIT compares that copy field by field.
			sBundle.putSerializable("WrongTopic", WrongTopic);
			openActivity(EditSolutionActivity.class, sBundle, SOLUTION_SDIT);
			break;

		case R.id.iv_rightanswe_1:
			// 查看第一个正确答案大图
			ShowBigPhoto(WrongTopic.getCorrectAnswer1PhotoId());
			break;
			
		case R.id.iv_rightanswe_2:
			// 查看第二个正确答案大图
			ShowBigPhoto(WrongTopic.getCorrectAnswer2PhotoId());
			break;
			
		case R.id.iv_rightanswe_3:
			// 查看第三个正确答案大图
			ShowBigPhoto(WrongTopic.getCorrectAnswer3PhotoId());
			break;
			
		case R.id.iv_rightanswe_4:
			// 查看第四个正确答案大图
			ShowBigPhoto(WrongTopic.getCorrectAnswer4PhotoId());
			break;
			
		case R.id.ib_analysis_edit:
			// 编辑
			Bundle pBundle = new Bundle();
			pBundle.putString("wrongAnalysisRemark", WrongTopic.getWrongAnalysisRemark());
			pBundle.putString("wrongAnalysisPhotoId", WrongTopic.getWrongAnalysisPhotoId());
			pBundle.putString("wrongAnalysisVoiceId", WrongTopic.getWrongAnalysisVoiceId());
			pBundle.putString("wrongAnalysisDuration", WrongTopic.getWrongAnalysisDuration());
			// The result comes back under the same four keys, and ANALYSIS_SDIT reads it with ""
			// defaults.
			openActivity(AnalysisEditActivity.class, pBundle, ANALYSIS_SDIT);
			break;

		case R.id.ll_analysis_photo:
			// 查看错题解析大图
			ShowBigPhoto(WrongTopic.getWrongAnalysisPhotoId());
			break;
		// Consulting requires a logged-in user. Otherwise the login screen opens with a toast, and
		// nothing resumes afterwards; the user taps again once logged in.
		case R.id.bt_advisory_tacher:
			// 咨询老师
			if (userInfo.isLogin) {
				// 跳转
				Bundle cBundle = new Bundle();
				cBundle.putString("id", WrongTopic.getWrongTopicId());
				openActivity(ConsultTeacherActivity.class, cBundle);
				// 更新界面和数据
				WrongTopicList.get(currPosition).setHasNewReply("false");
				MobclickAgent.onEvent(this, "Consult_submit");
			}else {
				loginIntent = new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
				// 显示消息
				T.show(this, "请先登录", Toast.LENGTH_SHORT);
			}
			break;
		case R.id.ib_note_edit:
			// 编辑笔记
			Bundle nBundle = new Bundle();
			nBundle.putString("wrongNoteText", WrongTopic.getWrongNoteText());
			// NOTE_SDIT expects the edited text back under "wrongNote".
			openActivity(WrongnoteActivity.class, nBundle, NOTE_SDIT);
			break;
		// Reopens the version list and hides the point panel, letting the user replace a version
		// remembered in preferences.
		case R.id.tv_tacher_version_name:
			queryVersion();
			include_wrongtopic_teachversion.setVisibility(View.VISIBLE);
			include_know_point.setVisibility(View.GONE);
			break;
		// Replaces this topic's stored points: deletes every row for its id, then saves the chosen
		// list and joins the names with commas (P1, P2 → "P1,P2"). An empty choice stores "" and
		// the label falls back to the placeholder. wrongTopicKnowDAO is created only in
		// tacherVersionConfirm, so this branch relies on the selector having opened first.
		case R.id.bt_know_confirm:
			// 确认知识点
			wrongTopicKnowDAO.delete(WrongTopic.getWrongTopicId());
			if(knowPonitAdapter.getcurrWrongKnowInfo().size() != 0){
				String PointNames = "";
				for (int i = 0; i < knowPonitAdapter.getcurrWrongKnowInfo().size(); i++) {
					if (i == 0) {
						PointNames = knowPonitAdapter.getcurrWrongKnowInfo().get(i).getPointName();
					} else {
						PointNames = PointNames + ","+ knowPonitAdapter.getcurrWrongKnowInfo().get(i).getPointName();
					}
				}
				WrongTopic.setPointNames(PointNames);
				// 保存错题知识点到本地
				wrongTopicKnowDAO.saveAll(knowPonitAdapter.getcurrWrongKnowInfo());
			}else {
				WrongTopic.setPointNames("");
			}
			// 显示知识点
			tv_know_name.setText(WrongTopic.getPointNames().length() > 0 ? WrongTopic.getPointNames():"选择知识点");
			include_know_point.setVisibility(View.GONE);
			break;
			
		case R.id.ll_check_compare_rightanswer:
			// 对比答案
			MobclickAgent.onEvent(this, "Answer_contrast");
			// Rebinds the compare view from the current list element.
			compareAnswer();
			break;
		case R.id.bt_add_rightanswer:
			// 添加答案
			MobclickAgent.onEvent(this, "Answer_add_details");
			Bundle aBundle = new Bundle();
			aBundle.putSerializable("WrongTopic", WrongTopic);
			// Same child screen and request code as the answer edit button, so both are handled by
			// SOLUTION_SDIT.
			openActivity(EditSolutionActivity.class, aBundle, SOLUTION_SDIT);
			break;
		default:
			break;
		}
	}

	/**  
	 * @Title: ShowBigPhoto 
	 * @Description: 看大图
	 * @return void
	 */
	private void ShowBigPhoto(String photoId) {
		// Passes the photo id unchanged under the "imageUrl" key.
		Bundle pundle = new Bundle();
		pundle.putString("imageUrl", photoId);
		openActivity(PhotoViewActivity.class, pundle);
	}

	/*
	 * (非 Javadoc) Title: onActivityResult
	 * Description:onActivityResult请求的处理结果
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every RESULT_OK result, whatever its request code, also runs the shared tail below that
		// sets update status 1 and rewrites the log. A cancelled edit changes nothing.
		super.onActivityResult(requestCode, resultCode, data);
		// 只处理成功返回的结果
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// 笔记更新
			case NOTE_SDIT:
				// Expects a non-null "wrongNote". The note is flagged only when the text differs;
				// for example, returning the same text sets no note flag, though the tail still
				// marks status 1.
				String wrongNote = data.getStringExtra("wrongNote");
				if (!wrongNote.equals(WrongTopicList.get(currPosition).getWrongNoteText())) {
					WrongTopicList.get(currPosition).setWrongNoteText(wrongNote);
					tv_note_content.setText(wrongNote);
					// 设置log更新标记
					currWrongOperation.setWrongNoteText("1");
					WrongTopicList.get(currPosition).setWrongInfoUpdataLog(currWrongOperation.getOperationMap());
				}
				break;

			// 解析更新
			case ANALYSIS_SDIT:
				Bundle bundle = data.getExtras();
				// The "" defaults make a missing key compare as a cleared value.
				String wrongAnalysisRemark = bundle.getString(
						"wrongAnalysisRemark", "");
				String wrongAnalysisPhotoId = bundle.getString(
						"wrongAnalysisPhotoId", "");
				String wrongAnalysisVoiceId = bundle.getString(
						"wrongAnalysisVoiceId", "");
				bundle.getString(
						"wrongAnalysisDuration", "");
				// 判断更新文本
				if (!wrongAnalysisRemark.equals(WrongTopic.getWrongAnalysisRemark())) {
					currWrongOperation.setWrongAnalysisRemark("1");
					WrongTopicList.get(currPosition).setWrongAnalysisRemark(wrongAnalysisRemark);
				}
				// 判断更新图片
				if (!wrongAnalysisPhotoId.equals(WrongTopic.getWrongAnalysisPhotoId())) {
					// 更新解析照片id
					WrongTopicList.get(currPosition).setWrongAnalysisPhotoId(wrongAnalysisPhotoId);
					// 清空时标记为2，否则标记为1
					if (wrongAnalysisPhotoId.length() == 0){
						currWrongOperation.setWrongAnalysisPhotoId("2");
					}else{
						currWrongOperation.setWrongAnalysisPhotoId("1");
					}
				}
				if(!wrongAnalysisVoiceId.equals(WrongTopic.getWrongAnalysisVoiceId())){
					
				}
				// The log must be written back before compareAnswer, because compareAnswer reloads
				// currWrongOperation from the topic's log and would otherwise drop the flags just
				// set.
				WrongTopicList.get(currPosition).setWrongInfoUpdataLog(currWrongOperation.getOperationMap());
				// 显示解析界面
				compareAnswer();
				break;
				
			// 正确答案更新
			case SOLUTION_SDIT:
				
				// 获取传递过来的错题信息,更新到对象中
				WrongTopicInfo2 rongTopic = (WrongTopicInfo2)data.getExtras().get("WrongTopic");
				// 判断更新文本
				if(!WrongTopic.getCorrectAnswerRemark().equals(rongTopic.getCorrectAnswerRemark())){
					// Only fields that changed are copied from the returned copy into the list
					// element and flagged.
					currWrongOperation.setCorrectAnswerRemark("1");
					WrongTopicList.get(currPosition).setCorrectAnswerRemark(rongTopic.getCorrectAnswerRemark());
				}
				// 判断更新图片
				if(!WrongTopic.getCorrectAnswer1PhotoId().equals(rongTopic.getCorrectAnswer1PhotoId())){
					// 判断是否是清空了
					if("".equals(rongTopic.getCorrectAnswer1PhotoId())){
						// An answer photo that became "" is flagged "2" (cleared); any other
						// change is flagged "1".
						currWrongOperation.setCorrectAnswer1PhotoId("2");
					}else{
						currWrongOperation.setCorrectAnswer1PhotoId("1");
					}
					WrongTopicList.get(currPosition).setCorrectAnswer1PhotoId(rongTopic.getCorrectAnswer1PhotoId());
				}
				// 判断更新图片
				if(!WrongTopic.getCorrectAnswer2PhotoId().equals(rongTopic.getCorrectAnswer2PhotoId())){
					// 判断是否是清空了
					if("".equals(rongTopic.getCorrectAnswer2PhotoId())){
						currWrongOperation.setCorrectAnswer2PhotoId("2");
					}else{
						currWrongOperation.setCorrectAnswer2PhotoId("1");
					}
					WrongTopicList.get(currPosition).setCorrectAnswer2PhotoId(rongTopic.getCorrectAnswer2PhotoId());
				}
				// 判断更新图片
				if(!WrongTopic.getCorrectAnswer3PhotoId().equals(rongTopic.getCorrectAnswer3PhotoId())){
					// 判断是否是清空了
					if("".equals(rongTopic.getCorrectAnswer3PhotoId())){
						currWrongOperation.setCorrectAnswer3PhotoId("2");
					}else{
						currWrongOperation.setCorrectAnswer3PhotoId("1");
					}
					WrongTopicList.get(currPosition).setCorrectAnswer3PhotoId(rongTopic.getCorrectAnswer3PhotoId());
				}
				// 判断更新图片
				if(!WrongTopic.getCorrectAnswer4PhotoId().equals(rongTopic.getCorrectAnswer4PhotoId())){
					// 判断是否是清空了
					if("".equals(rongTopic.getCorrectAnswer4PhotoId())){
						currWrongOperation.setCorrectAnswer4PhotoId("2");
					}else{
						currWrongOperation.setCorrectAnswer4PhotoId("1");
					}
					WrongTopicList.get(currPosition).setCorrectAnswer4PhotoId(rongTopic.getCorrectAnswer4PhotoId());
				}
				// 判断更新图片
				if(!WrongTopic.getPhotoId().equals(rongTopic.getPhotoId())){
					// 更新错题图片
					WrongTopicList.get(currPosition).setPhotoId(rongTopic.getPhotoId());
					// 更新错题图片标记
					currWrongOperation.setPhotoId("1");
					// Redrawn here because compareAnswer does not touch the topic image.
					Common.display(this, iv_wrongtopic_image, rongTopic.getPhotoId());
				}
				// Written back before compareAnswer reloads the operation map, for the same reason
				// as in ANALYSIS_SDIT.
				WrongTopicList.get(currPosition).setWrongInfoUpdataLog(currWrongOperation.getOperationMap());
				
				// 显示正确答案界面
				compareAnswer();
				break;
				
			// Takes the new topic image id from the editor and flags the photo as "1"; the shared
			// tail then writes the log.
			case WRONGTOPIC_SDIT:
				
				// 编辑错题成功后更新错题界面的图片
				String photoId = data.getStringExtra("photoId");
				// 显示错题
				Common.display(this, iv_wrongtopic_image, photoId);
				
				// 更新错题图片
				WrongTopicList.get(currPosition).setPhotoId(photoId);
				// 更新错题图片标记
				currWrongOperation.setPhotoId("1");
				// 显示错题
				Common.display(this, iv_wrongtopic_image, photoId);
				
				break;
				
			default:
				break;
			}
			// 将当前错题status更新为1, 并写入log更新标记
			WrongTopicList.get(currPosition).setWrongInfoUpdataStatus(1);
			WrongTopicList.get(currPosition).setWrongInfoUpdataLog(currWrongOperation.getOperationMap());
		}
	}

	/**
	 * 选择错误原因的列表框
	 */
	private void chooseWrongCause() {
		// Builds the cause popup once: 133dp wide, full height, with the list's bottom text
		// hidden.
		View rootView  = View.inflate(this, R.layout.popw_list_detail, null);
		wrongCausePopup  = new PopupWindow(rootView,DensityUtils.dp2px(this, 133.0F), ViewGroup.LayoutParams.MATCH_PARENT);
		lv_data        = (ListView) rootView	.findViewById(R.id.lv_data);
		wrongCauseAdapter = new WrongCauseaAdapter(this);
		lv_data.setAdapter(wrongCauseAdapter);
		// Picking a different cause updates the cause id and name, marks status 1, flags the cause
		// as "1" and writes the log. Picking the same cause only closes the popup. Neither case
		// saves to the database here; that happens on the next save of the topic.
		lv_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// 错误原因有变化时才更新
				if(!WrongTopicList.get(currPosition).getWrongCauseId().equals(wrongCauseAdapter.getData().get(position).getWrongCauseId())){
					// 更新错题对象
					WrongTopicList.get(currPosition).setWrongCauseId(wrongCauseAdapter.getData().get(position).getWrongCauseId());
					WrongTopicList.get(currPosition).setWrongCauseName(wrongCauseAdapter.getData().get(position).getName());
					WrongTopicList.get(currPosition).setWrongInfoUpdataStatus(1);
					wrongCauseAdapter.currentPostion = position;
					// 显示界面
					tv_error_cause.setText(wrongCauseAdapter.getData().get(position).getName());
					// 设置log更新标记
					currWrongOperation.setWrongCauseId("1");
					WrongTopicList.get(currPosition).setWrongInfoUpdataLog(currWrongOperation.getOperationMap());
				}
				wrongCausePopup.dismiss();
			}
		});
		TextView tv_bottom = (TextView) rootView.findViewById(R.id.tv_bottom);
		tv_bottom.setVisibility(View.GONE);
		// The focusable popup takes input while shown, and its background drawable is set before
		// it is first displayed.
		wrongCausePopup.setFocusable(true);
		wrongCausePopup.setOutsideTouchable(false);
		wrongCausePopup.setBackgroundDrawable(new BitmapDrawable());
	}

	private void reviewLogSave(String result){
		// Records one review of the current topic. The log gets a 32-character id (a UUID without
		// its four dashes) and equal created and updated times. A "false" result sets NOT_ADEPT
		// and a pass sets ADEPT; in every branch the next review is currTime plus 7 days.
		WrongTopicReviewLog reviewLog = new WrongTopicReviewLog();
		// 生成复习记录id
		String id = UUID.randomUUID().toString().replace("-", "").trim();
		// 设置UUID
		reviewLog.setReviewId(id);
		// 设置创建和跟新时间和状态
		long createTime = Calendar.getInstance().getTimeInMillis();
		reviewLog.setCreatedTime(createTime);
		reviewLog.setUpdatedTime(createTime);
		// 设置复习结果
		reviewLog.setResult(result);
		reviewLog.setWrongTopicId(WrongTopic.getWrongTopicId());
		reviewLog.setUpdataStatus(1);
		// userInfo.userId is stored on the log as it is at the moment of the review.
		reviewLog.setUserId(userInfo.userId);
		// 更新错题状态
		//获取当前时间
		long currTime = Calendar.getInstance().getTimeInMillis();
		// 计算下次复习时间
		if ("false".equals(result)) {
			// 代表没有掌握，保持设置成NOT_ADEPT
			WrongTopicList.get(currPosition).setWrongStatus("NOT_ADEPT");
			// 7天后复习
			WrongTopicList.get(currPosition).setNextReviewTime(currTime + 1000*60*60*24 * 7);
			
		}else{
			// 代表掌握了，更新状态为ADEPT
			WrongTopicList.get(currPosition).setWrongStatus("ADEPT");
			// A passed review sets the next review time from the newest log entry, which sits at
			// index 0 because new logs are inserted at the front. That entry is read here, before
			// this review's own log is added further down. If the newest entry is "false", the
			// next review is 7 days out: 1000*60*60*24*7 = 604800000 ms, which still fits in an
			// int. With no earlier log, and after a second pass in a row, 7 days is also used.
			if (WrongTopicList.get(currPosition).getWrongTopicReviewLog().size() > 0) {
				// 查看最上面的复习log:正确+true，错误+false
				String lastReviewResult = WrongTopicList.get(currPosition).getWrongTopicReviewLog().get(0).getResult();
				// 判断第一个元素是否是错误
				if("false".equals(lastReviewResult)){
					// 为7天
					WrongTopicList.get(currPosition).setNextReviewTime(currTime + 1000*60*60*24 * 7);
				}else{
					// 连续两次正确，也为7天（晚于七天后的已掌握错题会被 changeWrongStatus 改回未掌握）
					WrongTopicList.get(currPosition).setNextReviewTime(currTime + 1000*60*60*24 * 7);
				}
			}else{
				// 默认为7天
				WrongTopicList.get(currPosition).setNextReviewTime(currTime + 1000*60*60*24 * 7);
			}
		}
		// 更新最后复习时间和更新时间
		WrongTopicList.get(currPosition).setUpdatedTime(currTime);
		// Last review time and updated time share the same timestamp, and the status flag "1"
		// tells the update log that wrongStatus changed.
		WrongTopicList.get(currPosition).setLastReviewTime(currTime);
		// 设置复习状态的log更新标记
		currWrongOperation.setWrongStatus("1");
		// 将当前错题status更新为1
		WrongTopicList.get(currPosition).setWrongInfoUpdataStatus(1);
		// 获取当前的log更新
		WrongTopicList.get(currPosition).setWrongInfoUpdataLog(currWrongOperation.getOperationMap());
		
		// 保存复习记录
		if (ReviewLogDAO == null) ReviewLogDAO = new WrongTopicReviewLogDAO(this);
		// 保存到错题中
		WrongTopicList.get(currPosition).getWrongTopicReviewLog().add(0,reviewLog);
		// The log is put at index 0 of the topic's in-memory list, which keeps the newest-first
		// order that initData and the pass branch rely on. It is also saved separately through
		// ReviewLogDAO.
		ReviewLogDAO.save(reviewLog);
		
		// 更新错题的更新时间为现在,保存并更新界面
		WrongTopicList.get(currPosition).setUpdatedTime(Calendar.getInstance().getTimeInMillis());
		// The topic itself, with its new status, times and log flags, is saved before moving on.
		wrongTopicInfo2DAO.saveOrUpdata(WrongTopicList.get(currPosition));
		// After a review the screen moves to the next topic. On the last topic it saves again and
		// finishes with RESULT_OK, so reviewing to the end of the list closes the screen.
		if(currPosition < WrongTopicList.size()-1){
			currPosition ++;
			initData();
		}else{
			WrongTopicList.get(currPosition).setUpdatedTime(Calendar.getInstance().getTimeInMillis());
			wrongTopicInfo2DAO.saveOrUpdata(WrongTopicList.get(currPosition));
			// 最后一题
			setResult(RESULT_OK);
			myfinish();
		}
	}
	
	/**  
	 * @Title: queryVersion 
	 * @Description: 查询数据库Version
	 * @return void
	 */
	private void queryVersion() {
		// Loads the versions for the topic's grade id and subject name. The field is replaced, so
		// row clicks index into the same list the adapter shows.
		queryVersionName = conformityKnowPointDAO.queryVersionName(WrongTopic.getGradeId(), WrongTopic.getSubjectName());
		tacherVersionAdapter.getData().clear();
		tacherVersionAdapter.getData().addAll(queryVersionName);
		tacherVersionAdapter.notifyDataSetChanged();
		include_wrongtopic_teachversion.setVisibility(View.VISIBLE);
	}

	/**  
	 * @Title: queryGradeName 
	 * @Description: 获取年级
	 * @return void
	 */
	private void queryGradeName() {
		// Loads the grades for the chosen version and switches from the version panel to the point
		// panel; this is the only place the point panel is shown.
		queryGradeName = conformityKnowPointDAO.queryGradeName(teachingVersionName, subjectName, stage);
		gradeAdapter.getData().clear();
		gradeAdapter.getData().addAll(queryGradeName);
		gradeAdapter.notifyDataSetChanged();
		include_wrongtopic_teachversion.setVisibility(View.GONE);
		include_know_point.setVisibility(View.VISIBLE);
	}
	
	/**  
	 * @Title: queryPointRemark 
	 * @Description: 获取知识点
	 * @return void
	 */
	private void queryPointRemark() {
		// Replaces the candidate points with those for teachingVersionId and leaves the chosen
		// points alone.
		queryPointRemark = conformityKnowPointDAO.queryPointRemark(teachingVersionId);
		knowPonitAdapter.getData().clear();
		knowPonitAdapter.getData().addAll(queryPointRemark);
		knowPonitAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 删除对话框的选择
	 */
	private void deleteDialog() {
		// Confirming deletes the topic in the database by setting its delete mark, not by removing
		// the row. The topic is then removed from the in-memory list, and an empty list finishes
		// the screen with RESULT_OK.
		deleteConfim = new ConfirmDialog(this);
		deleteConfim.setClickCallback(new ConfirmDialog.IClickCallback() {

			@Override
			public void onConfirm() {
				// 将对象的删除状态更新，并保存到本地
				WrongTopicList.get(currPosition).setWrongDetele(1);
				WrongTopicList.get(currPosition).setUpdatedTime(Calendar.getInstance().getTimeInMillis());
				wrongTopicInfo2DAO.saveOrUpdata(WrongTopicList.get(currPosition));
				// 删除对象，判断可还有没有更多的对象,没有了就退出
				WrongTopicList.remove(currPosition);
				deleteConfim.dismiss();
				if (WrongTopicList.size() == 0) {
					// 退出
					setResult(RESULT_OK);
					myfinish();
				} else {
					// When the removed topic was the last one, currPosition equals the new size
					// and steps back. For example, position 2 of 3 becomes 1 of 2, while position
					// 0 of 3 stays 0 and now shows the former second topic.
					if (WrongTopicList.size() ==0)
						currPosition = 0;
					else if (WrongTopicList.size() == currPosition)
						currPosition--;
					// 显示下一屏错，修改current值
					wrongTopicInfo2DAO.saveOrUpdata(WrongTopicList.get(currPosition));
					// Rebinds to whichever topic now sits at currPosition.
					initData();
				}
				//显示信息
				T.show(WrongTopicInfoDetail2Activity.this, "删除成功",Toast.LENGTH_SHORT);
			}

			@Override
			public void onCancel() {
				// Cancelling only closes the dialog; nothing is marked or saved.
				deleteConfim.dismiss();
			}
		});
	}
	
	/**
	 * Does the same as the back button: saves the current topic with a fresh updated time and
	 * finishes with RESULT_OK through myfinish instead of super.
	 */
	@Override
	public void onBackPressed() {
		// 直接返回上一界面,处理本地数据
		WrongTopicList.get(currPosition).setUpdatedTime(Calendar.getInstance().getTimeInMillis());
		wrongTopicInfo2DAO.saveOrUpdata(WrongTopicList.get(currPosition));
		// 跳转之前的界面
		setResult(RESULT_OK);
		myfinish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so the analytics page is timed only while the screen
		// is in the foreground.
		MobclickAgent.onPageStart("Wrong_details");
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the page timing opened in onResume.
		MobclickAgent.onPageEnd("Wrong_details");
	}
}
