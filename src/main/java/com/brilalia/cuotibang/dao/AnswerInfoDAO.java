/*
 * Stores answer records and reads them back by the question they belong to. It saves a list in one
 * call, lists the answers for one question, and counts answers for one question. Database errors
 * are printed and give an empty list or a count of 0.
 */
package com.brilalia.cuotibang.dao;

import android.content.Context;

import com.brilalia.cuotibang.entity.AnswerInfo;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class AnswerInfoDAO extends BaseDAO<AnswerInfo> {

    public AnswerInfoDAO(Context context) {
        super(context);
    }
    public void saveOrUpdataAll(List<AnswerInfo> list){
        try {
            create.saveOrUpdateAll(list);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public List<AnswerInfo> queryAnswer(String relativeQuestionId){
        List<AnswerInfo> listInfo= new ArrayList<AnswerInfo>();
        try {
            // Returns the question's answers sorted by createTime in ascending order, since the
            // second argument to orderBy is false.
            listInfo = create.findAll(Selector.from(AnswerInfo.class).where("relativeQuestionId", "=", relativeQuestionId).orderBy("createTime",false));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return listInfo;
    }

    public long queryAnswerNumisBelongStudent(String relativeQuestionId){
        long count=0;
        try {
            // Counts only answers whose isBelongStudent is false; the total for the question comes
            // from queryAnswerNum.
            count = create.count(Selector.from(AnswerInfo.class).where("relativeQuestionId", "=", relativeQuestionId).and("isBelongStudent","=",false));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return count;
    }
    /**
     * Counts every answer for the question regardless of isBelongStudent; a database error gives
     * 0.
     */
    public long queryAnswerNum(String relativeQuestionId){
        long count=0;
        try {
            count = create.count(Selector.from(AnswerInfo.class).where("relativeQuestionId", "=", relativeQuestionId));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return count;
    }

}
