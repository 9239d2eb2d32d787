/*
 * Loads grade and subject tables from bundled asset files, fills in the user's grade id, and
 * copies wrong-topic records that need syncing into WrongTopicInfo2 records, then opens
 * Home2Activity. Control runs from onCreate to initChooseGrade, which asks for a grade first when
 * none is set, and then to updataBaseDB. That method shows a progress dialog and starts
 * updataBaseDBTask. On a worker thread the task imports both assets, calls updataUserGrade, then
 * updataDB2, which ends in EnterHome. EnterHome stores a per-version flag in the "userinfo"
 * preferences and finishes this activity.
 */
package com.brilalia.cuotibang.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import com.brilalia.cuotibang.BaseActivity;
import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.dao.BaseTableVersionManageDAO;
import com.brilalia.cuotibang.dao.ConformityKnowPointDAO;
import com.brilalia.cuotibang.dao.GradeInfoDAO;
import com.brilalia.cuotibang.dao.KnowPointInfoDao;
import com.brilalia.cuotibang.dao.SubjectInfoDAO;
import com.brilalia.cuotibang.dao.TeachingVersionDAO;
import com.brilalia.cuotibang.dao.WrongCauseDAO;
import com.brilalia.cuotibang.dao.WrongTopicInfo2DAO;
import com.brilalia.cuotibang.dao.WrongTopicInfoDAO;
import com.brilalia.cuotibang.dialog.ChooseGradeDialog;
import com.brilalia.cuotibang.dialog.DBUpdataDialog;
import com.brilalia.cuotibang.entity.GradeInfo;
import com.brilalia.cuotibang.entity.SubjectInfo;
import com.brilalia.cuotibang.entity.WrongTopicInfo;
import com.brilalia.cuotibang.entity.WrongTopicInfo2;
import com.brilalia.cuotibang.myenum.SubjectEnum;
import com.brilalia.cuotibang.util.SpocketHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class UpdataVersions extends BaseActivity {
    /**
     * The "userinfo" preferences, opened in onCreate and written only by EnterHome.
     */
    private SharedPreferences sp;

    /**
     * Created by updataBaseDB and closed in onPostExecute once the background work returns.
     */
    DBUpdataDialog dbUpdataDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updata_versions);
        sp = getSharedPreferences("userinfo", MODE_PRIVATE);
        //初始化DB
        new GradeInfoDAO(this);
        // None of these objects is kept; only the work done by constructing them matters, and it
        // happens before the import task touches the tables.
        new BaseTableVersionManageDAO(this);
        new ConformityKnowPointDAO(this);
        new KnowPointInfoDao(this);
        new WrongCauseDAO(this);
        new TeachingVersionDAO(this);
        new SubjectInfoDAO(this);

		initChooseGrade();
	}

	/**
	 * 检查用户是否设置了年级信息,如果没有值就弹出提示框
	 */
	private void initChooseGrade() {
		// With no grade set, the import waits for the dialog. On that path updataBaseDB runs only
		// from onConfirm.
		if(userInfo.grade.length() == 0){
			ChooseGradeDialog gd = new ChooseGradeDialog(this);
			gd.setClickCallback(new ChooseGradeDialog.IClickCallback(){
				@Override
				public void onConfirm() {
					updataBaseDB();
				}
			});
			gd.show();
		}else{
		    updataBaseDB();
		}
	}

    private void updataBaseDB(){
        dbUpdataDialog = new DBUpdataDialog(this);
        dbUpdataDialog.setTitleView("正在导入年级科目信息");
        dbUpdataDialog.setTipView("该过程无任何流量消耗");
        dbUpdataDialog.show();
        // The import runs off the UI thread. The dialog is shown first so the user sees progress
        // while it runs.
        new updataBaseDBTask().execute();
    }

	private class updataBaseDBTask extends AsyncTask<String, Integer, String>{

		@Override
		protected void onPostExecute(String result) {
            // EnterHome has already been called from doInBackground and finished this activity, so
            // the dialog is set to 100 and closed before its window goes.
            dbUpdataDialog.setProgress(100);
            dbUpdataDialog.dismiss();
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {

			Gson gson = new Gson();
            try {
                InputStream is = getAssets().open("grade.txt");
                // The whole asset is read into one buffer sized by available() and decoded as
                // UTF-8 JSON.
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                String json = new String(buffer, "UTF-8");

                // The asset holds a JSON array. The TypeToken keeps the List<GradeInfo> element
                // type, which the erased List.class could not.
                List<GradeInfo> ps = gson.fromJson(json, new TypeToken<List<GradeInfo>>(){}.getType());

                GradeInfoDAO daoInfo = new GradeInfoDAO(UpdataVersions.this);
                daoInfo.saveOrUpdataAll(ps);

            } catch (Exception ex) {
            }

            // Subjects are imported in their own try block, so a failure here leaves the grades
            // saved above in place.
            try {
                InputStream is = getAssets().open("subject.txt");
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                String json = new String(buffer, "UTF-8");

                List<SubjectInfo> ps = gson.fromJson(json, new TypeToken<List<SubjectInfo>>(){}.getType());

                SubjectInfoDAO daoInfo = new SubjectInfoDAO(UpdataVersions.this);
                daoInfo.saveOrUpdataAll(ps);


            } catch (Exception ex) {
                ex.printStackTrace();
            }

            updataUserGrade();

            updataDB2();

			return null;
		}

	}

    /**
     * Empty on purpose: back presses are ignored so the user cannot leave while the import is
     * running.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Called on the worker thread. Each WrongTopicInfo that findAllNeedSync returns becomes one
     * WrongTopicInfo2, tied to the user's grade and to a subject id found by name.
     */
    void updataDB2(){
        WrongTopicInfoDAO wrongTopicInfoDAO =  new WrongTopicInfoDAO(UpdataVersions.this);
        List<WrongTopicInfo> wrongTopicInfoList = wrongTopicInfoDAO.findAllNeedSync();

        // A null or empty list skips the conversion, but EnterHome below still runs.
        if(wrongTopicInfoList != null && wrongTopicInfoList.size() > 0){
            WrongTopicInfo2DAO wrongTopicInfo2DAO = new WrongTopicInfo2DAO(UpdataVersions.this);
            SubjectInfoDAO subjectInfoDAO = new SubjectInfoDAO(UpdataVersions.this);

            List<WrongTopicInfo2> wrongTopicInfo2List = new ArrayList<WrongTopicInfo2>();
            for (int i=0;i<wrongTopicInfoList.size();i++){
                WrongTopicInfo wrongTopicInfo = wrongTopicInfoList.get(i);

                WrongTopicInfo2 wrongTopicInfo2 = new WrongTopicInfo2();
                wrongTopicInfo2.setWrongTopicId(wrongTopicInfo.getId());
                wrongTopicInfo2.setUserId(wrongTopicInfo.getUserId());
                wrongTopicInfo2.setPhotoId(wrongTopicInfo.getPhotoId());
                wrongTopicInfo2.setCreatedTime(wrongTopicInfo.getCreateTime());
                wrongTopicInfo2.setUpdatedTime(wrongTopicInfo.getCreateTime());
                wrongTopicInfo2.setGradeId(userInfo.gradeid);
                wrongTopicInfo2.setGradeName(userInfo.grade);
                wrongTopicInfo2.setLastReviewTime(wrongTopicInfo.getCreateTime());
                // The next review falls seven days after creation: 3600*24*7*1000 = 604,800,000
                // ms.
                wrongTopicInfo2.setNextReviewTime(wrongTopicInfo.getCreateTime()+3600*24*7*1000);

                // 旧版本的科目保存为SubjectEnum的名称(如MATH),转换为现在的科目名称(如数学)
                if(SubjectEnum.isInstance(wrongTopicInfo.getSubject()))
                    wrongTopicInfo.setSubject(SubjectEnum.instanceOf(wrongTopicInfo.getSubject()).getText());
                // Finds the subject id by the user's grade id and the subject name, or returns
                // null when that grade has no such subject.
                String subjectId = subjectInfoDAO.querySubjectName(userInfo.gradeid,wrongTopicInfo.getSubject());
                if(subjectId != null){
                    wrongTopicInfo2.setSubjectId(subjectId);
                    wrongTopicInfo2.setSubjectName(wrongTopicInfo.getSubject());
                }else{
                    // The subject was not found under the user's grade, so the record moves to the
                    // "未知" grade and the subject is looked up again there. That second lookup may
                    // still return null.
                    GradeInfoDAO gradeInfoDAO = new GradeInfoDAO(UpdataVersions.this);
                    GradeInfo gr = gradeInfoDAO.GradeId("未知");
                    String gradeId = gr.getGradeId();
                    wrongTopicInfo2.setGradeId(gradeId);
                    wrongTopicInfo2.setGradeName("未知");
                    subjectId = subjectInfoDAO.querySubjectName(gradeId,wrongTopicInfo.getSubject());
                    wrongTopicInfo2.setSubjectId(subjectId);
                    wrongTopicInfo2.setSubjectName(wrongTopicInfo.getSubject());
                }

                wrongTopicInfo2List.add(wrongTopicInfo2);
            }

            // All converted records are saved in one batch after the loop.
            wrongTopicInfo2DAO.saveOrUpdataAll(wrongTopicInfo2List);
        }

        // Reached whether or not any records were converted, so the flow always moves on to home
        // from here.
        EnterHome();
    }

    void updataDB(){
        DbUtils.create(this, "cuotibang.db", 2, new DbUtils.DbUpgradeListener() {
            @Override
            public void onUpgrade(DbUtils dbUtils, int oldVersion, int newVersion) {
                GradeInfoDAO gradeInfoDAO = new GradeInfoDAO(UpdataVersions.this);
                gradeInfoDAO.GradeId(userInfo.grade);

                WrongTopicInfoDAO wrongTopicInfoDAO =  new WrongTopicInfoDAO(UpdataVersions.this);
                List<WrongTopicInfo> wrongTopicInfoList = wrongTopicInfoDAO.findAllNeedSync();

                if(wrongTopicInfoList != null && wrongTopicInfoList.size() > 0){
                    WrongTopicInfo2DAO wrongTopicInfo2DAO = new WrongTopicInfo2DAO(UpdataVersions.this);
                    SubjectInfoDAO subjectInfoDAO = new SubjectInfoDAO(UpdataVersions.this);

                    List<WrongTopicInfo2> wrongTopicInfo2List = new ArrayList<WrongTopicInfo2>();
                    for (int i=0;i<wrongTopicInfoList.size();i++){
                        WrongTopicInfo wrongTopicInfo = wrongTopicInfoList.get(i);

                        WrongTopicInfo2 wrongTopicInfo2 = new WrongTopicInfo2();
                        wrongTopicInfo2.setWrongTopicId(wrongTopicInfo.getId());
                        wrongTopicInfo2.setUserId(wrongTopicInfo.getUserId());
                        wrongTopicInfo2.setPhotoId(wrongTopicInfo.getPhotoId());
                        wrongTopicInfo2.setCreatedTime(wrongTopicInfo.getCreateTime());
                        wrongTopicInfo2.setUpdatedTime(wrongTopicInfo.getCreateTime());
                        wrongTopicInfo2.setGradeId(userInfo.gradeid);
                        wrongTopicInfo2.setGradeName(userInfo.grade);
                        wrongTopicInfo2.setLastReviewTime(wrongTopicInfo.getCreateTime());
                        wrongTopicInfo2.setNextReviewTime(wrongTopicInfo.getCreateTime()+3600*24*7*1000);

                        String subjectId = subjectInfoDAO.querySubjectName(userInfo.gradeid,wrongTopicInfo.getSubject());
                        if(subjectId != null){
                            wrongTopicInfo2.setSubjectId(subjectId);
                            wrongTopicInfo2.setSubjectName(wrongTopicInfo.getSubject());
                        }else{
                            wrongTopicInfo2.setSubjectId("");
                            wrongTopicInfo2.setSubjectName("");
                        }

                        wrongTopicInfo2List.add(wrongTopicInfo2);
                    }

                    wrongTopicInfo2DAO.saveOrUpdataAll(wrongTopicInfo2List);
                }

                new GradeInfoDAO(UpdataVersions.this).GradeId(userInfo.grade);

                EnterHome();
            }
        });
    }

	private void updataUserGrade() {
        // Runs only when no grade id is stored. A grade name of "其它" is treated as "未知" before the
        // lookup.
        if(userInfo.gradeid.length() == 0){
            if("其它".equals(userInfo.grade)){
                userInfo.grade = "未知";
            }

            GradeInfoDAO gradeInfoDAO = new GradeInfoDAO(this);
            GradeInfo gr = gradeInfoDAO.GradeId(userInfo.grade);
            if(gr != null) {
                userInfo.gradeid = gr.getGradeId();
            }else {
                userInfo.grade = "未知";
                GradeInfo gr1 = gradeInfoDAO.GradeId(userInfo.grade);
                if(gr1 != null)
                    userInfo.gradeid = gr1.getGradeId();
            }

            // Called on every path through this branch, even when no grade id was found.
            userInfo.update();
        }
	}

    private void EnterHome() {
        //设置标识符为已更新
        SharedPreferences.Editor edit = sp.edit();
        // The key joins "updataBaseDB" with the package version, so each app version gets its own
        // flag.
        edit.putBoolean("updataBaseDB"+ SpocketHelper.getPackageVersion(UpdataVersions.this), true);
        // commit writes synchronously. Here that happens on the worker thread, not the UI thread.
        edit.commit();
        Intent intent = new Intent(this, Home2Activity.class);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so back from home does not return to
        // the import.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so analytics counts time spent on this page under
        // "Grade_select".
        MobclickAgent.onPageStart("Grade_select");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Grade_select");
    }
}
