/*
 * Mirrors one wrong-question record with the server's fields: the question photo, subject, cause,
 * written, photo and voice analysis, up to four answer photos, notes, review schedule, grade,
 * knowledge points and teacher-reply data. It is Serializable, and wrongTopicId is the xUtils
 * primary key. Every scalar field starts with a non-null default (empty strings, "false",
 * "NOT_ADEPT", zero times, "{}") and every list starts empty, so a new instance can be read
 * without null checks. Besides the record data it carries integer change flags, a change log
 * string and nested lists of review logs and ConformityKnowPoint results.
 */
package com.brilalia.cuotibang.entity;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 和服务器数据库对应的错题实体类
 */
public class WrongTopicInfo2 implements Serializable{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Primary key for xUtils; its empty default means instances saved without an id share the same
	 * key.
	 */
	@Id
	private String wrongTopicId = "";//id
	private String userId = "";//用户ID
	private String photoId = "";//图片id 
	private String subjectId = "";//科目id
	private String subjectName = "";//科目名称
	private String wrongCauseId = "";//错误原因
	private String wrongAnalysisRemark = "";//错误分析文字
	private String  wrongAnalysisPhotoId = "";//错误分析照片id
	private String  wrongAnalysisVoiceId = "";//错误分析音频id
	/**
	 * The audio duration is kept as a string, not a number, so callers parse it themselves.
	 */
	private String wrongAnalysisDuration = "";//错误分析音频时长
	private String correctAnswerRemark = "";//正确解答备注
	private String correctAnswer1PhotoId = "";//正确解答照片id1
	private String correctAnswer2PhotoId = "";//正确解答照片id2
	private String correctAnswer3PhotoId = "";//正确解答照片id3
	private String correctAnswer4PhotoId = "";//正确解答照片id4
	private String wrongNoteText = "";//适时笔记文本
	private String wrongNotePhotoId = "";//随时笔记id
	/**
	 * Status is a free string starting as NOT_ADEPT; the setter places no limit on its values.
	 */
	private String wrongStatus = "NOT_ADEPT";//错题状态
	/**
	 * Times are boxed Long with a default of 0L; the setters accept null, after which the getters
	 * return null and unboxing them throws.
	 */
	private Long createdTime = 0L;//创建时间
	private Long updatedTime = 0L;//更新时间
	/**
	 * Yes/no values here and in hasNewReply are the strings "false" or "true", not booleans, so
	 * tests must compare string content.
	 */
	private String hasQuestion = "false";//是否有疑问
	/**
	 * A primitive int starting at 0; only its setter changes it.
	 */
	private int reviewCount = 0;//复习次数
	private Long lastReviewTime = 0L;//上次复习时间
	private Long nextReviewTime = 0L;//下次复习时间
	private String gradeId="";//年级id
	private String gradeName="";//年级name
	private String pointNames="";//知识点名称组合
	private String wrongCauseName = "";//错因名称
	private String hasNewReply = "false";//是否有老师新回复
	private Long lastReplyTime = 0L;//最近老师已回复时间
	/**
	 * Both update flags start at 0 and change only through their setters.
	 */
	private int wrongUpdataStatus=0;//设置错题是否有变化的标志
	private int wrongInfoUpdataStatus=0;//错题整体更新标志
	/**
	 * Starts as the text of an empty JSON object rather than an empty string, so code that parses
	 * it gets an empty object for an unchanged record.
	 */
	private String wrongInfoUpdataLog="{}";//用来判断哪些字段改变过
	private int wrongDetele=0;
	/**
	 * The field's name matches its element type, so inside this class the bare name
	 * WrongTopicReviewLog in an expression means this list.
	 */
	private List<WrongTopicReviewLog> WrongTopicReviewLog = new ArrayList<WrongTopicReviewLog>();
	/**
	 * The three ConformityKnowPoint lists start empty; each setter stores the caller's list
	 * instance as given, null included.
	 */
	private List<ConformityKnowPoint> queryVersionName = new ArrayList<ConformityKnowPoint>();
	private List<ConformityKnowPoint> queryGradeName = new ArrayList<ConformityKnowPoint>();
	private List<ConformityKnowPoint> queryPointRemark = new ArrayList<ConformityKnowPoint>();


    /**
     * Path string kept beside photoId; both default to empty and are set independently.
     */
    private String photoPath = "";//图片path

    public String getWrongTopicId() {
		return wrongTopicId;
	}


	public void setWrongTopicId(String wrongTopicId) {
		this.wrongTopicId = wrongTopicId;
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


	public String getSubjectId() {
		return subjectId;
	}


	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}


	public String getWrongCauseId() {
		return wrongCauseId;
	}


	public void setWrongCauseId(String wrongCauseId) {
		this.wrongCauseId = wrongCauseId;
	}


	public String getWrongAnalysisRemark() {
		return wrongAnalysisRemark;
	}


	public void setWrongAnalysisRemark(String wrongAnalysisRemark) {
		this.wrongAnalysisRemark = wrongAnalysisRemark;
	}


	public String getWrongAnalysisPhotoId() {
		return wrongAnalysisPhotoId;
	}


	public void setWrongAnalysisPhotoId(String wrongAnalysisPhotoId) {
		this.wrongAnalysisPhotoId = wrongAnalysisPhotoId;
	}


	public String getWrongAnalysisVoiceId() {
		return wrongAnalysisVoiceId;
	}


	public void setWrongAnalysisVoiceId(String wrongAnalysisVoiceId) {
		this.wrongAnalysisVoiceId = wrongAnalysisVoiceId;
	}


	public String getWrongAnalysisDuration() {
		return wrongAnalysisDuration;
	}


	public void setWrongAnalysisDuration(String wrongAnalysisDuration) {
		this.wrongAnalysisDuration = wrongAnalysisDuration;
	}


	public String getCorrectAnswerRemark() {
		return correctAnswerRemark;
	}


	public void setCorrectAnswerRemark(String correctAnswerRemark) {
		this.correctAnswerRemark = correctAnswerRemark;
	}


	public String getCorrectAnswer1PhotoId() {
		return correctAnswer1PhotoId;
	}


	public void setCorrectAnswer1PhotoId(String correctAnswer1PhotoId) {
		this.correctAnswer1PhotoId = correctAnswer1PhotoId;
	}


	public String getCorrectAnswer2PhotoId() {
		return correctAnswer2PhotoId;
	}


	public void setCorrectAnswer2PhotoId(String correctAnswer2PhotoId) {
		this.correctAnswer2PhotoId = correctAnswer2PhotoId;
	}


	public String getCorrectAnswer3PhotoId() {
		return correctAnswer3PhotoId;
	}


	public void setCorrectAnswer3PhotoId(String correctAnswer3PhotoId) {
		this.correctAnswer3PhotoId = correctAnswer3PhotoId;
	}


	public String getCorrectAnswer4PhotoId() {
		return correctAnswer4PhotoId;
	}


	public void setCorrectAnswer4PhotoId(String correctAnswer4PhotoId) {
		this.correctAnswer4PhotoId = correctAnswer4PhotoId;
	}


	public String getWrongNoteText() {
		return wrongNoteText;
	}


	public void setWrongNoteText(String wrongNoteText) {
		this.wrongNoteText = wrongNoteText;
	}


	public String getWrongNotePhotoId() {
		return wrongNotePhotoId;
	}


	public void setWrongNotePhotoId(String wrongNotePhotoId) {
		this.wrongNotePhotoId = wrongNotePhotoId;
	}


	public String getWrongStatus() {
		return wrongStatus;
	}


	public void setWrongStatus(String wrongStatus) {
		this.wrongStatus = wrongStatus;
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


	public String getHasQuestion() {
		return hasQuestion;
	}


	public void setHasQuestion(String hasQuestion) {
		this.hasQuestion = hasQuestion;
	}


	public String getHasNewReply() {
		return hasNewReply;
	}


	public void setHasNewReply(String hasNewReply) {
		this.hasNewReply = hasNewReply;
	}


	public Long getLastReplyTime() {
		return lastReplyTime;
	}


	public void setLastReplyTime(Long lastReplyTime) {
		this.lastReplyTime = lastReplyTime;
	}


	/**
	 * Returns a primitive, so the count is never null.
	 */
	public int getReviewCount() {
		return reviewCount;
	}


	public void setReviewCount(int reviewCount) {
		this.reviewCount = reviewCount;
	}


	public Long getLastReviewTime() {
		return lastReviewTime;
	}


	public void setLastReviewTime(Long lastReviewTime) {
		this.lastReviewTime = lastReviewTime;
	}


	public Long getNextReviewTime() {
		return nextReviewTime;
	}


	public void setNextReviewTime(Long nextReviewTime) {
		this.nextReviewTime = nextReviewTime;
	}


    public int getWrongUpdataStatus() {
        return wrongUpdataStatus;
    }

    public void setWrongUpdataStatus(int wrongUpdataStatus) {
        this.wrongUpdataStatus = wrongUpdataStatus;
    }


    /**
     * Returns the stored list, not a copy, so adding logs through it changes this record.
     */
    public List<WrongTopicReviewLog> getWrongTopicReviewLog() {
        return WrongTopicReviewLog;
    }

    /**
     * Assigns without this. because the lowercase parameter does not hide the capitalized field.
     */
    public void setWrongTopicReviewLog(List<WrongTopicReviewLog> wrongTopicReviewLog) {
        WrongTopicReviewLog = wrongTopicReviewLog;
    }


    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }


    public String getGradeId() {
        return gradeId;
    }

    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public String getPointNames() {
        return pointNames;
    }

    public void setPointNames(String pointNames) {
        this.pointNames = pointNames;
    }

    public String getWrongCauseName() {
        return wrongCauseName;
    }

    public void setWrongCauseName(String wrongCauseName) {
        this.wrongCauseName = wrongCauseName;
    }

    public int getWrongInfoUpdataStatus() {
        return wrongInfoUpdataStatus;
    }

    public void setWrongInfoUpdataStatus(int wrongInfoUpdataStatus) {
        this.wrongInfoUpdataStatus = wrongInfoUpdataStatus;
    }

    /**
     * Returns the raw log text; nothing here checks that it stays valid JSON.
     */
    public String getWrongInfoUpdataLog() {
        return wrongInfoUpdataLog;
    }

    public void setWrongInfoUpdataLog(String wrongInfoUpdataLog) {
        this.wrongInfoUpdataLog = wrongInfoUpdataLog;
    }

    /**
     * Each of these getters returns its stored list directly, so edits through them reach this
     * object.
     */
    public List<ConformityKnowPoint> getQueryVersionName() {
        return queryVersionName;
    }

    public void setQueryVersionName(List<ConformityKnowPoint> queryVersionName) {
        this.queryVersionName = queryVersionName;
    }

    public List<ConformityKnowPoint> getQueryGradeName() {
        return queryGradeName;
    }

    public void setQueryGradeName(List<ConformityKnowPoint> queryGradeName) {
        this.queryGradeName = queryGradeName;
    }

    public List<ConformityKnowPoint> getQueryPointRemark() {
        return queryPointRemark;
    }

    public void setQueryPointRemark(List<ConformityKnowPoint> queryPointRemark) {
        this.queryPointRemark = queryPointRemark;
    }

    public int getWrongDetele() {
		return wrongDetele;
	}


	public void setWrongDetele(int wrongDetele) {
		this.wrongDetele = wrongDetele;
	}


	/**
	 * Subject name sits beside subjectId; the two are stored separately and nothing here keeps
	 * them in step.
	 */
	public String getSubjectName() {
		return subjectName;
	}


	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

}
