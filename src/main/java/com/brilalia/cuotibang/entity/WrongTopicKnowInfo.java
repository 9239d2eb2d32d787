/*
 * Links one wrong question to one knowledge point for a user and keeps the point's name alongside.
 * Its primary key is a separate string, wrongTopicIdpointId, which the class never derives from
 * the two ids, so callers must set it themselves.
 */
package com.brilalia.cuotibang.entity;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

public class WrongTopicKnowInfo implements Serializable{

	/**
	 * Changing this value stops instances serialized with the current value from being read back.
	 */
	private static final long serialVersionUID = 0L;
	/**
	 * Primary key for xUtils; its empty default makes unset instances collide.
	 */
	@Id
	private String wrongTopicIdpointId = "";
	private String pointId = "";//知识点ID
	private String wrongTopicId = "";//错题ID
	private String pointName= "";//知识点名称
	private String userId = "";//用户ID
	/**
	 * Starts at 1 for every new instance; only its setter changes it.
	 */
	private int isUpload=1;
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getPointName() {
		return pointName;
	}
	public void setPointName(String pointName) {
		this.pointName = pointName;
	}
	public String getWrongTopicIdpointId() {
		return wrongTopicIdpointId;
	}
	public void setWrongTopicIdpointId(String wrongTopicIdpointId) {
		this.wrongTopicIdpointId = wrongTopicIdpointId;
	}
	public String getPointId() {
		return pointId;
	}
	public void setPointId(String pointId) {
		this.pointId = pointId;
	}
	public String getWrongTopicId() {
		return wrongTopicId;
	}
	public void setWrongTopicId(String wrongTopicId) {
		this.wrongTopicId = wrongTopicId;
	}
	public int getIsUpload() {
		return isUpload;
	}
	public void setIsUpload(int isUpload) {
		this.isUpload = isUpload;
	}
	

}
