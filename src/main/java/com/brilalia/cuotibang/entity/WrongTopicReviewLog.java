/*
 * Records one review of a wrong question: its own id as the xUtils primary key, the question id,
 * the user, a result string, two times and an update status.
 */
package com.brilalia.cuotibang.entity;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/**
 * 错题复习实体类
 */
public class WrongTopicReviewLog implements Serializable{
	private static final long serialVersionUID = 1L;
	@Id
	private String reviewId = "";//复习ID
	private String wrongTopicId = "";//错题ID
	/**
	 * The result is a string defaulting to "true", not a boolean, so a new log reads as mastered
	 * until set otherwise.
	 */
	private String result = "true";//是否掌握
	/**
	 * Boxed Long times default to 0L; the setters accept null, which the getters then return.
	 */
	private Long createdTime = 0L;//创建时间
	private Long updatedTime = 0L;//更新时间
	/**
	 * The field starts with a capital U; the setter assigns it without this. because the lowercase
	 * parameter does not hide it.
	 */
	private int UpdataStatus=0;//更新状态
	private String userId="";//用户id

	public String getReviewId() {
		return reviewId;
	}
	public void setReviewId(String reviewId) {
		this.reviewId = reviewId;
	}
	public String getWrongTopicId() {
		return wrongTopicId;
	}
	public void setWrongTopicId(String wrongTopicId) {
		this.wrongTopicId = wrongTopicId;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public Long getCreatedTime() {
		return createdTime;
	}
	public void setCreatedTime(Long createdTime) {
		this.createdTime = createdTime;
	}
	public Long getUpdatedTime() {
		return updatedTime;
	}
	public void setUpdatedTime(Long updatedTime) {
		this.updatedTime = updatedTime;
	}
	public int getUpdataStatus() {
		return UpdataStatus;
	}
	/**
	 * Stores any int as given; nothing here limits the range.
	 */
	public void setUpdataStatus(int updataStatus) {
		UpdataStatus = updataStatus;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
}
