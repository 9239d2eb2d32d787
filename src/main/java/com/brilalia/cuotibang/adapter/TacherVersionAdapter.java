/*
 * Lists each subject together with its teaching version as one row of text and highlights at most
 * one chosen row. Callers fill the live list returned by getData, set currentPosition to mark a
 * row, and then ask the list to redraw. Views are reused through a tagged ViewHolder, so every
 * bind sets both the text and the selected state.
 */
package com.brilalia.cuotibang.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.entity.ConformityKnowPoint;

import java.util.ArrayList;
import java.util.List;

public class TacherVersionAdapter extends BaseAdapter {

    private Activity mActivity;
    private List<ConformityKnowPoint> listInfo;
    /**
     * Index of the highlighted row; -1, or any index outside the list, leaves every row
     * unselected.
     */
    public int currentPosition = -1;

    public TacherVersionAdapter(Activity context) {
        mActivity = context;
        listInfo = new ArrayList<ConformityKnowPoint>();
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

    /**
     * Returns the adapter's own list, not a copy, so rows added here are what getCount and getView
     * read.
     */
    public List<ConformityKnowPoint> getData() {
        return listInfo;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(
                    R.layout.item_tacher_version_name, null);
            holder = new ViewHolder();
            holder.tv_tacher_version_name = (TextView) convertView
                    .findViewById(R.id.tv_tacher_version_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each row reads as subject name followed by the version name in brackets, for example
        // "Math(V1)".
        ConformityKnowPoint datainfo = listInfo.get(position);
        holder.tv_tacher_version_name.setText(datainfo.getSubjectName()+"("+datainfo.getTeachingVersionName()+")");
        // Recycled views keep their old selected state, so it is set to true or false on every
        // bind rather than only when selected.
        if(currentPosition==position){
            holder.tv_tacher_version_name.setSelected(true);
        }else{
            holder.tv_tacher_version_name.setSelected(false);
        }
        return convertView;
    }

    class ViewHolder {
        TextView tv_tacher_version_name;
    }
}
