/*
 * Shows two photos from the intent so the user can join them into one picture. initData loads both
 * files at screen size and stretches the narrower one to the wider width. A tap picks an image for
 * delete or edit to act on. Confirming saves the joined picture, or the only one left, as
 * puzzleImage.jpg in the temp folder in the background, then opens AddSolutionActivity with the
 * subject and closes. Deleting both images opens the camera instead, and its photo goes to
 * CroperActivity2.
 */
package com.brilalia.cuotibang.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brilalia.cuotibang.BaseActivity;
import com.brilalia.cuotibang.MyApplication;
import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.asynctask.ProgressAsynctask;
import com.brilalia.cuotibang.util.ImageUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class PuzzleActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code for the camera, matched in onActivityResult.
	 */
	private static final int GETPHOTO = 1;
	private LinearLayout ll_delete;
	private LinearLayout ll_ok;
	private LinearLayout ll_edit;
	private ImageView iv_puzzle_1;
	private ImageView iv_puzzle_2;
	private LinearLayout ll_1;
	private LinearLayout ll_2;
	private Context mContext;
	private Uri tempPhotoPath; // 循环取图的路径

	private Bitmap firstBitmap;
	private Bitmap secondBitmap;
	private String subjectId;
	private String subjectName;
	/**
	 * Which image delete and edit act on: 0 for none yet, 1 for the first, 2 for the second.
	 */
	private int selectImage = 0;
	/**
	 * Set once that image is deleted and its bitmap recycled; from then on delete, edit and
	 * onDestroy leave that image alone.
	 */
	private boolean isFirstImageEmpt = false;
	private boolean isSecondImageEmpt = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_puzzle);
		mContext = this;
		if (savedInstanceState != null) {
			// Recreated while the camera was open: its photo is read from the same path.
			tempPhotoPath = savedInstanceState.getParcelable("tempPhotoPath");
		}
		addActToGroup("PuzzleActivity", this);
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		ll_delete = (LinearLayout) findViewById(R.id.ll_delete);
		ll_ok = (LinearLayout) findViewById(R.id.ll_ok);
		ll_edit = (LinearLayout) findViewById(R.id.ll_edit);
		iv_puzzle_1 = (ImageView) findViewById(R.id.iv_puzzle_1);
		iv_puzzle_2 = (ImageView) findViewById(R.id.iv_puzzle_2);
		ll_1 = (LinearLayout) findViewById(R.id.ll_1);
		ll_2 = (LinearLayout) findViewById(R.id.ll_2);
	}

	private void initData() {

		Intent intent = getIntent();
		String firstFile = intent.getStringExtra("firstFile");
		String secondFile = intent.getStringExtra("secondFile");
		subjectId = intent.getStringExtra("subjectId");
		subjectName = intent.getStringExtra("subjectName");

		firstBitmap = ImageUtils.createBitmap(firstFile, mScreenWidth,
				mScreenHeight);
		secondBitmap = ImageUtils.createBitmap(secondFile, mScreenWidth,
				mScreenHeight);

		// Only the width is matched and heights are kept. With widths 720 and 600, the second
		// becomes 720 wide at its own height and is stretched sideways; equal widths are left as
		// they are.
		int firstBitmapWidth = firstBitmap.getWidth();
		int secondBitmapWidth = secondBitmap.getWidth();
		if (firstBitmapWidth > secondBitmapWidth) {
			secondBitmap = Bitmap.createScaledBitmap(secondBitmap,
					firstBitmapWidth, secondBitmap.getHeight(), true);
		} else if (firstBitmapWidth < secondBitmapWidth) {
			firstBitmap = Bitmap.createScaledBitmap(firstBitmap,
					secondBitmapWidth, firstBitmap.getHeight(), true);
		}
		iv_puzzle_1.setImageBitmap(firstBitmap);
		iv_puzzle_2.setImageBitmap(secondBitmap);
	}

	private void initEvent() {
		ll_delete.setOnClickListener(this);
		ll_ok.setOnClickListener(this);
		ll_edit.setOnClickListener(this);
		iv_puzzle_1.setOnClickListener(this);
		iv_puzzle_2.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_ok:
			ProgressAsynctask asynctack = new ProgressAsynctask(this) {
				private Bitmap puzzleImage;
				@Override
				protected Object doInBackground(Object... params) {

					// 判断哪张图放弃了
					if (isFirstImageEmpt || isSecondImageEmpt) {
						if (isFirstImageEmpt && isSecondImageEmpt) {
							cancel(true);		//任务取消
							return super.doInBackground(params);
						} else {
							if (isFirstImageEmpt) {
								puzzleImage = secondBitmap;
							} else if (isSecondImageEmpt) {
								puzzleImage = firstBitmap;
							}
						}
					} else {
						puzzleImage = ImageUtils.puzzleImage(1, firstBitmap, secondBitmap);
					}
					// Saved under a fixed name in the temp folder, so each confirm overwrites the
					// previous joined picture.
					ImageUtils.saveImage(MyApplication.FILE_PATH_TEMP, "puzzleImage.jpg",
							puzzleImage);
					return super.doInBackground(params);
				}
				
				// Runs after the save: it opens the answer screen with the subject, closes the
				// screens grouped as ADDWRONGTOPIC, logs the Joint_ok event and closes this one.
				@Override
				protected void onPostExecute(Object result) {
					super.onPostExecute(result);
					// 添加答案
					Intent intent = new Intent(mContext,
							AddSolutionActivity.class);
					intent.putExtra("subjectId", subjectId);
					intent.putExtra("subjectName", subjectName);
					startActivity(intent);
					destroyGroup("ADDWRONGTOPIC");//销毁ADDWRONGTOPIC的Activity
					MobclickAgent.onEvent(PuzzleActivity.this,"Joint_ok");
					myfinish();
				}
			};
			asynctack.execute();

			break;
		case R.id.iv_puzzle_1:
			selectImage = 1;
			// Only one image carries the selected frame; the other's background is cleared by
			// passing 0.
			ll_1.setBackgroundResource(R.drawable.puzzle_image_selected);
			ll_2.setBackgroundResource(0);
			break;
		case R.id.iv_puzzle_2:
			selectImage = 2;
			ll_2.setBackgroundResource(R.drawable.puzzle_image_selected);
			ll_1.setBackgroundResource(0);
			break;
		case R.id.ll_delete:
			if (selectImage != 0) {
				if (selectImage == 1) {
					if (!isFirstImageEmpt) {
						// The view lets go of the bitmap before it is recycled, since drawing a
						// recycled bitmap throws. INVISIBLE keeps the space the image took.
						iv_puzzle_1.setImageDrawable(null);
						if (!firstBitmap.isRecycled())
							firstBitmap.recycle();
						iv_puzzle_1.setVisibility(View.INVISIBLE);
						isFirstImageEmpt = true;
						// Once the last image is removed there is nothing left to join, so the
						// camera opens for a new photo.
						if (isFirstImageEmpt && isSecondImageEmpt) {
							getPhoto();
						}
					}
				} else if (selectImage == 2) {
					if (!isSecondImageEmpt) {

						iv_puzzle_2.setImageDrawable(null);
						if (!secondBitmap.isRecycled())
							secondBitmap.recycle();
						iv_puzzle_2.setVisibility(View.INVISIBLE);
						isSecondImageEmpt = true;
						if (isFirstImageEmpt && isSecondImageEmpt) {
							getPhoto();
						}
					}
				}
			}
			break;
		case R.id.ll_edit:
			if (selectImage != 0) {
				if (selectImage == 1) {
					// Editing a deleted image does nothing; otherwise the cropper is told which
					// image number to edit and gets the subject, and this screen closes.
					if (!isFirstImageEmpt) {
						Intent intent = new Intent(this, CroperActivity2.class);
						intent.putExtra("isEdit", true);
						intent.putExtra("editImageNum", 1);
						intent.putExtra("subjectId", subjectId);
						intent.putExtra("subjectName", subjectName);
						startActivity(intent);
						finish();
					}
				} else if (selectImage == 2) {
					if (!isSecondImageEmpt) {
						Intent intent = new Intent(this, CroperActivity2.class);
						intent.putExtra("isEdit", true);
						intent.putExtra("editImageNum", 2);
						intent.putExtra("subjectId", subjectId);
						intent.putExtra("subjectName", subjectName);
						startActivity(intent);
						finish();
					}
				}
			}
			break;

		default:
			break;
		}
	}

	// 获取图片
	private void getPhoto() {
		// The photo always goes to cropImage.jpg in the temp folder. The Uri is kept in
		// tempPhotoPath, which onActivityResult reads and onSaveInstanceState stores.
		File f = new File(MyApplication.FILE_PATH_TEMP, "cropImage" + ".jpg");
		tempPhotoPath = Uri.fromFile(f);
		ImageUtils.getPhotoPathFromSystemCamera(this, GETPHOTO, tempPhotoPath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case GETPHOTO:
			// Whatever the result, this screen closes, because both of its
			// images have already been deleted.
			if (resultCode == RESULT_OK) {
				// On success the grouped ADDWRONGTOPIC screens close, and the cropper gets the
				// file path of the new photo.
				destroyGroup("ADDWRONGTOPIC");
				// 裁剪
				Intent intent = new Intent(mContext, CroperActivity2.class);
				intent.putExtra("wrongImage", tempPhotoPath.getPath());
				startActivity(intent);
			}
			myfinish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera target path so that a recreated activity can still find the photo in
		// onActivityResult.
		outState.putParcelable("tempPhotoPath", tempPhotoPath);
	}

	@Override
	protected void onDestroy() {
		// Images already deleted were recycled at that point and are skipped; the others are
		// recycled here unless they already were.
		if (!isFirstImageEmpt) {
			if (firstBitmap != null && !firstBitmap.isRecycled()) {
				firstBitmap.recycle();
			}
		}
		if (!isSecondImageEmpt) {
			if (secondBitmap != null && !secondBitmap.isRecycled()) {
				secondBitmap.recycle();
			}
		}
		super.onDestroy();
	}
	
	/**
	 * The analytics page record named Joint runs from here until onPause ends it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Joint"); 		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Joint"); 
	}
}
