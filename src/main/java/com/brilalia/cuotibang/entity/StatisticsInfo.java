/*
 * Groups one subject's error statistics: a name, a count, a remark, and two maps from name to
 * count, one for wrong topics and one for wrong causes. Both maps start as LinkedHashMaps, so
 * iterating them follows insertion order.
 */
package com.brilalia.cuotibang.entity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 错误统计的集合,包括错误知识点统计和错误成因分析统计
 */
public class StatisticsInfo implements Serializable{

	private long id;
	
	private String subjectName;
	
	private int wtCount;
	
	private String subjectRemark;
	
	/**
	 * Starts as an empty map rather than null, so a new instance can be filled without a null
	 * check; the setter swaps in the caller's map, whose ordering and nullness then apply.
	 */
	private Map<String,Integer> wrongTopicMap = new LinkedHashMap<String,Integer>();
	
	private Map<String,Integer> wrongCauseMap = new LinkedHashMap<String,Integer>();
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	
	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public int getWtCount() {
		return wtCount;
	}

	public void setWtCount(int wtCount) {
		this.wtCount = wtCount;
	}

	public String getSubjectRemark() {
		return subjectRemark;
	}

	public void setSubjectRemark(String subjectRemark) {
		this.subjectRemark = subjectRemark;
	}



	/**
	 * Returns the stored map itself, not a copy, so changes made through it alter this object.
	 */
	public Map<String, Integer> getWrongTopicMap() {
		return wrongTopicMap;
	}

	public void setWrongTopicMap(Map<String, Integer> wrongTopicMap) {
		this.wrongTopicMap = wrongTopicMap;
	}

	public Map<String, Integer> getWrongCauseMap() {
		return wrongCauseMap;
	}

	public void setWrongCauseMap(Map<String, Integer> wrongCauseMap) {
		this.wrongCauseMap = wrongCauseMap;
	}
}
