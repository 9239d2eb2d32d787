/*
 * Editing screen for a wrong-question note. The starting intent's extras supply the existing text
 * under "wrongNoteText". The save button returns the trimmed text as "wrongNote" with RESULT_OK.
 * The header back button and the system back key both go through one lazily created confirm
 * dialog, whose confirm button leaves without setting a result. A watcher shows how many
 * characters remain once the note nears 500.
 */
package com.brilalia.cuotibang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brilalia.cuotibang.BaseActivity;
import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.dialog.ConfirmDialog;
import com.brilalia.cuotibang.util.MyTextChangeWatcher;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

public class WrongnoteActivity extends BaseActivity {
	@ViewInject(R.id.et_wrong_note)
	private EditText et_wrong_note;
	@ViewInject(R.id.tv_wrong_note_num)
	private TextView tv_wrong_note_num;
	@ViewInject(R.id.ib_back)
	private ImageButton ib_back;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.bt_right)
	private TextView bt_right;
	/**
	 * Created on the first back press and reused afterwards.
	 */
	ConfirmDialog confirmDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wrongnote);

		ViewUtils.inject(this);
		initHead();
		tv_wrong_note_num.setVisibility(View.GONE);
		Bundle mBundle = new Bundle();
		Intent intent = getIntent();
		// getExtras returns null when the intent carries no extras, so the starting intent must
		// include them for the getString call below to work.
		mBundle = intent.getExtras();
		String wrongNoteText = mBundle.getString("wrongNoteText", "");
		et_wrong_note.setText(wrongNoteText);
		// The watcher is added after setText, so loading a long existing note leaves the counter
		// hidden until the first edit.
		initListener();
	}
	
	/**
	 * 初始化头部控件
	 */
	private void initHead(){
		ib_back.setVisibility(View.VISIBLE);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("错题笔记");
		bt_right.setVisibility(View.VISIBLE);
		bt_right.setText("保存");
		ib_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(confirmDialog == null){
					confirmDialog();
				}				
				confirmDialog.show();
				
			}
		});
		
	}
	private void initListener() {
		et_wrong_note.addTextChangedListener(new MyTextChangeWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString().trim();
				// Lengths are counted on trimmed text. For example, 480 characters show "剩余20字",
				// and anything under 450 hides the counter.
				if (text.length() >= 450) {
					tv_wrong_note_num.setVisibility(View.VISIBLE);
					tv_wrong_note_num.setText("剩余" + (500 - text.length())
							+ "字");
				} else {
					tv_wrong_note_num.setVisibility(View.GONE);
				}
			}
		});
		bt_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String wrongNote = et_wrong_note.getText().toString().trim();
				Intent intent = new Intent();
				intent.putExtra("wrongNote", wrongNote);
				setResult(Activity.RESULT_OK, intent);
				myfinish();
			}
		});

	}

	private void confirmDialog() {
		confirmDialog = new ConfirmDialog(WrongnoteActivity.this, "确定放弃修改？");
		confirmDialog.setConfirmButtonText("确定");
		confirmDialog.setCancelButtonText("取消");
		confirmDialog
				.setClickCallback(new ConfirmDialog.IClickCallback() {
					@Override
					public void onConfirm() {
						confirmDialog.dismiss();
						// No setResult is called on this path, so the caller receives the
						// activity's default result rather than RESULT_OK.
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
		if(confirmDialog == null){
			confirmDialog();
		}		
		confirmDialog.show();
	}
	
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Note_edit");
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Note_edit");
	}
}
