package com.brilalia.cuotibang.entity;

import com.lidroid.xutils.db.annotation.Id;

/**
 * 旧版答疑回答实体类。Only its table is used: answers are counted per question.
 */
public class AnswerInfo {
    /**
     * The answer ID is the key; relativeQuestionId holds the question's ID.
     */
    @Id
    private String id = "";//回答ID
    private String relativeQuestionId = "";//关联问题ID
    private long createTime;//创建时间
    private boolean isBelongStudent;//是否学生发的
}
