/*
 * Shows the user's wrong-answer questions in two lists, unmastered and mastered, with a separate
 * subject filter for each, a list/card layout switch, an add menu that starts a camera or album
 * pick, and a sync button whose progress bar is driven by broadcasts. onActivityCreated binds the
 * views and adapters, then initData builds a WrongtopicData subclass whose finish callbacks refill
 * the adapters and call NoDataTip to repaint the tab state. Startup also starts three server
 * downloads, and two finish flags hold back the list queries until both the wrong-topic and review
 * updates have reported. currShowView and the two subject names are the state that the listeners,
 * popups and broadcast receiver all read and write.
 */
package com.brilalia.cuotibang.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilalia.cuotibang.DataManage.WrongtopicData;
import com.brilalia.cuotibang.MyApplication;
import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.activity.CroperActivity2;
import com.brilalia.cuotibang.activity.CustomSubjectActivity;
import com.brilalia.cuotibang.adapter.MianSubjectAdapter;
import com.brilalia.cuotibang.adapter.WrongTopicAdapter;
import com.brilalia.cuotibang.dao.SubjectInfoDAO;
import com.brilalia.cuotibang.dao.WrongTopicInfo2DAO;
import com.brilalia.cuotibang.dialog.MianMenuDialog;
import com.brilalia.cuotibang.entity.SubjectInfo;
import com.brilalia.cuotibang.entity.WrongTopicInfo2;
import com.brilalia.cuotibang.service.UploadWrongService;
import com.brilalia.cuotibang.util.CHttpUtils;
import com.brilalia.cuotibang.util.Common;
import com.brilalia.cuotibang.util.DensityUtils;
import com.brilalia.cuotibang.util.MessageRecieveManager;
import com.brilalia.cuotibang.util.NetUtils;
import com.brilalia.cuotibang.util.ShowRedPoint;
import com.brilalia.cuotibang.util.T;
import com.brilalia.cuotibang.util.UserInfo;
import com.brilalia.cuotibang.view.FloatingActionButton;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment2 extends Fragment {
	/**
	 * The three request codes must stay distinct, because onActivityResult tells the results apart
	 * by the code alone.
	 */
	private static final int IMAGE_CODE = 3; // 这里的IMAGE_CODE是自己任意定义的
	private static final int TAKEPHOTO = 2;
	public static final int WRONGTOPIC_DETAIL = 1;// 错题详情目标Activity
	TextView tv_subject_name;// 科目

	private PopupWindow chooseStyle; // 弹出选择样式窗口
	PopupWindow chooseSubject; // 弹出选择科目窗口

	/**
	 * Header copies of the layout-style icon and label; the pop_ pair below lives in the style
	 * popup and stays null until chooseStile first builds it.
	 */
	ImageView iv_show_view_tip;
	TextView tv_show_view_name;

	ImageView pop_iv_show_view_tip;
	TextView pop_tv_show_view_name;

	ImageView iv_subject_name_arrow;

	LinearLayout ll_no_data;
	RelativeLayout rl_mian_add;// 悬浮按钮
	FloatingActionButton fabbutton;
	ImageView iv_add_camera;
	ImageView iv_add_album;

	LinearLayout ll_show_view;// 显示样式、 列表或卡片
	LinearLayout ll_select_subject;// 选择科目

	TextView tv_adept;// 已掌握
	TextView tv_no_adept;// 未掌握
	private RecyclerView rv_adept;
	private RecyclerView rv_no_adept;

	WrongTopicAdapter adeptAdapter; // 已掌握列表adapter
	WrongTopicAdapter noAdeptAdapter; // 未掌握列表adapter

	UserInfo userInfo;// 当前用户信息

	/**
	 * Per-tab subject filters passed to the query methods; an empty string is what the subject
	 * list's first row selects and what makes NoDataTip show the "选择科目" label.
	 */
	String adeptSubjectNmae = "";// 当前科目选择了已掌握科目
	String NoAdeptSubjectNmae = "";// 当前科目选择了未掌握科目

	/**
	 * Also decides which subject filter a popup pick changes and which list NoDataTip shows.
	 */
	int currShowView = 0;// 0未掌握列表 1已掌握列表

	TextView tv_no_data_tip;// 科目下没标题

	MianMenuDialog menuDialog;

	Context context;
	ListView lv_data;// 选择科目列表
	MianSubjectAdapter SubjectAdapter;

	/**
	 * Set by UpdataFinish and reviewUpdataFinish. The lists are queried only once both are true,
	 * and nothing in this class resets them, so after both first arrive every later finish
	 * re-queries at once.
	 */
	Boolean isUpdataWrongtopicFinish = false;
	Boolean isUpdataReviewFinish = false;

	SubjectInfoDAO SubjectInfoDAO;
	/**
	 * Replaced on each subject popup open; the item click maps row n to entry n-1, so row 0 has no
	 * entry here.
	 */
	List<SubjectInfo> SubjectList = new ArrayList<SubjectInfo>();

	ImageButton home_bt_upload;
	ImageButton home_bt_upload_cancel;

	ProgressBar pb_uplaod;

	WrongtopicData wData;
	/**
	 * Created lazily in updataRedPoint and reused.
	 */
	WrongTopicInfo2DAO wrongDao;

	/**
	 * The framework recreates the fragment through this one (rotation, process restore); such an
	 * instance has no menu dialog, which refreshes itself each time it is shown.
	 */
	public MainFragment2() {
		super();
	}

	/**
	 * The menu dialog is refreshed on login and logout.
	 */
	public MainFragment2(MianMenuDialog menuDialog) {
		super();
		this.menuDialog = menuDialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Not attached here; the child views are looked up later through the activity in
		// onActivityCreated.
		return inflater.inflate(R.layout.fragment_main2, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		userInfo = UserInfo.getUserInfo(getActivity());
		// Lookups go through the activity's whole view tree, so these ids must not also appear
		// elsewhere in that activity.
		rv_adept = (RecyclerView) getActivity().findViewById(R.id.rv_adept);
		rv_no_adept = (RecyclerView) getActivity().findViewById(
				R.id.rv_no_adept);
		ll_no_data = (LinearLayout) getActivity().findViewById(
				R.id.ll_no_data);
		tv_no_data_tip = (TextView) getActivity().findViewById(
				R.id.tv_no_data_tip);

		tv_adept = (TextView) getActivity().findViewById(R.id.tv_adept);
		tv_no_adept = (TextView) getActivity().findViewById(R.id.tv_no_adept);

		ll_show_view = (LinearLayout) getActivity().findViewById(
				R.id.ll_show_view);
		iv_show_view_tip = (ImageView) getActivity().findViewById(
				R.id.iv_show_view_tip);
		tv_show_view_name = (TextView) getActivity().findViewById(
				R.id.tv_show_view_name);

		ll_select_subject = (LinearLayout) getActivity().findViewById(
				R.id.ll_select_subject);
		tv_subject_name = (TextView) getActivity().findViewById(
				R.id.tv_subject_name);
		iv_subject_name_arrow = (ImageView) getActivity().findViewById(
				R.id.iv_subject_name_arrow);

		rl_mian_add = (RelativeLayout) getActivity().findViewById(
				R.id.rl_mian_add);
		fabbutton = (FloatingActionButton) getActivity().findViewById(
				R.id.fabbutton);
		iv_add_camera = (ImageView) getActivity().findViewById(
				R.id.iv_add_camera);
		iv_add_album = (ImageView) getActivity().findViewById(R.id.iv_add_album);

		// Any viewStyle other than "grid" or "linear" runs no branch here, and at the
		// layout-manager step below.
		if (userInfo.viewStyle.equals("grid")) {
			set_ll_show_view_style_miam("grid");
		} else if (userInfo.viewStyle.equals("linear")) {
			set_ll_show_view_style_miam("linear");
		}

		// Each adapter gets a reference to this fragment.
		adeptAdapter = new WrongTopicAdapter(getActivity());
		adeptAdapter.setFragment(this);
		rv_adept.setAdapter(adeptAdapter);

		noAdeptAdapter = new WrongTopicAdapter(getActivity());
		noAdeptAdapter.setFragment(this);
		rv_no_adept.setAdapter(noAdeptAdapter);

		if (userInfo.viewStyle.equals("linear")) {
			rv_adept.setLayoutManager(new LinearLayoutManager(getActivity()));
			rv_no_adept.setLayoutManager(new LinearLayoutManager(getActivity()));

		} else if (userInfo.viewStyle.equals("grid")) {
			// Card mode shows three columns.
			rv_no_adept.setLayoutManager(new GridLayoutManager(null, 3));
			rv_adept.setLayoutManager(new GridLayoutManager(null, 3));
		}

		// The add menu starts hidden; the fab listener opens or closes it by testing rl_mian_add's
		// visibility, so this GONE makes the first tap open it.
		rl_mian_add.setVisibility(View.GONE);
		iv_add_camera.setVisibility(View.GONE);
		iv_add_album.setVisibility(View.GONE);

		home_bt_upload = (ImageButton) getActivity().findViewById(
				R.id.home_bt_upload);
		home_bt_upload_cancel = (ImageButton) getActivity().findViewById(
				R.id.home_bt_upload_cancel);

		pb_uplaod = (ProgressBar) getActivity().findViewById(R.id.pb_uplaod);

		// The adapters must exist before initData, because its callbacks fill them. The receiver
		// is registered after wData exists, because every action uses it. The final NoDataTip
		// paints the tab with the still-empty adapters, so the no-data tip shows until the first
		// query returns.
		initData();// 初始化数据
		initListener();// 初始化监听

		registerBoradcastReceiver();
		NoDataTip();
	}

	private void registerBoradcastReceiver() {

		IntentFilter myIntentFilter = new IntentFilter();
		// Unregistered in onDestroy.
		myIntentFilter.addAction("com.brilalia.cuotibang.ACTION_LOGIN");
		myIntentFilter.addAction("com.brilalia.cuotibang.ACTION_LOGOUT");
		myIntentFilter.addAction("UpdateVersionService.UPLOAD_COMPLETE_ONE");
		myIntentFilter.addAction("com.brilalia.cuotibang.ADD_WRONGTOPIC");

		// 注册广播
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	// 初始化数据
	private void initData() {

		// The overrides are the only way query and update results reach this fragment.
		wData = new WrongtopicData(getActivity()) {

			@Override
			public void UpdataFinish() {
				// The red point is refreshed here even when the review flag is still false.
				isUpdataWrongtopicFinish = true;
				if (isUpdataReviewFinish) {
					wData.QueryAdeptTopicInfo(adeptSubjectNmae);
					wData.QueryNoAdeptTopicInfo(NoAdeptSubjectNmae);
				}
				updataRedPoint();
			}

			@Override
			public void QueryNoAdeptFinish(List<WrongTopicInfo2> WrongNoAdeptTopic) {
				// Clears and refills the adapter's own list in place rather than handing it a new
				// one, then repaints so the empty tip tracks the new size.
				noAdeptAdapter.getData().clear();
				noAdeptAdapter.getData().addAll(WrongNoAdeptTopic);
				noAdeptAdapter.notifyDataSetChanged();
				NoDataTip();

			}

			@Override
			public void QueryAdeptFinish(List<WrongTopicInfo2> WrongAdeptTopic) {
				adeptAdapter.getData().clear();
				adeptAdapter.getData().addAll(WrongAdeptTopic);
				adeptAdapter.notifyDataSetChanged();
				NoDataTip();

			}

			@Override
			public void changeWrongStatusFinish() {
				// After a status change, both lists are reloaded with each tab's current subject
				// filter.
				wData.QueryAdeptTopicInfo(adeptSubjectNmae);
				wData.QueryNoAdeptTopicInfo(NoAdeptSubjectNmae);
			}

			@Override
			public void reviewUpdataFinish() {
				isUpdataReviewFinish = true;

				if (isUpdataWrongtopicFinish) {
					wData.QueryAdeptTopicInfo(adeptSubjectNmae);
					wData.QueryNoAdeptTopicInfo(NoAdeptSubjectNmae);
				}
			}
		};

		// Runs the delete upload one second later on this thread's Handler, apart from the status
		// change and downloads started below.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				wData.uploadDeleteWrongData(); // 上传删除数据

			}
		}, 1000);

		// changeWrongStatus reports through changeWrongStatusFinish, which reloads both lists.
		wData.changeWrongStatus();

		updataRedPoint();

		downloadData();
	}

	/**
	 * Writes the popup's icon and label; callers pass the style a tap would switch to, not the
	 * current one. A style matching neither branch changes nothing.
	 */
	public void set_ll_show_view_style(String style) {
		if (style == "linear") {
			pop_iv_show_view_tip.setImageResource(R.drawable.arrangement_2);
			pop_tv_show_view_name.setText("列表");
		} else if (style == "grid") {
			pop_iv_show_view_tip.setImageResource(R.drawable.arrangement_1);
			pop_tv_show_view_name.setText("卡片");
		}
	}

	/**
	 * The same as set_ll_show_view_style, but for the header views, which show the current style.
	 */
	public void set_ll_show_view_style_miam(String style) {
		if (style == "linear") {
			iv_show_view_tip.setImageResource(R.drawable.arrangement_2);
			tv_show_view_name.setText("列表");
		} else if (style == "grid") {
			iv_show_view_tip.setImageResource(R.drawable.arrangement_1);
			tv_show_view_name.setText("卡片");
		}
	}

	private void initListener() {
		// 未掌握点击监听
		tv_no_adept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching tabs only repaints; the list already held by each adapter is shown
				// without a new query.
				currShowView = 0;

				NoDataTip();
			}
		});

		// 已掌握点击监听
		tv_adept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currShowView = 1;
				NoDataTip();
			}
		});

		// 显示样式排版监听
		ll_show_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is built once and reused on later taps.
				if (chooseStyle == null) {
					chooseStile();// 获取popupwindow
				}

				// Refreshed on every open, because viewStyle changes after a pick inside the
				// popup.
				if (userInfo.viewStyle.equals("grid")) {
					set_ll_show_view_style("linear");
				} else if (userInfo.viewStyle.equals("linear")) {
					set_ll_show_view_style("grid");
				}

				// Drops the popup 1dp above the bottom edge of the header row so they overlap.
				chooseStyle.showAsDropDown(v, 0,
						-DensityUtils.dp2px(getActivity(), 1));
			}
		});

		// 选择科目
		ll_select_subject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Built once; chooseSubjectShow reloads the subjects on every open.
				if (chooseSubject == null) {
					chooseSubject();// 获取popupwindow
				}
				chooseSubjectShow(iv_subject_name_arrow);// 显示popupwindow
			}
		});

		fabbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap while the menu is open closes it; the camera and album choices are handled
				// by the overlay's touch listener.
				if (rl_mian_add.getVisibility() == View.VISIBLE) {
					addHledanim();
				} else {
					addShowanim();// 具体添加功能逻辑在onTouch里面
				}
			}
		});
		// Only ACTION_DOWN acts. Returning true for every event keeps touches from reaching the
		// lists under the overlay, and a down outside both icons just closes the menu.
		rl_mian_add.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					float x = event.getX(), y = event.getY();

					// The icons are moved only by TranslateAnimation, so their hit rects stay
					// where the layout put them; containPoint maps the touch back through the
					// animation first.
					if (containPoint(iv_add_album, x, y)) {

						addHledanim();
						MobclickAgent.onEvent(context, "Add");

						// 相册
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.setType("image/*");
						startActivityForResult(intent, IMAGE_CODE); // 在onActivityResult中执行下一步操作

					} else if (containPoint(iv_add_camera, x, y)) {
						addHledanim();
						MobclickAgent.onEvent(context, "Add");

						// 相机
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes to a fixed name, and onActivityResult rebuilds the
						// path by plain string concatenation, so FILE_PATH_TEMP must end with a
						// separator for the two paths to match.
						File file = new File(MyApplication.FILE_PATH_TEMP); // 图片临时保存路径
						if (!file.exists()) {
							file.mkdirs();
						}
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(file,
										"cuotibang.jpg"))); // 用户点击了从相机获取

						startActivityForResult(intent, TAKEPHOTO);

					} else {
						addHledanim();
					}
				}
				return true;
			}
		});

		home_bt_upload.setOnClickListener(new View.OnClickListener() {

			// Kept per listener; replaced on each tap that starts the spin.
			private Animation myAnimation_Rotate;

			@Override
			public void onClick(View v) {
				// Offline, only a toast is shown and the bar and button keep their state.
				if (!NetUtils.isConnected(context)) {
					T.show(context, "错题同步失败，请检查网络设置", Toast.LENGTH_SHORT);
				} else {
					// A static flag, read elsewhere, that marks this sync as started by the user.
					MessageRecieveManager.isManual = true; // 设置手动标志

					getActivity().startService(
							new Intent(context, UploadWrongService.class));
					// The bar's visibility makes this tap a toggle. The service is started on
					// both paths, the cancelling one included.
					if (pb_uplaod.getVisibility() == View.VISIBLE) {

						T.show(context, "已取消错题同步", Toast.LENGTH_SHORT);
						home_bt_upload_cancel.setVisibility(View.GONE);
						pb_uplaod.setVisibility(View.GONE);
						home_bt_upload.setAnimation(null);

					} else if (pb_uplaod.getVisibility() == View.GONE) {
						home_bt_upload_cancel.setVisibility(View.VISIBLE);
						pb_uplaod.setVisibility(View.VISIBLE);
						// Ten full turns (3600 degrees) every 5000 ms about the button's centre,
						// restarting forever until the animation is set to null.
						myAnimation_Rotate = new RotateAnimation(0, +3600,
								Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.5f);

						myAnimation_Rotate.setDuration(5000);
						myAnimation_Rotate.setRepeatCount(Animation.INFINITE);
						myAnimation_Rotate
								.setRepeatMode(RotateAnimation.RESTART);
						home_bt_upload.setAnimation(myAnimation_Rotate);

					}
				}
			}
		});

	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Login reloads both lists, recomputes the red point, downloads the server data again
			// and refreshes the menu dialog when one was given.
			if (action.equals("com.brilalia.cuotibang.ACTION_LOGIN")) {
				wData.QueryAdeptTopicInfo(adeptSubjectNmae);
				wData.QueryNoAdeptTopicInfo(NoAdeptSubjectNmae);
				updataRedPoint();
				downloadData();
				if (menuDialog != null) {
					menuDialog.Updata();
				}
			} else if (action.equals("com.brilalia.cuotibang.ACTION_LOGOUT")) {
				wData.QueryAdeptTopicInfo(adeptSubjectNmae);
				wData.QueryNoAdeptTopicInfo(NoAdeptSubjectNmae);
				if (menuDialog != null) {
					menuDialog.Updata();
				}
				// Logout clears both static red-point flags without calling updataRedPoint, and
				// starts no download.
				ShowRedPoint.is_reviewToday = false;
				ShowRedPoint.is_homeMessage = false;

			} else if (action.equals("com.brilalia.cuotibang.ADD_WRONGTOPIC")) {
				// A newly added question resets the view to the unmastered tab and clears both
				// filters; NoDataTip runs from the query callbacks, not here.
				currShowView = 0;
				adeptSubjectNmae = "";
				NoAdeptSubjectNmae = "";
				wData.QueryAdeptTopicInfo(adeptSubjectNmae);
				wData.QueryNoAdeptTopicInfo(NoAdeptSubjectNmae);
			} else if (action.equals("UpdateVersionService.UPLOAD_COMPLETE_ONE")) {
				final int total = intent.getIntExtra("total", 0);
				final int currentUplaodCount = intent.getIntExtra(
						"currentUplaodCount", 0) + 1;
				// The bar works on a total*100 scale: 5% at start, 25% at 500 ms, 60% at 1500 ms,
				// then 40 per item. With total 3 that is max 300, then 15, 75, 180, then 220, 260
				// and 300 after items 1 to 3.
				pb_uplaod.setMax(total * 100);
				// Created inside onReceive, so the delayed steps below run on the thread that
				// delivers this broadcast.
				final Handler handler = new Handler();
				// The sender's count is shifted by one before this test, so 0 here means a sent
				// count of -1 and -1 here means a sent count of -2.
				if (currentUplaodCount == 0) {
					home_bt_upload_cancel.setVisibility(View.VISIBLE);
					pb_uplaod.setVisibility(View.VISIBLE);
					Animation myAnimation_Rotate = new RotateAnimation(0,
							+3600, Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					myAnimation_Rotate.setDuration(5000);
					myAnimation_Rotate.setRepeatCount(Animation.INFINITE);
					myAnimation_Rotate.setRepeatMode(RotateAnimation.RESTART);
					home_bt_upload.clearAnimation();
					home_bt_upload.setAnimation(myAnimation_Rotate);

					// total*5 is 5% of the max set above.
					pb_uplaod.setProgress(total * 5);

					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Guarded like the 60% step below, so the bar never moves backwards.
							if (pb_uplaod.getProgress() < total * 25) {
								pb_uplaod.setProgress(total * 25);
							}
						}
					}, 500);

					// 60% is the base that the per-item formula below adds to.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (pb_uplaod.getProgress() < total * 60) {
								pb_uplaod.setProgress(total * 60);
							}
						}
					}, 1500);

				} else if (currentUplaodCount == -1) {// 错题同步失败
					// Failure stops the spin and hides the bar and cancel button, ending in the
					// same state as a success.
					T.show(context, "错题同步失败,请重试", Toast.LENGTH_SHORT);
					home_bt_upload.setImageResource(R.drawable.synchronous);
					pb_uplaod.setVisibility(View.GONE);
					home_bt_upload_cancel.setVisibility(View.GONE);
					home_bt_upload.setAnimation(null);
				} else {
					// A count of k out of total gives 60% plus k 40ths of the remaining share; for
					// example, k=2 and total=4 gives 240+80=320 of 400.
					pb_uplaod.setProgress(total * 60 + currentUplaodCount * 40);
					// Only an exact match with total finishes; the 200 ms delay lets the full bar
					// show before it is hidden.
					if (currentUplaodCount == total) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								T.show(context, "错题已同步成功", Toast.LENGTH_SHORT);
								home_bt_upload
										.setImageResource(R.drawable.synchronous);
								pb_uplaod.setVisibility(View.GONE);
								home_bt_upload_cancel.setVisibility(View.GONE);
								home_bt_upload.setAnimation(null);
							}
						}, 200);

					}
				}

			}
		}
	};

	// 错题详情、拍照或相册返回后的回调
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Returning from the detail screen with RESULT_OK reloads both lists and the red point,
		// since a question may have changed there.
		case WRONGTOPIC_DETAIL:
			if (resultCode == Activity.RESULT_OK) {
				wData.QueryAdeptTopicInfo(adeptSubjectNmae);
				wData.QueryNoAdeptTopicInfo(NoAdeptSubjectNmae);
				updataRedPoint();
			}
			break;
		case TAKEPHOTO:

			if (resultCode == Activity.RESULT_OK) {
				// Must name the same file that the camera intent was told to write.
				String tpath = MyApplication.FILE_PATH_TEMP + "cuotibang.jpg";
				Intent intent = new Intent(getActivity(), CroperActivity2.class);
				intent.putExtra("wrongImage", tpath);
				startActivity(intent);
			}
			break;
		case IMAGE_CODE:
			if (resultCode == Activity.RESULT_OK) {
				try {
					// 获取图片路径
					Uri uri = data.getData();

					// Resolves the picked content Uri to a file path through the DATA column. A
					// null data Intent or a missing column throws, is caught below, and nothing
					// opens.
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = getActivity().managedQuery(uri, proj,
							null, null, null);
					if (cursor != null) {
						int column_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						// An empty cursor opens nothing.
						if (cursor.getCount() > 0 && cursor.moveToFirst()) {
							String path = cursor.getString(column_index);

							// 裁剪
							Intent intent = new Intent(getActivity(),
									CroperActivity2.class);
							intent.putExtra("wrongImage", path);
							startActivity(intent);

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			break;

		default:
			break;
		}
	}

	// 判断未掌握或者已掌握列表是否显示
	private void NoDataTip() {
		// Repaints the whole tab from currShowView: the highlighted tab, the visible list, the
		// empty tip and the subject label.
		if (currShowView == 1) {// 已掌握页面
			tv_adept.setBackgroundResource(R.drawable.adept_bg);
			tv_no_adept.setBackgroundResource(R.drawable.no_adept_bg);
			tv_adept.setTextColor(Color.parseColor("#ffffff"));
			tv_no_adept.setTextColor(Color.parseColor("#444444"));

			rv_adept.setVisibility(View.VISIBLE);
			rv_no_adept.setVisibility(View.GONE);

			if (adeptAdapter.getData().size() == 0) {
				ll_no_data.setVisibility(View.VISIBLE);
				tv_no_data_tip.setText("该科目下没有已掌握的错题哦");
			} else {
				ll_no_data.setVisibility(View.GONE);
			}

			// The label shows the current tab's own filter, so switching tabs also switches the
			// label.
			if (Common.empty(adeptSubjectNmae)) {
				tv_subject_name.setText("选择科目");
			} else {
				tv_subject_name.setText(adeptSubjectNmae);
			}

		} else {// 未掌握页面
			tv_adept.setBackgroundResource(R.drawable.no_adept_bg);
			tv_no_adept.setBackgroundResource(R.drawable.adept_bg);
			tv_adept.setTextColor(Color.parseColor("#444444"));
			tv_no_adept.setTextColor(Color.parseColor("#ffffff"));

			rv_adept.setVisibility(View.GONE);
			rv_no_adept.setVisibility(View.VISIBLE);

			if (noAdeptAdapter.getData().size() == 0) {
				ll_no_data.setVisibility(View.VISIBLE);
				tv_no_data_tip.setText("该科目下没有未掌握的错题哦");
			} else {
				ll_no_data.setVisibility(View.GONE);
			}

			if (Common.empty(NoAdeptSubjectNmae)) {
				tv_subject_name.setText("选择科目");
			} else {
				tv_subject_name.setText(NoAdeptSubjectNmae);
			}
		}
	}

	// 初始化popupwindow
	private void chooseSubject() {
		// 80dp wide and full height.
		View rootView = View.inflate(getActivity(), R.layout.popw_list, null);

		chooseSubject = new PopupWindow(rootView,
				DensityUtils.dp2px(getActivity(), 80), ViewGroup.LayoutParams.MATCH_PARENT);

		lv_data = (ListView) rootView.findViewById(R.id.lv_data);
		SubjectAdapter = new MianSubjectAdapter(getActivity());

		lv_data.setAdapter(SubjectAdapter);

		lv_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = "";
				// Row 0 yields an empty name; row n reads SubjectList[n-1], so the adapter's rows
				// must sit one ahead of that list.
				if (position != 0) {
					name = SubjectList.get(position - 1).getName();
				}

				// Only the current tab's filter changes; the other tab keeps its own.
				if (currShowView == 0) {
					NoAdeptSubjectNmae = name;
					wData.QueryNoAdeptTopicInfo(NoAdeptSubjectNmae);
					// For row 0 this sets an empty label; NoDataTip, run from the query's finish
					// callback, rewrites it.
					tv_subject_name.setText(NoAdeptSubjectNmae);
				} else {
					adeptSubjectNmae = name;
					wData.QueryAdeptTopicInfo(adeptSubjectNmae);
					tv_subject_name.setText(adeptSubjectNmae);
				}

				chooseSubject.dismiss();
			}
		});

		TextView tv_bottom = (TextView) rootView.findViewById(R.id.tv_bottom);
		// Opens subject editing; any changes appear the next time the popup opens, since
		// chooseSubjectShow queries again.
		tv_bottom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						CustomSubjectActivity.class);
				startActivity(intent);
				chooseSubject.dismiss();
			}
		});

		// Focusable, so the popup takes key input while shown.
		chooseSubject.setFocusable(true);
		chooseSubject.setOutsideTouchable(false);
		chooseSubject.setBackgroundDrawable(new BitmapDrawable());

	}

	// popupwindow显示
	private void chooseSubjectShow(View v) {

		// The subjects are queried again on every open, for the user's grade and id.
		if (SubjectInfoDAO == null) {
			SubjectInfoDAO = new SubjectInfoDAO(getActivity());
		}
		SubjectList = SubjectInfoDAO.querySubject(userInfo.gradeid,
				userInfo.userId);
		// On null, the adapter keeps its previous rows.
		if (SubjectList != null) {
			SubjectAdapter.getdata().clear();
			SubjectAdapter.getdata().addAll(SubjectList);
		}
		if (currShowView == 0) {
			// The adapter receives the current tab's filter name whichever tab is shown.
			SubjectAdapter.adeptSubjectNmae = NoAdeptSubjectNmae;
		} else {
			SubjectAdapter.adeptSubjectNmae = adeptSubjectNmae;
		}

		SubjectAdapter.notifyDataSetChanged();

		// Shown 22dp below the arrow icon.
		chooseSubject.showAsDropDown(v, 0,
				DensityUtils.dp2px(getActivity(), 22));
	}

	// 初始化列表卡片显示popwindow
	private void chooseStile() {
		View rootView = View.inflate(getActivity(),
				R.layout.pop_select_layoutstyle, null);

		chooseStyle = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		pop_iv_show_view_tip = (ImageView) rootView
				.findViewById(R.id.iv_show_view_tip);
		pop_tv_show_view_name = (TextView) rootView
				.findViewById(R.id.tv_show_view_name);

		// The popup offers the opposite of the current style.
		if (userInfo.viewStyle.equals("grid")) {
			set_ll_show_view_style("linear");
		} else if (userInfo.viewStyle.equals("linear")) {
			set_ll_show_view_style("grid");
		}

		rootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Switches both lists and the header, then saves the choice with userInfo.update
				// so onActivityCreated restores it next time.
				if (userInfo.viewStyle.equals("linear")) {
					set_ll_show_view_style_miam("grid");
					rv_adept.setLayoutManager(new GridLayoutManager(null, 3));
					rv_no_adept.setLayoutManager(new GridLayoutManager(null, 3));
					userInfo.viewStyle = "grid";
				} else if (userInfo.viewStyle.equals("grid")) {
					set_ll_show_view_style_miam("linear");
					rv_adept.setLayoutManager(new LinearLayoutManager(
							getActivity()));
					rv_no_adept.setLayoutManager(new LinearLayoutManager(
							getActivity()));
					userInfo.viewStyle = "linear";
				}

				userInfo.update();

				chooseStyle.dismiss();
			}
		});

		chooseStyle.setFocusable(true);
		chooseStyle.setOutsideTouchable(false);
		chooseStyle.setBackgroundDrawable(new BitmapDrawable());

	}

	// 悬浮按钮显示动画
	private void addShowanim() {
		// The views must be visible before the animation starts, or nothing is drawn.
		rl_mian_add.setVisibility(View.VISIBLE);
		iv_add_album.setVisibility(View.VISIBLE);
		iv_add_camera.setVisibility(View.VISIBLE);

		// Offsets come from the fab's measured width: the album icon moves left by w+gap and the
		// camera icon by 2w+gap. With w=112px and gap=20px (10dp at density 2), that is -132 and
		// -244.
		int w = fabbutton.getWidth();
		int gap = DensityUtils.dp2px(getActivity(), 10);

		Animation animationalbum = new TranslateAnimation(0,
				-(float) (w + gap), 0, 0);
		animationalbum.setDuration(300);// 动画时间毫秒数
		// containPoint reads this final offset back from the animation.
		animationalbum.setFillAfter(true);// 动画终止时停留在最后一帧，不然会回复到没有执行过的状态
		iv_add_album.setAnimation(animationalbum);

		Animation animationcamera = new TranslateAnimation(0,
				-(float) (w * 2 + gap), 0, 0);
		animationcamera.setDuration(300);// 动画时间毫秒数
		animationcamera.setFillAfter(true);// 动画终止时停留在最后一帧，不然会回复到没有执行过的状态
		iv_add_camera.setAnimation(animationcamera);

	}

	// 悬浮按钮隐藏动画
	private void addHledanim() {
		// The start offsets must equal addShowanim's end offsets, or the icons would jump before
		// sliding back.
		int w = fabbutton.getWidth();
		int gap = DensityUtils.dp2px(getActivity(), 10);

		Animation animationalbum = new TranslateAnimation(-(float) (w + gap), 0,
				0, 0);
		animationalbum.setDuration(300);// 动画时间毫秒数
		animationalbum.setFillAfter(false);// 动画终止时不停留在最后一帧
		iv_add_album.setAnimation(animationalbum);

		Animation animationcamera = new TranslateAnimation(-(float) (w * 2 + gap),
				0, 0, 0);
		animationcamera.setDuration(300);// 动画时间毫秒数
		animationcamera.setFillAfter(false);// 动画终止时不停留在最后一帧
		iv_add_camera.setAnimation(animationcamera);

		rl_mian_add.setVisibility(View.GONE);
		iv_add_album.setVisibility(View.GONE);
		iv_add_camera.setVisibility(View.GONE);
	}

	// 判断触摸点是否在view范围
	private boolean containPoint(View view, float x, float y) {
		// The view must already carry an animation, because getAnimation's result is used without
		// a check; both icons get one in addShowanim before the overlay can take a touch.
		Transformation trans = new Transformation();
		Animation anim = view.getAnimation();
		anim.getTransformation(view.getDrawingTime(), trans);
		Matrix matrix = trans.getMatrix();
		// The animation matrix is relative to the view's origin, so the point is made view-local,
		// inverse-mapped, then moved back into parent coordinates.
		int dx = view.getLeft(), dy = view.getTop();
		x -= dx;
		y -= dy;
		Matrix mat = new Matrix();
		// If the matrix cannot be inverted, the point is tested unchanged.
		if (matrix.invert(mat)) {
			float[] pointsSrc = new float[] { x, y };
			float[] pointsEnd = new float[] { 0, 0 };
			mat.mapPoints(pointsEnd, pointsSrc);
			x = pointsEnd[0] + dx;
			y = pointsEnd[1] + dy;
		}
		Rect rect = new Rect();
		// getHitRect gives bounds in the parent's coordinates, so the test matches only when the
		// icons sit directly in the overlay that received the touch.
		view.getHitRect(rect);
		return rect.contains((int) x, (int) y);
	}

	/**
	 * Sends a POST with the user's cookie and id and starts the review and point-bind downloads
	 * without waiting; each reply's data.list is handed to the matching wData update method.
	 */
	private void downloadData() {

		RequestParams params = new RequestParams();
		params.addHeader("Cookie", userInfo.Cookie);
		params.addBodyParameter("userId", userInfo.userId);

		CHttpUtils cHttpUtils = new CHttpUtils(getActivity()) {

			@Override
			public void RequestCallBackOk(Boolean isOk, JSONObject jsonObject) {

				if (isOk) {
					try {
						String data = jsonObject.getJSONObject("data")
								.getString("list");

						// Empty, "[]" and "[null]" lists are skipped, and wData is not called, so
						// the matching finish flag keeps its current value.
						if (!"[]".equals(data) && !"[null]".equals(data)
								&& !Common.empty(data)) {
							wData.UpdataWrongtopic(data);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}
		};
		cHttpUtils.execute(HttpRequest.HttpMethod.POST,
				getString(R.string.downWrongInfos2), params);

		// Reviews and point bindings are fetched in parallel with the wrong-topic download.
		reviewDownload();
		pointBindDownload();

	}

	private void reviewDownload() {
		RequestParams params = new RequestParams();
		params.addHeader("Cookie", userInfo.Cookie);
		params.addBodyParameter("userId", userInfo.userId);

		CHttpUtils cHttpUtils = new CHttpUtils(getActivity()) {

			@Override
			public void RequestCallBackOk(Boolean isOk, JSONObject jsonObject) {

				if (isOk) {
					try {
						String data = jsonObject.getJSONObject("data")
								.getString("list");
						// The same empty-list skip as the wrong-topic download; only a real list
						// reaches reviewUpdata, the source of reviewUpdataFinish.
						if (!"[]".equals(data) && !"[null]".equals(data)
								&& !Common.empty(data)) {
							wData.reviewUpdata(data);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}
		};
		cHttpUtils.execute(HttpRequest.HttpMethod.POST,
				getString(R.string.reviewDownload2), params);
	}

	private void pointBindDownload() {
		RequestParams params = new RequestParams();
		params.addHeader("Cookie", userInfo.Cookie);
		params.addBodyParameter("userId", userInfo.userId);

		CHttpUtils cHttpUtils = new CHttpUtils(getActivity()) {

			@Override
			public void RequestCallBackOk(Boolean isOk, JSONObject jsonObject) {

				if (isOk) {
					try {
						String data = jsonObject.getJSONObject("data")
								.getString("list");
						// Same skip; this data goes to pointBindUpdata and is not tied to either
						// finish flag here.
						if (!"[]".equals(data) && !"[null]".equals(data)
								&& !Common.empty(data)) {
							wData.pointBindUpdata(data);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}
		};
		cHttpUtils.execute(HttpRequest.HttpMethod.POST,
				getString(R.string.pointBindDownload2), params);

	}

	/**
	 * Sets the static review flag from the DAO's new-reply count, then asks the shared
	 * ShowRedPoint to redraw.
	 */
	void updataRedPoint() {
		if (wrongDao == null) {
			wrongDao = new WrongTopicInfo2DAO(context);
		}
		if (wrongDao.queryhasNewReplyCount() > 0) {
			ShowRedPoint.is_reviewToday = true;
		} else {
			ShowRedPoint.is_reviewToday = false;
		}
		ShowRedPoint.getPoint(context).updataRedPoint();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onActivityCreated; getActivity must still return the
		// activity here.
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page tracking must stay paired with onPageEnd in onPause under the same name.
		MobclickAgent.onPageStart("Wrong_title");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Wrong_title");
	}

}
