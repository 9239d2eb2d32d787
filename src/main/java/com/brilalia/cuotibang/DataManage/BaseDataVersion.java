/*
 * Checks the locally stored version numbers of the shared reference tables against the server and
 * merges newer table contents into the local database. The constructor loads the user state, and
 * UpdataStart starts a background task only when that state asks for a base-data update. The task
 * posts every table name with its local version number, using the stored cookie, to the
 * version-check address. The response callback saves each returned list through its DAO, records
 * the new numbers on the same version row it sent, and writes that row back.
 */
package com.brilalia.cuotibang.DataManage;

import android.content.Context;
import android.os.AsyncTask;

import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.dao.BaseTableVersionManageDAO;
import com.brilalia.cuotibang.dao.GradeInfoDAO;
import com.brilalia.cuotibang.dao.SubjectInfoDAO;
import com.brilalia.cuotibang.dao.TeachingVersionDAO;
import com.brilalia.cuotibang.dao.WrongCauseDAO;
import com.brilalia.cuotibang.entity.BaseTableVersionManage;
import com.brilalia.cuotibang.entity.GradeInfo;
import com.brilalia.cuotibang.entity.SubjectInfo;
import com.brilalia.cuotibang.entity.TeachingVersion;
import com.brilalia.cuotibang.entity.WrongCause;
import com.brilalia.cuotibang.util.CHttpUtils;
import com.brilalia.cuotibang.util.UserInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseDataVersion {
    
    /**
     * Used to build every DAO and the HTTP helper, and to read the request address from resources.
     */
    Context context;
    /**
     * Per-user state read once in the constructor; it supplies the update flag and the session
     * cookie.
     */
    UserInfo userInfo;
    
    public BaseDataVersion(Context context){
        this.context = context;
        userInfo = UserInfo.getUserInfo(context);
    }
    
    /**
     * Returns at once; when isUpdataBaseDB is false nothing is sent and the local tables stay as
     * they are.
     */
    public void UpdataStart(){
        if (userInfo.isUpdataBaseDB) {
            new UpdataBaseData().execute();
        }
    }
    
    /**
     * The background step only builds and starts the request; there is no onPostExecute, so
     * callers get no completion signal and the null result is unused.
     */
    class UpdataBaseData extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            BaseTableVersionManageDAO basetable = new BaseTableVersionManageDAO(context);
            // This single version row is both the source of the posted numbers and the object
            // updated and saved in the callback, which is why the anonymous class below captures
            // it as final.
            final BaseTableVersionManage findAll = basetable.queryAll();
            RequestParams Rparams = new RequestParams();
            // Passes the session cookie held in UserInfo as a request header.
            Rparams.addHeader("Cookie", userInfo.Cookie);
            Rparams.addBodyParameter("gradeTable", findAll.getGradeTable());
            // Version numbers are posted as strings; for example, a local grade version of 3 is
            // sent as "3".
            Rparams.addBodyParameter("gradeVersionNum", findAll.getGradeVersionNum()+"");
            Rparams.addBodyParameter("subjectTable", findAll.getSubjectTable());
            Rparams.addBodyParameter("subjectVersionNum", findAll.getSubjectVersionNum()+"");
            Rparams.addBodyParameter("wrongCauseTable", findAll.getWrongCauseTable());
            Rparams.addBodyParameter("wrongCauseVersionNum", findAll.getWrongCauseVersionNum()+"");
            Rparams.addBodyParameter("teachingVersionTable", findAll.getTeachingVersionTable());
            Rparams.addBodyParameter("teachingVersionVersionNum", findAll.getTeachingVersionVersionNum()+"");
            // The point table is reported too, but the callback below merges only grades,
            // subjects, teaching versions and wrong causes.
            Rparams.addBodyParameter("pointTable", findAll.getPointTable());
            Rparams.addBodyParameter("pointVersionNum",  findAll.getPointVersionNum()+"");


            CHttpUtils cHttpUtils = new CHttpUtils(context) {

                @Override
                public void RequestCallBackOk(Boolean isOk, JSONObject jsonObject) {
                    if (isOk) {
                        JSONObject data;
                        Gson gson = new Gson();
                        try {
                            data = jsonObject.getJSONObject("data");
                            
                            // 合并年级
                            int gradeVersionNum = data.optInt("gradeVersionNum", -1);
                            // optInt yields -1 when the key is absent, so a section is merged only
                            // when the server sends its version. For example, with data
                            // {"gradeVersionNum":4,"gradeList":[...]} and no subject key, grades
                            // are saved and the grade version becomes 4, while the subject version
                            // stays unchanged.
                            if (gradeVersionNum != -1) {
                                findAll.setGradeVersionNum(gradeVersionNum);
                                // The new number is set before the list is read. If gradeList is
                                // missing, getString throws, so the later sections and the row
                                // save at the end are skipped and this in-memory change is never
                                // stored.
                                String gradeVersionData = data.getString("gradeList");
                                List<GradeInfo> ps = gson.fromJson(gradeVersionData, 
                                        new TypeToken<List<GradeInfo>>() {}.getType());
                                GradeInfoDAO gradeInfoDAO = new GradeInfoDAO(context);
                                // The parsed grades are written before the version row is saved,
                                // so a later JSONException can leave new rows stored beside the
                                // old version number.
                                gradeInfoDAO.saveOrUpdataAll(ps);
                            }
                            
                            // 合并科目
                            int subjectVersionNum = data.optInt("subjectVersionNum", -1);
                            if (subjectVersionNum != -1) {
                                findAll.setSubjectVersionNum(subjectVersionNum);
                                String subjectVersionData = data.getString("subjectList");
                                List<SubjectInfo> ps = gson.fromJson(subjectVersionData,
                                        new TypeToken<List<SubjectInfo>>() {}.getType());
                                SubjectInfoDAO subjectInfoDAO = new SubjectInfoDAO(context);
                                subjectInfoDAO.saveOrUpdataAll(ps);
                            }
                            
                            // 合并教材版本
                            int teachingVersionVersionNum = data.optInt("teachingVersionVersionNum", -1);
                            // Same pattern as grades: an absent teachingVersionVersionNum leaves
                            // both this table and its number untouched.
                            if (teachingVersionVersionNum != -1) {
                                findAll.setTeachingVersionVersionNum(teachingVersionVersionNum);
                                String teachingVersionData = data.getString("teachingVersionList");
                                List<TeachingVersion> ps = gson.fromJson(teachingVersionData,
                                         new TypeToken<List<TeachingVersion>>() {}.getType());
                                TeachingVersionDAO dao = new TeachingVersionDAO(context);
                                dao.saveOrUpdataAll(ps);
                            }
                         // 合并错因
                            int wrongCauseVersionNum = data.optInt("wrongCauseVersionNum", -1);
                            if (wrongCauseVersionNum != -1) {
                                findAll.setWrongCauseVersionNum(wrongCauseVersionNum);
                                String wrongCauseData = data.getString("wrongCauseList");
                                List<WrongCause> ps = gson.fromJson(wrongCauseData,
                                         new TypeToken<List<WrongCause>>() {}.getType());
                                WrongCauseDAO wrongCauseDao = new WrongCauseDAO(context);
                                wrongCauseDao.saveOrUpdataAll(ps);
                            }
                            // Persists the version row once, after all sections, so every number
                            // set above is stored together; this is reached only when no
                            // JSONException was thrown.
                            basetable.saveOrUpdata(findAll);
                        } catch (JSONException e) {
                            // Parsing errors are only printed; nothing retries the check.
                            e.printStackTrace();
                        }
                    }
                }
            };
            // The request is started from the background thread and the callback above handles the
            // response; when isOk is false, nothing is saved.
            cHttpUtils.execute(HttpRequest.HttpMethod.POST, context.getString(R.string.tableVersionCheck), Rparams);

            return null;
        }

    }
    
}
