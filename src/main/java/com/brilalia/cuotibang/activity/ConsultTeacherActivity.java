/*
 * Shows the question-and-answer thread with teachers for one wrong question, identified by the id
 * extra, and lets the student post a new question. The list is first filled from the local
 * WrongTopicMessageDAO. MyAsycTask then asks the server for the thread, stores it locally and
 * reloads. Posting checks for text and a network connection, sends the remark to the server, and
 * on success stores the message locally under the server's messageId and reloads. Every reload
 * clears and refills the same datas list the adapter holds, then notifies the adapter.
 */
package com.brilalia.cuotibang.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brilalia.cuotibang.BaseActivity;
import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.adapter.ConsultAdapter;
import com.brilalia.cuotibang.dao.WrongTopicMessageDAO;
import com.brilalia.cuotibang.entity.WrongTopicMessage;
import com.brilalia.cuotibang.util.CHttpUtils;
import com.brilalia.cuotibang.util.KeyBoardUtils;
import com.brilalia.cuotibang.util.NetUtils;
import com.brilalia.cuotibang.util.T;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsultTeacherActivity extends BaseActivity implements
		View.OnClickListener {

	private ListView lv_consult;
	private EditText et_ask;
	private TextView tv_confirm;
	private ImageButton ib_back;

	private TextView tv_title;

	private ConsultAdapter consultAdapter;
	private List<WrongTopicMessage> datas;
	private String wrongTopicId;
	private WrongTopicMessageDAO wrongTopicMessageDAO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consult_teacher);
		prepare();
		initView();
		initData();
		initEvent();
	}

	private void prepare() {
		// Read before initData, which queries and posts by this id.
		wrongTopicId = getIntent().getStringExtra("id");
	}

	private void initView() {
		lv_consult = (ListView) findViewById(R.id.lv_consult);
		et_ask = (EditText) findViewById(R.id.et_ask);
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("咨询老师");
	}

	private void initData() {
		wrongTopicMessageDAO = new WrongTopicMessageDAO(this);
		// This list instance is the adapter's data, so later reloads refill it in place rather
		// than replace it, which is what lets notifyDataSetChanged show the change.
		datas = wrongTopicMessageDAO.queryMessages(wrongTopicId);
		consultAdapter = new ConsultAdapter(this, datas, R.layout.item_consult);
		consultAdapter.setAdapter(consultAdapter);
		lv_consult.setAdapter(consultAdapter);
		MyAsycTask myAsycTask = new MyAsycTask();
		myAsycTask.execute();
	}

	private void initEvent() {
		tv_confirm.setOnClickListener(this);
		ib_back.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 提交
		case R.id.tv_confirm:
			// Final so the HTTP callback below can store the same text it sent.
			final String content = et_ask.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				T.show(ConsultTeacherActivity.this, "内容不能为空",
						Toast.LENGTH_SHORT);
			} else if (!NetUtils.isConnected(ConsultTeacherActivity.this)) {
				T.show(ConsultTeacherActivity.this, "请检测网络设置",
						Toast.LENGTH_SHORT);
			} else {
				MobclickAgent.onEvent(this, "Questions_ok");
				CHttpUtils cHttpUtils = new CHttpUtils(this) {

					@Override
					public void RequestCallBackOk(Boolean isOk,
							JSONObject jsonObject) {
						// Only a successful reply clears the field and closes the keyboard. If the
						// reply lacks data.messageId, the message is not stored locally but the
						// field is still cleared.
						if (isOk) {
							try {
								String messageId = jsonObject.getJSONObject(
										"data").getString("messageId");
								addConsult(messageId, content);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							et_ask.setText("");
							KeyBoardUtils.closeKeybord(et_ask,
									ConsultTeacherActivity.this);
						}
					}
				};
				RequestParams params = new RequestParams();
				params.addBodyParameter("wrongTopicId", wrongTopicId);
				params.addBodyParameter("userId", userInfo.userId);
				params.addBodyParameter("remark", content);
				cHttpUtils.execute(HttpRequest.HttpMethod.POST,
						getString(R.string.uploadConsult), params);
			}
			break;
		case R.id.ib_back:
			finish();
			break;

		default:
			break;
		}
	}

	private void addConsult(String messageId, final String content) {
		WrongTopicMessage wrongTopicMessage = new WrongTopicMessage();
		wrongTopicMessage.setMessageId(messageId);
		wrongTopicMessage.setWrongTopicId(wrongTopicId);
		wrongTopicMessage.setUserId(userInfo.userId);
		wrongTopicMessage.setRemark(content);
		// Creation and update times are both set to the local time of posting in milliseconds,
		// since the reply supplies only the id.
		long time = Calendar.getInstance().getTimeInMillis();
		wrongTopicMessage.setCreatedTime(time);
		wrongTopicMessage.setUpdatedTime(time);
		// Marks the message as the student's own, stored as the string "true".
		wrongTopicMessage.setIsBelongStudent("true");
		wrongTopicMessageDAO.saveOrUpdata(wrongTopicMessage);
		datas.clear();
		datas.addAll(wrongTopicMessageDAO.queryMessages(wrongTopicId));
		consultAdapter.notifyDataSetChanged();
	}

	class MyAsycTask extends AsyncTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result) {
			// This runs once doInBackground returns, usually before the HTTP callback has saved the
			// server data; the callback shows the list again once it has.
			datas.clear();
			datas.addAll(wrongTopicMessageDAO.queryMessages(wrongTopicId));
			consultAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Only the question id is sent; the reply's data.list is a JSON array that Gson parses
			// into WrongTopicMessage objects.
			RequestParams params1 = new RequestParams();
			params1.addBodyParameter("wrongTopicId", wrongTopicId);

			CHttpUtils cHttpUtils = new CHttpUtils(ConsultTeacherActivity.this) {

				@Override
				public void RequestCallBackOk(Boolean isOk,
						JSONObject jsonObject) {
					if (isOk) {
						try {
							String data = jsonObject.getJSONObject("data")
									.getString("list");

							Gson gson = new Gson();
							List<WrongTopicMessage> serverData = gson
									.fromJson(
											data,
											new TypeToken<List<WrongTopicMessage>>() {
											}.getType());
							// 下载并保存
							wrongTopicMessageDAO.saveOrUpdataAll(serverData);
							// The list is reloaded from the local store after saving, not from
							// serverData, so it shows everything the store holds for this
							// question.
							datas.clear();
							datas.addAll(wrongTopicMessageDAO.queryMessages(wrongTopicId));
							consultAdapter.notifyDataSetChanged();

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			};

			cHttpUtils.execute(HttpRequest.HttpMethod.POST,
					getString(R.string.downloadConsult), params1);

			// The result is unused; onPostExecute only reloads the local list.
			return null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Consult"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Consult");
	}

}
