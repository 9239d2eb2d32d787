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

/**
 * Adapter for the grades of one teaching version, each row showing the grade name, with the row
 * at Currposition marked selected.
 */
public class GradeAdapter extends BaseAdapter {

    private Activity mActivity;
    private List<ConformityKnowPoint> listInfo;
    /**
     * Index of the selected row; -1 means none.
     */
    public int Currposition = -1;

    public GradeAdapter(Activity context) {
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
     * Returns the live backing list; callers fill it and call notifyDataSetChanged.
     */
    public List<ConformityKnowPoint> getData() {
        return listInfo;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv_grade_name;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(
                    R.layout.item_tacher_version_name, parent, false);
            tv_grade_name = (TextView) convertView.findViewById(R.id.tv_tacher_version_name);
            convertView.setTag(tv_grade_name);
        } else {
            tv_grade_name = (TextView) convertView.getTag();
        }
        tv_grade_name.setText(listInfo.get(position).getGradeName());
        tv_grade_name.setSelected(Currposition == position);
        return convertView;
    }
}
