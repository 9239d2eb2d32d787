/*
 * Lists the user's service messages from the local store and refreshes them from the server.
 * initView loads the stored messages, ordered by creation time, into a list the adapter holds.
 * initData posts the user id, saves each returned message through the DAO, then refills that same
 * list in place and notifies the adapter. A broadcast with the manager action reruns the fetch,
 * and the empty-state text follows the list size after each load. The DAO and adapter are set in
 * initView, so it must run before initData, whose reply callback uses both.
 */
package com.brilalia.cuotibang.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.activity.MessageDetailActivity;
import com.brilalia.cuotibang.adapter.MessageAdapter;
import com.brilalia.cuotibang.dao.ServiceMessageInfoDAO;
import com.brilalia.cuotibang.entity.ServiceMessageInfo;
import com.brilalia.cuotibang.util.CHttpUtils;
import com.brilalia.cuotibang.util.ShowRedPoint;
import com.brilalia.cuotibang.util.UserInfo;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 我的消息
 */
public class MessageFragment extends Fragment {

	@ViewInject(R.id.ib_back)
	private ImageButton ib_back;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_message, container,
				false);
		ViewUtils.inject(this, rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		userInfo = UserInfo.getUserInfo(getActivity());
		// Order matters: initView creates the DAO, list and adapter that the reply callback in
		// initData writes to.
		initView();
		initData();
		initHead();
		// The receiver registered here is removed in onDestroy.
		registerBoradcastReceiver();
	}

	private Context context;
	List<ServiceMessageInfo> listInfo;
	@ViewInject(R.id.message_lv)
	private ListView message_lv;
	MessageAdapter messageAdapter;
	/**
	 * Shared with the adapter, so later loads change its contents through clear and addAll instead
	 * of assigning a new list.
	 */
	private List<ServiceMessageInfo> findAllOrderByCreatTimeAsc;
	private ServiceMessageInfoDAO serviceMessageInfoDAO;
	private UserInfo userInfo;
	@ViewInject(R.id.tv_no_data)
	private TextView tv_no_data;

	private void initView() {
		serviceMessageInfoDAO = new ServiceMessageInfoDAO(context);
		findAllOrderByCreatTimeAsc = serviceMessageInfoDAO
				.findAllOrderByCreatTimeAsc();
		messageAdapter = new MessageAdapter(getActivity(),
				findAllOrderByCreatTimeAsc);
		message_lv.setAdapter(messageAdapter);
		message_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(getActivity(),
						MessageDetailActivity.class);
				// The tapped message object itself is passed as an extra, taken from the shown
				// list by row position.
				intent.putExtra("serviceMessageInfo",
						findAllOrderByCreatTimeAsc.get(position));
				getActivity().startActivity(intent);
			}

		});

		// Sets the empty-state text from the stored messages before any server reply arrives.
		updataAskTip();
	}

	/* 初始化头部 */
	private void initHead() {
		ib_back.setVisibility(View.GONE);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("我的消息");
	}

	/* 服务端给客户端广播 */
	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.brilalia.cuotibang.ACTION_Manager");
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/* 得到服务端广播 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each matching broadcast starts a new server request, and the list is refilled once
			// that reply's items are saved.
			if (intent.getAction().equals(
					"com.brilalia.cuotibang.ACTION_Manager")) {
				initData();
			}
		}
	};

	private void updataAskTip() {
		// An empty list shows the no-data text; one or more messages hide it.
		if (findAllOrderByCreatTimeAsc.size() == 0) {
			tv_no_data.setVisibility(View.VISIBLE);
		} else {
			tv_no_data.setVisibility(View.GONE);
		}
	}

	private void initData() {

		RequestParams params = new RequestParams();
		// The user id is sent even when logged out; isLogin is not checked here.
		params.addBodyParameter("userId", userInfo.userId);
		CHttpUtils cHttpUtils = new CHttpUtils(getActivity()) {
			@Override
			public void RequestCallBackOk(Boolean isOk, JSONObject jsonObject) {
				try {
					if (isOk) {
						JSONObject jsonObject2 = jsonObject
								.getJSONObject("data");
						// The reply is read as data.list, an array of message objects; each is
						// mapped by Gson and tagged with the current user id before saving.
						JSONArray jsonArray = jsonObject2.getJSONArray("list");

						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject3 = jsonArray.getJSONObject(i);
							Gson gson = new Gson();
							ServiceMessageInfo serviceMessageInfo2 = gson
									.fromJson(jsonObject3.toString(),
											ServiceMessageInfo.class);
							serviceMessageInfo2.setUserId(userInfo.userId);
							serviceMessageInfoDAO
									.saveOrUpdata(serviceMessageInfo2);
						}
						// The list is reloaded from the DAO rather than from the reply, so it
						// holds every stored message in creation order, not just the new ones.
						findAllOrderByCreatTimeAsc.clear();
						findAllOrderByCreatTimeAsc.addAll(serviceMessageInfoDAO
								.findAllOrderByCreatTimeAsc());
						messageAdapter.notifyDataSetChanged();
						updataAskTip();
					}
				} catch (JSONException e) {
					// A JSONException ends the loop early; messages saved before it stay stored,
					// but the list and empty-state text are not refreshed.
					e.printStackTrace();
				}
			}
		};
		cHttpUtils.execute(HttpRequest.HttpMethod.POST, getString(R.string.notificationList2),
				params);
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Runs on both hiding and showing: the home message flag is cleared either way before the
		// red point is updated.
		ShowRedPoint.is_homeMessage = false;
		ShowRedPoint.getPoint(context).updataRedPoint();
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onPageStart("Message"); 
	}

	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("Message"); 
	}
}
