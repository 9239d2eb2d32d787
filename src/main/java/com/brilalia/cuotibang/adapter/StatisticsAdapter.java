/*
 * Binds one statistics row per subject: its name, its total wrong-topic count and up to three
 * entries each from its knowledge-point map and its wrong-cause map. Each entry shows a key and
 * its count, taken in the map iterator's order. A section with an empty map is hidden, and the
 * divider shows only when at least one map has entries.
 */
package com.brilalia.cuotibang.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.entity.StatisticsInfo;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StatisticsAdapter extends CommonAdapter<StatisticsInfo> {

	public StatisticsAdapter(Context context, List<StatisticsInfo> datas,int itemLayoutId) {
		super(context, datas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, StatisticsInfo item, int postion) {
		TextView tv_subject_name = helper.getView(R.id.tv_subject_name);
		TextView tv_total_count=helper.getView(R.id.tv_total_count);
		LinearLayout view=helper.getView(R.id.ll_container);
		View iv_div=helper.getView(R.id.iv_div);
		//知识盲点记录
		LinearLayout ll_knowtopic=helper.getView(R.id.ll_knowtopic);
		RelativeLayout rl_know_1=helper.getView(R.id.rl_know_1);
		TextView tv_know_name_1=helper.getView(R.id.tv_know_name_1);
		TextView tv_know_count_1=helper.getView(R.id.tv_know_count_1);
		RelativeLayout rl_know_2=helper.getView(R.id.rl_know_2);
		TextView tv_know_name_2=helper.getView(R.id.tv_know_name_2);
		TextView tv_know_count_2=helper.getView(R.id.tv_know_count_2);
		RelativeLayout rl_know_3=helper.getView(R.id.rl_know_3);
		TextView tv_know_name_3=helper.getView(R.id.tv_know_name_3);
		TextView tv_know_count_3=helper.getView(R.id.tv_know_count_3);
		//错因记录
		LinearLayout ll_wrong=helper.getView(R.id.ll_wrong);
		RelativeLayout rl_wrong_1=helper.getView(R.id.rl_wrong_1);
		TextView tv_wrong_name_1=helper.getView(R.id.tv_wrong_name_1);
		TextView tv_wrong_count_1=helper.getView(R.id.tv_wrong_count_1);
		RelativeLayout rl_wrong_2=helper.getView(R.id.rl_wrong_2);
		TextView tv_wrong_name_2=helper.getView(R.id.tv_wrong_name_2);
		TextView tv_wrong_count_2=helper.getView(R.id.tv_wrong_count_2);
		RelativeLayout rl_wrong_3=helper.getView(R.id.rl_wrong_3);
		TextView tv_wrong_name_3=helper.getView(R.id.tv_wrong_name_3);
		TextView tv_wrong_count_3=helper.getView(R.id.tv_wrong_count_3);
		
		String name= item.getSubjectName();
		int count=item.getWtCount();
		Map<String, Integer> wrongTopicMap=item.getWrongTopicMap();
		Map<String, Integer> wrongCauseMap=item.getWrongCauseMap();
		tv_subject_name.setText(name);
		// Concatenating with "" turns the int into text; calling setText with a bare int would
		// treat it as a resource id.
		tv_total_count.setText(count+"");
		// Reset on every bind because the row view may be recycled from a subject that showed the
		// divider.
		iv_div.setVisibility(View.GONE);
		if(wrongTopicMap.size()<1){//无对应的知识点数据
			ll_knowtopic.setVisibility(View.GONE);
		}else{//有对应的知识点数据展示
			iv_div.setVisibility(View.VISIBLE);
			ll_knowtopic.setVisibility(View.VISIBLE);
			// All three slots are hidden first so that a map with fewer than three entries leaves
			// no stale slot from a recycled row.
			rl_know_1.setVisibility(View.GONE);
			rl_know_2.setVisibility(View.GONE);
			rl_know_3.setVisibility(View.GONE);
			Iterator<Map.Entry<String, Integer>> iterator = wrongTopicMap.entrySet().iterator(); 
			
			// Only the first three entries reach a slot; for example, with five entries, indexes 3
			// and 4 are read but not shown.
			for(int i=0;i<wrongTopicMap.size();i++){
				if(iterator.hasNext()){
					Map.Entry<String, Integer> entry = iterator.next();
					String key=entry.getKey();
					Integer value=entry.getValue();// 获得map的value
					if(i==0){//第一个知识点
						rl_know_1.setVisibility(View.VISIBLE);
						tv_know_name_1.setText(key);
						tv_know_count_1.setText(value+"");
					}else if(i==1){
						rl_know_2.setVisibility(View.VISIBLE);
						tv_know_name_2.setText(key);
						tv_know_count_2.setText(value+"");
					}else if(i==2){
						rl_know_3.setVisibility(View.VISIBLE);
						tv_know_name_3.setText(key);
						tv_know_count_3.setText(value+"");
					}
				}
			}
		}
		
		if(wrongCauseMap.size()<1){//无对应的错因数据
			ll_wrong.setVisibility(View.GONE);
		}else{//有对应的错因数据展示
			iv_div.setVisibility(View.VISIBLE);
			ll_wrong.setVisibility(View.VISIBLE);
			// Same reset as for knowledge points, applied to the three wrong-cause slots.
			rl_wrong_1.setVisibility(View.GONE);
			rl_wrong_2.setVisibility(View.GONE);
			rl_wrong_3.setVisibility(View.GONE);
			Iterator<Map.Entry<String, Integer>> iterator = wrongCauseMap.entrySet().iterator(); 
			
			// Like the knowledge-point loop, this fills at most three slots in iterator order, and
			// any further causes are dropped.
			for(int i=0;i<wrongCauseMap.size();i++){
				if(iterator.hasNext()){
					Map.Entry<String, Integer> entry = iterator.next();
					String key=entry.getKey();
					Integer value=entry.getValue();// 获得map的value
					if(i==0){//第一个错因
						rl_wrong_1.setVisibility(View.VISIBLE);
						tv_wrong_name_1.setText(key);
						tv_wrong_count_1.setText(value+"");
					}else if(i==1){
						rl_wrong_2.setVisibility(View.VISIBLE);
						tv_wrong_name_2.setText(key);
						tv_wrong_count_2.setText(value+"");
					}else if(i==2){
						rl_wrong_3.setVisibility(View.VISIBLE);
						tv_wrong_name_3.setText(key);
						tv_wrong_count_3.setText(value+"");
					}
				}
			}
		}
		
	}
	
}
