/*
 * Shows statistics read from WrongTopicInfo2DAO in a list. onActivityCreated finds the list view,
 * starts a background query and sets the header. Each time the fragment is shown again, another
 * query runs. Results arrive in onPostExecute on the main thread. The first result creates the
 * adapter, and later results refill the same list.
 */
package com.brilalia.cuotibang.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.adapter.StatisticsAdapter;
import com.brilalia.cuotibang.dao.WrongTopicInfo2DAO;
import com.brilalia.cuotibang.entity.StatisticsInfo;
import com.brilalia.cuotibang.util.UserInfo;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/* 统计 */
public class Statistics2Fragment extends Fragment {
	ListView lv_statistics;
	private List<StatisticsInfo> datas;
	StatisticsAdapter statisticsAdapter;
	@ViewInject(R.id.ib_back)
	private ImageButton ib_back;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;

	private WrongTopicInfo2DAO wrongTopicInfo2DAO;
	UserInfo userInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_statistics,
				container, false);
		ViewUtils.inject(this, rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		userInfo = UserInfo.getUserInfo(getActivity());
		wrongTopicInfo2DAO = new WrongTopicInfo2DAO(getActivity());
		initView();
		initData();
		initHead();
	}

	private void initView() {

		// The list view is looked up through the activity rather than injected like the header
		// views.
		lv_statistics = (ListView) getActivity().findViewById(
				R.id.lv_statistics);
	}

	/* 初始化头部 */
	private void initHead() {
		ib_back.setVisibility(View.GONE);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("学习统计");
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Showing the fragment again reruns the query, so the counts reflect changes made
		// elsewhere; hiding does nothing.
		if (!hidden) {
			new MyAsyncTask().execute();
		}

		super.onHiddenChanged(hidden);
	}
	private void initData() {
		// The DAO must be set before this runs, as doInBackground uses it on a worker thread.
		MyAsyncTask myAsyncTask = new MyAsyncTask();
		myAsyncTask.execute();
	}


	
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onPageStart("Stat"); 
	}

	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("Stat"); 
	}

	class MyAsyncTask extends AsyncTask {
		@Override
		protected void onPostExecute(Object result) {
			// The first run keeps the list returned by the DAO; later runs refill that same list
			// so the adapter, which holds it, sees the change. This runs on the main thread, so
			// the list never changes while the ListView reads it.
			if (datas == null) {
				datas = (List<StatisticsInfo>) result;
			} else {
				datas.clear();
				datas.addAll((List<StatisticsInfo>) result);
			}
			// The adapter is created once, on the first result, and bound to the list; later
			// results only notify it.
			if (statisticsAdapter != null) {
				statisticsAdapter.notifyDataSetChanged();
			} else {
				statisticsAdapter = new StatisticsAdapter(getActivity(), datas,
						R.layout.item_statistics);
				lv_statistics.setAdapter(statisticsAdapter);
			}

			super.onPostExecute(result);
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Runs off the main thread; because the AsyncTask is raw, the returned list reaches
			// onPostExecute as Object and is cast back to List<StatisticsInfo> there.
			return wrongTopicInfo2DAO.queryStatistics();
		}
	}
}
