/*
 * Lists how well a wrong item has been learned, in three levels each with a display text, and
 * looks levels up by constant name or by text.
 */
package com.brilalia.cuotibang.myenum;

import android.text.TextUtils;

/**
 * 错题状态
 */
public enum WrongStatusEnum {
    /**
     * 错题状态
     */
    NOT_ADEPT("未掌握"),
    NEED_PRACTICE("待巩固"),
    ADEPT("已掌握");

    private String text;

    WrongStatusEnum(String text) {
        this.text = text;
    }

    /**
     * Uses TextUtils.equals against name(). Returns null for a null or unmatched string, and
     * isInstance reports that null as false.
     */
    public static WrongStatusEnum instanceOf(String enumType) {
        WrongStatusEnum[] types = WrongStatusEnum.values();
        for (WrongStatusEnum type : types) {
            if (TextUtils.equals(type.name(), enumType)) {
                return type;
            }
        }
        return null;
    }

    public static boolean isInstance(String enumType) {
        WrongStatusEnum type = WrongStatusEnum.instanceOf(enumType);
        return !(type == null);
    }

    /**
     * Matches the display text instead of the name. For example, the ADEPT text returns ADEPT.
     */
    public static WrongStatusEnum instanceOfText(String text) {
        for (WrongStatusEnum type : values()) {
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
     * Changes the text on the shared constant for the whole process.
     */
    public void setText(String text) {
        this.text = text;
    }

}
