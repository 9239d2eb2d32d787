/*
 * Shows one help topic as a list of images, with the title bar text taken from the title extra.
 * The FAQId int extra is an index into eleven fixed lists of drawable ids, and each id becomes one
 * row of the list. xUtils fills the annotated views and binds the back button to clickMethod,
 * which closes the page. Page start and end are reported to analytics under FAQ_details.
 */
package com.brilalia.cuotibang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.adapter.CommonAdapter;
import com.brilalia.cuotibang.adapter.ViewHolder;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FAQDetailActivity extends Activity {
	@ViewInject(R.id.ib_back)
	private ImageButton ib_back;
	@ViewInject(R.id.faq_iv)
	private ImageView faq_iv;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.lv_faq)
	ListView lv_faq;
	/**
	 * Each of faq1 to faq11 holds the drawable ids of one topic in display order; faq2 has six,
	 * faq5 and faq8 have two, faq1 has four, and the rest one each.
	 */
	private List<Integer> faq1=new ArrayList<Integer>();
	private List<Integer> faq2=new ArrayList<Integer>();
	private List<Integer> faq3=new ArrayList<Integer>();
	private List<Integer> faq4=new ArrayList<Integer>();
	private List<Integer> faq5=new ArrayList<Integer>();
	private List<Integer> faq6=new ArrayList<Integer>();
	private List<Integer> faq7=new ArrayList<Integer>();
	private List<Integer> faq8=new ArrayList<Integer>();
	private List<Integer> faq9=new ArrayList<Integer>();
	private List<Integer> faq10=new ArrayList<Integer>();
	private List<Integer> faq11=new ArrayList<Integer>();
	/**
	 * Holds the eleven topic lists, where faq1 sits at index 0 and faq11 at index 10.
	 */
	List<List<Integer>> list=new ArrayList<List<Integer>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faq);
		// inject must follow setContentView and come before tv_title and lv_faq are used, because
		// it fills the @ViewInject fields and the @OnClick binding.
		ViewUtils.inject(this);
		Intent intent = getIntent();
		// FAQId goes straight into list.get, so only values 0 to 10 select a topic, and any other
		// index throws IndexOutOfBoundsException.
		int FAQId = intent.getIntExtra("FAQId", R.drawable.about);
		tv_title.setText(intent.getStringExtra("title"));
		// 1
		faq1.add(R.drawable.faq_1_1);
		faq1.add(R.drawable.faq_1_2);
		faq1.add(R.drawable.faq_1_3);
		faq1.add(R.drawable.faq_1_4);

		faq2.add(R.drawable.faq_2_1);
		faq2.add(R.drawable.faq_2_2);
		faq2.add(R.drawable.faq_2_3);
		faq2.add(R.drawable.faq_2_4);
		faq2.add(R.drawable.faq_2_5);
		faq2.add(R.drawable.faq_2_6);
		faq3.add(R.drawable.faq_3_1);
		
		faq4.add(R.drawable.faq_4_1);
		
		faq5.add(R.drawable.faq_5_1);
		faq5.add(R.drawable.faq_5_2);
		
		faq6.add(R.drawable.faq_6_1);
		
		faq7.add(R.drawable.faq_7_1);
		
		faq8.add(R.drawable.faq_8_1);
		faq8.add(R.drawable.faq_8_2);
		
		faq9.add(R.drawable.faq_9_1);
		
		faq10.add(R.drawable.faq_10_1);
		
		faq11.add(R.drawable.faq_11_1);
		
		// The add order fixes the index mapping, so inserting or reordering here changes which
		// topic each FAQId shows.
		list.add(faq1);
		list.add(faq2);
		list.add(faq3);
		list.add(faq4);
		list.add(faq5);
		list.add(faq6);
		list.add(faq7);
		list.add(faq8);
		list.add(faq9);
		list.add(faq10);
		list.add(faq11);
		// For example, FAQId 1 selects faq2, and the list then shows six rows, faq_2_1 to faq_2_6,
		// each drawn in item_faq by convert.
		lv_faq.setAdapter(new CommonAdapter<Integer>(this,list.get(FAQId), R.layout.item_faq) {
			@Override
			public void convert(ViewHolder helper, Integer item, int position) {
				ImageView iv = helper.getView(R.id.faq_iv);
				iv.setImageResource(item);
			}
		});
	}

	/**
	 * Only ib_back is bound, so the default branch is never reached from this binding.
	 */
	@OnClick({ R.id.ib_back })
	public void clickMethod(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public void onResume() {
	    super.onResume();
	    // Pairs with onPageEnd in onPause under the same page name.
	    MobclickAgent.onPageStart("FAQ_details"); //统计页面
	}
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("FAQ_details");
	}
}
