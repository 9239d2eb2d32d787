/*
 * Shows a swipeable, zoomable gallery of wrong-question photos passed in by the launching Intent,
 * and lets the user add a note, pick an error type, flag, inspect and delete the current one. The
 * list and starting index arrive as extras. The ViewPager adapter builds one PhotoView page per
 * entry, and each selected page goes through setData, which refreshes the bar texts, bumps the
 * review count once an hour has passed and, when asked, advances the review node once per entry.
 * The static position and the field wrongTopicInfo together name the current entry, which the
 * click handlers and popups act on. Edits are written back through WrongTopicInfoDAO with the
 * change flag set; deletion also removes the photo file, posts to a server endpoint and picks a
 * new current entry.
 */
package com.brilalia.cuotibang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.dao.AnswerInfoDAO;
import com.brilalia.cuotibang.dao.QuestionInfoDAO;
import com.brilalia.cuotibang.dao.WrongTopicInfoDAO;
import com.brilalia.cuotibang.entity.WrongTopicInfo;
import com.brilalia.cuotibang.myenum.ReviewNodeEnum;
import com.brilalia.cuotibang.myenum.SubjectEnum;
import com.brilalia.cuotibang.myenum.WrongTypeEnum;
import com.brilalia.cuotibang.photoview.PhotoView;
import com.brilalia.cuotibang.photoview.PhotoViewAttacher;
import com.brilalia.cuotibang.util.DensityUtils;
import com.brilalia.cuotibang.util.ScreenUtils;
import com.brilalia.cuotibang.util.T;
import com.brilalia.cuotibang.util.TimeUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Popup windows are built lazily on first use. The note, detail and delete popups toggle the
 * screen dimming when shown, and toggle it back from their dismiss listeners, so each show is
 * paired with one dismiss.
 */
public class WrongTopicInfoDetailActivity extends Activity implements View.OnClickListener {
	/**
	 * Request code for the consult screen; a RESULT_OK answer marks the current entry as asked.
	 */
	private static final int ASK_QUESTION = 1;
	/**
	 * Result code returned instead of RESULT_OK when deleting removes the last entry, so the
	 * caller can tell the list is now empty.
	 */
	private static final int DATAISEMPT = 12;
	/**
	 * Index of the shown entry in list. It is set on create, on page selection and after deletion,
	 * and setData reads it for the page counter.
	 */
	public static int position = 0;
	/**
	 * Read when a scroll settles; while true, the activity closes as soon as any swipe comes to
	 * rest.
	 */
	public static boolean isFirst = false;
	/**
	 * True only while the selected page is the last entry in list.
	 */
	public static boolean isLast = false;
	/**
	 * Copied from the needAddRevieNode extra at creation.
	 */
	public static boolean needToast = false;
	private RelativeLayout rLayout_top;
	private RelativeLayout rLayout_bottom;
	private View view;
	private Context context;
	private ViewPager vp;
	private MyVpAdapter myVpAdapter;
	private List<WrongTopicInfo> list;
	private BitmapUtils bitmapUtils;
	private WrongTopicInfo wrongTopicInfo;
	private PopupWindow popupOther;
	private TextView hint_emphasis;
	private ImageView detail_other;
	private PopupWindow popupNote;
	private EditText detail_addnote_note;
	private WrongTopicInfoDAO wrongDao;
	private PopupWindow popupDelete;
	private PopupWindow popupDetail;
	private TextView detail_grade;
	private TextView detail_subject;
	private TextView detail_createTime;
	private TextView detail_reviewNode;
	private TextView detail_nextReviewTime;
	private PopupWindow popupWrongType;
	private TextView detail_remark;
	private TextView detail_reviewCount;
	private SharedPreferences userSp;
	private Button btn_select_wrongtype;
	private TextView detail_per;
	private AnswerInfoDAO answerDao;
	private QuestionInfoDAO questionDao;
	private ImageView lLayout_back;
	private Button detail_answer;
	/**
	 * Entries whose review node has already been advanced in this visit. The check uses
	 * List.contains, so WrongTopicInfo equality decides what counts as already done.
	 */
	private List<WrongTopicInfo> needRemoveList = new ArrayList<WrongTopicInfo>();
	/**
	 * When true, setData advances the review node of every entry that gets shown, at most once
	 * each.
	 */
	private boolean needAddRevieNode;
	/**
	 * Page index at which the current drag began. It decides whether a settled swipe refreshes the
	 * adapter and which page getItemPosition rebuilds.
	 */
	private int curPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_vp_img);
		context = this;
		initView();
		wrongDao = new WrongTopicInfoDAO(context);
		answerDao = new AnswerInfoDAO(context);
		questionDao = new QuestionInfoDAO(context);
		bitmapUtils = new BitmapUtils(this);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Holds the stored Set-Cookie value that the delete request sends.
		userSp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		needAddRevieNode = extras.getBoolean("needAddRevieNode", false);
		needToast = needAddRevieNode;
		// The launching Intent must carry extras with this list and an index inside it; otherwise
		// list.get below throws.
		list = (List<WrongTopicInfo>) extras.getSerializable("infoList");
		int intent_position = intent.getIntExtra("position", 0);
		position = intent_position;
		// setData runs before the adapter exists, which is why setData checks myVpAdapter for null
		// before notifying it.
		wrongTopicInfo = list.get(position);
		// 更新界面
		setData(wrongTopicInfo);

		// Gap between pages, in pixels.
		vp.setPageMargin(30);
		myVpAdapter = new MyVpAdapter();
		vp.setAdapter(myVpAdapter);
		vp.setCurrentItem(intent_position);

	}

	/**
	 * Whether the top and bottom bars were last animated out; each photo tap flips it.
	 */
	private boolean isHide = false;

	private void initView() {
		rLayout_top = (RelativeLayout) findViewById(R.id.rLayout_top);
		rLayout_bottom = (RelativeLayout) findViewById(R.id.rLayout_bottom);
		vp = (ViewPager) findViewById(R.id.vp);
		detail_other = (ImageView) findViewById(R.id.detail_other);
		detail_other.setOnClickListener(this);
		lLayout_back = (ImageView) findViewById(R.id.lLayout_back);
		lLayout_back.setOnClickListener(this);
		btn_select_wrongtype = (Button) findViewById(R.id.btn_select_wrongtype);
		btn_select_wrongtype.setOnClickListener(this);
		detail_answer = (Button) findViewById(R.id.detail_answer);
		detail_reviewCount = (TextView) findViewById(R.id.detail_reviewCount);
		detail_remark = (TextView) findViewById(R.id.detail_remark);
		detail_remark.setMovementMethod(ScrollingMovementMethod.getInstance());
		detail_per = (TextView) findViewById(R.id.detail_per);
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Qualified with the class name because the callback parameter hides the static
				// field.
				WrongTopicInfoDetailActivity.position = position;
				wrongTopicInfo = list.get(position);
				setData(wrongTopicInfo);
				// 滑到最后一条时标记isLast
				if (position == list.size() - 1) {
					isLast = true;
				} else {
					isLast = false;
				}

			}

			@Override
			public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Remember the page the drag started from, so the idle state below can tell
				// whether the page actually changed.
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					curPage = position;
				}
				// isFirst时，滑动停止后关闭当前页
				if (state == ViewPager.SCROLL_STATE_IDLE && isFirst == true) {
					finish();
				}
				// A swipe that ended on another page calls notifyDataSetChanged. The adapter then
				// asks getItemPosition for each page, and only the page tagged with curPage is
				// rebuilt. Example: swiping from page 2 to page 3 rebuilds page 2.
				if (state == ViewPager.SCROLL_STATE_IDLE && (curPage != position)) {
					if (myVpAdapter != null) {
						myVpAdapter.notifyDataSetChanged();
					}
				}

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the consult request is handled; data must be non-null when its result is RESULT_OK.
		switch (requestCode) {
		case ASK_QUESTION:
			// After a question is asked, setData switches the answer button to show the answer
			// count and to open the consult screen without waiting for a result.
			if (resultCode == Activity.RESULT_OK) {
				wrongTopicInfo.setQuestion(true);
				wrongTopicInfo.setRelativedQuestionId(data.getStringExtra("relativedQuestionId"));
				// 更新界面
				setData(wrongTopicInfo);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back returns RESULT_OK with an empty Intent, the same result as the back icon.
		Intent intent = new Intent();
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * 根据错题信息，更新界面内容
	 */
	public void setData(WrongTopicInfo topicInfo) {
		// This text is set again further down after the review count may have been incremented.
		detail_reviewCount.setText("已复习" + topicInfo.getReviewCount() + "次");
		String remark = topicInfo.getRemark();
		detail_remark.scrollTo(0, 0);
		// An empty remark and the literal text "null" both count as having no note, so the
		// placeholder hint is shown.
		if (!TextUtils.isEmpty(remark) && !"null".equals(remark)) {
			topicInfo.setRemark(remark);
			detail_remark.setText(remark);
		} else {
			detail_remark.setText("点击右上角...添加笔记");
		}
		// The counter is 1-based: position 0 in a list of 5 shows "1 / 5".
		detail_per.setText((position + 1) + " / " + list.size());
		// Entries already asked about show the answer count that AnswerInfoDAO returns for the
		// related question id. Others show an ask button, started for result so that
		// onActivityResult can mark the entry as asked.
		if (topicInfo.isQuestion()) {
			detail_answer.setText(answerDao.queryAnswerNum(topicInfo.getRelativedQuestionId()) + " 回答");
			detail_answer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(WrongTopicInfoDetailActivity.this, ConsultTeacherActivity.class);
					intent.putExtra("id", topicInfo.getId());
					startActivity(intent);
				}
			});
		} else {
			detail_answer.setText(" 提问");
			detail_answer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ConsultTeacherActivity.class);
					// This listener reads wrongTopicInfo when it is clicked, not the topicInfo
					// passed to setData.
					intent.putExtra("id", wrongTopicInfo.getId());
					startActivityForResult(intent, ASK_QUESTION);
				}
			});
		}
		// 错在哪
		String wrongType = wrongTopicInfo.getWrongType();
		// The error type is stored as a WrongTypeEnum constant name and is mapped to its display
		// text here.
		if (!TextUtils.isEmpty(wrongType) && !"null".equals(wrongType)) {
			btn_select_wrongtype.setText(WrongTypeEnum.instanceOf(wrongType).getText());
		} else {
			btn_select_wrongtype.setText("怎么错的?");
		}
		// One hour is 3,600,000 ms. If the last review was at 10:00 and it is now 10:30, nothing
		// changes. At 11:05 the count goes up by one, the time is stamped, the entry is saved and
		// the pager is refreshed.
		long lastReviewTime = wrongTopicInfo.getLastReviewTime();
		long time = Calendar.getInstance().getTimeInMillis();
		// 如果上次的复习时间大于1个小时，就增加一次复习次数
		if (TextUtils.isEmpty(String.valueOf(lastReviewTime)) || (lastReviewTime + 60 * 60 * 1000 < time)) {
			wrongTopicInfo.setReviewCount(wrongTopicInfo.getReviewCount() + 1);
			wrongTopicInfo.setLastReviewTime(time);
			wrongTopicInfo.setChange(true);
			wrongDao.update(wrongTopicInfo);
			if (myVpAdapter != null) {
				myVpAdapter.notifyDataSetChanged();
			}
		}
		detail_reviewCount.setText("已复习 " + wrongTopicInfo.getReviewCount() + " 次");
		// 需要推进复习节点时，每条只推进一次
		if (needAddRevieNode && !needRemoveList.contains(topicInfo)) {
			System.out.println("before:=====" + DateFormat.format("yyyy-MM-dd kk:mm", topicInfo.getNextReviewTime()).toString());
			// Looks up the current node, stores the name of the node after it, and sets the next
			// review time to now plus that next node's day count.
			int days = ReviewNodeEnum.instanceOf(topicInfo.getReviewNode()).getDays();
			int order = ReviewNodeEnum.instanceOf(topicInfo.getReviewNode()).getOrder();
			ReviewNodeEnum currentNode = ReviewNodeEnum.instanceOf(topicInfo.getReviewNode());
			// 获取下一个复习节点
			topicInfo.setReviewNode(ReviewNodeEnum.getNextNode(currentNode).name());
			// The 24L keeps the product in long arithmetic. For example, 2 days gives 172,800,000
			// ms, and 30 days gives 2,592,000,000 ms, which is above the int maximum of
			// 2,147,483,647.
			int nextDays = ReviewNodeEnum.getNextNode(currentNode).getDays();
			// 把下一个复习节点转换为时间偏移量
			long addTime = nextDays * 24L * 60 * 60 * 1000;
			// 把这个偏移量加到当前时间中
			topicInfo.setNextReviewTime(Calendar.getInstance().getTimeInMillis() + addTime);
			topicInfo.setChange(true);
			wrongDao.update(topicInfo);
			System.out.println("after:----" + DateFormat.format("yyyy-MM-dd kk:mm", topicInfo.getNextReviewTime()).toString());
			// Recorded so that swiping back to the same entry during this visit does not advance
			// it a second time.
			needRemoveList.add(topicInfo);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lLayout_back:
			Intent intent = new Intent();
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		case R.id.detail_other:
			// Built on first click only; every later click toggles the same window.
			if (popupOther == null) {
				initOther();
			}
			if (popupOther.isShowing()) {
				popupOther.dismiss();
			} else {
				// Refresh the label from the current flag each time before showing.
				boolean emphasis = wrongTopicInfo.isEmphasis();
				if (emphasis) {
					hint_emphasis.setText("取消重点");
				} else {
					hint_emphasis.setText("标记重点");
				}
				// A negative y offset equal to the anchor's height lifts the drop-down so its top
				// lines up with the icon's top instead of sitting below it.
				popupOther.showAsDropDown(detail_other, 0, -detail_other.getHeight());
			}
			break;
		case R.id.btn_select_wrongtype:
			if (popupWrongType == null) {
				initWrongType();
			}
			if (popupWrongType.isShowing()) {
				popupWrongType.dismiss();
			} else {
				// Anchored to the bottom-left of the window.
				popupWrongType.showAtLocation(btn_select_wrongtype, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
			}
			break;
		case R.id.detail_addnote_cancel:
			popupNote.dismiss();
			break;
		case R.id.detail_addnote_save:
			// Whitespace-only input is trimmed to empty and rejected with a toast, and the note
			// popup stays open.
			String remark = detail_addnote_note.getText().toString().trim();
			if (TextUtils.isEmpty(remark)) {
				T.show(context, "内容不能为空", Toast.LENGTH_SHORT);
			} else {
				wrongTopicInfo.setRemark(remark);
				detail_remark.setText(remark);
				wrongTopicInfo.setChange(true);
				wrongDao.update(wrongTopicInfo);
				T.show(context, "保存成功", Toast.LENGTH_SHORT);
				popupNote.dismiss();
			}
			break;
		case R.id.detail_delete_cancel:
			popupDelete.dismiss();
			break;
		case R.id.detail_delete_delete:
			// The photo id is read before the DAO delete so the image file can still be located.
			String photoId = wrongTopicInfo.getPhotoId();
			wrongDao.delete(wrongTopicInfo);
			// Same path scheme the pager uses to load photos: external storage
			// /cuotibang/photo/<photoId>.jpg.
			File file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/cuotibang/photo", photoId + ".jpg");
			if (file.exists()) {
				// 提问过的错题不删除图片
				if (!wrongTopicInfo.isQuestion())
					file.delete();
			}
			// Removes by the static position. wrongTopicInfo still refers to the removed entry,
			// and its id is sent in the request below.
			list.remove(position);
			// 向服务器发送删除请求
			HttpUtils http = new HttpUtils();
			// The request sends the stored cookie, a Requested-With header and the entry id. Both
			// callbacks are empty, so the local delete stands whatever the server replies.
			RequestParams params = new RequestParams();
			String Cookie = userSp.getString("Set-Cookie", "");
			params.addHeader("Cookie", Cookie);
			params.addHeader("Requested-With", "Terminal");
			params.addBodyParameter("wrongTopicId", wrongTopicInfo.getId());
			http.send(HttpRequest.HttpMethod.POST, getString(R.string.removeWrong), params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
				}

				@Override
				public void onFailure(HttpException error, String msg) {
				}
			});
			// Deleting the last remaining entry closes the screen with DATAISEMPT instead of
			// RESULT_OK.
			if (list.size() == 0) {
				setResult(DATAISEMPT);
				finish();
			} else if (list.size() == 1) {
				// With one entry left, the only valid index is 0.
				position = 0;
				wrongTopicInfo = list.get(position);
				setData(wrongTopicInfo);
			} else {
				// 删掉之后的当前位置，会变成下一条，所以position也要避免越界：删的是最后一条时退到新的最后一条
				position = Math.min(position, list.size() - 1);
				// Example: with 4 entries, deleting index 3 leaves 3 and min(3, 2) gives 2.
				// Deleting index 1 keeps index 1, which now holds the former third entry.
				wrongTopicInfo = list.get(position);
				setData(wrongTopicInfo);
			}
			// Refreshing the adapter makes getCount reflect the shorter list.
			if (myVpAdapter != null) {
				myVpAdapter.notifyDataSetChanged();
			}
			popupDelete.dismiss();
			break;
		case R.id.other_item_1:
			// The toast is chosen from the value before the flip below.
			boolean emphasis = wrongTopicInfo.isEmphasis();
			if (emphasis) {
				T.show(context, "已取消标记重点", Toast.LENGTH_SHORT);
			} else {
				T.show(context, "已标记为重点", Toast.LENGTH_SHORT);
			}
			wrongTopicInfo.setChange(true);
			wrongTopicInfo.setEmphasis(!emphasis);
			wrongDao.update(wrongTopicInfo);
			popupOther.dismiss();
			break;
		case R.id.other_item_2:
			if (popupNote == null) {
				initNote();
			}
			// Pre-fills the editor with the existing note and puts the caret at its end; a missing
			// or "null" note gives an empty editor.
			String currentRemark = wrongTopicInfo.getRemark();
			if (!TextUtils.isEmpty(currentRemark) && !"null".equals(currentRemark)) {
				detail_addnote_note.setText(currentRemark);
				detail_addnote_note.setSelection(currentRemark.length());
			} else {
				detail_addnote_note.setText("");
			}
			popupOther.dismiss();
			// 屏幕变灰
			ScreenUtils.toggleScreenBackground(this);
			// The menu popup is dismissed before dimming. It has no dismiss listener, so it does
			// not toggle the dimming itself.
			popupNote.showAtLocation(btn_select_wrongtype, Gravity.CENTER, 0, 0);
			break;
		case R.id.other_item_3:
			if (popupDetail == null) {
				initDetail();
			}
			// Grade is a fixed literal, not read from the entry; the other fields are refilled
			// from the current entry on every show.
			detail_grade.setText("初三");
			String subject = wrongTopicInfo.getSubject();
			String text = SubjectEnum.instanceOf(subject).getText();
			detail_subject.setText(text);
			detail_createTime.setText(TimeUtils.formatTime(wrongTopicInfo.getCreateTime(), "yyyy.MM.dd"));
			detail_reviewNode.setText(ReviewNodeEnum.instanceOf(wrongTopicInfo.getReviewNode()).getText());
			detail_nextReviewTime.setText(TimeUtils.formatTime(wrongTopicInfo.getNextReviewTime(), "yyyy.MM.dd"));
			popupOther.dismiss();
			// 屏幕变灰
			ScreenUtils.toggleScreenBackground(this);
			popupDetail.showAtLocation(btn_select_wrongtype, Gravity.CENTER, 0, 0);
			break;
		case R.id.other_item_4:
			if (popupDelete == null) {
				initDelete();
			}
			// 屏幕变灰
			ScreenUtils.toggleScreenBackground(this);
			// Dim first, then show. The delete popup's dismiss listener toggles the dimming back.
			popupDelete.showAtLocation(btn_select_wrongtype, Gravity.CENTER, 0, 0);
			popupOther.dismiss();
			break;
		case R.id.other_item_5:
			popupOther.dismiss();
			break;

		// Each of the first six options stores one WrongTypeEnum name through selectWrongType; the
		// seventh only closes the popup.
		case R.id.wrongtype_1:
			selectWrongType(WrongTypeEnum.CHECK_ERROR.name());
			popupWrongType.dismiss();
			break;
		case R.id.wrongtype_2:
			selectWrongType(WrongTypeEnum.BLURRY_MEMORY.name());
			popupWrongType.dismiss();
			break;
		case R.id.wrongtype_3:
			selectWrongType(WrongTypeEnum.CALCULATE_ERROR.name());
			popupWrongType.dismiss();
			break;
		case R.id.wrongtype_4:
			selectWrongType(WrongTypeEnum.THINK_ERROR.name());
			popupWrongType.dismiss();
			break;
		case R.id.wrongtype_5:
			selectWrongType(WrongTypeEnum.CARELESS.name());
			popupWrongType.dismiss();
			break;
		case R.id.wrongtype_6:
			selectWrongType(WrongTypeEnum.OTHER.name());
			popupWrongType.dismiss();
			break;
		case R.id.wrongtype_7:
			popupWrongType.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Persists the chosen type and relabels the button with the same enum mapping setData uses.
	 */
	private void selectWrongType(String type) {
		wrongTopicInfo.setWrongType(type);
		wrongTopicInfo.setChange(true);
		wrongDao.update(wrongTopicInfo);
		btn_select_wrongtype.setText(WrongTypeEnum.instanceOf(type).getText());
	}

	/**
	 * 初始化other的popupWindow
	 */
	private void initOther() {
		// Menu items route clicks back to this activity's onClick; hint_emphasis is kept so its
		// label can change before each show.
		View rootView = View.inflate(context, R.layout.item_detail_other, null);
		View other_item_1 = rootView.findViewById(R.id.other_item_1);
		other_item_1.setOnClickListener(this);
		hint_emphasis = (TextView) rootView.findViewById(R.id.hint_emphasis);
		View other_item_2 = rootView.findViewById(R.id.other_item_2);
		other_item_2.setOnClickListener(this);
		View other_item_3 = rootView.findViewById(R.id.other_item_3);
		other_item_3.setOnClickListener(this);
		View other_item_4 = rootView.findViewById(R.id.other_item_4);
		other_item_4.setOnClickListener(this);
		View other_item_5 = rootView.findViewById(R.id.other_item_5);
		other_item_5.setOnClickListener(this);
		// The width is fixed in dp and converted to pixels for the device.
		popupOther = new PopupWindow(rootView, DensityUtils.dp2px(context, 170), ViewGroup.LayoutParams.WRAP_CONTENT);
		// A focusable popup with a background set receives key events, so Back closes it.
		popupOther.setFocusable(true);
		popupOther.setBackgroundDrawable(new BitmapDrawable());
		popupOther.setOutsideTouchable(false);
		// 设置动画
		popupOther.setAnimationStyle(R.style.popwin_up);

	}

	/**
	 * 添加笔记
	 */
	private void initNote() {
		View rootView = View.inflate(context, R.layout.item_detail_addnote, null);
		detail_addnote_note = (EditText) rootView.findViewById(R.id.detail_addnote_note);
		View detail_addnote_cancel = rootView.findViewById(R.id.detail_addnote_cancel);
		detail_addnote_cancel.setOnClickListener(this);
		View detail_addnote_save = rootView.findViewById(R.id.detail_addnote_save);
		detail_addnote_save.setOnClickListener(this);
		// Width is a dp value converted to pixels. Resize mode lets the keyboard shrink the window
		// so it does not cover the editor.
		popupNote = new PopupWindow(rootView, DensityUtils.dp2px(context, 280), ViewGroup.LayoutParams.WRAP_CONTENT);
		popupNote.setFocusable(true);
		popupNote.setOutsideTouchable(true);
		popupNote.setBackgroundDrawable(new BitmapDrawable());
		popupNote.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Undoes the dimming that the show path turned on.
		popupNote.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// 屏幕变回
				ScreenUtils.toggleScreenBackground(WrongTopicInfoDetailActivity.this);
			}
		});
	}

	/**
	 * 详细信息
	 */
	private void initDetail() {
		// Only finds the text views here; the detail click handler fills them before each show.
		View rootView = View.inflate(context, R.layout.item_detail_detail, null);
		detail_grade = (TextView) rootView.findViewById(R.id.detail_grade);
		detail_subject = (TextView) rootView.findViewById(R.id.detail_subject);
		detail_createTime = (TextView) rootView.findViewById(R.id.detail_createTime);
		detail_reviewNode = (TextView) rootView.findViewById(R.id.detail_reviewNode);
		detail_nextReviewTime = (TextView) rootView.findViewById(R.id.detail_nextReviewTime);
		popupDetail = new PopupWindow(rootView, DensityUtils.dp2px(context, 260), ViewGroup.LayoutParams.WRAP_CONTENT);
		popupDetail.setFocusable(true);
		popupDetail.setBackgroundDrawable(new BitmapDrawable());
		popupDetail.setOutsideTouchable(true);
		popupDetail.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// 屏幕变回
				ScreenUtils.toggleScreenBackground(WrongTopicInfoDetailActivity.this);
			}
		});
	}

	/**
	 * Confirmation popup for deletion; both buttons are handled in onClick.
	 */
	private void initDelete() {
		View rootView = View.inflate(context, R.layout.item_detail_delete, null);
		Button detail_delete_delete = (Button) rootView.findViewById(R.id.detail_delete_delete);
		detail_delete_delete.setOnClickListener(this);
		Button detail_delete_cancel = (Button) rootView.findViewById(R.id.detail_delete_cancel);
		detail_delete_cancel.setOnClickListener(this);
		popupDelete = new PopupWindow(rootView, DensityUtils.dp2px(context, 230), ViewGroup.LayoutParams.WRAP_CONTENT);
		popupDelete.setFocusable(true);
		popupDelete.setBackgroundDrawable(new BitmapDrawable());
		popupDelete.setOutsideTouchable(true);
		popupDelete.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// 屏幕变回
				ScreenUtils.toggleScreenBackground(WrongTopicInfoDetailActivity.this);
			}
		});
	}

	/**
	 * Seven options; clicks are dispatched by view id in onClick.
	 */
	private void initWrongType() {
		View rootView = View.inflate(context, R.layout.item_detail_wrongtype, null);
		View wrongtype_1 = rootView.findViewById(R.id.wrongtype_1);
		wrongtype_1.setOnClickListener(this);
		View wrongtype_2 = rootView.findViewById(R.id.wrongtype_2);
		wrongtype_2.setOnClickListener(this);
		View wrongtype_3 = rootView.findViewById(R.id.wrongtype_3);
		wrongtype_3.setOnClickListener(this);
		View wrongtype_4 = rootView.findViewById(R.id.wrongtype_4);
		wrongtype_4.setOnClickListener(this);
		View wrongtype_5 = rootView.findViewById(R.id.wrongtype_5);
		wrongtype_5.setOnClickListener(this);
		View wrongtype_6 = rootView.findViewById(R.id.wrongtype_6);
		wrongtype_6.setOnClickListener(this);
		View wrongtype_7 = rootView.findViewById(R.id.wrongtype_7);
		wrongtype_7.setOnClickListener(this);
		popupWrongType = new PopupWindow(rootView, DensityUtils.dp2px(context, 166), ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWrongType.setFocusable(true);
		popupWrongType.setBackgroundDrawable(new BitmapDrawable());
		popupWrongType.setOutsideTouchable(false);
		// 设置动画
		popupWrongType.setAnimationStyle(R.style.popwin_down);
	}

	/**
	 * Pages are built directly from list, so removals show up once notifyDataSetChanged is called.
	 * Each page's tag holds the index it was built for.
	 */
	private class MyVpAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			View view = (View) object;
			// A page whose tag equals curPage returns POSITION_NONE, which makes the pager destroy
			// and recreate it. Every other page is kept as it is.
			return ((Integer) view.getTag()).equals(curPage) ? POSITION_NONE : POSITION_UNCHANGED;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			final WrongTopicInfo topicInfo = list.get(position);
			// The shared view field is replaced by each new page, so it only ever holds the most
			// recently built one.
			view = getLayoutInflater().inflate(R.layout.view_vp_item, null);
			PhotoView photoView = (PhotoView) view.findViewById(R.id.img_photo_view);
			final ProgressBar pb = (ProgressBar) view.findViewById(R.id.pb);
			// getItemPosition reads this tag.
			view.setTag(position);
			photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

				@Override
				public void onPhotoTap(View view, float x, float y) {
					Animation top_in = AnimationUtils.loadAnimation(WrongTopicInfoDetailActivity.this, R.anim.top_in);
					top_in.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							lLayout_back.setEnabled(true);
							btn_select_wrongtype.setEnabled(true);
						}
					});
					Animation top_out = AnimationUtils.loadAnimation(WrongTopicInfoDetailActivity.this, R.anim.top_out);
					top_out.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
							lLayout_back.setEnabled(false);
							btn_select_wrongtype.setEnabled(false);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {

						}
					});
					Animation bottom_in = AnimationUtils.loadAnimation(WrongTopicInfoDetailActivity.this, R.anim.bottom_in);
					Animation bottom_out = AnimationUtils.loadAnimation(WrongTopicInfoDetailActivity.this, R.anim.bottom_out);
					// The first tap hides the bars, the next shows them again. top_out disables
					// the back and error-type buttons when it starts, and top_in enables them
					// again when it ends.
					isHide = !isHide;
					if (isHide) {
						rLayout_top.startAnimation(top_out);
						rLayout_bottom.startAnimation(bottom_out);
					} else {
						rLayout_top.startAnimation(top_in);
						rLayout_bottom.startAnimation(bottom_in);
					}
				}
			});
			// Loads the entry's photo from the same external-storage path the delete handler
			// removes.
			File file = new File(Environment.getExternalStorageDirectory() + "/cuotibang/photo", topicInfo.getPhotoId() + ".jpg");
			bitmapUtils.display(photoView, file.getPath(), new BitmapLoadCallBack<PhotoView>() {

				@Override
				public void onLoadStarted(PhotoView container, String uri, BitmapDisplayConfig config) {
					pb.setVisibility(View.VISIBLE);
					super.onLoadStarted(container, uri, config);
				}

				@Override
				public void onLoadCompleted(PhotoView container, String uri, Bitmap bitmap,
						BitmapDisplayConfig config, BitmapLoadFrom from) {
					// The progress bar shown at load start is hidden here, once the bitmap is set.
					container.setImageBitmap(bitmap);
					pb.setVisibility(View.GONE);

				}

				@Override
				public void onLoadFailed(PhotoView container, String uri, Drawable drawable) {
				}
			});
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}

}
