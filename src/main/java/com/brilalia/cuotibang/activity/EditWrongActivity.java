/*
 * Shows the photo named by the photoId extra in a MyCropImage view for editing, and returns the
 * saved result to the caller. initData loads mBitmap from the big-image directory, or else from
 * the memory and then disk cache of MyApplication.bitmapUtils. It then shows a setColor copy of it
 * with the crop board hidden. mBitmap stays the loaded source that the colour radio group rebuilds
 * from, while the buttons drive the crop board, undo and rotation on the view. Submit writes the
 * view's source image on a background task under a fresh id and finishes with that id in an OK
 * result, while back or give-up first asks through a confirm dialog.
 */
package com.brilalia.cuotibang.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.brilalia.cuotibang.BaseActivity;
import com.brilalia.cuotibang.MyApplication;
import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.asynctask.ProgressAsynctask;
import com.brilalia.cuotibang.dialog.ConfirmDialog;
import com.brilalia.cuotibang.util.Common;
import com.brilalia.cuotibang.util.ImageUtils;
import com.brilalia.cuotibang.view.MyCropImage;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * @description 编辑错题
 */
public class EditWrongActivity extends BaseActivity implements View.OnClickListener  {
	private MyCropImage civ;
	private RadioGroup rg_selectcolorstyle;
	private LinearLayout ll_add_black;
	private ImageView iv_back;
	private LinearLayout ll_giveup;
	private LinearLayout ll_submit;
	private LinearLayout ll_rotate;
	private Bitmap mBitmap; /* 原图对象 */
	/**
	 * Starts as the photoId extra and is replaced by Common.generateId() when a crop board is
	 * applied and again on submit; the value at submit time names the saved file and the returned
	 * extra.
	 */
	String photoId="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editwrong);
		// The order matters: initData builds file paths from photoId and draws into civ, so
		// prepare and initView must run first.
		prepare();
		initView();
		initData();
		initEvent();
	}
	
	private void prepare() {
		Intent intent = getIntent();
		photoId = intent.getStringExtra("photoId"); 
	}

	private void initView() {
		civ = (MyCropImage) findViewById(R.id.civ);
		rg_selectcolorstyle = (RadioGroup) findViewById(R.id.rg_selectcolorstyle);
		ll_add_black = (LinearLayout) findViewById(R.id.ll_add_black);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		ll_giveup = (LinearLayout) findViewById(R.id.ll_giveup);
		ll_submit = (LinearLayout) findViewById(R.id.ll_submit);
		ll_rotate = (LinearLayout) findViewById(R.id.ll_rotate);
	}

	private void initData() {
			//先在大查看区图片
			if(new File(MyApplication.FILE_PATH_IMAGES_BIG+photoId+".jpg").exists()){
				String photouri=MyApplication.FILE_PATH_IMAGES_BIG+photoId+".jpg";
				mBitmap = ImageUtils.createBitmap(photouri, mScreenWidth, mScreenHeight);
			}else{
				// Otherwise the path formatted from viewPhotoPath2 and photoId serves as the key
				// for both caches.
				String photouri = getString(R.string.viewPhotoPath2,photoId);
				try {
					mBitmap = MyApplication.bitmapUtils.getBitmapFromMemCache(photouri, null);
					System.out.println();
				} catch(Exception e) {
					e.printStackTrace();
				}
				// A miss in the memory cache (null) or a failed lookup falls back to the disk cache.
				if (mBitmap == null) {
					File bitmapFileFromDiskCache = MyApplication.bitmapUtils.getBitmapFileFromDiskCache(photouri);
					if (bitmapFileFromDiskCache != null) {
						mBitmap = ImageUtils.createBitmap(bitmapFileFromDiskCache.getAbsolutePath(), mScreenWidth, mScreenHeight);
					}
				}
			}
			// The screen opens on the setColor version, while mBitmap itself keeps the unprocessed
			// image.
			setImageBlack_White();
			civ.setCropBoardGone();
	}

	private void initEvent() {
		rg_selectcolorstyle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Both choices rebuild the view's image from mBitmap, the bitmap loaded in
				// initData.
				if (checkedId == R.id.color_original) {
					civ.setImageBitmapNotRefresh(mBitmap);
				} else if (checkedId == R.id.color_black_white) {
					setImageBlack_White();
				}
			}
		});
		ll_add_black.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		ll_giveup.setOnClickListener(this);
		ll_submit.setOnClickListener(this);
		ll_rotate.setOnClickListener(this);
	}
	
	/**
	 * @description 将Image进行黑白处理
	 */
	public void setImageBlack_White() {
		civ.setImageBitmapNotRefresh(ImageUtils.setColor(mBitmap));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_add_black:
			// The crop board state picks the action: hidden means show it, visible means apply it
			// with getCroppedImage and refreshCropView and take a new id; any other state does
			// nothing.
			int cropState=civ.getVisibleStatusForCropView();
			if(cropState==View.GONE){//gone代表有黑块时是可见的,所以可以增加黑块
				civ.setCropBoardVisible();
			}else if(cropState==View.VISIBLE){
				civ.getCroppedImage();
				civ.refreshCropView();
				photoId = Common.generateId();
			}
			break;
		case R.id.iv_back:
			civ.backCrop();
			break;
		case R.id.ll_rotate:
			civ.rotateImage(-90);
			break;
		case R.id.ll_giveup:
			// The dialog is built once on first use and then shared by the give-up button and the
			// back key.
			if(confirmDialog==null)
				confirmDialog();
			confirmDialog.show();
			break;
		case R.id.ll_submit:
			// A crop board still open is applied first, so its selection is part of the image that
			// gets saved.
			if(civ.getVisibleStatusForCropView()==View.VISIBLE){
				 civ.getCroppedImage();
				 civ.setCropBoardGone();
			}
			// The edited image (turned, black and white, or blocked) is saved under a new id, so
			// the file the caller passed in is never overwritten.
			photoId = Common.generateId();
			ProgressAsynctask asynctack=new ProgressAsynctask(this){
				 private Bitmap croppedImage;
				 @Override
				protected void onPreExecute() {
					super.onPreExecute();
				}
				 @Override
				protected Object doInBackground(Object... params) {
					// Reads the view's source image off the UI thread and writes it as photoId +
					// ".jpg" into FILE_PATH_IMAGES_BIG, using the id generated just before
					// execute.
					croppedImage = civ.getSourceImage();
					ImageUtils.saveImage(MyApplication.FILE_PATH_IMAGES_BIG,photoId+".jpg", croppedImage);
					return super.doInBackground(params);
				}
				@Override
				protected void onPostExecute(Object result) {
					// Runs on the UI thread after the write, handing the new id back through
					// setResult before closing.
					super.onPostExecute(result);
					Intent data = new Intent();
					data.putExtra("photoId", photoId);
					setResult(RESULT_OK, data);
					finish();
				}
			};
			asynctack.execute();
			break;
		default:
			break;
		}
	}
    ConfirmDialog confirmDialog;
	private void confirmDialog() {
	        // Confirm dismisses and calls myfinish without setting a result; cancel only
	        // dismisses.
	        confirmDialog = new ConfirmDialog(this, "确定放弃修改？");
	        confirmDialog.setConfirmButtonText("确定");
	        confirmDialog.setCancelButtonText("取消");
	        confirmDialog.setClickCallback(new ConfirmDialog.IClickCallback() {
	            @Override
	            public void onConfirm() {
	            	confirmDialog.dismiss();
	                // 返回页面
	            	myfinish();
	            }
	
	            @Override
	            public void onCancel() {
	                // 取消,关闭confirm对话框
	                confirmDialog.dismiss();
	            }
	        });
	 }
	@Override
	public void onBackPressed() {
		if(confirmDialog==null)
			confirmDialog();
		confirmDialog.show();
	}
	@Override
	public void onResume() {
	    super.onResume();
	    // Analytics page start here pairs with the page end in onPause under the same name.
	    MobclickAgent.onPageStart("Wrong_edit"); //统计页面
	}
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("Wrong_edit");
	}
}
