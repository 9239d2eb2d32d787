package com.brilalia.cuotibang.adapter;

import android.app.Activity;
import android.widget.TextView;

import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.entity.ServiceMessageInfo;
import com.brilalia.cuotibang.util.TimeUtils;

import java.util.List;

/**
 * Adapter for the system message list: title, time and content of each message. It holds the
 * caller's list, so the caller refills that list and calls notifyDataSetChanged.
 */
public class MessageAdapter extends CommonAdapter<ServiceMessageInfo> {

    /**
     * The row layout must contain message_title, message_time and message_content.
     */
    public MessageAdapter(Activity context, List<ServiceMessageInfo> listInfo) {
        super(context, listInfo, R.layout.item_message_list);
    }

    /**
     * All three texts are set on every call, so a recycled row shows nothing of its former
     * message.
     */
    @Override
    public void convert(ViewHolder holder, ServiceMessageInfo info, int position) {
        ((TextView) holder.getView(R.id.message_title)).setText(info.getMsgTitle());
        ((TextView) holder.getView(R.id.message_time)).setText(TimeUtils.convertTime(info.getCreatedTime()));
        ((TextView) holder.getView(R.id.message_content)).setText(info.getMsgContent());
    }
}
