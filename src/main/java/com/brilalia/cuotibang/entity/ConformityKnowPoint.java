/*
 * Plain data holder: each field is one column of its xUtils table, with @Id marking the numeric
 * key.
 */
package com.brilalia.cuotibang.entity;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/**
 * One knowledge point of one teaching version (grade, subject, stage), filled from
 * gradeSubjectTeachingVersionPoint.txt. The key is a local autoincrement one.
 */
public class ConformityKnowPoint implements Serializable {

    /**
     * Fixed so serialized copies stay readable while the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    @Id
    private int id;
    /**
     * String fields start as "", so a getter returns "" rather than null for a field never set.
     */
    private String teachingVersionId = "";//教材版本ID
    private String teachingVersionName = "";//教材版本名称
    private String subjectName = "";//科目名称
    private String gradeId = "";//年级ID
    private String gradeName = "";//年级名称
    private String stage = "";//学段
    /**
     * pointId and pointRemark carry the point itself; the fields above name the version, grade,
     * subject and stage it belongs to.
     */
    private String pointId = "";//知识点ID
    private String pointRemark = "";//知识点内容

    public String getTeachingVersionId() {
        return teachingVersionId;
    }

    public void setTeachingVersionId(String teachingVersionId) {
        this.teachingVersionId = teachingVersionId;
    }

    public String getTeachingVersionName() {
        return teachingVersionName;
    }

    public void setTeachingVersionName(String teachingVersionName) {
        this.teachingVersionName = teachingVersionName;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public String getStage() {
        return stage;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public String getPointId() {
        return pointId;
    }

    public void setPointId(String pointId) {
        this.pointId = pointId;
    }

    public String getPointRemark() {
        return pointRemark;
    }

    public void setPointRemark(String pointRemark) {
        this.pointRemark = pointRemark;
    }
}
