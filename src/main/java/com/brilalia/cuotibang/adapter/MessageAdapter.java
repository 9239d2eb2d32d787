package com.brilalia.cuotibang.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.entity.ServiceMessageInfo;
import com.brilalia.cuotibang.util.TimeUtils;

import java.util.List;

/**
 * Adapter for the system message list: title, time and content of each message. It holds the
 * caller's list, so the caller refills that list and calls notifyDataSetChanged.
 */
public class MessageAdapter extends BaseAdapter {

    private Activity mActivity;
    private List<ServiceMessageInfo> listInfo;

    public MessageAdapter(Activity context, List<ServiceMessageInfo> listInfo) {
        this.mActivity = context;
        this.listInfo = listInfo;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mActivity, convertView, parent,
                R.layout.item_message_list, position);
        ServiceMessageInfo info = listInfo.get(position);
        TextView message_title = holder.getView(R.id.message_title);
        TextView message_time = holder.getView(R.id.message_time);
        TextView message_content = holder.getView(R.id.message_content);
        message_title.setText(info.getMsgTitle());
        message_time.setText(TimeUtils.convertTime(info.getCreatedTime()));
        message_content.setText(info.getMsgContent());
        return holder.getConvertView();
    }
}
