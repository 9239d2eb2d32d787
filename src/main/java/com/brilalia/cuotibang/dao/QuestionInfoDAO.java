/*
 * Stores and reads QuestionInfo rows. Most reads are limited to the userId held in the inherited
 * userSp, which falls back to an empty string. Writes go through create's saveOrUpdate calls, and
 * reads either splice a raw SQL page or build xUtils Selectors. Most methods print a DbException
 * and return a default such as an empty list, a blank QuestionInfo or false.
 */
package com.brilalia.cuotibang.dao;

import android.content.Context;

import com.brilalia.cuotibang.entity.QuestionInfo;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QuestionInfoDAO extends BaseDAO<QuestionInfo> {


    public QuestionInfoDAO(Context context) {
        super(context);
    }

    // 保存或更新题目
    public void saveOrUpdate(QuestionInfo question) {
        try {
            create.saveOrUpdate(question);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // 保存或更新题目集合，questionInfoList 题目集合
    public void saveOrUpdateAll(List<QuestionInfo> questionInfoList) {
        try {
            create.saveOrUpdateAll(questionInfoList);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // 从第pageIndex条起取10个问题
    public List<QuestionInfo> QueryPage(int pageIndex) {
        List<QuestionInfo> questionInfo = new ArrayList<QuestionInfo>();
        // 单引号转义，避免拼接进SQL时破坏语句
        String sql = "SELECT * from com_brilalia_cuotibang_entity_QuestionInfo WHERE userId = '"
                + userSp.getString("userId", "").replace("'", "''")
                + "' ORDER BY orderStatus,changeTime DESC "
                + "LIMIT "
                + pageIndex + ",10;";
        // pageIndex is a row offset, not a page number: pageIndex 20 gives LIMIT 20,10, which
        // skips 20 rows and returns up to 10, ordered by orderStatus ascending and then newest
        // changeTime first.
        questionInfo = super.findBySql(sql);
        return questionInfo;
    }

    // 从第pageIndex条起取5个问题
    public List<QuestionInfo> QueryPage2(int pageIndex) {
        List<QuestionInfo> questionInfo = new ArrayList<QuestionInfo>();
        try {
            // Uses the same offset rule but returns five rows, binds userId as a parameter, and
            // orders by changeTime alone, with the true flag asking for descending order.
            questionInfo = create.findAll(Selector.from(QuestionInfo.class).where("userId", "=", userSp.getString("userId", ""))
                    .orderBy("changeTime", true).limit(5).offset(pageIndex));
        } catch (DbException e) {
            e.printStackTrace();
        }

        return questionInfo;
    }

    /**
     * 根据题目Id，查询问题信息
     **/
    public QuestionInfo getInfo(String id) {
        QuestionInfo qinfo = new QuestionInfo();
        List<QuestionInfo> list = new ArrayList<QuestionInfo>();
        try {
            list = create.findAll(Selector.from(QuestionInfo.class).where("userId", "=", userSp.getString("userId", ""))
                    .and("id", "=", id));
            // Only the first match is kept; with no match or a failed query, the blank
            // QuestionInfo created above is returned rather than null.
            if (list != null && !list.isEmpty()) {
                qinfo = list.get(0);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return qinfo;
    }

    /**
     * 是否有问题isHasNewAnswer==true
     **/
    public boolean QueryHasNewAnswer() {
        try {
            // Counts only the current user's rows with hasNewAnswer set, so any count above zero
            // means true.
            long n = create.count(Selector.from(QuestionInfo.class)
                    .where("hasNewAnswer", "=", true).and("userId", "=", userSp.getString("userId", "")));
            if (n > 0) {
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 所有问题中，有无新回答
     **/
    public boolean hasAnswer() {
        try {
            // Scans every stored question whatever its userId, and stops at the first one with a
            // new answer.
            List<QuestionInfo> list = create.findAll(QuestionInfo.class);
            for (QuestionInfo qi : list) {
                if (qi.isHasNewAnswer()) {
                    return true;
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    public  void deleteTable(){
        try {
            // Drops the whole table, removing every user's questions and not just the current
            // one's.
            create.dropTable(QuestionInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
