/*
 * Lets the user change their nickname and grade and sends them to the server. onCreate fills the
 * phone and nickname fields from userInfo and calls initChooseView, which highlights the grade
 * button whose label equals the stored grade. clickMethod keeps at most one grade button selected
 * and copies its label into currGrade. For the submit button it calls userinfoSubmit, which checks
 * the input and looks the grade label up in the local grade table to store its id in userInfo. It
 * then posts the nickname, user id and grade id, and on a successful reply saves the returned user
 * data and closes the screen.
 */
package com.brilalia.cuotibang.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilalia.cuotibang.BaseActivity;
import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.dao.GradeInfoDAO;
import com.brilalia.cuotibang.entity.GradeInfo;
import com.brilalia.cuotibang.util.CHttpUtils;
import com.brilalia.cuotibang.util.NetUtils;
import com.brilalia.cuotibang.util.T;
import com.brilalia.cuotibang.util.UserInfo;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyUserInfoActivity extends BaseActivity {

	
	@ViewInject(R.id.userinfo_et_phonenum) private TextView userinfo_et_phonenum;
	@ViewInject(R.id.userinfo_et_nickname) private EditText userinfo_et_nickname;
	/**
	 * Bound to the grade view id and never used; the submit button is reached by its view id in
	 * clickMethod.
	 */
	@ViewInject(R.id.userinfo_et_grade) private Button userinfo_et_grade;
	private Context context;
	@ViewInject(R.id.ib_back)private ImageButton ib_back;
	@ViewInject(R.id.tv_title)private TextView tv_title;
	@ViewInject(R.id.bt_choose_1)private Button bt_choose_1;//小学
	@ViewInject(R.id.bt_choose_2)private Button bt_choose_2;//其它
	@ViewInject(R.id.bt_choose_3)private Button bt_choose_3;//初一
	@ViewInject(R.id.bt_choose_4)private Button bt_choose_4;//初二
	@ViewInject(R.id.bt_choose_5)private Button bt_choose_5;//初三
	@ViewInject(R.id.bt_choose_6)private Button bt_choose_6;//高一
	@ViewInject(R.id.bt_choose_7)private Button bt_choose_7;//高二
	@ViewInject(R.id.bt_choose_8)private Button bt_choose_8;//高三
	@ViewInject(R.id.bt_choose_9)private Button bt_choose_9;//大学
	@ViewInject(R.id.bt_choose_10)private Button bt_choose_10;//考究
	@ViewInject(R.id.bt_choose_11)private Button bt_choose_11;//职考
	/**
	 * The grade button currently marked selected, so the next tap can clear it; it stays null when
	 * the stored grade matches no button and none has been tapped.
	 */
	Button currentChoose;
	/**
	 * Grade label that will be submitted. It starts as the stored grade, so submitting without a
	 * tap keeps that grade, and each grade tap sets it to the button's trimmed text.
	 */
	String currGrade = "";
	@ViewInject(R.id.ll_grade)private LinearLayout ll_grade;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_userinfo);
		ViewUtils.inject(this);
		context = this;
		currGrade = userInfo.grade;
		initHead();
		userinfo_et_phonenum.setText(userInfo.username);
		// For a QQ login the username is not shown, and the field shows "无" instead.
		if(userInfo.loginType == UserInfo.TYPE_QQLOGIN){
			userinfo_et_phonenum.setText("无");
		}
		userinfo_et_nickname.setText(userInfo.nickname);
		// Puts the cursor after the last character, so typing appends to the current nickname.
		userinfo_et_nickname.setSelection(userInfo.nickname.length());
		initChooseView();
	}
	
	
	private void initHead() {
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("修改个人信息");
		ib_back.setVisibility(View.VISIBLE);
		ib_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myfinish();
			}
		});

	}
	
	
    /**
     * Compares the stored grade with the eleven labels in turn and marks the first match. A grade
     * outside the list, or an empty one, leaves every button unselected and currentChoose null.
     */
    void initChooseView(){
		
		if("小学".equals(userInfo.grade)){
			bt_choose_1.setSelected(true);
			currentChoose = bt_choose_1;
		}else if("其它".equals(userInfo.grade)){
			bt_choose_2.setSelected(true);
			currentChoose = bt_choose_2;
		}else if("初一".equals(userInfo.grade)){
			bt_choose_3.setSelected(true);
			currentChoose = bt_choose_3;
		}else if("初二".equals(userInfo.grade)){
			bt_choose_4.setSelected(true);
			currentChoose = bt_choose_4;
		}else if("初三".equals(userInfo.grade)){
			bt_choose_5.setSelected(true);
			currentChoose = bt_choose_5;
		}else if("高一".equals(userInfo.grade)){
			bt_choose_6.setSelected(true);
			currentChoose = bt_choose_6;
		}else if("高二".equals(userInfo.grade)){
			bt_choose_7.setSelected(true);
			currentChoose = bt_choose_7;
		}else if("高三".equals(userInfo.grade)){
			bt_choose_8.setSelected(true);
			currentChoose = bt_choose_8;
		}else if("大学".equals(userInfo.grade)){
			bt_choose_9.setSelected(true);
			currentChoose = bt_choose_9;
		}else if("考究".equals(userInfo.grade)){
			bt_choose_10.setSelected(true);
			currentChoose = bt_choose_10;
		}else if("职考".equals(userInfo.grade)){
			bt_choose_11.setSelected(true);
			currentChoose = bt_choose_11;
		}
	}
    /**
     * The previous choice is cleared before the switch, so a tap moves the highlight, for example
     * from 初一 to 高二, and currGrade then becomes 高二. After submit, currentChoose still refers to
     * the last grade button, and currGrade is read from it again.
     */
    @OnClick({R.id.userinfo_bt_submit,R.id.bt_choose_1,R.id.bt_choose_2,R.id.bt_choose_3,R.id.bt_choose_4,R.id.bt_choose_5,R.id.bt_choose_6,R.id.bt_choose_7,R.id.bt_choose_8,R.id.bt_choose_9,R.id.bt_choose_10,R.id.bt_choose_11})
	public void clickMethod(View view) {
		if(currentChoose != null){
			currentChoose.setSelected(false);
		}
		switch (view.getId()) {
		case R.id.userinfo_bt_submit://保存个人资料
			userinfoSubmit();
			break;
		case R.id.bt_choose_1://小学
			bt_choose_1.setSelected(true);
			currentChoose = bt_choose_1;
			break;
		case R.id.bt_choose_2://其它
			bt_choose_2.setSelected(true);
			currentChoose = bt_choose_2;
			break;
		case R.id.bt_choose_3://初一
			bt_choose_3.setSelected(true);
			currentChoose = bt_choose_3;
			break;
		case R.id.bt_choose_4://初二
			bt_choose_4.setSelected(true);
			currentChoose = bt_choose_4;
			break;
		case R.id.bt_choose_5://初三
			bt_choose_5.setSelected(true);
			currentChoose = bt_choose_5;
			break;
		case R.id.bt_choose_6:///高一
			bt_choose_6.setSelected(true);
			currentChoose = bt_choose_6;
			break;
		case R.id.bt_choose_7://高二
			bt_choose_7.setSelected(true);
			currentChoose = bt_choose_7;
			break;
		case R.id.bt_choose_8://高三
			bt_choose_8.setSelected(true);
			currentChoose = bt_choose_8;
			break;
		case R.id.bt_choose_9://大学
			bt_choose_9.setSelected(true);
			currentChoose = bt_choose_9;
			break;
		case R.id.bt_choose_10://考究
			bt_choose_10.setSelected(true);
			currentChoose = bt_choose_10;
			break;
		case R.id.bt_choose_11://职考
			bt_choose_11.setSelected(true);
			currentChoose = bt_choose_11;
			break;
		default:
			break;
		}
		if(currentChoose != null){
			currGrade = currentChoose.getText().toString().trim();
		}
				
	}
	
	/**
	 * The checks run in order: empty nickname, no grade, then a length outside 2 to 12 as counted
	 * by String.length. So one character gets the length message and 13 characters are refused.
	 * Each failure only shows a toast, and with no network nothing is saved or sent.
	 */
	private void userinfoSubmit() {
		String nickname = userinfo_et_nickname.getText().toString();
		if(TextUtils.isEmpty(nickname)){
			T.show(context, "请输入昵称", Toast.LENGTH_SHORT);
		}else if(TextUtils.isEmpty(currGrade)){
			T.show(context, "请选择年级", Toast.LENGTH_SHORT);
		}else if(nickname.length() <2 || nickname.length() > 12){
			T.show(context, "昵称支持2-12位字符", Toast.LENGTH_SHORT);
		}else{
			
			if (!NetUtils.isConnected(context)) {
				T.show(context, "检测不到网络，请检查网络设置", Toast.LENGTH_SHORT);
			} else {
			//提交个人信息
				GradeInfoDAO gradeInfoDAO = new GradeInfoDAO(this);
				// The id is looked up by the label text. When it is found, the grade and its id
				// are saved to userInfo before the request, so the local change stands even if the
				// request fails.
				GradeInfo gr = gradeInfoDAO.GradeId(currGrade);
				if(gr != null){
					userInfo.grade = currGrade;
					userInfo.gradeid = gr.getGradeId();
					userInfo.update();
				}
				RequestParams params = new RequestParams();
				params.addBodyParameter("nickname", nickname);
				params.addBodyParameter("userId", userInfo.userId);
				// The stored grade id: the one just looked up, or the earlier one when the grade name
				// is not in the local table.
				params.addBodyParameter("gradeId", userInfo.gradeid);
				// The reply is handled only when isOk is true: the user is rebuilt from its data
				// object, marked complete and logged in, saved, and the screen closes. A reply
				// without a data object throws JSONException, which is only printed, and the
				// screen stays open.
				CHttpUtils cHttpUtils = new CHttpUtils(this) {
					@Override
					public void RequestCallBackOk(Boolean isOk, JSONObject jsonObject) {
						if(isOk){
							try {
								userInfo.Json2DBUser(jsonObject.getJSONObject("data"));
								userInfo.userInfoComplate = true;
								userInfo.isLogin = true;
								userInfo.update();
								myfinish();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				};
				// The address comes from the string resource updataRegistInfo2, and the three
				// fields go in the POST body.
				cHttpUtils.execute(HttpRequest.HttpMethod.POST, getString(R.string.updataRegistInfo2), params);
				
			}
			
		}
	}
	
	/**
	 * The system back key closes the screen through myfinish, the same path as the header back
	 * button.
	 */
	@Override
	public void onBackPressed() {
		myfinish();
	}
	
	/**
	 * The analytics page record named Personal_data runs from here until onPause ends it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Personal_data"); 		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Personal_data"); 
	}
}
