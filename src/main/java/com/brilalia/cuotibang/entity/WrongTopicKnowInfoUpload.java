package com.brilalia.cuotibang.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The knowledge points of one wrong topic, as pointBindUpload2 takes them: serialized with Gson to
 * {wrongTopicId, pointIds:[...]}. Not stored in the database.
 */
public class WrongTopicKnowInfoUpload {
    private String wrongTopicId = "";//错题ID
    /**
     * Created with the object, so callers add IDs through getPointIds(); with none added Gson
     * writes an empty array.
     */
    private List<String> pointIds = new ArrayList<String>();//知识点ID集合

    public void setWrongTopicId(String wrongTopicId) {
        this.wrongTopicId = wrongTopicId;
    }

    public List<String> getPointIds() {
        return pointIds;
    }
}
