package com.brilalia.cuotibang.entity;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/**
 * 系统消息实体类，parsed with Gson from notificationList2's data.list items and stored with the
 * current userId.
 */
public class ServiceMessageInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The message ID is the key, so parsing the same message twice yields the same row.
     */
    @Id
    private String msgId = "";//消息ID
    private String msgTitle = "";//消息标题
    private String msgContent = "";//消息内容
    private long createdTime;//创建时间
    /**
     * Not in the server JSON; it is set after parsing so messages are kept per user.
     */
    private String userId = "";//用户ID

    public String getMsgTitle() {
        return msgTitle;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
