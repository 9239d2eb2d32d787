/*
 * Lets the user attach up to four cropped answer images to a question image read from the temp
 * folder, then saves both as one record. Crops come from the crop board on cimg, or from the
 * camera or album through CommonCroperActivity. They collect in cimg's back list, which resetImage
 * copies into four thumbnail slots and a count label. Save or skip starts MyAsynctask, which
 * writes the images off the UI thread. savelast then stores the record, broadcasts the change and
 * closes the screen.
 */
package com.brilalia.cuotibang.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilalia.cuotibang.BaseActivity;
import com.brilalia.cuotibang.MyApplication;
import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.asynctask.ProgressAsynctask;
import com.brilalia.cuotibang.dao.WrongTopicInfo2DAO;
import com.brilalia.cuotibang.entity.WrongTopicInfo2;
import com.brilalia.cuotibang.util.Common;
import com.brilalia.cuotibang.util.ImageUtils;
import com.brilalia.cuotibang.util.MyTextChangeWatcher;
import com.brilalia.cuotibang.util.Sys;
import com.brilalia.cuotibang.view.MyCropImage;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class AddSolutionActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Crop view that shows the question image, draws the crop board and keeps the back list of
	 * accepted crops.
	 */
	private MyCropImage cimg;
	private ImageView getmImageView;
	/**
	 * Its visibility is always set opposite to bt_crop_ok: GONE while the confirm button shows and
	 * INVISIBLE while it is hidden.
	 */
	private Button bt_crop_ok_visibility;
	private ImageView iv_operation_crop;
	private ImageView iv_operation_photo;
	private ImageView iv_operation_album;
	private ImageView iv_operation_back;

	/**
	 * Slots 1 to 4 match back-list indexes 0 to 3; resetImage rebuilds all of them from that list.
	 */
	private ImageView im_crop_1;
	private ImageView im_crop_2;
	private ImageView im_crop_3;
	private ImageView im_crop_4;

	private ImageView im_delete_1;
	private ImageView im_delete_2;
	private ImageView im_delete_3;
	private ImageView im_delete_4;

	private FrameLayout fl_crop_1;
	private FrameLayout fl_crop_2;
	private FrameLayout fl_crop_3;
	private FrameLayout fl_crop_4;

	private ImageButton ib_detail_help;

	private LinearLayout ll_back;
	private LinearLayout ll_ok;
	private LinearLayout ll_skip;

	private TextView tv_persent;

	private EditText et_remark;
	private TextView tv_wrong_note_num;

	/**
	 * The camera writes to this temp file, and onActivityResult reads the crop result back from
	 * it.
	 */
	private File file;

	/**
	 * Read from the intent in initData. Both are stored in the record and passed back by onBack;
	 * each is null if its extra is missing.
	 */
	String subjectId = "";
	String subjectName = "";
	private LinearLayout ll_no_data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addsolution);
		// Order matters: prepare loads the bitmap that initData shows, and initView binds the
		// views that initData and initEvent use.
		MobclickAgent.onEvent(this, "Answer_add");
		prepare();
		initView();
		initData();
		initEvent();
	}

	/**
	 * First the assembled question image from the temp folder. saveWrong points it at cimg's
	 * source image, and onDestroy recycles whichever it holds.
	 */
	private Bitmap puzzleImage;

	private void prepare() {
		// 拼接好的图片
		String imagePath = MyApplication.FILE_PATH_TEMP + "puzzleImage.jpg";
		// Screen width and height are passed as the size arguments.
		puzzleImage = ImageUtils.createBitmap(imagePath, mScreenWidth,
				mScreenHeight);
		wrongTopicInfo2DAO = new WrongTopicInfo2DAO(this);
	}

	private Button bt_crop_ok;

	private void initView() {
		cimg = (MyCropImage) findViewById(R.id.cimg);
		getmImageView = cimg.getmImageView();
		cimg.setCropStyle(false);

		bt_crop_ok = (Button) findViewById(R.id.bt_crop_ok);
		bt_crop_ok.setVisibility(View.GONE);
		bt_crop_ok_visibility = (Button) findViewById(R.id.bt_crop_ok_visibility);
		bt_crop_ok_visibility.setVisibility(View.INVISIBLE);
		iv_operation_crop = (ImageView) findViewById(R.id.iv_operation_crop);
		iv_operation_photo = (ImageView) findViewById(R.id.iv_operation_photo);
		iv_operation_album = (ImageView) findViewById(R.id.iv_operation_album);
		iv_operation_back = (ImageView) findViewById(R.id.iv_operation_back);

		im_crop_1 = (ImageView) findViewById(R.id.im_crop_1);
		im_crop_2 = (ImageView) findViewById(R.id.im_crop_2);
		im_crop_3 = (ImageView) findViewById(R.id.im_crop_3);
		im_crop_4 = (ImageView) findViewById(R.id.im_crop_4);

		im_delete_1 = (ImageView) findViewById(R.id.im_delete_1);
		im_delete_2 = (ImageView) findViewById(R.id.im_delete_2);
		im_delete_3 = (ImageView) findViewById(R.id.im_delete_3);
		im_delete_4 = (ImageView) findViewById(R.id.im_delete_4);

		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_ok = (LinearLayout) findViewById(R.id.ll_ok);
		ll_skip = (LinearLayout) findViewById(R.id.ll_skip);
		tv_persent = (TextView) findViewById(R.id.tv_persent);
		et_remark = (EditText) findViewById(R.id.et_remark);
		ib_detail_help = (ImageButton) findViewById(R.id.ib_detail_help);

		tv_wrong_note_num = (TextView) findViewById(R.id.tv_wrong_note_num);
		ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
		ll_no_data.setVisibility(View.VISIBLE);
		fl_crop_1 = (FrameLayout) findViewById(R.id.fl_crop_1);
		fl_crop_2 = (FrameLayout) findViewById(R.id.fl_crop_2);
		fl_crop_3 = (FrameLayout) findViewById(R.id.fl_crop_3);
		fl_crop_4 = (FrameLayout) findViewById(R.id.fl_crop_4);

		fl_crop_1.setVisibility(View.INVISIBLE);
		fl_crop_2.setVisibility(View.INVISIBLE);
		fl_crop_3.setVisibility(View.INVISIBLE);
		fl_crop_4.setVisibility(View.INVISIBLE);
		ViewGroup.LayoutParams params = cimg.getLayoutParams();
		// Gives the crop view half of what is left after 100dp is taken off. If Sys.Dp2Px returns
		// 300 on a 1920-pixel screen, the height is (1920 - 300) / 2 = 810.
		params.height = (mScreenHeight - Sys.Dp2Px(this, 100)) / 2;
		cimg.setLayoutParams(params);
	}

	private void initData() {
		// The back list starts empty, so the counter starts at zero.
		tv_persent.setText("0/4");
		file = new File(MyApplication.FILE_PATH_TEMP, "temp.jpg");
		// The board stays hidden until the crop button opens it.
		cimg.setCropBoardGone();
		// 将新拼接好的图片显示
		cimg.setImageBitmap(puzzleImage);

		// A single task instance for the life of the screen. The PENDING checks in onClick rely on
		// it, because an AsyncTask can be executed only once.
		myAsynctask = new MyAsynctask(this);
		subjectId = getIntent().getStringExtra("subjectId");
		subjectName = getIntent().getStringExtra("subjectName");
	}

	private void initEvent() {
		tv_wrong_note_num.setVisibility(View.GONE);
		im_delete_1.setVisibility(View.GONE);
		im_delete_2.setVisibility(View.GONE);
		im_delete_3.setVisibility(View.GONE);
		im_delete_4.setVisibility(View.GONE);

		bt_crop_ok.setOnClickListener(this);
		iv_operation_crop.setOnClickListener(this);
		iv_operation_photo.setOnClickListener(this);
		iv_operation_album.setOnClickListener(this);
		iv_operation_back.setOnClickListener(this);

		im_delete_1.setOnClickListener(this);
		im_delete_2.setOnClickListener(this);
		im_delete_3.setOnClickListener(this);
		im_delete_4.setOnClickListener(this);

		ll_back.setOnClickListener(this);
		ll_ok.setOnClickListener(this);
		ll_skip.setOnClickListener(this);
		ib_detail_help.setOnClickListener(this);
		et_remark.addTextChangedListener(new MyTextChangeWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// The counter appears only once the trimmed text reaches 450 characters, and shows
				// 500 minus the length. For example, 470 characters shows 30.
				String trim = s.toString().trim();
				if (trim.length() >= 450) {
					tv_wrong_note_num.setVisibility(View.VISIBLE);
					tv_wrong_note_num
							.setText("剩余" + (500 - trim.length()) + "字");
				} else {
					tv_wrong_note_num.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_detail_help:
			Intent fintent = new Intent(AddSolutionActivity.this,
					FAQDetailActivity.class);
			fintent.putExtra("FAQId", 1);
			fintent.putExtra("title", "任何给错题添加正确答案呢");
			startActivity(fintent);
			break;
		case R.id.bt_crop_ok:
			// Ignored once four crops are held, or while the board is GONE.
			if (cimg.getBackListCount() > 3
					|| cimg.getCropBoardStatus() == View.GONE) {
				return;
			}
			bt_crop_ok.setVisibility(View.GONE);
			bt_crop_ok_visibility.setVisibility(View.INVISIBLE);
			MobclickAgent.onEvent(this, "Answer_tailor_ok");
			Bitmap croppedImage = cimg.getCroppedImage();

			// setImage reads the back-list count after getCroppedImage, and the counter is
			// refreshed from the same count.
			setImage(croppedImage);
			cimg.setCropBoardGone();
			tv_persent.setText(cimg.getBackListCount() + "/4");
			break;

		case R.id.im_delete_1:
			// The delete buttons pass a 1-based slot number to backCrop, then rebuild every slot
			// from the updated list.
			cimg.backCrop(1);
			backImage();
			break;
		case R.id.im_delete_2:
			cimg.backCrop(2);
			backImage();
			break;
		case R.id.im_delete_3:
			cimg.backCrop(3);
			backImage();
			break;
		case R.id.im_delete_4:
			cimg.backCrop(4);
			backImage();
			break;

		case R.id.iv_operation_crop:
			// Unlike the confirm check, this check refuses when the board status is INVISIBLE.
			if (cimg.getBackListCount() > 3
					|| cimg.getCropBoardStatus() == View.INVISIBLE) {
				return;
			}
			bt_crop_ok.setVisibility(View.VISIBLE);
			bt_crop_ok_visibility.setVisibility(View.GONE);
			MobclickAgent.onEvent(this, "Answer_tailor");
			cimg.setCropBoardVisible();
			break;
		case R.id.iv_operation_photo:
			if (cimg.getBackListCount() > 3) {
				return;
			}
			// The camera output goes to the temp file, and the GET_CAMERA_PHTOTO result passes
			// that path on to the cropper.
			ImageUtils.getPhotoPathFromSystemCamera(this, GET_CAMERA_PHTOTO,
					Uri.fromFile(file));
			break;
		case R.id.iv_operation_album:
			if (cimg.getBackListCount() > 3) {
				return;
			}
			// Any image MIME type is allowed; the result is resolved to a file path in
			// onActivityResult.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, GET_ALBUN_PHTOTO);
			break;
		case R.id.ll_back:
			onBack();
			break;
		case R.id.ll_ok:
			// The task runs once: a save or skip tapped again before the screen closes is ignored.
			if (myAsynctask.getStatus() != AsyncTask.Status.PENDING) {
				return;
			}
			MobclickAgent.onEvent(this, "Answerr_ok");
			// false means saveSolution also runs, so the answer images are stored with the
			// question.
			isSkip = false;
			myAsynctask.execute();
			break;
		case R.id.ll_skip:
			if (myAsynctask.getStatus() != AsyncTask.Status.PENDING) {
				return;
			}
			MobclickAgent.onEvent(this, "Answerr_skip");
			// Skip still stores the question record and image, but no answer images.
			isSkip = true;
			myAsynctask.execute();
			break;
		default:
			break;
		}

	}

	WrongTopicInfo2DAO wrongTopicInfo2DAO;
	WrongTopicInfo2 wrongTopicInfo2;

	/**
	 * Runs on the background thread and must run before saveSolution, because it creates the
	 * wrongTopicInfo2 that saveSolution fills in. It gives the record a new id, links the user's
	 * grade and sets review count 0. Created and updated times get the same timestamp, and upload
	 * status is 1.
	 */
	private void saveWrong() {
		String photoId = Common.generateId();

		wrongTopicInfo2 = new WrongTopicInfo2();
		wrongTopicInfo2.setWrongTopicId(Common.generateId());
		wrongTopicInfo2.setUserId(userInfo.userId);
		wrongTopicInfo2.setPhotoId(photoId);
		wrongTopicInfo2.setSubjectId(subjectId);
		wrongTopicInfo2.setSubjectName(subjectName);
		wrongTopicInfo2.setCorrectAnswerRemark(et_remark.getText().toString()
				.trim());
		wrongTopicInfo2.setGradeId(userInfo.gradeid);
		wrongTopicInfo2.setGradeName(userInfo.grade);
		wrongTopicInfo2.setReviewCount(0);
		long timeInMillis = Calendar.getInstance().getTimeInMillis();

		wrongTopicInfo2.setCreatedTime(timeInMillis);
		wrongTopicInfo2.setUpdatedTime(timeInMillis);
		wrongTopicInfo2.setWrongUpdataStatus(1);

		// The file written is cimg's current source image, named after photoId, so the record's
		// photo id and the file name match.
		puzzleImage = cimg.getSourceImage();
		ImageUtils.saveImage(MyApplication.FILE_PATH_IMAGES_BIG + photoId
				+ ".jpg", puzzleImage);
	}

	private void saveSolution() {
		List<MyCropImage.BackImage> backList = cimg.getBackList();

		// Crops are saved in list order, each under a fresh id. Indexes 0 to 3 fill answer photo
		// ids 1 to 4.
		for (int i = 0; i < backList.size(); i++) {
			Bitmap picture = backList.get(i).getBitmap();
			String photoId = Common.generateId();
			ImageUtils.saveImage(MyApplication.FILE_PATH_IMAGES_BIG, photoId
					+ ".jpg", picture);
			if (i == 0) {
				wrongTopicInfo2.setCorrectAnswer1PhotoId(photoId);
			} else if (i == 1) {
				wrongTopicInfo2.setCorrectAnswer2PhotoId(photoId);
			} else if (i == 2) {
				wrongTopicInfo2.setCorrectAnswer3PhotoId(photoId);
			} else if (i == 3) {
				wrongTopicInfo2.setCorrectAnswer4PhotoId(photoId);
			}
		}
	}

	/**
	 * Runs on the UI thread from onPostExecute, so the DAO save happens only after all image files
	 * are written. The broadcast lets receivers of that action react to the new record before the
	 * screen finishes.
	 */
	private void savelast() {
		wrongTopicInfo2DAO.save(wrongTopicInfo2);
		Intent intent = new Intent();
		intent.setAction("com.brilalia.cuotibang.ADD_WRONGTOPIC");
		sendBroadcast(intent);
		MobclickAgent.onEvent(this, "Add");
		myfinish();
	}

	/**
	 * Fills the slot matching the current count, but backImage then resets every slot from cimg's
	 * list. The shown thumbnails therefore always come from the list, not from this argument.
	 */
	public void setImage(Bitmap bitmap) {
		int backListCount = cimg.getBackListCount();
		if (backListCount == 1) {
			im_crop_1.setVisibility(View.VISIBLE);
			im_crop_1.setImageBitmap(bitmap);
			im_delete_1.setVisibility(View.VISIBLE);
		} else if (backListCount == 2) {
			im_crop_2.setVisibility(View.VISIBLE);
			im_crop_2.setImageBitmap(bitmap);
			im_delete_2.setVisibility(View.VISIBLE);
		} else if (backListCount == 3) {
			im_crop_3.setVisibility(View.VISIBLE);
			im_crop_3.setImageBitmap(bitmap);
			im_delete_3.setVisibility(View.VISIBLE);
		} else if (backListCount == 4) {
			im_crop_4.setVisibility(View.VISIBLE);
			im_crop_4.setImageBitmap(bitmap);
			im_delete_4.setVisibility(View.VISIBLE);
		}
		backImage();
	}

	public void backImage() {
		resetImage();
	}

	/**
	 * Hides all slots, then shows one for each list entry. Slot 4's frame always stays visible,
	 * with its background alpha at 0 until a fourth entry sets it to 255. With two entries, slots
	 * 1 and 2 show, frame 3 is invisible, frame 4 is transparent, the empty hint hides and the
	 * label reads 2/4.
	 */
	public void resetImage() {

		im_crop_1.setVisibility(View.GONE);
		im_delete_1.setVisibility(View.GONE);

		im_crop_2.setVisibility(View.GONE);
		im_delete_2.setVisibility(View.GONE);

		im_crop_3.setVisibility(View.GONE);
		im_delete_3.setVisibility(View.GONE);

		im_crop_4.setVisibility(View.GONE);
		im_delete_4.setVisibility(View.GONE);

		fl_crop_1.setVisibility(View.INVISIBLE);
		fl_crop_2.setVisibility(View.INVISIBLE);
		fl_crop_3.setVisibility(View.INVISIBLE);
		fl_crop_4.setVisibility(View.VISIBLE);
		fl_crop_4.getBackground().setAlpha(0);
		List<MyCropImage.BackImage> backList = cimg.getBackList();
		for (int i = 0; i < backList.size(); i++) {
			MyCropImage.BackImage backImage = backList.get(i);
			if (i == 0) {
				im_crop_1.setVisibility(View.VISIBLE);
				im_crop_1.setImageBitmap(backImage.getBitmap());
				im_delete_1.setVisibility(View.VISIBLE);
				fl_crop_1.setVisibility(View.VISIBLE);
			} else if (i == 1) {
				im_crop_2.setVisibility(View.VISIBLE);
				im_crop_2.setImageBitmap(backImage.getBitmap());
				im_delete_2.setVisibility(View.VISIBLE);
				fl_crop_2.setVisibility(View.VISIBLE);
			} else if (i == 2) {
				im_crop_3.setVisibility(View.VISIBLE);
				im_crop_3.setImageBitmap(backImage.getBitmap());
				im_delete_3.setVisibility(View.VISIBLE);
				fl_crop_3.setVisibility(View.VISIBLE);
			} else if (i == 3) {
				im_crop_4.setVisibility(View.VISIBLE);
				im_crop_4.setImageBitmap(backImage.getBitmap());
				im_delete_4.setVisibility(View.VISIBLE);
				fl_crop_4.setVisibility(View.VISIBLE);
				fl_crop_4.getBackground().setAlpha(255);
			}
		}
		if (backList.size() > 0) {
			ll_no_data.setVisibility(View.GONE);
		} else {
			ll_no_data.setVisibility(View.VISIBLE);
		}
		tv_persent.setText(cimg.getBackListCount() + "/4");

	}

	/**
	 * Request codes that onActivityResult uses to tell the camera, album and cropper results
	 * apart.
	 */
	private static final int GET_CAMERA_PHTOTO = 1;
	private static final int GET_ALBUN_PHTOTO = 2;
	private static final int CROPIMAGE = 3;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case GET_CAMERA_PHTOTO:
			if (resultCode == RESULT_OK) {
				// The captured photo is sent to the cropper by its temp-file path.
				Intent intent = new Intent(AddSolutionActivity.this,
						CommonCroperActivity.class);
				intent.putExtra("ImagePath", file.getAbsolutePath());

				startActivityForResult(intent, CROPIMAGE);
			}
			break;
		case GET_ALBUN_PHTOTO:
			if (resultCode == RESULT_OK) {
				try {
					// Resolves the picked content Uri to a file path through the MediaStore DATA
					// column. With managedQuery, the activity manages the cursor.
					Uri selectedImage = data.getData();
					String[] filePathColumn = { Media.DATA };

					Cursor cursor = managedQuery(selectedImage, filePathColumn,
							null, null, null);
					// No cursor means nothing is sent to the cropper.
					if (cursor == null)
						return;
					int column_index = cursor
							.getColumnIndexOrThrow(Media.DATA);
					if ((cursor.getCount() > 0) && (cursor.moveToFirst())) {
						String picturePath = cursor.getString(column_index);

						Intent intent = new Intent(AddSolutionActivity.this,
								CommonCroperActivity.class);

						intent.putExtra("ImagePath", picturePath);
						startActivityForResult(intent, CROPIMAGE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case CROPIMAGE:
			if (resultCode == RESULT_OK) {
				// The crop result is read from the temp file path, whichever source started the
				// flow.
				String path = file.getAbsolutePath();

				Bitmap createBitmap = ImageUtils.createBitmap(path,
						mScreenWidth, mScreenHeight);
				// The bitmap goes into cimg first, so setImage and the counter see the new count.
				cimg.setNotBackImageList(createBitmap);
				setImage(createBitmap);
				tv_persent.setText(cimg.getBackListCount() + "/4");
			}
			break;
		default:
			break;
		}

	}

	private MyAsynctask myAsynctask;
	/**
	 * Set by the save or skip button just before execute and read in doInBackground.
	 */
	private boolean isSkip = true;

	class MyAsynctask extends ProgressAsynctask {
		public MyAsynctask(Context context) {
			super(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... params) {
			saveWrong();
			if (!isSkip) {
				saveSolution();
			}
			return super.doInBackground(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			savelast();
		}
	}

	/**
	 * Leaves without saving. It returns to CroperActivity2 with the temp question image path and
	 * the subject, then finishes this screen.
	 */
	void onBack() {
		Bundle pBundle = new Bundle();
		pBundle.putString("wrongImage", MyApplication.FILE_PATH_TEMP
				+ "puzzleImage.jpg");

		pBundle.putString("subjectId", subjectId);
		pBundle.putString("subjectName", subjectName);
		openActivity(CroperActivity2.class, pBundle);
		myfinish();
	}

	@Override
	public void onBackPressed() {
		// The back key takes the same path as the back button, so the user always returns to
		// CroperActivity2.
		onBack();

	}

	@Override
	protected void onDestroy() {
		cimg.recycleBitmap();
		// The null and isRecycled checks keep recycle from running on a missing or already
		// recycled bitmap.
		if (puzzleImage != null && !puzzleImage.isRecycled()) {
			puzzleImage.recycle();
		}
		super.onDestroy();
	};

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so analytics times each visible period of this page.
		MobclickAgent.onPageStart("Answer_add");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Answer_add");
	}
}
