/*
 * Feeds a subject filter list whose first item is a fixed "全部" (all) entry, followed by the
 * subjects in dataInfo. The item whose name equals adeptSubjectNmae is drawn selected, and an
 * empty adeptSubjectNmae selects the "全部" item.
 */
package com.brilalia.cuotibang.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.entity.SubjectInfo;

import java.util.ArrayList;
import java.util.List;

public class MianSubjectAdapter extends BaseAdapter{

	private List<SubjectInfo> dataInfo;
	private Activity mActivity;
	/**
	 * The currently selected subject name; the empty string stands for the "全部" entry.
	 */
	public String  adeptSubjectNmae="";
	public MianSubjectAdapter(Activity activity){
		dataInfo=new ArrayList<SubjectInfo>();
        mActivity=activity;
	}
	
	@Override
	public int getCount() {
		// One extra item for the leading "全部" entry.
		return dataInfo.size()+1;
	}

	@Override
	public Object getItem(int position) {
		return dataInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public List<SubjectInfo> getdata(){
		return dataInfo;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_mian_subjects,null);
			holder = new ViewHolder();
			holder.tv_subject =(TextView) convertView.findViewById(R.id.tv_subject);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(position==0){
			holder.tv_subject.setText("全部");
			if("".equals(adeptSubjectNmae)){
						holder.tv_subject.setSelected(true);
			}else{
				holder.tv_subject.setSelected(false);
			}
		}else{
			// Data is offset by one because of the leading entry; for example, position 2 shows
			// dataInfo[1].
			holder.tv_subject.setText(dataInfo.get(position-1).getName());
			// Matches by name, so two subjects with the same name would both show as selected.
			if(adeptSubjectNmae.equals(dataInfo.get(position-1).getName())){
				holder.tv_subject.setSelected(true);
			}else{
				holder.tv_subject.setSelected(false);
			}
		}
		return convertView;
	}
	
	class ViewHolder {
		TextView tv_subject;
	}
}
