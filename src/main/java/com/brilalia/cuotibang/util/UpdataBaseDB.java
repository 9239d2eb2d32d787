/*
 * Imports five JSON asset files into local tables on a background thread, then records in the
 * shared UserInfo that the import ran. Callers take the lazily created single instance, may call
 * ProgressBarShow to show a progress dialog, and call execute to start the task. Each asset is
 * parsed with Gson into a list of entities and handed to its DAO's saveOrUpdataAll. onPostExecute
 * closes the dialog if one exists and saves the isUpdataBaseDB flag.
 */
package com.brilalia.cuotibang.util;

import android.content.Context;
import android.os.AsyncTask;

import com.brilalia.cuotibang.dao.BaseTableVersionManageDAO;
import com.brilalia.cuotibang.dao.ConformityKnowPointDAO;
import com.brilalia.cuotibang.dao.KnowPointInfoDao;
import com.brilalia.cuotibang.dao.TeachingVersionDAO;
import com.brilalia.cuotibang.dao.WrongCauseDAO;
import com.brilalia.cuotibang.dialog.DBUpdataDialog;
import com.brilalia.cuotibang.entity.BaseTableVersionManage;
import com.brilalia.cuotibang.entity.ConformityKnowPoint;
import com.brilalia.cuotibang.entity.TeachingVersion;
import com.brilalia.cuotibang.entity.WrongCause;
import com.brilalia.cuotibang.entity.knowPointInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.List;

public class UpdataBaseDB {
	UpdataBaseDB(Context context){
		this.context =context;
		userInfo = UserInfo.getUserInfo(context);
	}
	/**
	 * The single instance keeps the Context passed when it was first created.
	 */
	static UpdataBaseDB updataBaseDB;
	Context context ;
	UserInfo userInfo;
	/**
	 * Only ProgressBarShow creates this dialog. It stays null if ProgressBarShow is never called,
	 * which onPostExecute checks before using it.
	 */
	DBUpdataDialog dbUpdataDialog;
	/**
	 * Each call starts a new AsyncTask, so calling it twice runs the whole import twice.
	 */
	public void execute(){
		new updataBaseDBTask().execute();
	}
	private class updataBaseDBTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			Gson gson = new Gson();
			
			// Each asset sits in its own try block. A missing file or bad JSON in one is caught
			// and skipped, and the later assets are still imported.
			try {
				InputStream is = context.getAssets().open("teachingVersion.txt");
				int size = is.available();
				byte[] buffer = new byte[size];
				is.read(buffer);
				is.close();
				// The TypeToken keeps the generic List element type, so Gson builds
				// TeachingVersion objects rather than generic maps.
				List<TeachingVersion> ps = gson.fromJson(new String(buffer,"UTF-8"), new TypeToken<List<TeachingVersion>>(){}.getType());
				
				TeachingVersionDAO daoInfo = new TeachingVersionDAO(context);
				daoInfo.saveOrUpdataAll(ps);
			} catch (Exception e) {
			} 
			
			try {
				InputStream is = context.getAssets().open("wrongCause.txt");
				int size = is.available();
				byte[] buffer = new byte[size];
				is.read(buffer);
				is.close();
				List<WrongCause> ps = gson.fromJson(new String(buffer,"UTF-8"), new TypeToken<List<WrongCause>>(){}.getType());
				WrongCauseDAO daoInfo = new WrongCauseDAO(context);
				daoInfo.saveOrUpdataAll(ps);
			} catch (Exception e) {
			}
			
			
			try {
				InputStream is = context.getAssets().open("point.txt");
				int size = is.available();
				byte[] buffer = new byte[size];
				is.read(buffer);
				is.close();
				List<knowPointInfo> knowPointInfops = gson.fromJson(new String(buffer,"UTF-8"), new TypeToken<List<knowPointInfo>>(){}.getType());
				KnowPointInfoDao daoInfo = new KnowPointInfoDao(context);
				daoInfo.saveOrUpdataAll(knowPointInfops);
			} catch (Exception e) {
			}
			
			
			
			try {
				InputStream is = context.getAssets().open("gradeSubjectTeachingVersionPoint.txt");
				int size = is.available();
				byte[] buffer = new byte[size];
				is.read(buffer);
				is.close();
				List<ConformityKnowPoint> knowPointInfops = gson.fromJson(new String(buffer,"UTF-8"), new TypeToken<List<ConformityKnowPoint>>(){}.getType());
				ConformityKnowPointDAO daoInfo = new ConformityKnowPointDAO(context);
				daoInfo.saveOrUpdataAll(knowPointInfops);
			} catch (Exception e) {
			}
			
			try {
				InputStream is = context.getAssets().open("baseTableVersion.txt");
				int size = is.available();
				byte[] buffer = new byte[size];
				is.read(buffer);
				is.close();
				List<BaseTableVersionManage> ps = gson.fromJson(new String(buffer,"UTF-8"), new TypeToken<List<BaseTableVersionManage>>(){}.getType());
				BaseTableVersionManageDAO daoInfo = new BaseTableVersionManageDAO(context);
				daoInfo.saveOrUpdataAll(ps);
			} catch (Exception e) {
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread after doInBackground returns, whatever happened to the
			// individual imports, because their exceptions never leave doInBackground.
			if (dbUpdataDialog != null) {
				dbUpdataDialog.setProgress(100);
				dbUpdataDialog.dismiss();
			}
			// Setting the field changes only memory. update() writes it to preferences, so it
			// survives a restart.
			userInfo.isUpdataBaseDB = true;
			userInfo.update();
			
			super.onPostExecute(result);
		};
	
	}
	
	public void ProgressBarShow(){
		
		if (dbUpdataDialog == null) {
			dbUpdataDialog = new DBUpdataDialog(context);
			dbUpdataDialog.setTitleView("正在导入教材知点");
			dbUpdataDialog.setTipView("该过程无任何流量消耗");
		}
		dbUpdataDialog.show();
	
	}

	/**
	 * Later calls return the same instance and ignore their context argument.
	 */
	public static UpdataBaseDB getUpdataBaseDB(Context context) {
		if (updataBaseDB == null) {
			updataBaseDB = new UpdataBaseDB(context);
		}
		return updataBaseDB;
	}
	
}
