/*
 * Lists notification categories, each with a display text and a numeric rank, and looks constants
 * up by name or by text.
 */
package com.brilalia.cuotibang.myenum;

import android.text.TextUtils;

/**
 * 消息类型
 */
public enum NotificationTypeEnum {

    QUESTION("问题相关消息", 1),
    FEEDBACK("意见反馈相关消息", 2),
    SYSTEM("系统相关消息", 3);

    private String text;
    /**
     * Rank from 1 to 3 in declaration order. It is separate from ordinal(), which starts at 0, so
     * QUESTION has order 1 but ordinal 0.
     */
    private int order;

    NotificationTypeEnum(String text, int order) {
        this.text = text;
        this.order = order;
    }

    /**
     * Uses TextUtils.equals against name(). Returns null for a null or unknown string, and
     * isInstance turns that null into false.
     */
    public static NotificationTypeEnum instanceOf(String enumType) {
        NotificationTypeEnum[] types = NotificationTypeEnum.values();
        for (NotificationTypeEnum type : types) {
            if (TextUtils.equals(type.name(), enumType)) {
                return type;
            }
        }
        return null;
    }

    public static boolean isInstance(String enumType) {
        NotificationTypeEnum type = NotificationTypeEnum.instanceOf(enumType);
        return !(type == null);
    }

    /**
     * Returns the first constant whose current text equals the argument. Because setText can
     * change a text, results follow those changes.
     */
    public static NotificationTypeEnum instanceOfText(String text) {
        for (NotificationTypeEnum type : values()) {
            if (TextUtils.equals(type.getText(), text)) {
                return type;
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

    public int getOrder() {
        return order;
    }

    /**
     * Changes the rank on the shared constant for the whole process.
     */
    public void setOrder(int order) {
        this.order = order;
    }
}
