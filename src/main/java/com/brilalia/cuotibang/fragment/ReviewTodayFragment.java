/*
 * Shows the wrong-answer records that are due for review now, keeps a red-dot badge on the title
 * view in step with that list, and pushes changed records to the server after a review. The list
 * in listInfo is shared by the adapter, the click listener, the result handler and the broadcast
 * receiver. Each of these replaces or edits it and then calls notifyDataSetChanged so the list
 * view redraws. The fragment talks to the rest of the app through the string-action broadcasts
 * declared below: it sends some of them, receives others, and registers and unregisters its
 * receiver in onActivityCreated and onDestroy.
 */
package com.brilalia.cuotibang.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.activity.LoginActivity;
import com.brilalia.cuotibang.activity.WrongTopicInfoDetailActivity;
import com.brilalia.cuotibang.application.MyApplication;
import com.brilalia.cuotibang.dao.WrongTopicInfoDAO;
import com.brilalia.cuotibang.entity.WrongTopicInfo;
import com.brilalia.cuotibang.myenum.ReviewNodeEnum;
import com.brilalia.cuotibang.myenum.SubjectEnum;
import com.brilalia.cuotibang.util.DensityUtils;
import com.brilalia.cuotibang.util.T;
import com.brilalia.cuotibang.util.TimeUtils;
import com.brilalia.cuotibang.widget.BadgeView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ReviewTodayFragment extends Fragment {

	private BitmapUtils bitmapUtils;
	/**
	 * Indexed by a review node's order minus one, so order 1 maps to progress_1 and order 5 to
	 * progress_5; only orders 1 to 5 have an entry.
	 */
	private int[] nodeImage = {R.drawable.progress_1,R.drawable.progress_2,R.drawable.progress_3,R.drawable.progress_4,R.drawable.progress_5};
	private Context context;
	/**
	 * The adapter reads this field on every call rather than holding a copy, so assigning a new
	 * list and then notifying the adapter is enough to refresh the view.
	 */
	private List<WrongTopicInfo> listInfo = new ArrayList<WrongTopicInfo>();
	private WrongTopicInfoDAO wrongDao;
	/**
	 * Request code that onActivityResult matches to tell a return from the detail screen.
	 */
	private static final int SEEDETAIL = 1;
	private MyListAdapter myListAdapter;
	private SharedPreferences userSp;
	private static final int DATAISEMPT = 12;
	private TextView main_title2;
	private TextView redpoint_wrong;
	private RelativeLayout lm_rl_mineWB;
	private boolean hasReview;
	private MyApplication mApplication;
	private BadgeView titleBadgeView;//今日复习列表的小红点

	@ViewInject(R.id.today_lv)
	private ListView today_lv;
	protected static final String ACTION_UPDATA = "updata";
	protected static final String ACTION_DELETE = "delete";
	protected static final String ACTION_SHOW_TODAY_POINT = "today_show_point";
	protected static final String ACTION_REQUEST_DISMIS_TODAY_POINT = "today_request_dismis_point";
	protected static final String ACTION_REQUEST_TODAY_POINT = "today_request_point";
	protected static final String ACTION_LOGOUT = "logout";
	protected static final String ACTION_LOGIN = "login";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_todat_review, container, false);
		ViewUtils.inject(this, rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		bitmapUtils = new BitmapUtils(context);
		wrongDao = new WrongTopicInfoDAO(context);
		userSp = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// Records whose review time has been reached by this moment are the ones loaded as due
		// today.
		long currentTime = Calendar.getInstance().getTimeInMillis();
		// The receiver is registered before the list loads and before titleBadgeView is created. A
		// broadcast that arrives before the badge is made below would reach a null titleBadgeView.
		registerBoradcastReceiver();
		listInfo = wrongDao.findNeedReview(currentTime);
		today_lv.setOnItemClickListener(new MyItemClickListener());
		myListAdapter = new MyListAdapter();
		today_lv.setAdapter(myListAdapter);
		
		// These views are looked up in the hosting activity's layout, not in this fragment's root
		// view, so they exist only if the activity provides them.
		main_title2 = (TextView)getActivity().findViewById(R.id.main_title2);
		redpoint_wrong = (TextView)getActivity().findViewById(R.id.redpoint_wrong);//这个小红点展示在curtain中我的错题本
		lm_rl_mineWB = (RelativeLayout)getActivity().findViewById(R.id.lm_rl_mineWB);
		
		mApplication = (MyApplication) getActivity().getApplication();
		hasReview = mApplication.isHasReview();
		 titleBadgeView = new BadgeView(getActivity(),main_title2);
		 titleBadgeView.setBackgroundResource(R.drawable.red_point);//设置小图标的背景
		 titleBadgeView.setTextSize(4);
		 // Both offsets are given in dp and converted to pixels: 50 dp across and 9 dp down from
		 // the title view.
		 titleBadgeView.setBadgeMargin(DensityUtils.dp2px(context, 50), DensityUtils.dp2px(context, 9));//设置小图标偏移量
		 
			// Asks whoever owns the red-dot state to report it. A reply of ACTION_SHOW_TODAY_POINT
			// makes the receiver below show the badge.
			Intent intent = new Intent();
			intent.setAction(ACTION_REQUEST_TODAY_POINT);//去刷新小红点的状态
			getActivity().sendBroadcast(intent);
	}

	/**
	 * Always reports at least one row, so an empty list still shows a single placeholder row.
	 */
	private class MyListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			if (listInfo.size() == 0) {
				// The list is disabled while it holds only the placeholder, so that row cannot be
				// clicked and no position is passed to the detail screen.
				today_lv.setEnabled(false);
			} else {
				today_lv.setEnabled(true);
			}
			return listInfo.size() != 0 ? listInfo.size() : 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View root;
			if (listInfo.size() == 0) {
				// Placeholder row for the empty case; position is ignored here because getCount
				// returned 1.
				root = View.inflate(context, R.layout.item_todayreview_black, null);
			} else {
				WrongTopicInfo wrongTopicInfo = listInfo.get(position);
				root = View.inflate(context, R.layout.item_review_list, null);
				TextView review_tv_subject = (TextView) root.findViewById(R.id.review_tv_subject);
				TextView review_tv_createTime = (TextView) root.findViewById(R.id.review_tv_createTime);
				ImageView review_photo = (ImageView) root.findViewById(R.id.review_photo);
				ImageView review_nodePhoto = (ImageView) root.findViewById(R.id.review_nodePhoto);

				review_tv_subject.setText(SubjectEnum.instanceOf(wrongTopicInfo.getSubject()).getText());
				review_tv_createTime.setText(TimeUtils.convertTime(wrongTopicInfo.getCreateTime()));
				// Photos are read from external storage as cuotibang/photo/<photoId>.jpg, and
				// BitmapUtils loads the file into the image view.
				File photoFile = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/cuotibang/photo",
						wrongTopicInfo.getPhotoId() + ".jpg");

				bitmapUtils.display(review_photo, photoFile.getAbsolutePath());
				review_nodePhoto.setImageResource(nodeImage[ReviewNodeEnum.instanceOf(wrongTopicInfo.getReviewNode())
						.getOrder() - 1]);

			}
			return root;
		}

	}

	private class MyItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The login flag lives in the user_info preferences. Without it the user is sent to
			// the login screen instead of the detail screen.
			boolean isLogin = userSp.getBoolean("isLogin", false);
			if (!isLogin) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				T.show(context, "请先登录", Toast.LENGTH_SHORT);
				getActivity().startActivity(intent);
			} else {
				Intent intent = new Intent(context, WrongTopicInfoDetailActivity.class);
				Bundle bundle = new Bundle();
				// The whole due list is handed over together with the clicked position, so the
				// detail screen can move through every due record, not just the one that was
				// tapped.
				bundle.putSerializable("infoList", (Serializable) listInfo);
				intent.putExtras(bundle);
				intent.putExtra("position", position);
				intent.putExtra("needAddRevieNode", true);
				// Started from the fragment rather than the activity, so the result comes back to
				// this fragment's onActivityResult.
				ReviewTodayFragment.this.startActivityForResult(intent, SEEDETAIL);
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the request code is checked; resultCode and data are not read, so the reload runs
		// however the detail screen was closed.
		switch (requestCode) {
		case SEEDETAIL:
			long currentTime = Calendar.getInstance().getTimeInMillis();
			// The list is queried again because reviewing a record in the detail screen can move
			// its next review time past now and drop it from the due set.
			listInfo = wrongDao.findNeedReview(currentTime);
			if (listInfo.size() <= 0) {
				T.show(context, "不错噢，今天的复习内容全部搞定了！", Toast.LENGTH_SHORT);
				hideRedPoint();
			}
			myListAdapter.notifyDataSetChanged();

			Intent intent = new Intent();
			// This fragment also registers ACTION_UPDATA, but its receiver has no branch for it,
			// so here the broadcast only affects other receivers.
			intent.setAction(ACTION_UPDATA);
			getActivity().sendBroadcast(intent);

			// Every record the DAO reports as changed is posted to the server separately, each
			// with its own HttpUtils instance.
			List<WrongTopicInfo> infoListChanged = wrongDao.findAllChanged();
			for (WrongTopicInfo wrongTopicInfo : infoListChanged) {
				HttpUtils http = new HttpUtils();
				RequestParams params = new RequestParams();
				// The session cookie saved under Set-Cookie is replayed, and an empty string is
				// sent when none is stored.
				String cookie = userSp.getString("Set-Cookie", "");
				params.addHeader("Cookie", cookie);
				params.addHeader("Requested-With", "Terminal");

				params.addBodyParameter("wrongTopicId", wrongTopicInfo.getId());//更新错题信息
				params.addBodyParameter("userId", wrongTopicInfo.getUserId());
				String wrongType = wrongTopicInfo.getWrongType();
				// wrongType is left out when it is empty or holds the literal text "null".
				if (!TextUtils.isEmpty(wrongType) && !"null".equals(wrongType)) {
					params.addBodyParameter("wrongType", wrongType);
				}
				params.addBodyParameter("remark", wrongTopicInfo.getRemark());
				params.addBodyParameter("isEmphasis", wrongTopicInfo.isEmphasis() + "");
				params.addBodyParameter("isQuestion", wrongTopicInfo.isQuestion() + "");
				params.addBodyParameter("relativeQuestionId", wrongTopicInfo.getRelativedQuestionId());
				params.addBodyParameter("reviewNode", wrongTopicInfo.getReviewNode());
				params.addBodyParameter("reviewCount", wrongTopicInfo.getReviewCount() + "");
				params.addBodyParameter("nextReviewTime", wrongTopicInfo.getNextReviewTime() + "");

				// Both callbacks are empty, so the outcome of the post is not used and nothing
				// changes locally after it succeeds or fails.
				http.send(HttpRequest.HttpMethod.POST, getString(R.string.syncWrongInfos), params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}

				});
			}

			break;

		default:
			break;
		}
	}

	/**
	 * 注册广播接收器
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_UPDATA);
		myIntentFilter.addAction(ACTION_DELETE);
		myIntentFilter.addAction(ACTION_SHOW_TODAY_POINT);
		myIntentFilter.addAction(ACTION_REQUEST_DISMIS_TODAY_POINT);
		myIntentFilter.addAction(ACTION_REQUEST_TODAY_POINT);
		myIntentFilter.addAction(ACTION_LOGOUT);
		myIntentFilter.addAction(ACTION_LOGIN);
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	
	/**
	 * Hides the local badge and then broadcasts a dismiss request so that other red dots can be
	 * hidden as well.
	 */
	private void hideRedPoint(){
		if (titleBadgeView.isShown()) {
			titleBadgeView.hide();
		}
		Intent intent = new Intent();
		intent.setAction(ACTION_REQUEST_DISMIS_TODAY_POINT);//去隐藏小红点
		getActivity().sendBroadcast(intent);
	}
	
	/**
	 * Shows the local badge and then broadcasts ACTION_REQUEST_TODAY_POINT, the same request sent
	 * on start-up.
	 */
	private void showRedPoint(){
		if (!titleBadgeView.isShown()) {
			titleBadgeView.show();
		}
		
		Intent intent = new Intent();
		intent.setAction(ACTION_REQUEST_TODAY_POINT);//去显示小红点
		getActivity().sendBroadcast(intent);
	}
	
	/**
	 * Handles one action per broadcast. The show, logout and unmatched-delete cases return early,
	 * and a delete that removes an entry falls through to the login check, which does not match.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ACTION_SHOW_TODAY_POINT)) {//判断当前小红点是否可见
				if (!titleBadgeView.isShown()) {
					titleBadgeView.show();
				}
				return;
			}
			if (action.equals(ACTION_LOGOUT)) {//退出时清空列表
				if (listInfo.size() != 0) {
					// A new empty list is assigned instead of clearing the old one in place.
					listInfo = new ArrayList<WrongTopicInfo>();
				}
				if (myListAdapter != null) {
					myListAdapter.notifyDataSetChanged();
				}
				hideRedPoint();
				return;
			}
			if (action.equals(ACTION_DELETE)) {
				WrongTopicInfo wInfo = null;
				for (WrongTopicInfo info : listInfo) {
					// Entries are matched by record id against the deleteId extra, and only the
					// first match is removed. If no entry matches, nothing is redrawn.
					if (info.getId().equals(intent.getStringExtra("deleteId"))) {
						wInfo = info;
						break;
					}
				}
				if(wInfo != null){
					listInfo.remove(wInfo);
					if(myListAdapter != null){
						myListAdapter.notifyDataSetChanged();
					}
					// Removing the last due record hides the red dot, in the same way that
					// finishing every review does in onActivityResult.
					if(listInfo.size() == 0){
						hideRedPoint();
					}
				}else return;
			}
			if(action.equals(ACTION_LOGIN)){
				long currentTime = Calendar.getInstance().getTimeInMillis();
				// Uses the receiver's context parameter, which shadows the field, to build a new
				// DAO before reloading the due list for the user who just logged in.
				wrongDao = new WrongTopicInfoDAO(context);
				listInfo = wrongDao.findNeedReview(currentTime);
				if(myListAdapter != null){
					myListAdapter.notifyDataSetChanged();
				}
				if(listInfo.size() > 0){
					showRedPoint();
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerBoradcastReceiver in onActivityCreated, so the receiver is active
		// from activity creation until the fragment is destroyed.
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}

}
