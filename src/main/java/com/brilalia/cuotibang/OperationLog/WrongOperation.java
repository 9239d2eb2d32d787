/*
 * Stores the fields of one wrong-question record as string key/value pairs in a single map. The
 * map is filled either in bulk from a JSON object string or one key at a time through the typed
 * setters. Every getter and setter reads or writes one fixed key in that shared map, so a value
 * loaded from JSON shows up through the matching getter. The bulk loader swaps in a whole new map,
 * so it has to run before any individual setters, or their writes are lost.
 */
package com.brilalia.cuotibang.OperationLog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class WrongOperation {
    /**
     * Holds every field, keyed by the literal names used in the accessors below; a key that was
     * never set reads back as null.
     */
    private Map<String, String> operationMap = new HashMap<String, String>();

    /**
     * Returns the HashMap's toString form, such as {photoId=7, subject=math}, rather than JSON,
     * with entries in hash order.
     */
    public String getOperationMap() {
        return operationMap.toString();
    }

    /**
     * Replaces the whole map with the parsed object and drops any values set earlier; afterwards,
     * keys missing from the JSON read back as null.
     */
    public void setOperationMap(String operationJson) {
        // The anonymous TypeToken subclass keeps the Map<String, String> type argument at runtime,
        // so Gson builds a string-to-string map instead of guessing the value types.
        this.operationMap = new Gson().fromJson(operationJson,
                new TypeToken<Map<String, String>>() {
                }.getType());
    }

    /**
     * Each accessor pair reads or writes one key, and a setter overwrites any earlier value;
     * passing null stores a null entry, which a getter cannot tell apart from an absent key.
     */
    public String getPhotoId() {
        return operationMap.get("photoId");
    }

    public void setPhotoId(String photoId) {
        operationMap.put("photoId", photoId);
    }

    public String getSubjectId() {
        return operationMap.get("subjectId");
    }

    public void setSubjectId(String subjectId) {
        operationMap.put("subjectId", subjectId);
    }

    public String getSubject() {
        return operationMap.get("subject");
    }

    public void setSubject(String subject) {
        operationMap.put("subject", subject);
    }

    public String getWrongCauseId() {
        return operationMap.get("wrongCauseId");
    }

    public void setWrongCauseId(String wrongCauseId) {
        operationMap.put("wrongCauseId", wrongCauseId);
    }

    public String getWrongAnalysisRemark() {
        return operationMap.get("wrongAnalysisRemark");
    }

    public void setWrongAnalysisRemark(String wrongAnalysisRemark) {
        operationMap.put("wrongAnalysisRemark", wrongAnalysisRemark);
    }

    public String getWrongAnalysisPhotoId() {
        return operationMap.get("wrongAnalysisPhotoId");
    }

    public void setWrongAnalysisPhotoId(String wrongAnalysisPhotoId) {
        operationMap.put("wrongAnalysisPhotoId", wrongAnalysisPhotoId);
    }

    public String getWrongAnalysisVoiceId() {
        return operationMap.get("wrongAnalysisVoiceId");
    }

    public void setWrongAnalysisVoiceId(String wrongAnalysisVoiceId) {
        operationMap.put("wrongAnalysisVoiceId", wrongAnalysisVoiceId);
    }

    public String getWrongAnalysisDuration() {
        return operationMap.get("wrongAnalysisDuration");
    }

    public void setWrongAnalysisDuration(String wrongAnalysisDuration) {
        operationMap.put("wrongAnalysisDuration", wrongAnalysisDuration);
    }

    public String getCorrectAnswerRemark() {
        return operationMap.get("correctAnswerRemark");
    }

    public void setCorrectAnswerRemark(String correctAnswerRemark) {
        operationMap.put("correctAnswerRemark", correctAnswerRemark);
    }

    public String getCorrectAnswer1PhotoId() {
        return operationMap.get("correctAnswer1PhotoId");
    }

    public void setCorrectAnswer1PhotoId(String correctAnswer1PhotoId) {
        operationMap.put("correctAnswer1PhotoId", correctAnswer1PhotoId);
    }

    public String getCorrectAnswer2PhotoId() {
        return operationMap.get("correctAnswer2PhotoId");
    }

    public void setCorrectAnswer2PhotoId(String correctAnswer2PhotoId) {
        operationMap.put("correctAnswer2PhotoId", correctAnswer2PhotoId);
    }

    public String getCorrectAnswer3PhotoId() {
        return operationMap.get("correctAnswer3PhotoId");
    }

    public void setCorrectAnswer3PhotoId(String correctAnswer3PhotoId) {
        operationMap.put("correctAnswer3PhotoId", correctAnswer3PhotoId);
    }

    public String getCorrectAnswer4PhotoId() {
        return operationMap.get("correctAnswer4PhotoId");
    }

    public void setCorrectAnswer4PhotoId(String correctAnswer4PhotoId) {
        operationMap.put("correctAnswer4PhotoId", correctAnswer4PhotoId);
    }

    public String getWrongNoteText() {
        return operationMap.get("wrongNoteText");
    }

    public void setWrongNoteText(String wrongNoteText) {
        operationMap.put("wrongNoteText", wrongNoteText);
    }

    public String getWrongNotePhotoId() {
        return operationMap.get("wrongNotePhotoId");
    }

    public void setWrongNotePhotoId(String wrongNotePhotoId) {
        operationMap.put("wrongNotePhotoId", wrongNotePhotoId);
    }

    public String getWrongStatus() {
        return operationMap.get("wrongStatus");
    }

    public void setWrongStatus(String wrongStatus) {
        operationMap.put("wrongStatus", wrongStatus);
    }

    /**
     * Times, counts and flags are also held as plain strings, and nothing here parses or checks
     * them, so any text is accepted.
     */
    public String getUpdatedTime() {
        return operationMap.get("updatedTime");
    }

    public void setUpdatedTime(String updatedTime) {
        operationMap.put("updatedTime", updatedTime);
    }

    public String getHasNewReply() {
        return operationMap.get("hasNewReply");
    }

    public void setHasNewReply(String hasNewReply) {
        operationMap.put("hasNewReply", hasNewReply);
    }

    public String getLastReplyTime() {
        return operationMap.get("lastReplyTime");
    }

    public void setLastReplyTime(String lastReplyTime) {
        operationMap.put("lastReplyTime", lastReplyTime);
    }

    /**
     * The review count is stored as text: after setReviewCount("3"), getReviewCount() returns "3",
     * and incrementing it means parsing it outside this class.
     */
    public String getReviewCount() {
        return operationMap.get("reviewCount");
    }

    public void setReviewCount(String reviewCount) {
        operationMap.put("reviewCount", reviewCount);
    }

    public String getLastReviewTime() {
        return operationMap.get("lastReviewTime");
    }

    public void setLastReviewTime(String lastReviewTime) {
        operationMap.put("lastReviewTime", lastReviewTime);
    }

    public String getNextReviewTime() {
        return operationMap.get("nextReviewTime");
    }

    /**
     * The next review time is kept exactly as given; nothing here ties it to the last review time
     * or the review count.
     */
    public void setNextReviewTime(String nextReviewTime) {
        operationMap.put("nextReviewTime", nextReviewTime);
    }
}
