/*
 * List adapter that binds each consultation message on a wrong question: the sender's name, an
 * optional remark, an optional voice clip and an optional photo. The voice controls take their
 * state from the PlayerManager singleton: the path currently playing, its play status and the ids
 * still downloading. Taps on a clip are passed to that player together with the adapter given
 * through setAdapter. The photo is loaded through Common.display, and tapping it opens
 * PhotoViewActivity with a URL built from a string resource.
 */
package com.brilalia.cuotibang.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilalia.cuotibang.MyApplication;
import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.activity.PhotoViewActivity;
import com.brilalia.cuotibang.entity.WrongTopicMessage;
import com.brilalia.cuotibang.util.Common;
import com.brilalia.cuotibang.util.PlayerManager;
import com.brilalia.cuotibang.util.VAR;

import java.io.File;
import java.util.List;

public class ConsultAdapter extends CommonAdapter<WrongTopicMessage> {
	/**
	 * Holds only the frame animation of the last row bound in the playing state; opdl starts it.
	 */
	private AnimationDrawable ad;
	/**
	 * Passed to the player on each audio tap, so setAdapter must be called before a clip is
	 * tapped.
	 */
	private BaseAdapter adapter;

	public ConsultAdapter(Context context, List<WrongTopicMessage> datas, int itemLayoutId) {
		super(context, datas, itemLayoutId);
	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void convert(ViewHolder helper, final WrongTopicMessage item,
			int postion) {
		TextView tv_name = helper.getView(R.id.tv_name);
		TextView tv_remark = helper.getView(R.id.tv_remark);
		final ImageView iv_redpion = helper.getView(R.id.iv_redpion);
		LinearLayout ll_aud = helper.getView(R.id.ll_aud);
		TextView tv_aud_len = helper.getView(R.id.tv_aud_len);
		final ImageView iv_status_play = helper.getView(R.id.iv_status_play);
		RelativeLayout rl_playing = helper.getView(R.id.rl_playing);
		final ProgressBar pb_fn_loading = helper.getView(R.id.pb_fn_loading);
		ImageView teacher_photo = helper.getView(R.id.teacher_photo);
		final String isBelongStudent = item.getIsBelongStudent();
		// A value of "true" marks the student's own message as "我", and "false" shows the
		// teacher's nickname followed by " 老师".
		if (isBelongStudent.equals("true")) {
			tv_name.setText("我");
		} else if (isBelongStudent.equals("false")) {
			tv_name.setText(item.getNickNmae()+" 老师");
		}
		String remark = item.getRemark();
		if (TextUtils.isEmpty(remark)) {
			tv_remark.setVisibility(View.GONE);
		} else {
			tv_remark.setVisibility(View.VISIBLE);
			tv_remark.setText(remark);
		}
		// Reset before the voice check, so rows without a clip keep the red dot hidden when views
		// are reused.
		iv_redpion.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(item.getVoiceId())) {
			ll_aud.setVisibility(View.VISIBLE);

			// The duration must be a numeric string, because Integer.parseInt throws on anything
			// else.
			tv_aud_len.setText(Common.showAudLen(Integer.parseInt(item
					.getDuration())));
			// Only the row whose voice id equals the player's current path reflects the play
			// status: 1 animates, 2 shows pause, and any other value shows the idle icon.
			if (PlayerManager.getAudioPlayer(mContext).currPlayingPath.equals(item.getVoiceId())) {
				if (PlayerManager.getAudioPlayer(mContext).isPlayStatus == 1) {
					iv_status_play.setBackgroundResource(R.anim.play_status_anim);
					ad = (AnimationDrawable) iv_status_play.getBackground();
					// The frame animation is started from a pre-draw listener, once the view is
					// about to draw; the copy a previous bind added is removed first.
					iv_status_play.getViewTreeObserver().removeOnPreDrawListener(opdl);
					iv_status_play.getViewTreeObserver().addOnPreDrawListener(opdl);
				} else if (PlayerManager.getAudioPlayer(mContext).isPlayStatus == 2) {
					iv_status_play.setBackgroundResource(R.drawable.play_pause);
				} else {
					iv_status_play.setBackgroundResource(R.drawable.play_3);
				}
			} else {
				iv_status_play
						.setBackgroundResource(R.drawable.play_3);
			}

			rl_playing.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// VAR.ExitTime is shared, so this debounce spans all rows. For example, a tap
					// at 1000 ms passes, a tap at 1300 ms is ignored, and a tap at 1600 ms passes
					// again.
					if (System.currentTimeMillis() - VAR.ExitTime > 500) {
						PlayerManager.getAudioPlayer(mContext).aPlayer(adapter, item.getVoiceId());
						VAR.ExitTime = System.currentTimeMillis();
					}
				}
			});
			
			// The spinner shows while the voice id is still a key in the player's DownloadingMap.
			if (PlayerManager.getAudioPlayer(mContext).DownloadingMap.containsKey(item.getVoiceId())) {
				pb_fn_loading.setVisibility(View.VISIBLE);
			} else {
				pb_fn_loading.setVisibility(View.GONE);
			}
			
			// The local copy is expected at the audio directory plus the voice id plus ".amr";
			// when it is missing, the red dot shows.
			File file = new File(MyApplication.FILE_PATH_AUDIO
					+ item.getVoiceId() + ".amr");
			if (!file.exists()) {
				iv_redpion.setVisibility(View.VISIBLE);
			} else {
				iv_redpion.setVisibility(View.GONE);
			}

		} else {
			ll_aud.setVisibility(View.GONE);
		}
		final String photoId = item.getPhotoId();
		if (!TextUtils.isEmpty(photoId)) {
			teacher_photo.setVisibility(View.VISIBLE);
			
			teacher_photo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					 Intent intent = new Intent(mContext, PhotoViewActivity.class);
					 // The viewer URL is built by formatting the viewPhotoPath2 string resource
					 // with the photo id.
					 intent.putExtra("imageUrl",	mContext.getString(R.string.viewPhotoPath2,photoId));
					 mContext.startActivity(intent);
				}
			});
			
			Common.display(mContext, teacher_photo, photoId);
		} else {
			teacher_photo.setVisibility(View.GONE);
		}

	}

	/**
	 * Shared by every playing row, and only the most recently bound animation is held in ad.
	 * Returning true lets the draw go ahead; each bind removes the copy it added before, so one
	 * copy stays and calls start on each draw.
	 */
	ViewTreeObserver.OnPreDrawListener opdl = new ViewTreeObserver.OnPreDrawListener() {
		@Override
		public boolean onPreDraw() {
			ad.start();
			return true;
		}
	};

}
