/*
 * Names the two app builds and maps between each constant, its enum name and its display text.
 * Each lookup scans values() and returns null when nothing matches.
 */
package com.brilalia.cuotibang.myenum;

import android.text.TextUtils;

/**
 * Apk端类型
 */
public enum ApkTypeEnum {
    /** 错题帮学生端版本 */
    STUDENT_APK("错题帮学生端Apk"),
    /** 错题帮教师端版本 */
    TEACHER_APK("错题帮教师端Apk");

    private String text;

    ApkTypeEnum(String text) {
        this.text = text;
    }

    /**
     * Compares against name() with TextUtils.equals, so a null or unknown name gives null instead
     * of the IllegalArgumentException that valueOf would throw.
     */
    public static ApkTypeEnum instanceOf(String enumName) {
        ApkTypeEnum[]  ates = ApkTypeEnum.values();
        for (ApkTypeEnum ate : ates) {
            if (TextUtils.equals(ate.name(), enumName)) {
                return ate;
            }
        }
        return null;
    }

    public static boolean isInstance(String enumName) {
        ApkTypeEnum ate = instanceOf(enumName);
        return null != ate;
    }

    /**
     * Matches the display text exactly; setText changes that text on the shared constant for every
     * caller.
     */
    public static ApkTypeEnum instanceOfText(String text) {
        ApkTypeEnum[]  ates = ApkTypeEnum.values();
        for (ApkTypeEnum ate : ates) {
            if (TextUtils.equals(ate.getText(), text)) {
                return ate;
            }
        }
        return null;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
