package com.brilalia.cuotibang.entity;

import com.lidroid.xutils.db.annotation.Id;

/**
 * 知识点实体类，filled from point.txt. remark is the point's text, read by the statistics SQL.
 */
public class knowPointInfo {
    @Id
    private String pointId = "";//知识点ID
    /**
     * Read by name in the statistics SQL, so the column must keep this name.
     */
    private String remark = "";//知识点内容
}
