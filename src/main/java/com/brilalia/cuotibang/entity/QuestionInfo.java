/*
 * Plain data holder for one question row, keyed by its string id; setters fill a new row and four
 * getters read back the photo id, subject, remark and new-answer flag.
 */
package com.brilalia.cuotibang.entity;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/**
 * 旧版答疑问题实体类。orderStatus is a sort column of the DAO's page query.
 */
public class QuestionInfo implements Serializable {

    /**
     * Fixed so serialized copies stay readable while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    @Id
    private String id = "";//问题ID
    /**
     * Text fields start as "", the numeric fields at 0 and the flag at false until a setter runs.
     */
    private String userId = "";//用户ID
    private String photoId = "";//图片ID
    private String grade = "";//年级
    private String subject = "";//科目
    private String remark = "";//备注
    private String status = "";//问题状态
    private int orderStatus;//排序状态
    private long createTime;//创建时间
    private long changeTime;//更新时间
    /**
     * Read through isHasNewAnswer, since the field name already starts with has.
     */
    private boolean hasNewAnswer;//是否有新回答

    public void setId(String id) {
        this.id = id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setChangeTime(long changeTime) {
        this.changeTime = changeTime;
    }

    public boolean isHasNewAnswer() {
        return hasNewAnswer;
    }

    public void setHasNewAnswer(boolean hasNewAnswer) {
        this.hasNewAnswer = hasNewAnswer;
    }
}
