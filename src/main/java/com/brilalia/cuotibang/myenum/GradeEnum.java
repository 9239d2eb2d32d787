/*
 * Lists school grades, each with a display text, and turns strings back into constants by constant
 * name or by display text.
 */
package com.brilalia.cuotibang.myenum;

import android.text.TextUtils;

/**
 * 年级
 */
public enum GradeEnum {
    /**
     * 年级
     */
    JUNIOR_1("初一"),
    JUNIOR_2("初二"),
    JUNIOR_3("初三"),
    SENIOR_1("高一"),
    SENIOR_2("高二"),
    SENIOR_3("高三"),
    OTHER("其它"),
    UNKNOWN("未知");

    private String text;

    GradeEnum(String text) {
        this.text = text;
    }

    /**
     * Compares the argument with each name() using TextUtils.equals and returns the first match. A
     * null argument, or an unknown name such as "JUNIOR_4", returns null.
     */
    public static GradeEnum instanceOf(String enumType) {
        GradeEnum[] types = GradeEnum.values();
        for (GradeEnum type : types) {
            if (TextUtils.equals(type.name(), enumType)) {
                return type;
            }
        }
        return null;
    }

    public static boolean isInstance(String enumType) {
        GradeEnum type = GradeEnum.instanceOf(enumType);
        return !(type == null);
    }

    /**
     * Matches on display text rather than on the constant name. Returns null when no text matches.
     */
    public static GradeEnum instanceOfText(String text) {
        for (GradeEnum type : values()) {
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
     * Changes the text on the shared constant, so every later getText and instanceOfText call in
     * the process sees the new value.
     */
    public void setText(String text) {
        this.text = text;
    }
}
