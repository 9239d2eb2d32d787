/*
 * Holds one wrong-topic statistic: the topic's name, how many wrong items it has, the subject name
 * and a remark.
 */
package com.brilalia.cuotibang.entity;

/**
 * 错误知识点统计
 *
 */
public class StatisticsWrongTopic{
    //id
	private long id;
	//错误题目数量
	private Integer wtCount;
	//错误题目的名字
	private String wrongTopicName;
	//科目的名字
	private String subjectName;
	//备注
	private String remark;
	/**
	 * The id is a primitive long and reads as 0 until set.
	 */
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getWrongTopicName() {
		return wrongTopicName;
	}
	public void setWrongTopicName(String wrongTopicName) {
		this.wrongTopicName = wrongTopicName;
	}
	/**
	 * The count is a boxed Integer that starts null, so unboxing it before the setter runs throws
	 * a NullPointerException.
	 */
	public Integer getWtCount() {
		return wtCount;
	}
	public void setWtCount(Integer wtCount) {
		this.wtCount = wtCount;
	}
	public String getSubjectName() {
		return subjectName;
	}
	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
}
