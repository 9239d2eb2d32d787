package com.brilalia.cuotibang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilalia.cuotibang.R;

/**
 * Adapter for the grades of one teaching version: the version list's rows, each showing the grade
 * name, with the row at Currposition marked selected.
 */
public class GradeAdapter extends TacherVersionAdapter {

    /**
     * Index of the selected row; -1 means none.
     */
    public int Currposition = -1;

    public GradeAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent adapter builds or recycles the row; only the name and the selection are set
        // here.
        View row = super.getView(position, convertView, parent);
        TextView tv_grade_name = (TextView) row.findViewById(R.id.tv_tacher_version_name);
        tv_grade_name.setText(getData().get(position).getGradeName());
        // Set on every row, so a recycled row never keeps an earlier selection.
        tv_grade_name.setSelected(Currposition == position);
        return row;
    }
}
