/*
 * Lists the user's subjects in a RecyclerView and lets CustomSubjectAdapter edit the shared datas
 * list. Back leaves without saving. The right button deletes the user's custom subject rows,
 * stores the matching entries and returns RESULT_OK, which tells the caller to reload its subject
 * list. prepare must load datas before initData hands it to the adapter.
 */
package com.brilalia.cuotibang.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;

import com.brilalia.cuotibang.BaseActivity;
import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.adapter.CustomSubjectAdapter;
import com.brilalia.cuotibang.dao.SubjectInfoDAO;
import com.brilalia.cuotibang.entity.SubjectInfo;
import com.brilalia.cuotibang.layoutmanager.DividerItemDecoration;
import com.brilalia.cuotibang.layoutmanager.MyLinearLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义科目
 */
public class CustomSubjectActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * The list that the adapter edits and that the save step filters by userId.
	 */
	private List<SubjectInfo> datas;
	private CustomSubjectAdapter customSubjectAdapter;
	private RecyclerView rv_subject;
	private ImageButton ib_back;
	private Button bt_right;
	private SubjectInfoDAO subjectDAO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customsubject);
		prepare();
		initView();
		initData();
		initEvent();
	}

	/**
	 * Loads the subjects for the user's grade and id; this list must exist before initData builds
	 * the adapter on it.
	 */
	private void prepare() {
		subjectDAO = new SubjectInfoDAO(this);
		datas = subjectDAO.querySubject(userInfo.gradeid, userInfo.userId);
	}

	private void initView() {
		rv_subject = (RecyclerView) findViewById(R.id.rv_subject);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		bt_right = (Button) findViewById(R.id.bt_right);
	}

	private void initData() {
		rv_subject.setLayoutManager(new MyLinearLayout(this));
		customSubjectAdapter = new CustomSubjectAdapter(this, datas);
		rv_subject.setAdapter(customSubjectAdapter);
		rv_subject.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL_LIST));

	}

	private void initEvent() {
		ib_back.setOnClickListener(this);
		bt_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			// Finishes without setting a result, so a caller checking for RESULT_OK does not
			// reload.
			finish();
			break;
		// Saving replaces the current user's custom subjects. It deletes the rows carrying the
		// user's id, then stores the entries in datas whose userId matches the current user,
		// including any edits made through the adapter; other users' rows stay as they are.
		case R.id.bt_right:
			subjectDAO.deleteCustomSubject();
			List<SubjectInfo> customDatas = new ArrayList<SubjectInfo>();
			for (int i = 0; i < datas.size(); i++) {
				if (datas.get(i).getUserId().equals(userInfo.userId)) {
					customDatas.add(datas.get(i));
				}
			}
			subjectDAO.saveOrUpdataAll(customDatas);
			// RESULT_OK is the signal that makes the calling screen query the subjects again.
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Page tracking for the subject editor starts here and ends in onPause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Subject_edit");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Subject_edit");
	}
}
