package com.brilalia.cuotibang.entity;

import com.lidroid.xutils.db.annotation.Id;

/**
 * 错因实体类。subjectType matches SubjectInfo's remark ("OTHER" is the fallback set).
 */
public class WrongCause {
    @Id
    private String wrongCauseId = "";//错因ID
    private String name = "";//错因名称
    /**
     * Compared with SubjectInfo's remark; "OTHER" is the fallback set.
     */
    private String subjectType = "";//科目类型

    public String getWrongCauseId() {
        return wrongCauseId;
    }

    public String getName() {
        return name;
    }
}
