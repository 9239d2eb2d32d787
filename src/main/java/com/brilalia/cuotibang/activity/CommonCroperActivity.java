/*
 * Shows an image for cropping and writes the cropped result to temp.jpg in the temp folder, then
 * returns RESULT_OK with no extras, so the caller reads that file. The source path comes in the
 * ImagePath extra. The image is decoded scaled to the screen, kept unfiltered in mBitmap and shown
 * black-and-white first; the radio group switches the view between the filtered and the original
 * image. Rotate turns the crop view, retake swaps in a new camera photo, and submit crops and
 * saves in the background before finishing.
 */
package com.brilalia.cuotibang.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.brilalia.cuotibang.BaseActivity;
import com.brilalia.cuotibang.MyApplication;
import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.asynctask.ProgressAsynctask;
import com.brilalia.cuotibang.util.ImageUtils;
import com.edmodo.cropper.CropImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class CommonCroperActivity extends BaseActivity implements
		View.OnClickListener {

	private CropImageView civ;
	private File file;
	private Bitmap mBitmap;
	private static final int GET_CAMERA_PHOTO = 1;
	private String imagePath;

	private ImageButton button_repeat;
	private ImageButton button_submit;
	private ImageButton button_rotate;
	private RadioGroup rg_selectcolorstyle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commoncrop);
		// prepare must run before intiData, which opens the path it reads, and initView before
		// intiData, which fills the crop view.
		prepare();
		initView();
		intiData();
		initEvent();

	}

	private void prepare() {
		imagePath = getIntent().getStringExtra("ImagePath");
	}

	private void initView() {
		civ = (CropImageView) findViewById(R.id.civ);
		rg_selectcolorstyle = (RadioGroup) findViewById(R.id.rg_selectcolorstyle);

		button_repeat = (ImageButton) findViewById(R.id.button_repeat);
		button_submit = (ImageButton) findViewById(R.id.button_submit);
		button_rotate = (ImageButton) findViewById(R.id.button_rotate);
	}

	private void intiData() {
		// 根据之前返回的路劲获取图片
		file = new File(imagePath);
		mBitmap = ImageUtils.createBitmap(file.getAbsolutePath(), mScreenWidth,
				mScreenHeight);
		setImageBlack_White();
	}

	public void setImageBlack_White() {
		// Shows the result of ImageUtils.setColor, while mBitmap keeps pointing at the decoded
		// bitmap so the other radio choice can restore it.
		civ.setImageBitmapNotRefresh(ImageUtils.setColor(mBitmap));
	}

	private void initEvent() {
		rg_selectcolorstyle
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Any button other than black-and-white shows the decoded bitmap as it is.
						if (checkedId == R.id.color_black_white) {
							setImageBlack_White();
						} else {
							civ.setImageBitmapNotRefresh(mBitmap);
						}
					}
				});

		button_repeat.setOnClickListener(this);
		button_submit.setOnClickListener(this);
		button_rotate.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_repeat:
			// A retake goes to the temp file, never over the source: a photo picked from the album
			// stays as it is.
			ImageUtils.getPhotoPathFromSystemCamera(this, GET_CAMERA_PHOTO,
					Uri.fromFile(new File(MyApplication.FILE_PATH_TEMP, "temp.jpg")));
			break;
		case R.id.button_submit:
			new ProgressAsynctask(this) {

				@Override
				protected void onPostExecute(Object result) {
					super.onPostExecute(result);
					setResult(RESULT_OK);
					finish();
				}

				@Override
				protected Object doInBackground(Object... params) {
					// The crop is taken off the main thread and written to temp.jpg, which the
					// caller reads once it gets RESULT_OK.
					Bitmap corpbitmap = civ.getCroppedImage();
					ImageUtils.saveImage(MyApplication.FILE_PATH_TEMP, "temp.jpg", corpbitmap);
					return super.doInBackground(params);
				}

			}.execute();
			break;
		case R.id.button_rotate:
			// Each press turns the image a further 90 degrees.
			civ.rotateImage(90);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case GET_CAMERA_PHOTO:
			if (resultCode == RESULT_OK) {
				Bitmap bitmapll = ImageUtils.createBitmap(
						MyApplication.FILE_PATH_TEMP + "temp.jpg", mScreenWidth, mScreenHeight);
				mBitmap = bitmapll;
				// mBitmap keeps the unfiltered photo, and the view shows it in the colour mode chosen.
				if (rg_selectcolorstyle.getCheckedRadioButtonId() == R.id.color_black_white) {
					bitmapll = ImageUtils.setColor(mBitmap);
				}
				civ.setImageBitmap(bitmapll);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Answer_tailor"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Answer_tailor");
	}

}
