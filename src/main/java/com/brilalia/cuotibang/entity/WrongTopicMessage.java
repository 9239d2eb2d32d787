package com.brilalia.cuotibang.entity;

import com.lidroid.xutils.db.annotation.Id;

/**
 * 错题咨询消息实体类: a student's question or a teacher's reply about one wrong topic. The server
 * list (downloadConsult) is parsed into it with Gson.
 */
public class WrongTopicMessage {
    @Id
    private String messageId = "";//消息ID
    private String wrongTopicId = "";//错题ID
    private String userId = "";//用户ID
    private String remark = "";//文字内容
    /**
     * Boxed but starting at 0 rather than null.
     */
    private Long createdTime = 0L;//创建时间
    private Long updatedTime = 0L;//更新时间
    /**
     * A string, not a boolean: compare it with "true" and "false".
     */
    private String isBelongStudent = "";//"true" 学生发的，"false" 老师回复
    /**
     * Gson matches JSON keys to field names by default, so renaming this field stops the nickname
     * from parsing.
     */
    private String nickNmae = "";//老师昵称
    private String voiceId = "";//语音ID
    /**
     * Seconds, kept as text exactly as the server sends them.
     */
    private String duration = "";//语音时长（秒）
    private String photoId = "";//图片ID

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setWrongTopicId(String wrongTopicId) {
        this.wrongTopicId = wrongTopicId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setCreatedTime(Long createdTime) {
        this.createdTime = createdTime;
    }

    public void setUpdatedTime(Long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public String getIsBelongStudent() {
        return isBelongStudent;
    }

    public void setIsBelongStudent(String isBelongStudent) {
        this.isBelongStudent = isBelongStudent;
    }

    public String getNickNmae() {
        return nickNmae;
    }

    public String getVoiceId() {
        return voiceId;
    }

    public String getDuration() {
        return duration;
    }

    public String getPhotoId() {
        return photoId;
    }
}
