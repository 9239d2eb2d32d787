/*
 * Hosts the statistics ListView screen; onCreate sets the layout, then calls prepare, initView,
 * initData and initEvent in that order. Only initView does any work.
 */
package com.brilalia.cuotibang.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.brilalia.cuotibang.BaseActivity;
import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.adapter.StatisticsAdapter;
import com.brilalia.cuotibang.entity.StatisticsInfo;

import java.util.ArrayList;
import java.util.List;

public class StatisticsActivity extends BaseActivity {

	private ListView lv_statistics;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statistics);
		prepare();
		initView();
		initData();
		initEvent();
	}

	private void prepare() {
	}

	/**
	 * Builds a StatisticsAdapter over a new empty list and looks up the ListView, which exists
	 * only after setContentView.
	 */
	private void initView() {
		List<StatisticsInfo> datas = new ArrayList<>();

		new StatisticsAdapter(this, datas, R.layout.item_statistics);

		lv_statistics = (ListView) findViewById(R.id.lv_statistics);
	}

	private void initData() {
	}

	private void initEvent() {
	}


}
