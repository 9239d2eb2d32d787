/*
 * Reads knowledge-point records and turns them into ConformityKnowPoint objects that carry only
 * the queried columns. The queries narrow in steps: teaching versions for a grade and subject,
 * grades for a version, subject and stage, and knowledge points for one teaching version id. Each
 * query selects a few columns into DbModel rows and copies them by hand into new entities, so
 * every other field keeps its default. A database error leaves the list empty.
 */
package com.brilalia.cuotibang.dao;

import android.content.Context;

import com.brilalia.cuotibang.entity.ConformityKnowPoint;
import com.brilalia.cuotibang.util.Common;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class ConformityKnowPointDAO extends BaseDAO<ConformityKnowPoint> {

    public ConformityKnowPointDAO(Context context) {
        super(context);
    }

    /**
     * Saves or updates the whole list in one call; on a database error it prints the error and
     * saves nothing further.
     */
    public void saveOrUpdataAll(List<ConformityKnowPoint> list){
        try {
            create.saveOrUpdateAll(list);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public  List<ConformityKnowPoint> queryVersionName(String gradeId,String subjectName){
        List<ConformityKnowPoint> returnKnowPointList=new ArrayList<ConformityKnowPoint>();
        try {
            // Grouping by teachingVersionId gives one row per version. SQLite takes the other
            // selected columns from one row in each group.
            List<DbModel> crViewList = create.findDbModelAll(Selector.from(ConformityKnowPoint.class).select("teachingVersionId","teachingVersionName","subjectName","gradeName","stage")
                    .where("gradeId", "=", gradeId)
                    .and("subjectName", "=", subjectName).groupBy("teachingVersionId"));
            // Each grouped row becomes a new entity with five fields set, including stage, which
            // the next query uses as a filter.
            if(!Common.empty(crViewList)){
                int i=0;
                while(i<crViewList.size()){
                    ConformityKnowPoint KnowPoint= new ConformityKnowPoint();
                    DbModel dModel=crViewList.get(i);
                    KnowPoint.setTeachingVersionId(dModel.getString("teachingVersionId"));
                    KnowPoint.setTeachingVersionName(dModel.getString("teachingVersionName"));
                    KnowPoint.setSubjectName(dModel.getString("subjectName"));
                    KnowPoint.setGradeName(dModel.getString("gradeName"));
                    KnowPoint.setStage(dModel.getString("stage"));
                    returnKnowPointList.add(KnowPoint);
                    i++;
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return returnKnowPointList;

    }
    /**
     * Stage is a filter here but is not selected, so the returned entities have no stage set.
     */
    public  List<ConformityKnowPoint> queryGradeName(String teachingVersionName,String subjectName,String stage){
        List<ConformityKnowPoint> returnKnowPointList=new ArrayList<ConformityKnowPoint>();
        try {
            // Grouped by teachingVersionId again, so matching rows that share one version id
            // collapse into a single entry with one of their grade names.
            List<DbModel> crViewList = create.findDbModelAll(Selector.from(ConformityKnowPoint.class).select("teachingVersionId","teachingVersionName","subjectName","gradeName")
                    .where("teachingVersionName", "=", teachingVersionName)
                    .and("subjectName", "=", subjectName)
                    .and("stage", "=", stage)
                    .groupBy("teachingVersionId"));
            if(!Common.empty(crViewList)){
                int i=0;
                while(i<crViewList.size()){
                    ConformityKnowPoint KnowPoint= new ConformityKnowPoint();
                    DbModel dModel=crViewList.get(i);
                    KnowPoint.setTeachingVersionId(dModel.getString("teachingVersionId"));
                    KnowPoint.setTeachingVersionName(dModel.getString("teachingVersionName"));
                    KnowPoint.setSubjectName(dModel.getString("subjectName"));
                    KnowPoint.setGradeName(dModel.getString("gradeName"));
                    returnKnowPointList.add(KnowPoint);
                    i++;
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return returnKnowPointList;

    }
    /**
     * There is no grouping here, so the result has one entity per matching record in query order.
     * Each entity carries only the point id, remark, subject and grade.
     */
    public  List<ConformityKnowPoint> queryPointRemark(String teachingVersionId){
        List<ConformityKnowPoint> returnKnowPointList=new ArrayList<ConformityKnowPoint>();
        try {
            // Selects pointId and pointRemark, which the other two queries never read.
            List<DbModel> crViewList = create.findDbModelAll(Selector.from(ConformityKnowPoint.class).select("pointId","pointRemark","subjectName","gradeName")
                    .where("teachingVersionId", "=", teachingVersionId));
            if(!Common.empty(crViewList)){
                int i=0;
                while(i<crViewList.size()){
                    ConformityKnowPoint KnowPoint= new ConformityKnowPoint();
                    DbModel dModel=crViewList.get(i);
                    KnowPoint.setPointId(dModel.getString("pointId"));
                    KnowPoint.setPointRemark(dModel.getString("pointRemark"));
                    KnowPoint.setSubjectName(dModel.getString("subjectName"));
                    KnowPoint.setGradeName(dModel.getString("gradeName"));
                    returnKnowPointList.add(KnowPoint);
                    i++;
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return returnKnowPointList;

    }

}
