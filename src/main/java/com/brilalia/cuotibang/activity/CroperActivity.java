/*
 * Holds the fields for a photo capture and crop screen for a wrong question, but its onCreate only
 * sets the layout, injects views through ViewUtils and keeps the activity as its context.
 */
package com.brilalia.cuotibang.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.brilalia.cuotibang.BaseActivity;
import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.dao.WrongTopicInfoDAO;
import com.brilalia.cuotibang.entity.WrongTopicInfo;
import com.brilalia.cuotibang.view.CustomCameraView;
import com.edmodo.cropper.CropImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;

public class CroperActivity extends BaseActivity {
	// 拍照提示
	private LinearLayout coper_ll_takephoto;
	@ViewInject(R.id.coper_rg)
	private RadioGroup coper_rg;

	private ImageButton Button_repeat;
	private ImageButton button_rotate;
	private ImageButton button_submit;

	private File f;
	private static final int IMAGE_CODE = 1;
	private static final int TAKE_PHOTO = 2;
	private Bitmap croppedImage;
	private String photoId;
	private static final int ROTATE_NINETY_DEGREES = -90;
	// 通知提醒
	private ProgressDialog pd;
	private String subject;
	// 模式Layout
	private RelativeLayout ll_node_mode_simple;
	private RelativeLayout ll_node_mode_classic;
	private ImageView iv_mode_1, iv_mode_2;
	private Context context;
	private WrongTopicInfoDAO dao;
	private WrongTopicInfo info;
	CustomCameraView cameraview;
	private CropImageView cropImageView;
	RelativeLayout rl_camera;

	/**
	 * isTORCH starts false and isCustomerCamera true, and onCreate changes neither.
	 */
	boolean isTORCH = false;
	boolean isCustomerCamera = true;
	FrameLayout ll_crop;

	ImageButton ib_camera_back;

	ImageButton ib_camera_sure;

	ImageButton ib_camera_light;

	ImageButton ib_camera_gallery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coper);
		ViewUtils.inject(this);
		context = this;
	}
}
