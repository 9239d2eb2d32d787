package com.brilalia.cuotibang.entity;

import com.lidroid.xutils.db.annotation.Id;

/**
 * 教材版本实体类，filled from teachingVersion.txt and the server's teachingVersionList.
 */
public class TeachingVersion {
    /**
     * The version ID is the key shared by file and server rows.
     */
    @Id
    private String teachingVersionId = "";//教材版本ID
    private String name = "";//教材版本名称
}
