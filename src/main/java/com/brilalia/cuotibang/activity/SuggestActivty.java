/*
 * Shows the feedback screen: a header with back and submit buttons, a fixed FAQ list that opens a
 * detail screen for the tapped entry, and two text boxes whose contents are POSTed to the feedback
 * endpoint. onCreate injects the annotated views before initHead and initFAQ use them. The datas
 * list is shared by the adapter and the item click handler, so a list position maps straight to an
 * FAQ entry.
 */
package com.brilalia.cuotibang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brilalia.cuotibang.BaseActivity;
import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.adapter.CommonAdapter;
import com.brilalia.cuotibang.adapter.ViewHolder;
import com.brilalia.cuotibang.util.CHttpUtils;
import com.brilalia.cuotibang.util.T;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SuggestActivty extends BaseActivity{
	@ViewInject(R.id.ib_back)
	private ImageButton ib_back;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.bt_right)
	private Button bt_right;
	@ViewInject(R.id.suggest_et_container)
	private EditText suggest_et_container;
	@ViewInject(R.id.et_contact)
	private EditText et_contact;
	@ViewInject(R.id.faq_lv)
	private ListView faq_lv;

	/**
	 * FAQ titles in display order. Each begins with a two-digit number and a dot, which the item
	 * click strips off before passing the title on.
	 */
	private List<String> datas = new ArrayList<String>();
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggest);
		// Injection must follow setContentView, because it binds each @ViewInject field and the
		// @OnClick method to views in the inflated layout; initHead and initFAQ would otherwise
		// work on null fields.
		ViewUtils.inject(this);
		context = this;
		initHead();
		initFAQ();
	}

	private void initHead() {
		ib_back.setVisibility(View.VISIBLE);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("意见反馈");
		bt_right.setVisibility(View.VISIBLE);

		// Back is handled by myfinish, the same as the hardware back key in onBackPressed, so both
		// ways out close the screen alike.
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				myfinish();
			}
		});
	}


	private void initFAQ() {
	       datas.add("01.如何录入错题");
	       datas.add("02.如何给错题添加正确答案呢");
	       datas.add("03.以前录入的错题该如何再编辑呢");
	       datas.add("04.当错题不在一张纸上时,如何完整的录入");
	       datas.add("05.当前可选择科目内没有我所学的科目怎么办呢");
	       datas.add("06.收不到复习提醒怎么办");
	       datas.add("07.更换手机后如何找回错题");
	       datas.add("08.如何进行错题重做");
	       datas.add("09.怎样修改个人信息");
	       datas.add("10.我是老用户之前的错题笔记哪儿去了");
	       datas.add("11.如何联系我们");

		CommonAdapter<String> faqAdapter = new CommonAdapter<String>(
				context, datas, R.layout.item_faq_lv) {
			@Override
			public void convert(ViewHolder helper, String item,
					int position) {
				TextView faq_tv_title = helper.getView(R.id.faq_tv_title);
				faq_tv_title.setText(item);
			}
		};
		faq_lv.setAdapter(faqAdapter);
		faq_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, FAQDetailActivity.class);
				// The zero-based list position is the FAQ id, so the order of the add calls above
				// decides which detail opens; tapping the "03." entry sends 2.
				intent.putExtra("FAQId", position);
				// substring(3) drops the three-character "NN." prefix, so "11.如何联系我们" becomes
				// "如何联系我们". Every entry must keep that prefix or the title loses real text.
				String title = datas.get(position).substring(3);
				intent.putExtra("title", title);
				context.startActivity(intent);
			}
		});
	}

	@OnClick({ R.id.bt_right })
	public void clickMethod(View v) {
		switch (v.getId()) {
		case R.id.bt_right:
			// Both fields are trimmed, so whitespace-only feedback counts as empty and is
			// rejected. The contact may be left empty and is still sent.
			String content = suggest_et_container.getText().toString().trim();
			String contact = et_contact.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				T.show(context, "请先录入你遇到的问题哦", Toast.LENGTH_SHORT);
			} else {
				RequestParams params = new RequestParams();
				// Logged-in users send their session cookie and user id. Otherwise the feedback
				// goes without them.
				if (userInfo.isLogin) {
					params.addHeader("Cookie", userInfo.Cookie);
					params.addHeader("Requested-With", "Terminal");
					params.addBodyParameter("userId", userInfo.userId);
				}
				params.addBodyParameter("content", content);
				params.addBodyParameter("contact", contact);
				CHttpUtils cHttpUtils = new CHttpUtils(this) {
					@Override
					public void RequestCallBackOk(Boolean isOk, JSONObject jsonObject) {
						// Only a successful reply shows the toast and closes the screen. Otherwise
						// nothing here runs and the typed text stays in place.
						if (isOk) {
							T.show(SuggestActivty.this.context, "提交成功", Toast.LENGTH_SHORT);
							myfinish();
						}
					}
				};
				cHttpUtils.execute(HttpRequest.HttpMethod.POST,
						getString(R.string.feedback2), params);
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		myfinish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so analytics counts time spent on this page.
		MobclickAgent.onPageStart("Suggest");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Suggest");
	}
}
