/*
 * Lists the reasons an answer went wrong, each with a display text, and turns a string back into a
 * reason by constant name or by display text.
 */
package com.brilalia.cuotibang.myenum;

import android.text.TextUtils;

/**
 * 错误原因
 */
public enum WrongTypeEnum {
    /**
     * 错误原因
     */
    CHECK_ERROR("审题错误"),
    BLURRY_MEMORY("记忆模糊"),
    CALCULATE_ERROR("计算错误"),
    THINK_ERROR("思路错误"),
    CARELESS("粗心大意"),
    OTHER("其它原因");

    private String text;

    WrongTypeEnum(String text) {
        this.text = text;
    }

    /**
     * Compares with name() using TextUtils.equals, so "CARELESS" returns CARELESS while null or
     * any unlisted string returns null.
     */
    public static WrongTypeEnum instanceOf(String enumType) {
        WrongTypeEnum[] types = WrongTypeEnum.values();
        for (WrongTypeEnum type : types) {
            if (TextUtils.equals(type.name(), enumType)) {
                return type;
            }
        }
        return null;
    }

    public static boolean isInstance(String enumType) {
        WrongTypeEnum type = WrongTypeEnum.instanceOf(enumType);
        return !(type == null);
    }

    /**
     * Matches the current display text and returns the first match, or null if none matches.
     */
    public static WrongTypeEnum instanceOfText(String text) {
        for (WrongTypeEnum type : values()) {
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
     * Changes the text on the shared constant, which affects every later getText and
     * instanceOfText call.
     */
    public void setText(String text) {
        this.text = text;
    }
}
