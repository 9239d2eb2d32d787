/*
 * Offers a list of wrong-answer causes for one subject, with at most one row highlighted.
 * queryWrongCause looks up the subject's remark and then loads the causes stored under that remark
 * into the adapter's list. The caller then sets currentPostion and refreshes the view. Views are
 * reused through a tagged ViewHolder, so the text and selected state are set on every bind.
 */
package com.brilalia.cuotibang.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.dao.SubjectInfoDAO;
import com.brilalia.cuotibang.dao.WrongCauseDAO;
import com.brilalia.cuotibang.entity.WrongCause;
import com.brilalia.cuotibang.util.Common;

import java.util.ArrayList;
import java.util.List;

public class WrongCauseaAdapter extends BaseAdapter {

    private Activity mActivity;
    private List<WrongCause> listInfo;
    /**
     * Index of the highlighted cause; -1 means no row is selected.
     */
    public int currentPostion = -1;
    WrongCauseDAO wrongCauseDAO;
    SubjectInfoDAO subjectInfoDAO;
    public WrongCauseaAdapter(Activity context) {
        mActivity = context;
        wrongCauseDAO = new WrongCauseDAO(context);
        subjectInfoDAO = new SubjectInfoDAO(mActivity);
        listInfo = new ArrayList<WrongCause>();
    }

    /**
     * Replaces the list contents: it clears old rows first, so a subject with no causes leaves the
     * list empty. The list view only shows the change once the adapter is notified.
     */
    public void queryWrongCause(String subjectId){
        if(listInfo!=null){
            listInfo.clear();
        }
        String remark = subjectInfoDAO.getRemark(subjectId);
        // A subject with no remark falls back to the causes stored under "OTHER".
        if(Common.empty(remark))
            remark="OTHER";
        // Any non-empty result is appended to the list that was cleared above.
        List<WrongCause> listI = wrongCauseDAO.queryAll(remark);
        if(!Common.empty(listI)){
            listInfo.addAll(listI);
        }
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
     * Returns the live list, so a caller can read the cause at currentPostion.
     */
    public List<WrongCause> getData() {
        return listInfo;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(
                    R.layout.item_selector_wrongtype, null);
            holder = new ViewHolder();
            holder.tv_tacher_version_name = (TextView) convertView
                    .findViewById(R.id.tv_tacher_version_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        WrongCause datainfo = listInfo.get(position);
        holder.tv_tacher_version_name.setText(datainfo.getName());

        // Selected state is written on every bind because recycled views keep the previous row's
        // state.
        if(position==currentPostion){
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
