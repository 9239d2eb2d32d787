/*
 * Moves wrong-question data between server JSON and the local database on background tasks, and
 * reports each finished job through an abstract callback that a subclass must supply. Each public
 * method starts a new AsyncTask. Two of them load adept or no-adept questions with their review
 * logs, and Updata merges server questions into local rows by id and timestamps. The others store
 * review logs, replace question–point links, change status, or send removals. Query results are
 * kept in two list fields that are written in the background and handed over in onPostExecute on
 * the main thread.
 */
package com.brilalia.cuotibang.DataManage;

import android.content.Context;
import android.os.AsyncTask;

import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.dao.WrongTopicInfo2DAO;
import com.brilalia.cuotibang.dao.WrongTopicKnowDAO;
import com.brilalia.cuotibang.dao.WrongTopicReviewLogDAO;
import com.brilalia.cuotibang.entity.WrongTopicInfo2;
import com.brilalia.cuotibang.entity.WrongTopicKnowInfo;
import com.brilalia.cuotibang.entity.WrongTopicReviewLog;
import com.brilalia.cuotibang.util.CHttpUtils;
import com.brilalia.cuotibang.util.Common;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class WrongtopicData {

    /**
     * Shared by all tasks to create DAOs and HTTP helpers.
     */
    Context context;
    /**
     * One DAO made in the constructor and used by every task that touches the question table.
     */
    WrongTopicInfo2DAO daoInfo;

    public WrongtopicData(Context context) {

        this.context = context;
        daoInfo = new WrongTopicInfo2DAO(context);

    }

    /**
     * Each AdeptQuery run assigns a new list here, and that list is what QueryAdeptFinish
     * receives.
     */
    List<WrongTopicInfo2> WrongAdeptTopicInfo = new ArrayList<WrongTopicInfo2>();
    /**
     * Each NoAdeptQuery run assigns a new list here, and that list is what QueryNoAdeptFinish
     * receives.
     */
    List<WrongTopicInfo2> WrongNoAdeptTopicInfo = new ArrayList<WrongTopicInfo2>();

    /**
     * Called on the main thread after Updata ends, including when the merge threw and saved
     * nothing.
     */
    public abstract void UpdataFinish();

    /**
     * Receives the adept list with review logs attached; it runs on the main thread, so views may
     * be touched.
     */
    public abstract void QueryAdeptFinish(List<WrongTopicInfo2> WrongTopicInfos);

    public abstract void QueryNoAdeptFinish(List<WrongTopicInfo2> WrongTopicInfos);

    public abstract void changeWrongStatusFinish();

    /**
     * Called after reviewUpdata and also after pointBindUpdata.
     */
    public abstract void reviewUpdataFinish();

    /**
     * 将网络数据与本地数据库合并
     */
    public void UpdataWrongtopic(String data) {

        // Returns immediately; data is expected to be a JSON array of questions, and UpdataFinish
        // signals the end of the merge.
        new Updata().execute(data);

    }

    /**
     * An empty subject name queries every subject; otherwise only that subject.
     */
    public void QueryAdeptTopicInfo(String SubjectNmae) {

        new AdeptQuery().execute(SubjectNmae);

    }

    /**
     * Uses the same subject selection as QueryAdeptTopicInfo, for no-adept questions; results
     * arrive in QueryNoAdeptFinish.
     */
    public void QueryNoAdeptTopicInfo(String SubjectNmae) {

        new NoAdeptQuery().execute(SubjectNmae);

    }

    /**
     * Runs the DAO's status change off the main thread, then calls changeWrongStatusFinish.
     */
    public void changeWrongStatus() {

        new changeWrongStatus().execute();

    }

    /**
     * data is a JSON array of review logs; reviewUpdataFinish fires when the save is done or has
     * failed.
     */
    public void reviewUpdata(String data) {

        new reviewUpdata().execute(data);

    }
    
    /**
     * data is a JSON array of question–point links that replaces every stored link; completion is
     * reported through reviewUpdataFinish.
     */
    public void pointBindUpdata(String data) {

        new pointBindUpdata().execute(data);

    }
    
    
    /**
     * Sends one removal request per question returned by queryAllDelete; this task has no finish
     * callback.
     */
    public void uploadDeleteWrongData(){
        new deleteWrongData().execute();
    }
    
    private class AdeptQuery extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {

            WrongTopicReviewLogDAO reviewLogDAO = new WrongTopicReviewLogDAO(context);

            if (Common.empty(params[0])) {
                WrongAdeptTopicInfo = daoInfo.queryAllAdept();
            }
            else {
                WrongAdeptTopicInfo = daoInfo.querySubjectIdAdept(params[0]);
            }

            // 获取每一个错题的多次回顾记录，设置到错题数据对象中
            for (int i = 0; i < WrongAdeptTopicInfo.size(); i++) {

                List<WrongTopicReviewLog> WrongTopicReviewLogs = new ArrayList<WrongTopicReviewLog>();
                // Fetches each question's review logs by passing its id and 5; an empty result
                // leaves that question's log list unset.
                WrongTopicReviewLogs = reviewLogDAO.queryReviewLog(
                        WrongAdeptTopicInfo.get(i).getWrongTopicId(), 5);
                if (!Common.empty(WrongTopicReviewLogs)) {
                    WrongAdeptTopicInfo.get(i).setWrongTopicReviewLog(WrongTopicReviewLogs);
                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread and passes along the field that doInBackground just filled.
            QueryAdeptFinish(WrongAdeptTopicInfo);
            super.onPostExecute(result);
        }

    }

    private class NoAdeptQuery extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {

            WrongTopicReviewLogDAO reviewLogDAO = new WrongTopicReviewLogDAO(context);

            if (Common.empty(params[0])) {
                WrongNoAdeptTopicInfo = daoInfo.queryAllNoAdept();
            }
            else {
                WrongNoAdeptTopicInfo = daoInfo.querySubjectIdNoAdept(params[0]);
            }

            // 获取每一个错题的多次回顾记录，设置到错题数据对象中
            for (int i = 0; i < WrongNoAdeptTopicInfo.size(); i++) {

                List<WrongTopicReviewLog> WrongTopicReviewLogs = new ArrayList<WrongTopicReviewLog>();
                WrongTopicReviewLogs = reviewLogDAO.queryReviewLog(
                        WrongNoAdeptTopicInfo.get(i).getWrongTopicId(), 5);
                if (!Common.empty(WrongTopicReviewLogs)) {
                    WrongNoAdeptTopicInfo.get(i).setWrongTopicReviewLog(WrongTopicReviewLogs);
                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // Hands over the no-adept list on the main thread.
            QueryNoAdeptFinish(WrongNoAdeptTopicInfo);

            super.onPostExecute(result);
        }

    }

    private class Updata extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {

            try {
                Gson gson = new Gson();
                // params[0] must be a JSON array of questions; malformed JSON throws, and the
                // catch below skips all saving.
                List<WrongTopicInfo2> serverData = gson.fromJson(params[0],
                        new TypeToken<List<WrongTopicInfo2>>() {
                        }.getType());

                List<WrongTopicInfo2> localityData = new ArrayList<WrongTopicInfo2>();
                // All local questions are loaded once and matched against each server question.
                localityData = daoInfo.findAll();

                List<WrongTopicInfo2> transferData = new ArrayList<WrongTopicInfo2>();
                Boolean isAdd = false;
                // With no local rows, the server list is saved as it is; otherwise a merged list
                // is built.
                if (!Common.empty(localityData)) {

                    for (int i = 0; i < serverData.size(); i++) {
                        // isAdd records whether a local row with the same id was found for the
                        // current server question.
                        isAdd = false;
                        for (int j = 0; j < localityData.size(); j++) {

                            // 如果服务器端错题ID与本地错题ID相同，比较手否进行更新
                            if (serverData.get(i).getWrongTopicId().equals(localityData.get(j).getWrongTopicId())) {
                                isAdd = true;
                                // Ties go to the local copy, because equal updated times fall into
                                // the else branch; for example, server 200 against local 150
                                // stores the server copy, while 150 against 200 keeps the local
                                // one.
                                if (serverData.get(i).getUpdatedTime() > localityData.get(j).getUpdatedTime()) {// 服务器端更新时间
                                    // 大于客户端，直接覆盖本地数据库
                                    transferData.add(serverData.get(i));
                                } else { // 如果客户端数据大于等于服务器端数据,判断回复时间
                                    // Example: a kept local copy with lastReplyTime 80 and a
                                    // server value of 90 takes 90 and the server's hasNewReply;
                                    // with a server value of 70, the local values stay.
                                    if (serverData.get(i).getLastReplyTime() > localityData.get(j).getLastReplyTime()) {
                                        // 服务器端回复时间大于本地回复时间，更新回复时间，已读状态
                                        localityData.get(j).setLastReplyTime(serverData.get(i).getLastReplyTime());
                                        localityData.get(j).setHasNewReply(serverData.get(i).getHasNewReply());
                                    }

                                    // 更新完成后直接添加
                                    transferData.add(localityData.get(j));

                                    // 然后从本地数据库结果集删除
                                }
                                // Removing the matched local row shortens later scans, and it
                                // means a second server entry with the same id finds no match and
                                // is added as new.
                                localityData.remove(j);
                                break;
                            }
                        }

                        // 如果本地数据库没有此错题，直接添加
                        if (!isAdd) {
                            // A server question with no local match is stored as sent.
                            transferData.add(serverData.get(i));
                        }

                    }
                    // Only questions that appear in the server list are saved here; local rows the
                    // server did not send are not in transferData and are not rewritten.
                    daoInfo.saveOrUpdataAll(transferData);
                } else {
                    daoInfo.saveOrUpdataAll(serverData);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Called after super on the main thread, even when the merge failed.
            UpdataFinish();
        }
    }

    private class changeWrongStatus extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {

            // Which status changes is decided inside the DAO.
            daoInfo.changeWrongStatus();

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            changeWrongStatusFinish();

            super.onPostExecute(result);
        }

    }

    
    class deleteWrongData extends AsyncTask<String, Integer, String>{

        @Override 
        protected String doInBackground(String... params) {
            // Each question returned here is sent on its own request.
            List<WrongTopicInfo2> findAll = daoInfo.queryAllDelete();
            if(!Common.empty(findAll)){
                for(int i=0;i<findAll.size();i++){
                    // Final so that each iteration's callback removes the local row for its own
                    // id.
                    final String wrongTopicId = findAll.get(i).getWrongTopicId();
                    RequestParams wparams = new RequestParams();
                    wparams.addHeader("Requested-With", "Terminal");
                    wparams.addBodyParameter("wrongTopicId", wrongTopicId);
                    CHttpUtils cHttpUtils = new CHttpUtils(context){

                        @Override
                        public void RequestCallBackOk(Boolean isOk, JSONObject jsonObject) {
                            if (isOk) {
                                // The local row is removed only when the server reply is OK;
                                // otherwise it stays in the table.
                                daoInfo.deleteWrong(wrongTopicId);
                            }
                        }
                        
                    };
                    // Posts to the address held in R.string.wrongtopicRemove.
                    cHttpUtils.execute(HttpRequest.HttpMethod.POST,
                            context.getString(R.string.wrongtopicRemove), wparams);
                }
                
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
        }
        
        
    }
    
    
    class reviewUpdata extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                WrongTopicReviewLogDAO ReviewLogDAO = new WrongTopicReviewLogDAO(context);
                Gson gson = new Gson();
                // Review logs from the server are saved as they are, with no comparison to local
                // data; bad JSON is printed and nothing is saved.
                List<WrongTopicReviewLog> serverData = gson.fromJson(params[0],
                        new TypeToken<List<WrongTopicReviewLog>>() {
                        }.getType());
                ReviewLogDAO.saveOrUpdataAll(serverData);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            reviewUpdataFinish();
            super.onPostExecute(result);
        }

    }
    
    class pointBindUpdata extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                WrongTopicKnowDAO KnowDAO = new WrongTopicKnowDAO(context);
                Gson gson = new Gson();
                // params[0] must be a JSON array of links; a parse error skips both the delete and
                // the save.
                List<WrongTopicKnowInfo> serverData = gson.fromJson(params[0],
                        new TypeToken<List<WrongTopicKnowInfo>>() {}.getType());
                for(int i=0;i<serverData.size();i++){
                    // Builds the row key by joining the question id and point id as text; for
                    // example, id 12 and point 7 give "127".
                    serverData.get(i).setWrongTopicIdpointId(String.valueOf(serverData.get(i).getWrongTopicId())+serverData.get(i).getPointId());
                    // Resets the upload flag to 0 on every link received.
                    serverData.get(i).setIsUpload(0);
                }
                // The table is cleared before saving, so the server list fully replaces the stored
                // links; an empty list leaves the table empty.
                KnowDAO.deleteAll();
                KnowDAO.saveOrUpdataAll(serverData);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Reports through reviewUpdataFinish, since this task has no separate callback.
            reviewUpdataFinish();
            super.onPostExecute(result);
        }

    }

}
