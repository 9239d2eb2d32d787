/*
 * Plain data holder for one wrong-topic row: photo, grade, subject, error type and remark, flags
 * for emphasis, question, upload and change, and the review schedule made of next time, last time,
 * node and count. Each field keeps its default ("" for text, 0 or false otherwise) until a setter
 * runs.
 */
package com.brilalia.cuotibang.entity;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/**
 * 旧版错题实体类。The table is still read once, by the migration into WrongTopicInfo2.
 * The boolean fields keep their "is" prefix because the DAO names those columns in its queries.
 */
public class WrongTopicInfo implements Serializable {

    /**
     * Fixed so serialized copies of this class stay readable while its fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * String key; the class does not generate it, so a new object's id stays "" until setId.
     */
    @Id
    private String id = "";//错题ID
    private String userId = "";//用户ID
    private String photoId = "";//图片ID
    private String grade = "";//年级
    private String subject = "";//科目（SubjectEnum名称）
    private String wrongType = "";//错误类型
    private String remark = "";//备注
    /**
     * Read through isEmphasis, isQuestion, isNeedUpload and isChange; the setters drop the prefix,
     * as in setEmphasis.
     */
    private boolean isEmphasis;//是否重点
    private boolean isQuestion;//是否已提问
    private boolean isNeedUpload;//是否需要上传
    private boolean isChange;//是否有修改
    /**
     * The three times are plain longs that hold 0 until set.
     */
    private long createTime;//创建时间
    private long nextReviewTime;//下次复习时间
    private long lastReviewTime;//上次复习时间
    private String reviewNode = "";//复习节点 NODE_1..NODE_5
    /**
     * Starts at 0; nothing here increments it, so callers write the new count with setReviewCount.
     */
    private int reviewCount;//复习次数
    private String relativedQuestionId = "";//关联问题ID
    private String photoPath = "";//图片路径

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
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

    public String getWrongType() {
        return wrongType;
    }

    public void setWrongType(String wrongType) {
        this.wrongType = wrongType;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public boolean isEmphasis() {
        return isEmphasis;
    }

    public void setEmphasis(boolean isEmphasis) {
        this.isEmphasis = isEmphasis;
    }

    public boolean isQuestion() {
        return isQuestion;
    }

    public void setQuestion(boolean isQuestion) {
        this.isQuestion = isQuestion;
    }

    public boolean isNeedUpload() {
        return isNeedUpload;
    }

    public boolean isChange() {
        return isChange;
    }

    public void setChange(boolean isChange) {
        this.isChange = isChange;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getNextReviewTime() {
        return nextReviewTime;
    }

    public void setNextReviewTime(long nextReviewTime) {
        this.nextReviewTime = nextReviewTime;
    }

    public long getLastReviewTime() {
        return lastReviewTime;
    }

    public void setLastReviewTime(long lastReviewTime) {
        this.lastReviewTime = lastReviewTime;
    }

    public String getReviewNode() {
        return reviewNode;
    }

    public void setReviewNode(String reviewNode) {
        this.reviewNode = reviewNode;
    }

    public int getReviewCount() {
        return reviewCount;
    }

    public void setReviewCount(int reviewCount) {
        this.reviewCount = reviewCount;
    }

    public String getRelativedQuestionId() {
        return relativedQuestionId;
    }

    public void setRelativedQuestionId(String relativedQuestionId) {
        this.relativedQuestionId = relativedQuestionId;
    }

    public String getPhotoPath() {
        return photoPath;
    }
}
