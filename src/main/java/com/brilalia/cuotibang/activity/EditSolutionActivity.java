/*
 * Lets the user edit the answer images (up to four slots) and the remark attached to a wrong-topic
 * record passed in the intent, with the record's own image shown in a MyCropImage view. A slot is
 * filled either by cropping a region of that image or by sending a camera shot or album pick
 * through CommonCroperActivity. Each filled slot gets a fresh id in the record, and a delete
 * clears that id back to empty. The four slot ids in the record are the shared state: addSolution,
 * resetImage, isShowAsk and the save task all read them to decide which slots exist. Saving runs
 * MyAsynctask, which writes images, persists the record through the DAO and returns it as the
 * activity result.
 */
package com.brilalia.cuotibang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilalia.cuotibang.BaseActivity;
import com.brilalia.cuotibang.MyApplication;
import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.asynctask.ProgressAsynctask;
import com.brilalia.cuotibang.dao.WrongTopicInfo2DAO;
import com.brilalia.cuotibang.dialog.ConfirmDialog;
import com.brilalia.cuotibang.entity.WrongTopicInfo2;
import com.brilalia.cuotibang.util.Common;
import com.brilalia.cuotibang.util.ImageUtils;
import com.brilalia.cuotibang.util.MyTextChangeWatcher;
import com.brilalia.cuotibang.util.Sys;
import com.brilalia.cuotibang.util.T;
import com.brilalia.cuotibang.view.MyCropImage;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * Every clickable view is routed to the single onClick below, and the x/4 counter in tv_persent is
 * refreshed after each slot change.
 */
public class EditSolutionActivity extends BaseActivity implements OnClickListener{
	
	private MyCropImage cimg; //裁图控件.
	private Button bt_crop_ok;
	private Button bt_crop_ok_visibility;
	/**
	 * The record's own image, loaded in initData and recycled in onDestroy unless the memory cache
	 * owns it.
	 */
	private Bitmap puzzleImage;
	private ImageView iv_operation_crop;
	private ImageView iv_operation_photo;
	private ImageView iv_operation_album;
	private ImageView iv_operation_back;
	private ImageView im_crop_1;
	private ImageView im_crop_2;
	private ImageView im_crop_3;
	private ImageView im_crop_4;
	private ImageView im_delete_1;
	private ImageView im_delete_2;
	private ImageView im_delete_3;
	private ImageView im_delete_4;
	private LinearLayout ll_giveup;
	private LinearLayout ll_ok;
	private LinearLayout ll_ask;
	private LinearLayout ll_no_data;
	/**
	 * The temp file temp.jpg: the camera writes into it, and every cropper result is read back
	 * from it.
	 */
	private File file;
	private TextView tv_persent;
    private EditText et_remark;
    /**
     * The photo id at open time. The save task gives the record a new id, but this one still names
     * the bitmap that onDestroy checks against the cache.
     */
    private String photoId;
    private TextView tv_wrong_note_num;
    private ImageButton ib_detail_help;
    private FrameLayout fl_crop_1;
    private FrameLayout fl_crop_2;
    private FrameLayout fl_crop_3;
    private FrameLayout fl_crop_4;
	
	/**
	 * Request codes told apart in onActivityResult; CROPIMAGE follows either of the first two.
	 */
	private static final int GET_CAMERA_PHTOTO = 1; // 拍照
	private static final int GET_ALBUN_PHTOTO = 2; // 相册
	private static final int CROPIMAGE = 3;

	private WrongTopicInfo2 wrongTopicInfo;
	private WrongTopicInfo2DAO wrongTopicInfo2DAO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addsolution);
		// The order matters: initData reads the record that prepare loads, and initView must find
		// the views before initData and initEvent use them.
		prepare();
		initView();
		initData();
		initEvent();
	}

	private void prepare() {
		wrongTopicInfo2DAO = new WrongTopicInfo2DAO(this);
		// The intent has to carry the record under "WrongTopic"; without it the next line throws.
		wrongTopicInfo = (WrongTopicInfo2) getIntent().getSerializableExtra("WrongTopic");
		photoId = wrongTopicInfo.getPhotoId();
	}

	private void initView() {
		cimg = (MyCropImage) findViewById(R.id.cimg);
		cimg.setFromEdit(true);
		bt_crop_ok = (Button) findViewById(R.id.bt_crop_ok);
		// bt_crop_ok and bt_crop_ok_visibility are switched together in onClick, and the confirm
		// button stays hidden until the crop tool opens the board.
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
		ll_giveup = (LinearLayout) findViewById(R.id.ll_back);
		ll_ok = (LinearLayout) findViewById(R.id.ll_ok);
		ll_ask = (LinearLayout) findViewById(R.id.ll_skip);
		((ImageView)findViewById(R.id.button_skip)).setImageResource(R.drawable.select_edit_solution_ask);
		((TextView)findViewById(R.id.tv_tip)).setText("提问");
		tv_persent = (TextView) findViewById(R.id.tv_persent);
		
		et_remark = (EditText) findViewById(R.id.et_remark);
		tv_wrong_note_num = (TextView) findViewById(R.id.tv_wrong_note_num);
		tv_wrong_note_num.setVisibility(View.GONE);
		im_delete_1.setVisibility(View.GONE);
		im_delete_2.setVisibility(View.GONE);
		im_delete_3.setVisibility(View.GONE);
		im_delete_4.setVisibility(View.GONE);
		ib_detail_help = (ImageButton) findViewById(R.id.ib_detail_help);
		
		ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
		ll_no_data.setVisibility(View.VISIBLE);
		
		fl_crop_1 = (FrameLayout) findViewById(R.id.fl_crop_1);
		fl_crop_2 = (FrameLayout) findViewById(R.id.fl_crop_2);
		fl_crop_3 = (FrameLayout) findViewById(R.id.fl_crop_3);
		fl_crop_4 = (FrameLayout) findViewById(R.id.fl_crop_4);
		
		fl_crop_1.setVisibility(View.INVISIBLE);
		fl_crop_2.setVisibility(View.INVISIBLE);
		fl_crop_3.setVisibility(View.INVISIBLE);
		// Slot 4's frame is VISIBLE from the start but with a fully transparent background, while
		// the other three stay INVISIBLE until a slot fills. resetImage and addSolution keep this
		// pattern, switching only the alpha for slot 4.
		fl_crop_4.setVisibility(View.VISIBLE);
		fl_crop_4.getBackground().setAlpha(0);
		
		ViewGroup.LayoutParams params = cimg.getLayoutParams();
		// The crop view takes half of the screen height left after 100dp. For example, a 1920 px
		// screen at 3 px per dp gives (1920 - 300) / 2 = 810 px.
		params.height = (mScreenHeight - Sys.Dp2Px(this,100))/2;
		cimg.setLayoutParams(params);
	}

	private void initData() {
		et_remark.setText(wrongTopicInfo.getCorrectAnswerRemark().trim());
		String path = "";
		// A local full-size file is preferred. Otherwise the image is taken from the bitmapUtils
		// memory cache for the remote path (shared with other screens, so it is not recycled
		// here), and the disk cache is tried when that lookup misses or throws.
		if(new File(MyApplication.FILE_PATH_IMAGES_BIG + photoId + ".jpg").exists()){
			path = MyApplication.FILE_PATH_IMAGES_BIG + photoId + ".jpg";
			puzzleImage = ImageUtils.createBitmap(path, mScreenWidth, mScreenHeight);
		}else{
			path = getString(R.string.viewPhotoPath2, photoId);
			try {
				puzzleImage = MyApplication.bitmapUtils.getBitmapFromMemCache(path, null);
				System.out.println();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (puzzleImage == null) {
				File file = MyApplication.bitmapUtils.getBitmapFileFromDiskCache(path);
				if (file != null) {
					puzzleImage = ImageUtils.createBitmap(file.getAbsolutePath(), mScreenWidth, mScreenHeight);
				}
			}
		}
		// Placeholder only: initSolution overwrites it from the crop view's count.
		tv_persent.setText("0/4");
		file =  new File(MyApplication.FILE_PATH_TEMP,"temp.jpg");
		// The board starts hidden, so bt_crop_ok does nothing until the crop tool is pressed.
		cimg.setCropBoardGone();
		cimg.setImageBitmap(puzzleImage);
		initSolution();
	}
	
	/**
	 * Rebuilds the thumbnails from the record. Each non-empty slot id is loaded through
	 * Common.getBitmap, registered with the crop view under its slot number and shown. Empty ids
	 * leave their slot hidden, so gaps are kept as they are: for example, slots 1 and 3 filled
	 * with slot 2 empty.
	 */
	private void initSolution () {
		String photoId1 = wrongTopicInfo.getCorrectAnswer1PhotoId();
		String photoId2 = wrongTopicInfo.getCorrectAnswer2PhotoId();
		String photoId3 = wrongTopicInfo.getCorrectAnswer3PhotoId();
		String photoId4 = wrongTopicInfo.getCorrectAnswer4PhotoId();
		
		Bitmap bitmap;
		if (!TextUtils.isEmpty(photoId1)){
			fl_crop_1.setVisibility(View.VISIBLE);
			bitmap = Common.getBitmap(this,photoId1,mScreenWidth, mScreenHeight);
			cimg.setNotBackImage(bitmap, 1);
			setSolutionImage(bitmap, 1);
		}
		if (!TextUtils.isEmpty(photoId2)){
			fl_crop_2.setVisibility(View.VISIBLE);
			bitmap = Common.getBitmap(this,photoId2, mScreenWidth, mScreenHeight);
			cimg.setNotBackImage(bitmap, 2);
			setSolutionImage(bitmap, 2);
		}
		if (!TextUtils.isEmpty(photoId3)){
			fl_crop_3.setVisibility(View.VISIBLE);
			bitmap = Common.getBitmap(this,photoId3, mScreenWidth, mScreenHeight);
			cimg.setNotBackImage(bitmap, 3);
			setSolutionImage(bitmap, 3);
		}
		if (!TextUtils.isEmpty(photoId4)){
			fl_crop_4.setVisibility(View.VISIBLE);
			bitmap = Common.getBitmap(this,photoId4, mScreenWidth, mScreenHeight);
			cimg.setNotBackImage(bitmap, 4);
			setSolutionImage(bitmap, 4);
			// Slot 4's frame is already visible, so filling it only makes its background opaque.
			fl_crop_4.getBackground().setAlpha(255);
		}
		tv_persent.setText(cimg.getBackListCount()+"/4");
		// Hides the ask entry once any slot is filled.
		isShowAsk();
	}

	private void initEvent() {
		bt_crop_ok.setOnClickListener(this);
		iv_operation_crop.setOnClickListener(this);
		iv_operation_photo.setOnClickListener(this);
		iv_operation_album.setOnClickListener(this);
		iv_operation_back.setOnClickListener(this);
		im_delete_1.setOnClickListener(this);
		im_delete_2.setOnClickListener(this);
		im_delete_3.setOnClickListener(this);
		im_delete_4.setOnClickListener(this);
		ll_giveup.setOnClickListener(this);
		ll_ok.setOnClickListener(this);
		ll_ask.setOnClickListener(this);
		ib_detail_help.setOnClickListener(this);
		// Counts trimmed characters against a limit of 500. The remaining count shows only from
		// 450 characters up; for example, 470 characters shows 30 left.
		et_remark.addTextChangedListener(new MyTextChangeWatcher() {
			
			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString().trim();
				if (text.length() >= 450){
					tv_wrong_note_num.setVisibility(View.VISIBLE);
					tv_wrong_note_num.setText("剩余" + (500 - text.length()) + "字");
				}else {
					tv_wrong_note_num.setVisibility(View.GONE);
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens FAQ entry 1 with a fixed title.
		case R.id.ib_detail_help:
			Intent fintent = new Intent(this, FAQDetailActivity.class);
			fintent.putExtra("FAQId", 1);
			fintent.putExtra("title", "任何给错题添加正确答案呢");
			startActivity(fintent);
			break;
		case R.id.bt_crop_ok:
			// The tap is ignored once four images are held, or while the crop board is GONE, so
			// pressing without an open board adds nothing.
			if(cimg.getCount() > 3 || cimg.getCropBoardStatus() == View.GONE){
				//NOTHING
			}else {
				Bitmap bitmap = cimg.getCroppedImage();
				// The crop fills the lowest empty slot. The board is then closed again and both
				// buttons return to their hidden state.
				addSolution(bitmap);
				bt_crop_ok.setVisibility(View.GONE);
				bt_crop_ok_visibility.setVisibility(View.INVISIBLE);
				cimg.setCropBoardGone();
				tv_persent.setText(cimg.getCount()+"/4");
			}
			break;
		case R.id.im_delete_1:
			// The crop view drops the slot's image first; resetImage then clears the slot id so
			// addSolution can refill that slot.
			cimg.backCropFromEdit(1);
			resetImage(1);
			break;
		case R.id.im_delete_3:
			cimg.backCropFromEdit(3);
			resetImage(3);
			break;
		case R.id.im_delete_2:
			cimg.backCropFromEdit(2);
			resetImage(2);
			break;
		case R.id.im_delete_4:
			cimg.backCropFromEdit(4);
			resetImage(4);
			break;
		case R.id.iv_operation_crop:
			// Opening the board needs fewer than four images, and a board whose status is
			// INVISIBLE is left as it is.
			if(cimg.getCount() > 3){
				T.show(this,"不能添加更多的图片了",Toast.LENGTH_SHORT);
			}else{
				if (cimg.getCropBoardStatus() == View.INVISIBLE) {
					// NOTHING
				} else {
					bt_crop_ok.setVisibility(View.VISIBLE);
					bt_crop_ok_visibility.setVisibility(View.GONE);
					cimg.setCropBoardVisible();
				}
			}
			break;
		case R.id.iv_operation_photo:
			if(cimg.getCount() > 3){
				T.show(this, "不能添加更多的图片了",Toast.LENGTH_SHORT);
			}else {
				// The camera writes its full image into the temp file, and onActivityResult then
				// hands that path to the cropper.
				ImageUtils.getPhotoPathFromSystemCamera(this, GET_CAMERA_PHTOTO,
						Uri.fromFile(file));
			}
			break;
		case R.id.iv_operation_album:
			if(cimg.getCount() > 3){
				T.show(this, "不能添加更多的图片了",Toast.LENGTH_SHORT);
			}else {
				Intent intent = new Intent(
						Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, GET_ALBUN_PHTOTO);
			}
			break;
		case R.id.ll_back:
			// The dialog is built on first use and reused by onBackPressed.
			if(confirmDialog == null ) {
				confirmDialog();
			}
			confirmDialog.show();
			break;
		case R.id.ll_ok:
			// The save runs off the main thread, and the activity finishes only in onPostExecute.
			MyAsynctask asynctask = new MyAsynctask(this);
			asynctask.execute();
			break;
		case R.id.ll_skip:
			// Asking a teacher needs a login. Without one, the login screen opens instead and the
			// record is not passed on.
			if (userInfo.isLogin) {
				Intent mIntent1 = new Intent(this, ConsultTeacherActivity.class);
				mIntent1.putExtra("id", wrongTopicInfo.getWrongTopicId());
				startActivity(mIntent1);
				MobclickAgent.onEvent(this, "Questions");
			} else {
				Intent mIntent2 = new Intent(this, LoginActivity.class);
				startActivity(mIntent2);
				T.show(this, "请先登录", Toast.LENGTH_SHORT);
			}
			break;
		default:
			break;
		}

	}
	
	 /**
	  * Empties slot i (1 to 4) in both the views and the record; any other value changes only the
	  * counter and the ask state. An empty id marks the slot free for addSolution, isShowAsk and
	  * the save task.
	  */
	 public void resetImage(int i){
			if(i==1){
				im_crop_1.setVisibility(View.GONE);
				im_delete_1.setVisibility(View.GONE);
				wrongTopicInfo.setCorrectAnswer1PhotoId("");
				fl_crop_1.setVisibility(View.INVISIBLE);
			}else if(i==2){
				im_crop_2.setVisibility(View.GONE);
				im_delete_2.setVisibility(View.GONE);
				wrongTopicInfo.setCorrectAnswer2PhotoId("");
				fl_crop_2.setVisibility(View.INVISIBLE);
			}else if(i==3){
				im_crop_3.setVisibility(View.GONE);
				im_delete_3.setVisibility(View.GONE);
				wrongTopicInfo.setCorrectAnswer3PhotoId("");
				fl_crop_3.setVisibility(View.INVISIBLE);
			}else if(i==4){
				im_crop_4.setVisibility(View.GONE);
				im_delete_4.setVisibility(View.GONE);
				wrongTopicInfo.setCorrectAnswer4PhotoId("");
				fl_crop_4.getBackground().setAlpha(0);
				// Slot 4 keeps its frame visible and only turns its background transparent again,
				// matching its state from initView.
				fl_crop_4.setVisibility(View.VISIBLE);
			}
			tv_persent.setText(cimg.getBackListCount() + "/4");
			isShowAsk();
		}
	    
	    /**
	     * Shows bitmap b in thumbnail i and reveals its delete button, ignoring slots outside 1 to
	     * 4. Using setImageBitmap is what lets the save task cast the drawable back to
	     * BitmapDrawable.
	     */
	    public void setSolutionImage(Bitmap b,int i){
	    	if(i==1){
	    		im_crop_1.setVisibility(View.VISIBLE);
	    		im_crop_1.setImageBitmap(b);
	    		im_delete_1.setVisibility(View.VISIBLE);
	    	}else if(i==2){
	    		im_crop_2.setVisibility(View.VISIBLE);
	    		im_crop_2.setImageBitmap(b);
	    		im_delete_2.setVisibility(View.VISIBLE);
	    	}else if(i==3){
	    		im_crop_3.setVisibility(View.VISIBLE);
	    		im_crop_3.setImageBitmap(b);
	    		im_delete_3.setVisibility(View.VISIBLE);
	    	}else if(i==4){
	    		im_crop_4.setVisibility(View.VISIBLE);
	    		im_crop_4.setImageBitmap(b);
	    		im_delete_4.setVisibility(View.VISIBLE);
	    	}
	    }
	    
	    /**
	     * Puts the bitmap in the lowest-numbered slot whose id is empty and gives that slot a
	     * fresh id; with slots 1 and 3 filled, it lands in slot 2. With all four filled, nothing
	     * is stored. The new id has no file yet, which is how the save task knows to write it.
	     */
	    public void addSolution(Bitmap bitmap){
	    	if (TextUtils.isEmpty(wrongTopicInfo.getCorrectAnswer1PhotoId())){
	    		fl_crop_1.setVisibility(View.VISIBLE);
	    		setSolutionImage(bitmap, 1);
	    		wrongTopicInfo.setCorrectAnswer1PhotoId(Common.generateId());
	    	} else if (TextUtils.isEmpty(wrongTopicInfo.getCorrectAnswer2PhotoId())){
	    		fl_crop_2.setVisibility(View.VISIBLE);
	    		setSolutionImage(bitmap, 2);
	    		wrongTopicInfo.setCorrectAnswer2PhotoId(Common.generateId());
	    	} else if (TextUtils.isEmpty(wrongTopicInfo.getCorrectAnswer3PhotoId())){
	    		fl_crop_3.setVisibility(View.VISIBLE);
	    		setSolutionImage(bitmap, 3);
	    		wrongTopicInfo.setCorrectAnswer3PhotoId(Common.generateId());
	    	} else if (TextUtils.isEmpty(wrongTopicInfo.getCorrectAnswer4PhotoId())){
	    		fl_crop_4.setVisibility(View.VISIBLE);
	    		setSolutionImage(bitmap, 4);
	    		wrongTopicInfo.setCorrectAnswer4PhotoId(Common.generateId());
	    		fl_crop_4.getBackground().setAlpha(255);
	    	}
	    	isShowAsk();
	    }
	    
		@Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        switch (requestCode) {
			case GET_CAMERA_PHTOTO:
				// Only a confirmed shot goes on to the cropper; a cancel leaves the temp file
				// unused.
				if (resultCode == Activity.RESULT_OK) {
					Intent intent = new Intent(this, CommonCroperActivity.class);
					intent.putExtra("ImagePath", file.getAbsolutePath());
					startActivityForResult(intent, CROPIMAGE);
				}
				break;
			case GET_ALBUN_PHTOTO:
				if (resultCode == Activity.RESULT_OK) {
					try {
						// The picked Uri is turned into a file path through the MediaStore DATA
						// column. A null or empty cursor stops here without a message, and any
						// exception is only printed.
						Uri selectedImage = data.getData();
						String[] filePathColumn = { MediaStore.Images.Media.DATA };
						Cursor cursor = managedQuery(selectedImage, filePathColumn,
								null, null, null);
						if (cursor != null) {
							int columnIndex = cursor
									.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							if (cursor.getCount() > 0 && cursor.moveToFirst()) {
								String pathNotCompress = cursor.getString(columnIndex);
								Intent intent = new Intent(this, CommonCroperActivity.class);
								intent.putExtra("ImagePath", pathNotCompress);
								startActivityForResult(intent, CROPIMAGE);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case CROPIMAGE:
				if (resultCode == Activity.RESULT_OK) {
					// Both camera and album results are read back from the temp file, scaled to
					// the screen size.
					Bitmap bitmap = ImageUtils.createBitmap(file.getAbsolutePath(),
							mScreenWidth, mScreenHeight);
					// Unlike in initSolution, no slot number is passed here; addSolution then
					// picks the slot in the record.
					cimg.setNotBackImage(bitmap);
					addSolution(bitmap);
					tv_persent.setText(cimg.getBackListCount() + "/4");
				}
				break;
			}
	    }
		
		/**
		 * Shows the ask entry and the empty placeholder only while all four slot ids are empty. A
		 * single filled slot makes the ask entry INVISIBLE, so it keeps its space, and removes the
		 * placeholder entirely.
		 */
		private void isShowAsk() {
			String photoId1 = wrongTopicInfo.getCorrectAnswer1PhotoId();
			String photoId2 = wrongTopicInfo.getCorrectAnswer2PhotoId();
			String photoId3 = wrongTopicInfo.getCorrectAnswer3PhotoId();
			String photoId4 = wrongTopicInfo.getCorrectAnswer4PhotoId();
			
			if (TextUtils.isEmpty(photoId1) && TextUtils.isEmpty(photoId2) && TextUtils.isEmpty(photoId3) && TextUtils.isEmpty(photoId4)) {
				ll_ask.setVisibility(View.VISIBLE);
				ll_no_data.setVisibility(View.VISIBLE);
			} else {
				ll_ask.setVisibility(View.INVISIBLE);
				ll_no_data.setVisibility(View.GONE);
			}
		}

		
		/**
		 * Saves the edit in three steps. onPreExecute reads the bitmaps from the views on the UI
		 * thread, doInBackground writes the files and the database, and onPostExecute returns the
		 * record to the caller.
		 */
		class MyAsynctask extends ProgressAsynctask {
			
			private Bitmap croppedImage;
			private Bitmap bitmap1;
			private Bitmap bitmap2;
			private Bitmap bitmap3;
			private Bitmap bitmap4;

			public MyAsynctask(Context context) {
				super(context);
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Every bitmap the background step needs is captured here, on the UI thread. Slots
				// with empty ids leave their field null, and the same emptiness check skips them
				// later.
				croppedImage = cimg.getSourceImage();
				if (!TextUtils.isEmpty(wrongTopicInfo.getCorrectAnswer1PhotoId())){
					bitmap1 = ((BitmapDrawable)im_crop_1.getDrawable()).getBitmap();
				}
				if (!TextUtils.isEmpty(wrongTopicInfo.getCorrectAnswer2PhotoId())){
					bitmap2 = ((BitmapDrawable)im_crop_2.getDrawable()).getBitmap();
				}
				if (!TextUtils.isEmpty(wrongTopicInfo.getCorrectAnswer3PhotoId())){
					bitmap3 = ((BitmapDrawable)im_crop_3.getDrawable()).getBitmap();
				}
				if (!TextUtils.isEmpty(wrongTopicInfo.getCorrectAnswer4PhotoId())){
					bitmap4 = ((BitmapDrawable)im_crop_4.getDrawable()).getBitmap();
				}
			}

			@Override
			protected Object doInBackground(Object... params) {
				
				// The record's own image is written under a new id on each save, so the returned
				// record points at a new file.
				wrongTopicInfo.setPhotoId(Common.generateId());
				ImageUtils.saveImage(MyApplication.FILE_PATH_IMAGES_BIG, wrongTopicInfo.getPhotoId() + ".jpg",
						croppedImage);
				if (!TextUtils.isEmpty(wrongTopicInfo.getCorrectAnswer1PhotoId())){
					String savePath1 = MyApplication.FILE_PATH_IMAGES_BIG + wrongTopicInfo.getCorrectAnswer1PhotoId() + ".jpg";
					// A slot loaded from the record already has its file under this id, so only
					// slots added on this screen get written. The bitmap is recycled after this
					// block unless the memory cache holds it, so the thumbnail must not be drawn
					// again before finish().
					if (!new File(savePath1).exists()) {
						ImageUtils.saveImage(savePath1, bitmap1);
					}
					if (!isCached(bitmap1, wrongTopicInfo.getCorrectAnswer1PhotoId())) {
						Common.recycleBitmap(bitmap1);
					}
				}
				if (!TextUtils.isEmpty(wrongTopicInfo.getCorrectAnswer2PhotoId())){
					String savePath2 = MyApplication.FILE_PATH_IMAGES_BIG + wrongTopicInfo.getCorrectAnswer2PhotoId() + ".jpg";
					if (!new File(savePath2).exists()) {
						ImageUtils.saveImage(savePath2, bitmap2);
					}
					if (!isCached(bitmap2, wrongTopicInfo.getCorrectAnswer2PhotoId())) {
						Common.recycleBitmap(bitmap2);
					}
				}
				if (!TextUtils.isEmpty(wrongTopicInfo.getCorrectAnswer3PhotoId())){
					String savePath3 = MyApplication.FILE_PATH_IMAGES_BIG + wrongTopicInfo.getCorrectAnswer3PhotoId() + ".jpg";
					if (!new File(savePath3).exists()) {
						ImageUtils.saveImage(savePath3, bitmap3);
					}
					if (!isCached(bitmap3, wrongTopicInfo.getCorrectAnswer3PhotoId())) {
						Common.recycleBitmap(bitmap3);
					}
				}
				if (!TextUtils.isEmpty(wrongTopicInfo.getCorrectAnswer4PhotoId())){
					String savePath4 = MyApplication.FILE_PATH_IMAGES_BIG + wrongTopicInfo.getCorrectAnswer4PhotoId() + ".jpg";
					if (!new File(savePath4).exists()) {
						ImageUtils.saveImage(savePath4, bitmap4);
					}
					if (!isCached(bitmap4, wrongTopicInfo.getCorrectAnswer4PhotoId())) {
						Common.recycleBitmap(bitmap4);
					}
				}
				// The remark is stored trimmed, like the text loaded in initData. saveOrUpdata
				// then persists the whole record, slot ids included.
				wrongTopicInfo.setCorrectAnswerRemark(et_remark.getText().toString().trim());
				wrongTopicInfo2DAO.saveOrUpdata(wrongTopicInfo);
				return super.doInBackground(params);
			}
			
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The caller receives the updated record under the same "WrongTopic" key it passed
				// in.
				bundle.putSerializable("WrongTopic", wrongTopicInfo);
				intent.putExtras(bundle);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
		
		/** Whether the bitmap is the memory cache's for this photo id: other screens draw it too. */
		private boolean isCached(Bitmap bitmap, String id) {
			return bitmap == MyApplication.bitmapUtils.getBitmapFromMemCache(getString(R.string.viewPhotoPath2, id), null);
		}

		/**
		 * Built lazily by confirmDialog() and shared by the give-up button and the back key, so
		 * only one instance exists per screen.
		 */
		ConfirmDialog confirmDialog;
		
		/**
		 * Asks before leaving. Confirming dismisses the dialog before myfinish runs, and
		 * cancelling keeps the user on the screen with the edit intact.
		 */
		private void confirmDialog() {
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
		
		@Override
		public void onBackPressed() {
			// Back always asks first instead of finishing directly.
			if (confirmDialog == null) {
				confirmDialog();
			}
			confirmDialog.show();
		}
		
		@Override
		public void onResume() {
		    super.onResume();
		    // The page name must match the one ended in onPause so that the analytics start and
		    // end calls pair up.
		    MobclickAgent.onPageStart("Answer_edit");
		}
		
		@Override
		public void onPause() {
		    super.onPause();
		    MobclickAgent.onPageEnd("Answer_edit");
		}
		
		@Override
		protected void onDestroy() {
			// The view's bitmaps and the main image are released before super.onDestroy. The
			// recycled check avoids recycling twice; the memory cache's bitmap is left to it.
			cimg.recycleBitmap();
			if ((puzzleImage != null) && (!puzzleImage.isRecycled()) && !isCached(puzzleImage, photoId)) {
				puzzleImage.recycle();
			}
			super.onDestroy();
		}
}
