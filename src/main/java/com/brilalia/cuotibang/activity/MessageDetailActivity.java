/*
 * Shows one system message: its title, its content and its creation time formatted by TimeUtils.
 * The message comes in the starting intent as a serialized ServiceMessageInfo under
 * "serviceMessageInfo". Views are bound through ViewInject annotations, and the page's visible
 * time is reported to the analytics agent.
 */
package com.brilalia.cuotibang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.entity.ServiceMessageInfo;
import com.brilalia.cuotibang.util.TimeUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

public class MessageDetailActivity extends Activity {

	@ViewInject(R.id.ib_back)
	private ImageButton ib_back;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.message_title)
	private TextView message_title;
	@ViewInject(R.id.message_time)
	private TextView message_time;
	@ViewInject(R.id.message_content)
	private TextView message_content;

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		context = this;
		// Injection must follow setContentView so the annotated fields find their views, and
		// initHead uses those fields, so it must come after.
		ViewUtils.inject(this);

		initHead();
		Intent intent = getIntent();
		// Starting this activity requires a ServiceMessageInfo extra under this key, since its
		// getters are called directly on the result.
		ServiceMessageInfo serviceMessageInfo = (ServiceMessageInfo) intent
				.getSerializableExtra("serviceMessageInfo");
		long createdTime = serviceMessageInfo.getCreatedTime();
		String msgTitle = serviceMessageInfo.getMsgTitle();
		String msgContent = serviceMessageInfo.getMsgContent();
		message_title.setText(msgTitle);
		message_content.setText(msgContent);
		// The creation time is a long value that TimeUtils.convertTime turns into display text.
		message_time.setText(TimeUtils.convertTime(createdTime));

	}

	private void initHead() {

		// 返回键
		ib_back.setVisibility(View.VISIBLE);
		// 标题
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("系统消息");

		ib_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Message_details");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Message_details");
	}
}
