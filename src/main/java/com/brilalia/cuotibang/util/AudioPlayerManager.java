/*
 * Plays short audio clips that are identified by a path key. Each clip is downloaded to a local
 * ".amr" file the first time it is requested and reused after that. Taps come in through aPlayer,
 * the single-card listener and the batch-card listener, and each of them calls initDownloadVoice.
 * That method either starts a download or hands the file to initPlayer, which chooses between a
 * first play and a pause/resume toggle. PlayStatus then repaints the bound views from the shared
 * fields isPlayStatus, currPlayingPath and DownloadingMap, so views must be bound through
 * setOnePlayerView or fromOneAnimPlayer before their taps arrive.
 */
package com.brilalia.cuotibang.util;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brilalia.cuotibang.MyApplication;
import com.brilalia.cuotibang.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AudioPlayerManager {
    /**
     * The field is static, so every instance shares one player, and each constructor call replaces
     * it with a new one that carries that instance's completion listener.
     */
    private static AudioPlayer player = null;

	RelativeLayout rl_playing;
	ImageView iv_status_play;
	ProgressBar pb_fn_loading;
	ImageView iv_redpion;
	Context ctx;
	
	ImageView iv_player; // 当前的播放按钮
	TextView tv_playing_time; // 播放时长
	SeekBar sb_voice_volume; // 音量
	BaseAdapter bAdapter; // 所有播放按钮的状态
	
	// 状态
	public String currPlayingPath = "";
	public String currPlayinglocaPath = "";
	/**
	 * PlayStatus draws only 1 and 2 specially; any other value shows the idle icon.
	 */
	public int isPlayStatus = 0; // 播放状态 0默认状态 1播放中 2暂停中 3结束
	String audPath = "";
	/**
	 * Keys are clips whose download is in flight; the values are never read and are always "".
	 */
	public Map<String, String> DownloadingMap = new HashMap<String, String>();
	/**
	 * 第一张卡片单独控制
	 */
	String OnePlayerPath = "";
	Boolean isDownload = false;
	/**
	 * 从第一张开始 批量仿可
	 */
	String fromOneAnimPlayPath = "";

	public AudioPlayerManager(Context ctx) {
		this.ctx = ctx;
		player = new AudioPlayer();
		// Clearing currPlayinglocaPath on completion makes the next tap on the same file count as
		// a first play, so playUrl reloads it instead of toggling.
		player.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						// 单个
						isPlayStatus = 3;
						currPlayinglocaPath = "";
						PlayStatus();
					}
				});

	}

	public void aPlayer(BaseAdapter bAdapter, String playPath) {
		// Passing a different adapter pauses and refreshes the old list so its buttons stop
		// showing playback; passing the same adapter again skips this.
		if (this.bAdapter != null && this.bAdapter != bAdapter) {
			// 换了列表，先暂停上一次的播放
			playerPause();
			this.bAdapter.notifyDataSetChanged();
		}
		this.bAdapter = bAdapter;
		initDownloadVoice(playPath);
	}

	public void setOnePlayerView(ImageView iv_player, TextView tv_playing_time, SeekBar sb_voice_volume) {
		this.iv_player = iv_player;
		this.tv_playing_time = tv_playing_time;
		this.sb_voice_volume = sb_voice_volume;

		player.ShowView(sb_voice_volume, tv_playing_time);
		if (iv_player != null) {
			setOneListener();
		}
	}

	public void OnePlayer(String playerPath, Boolean isDownload) {
		OnePlayerPath = playerPath;
		this.isDownload = isDownload;
		// setOnePlayerView must run first with a non-null seek bar, or this call throws
		// NullPointerException.
		sb_voice_volume.setProgress(0);

	}

	public void setOneListener() {

		iv_player.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When isDownload is true, OnePlayerPath is treated as a key to fetch; when it is
				// false, it is passed to initPlayer directly as a local file path.
				if (isDownload) {
					// 在线的
					initDownloadVoice(OnePlayerPath);
				} else {
					// 本地的
					initPlayer(OnePlayerPath);

				}
			}
		});
	}
	
	/****
	 * 第一张开始批量
	 * @param rl_playing
	 * @param iv_status_play
	 * @param pb_fn_loading1
	 * @param iv_redpion1
	 * @param FromOneAnimPlayPathS
	 */
	public void fromOneAnimPlayer(RelativeLayout rl_playing, ImageView iv_status_play, ProgressBar pb_fn_loading1,
			ImageView iv_redpion1, String FromOneAnimPlayPathS) {
		this.rl_playing = rl_playing;
		this.iv_status_play = iv_status_play;
		pb_fn_loading = pb_fn_loading1;
		fromOneAnimPlayPath = FromOneAnimPlayPathS;
		this.iv_redpion = iv_redpion1;

		if (rl_playing != null) {
			this.rl_playing.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Another card's audio is paused before this card's download or play
					// makes its path the current one.
					if (!currPlayingPath.equals(fromOneAnimPlayPath)) {
						playerPause();
					}

					// 在线的
					pb_fn_loading.setVisibility(View.VISIBLE);
					initDownloadVoice(fromOneAnimPlayPath);

				}
			});
		}
	}

	// 外部添加监听
	public void playerPause() {
		player.pause();
		// Status 3 makes PlayStatus draw the idle icon rather than the pause icon.
		isPlayStatus = 3;
		PlayStatus();
	}

	// 点击外部
	public void playerPauseOne() {
		// Pauses only when something is loaded and it is the single card's file; any other
		// playback keeps going.
		if (!"".equals(currPlayinglocaPath) && currPlayinglocaPath.equals(OnePlayerPath)) {
			player.pause();
			isPlayStatus = 3;
			PlayStatus();
		}
	}

	// 按播放状态刷新界面
	public void PlayStatus() {

		if (iv_status_play != null) {
			// Only the batch card whose key equals currPlayingPath gets the playing or paused
			// icon; any other card shows the idle icon.
			if (currPlayingPath.equals(fromOneAnimPlayPath)) {
				if (isPlayStatus == 1) {
					iv_status_play.setBackgroundResource(R.anim.play_status_anim);
					AnimationDrawable anim = (AnimationDrawable) iv_status_play.getBackground();
					anim.stop(); // 这里一定要stop一下
					anim.start();
				} else if (isPlayStatus == 2) {
					iv_status_play.setBackgroundResource(R.drawable.play_pause);
				} else {
					iv_status_play.setBackgroundResource(R.drawable.play_3);
				}
			} else {
				iv_status_play.setBackgroundResource(R.drawable.play_3);
			}
		}

		if (pb_fn_loading != null) {

			if (DownloadingMap.containsKey(fromOneAnimPlayPath)) {
				pb_fn_loading.setVisibility(View.VISIBLE);
			} else {
				pb_fn_loading.setVisibility(View.GONE);
			}

			// The red dot marks a clip that is not yet on disk; iv_redpion must be non-null
			// whenever pb_fn_loading is set.
			if (new File(MyApplication.FILE_PATH_AUDIO + fromOneAnimPlayPath + ".amr").exists()) {
				iv_redpion.setVisibility(View.GONE);
			} else {
				iv_redpion.setVisibility(View.VISIBLE);
			}
		}

		// Refreshing the adapter lets list rows redraw from the public state fields.
		if (bAdapter != null)
			bAdapter.notifyDataSetChanged();

	}

	/******************
	 * 初始化
	 * 
	 * @param locaFilePath
	 *            本地播放地址
	 *************************/

	private void initPlayer(String locaFilePath) {
		Boolean isFirst = false;

		// A new path means a first play, and the same path means a toggle: tapping A plays it,
		// tapping A again pauses it, and tapping B loads B.
		if (!currPlayinglocaPath.equals(locaFilePath)) {
			isFirst = true;
			currPlayinglocaPath = locaFilePath;
		} 

		// The seek bar and time view stay attached only while the single card's file is playing;
		// other files detach them by passing null.
		if (iv_player != null) {
			if (currPlayinglocaPath.equals(OnePlayerPath)) {
				player.ShowView(sb_voice_volume, tv_playing_time);

			} else {
				player.ShowView(null, null);
			}
		}

		Player(isFirst);
	}

	// isFirst 是否是第一次播放
	private void Player(Boolean isFirst) {
		if (isFirst) {
			isPlayStatus = 1;
			player.playUrl(currPlayinglocaPath);
			player.play();

		} else {
			// The toggle follows the MediaPlayer's real state, not isPlayStatus.
			if (player.mediaPlayer.isPlaying()) {
				// 播放中
				isPlayStatus = 2;
				player.pause();
			} else {
				// 暂停的
				isPlayStatus = 1;
				player.play();
			}
		}
		PlayStatus();
	}

	/**************************************
	 * 初始化本地地址 播放器一定更新 只是更新本地路径
	 *****************************************/

	private void initDownloadVoice(String playPath) {
		String uri = ctx.getString(R.string.viewPhotoPath2, playPath);

		// For key "abc", this gives FILE_PATH_AUDIO + "abc.amr", the same name that PlayStatus
		// checks.
		String locaFilePath = MyApplication.FILE_PATH_AUDIO + playPath + ".amr";
		// This is set before any download starts so that DownloadVoiceSuc plays only the latest
		// request.
		currPlayingPath = playPath;

		if (!new File(locaFilePath).exists()) {
			// 不存在文件 是否在下载中
			if (DownloadingMap.containsKey(playPath)) {
				// 正在下载中，不需要重复下载

			} else {
				// 增加下载的文件
				DownloadingMap.put(playPath, "");
				new DownloadVoice(uri, locaFilePath, playPath).execute();
			}

		} else {
			if (new File(locaFilePath).exists()) {
				// 音频文件已经下载了 而且存在
				initPlayer(locaFilePath);
			}
		}
	}

	private void DownloadVoiceSuc(String locaFilePath, String playPath) {
		DownloadingMap.remove(playPath);
		// If A is tapped and then B before A finishes, A's success only clears its map entry,
		// because currPlayingPath is now B.
		if (playPath.equals(currPlayingPath)) {
			initPlayer(locaFilePath);
		}
	}

	/**
	 * Each download uses its own HttpUtils and keeps its own key and path for the callbacks.
	 */
	protected class DownloadVoice {
		String uri = "";
		String locaFilePath = "";
		String playPath = "";

		public DownloadVoice(String uri, String locaFilePath, String playPath) {
			this.uri = uri;
			this.locaFilePath = locaFilePath;
			this.playPath = playPath;
		}

		public void execute() {
			HttpUtils http = new HttpUtils();
			http.download(uri, locaFilePath, new RequestCallBack<File>() {

				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
					DownloadVoiceSuc(locaFilePath, playPath);
				}

				@Override
				public void onFailure(HttpException exception, String errorMsg) {
					// Removing the entry lets a later tap retry the download; the refresh hides
					// its loading bar.
					DownloadingMap.remove(playPath);
					PlayStatus();
				}
			});
		}
	}

}
