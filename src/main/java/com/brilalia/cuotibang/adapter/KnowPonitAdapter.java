/*
 * Lists knowledge points and lets the user tick or untick each one for the wrong topic named in
 * currWrongTopicId. The caller fills the lists returned by getData and getcurrWrongKnowInfo and
 * sets currWrongTopicId. Each row's tick shows whether currWrongKnowInfo holds an entry whose
 * combined key matches the row. Tapping a row adds or removes that entry and redraws the list.
 */
package com.brilalia.cuotibang.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.entity.ConformityKnowPoint;
import com.brilalia.cuotibang.entity.WrongTopicKnowInfo;
import com.brilalia.cuotibang.util.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class KnowPonitAdapter extends BaseAdapter {

	private Activity mActivity;
	private List<ConformityKnowPoint> listInfo;
	/**
	 * The current selection: one entry per ticked point, matched by the concatenated wrong-topic
	 * and point key.
	 */
	private List<WrongTopicKnowInfo> currWrongKnowInfo;
	/**
	 * Prefix of every selection key; it must be set before rows are shown so that ticks match the
	 * intended wrong topic.
	 */
	public String currWrongTopicId = "";
	UserInfo userInfo;
	
	public KnowPonitAdapter(Activity activity) {
		mActivity = activity;
		listInfo = new ArrayList<ConformityKnowPoint>();
		currWrongKnowInfo = new ArrayList<WrongTopicKnowInfo>();
		userInfo=UserInfo.getUserInfo(mActivity);
	}
	@Override
	public int getCount() {
		return listInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return listInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public List<ConformityKnowPoint> getData(){
		return listInfo;
	}
	public List<WrongTopicKnowInfo> getcurrWrongKnowInfo(){
		return currWrongKnowInfo;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.item_know_point_remark, null);
			holder=new ViewHolder();
			holder.item_know_point = (RelativeLayout) convertView.findViewById(R.id.item_know_point);
			holder.tv_know_name = (TextView) convertView.findViewById(R.id.tv_know_name);
			holder.iv_know_ponit_checked = (ImageView) convertView.findViewById(R.id.iv_know_ponit_checked);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ConformityKnowPoint datainfo=listInfo.get(position);
		holder.tv_know_name.setText(datainfo.getPointRemark());
		
		// Clears the tick first because a recycled convertView may still show the tick from
		// another row.
		holder.iv_know_ponit_checked.setImageBitmap(null);
		// The key is the plain concatenation of the two ids; for example, topic "t1" and point
		// "p2" give "t1p2".
		final String WrongTopicIdpointId= currWrongTopicId + datainfo.getPointId();
		for (int i = 0; i < currWrongKnowInfo.size(); i++) {
			if(WrongTopicIdpointId.equals(currWrongKnowInfo.get(i).getWrongTopicIdpointId())){
				holder.iv_know_ponit_checked.setImageResource(R.drawable.review_log_right);
				break;
			}
		}
		
		holder.item_know_point.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logs an analytics event on every tap, whether the tap ticks or unticks the
				// point.
				MobclickAgent.onEvent(mActivity, "Point_ok");
                Boolean isexist = false;
				// Toggle: a matching entry is removed and the loop stops at the first match; with
				// no match a new entry is built below and appended.
				for (int i=0;i<currWrongKnowInfo.size();i++){
					if(WrongTopicIdpointId.equals(currWrongKnowInfo.get(i).getWrongTopicIdpointId())){
						currWrongKnowInfo.remove(i);
						notifyDataSetChanged();
                        isexist=true;
						break;
					}
				}
                if(!isexist){
                    WrongTopicKnowInfo wrongTopicKnowInfo = new WrongTopicKnowInfo();
                    wrongTopicKnowInfo.setPointId(datainfo.getPointId());
                    wrongTopicKnowInfo.setWrongTopicId(currWrongTopicId);
                    wrongTopicKnowInfo.setWrongTopicIdpointId(WrongTopicIdpointId);
                    wrongTopicKnowInfo.setPointName(datainfo.getPointRemark());
                    // Tags the new selection with the signed-in user's id.
                    wrongTopicKnowInfo.setUserId(userInfo.userId);
                    currWrongKnowInfo.add(wrongTopicKnowInfo);
                    notifyDataSetChanged();	
                }
			}
		});
		return convertView;
	}

	class ViewHolder {
		RelativeLayout item_know_point;
		TextView tv_know_name;
		ImageView iv_know_ponit_checked;
	}
}
