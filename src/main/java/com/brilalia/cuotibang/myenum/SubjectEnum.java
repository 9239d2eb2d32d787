/*
 * Lists school subjects, each with a display text, and turns a string back into a constant by
 * constant name or by display text.
 */
package com.brilalia.cuotibang.myenum;

import android.text.TextUtils;

/**
 * 科目
 */
public enum SubjectEnum {
    /**
     * 科目
     */
    CHINESE("语文"),
    MATH("数学"),
    ENGLISH("英语"),
    PHYSICS("物理"),
    CHEMISTRY("化学"),
    BIOLOGY("生物"),
    HISTORY("历史"),
    POLITICS("政治"),
    GEOGRAPHY("地理"),
    OTHER("其它");

    private String text;

    SubjectEnum(String text) {
        this.text = text;
    }

    /**
     * Compares the argument with name() using TextUtils.equals, so "MATH" returns MATH while a
     * null or unknown string returns null.
     */
    public static SubjectEnum instanceOf(String enumType) {
        SubjectEnum[] types = SubjectEnum.values();
        for (SubjectEnum type : types) {
            if (TextUtils.equals(type.name(), enumType)) {
                return type;
            }
        }
        return null;
    }

    public static boolean isInstance(String enumType) {
        SubjectEnum type = SubjectEnum.instanceOf(enumType);
        return !(type == null);
    }

    /**
     * Matches the current display text and returns the first equal one, or null when there is
     * none.
     */
    public static SubjectEnum instanceOfText(String text) {
        for (SubjectEnum type : values()) {
            if (TextUtils.equals(type.getText(), text)) {
                return type;
            }
        }
        return null;
    }

    public String getText() {
        return text;
    }

    /**
     * Changes the text on the shared constant, so later getText and instanceOfText calls anywhere
     * in the process see the new value.
     */
    public void setText(String text) {
        this.text = text;
    }
}
