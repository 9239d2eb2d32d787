/*
 * Sets up the local SQLite database "cuotibang.db" at schema version 1. The first time the file is
 * opened, onCreate creates three tables: WrongTopicInfo, QuestionInfo and AnswerInfo. AnswerInfo
 * rows point to a question through relativeQuestionId, and WrongTopicInfo rows carry a
 * relativedQuestionId. No table declares a primary key.
 */
package com.brilalia.cuotibang.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CuotibangOpenHelper extends SQLiteOpenHelper {
    public CuotibangOpenHelper(Context context) {
        // The cursor factory is null, so the default cursor is used. Version 1 is the value
        // SQLiteOpenHelper compares with the version stored in the file to decide between onCreate
        // and onUpgrade.
        super(context, "cuotibang.db", null, 1);
    }

    /**
     * Runs only when the database file does not exist yet. id is NOT NULL but not declared unique,
     * so rows with the same id can coexist. SQLite gives BOOLEAN columns NUMERIC affinity and
     * BIGINT columns INTEGER affinity.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        //错题表
        String WrongTopicInfo = "CREATE TABLE [WrongTopicInfo] (" +
                "[id] VARCHAR NOT NULL, " +
                "[userId] VARCHAR, " +
                "[photoId] VARCHAR, " +
                "[grade] VARCHAR, " +
                "[subject] VARCHAR, " +
                "[wrongType] VARCHAR, " +
                "[remark] VARCHAR, " +
                "[isEmphasis] BOOLEAN, " +
                "[isQuestion] BOOLEAN, " +
                "[isNeedSync] BOOLEAN, " +
                "[isChange] BOOLEAN, " +
                "[createTime] BIGINT, " +
                "[reviewTime] BIGINT, " +
                "[reviewNode] INT, " +
                "[relativedQuestionId] VARCHAR);";
        db.execSQL(WrongTopicInfo);

        //答疑表
        String QuestionInfo = "CREATE TABLE [QuestionInfo] ( " +
                "[id] VARCHAR NOT NULL, " +
                "[userId] VARCHAR, " +
                "[username] VARCHAR, " +
                "[photoId] VARCHAR, " +
                "[grade] VARCHAR, " +
                "[subject] VARCHAR, " +
                "[remark] VARCHAR, " +
                "[wrongType] VARCHAR, " +
                "[createTime] BIGINT, " +
                "[changeTime] BIGINT, " +
                "[hasNewAnswer] BOOLEAN, " +
                "[status] VARCHAR);";
        db.execSQL(QuestionInfo);

        //答疑解答表
        String AnswerInfo = "CREATE TABLE [AnswerInfo] ( " +
                "[id] VARCHAR NOT NULL, " +
                "[relativeQuestionId] VARCHAR, " +
                "[username] VARCHAR, " +
                "[voiceId] VARCHAR, " +
                "[photoId] VARCHAR, " +
                "[remark] VARCHAR, " +
                "[createTime] BIGINT); ";

        db.execSQL(AnswerInfo);

    }

    /**
     * Called only when the version passed to the constructor is higher than the stored one; with
     * this empty body, raising the version leaves the existing tables unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
