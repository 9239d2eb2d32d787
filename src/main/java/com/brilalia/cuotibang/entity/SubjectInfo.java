package com.brilalia.cuotibang.entity;

import com.lidroid.xutils.db.annotation.Id;

/**
 * 科目实体类。A built-in subject has an empty userId; a custom subject carries its owner's userId.
 * The same fields go to the server as JSON (subjectUpdate2), so their names are the server's.
 */
public class SubjectInfo {
    @Id
    private String subjectId = "";//科目ID
    private String name = "";//科目名称
    private String gradeId = "";//年级ID
    /**
     * An empty string means a built-in subject; any other value is the owner of a custom one.
     */
    private String userId = "";//用户ID，内置科目为空
    private int sequence = 0;//排序
    /**
     * Must match a WrongCause subjectType to pick the wrong causes.
     */
    private String remark = "";//科目类型，用来选错因
    /**
     * A new object starts at 1, pending upload.
     */
    private int isUpload = 1;//1 待上传
    /**
     * Boxed but starting at 0, so Gson writes 0 rather than leaving the field out.
     */
    private Long createdTime = 0L;//创建时间
    private Long updatedTime = 0L;//更新时间

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setCreatedTime(Long createdTime) {
        this.createdTime = createdTime;
    }

    public void setUpdatedTime(Long updatedTime) {
        this.updatedTime = updatedTime;
    }
}
