/*
 * Lets the user edit a wrong question's analysis, made of a text remark of up to 500 characters
 * and at most one photo, then hands the result back to the caller. The remark, photo id, voice id
 * and duration arrive as intent extras and are held in fields while editing. On save they go back
 * under the same keys with RESULT_OK, and voice id and duration pass through untouched. A photo is
 * taken by camera or picked from the album, cropped in CommonCroperActivity (which writes its
 * output to the shared temp.jpg), then saved under a fresh id. Back or the header back button asks
 * for confirmation and leaves without a result.
 */
package com.brilalia.cuotibang.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilalia.cuotibang.BaseActivity;
import com.brilalia.cuotibang.MyApplication;
import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.dialog.ConfirmDialog;
import com.brilalia.cuotibang.util.Common;
import com.brilalia.cuotibang.util.ImageUtils;
import com.brilalia.cuotibang.util.MyTextChangeWatcher;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.UUID;

public class AnalysisEditActivity extends BaseActivity {

	// 操作状态

	private static final int GET_CAMERA_PHTOTO = 1;

	/**
	 * Request code for the album picker; together with the camera code 1 and CROPIMAGE 3 these
	 * must stay distinct so onActivityResult can tell which screen is returning.
	 */
	private static final int GET_ALBUN_PHTOTO = 2;

	private static final int CROPIMAGE = 3;

	// 头部
	@ViewInject(R.id.ib_back)
	private ImageButton ib_back;

	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.bt_right)
	private Button bt_right;
	@ViewInject(R.id.et_analysis_info)
	private EditText et_analysis_info;

	// image
	@ViewInject(R.id.iv_analysis_photo)
	private ImageView iv_analysis_photo;
	// 删除图片
	@ViewInject(R.id.im_analysis_photo)
	private ImageView im_analysis_photo;
	@ViewInject(R.id.tv_analysis_info_num_tip)
	private TextView tv_analysis_info_num_tip;
	/**
	 * Holds the remark read from the extras; it is overwritten from the text field only when Save
	 * is pressed.
	 */
	private String wrongAnalysisRemark = "";
	/**
	 * An empty string, not null, means no photo: initView and the click handlers test for it, and
	 * the delete badge resets it to empty.
	 */
	private String wrongAnalysisPhotoId = "";
	private String wrongAnalysisVoiceId = "";

	private String wrongAnalysisDuration = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_analysis_edit);
		ViewUtils.inject(this);
		// 准备工作
		Bundle bundle = getIntent().getExtras();
		// getExtras() must return a bundle, so the caller has to pass at least one extra; each
		// missing key falls back to an empty string.
		wrongAnalysisRemark = bundle.getString("wrongAnalysisRemark", "");

		wrongAnalysisPhotoId = bundle.getString("wrongAnalysisPhotoId", "");
		wrongAnalysisVoiceId = bundle.getString("wrongAnalysisVoiceId", "");
		wrongAnalysisDuration = bundle.getString("wrongAnalysisDuration", "");
		initHead();
		initView();
		file = new File(MyApplication.FILE_PATH_TEMP, "temp.jpg");
	}

	/**
	 * Points at temp.jpg in the temp folder and is used both as the camera output and as the crop
	 * result read back in onActivityResult.
	 */
	File file;

	private void initHead() {

		ib_back.setVisibility(View.VISIBLE);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("题目解析");
		bt_right.setText("保存");
		bt_right.setVisibility(View.VISIBLE);
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is built on first use and reused afterwards; onBackPressed shares the
				// same instance.
				if (confirmDialog == null) {
					confirmDialog();
				}
				confirmDialog.show();
			}
		});
		bt_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimmed, so blanks at either end are not saved.
				wrongAnalysisRemark = et_analysis_info.getText().toString()
						.trim();
				toFinished();
			}

			private void toFinished() {
				Intent intent = new Intent();
				intent.putExtra("wrongAnalysisRemark", wrongAnalysisRemark);

				intent.putExtra("wrongAnalysisPhotoId", wrongAnalysisPhotoId);
				intent.putExtra("wrongAnalysisVoiceId", wrongAnalysisVoiceId);
				intent.putExtra("wrongAnalysisDuration", wrongAnalysisDuration);
				// The caller reads the four extras from this intent; voice id and duration are
				// returned exactly as they were received.
				setResult(RESULT_OK, intent);
				myfinish();

			}
		});
	}

	private void initView() {
		// 判断是否有图片
		if (wrongAnalysisPhotoId.length() > 0) {
			Common.display(this, iv_analysis_photo, wrongAnalysisPhotoId);
			im_analysis_photo.setVisibility(View.VISIBLE);
		} else {
			im_analysis_photo.setVisibility(View.GONE);
		}
		tv_analysis_info_num_tip.setVisibility(View.GONE);
		et_analysis_info.addTextChangedListener(new MyTextChangeWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				String content = s.toString().trim();
				// The trimmed length drives the counter. For example, 470 characters shows the tip
				// with 500 - 470 = 30 remaining, while 449 hides it; blanks at either end are not
				// counted.
				int length = content.length();
				// 内容要少于500字
				if (length >= 450) {
					tv_analysis_info_num_tip.setVisibility(View.VISIBLE);
					tv_analysis_info_num_tip.setText("剩余"
							+ (500 - length) + "字");
				} else {
					tv_analysis_info_num_tip.setVisibility(View.GONE);
				}
			}
		});

		// Set after the watcher is attached, so a long existing remark already shows the counter
		// when the screen opens.
		et_analysis_info.setText(wrongAnalysisRemark);
	}

	@OnClick({ R.id.iv_operation_photo, R.id.iv_operation_album,
			R.id.im_analysis_photo })
	public void clickMethod(View view) {

		switch (view.getId()) {
		case R.id.iv_operation_photo:
			// Taking or picking a photo only works while none is attached; deleting the current
			// one re-enables both buttons.
			if ("".equals(wrongAnalysisPhotoId)) {
				ImageUtils.getPhotoPathFromSystemCamera(this,
						GET_CAMERA_PHTOTO,
						Uri.fromFile(file));
			}
			break;
		case R.id.iv_operation_album:
			if ("".equals(wrongAnalysisPhotoId)) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent,
						GET_ALBUN_PHTOTO);
			}
			break;
		case R.id.im_analysis_photo:
			// Clearing the id is what lets a new photo be added, and it makes Save return no
			// photo.
			wrongAnalysisPhotoId = "";
			iv_analysis_photo.setImageDrawable(null);
			im_analysis_photo.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case GET_CAMERA_PHTOTO:
			if (resultCode == RESULT_OK) {
				// The camera has written temp.jpg, so that path is sent to be cropped.
				Intent intent = new Intent(this, CommonCroperActivity.class);
				intent.putExtra("ImagePath", file.getAbsolutePath());
				startActivityForResult(intent,
						CROPIMAGE);
			}
			break;
		case GET_ALBUN_PHTOTO:
			if (resultCode == RESULT_OK) {
				try {
					// 查询选择图片
					Uri uri = data.getData();
					// 通过ContentProvider查询选择图片的路径
					String[] proj = { MediaStore.Images.Media.DATA };
					// 好像是android多媒体数据库的封装接口
					Cursor cursor = managedQuery(uri, proj,
							null, null, null);
					// 按我个人理解 这个是获得用户选择的图片的索引值
					if (cursor != null) {

						int column_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						if (cursor.getCount() > 0 && cursor.moveToFirst()) {
							// 将光标移至开头 ，这个很重要，不小心很容易引起越界
							// 最后根据索引值获取图片路径
							String path = cursor.getString(column_index);

							Intent intent = new Intent(this,CommonCroperActivity.class);
							intent.putExtra("ImagePath", path);
							startActivityForResult(intent, CROPIMAGE);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case CROPIMAGE:
			if (resultCode == RESULT_OK) {
				
				// The cropper saves its output over temp.jpg for both camera and album sources, so
				// the cropped image is read from there, scaled to the screen size.
				Bitmap bitmap = ImageUtils.createBitmap(
						file.getAbsolutePath(), mScreenWidth, mScreenHeight);
				// A random UUID with its dashes removed (32 hex characters) becomes the photo id,
				// the file name id.jpg in the big-images folder, and the id passed to
				// Common.display.
				wrongAnalysisPhotoId = UUID.randomUUID().toString()
						.replace("-", "").trim();
				ImageUtils
						.saveImage(MyApplication.FILE_PATH_IMAGES_BIG, wrongAnalysisPhotoId
								+ ".jpg", bitmap);
				// 显示图片
				im_analysis_photo.setVisibility(View.VISIBLE);
				Common.display(this, iv_analysis_photo, wrongAnalysisPhotoId);
			}
			break;
		default:
			break;
		}
	}

	ConfirmDialog confirmDialog;

	private void confirmDialog() {
		// Confirming finishes without calling setResult, so the caller receives RESULT_CANCELED.
		confirmDialog = new ConfirmDialog(this, "确定放弃修改？");
		confirmDialog.setConfirmButtonText("确定");
		confirmDialog.setCancelButtonText("取消");
		confirmDialog.setClickCallback(new ConfirmDialog.IClickCallback() {

			@Override
			public void onConfirm() {
				confirmDialog.dismiss();
				myfinish();
			}

			@Override
			public void onCancel() {
				confirmDialog.dismiss();
			}
		});
	}

	/**
	 * Replaces the default back action, so back never closes the screen without the user
	 * confirming.
	 */
	@Override
	public void onBackPressed() {
		if (confirmDialog == null) {
			confirmDialog();
		}
		confirmDialog.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Analyze_edit"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Analyze_edit");
	}
}
