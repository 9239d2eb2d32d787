/*
 * Shows each wrong topic as a card with its subject, photo, a badge for new replies and a strip of
 * recent review results. Callers fill the list returned by getData and call setFragment before any
 * card is tapped. Tapping a card opens WrongTopicInfoDetail2Activity through that fragment. It
 * only does so once the user info flag isUpdataBaseDB is true; until then the tap shows the
 * database update progress bar and does nothing else.
 */
package com.brilalia.cuotibang.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.activity.WrongTopicInfoDetail2Activity;
import com.brilalia.cuotibang.entity.WrongTopicInfo2;
import com.brilalia.cuotibang.util.Common;
import com.brilalia.cuotibang.util.DensityUtils;
import com.brilalia.cuotibang.util.UpdataBaseDB;
import com.brilalia.cuotibang.util.UserInfo;
import com.brilalia.cuotibang.view.BadgeView;
import com.brilalia.cuotibang.view.MyLayoutManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WrongTopicAdapter extends RecyclerView.Adapter<WrongTopicAdapter.MyViewHolder> {
    /**
     * Owned by the adapter and shared by reference with getData and with the detail screen's
     * bundle.
     */
    private List<WrongTopicInfo2> WrongAdeptTopicInfo = new ArrayList<WrongTopicInfo2>();
    private Context mContext;
    UserInfo userInfo;
    Fragment fragment;

    public WrongTopicAdapter(Context mContext) {
        this.mContext = mContext;
        userInfo = UserInfo.getUserInfo(mContext);
    }

    /**
     * Must be set before a tap while the database flag is true, since the tap starts the activity
     * through this fragment.
     */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returns the backing list itself; callers add topics here and then notify the adapter.
     */
    public List<WrongTopicInfo2> getData() {
        return WrongAdeptTopicInfo;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_wrong, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        WrongTopicInfo2 data = new WrongTopicInfo2();
        data = WrongAdeptTopicInfo.get(position);
        holder.tv_subject.setText(data.getSubjectName());

        // The badge is shown only for the exact string "true"; otherwise it is hidden, which also
        // resets recycled holders.
        if ("true".equals(data.getHasNewReply())) {
            holder.redPoint.show();
        } else {
            holder.redPoint.hide();
        }

        Common.display(mContext, holder.iv_image, data.getPhotoId());
        // Each bind builds a fresh nested adapter over this topic's review logs, which shows at
        // most three of them.
        holder.rv_reviewlog.setAdapter(new WReviewLogAdapter(mContext, data.getWrongTopicReviewLog()));
        holder.rv_reviewlog.setLayoutManager(new MyLayoutManager(1, MyLayoutManager.HORIZONTAL, mContext));


        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are blocked until the base database is marked updated; the progress bar is
                // shown instead, and no activity starts.
                if (userInfo.isUpdataBaseDB == false) {
                    UpdataBaseDB.getUpdataBaseDB(mContext).ProgressBarShow();
                    return;
                } else {
                    Intent intent = new Intent(mContext, WrongTopicInfoDetail2Activity.class);
                    Bundle bundle = new Bundle();
                    // The whole list is passed, not just one topic, with the position of the
                    // tapped topic as a separate extra. This lets the detail screen move between
                    // topics.
                    bundle.putSerializable("WrongTopicList", (Serializable) WrongAdeptTopicInfo);
                    bundle.putInt("position", position);
                    intent.putExtras(bundle);
                    // Started through the fragment with request code 1, so the result goes to that
                    // fragment's onActivityResult.
                    fragment.startActivityForResult(intent, 1);
                }
        }
        });
    }

    @Override
    public int getItemCount() {
        return WrongAdeptTopicInfo.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_subject;
        ImageView iv_image;
        RecyclerView rv_reviewlog;
        LinearLayout ll_item;
        BadgeView redPoint;

        public MyViewHolder(View view) {
            super(view);

            tv_subject = (TextView) view.findViewById(R.id.tv_subject);
            iv_image = (ImageView) view.findViewById(R.id.iv_image);
            rv_reviewlog = (RecyclerView) view.findViewById(R.id.rv_reviewlog);
            ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
            // The badge is built once per holder on the subject text, styled with the red_point
            // background, and given margins of 6 and 8 dp converted to pixels.
            redPoint = new BadgeView(mContext, tv_subject);
            redPoint.setBackgroundResource(R.drawable.red_point);
            redPoint.setTextSize(4);
            redPoint.setBadgeMargin(DensityUtils.dp2px(mContext, 6), DensityUtils.dp2px(mContext, 8));
        }
    }

}
