/*
 * Reads and saves grade records. queryAll returns grades sorted by sequence, and GradeId finds a
 * grade by its name. Database errors are printed rather than thrown.
 */
package com.brilalia.cuotibang.dao;

import android.content.Context;

import com.brilalia.cuotibang.entity.GradeInfo;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class GradeInfoDAO extends BaseDAO<GradeInfo> {

    public GradeInfoDAO(Context context) {
        super(context);
    }
    public void saveOrUpdataAll(List<GradeInfo> list){
        try {
            create.saveOrUpdateAll(list);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    public List<GradeInfo> queryAll(){
        List<GradeInfo> queryGradeList=new ArrayList<GradeInfo>();
        try {
            // Grades are sorted by sequence in ascending order, since the second argument to
            // orderBy is false.
            queryGradeList = create.findAll(Selector.from(GradeInfo.class).orderBy("sequence",false));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return  queryGradeList;
    }
    /**
     * Returns the first grade whose name matches. On a database error it returns the empty
     * GradeInfo created below rather than a stored record.
     */
    public GradeInfo GradeId(String GradeName){
        GradeInfo queryId = new GradeInfo();
        try {
            queryId = create.findFirst(Selector.from(GradeInfo.class).where("name","=",GradeName));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return  queryId;
    }
}
