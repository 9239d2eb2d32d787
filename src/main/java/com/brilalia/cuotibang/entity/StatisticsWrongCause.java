/*
 * Holds one wrong-cause statistic: the cause's name, how many items fall under it, the subject
 * name and a remark.
 */
package com.brilalia.cuotibang.entity;

/**
 * 错误成因分析统计
 *
 */
public class StatisticsWrongCause {
	/**
	 * A primitive long, so it reads as 0 until set.
	 */
	private long id;
	//错误成因的名字
	private String wrongCauseName;
	//错误成因的数量
	private Integer wtCount;
	//科目名称
	private String subjectNmae;
	//备注
	private String remark;
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getWrongCauseName() {
		return wrongCauseName;
	}
	public void setWrongCauseName(String wrongCauseName) {
		this.wrongCauseName = wrongCauseName;
	}
	/**
	 * The count is a boxed Integer that starts null, so callers that unbox it must set it first.
	 */
	public Integer getWtCount() {
		return wtCount;
	}
	public void setWtCount(Integer wtCount) {
		this.wtCount = wtCount;
	}
	public String getSubjectNmae() {
		return subjectNmae;
	}
	public void setSubjectNmae(String subjectNmae) {
		this.subjectNmae = subjectNmae;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
}
