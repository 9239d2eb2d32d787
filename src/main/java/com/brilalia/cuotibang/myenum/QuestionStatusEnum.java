/*
 * Lists the states of a question. Each state has a display text, a drawable resource id and a sort
 * rank, and constants can be looked up by constant name or by display text.
 */
package com.brilalia.cuotibang.myenum;

import android.text.TextUtils;

import com.brilalia.cuotibang.R;

/**
 * 错题状态：
 * 1.待采纳
 * 2.待回复
 * 3.待解决
 * 4.已解决
 */
public enum QuestionStatusEnum {

    /**
     * Declaration order is not sort order. WAIT_TO_SOLVE comes first here (ordinal 0) but has
     * order 3, so sorting by getOrder gives WAIT_TO_ACCEPT, WAIT_TO_REPLY, WAIT_TO_SOLVE, SOLVED.
     */
    WAIT_TO_SOLVE("待解决",R.drawable.black, 3),
    WAIT_TO_REPLY("待回复",R.drawable.black, 2),
    WAIT_TO_ACCEPT("待采纳",R.drawable.state01, 1),
    SOLVED("已解决", R.drawable.state02, 4);

    private String text;
    /**
     * Drawable shown for the state. WAIT_TO_SOLVE and WAIT_TO_REPLY share the same drawable, so
     * the icon alone cannot tell them apart.
     */
    private int enumResourceId;
    private int order;

    QuestionStatusEnum(String text, int enumResourceId, int order) {
        this.text = text;
        this.enumResourceId = enumResourceId;
        this.order = order;
    }

    /**
     * Looks up by name() with TextUtils.equals. Returns null when nothing matches, including for a
     * null argument.
     */
    public static QuestionStatusEnum instanceOf(String enumType) {
        QuestionStatusEnum[] types = QuestionStatusEnum.values();
        for (QuestionStatusEnum type : types) {
            if (TextUtils.equals(type.name(), enumType)) {
                return type;
            }
        }
        return null;
    }

    public static boolean isInstance(String enumType) {
        QuestionStatusEnum type = QuestionStatusEnum.instanceOf(enumType);
        return !(type == null);
    }

    /**
     * Compares the display text instead. For example, passing the SOLVED text returns SOLVED, and
     * any other string returns null.
     */
    public static QuestionStatusEnum instanceOfText(String text) {
        for (QuestionStatusEnum type : values()) {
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

    public int getEnumResourceId() {
        return enumResourceId;
    }

    /**
     * Replaces the drawable on the shared constant for every later caller.
     */
    public void setEnumResourceId(int enumResourceId) {
        this.enumResourceId = enumResourceId;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
