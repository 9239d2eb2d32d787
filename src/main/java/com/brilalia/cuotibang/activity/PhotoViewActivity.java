/*
 * Shows one image full screen from the imageUrl extra and lets the user turn it in quarter turns.
 * onCreate finds the views, then loads the image and attaches a PhotoViewAttacher with
 * CENTER_INSIDE scaling. It then wires the buttons: back closes, left turns by -90 degrees and
 * right by 90. A tap on the photo also closes the screen.
 */
package com.brilalia.cuotibang.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.brilalia.cuotibang.BaseActivity;
import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.photoview.PhotoView;
import com.brilalia.cuotibang.photoview.PhotoViewAttacher;
import com.brilalia.cuotibang.util.Common;
import com.umeng.analytics.MobclickAgent;

public class PhotoViewActivity extends BaseActivity {
	private Intent intent;
	private PhotoView iv_photo;
	private ImageButton button_right;
	private ImageButton button_left;
	private ImageButton button_back;
	private PhotoViewAttacher mAttacher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoview);
		intent = getIntent();

		initUi();

		initData();

		initEvent();
	}

	private void initEvent() {
		button_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myfinish();
			}
		});
		button_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rotateImage(-90, iv_photo); 
			}
		});
		button_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rotateImage(90, iv_photo); 
			}
		});
	}

	private void initUi() {
		iv_photo = (PhotoView) findViewById(R.id.iv_photo);
		button_right = (ImageButton) findViewById(R.id.button_right);
		button_left = (ImageButton) findViewById(R.id.button_left);
		button_back = (ImageButton) findViewById(R.id.button_back);

	}

	/**
	 * Reads the URL from the intent stored in onCreate; initUi must run first so that iv_photo
	 * exists before display and the attacher use it.
	 */
	private void initData() {
		Common.display(this, iv_photo, intent.getStringExtra("imageUrl"));
		mAttacher = new PhotoViewAttacher(iv_photo);  
		mAttacher.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			
			@Override
			public void onPhotoTap(View view, float x, float y) {
				myfinish();
			}
		});
	}
	
	  /**
	   * Each call builds a new bitmap rotated by degrees from the one currently shown, so the
	   * rotations add up; for example two right taps give 180. Until the image has loaded (or when
	   * it failed) there is no bitmap, and a tap does nothing.
	   */
	  private void rotateImage(int degrees, ImageView imageview)
      {
          if (!(imageview.getDrawable() instanceof BitmapDrawable)) {
              return;
          }
          Matrix matrix = new Matrix();
           // On the screen's y-down axes a positive angle turns clockwise, so 90 turns the image
           // right and -90 turns it left.
           matrix.postRotate(degrees);  
           // The copy spans the whole bitmap with the rotation applied and filtering off. For a
           // quarter turn its width and height swap, so an 800 by 600 image becomes 600 by 800.
           Bitmap mBitmap = ((BitmapDrawable) imageview.getDrawable()).getBitmap();
           //创建一个旋转后的图片
           mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(),
                mBitmap.getHeight(), matrix, false);  
          //设置转化后的Bitmap  
          imageview.setImageBitmap(mBitmap);  
   }
	
	/**
	 * The analytics page record named Picture runs from here until onPause ends it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Picture"); 		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Picture"); 
	}
}
