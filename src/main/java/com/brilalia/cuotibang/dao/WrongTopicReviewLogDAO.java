/*
 * Stores and reads review-log rows through the create database handle with xUtils selectors; each
 * method catches DbException, prints its stack trace and returns normally, so callers never learn
 * of a failure.
 */
package com.brilalia.cuotibang.dao;

import android.content.Context;

import com.brilalia.cuotibang.entity.WrongTopicReviewLog;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class WrongTopicReviewLogDAO extends BaseDAO<WrongTopicReviewLog> {

    public WrongTopicReviewLogDAO(Context context) {
        super(context);
    }

    public void saveOrUpdataAll(List<WrongTopicReviewLog> wrongTopicReviewLogs) {
        try {
            // The whole list is inserted or updated in one call, and a failure leaves the caller
            // with no signal.
            create.saveOrUpdateAll(wrongTopicReviewLogs);
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    public List<WrongTopicReviewLog> queryAll(String userid) {
        List<WrongTopicReviewLog> logs = new ArrayList<WrongTopicReviewLog>();
        try {
            // Only this user's rows whose UpdataStatus column is "1" are returned; on an error the
            // empty list made above is returned instead.
            logs = create.findAll(Selector.from(WrongTopicReviewLog.class).where("userId", "=", userid).and("UpdataStatus", "=", "1"));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return logs;
    }

    public List<WrongTopicReviewLog> queryReviewLog(String wrongTopicId, int limit) {
        List<WrongTopicReviewLog> logs = new ArrayList<WrongTopicReviewLog>();
        try {
            // orderBy with true sorts createdTime descending, so limit 5 yields the five newest
            // logs for one wrong topic.
            logs = create.findAll(Selector.from(WrongTopicReviewLog.class).where("wrongTopicId", "=", wrongTopicId).orderBy("createdTime", true).limit(limit));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return logs;
    }

}
