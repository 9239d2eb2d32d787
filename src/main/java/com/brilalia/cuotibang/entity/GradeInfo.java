package com.brilalia.cuotibang.entity;

import com.lidroid.xutils.db.annotation.Id;

/**
 * 年级实体类，filled from grade.txt and the server's gradeList.
 */
public class GradeInfo {
    /**
     * The grade ID is the key, so file and server rows with one ID are the same grade.
     */
    @Id
    private String gradeId = "";//年级ID
    private String name = "";//年级名称
    private int sequence = 0;//排序

    public String getGradeId() {
        return gradeId;
    }
}
