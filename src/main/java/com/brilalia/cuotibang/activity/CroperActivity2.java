/*
 * Lets the user crop a photographed question, choose a subject and then either save one crop or
 * collect two crops for the puzzle screen. onCreate runs prepare, initView, initData and initEvent
 * in that order. Clicks start the camera through initImagePath, and onActivityResult reads each
 * new photo back from the shared temp.jpg into mBitmap. SaveImageTask then writes first.jpg and
 * second.jpg or puzzleImage.jpg and opens PuzzleActivity or AddSolutionActivity. The bitmaps,
 * isGotoPuzzle, isEdit, editImageNum and subjectId are shared fields that steer every one of these
 * steps.
 */
package com.brilalia.cuotibang.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.brilalia.cuotibang.BaseActivity;
import com.brilalia.cuotibang.MyApplication;
import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.adapter.CommonAdapter;
import com.brilalia.cuotibang.adapter.ViewHolder;
import com.brilalia.cuotibang.dao.SubjectInfoDAO;
import com.brilalia.cuotibang.entity.SubjectInfo;
import com.brilalia.cuotibang.util.Common;
import com.brilalia.cuotibang.util.ImageUtils;
import com.brilalia.cuotibang.util.T;
import com.edmodo.cropper.CropImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CroperActivity2 extends BaseActivity implements OnClickListener {
	/**
	 * Request codes run 1 to 4, so each one is distinct and onActivityResult can tell which camera
	 * launch or subject screen returned.
	 */
	private static final int NOMAL_GETPHOTO = 1;// 一般状态调用相机
	private static final int REPEAT_GETPHOTO = NOMAL_GETPHOTO + 1;// 重拍调用相机
	private static final int EDIT_GETPHOTO = REPEAT_GETPHOTO + 1;// 单张编辑调用相机
	private static final int CUSTOM_SUBJECT = EDIT_GETPHOTO + 1;// 自定义科目
	/** 裁剪区域 */
	private CropImageView civ;
	/** 源文件 */
	private Bitmap mBitmap;
	/**
	 * The two halves of a puzzle. The first half is the crop taken before the second photo; in
	 * edit mode both halves are loaded from files saved earlier.
	 */
	private Bitmap mFirstBitmap;
	private Bitmap mSecondBitmap;
	/** 源文件路径 */
	private String wrongImage;
	/** 临时文件 */
	private File tempFile;
	/**
	 * File Uri of temp.jpg, built once and reused by every camera request, so each camera result
	 * is read back from this one path.
	 */
	private Uri tempPhotoPath;
	private Context mContext;
	/** 是否进入拼图流程 */
	private boolean isGotoPuzzle = false;

	/**
	 * Backs the subject list. On a custom-subject result it is cleared and refilled in place, not
	 * reassigned, so the list object given to the adapter stays the same one.
	 */
	private List<SubjectInfo> datas = new ArrayList<SubjectInfo>();
	private ListView lv_select_subject;
	private RadioGroup rg_selectcolorstyle;
	private LinearLayout ll_goto_pingtu;
	private LinearLayout ll_ok;
	private LinearLayout ll_repeat;
	private LinearLayout ll_rotate;
	private ImageButton ib_detail_help;
	private TextView tv_custom;
	ImageView button_repeat;
	private SubjectInfoDAO subjectInfoDAO;
	private CommonAdapter subjectAdapter;

	/** 是否是修改编辑 */
	private boolean isEdit = false;
	/** 标记是修改编辑的哪一张图 */
	private int editImageNum = 0;

	/** 默认没有选中科目 */
	private String subjectId = "";
	/** 科目名称 */
	private String subjectName = "";

	/**
	 * prepare must run before initData, because initData reads isEdit, editImageNum and
	 * wrongImage. initView must run before initData, because initData draws into civ.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_2);
		mContext = this;
		addActToGroup("ADDWRONGTOPIC", this);
		prepare();
		initView();
		initData();
		initEvent();

		MobclickAgent.onEvent(mContext, "Tailor");
	}

	/**
	 * Missing subject extras default to "", which the OK button treats as no subject chosen. Edit
	 * mode forces the puzzle path so that saving rewrites both halves.
	 */
	private void prepare() {
		Bundle bundle = getIntent().getExtras();
		wrongImage = bundle.getString("wrongImage");
		subjectId = bundle.getString("subjectId", "");
		subjectName = bundle.getString("subjectName", "");
		isEdit = bundle.getBoolean("isEdit", false);
		if (isEdit) {
			editImageNum = bundle.getInt("editImageNum", 0);
			isGotoPuzzle = true;
		}
	}

	private void initView() {
		civ = (CropImageView) findViewById(R.id.civ);
		civ.setCropStyle(true);// 设置裁剪框样式
		lv_select_subject = (ListView) findViewById(R.id.lv_select_subject);
		rg_selectcolorstyle = (RadioGroup) findViewById(R.id.rg_selectcolorstyle);
		ll_goto_pingtu = (LinearLayout) findViewById(R.id.ll_goto_pingtu);
		tv_custom = (TextView) findViewById(R.id.tv_custom);
		ll_repeat = (LinearLayout) findViewById(R.id.ll_repeat);
		ll_ok = (LinearLayout) findViewById(R.id.ll_ok);
		ll_rotate = (LinearLayout) findViewById(R.id.ll_rotate);
		ib_detail_help = (ImageButton) findViewById(R.id.ib_detail_help);
	}

	/**
	 * In edit mode both saved halves are decoded at screen size, and the half named by
	 * editImageNum becomes mBitmap; values other than 1 or 2 leave it unset. The puzzle button is
	 * hidden because both halves already exist. The image first shows in black and white.
	 */
	private void initData() {
		if (isEdit) {
			mFirstBitmap = ImageUtils.createBitmap(new File(MyApplication.FILE_PATH_TEMP,
					"first.jpg").getAbsolutePath(), mScreenWidth, mScreenHeight);
			mSecondBitmap = ImageUtils.createBitmap(new File(MyApplication.FILE_PATH_TEMP,
					"second.jpg").getAbsolutePath(), mScreenWidth, mScreenHeight);
			if (editImageNum == 1) {
				mBitmap = mFirstBitmap;
			} else if (editImageNum == 2) {
				mBitmap = mSecondBitmap;
			}
			ll_goto_pingtu.setVisibility(View.GONE);
		} else if (!Common.empty(wrongImage)) {
			mBitmap = ImageUtils.createBitmap(wrongImage, mScreenWidth, mScreenHeight);
		}
		setImageBlack_White();
		setSubjectListData();
	}

	/**
	 * The colour radio group switches between showing mBitmap unchanged and showing its recoloured
	 * version.
	 */
	private void initEvent() {
		rg_selectcolorstyle
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.color_original) {
							civ.setImageBitmapNotRefresh(mBitmap);
						} else if (checkedId == R.id.color_black_white) {
							setImageBlack_White();
						}

					}
				});

		ll_goto_pingtu.setOnClickListener(this);
		tv_custom.setOnClickListener(this);
		ll_repeat.setOnClickListener(this);
		ll_ok.setOnClickListener(this);
		ll_rotate.setOnClickListener(this);
		ib_detail_help.setOnClickListener(this);
	}

	/**
	 * Retake uses EDIT_GETPHOTO in edit mode so the result replaces the half being edited. Rotate
	 * turns the crop view by -90 degrees on each press.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_detail_help:
			Intent fintent = new Intent(this, FAQDetailActivity.class);
			fintent.putExtra("FAQId", 0);
			fintent.putExtra("title", "如何录入错题");
			startActivity(fintent);
			break;
		case R.id.ll_ok:
			if (TextUtils.isEmpty(subjectId)) {
				T.show(mContext, "请选择科目", Toast.LENGTH_SHORT);
			} else {
				MobclickAgent.onEvent(this, "Tailor_ok");
				SaveImageTask saveImageTask = new SaveImageTask();
				saveImageTask.execute();
			}
			break;
		case R.id.ll_repeat:
			if (!isEdit) {
				initImagePath(REPEAT_GETPHOTO);
			} else {
				initImagePath(EDIT_GETPHOTO);
			}
			break;
		case R.id.ll_rotate:
			civ.rotateImage(-90);
			break;
		case R.id.ll_goto_pingtu:
			// The current crop becomes the first half only if none is held yet, so pressing again
			// after a retake in puzzle mode keeps the earlier first half.
			if (mFirstBitmap == null) {
				mFirstBitmap = civ.getCroppedImage();
			}
			MobclickAgent.onEvent(this, "Joint");
			initImagePath(NOMAL_GETPHOTO);
			break;
		case R.id.tv_custom:
			Intent intent = new Intent(this, CustomSubjectActivity.class);
			startActivityForResult(intent, CUSTOM_SUBJECT);
			break;

		default:
			break;
		}

	}

	/**
	 * Displays the result of ImageUtils.setColor while the mBitmap field itself is not reassigned,
	 * so choosing the original colour can show it again.
	 */
	public void setImageBlack_White() {
		civ.setImageBitmapNotRefresh(ImageUtils.setColor(mBitmap));

	}

	/**
	 * 设置打开系统相机传递过去的临时文件路径
	 */
	public void initImagePath(int requestCode) {
		// Both the file and its Uri are created lazily on the first camera launch; later launches
		// overwrite the same temp.jpg.
		if (tempFile == null) {
			tempFile = new File(MyApplication.FILE_PATH_TEMP, "temp.jpg");
		}
		if (tempPhotoPath == null) {
			tempPhotoPath = Uri.fromFile(tempFile);
		}
		ImageUtils.getPhotoPathFromSystemCamera(this, requestCode, tempPhotoPath);
	}

	/**
	 * Queries the subjects for the user's grade and id. Each row shows only the first character of
	 * the name unless that row's id equals subjectId, in which case the full name shows. Tapping a
	 * row records its name and id and redraws the list so the highlight moves.
	 */
	public void setSubjectListData() {
		subjectInfoDAO = new SubjectInfoDAO(this);
		datas = subjectInfoDAO.querySubject(userInfo.gradeid, userInfo.userId);

		subjectAdapter = new CommonAdapter<SubjectInfo>(this, datas,
				R.layout.item_selector_subject) {

			@Override
			@SuppressLint("NewApi")
			public void convert(ViewHolder helper, final SubjectInfo item,
					int position) {
				final View convertView = helper.getConvertView();
				final TextView singleTextView = helper
						.getView(R.id.tv_subject_nomal);
				final TextView doubleTextView = helper
						.getView(R.id.tv_subject_select);
				if (subjectId.equals(item.getSubjectId())) {
					doubleTextView.setVisibility(View.VISIBLE);
					singleTextView.setVisibility(View.INVISIBLE);
				} else {
					doubleTextView.setVisibility(View.INVISIBLE);
					singleTextView.setVisibility(View.VISIBLE);
				}
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(CroperActivity2.this,
								"Subject_select");
						subjectName = item.getName();
						subjectId = item.getSubjectId();
						notifyDataSetChanged();
					}
				});
				// subSequence(0, 1) takes the first character, so each subject name must be
				// non-empty.
				singleTextView.setText(item.getName().subSequence(0, 1));
				doubleTextView.setText(item.getName());

				// In edit mode the row whose name matches the subjectName passed in clicks itself,
				// which selects that subject without a tap.
				if (isEdit && !TextUtils.isEmpty(subjectName)) {
					if (item.getName().equals(subjectName)) {
						convertView.callOnClick();
					}
				}
			}

		};
		lv_select_subject.setAdapter(subjectAdapter);

	}

	/**
	 * Camera results decode tempPhotoPath at screen size; the request code decides which bitmap
	 * field receives the new photo.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		case NOMAL_GETPHOTO:
			if (resultCode == RESULT_OK) {

				ll_goto_pingtu.findViewById(R.id.ll_goto_pingtu_text)
						.setVisibility(View.GONE);
				ll_goto_pingtu.findViewById(R.id.ll_goto_pingtu_icon)
						.setVisibility(View.GONE);
				// The puzzle button now shows the first half as a thumbnail in place of its text
				// and icon.
				ImageView puzzleThumbnail = (ImageView) ll_goto_pingtu
						.findViewById(R.id.ll_goto_pingtu_image);
				puzzleThumbnail.setVisibility(View.VISIBLE);
				puzzleThumbnail.setImageBitmap(mFirstBitmap);

				mBitmap = ImageUtils.createBitmap(tempPhotoPath.getPath(), mScreenWidth,
						mScreenHeight);

				setImageBlack_White();
				// Marks puzzle mode, so saving writes two files and opens PuzzleActivity.
				isGotoPuzzle = true;
			}
		case REPEAT_GETPHOTO:
			if (resultCode == RESULT_OK) {
				mBitmap = ImageUtils.createBitmap(tempPhotoPath.getPath(), mScreenWidth,
						mScreenHeight);
				if (!isGotoPuzzle) {
					// The puzzle button takes the first image from the new photo's crop.
					mFirstBitmap = null;
				} else {
					// In puzzle mode a retake replaces the second half.
					mSecondBitmap = mBitmap;
				}
				setImageBlack_White();
			}
		case EDIT_GETPHOTO:
			if (resultCode == RESULT_OK) {
				mBitmap = ImageUtils.createBitmap(tempPhotoPath.getPath(), mScreenWidth,
						mScreenHeight);
				// The new photo replaces whichever half editImageNum selects, 1 for the first and
				// 2 for the second.
				if (editImageNum == 1) {
					mFirstBitmap = mBitmap;
				} else if (editImageNum == 2) {
					mSecondBitmap = mBitmap;
				}
				// The new photo shows in the colour mode chosen.
				if (rg_selectcolorstyle.getCheckedRadioButtonId() == R.id.color_original) {
					civ.setImageBitmapNotRefresh(mBitmap);
				} else {
					setImageBlack_White();
				}
			}
			break;

		// After the custom-subject screen saves, the subject list is queried again so added or
		// changed subjects appear.
		case CUSTOM_SUBJECT:
			if (resultCode == RESULT_OK) {
				datas.clear();
				datas.addAll(subjectInfoDAO.querySubject(userInfo.gradeid,
						userInfo.userId));
				subjectAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	/**
	 * One bitmap can sit in two fields, for example mBitmap and mFirstBitmap in edit mode, so the
	 * isRecycled checks stop the same bitmap from being recycled twice.
	 */
	@Override
	protected void onDestroy() {
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
		if (mFirstBitmap != null && !mFirstBitmap.isRecycled()) {
			mFirstBitmap.recycle();
		}
		if (mSecondBitmap != null && !mSecondBitmap.isRecycled()) {
			mSecondBitmap.recycle();
		}
		super.onDestroy();
	}

	/**
	 * Shows a progress dialog, then crops and writes the files in doInBackground and chooses the
	 * next screen in onPostExecute.
	 */
	class SaveImageTask extends AsyncTask<Void, Integer, Integer> {
		private ProgressDialog progressDialog;
		private File firstFile;
		private File secondFile;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setMessage("正在处理...");
			progressDialog.show();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// In a new puzzle the current crop becomes the second half; in edit mode it replaces
			// the edited half. Both halves are rewritten to first.jpg and second.jpg, the same
			// files initData reads in edit mode.
			if (isGotoPuzzle) {
				if (!isEdit) {
					mSecondBitmap = civ.getCroppedImage();
				} else {
					if (editImageNum == 1) {
						mFirstBitmap = civ.getCroppedImage();
					} else if (editImageNum == 2) {
						mSecondBitmap = civ.getCroppedImage();
					}
				}

				firstFile = new File(MyApplication.FILE_PATH_TEMP, "first.jpg");
				secondFile = new File(MyApplication.FILE_PATH_TEMP, "second.jpg");
				ImageUtils.saveImage(firstFile.getAbsolutePath(), mFirstBitmap);
				ImageUtils.saveImage(secondFile.getAbsolutePath(), mSecondBitmap);
			} else {
				ImageUtils.saveImage(MyApplication.FILE_PATH_TEMP, "puzzleImage.jpg", civ
						.getCroppedImage());
			}
			// The result is not used; onPostExecute decides only from isGotoPuzzle.
			return null;
		}

		@Override
		protected void onPostExecute(Integer integer) {
			progressDialog.dismiss();
			// firstFile and secondFile are set only on the puzzle branch of doInBackground, which
			// checks the same flag. Only the single-image branch finishes this activity.
			if (isGotoPuzzle) {
				Intent intent = new Intent(mContext, PuzzleActivity.class);
				intent.putExtra("firstFile", firstFile.getAbsolutePath());
				intent.putExtra("secondFile", secondFile.getAbsolutePath());
				intent.putExtra("subjectId", subjectId);
				intent.putExtra("subjectName", subjectName);
				startActivity(intent);
			} else {
				Intent intent = new Intent(mContext, AddSolutionActivity.class);
				intent.putExtra("subjectId", subjectId);
				intent.putExtra("subjectName", subjectName);
				startActivity(intent);
				finish();
			}
		}
	}

	/**
	 * Page tracking for this screen starts here and ends in onPause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Tailor");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Tailor");
	}
}
