/*
 * Shows up to three review-log results as right or wrong icons, one image per item, inside a small
 * RecyclerView. The list is passed in by the caller and read directly. Only the first three
 * entries are shown, and they are shown in reverse order.
 */
package com.brilalia.cuotibang.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.entity.WrongTopicReviewLog;

import java.util.List;

public class WReviewLogAdapter extends RecyclerView.Adapter<WReviewLogAdapter.MyViewHolder> {
    private Context mContext;
    private List<WrongTopicReviewLog> mDatas;

    public WReviewLogAdapter( Context mContext,
                              List<WrongTopicReviewLog> mDatas) {
        this.mContext = mContext;
        this.mDatas = mDatas;
    }

    @Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(
                mContext).inflate(R.layout.item_reviewlog, parent,
                false));
    }

    @Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
        // 绑定数据
        int cPosition;
        // Shows entries in reverse. For fewer than three, size 2 maps position 0 to index 1 and
        // position 1 to index 0. For three or more, position 0 maps to index 2, so only indexes 0
        // to 2 are ever read.
        if (mDatas.size() < 3) {
            cPosition =  mDatas.size() - position -1;
        } else {
            cPosition =2 - position;
        }
        // Only the exact string "true" shows the right icon; any other value, including null,
        // shows the error icon.
        if ("true".equals(mDatas.get(cPosition).getResult())) {
            holder.iv_image.setImageResource(R.drawable.review_log_right);
        } else {
            holder.iv_image.setImageResource(R.drawable.review_log_error);
        }
    }

    @Override
	public int getItemCount() {
        // Caps the count at three to match the index mapping in onBindViewHolder.
        return mDatas.size() < 3 ? mDatas.size() : 3;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        // 展示图片的imageview
        ImageView iv_image;

        public MyViewHolder(View view) {
            super(view);
            iv_image = (ImageView) view.findViewById(R.id.iv_image);
        }
    }

}
