/*
 * Shows a fixed list of help questions and a feedback box under a custom header. onCreateView
 * inflates the layout and injects the annotated views. onActivityCreated then fills the list,
 * wires row taps to the detail screen and sets the header, so it needs those injected views to
 * exist. The header's right button, relabelled as submit, posts the typed text to the feedback
 * address through CHttpUtils, adding the login cookie and user id only when the user is logged in.
 * onResume and onPause bracket the page for analytics under one page name.
 */
package com.brilalia.cuotibang.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.activity.FAQDetailActivity;
import com.brilalia.cuotibang.adapter.CommonAdapter;
import com.brilalia.cuotibang.adapter.ViewHolder;
import com.brilalia.cuotibang.util.CHttpUtils;
import com.brilalia.cuotibang.util.T;
import com.brilalia.cuotibang.util.UserInfo;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 帮助与反馈
 */
public class FAQFragment extends Fragment {
	private Context context;
	/**
	 * Question titles in display order; the adapter and the click handler both read this list, so
	 * a row's position is also its index here.
	 */
	private List<String> datas = new ArrayList<String>();
	@ViewInject(R.id.faq_lv)
	private ListView faq_lv;
	@ViewInject(R.id.bt_right)
	private Button bt_right;
	@ViewInject(R.id.suggest_et_container)
	private EditText suggest_et_container;
	UserInfo userInfo;
	@ViewInject(R.id.ib_back)
	private ImageButton ib_back;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_faq, container,
				false);
		ViewUtils.inject(this, rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		userInfo = UserInfo.getUserInfo(context);
		// The list is cleared first, so running this again on the same fragment instance (its view
		// made anew) lists every question once.
		datas.clear();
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
		faq_lv.setAdapter(new CommonAdapter<String>(context, datas,
				R.layout.item_faq_lv) {

			@Override
			public void convert(ViewHolder helper, String item, int position) {
				TextView faq_tv_title = helper.getView(R.id.faq_tv_title);
				faq_tv_title.setText(item);
			}
		});

		faq_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context, FAQDetailActivity.class);
				// The row position is sent as the question id, so the first row sends 0 and the
				// eleventh sends 10.
				intent.putExtra("FAQId", position);
				// The title drops its first three characters, the two-digit number and dot, so
				// "01.如何录入错题" becomes "如何录入错题".
				intent.putExtra("title", datas.get(position).substring(3));
				context.startActivity(intent);
			}
		});
		initHead();
	}
	
	/* 初始化头部 */
	private void initHead() {
		// The back button is hidden and the right button becomes the submit button that
		// clickMethod handles.
		ib_back.setVisibility(View.GONE);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("帮助与反馈");
		bt_right.setVisibility(View.VISIBLE);
		bt_right.setText("提交");
	}
	/**
	 * Bound by the injection in onCreateView; only the right header button is routed here.
	 */
	@OnClick({ R.id.bt_right })
	public void clickMethod(View view) {
		switch (view.getId()) {
		case R.id.bt_right:
			// Input is trimmed first, so text of only spaces counts as empty and gets a prompt
			// with no request sent.
			String content = suggest_et_container.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				T.show(context, "请先录入你遇到的问题哦", Toast.LENGTH_SHORT);
				break;
			}
			RequestParams params = new RequestParams();
			// Logged-out users can still submit; their request then carries only the content, with
			// no cookie, extra header or user id.
			if (userInfo.isLogin) {
				params.addHeader("Cookie", userInfo.Cookie);
				params.addHeader("Requested-With", "Terminal");
				params.addBodyParameter("userId", userInfo.userId);
			}
			params.addBodyParameter("content",content);
			CHttpUtils cHttpUtils = new CHttpUtils(context) {
				@Override
				public void RequestCallBackOk(Boolean isOk, JSONObject jsonObject) {
					// Only success shows a message; this callback does nothing when isOk is false.
					if (isOk) {
						T.show(FAQFragment.this.context, "提交成功", Toast.LENGTH_SHORT);
					}
				}
			};
			cHttpUtils.execute(HttpRequest.HttpMethod.POST, getString(R.string.feedback2),
					params);
			break;
		default:
			break;
		}

	}

	
	@Override
	public void onResume(){
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name, so each visible period is
		// counted once.
		MobclickAgent.onPageStart("Suggest");
	}

	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("Suggest");
	}
}
