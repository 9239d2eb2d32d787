/*
 * Stores one row that pairs five table-name strings (grade, subject, wrong cause, teaching
 * version, point) with an integer version number for each, keyed by a string id. The xUtils @Id
 * annotation marks that id as the database primary key. Every field starts as an empty string or
 * zero, so a freshly built instance reports version 0 for each table until its setters are called.
 */
package com.brilalia.cuotibang.entity;

import com.lidroid.xutils.db.annotation.Id;

public class BaseTableVersionManage {
	/**
	 * Primary key for the xUtils database mapping; it starts empty, so two instances saved without
	 * setting it carry the same key.
	 */
	@Id
	private String BaseTableVersioId="";
	private String gradeTable="";
	private int gradeVersionNum=0;
	private String subjectTable="";
	private int subjectVersionNum=0;
	private String wrongCauseTable="";
	private int wrongCauseVersionNum=0;
	private String teachingVersionTable="";
	private int teachingVersionVersionNum=0;
	private String pointTable="";
	private int pointVersionNum=0;
	
	public int getPointVersionNum() {
		return pointVersionNum;
	}
	public String getPointTable() {
		return pointTable;
	}
	public void setPointTable(String pointTable) {
		this.pointTable = pointTable;
	}
	public void setPointVersionNum(int pointVersionNum) {
		this.pointVersionNum = pointVersionNum;
	}
	
	/**
	 * Takes a primitive int; the Integer overload further down writes the same field.
	 */
	public void setWrongCauseVersionNum(int wrongCauseVersionNum) {
		this.wrongCauseVersionNum = wrongCauseVersionNum;
	}
	
	public String getGradeTable() {
		return gradeTable;
	}
	public void setGradeTable(String gradeTable) {
		this.gradeTable = gradeTable;
	}
	public int getGradeVersionNum() {
		return gradeVersionNum;
	}
	public void setGradeVersionNum(int gradeVersionNum) {
		this.gradeVersionNum = gradeVersionNum;
	}
	public String getSubjectTable() {
		return subjectTable;
	}
	public void setSubjectTable(String subjectTable) {
		this.subjectTable = subjectTable;
	}
	public int getSubjectVersionNum() {
		return subjectVersionNum;
	}
	public void setSubjectVersionNum(int subjectVersionNum) {
		this.subjectVersionNum = subjectVersionNum;
	}
	public String getWrongCauseTable() {
		return wrongCauseTable;
	}
	public void setWrongCauseTable(String wrongCauseTable) {
		this.wrongCauseTable = wrongCauseTable;
	}
	/**
	 * Boxes the int field into an Integer, so the result is never null.
	 */
	public Integer getWrongCauseVersionNum() {
		return wrongCauseVersionNum;
	}
	/**
	 * Unboxes its argument into the int field, so passing null throws a NullPointerException.
	 */
	public void setWrongCauseVersionNum(Integer wrongCauseVersionNum) {
		this.wrongCauseVersionNum = wrongCauseVersionNum;
	}
	public String getTeachingVersionTable() {
		return teachingVersionTable;
	}
	public void setTeachingVersionTable(String teachingVersionTable) {
		this.teachingVersionTable = teachingVersionTable;
	}
	public int getTeachingVersionVersionNum() {
		return teachingVersionVersionNum;
	}
	public void setTeachingVersionVersionNum(int teachingVersionVersionNum) {
		this.teachingVersionVersionNum = teachingVersionVersionNum;
	}
	public String getBaseTableVersioId() {
		return BaseTableVersioId;
	}
	public void setBaseTableVersioId(String baseTableVersioId) {
		BaseTableVersioId = baseTableVersioId;
	}
	
}
