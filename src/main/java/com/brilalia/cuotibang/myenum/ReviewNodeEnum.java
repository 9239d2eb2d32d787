/*
 * Defines the five review stages of a wrong question, each with an order from 1 to 5, a day count
 * and display text. The static lookups find a stage by name, order or days and return null when
 * nothing matches. getPrevNode and getNextNode step one stage back or forward by order, stopping
 * at the first stage going back and giving null past the fifth.
 */
package com.brilalia.cuotibang.myenum;

import android.text.TextUtils;

/**
 * 错题复习阶段枚举
 */
public enum ReviewNodeEnum {

    /**
     * As declared, days grow 1, 3, 8, 30, 365 over orders 1 to 5, and both columns are unique, so
     * instanceOfOrder and instanceOfDays each find at most one stage.
     */
    NODE_1(1, 1, "一阶段"),
    NODE_2(2, 3, "二阶段"),
    NODE_3(3, 8, "三阶段"),
    NODE_4(4, 30, "四阶段"),
    NODE_5(5, 365, "大功告成");

    /** 复习次序 */
    private int order;
    /** 复习间隔所属天数 */
    private int days;
    /** 文本描述 */
    private String text;

    ReviewNodeEnum(int order, int days, String text) {
        this.order = order;
        this.days = days;
        this.text = text;
    }

    /**
     * 根据枚举名称返回枚举实例
     * @param enumName
     * @return
     */
    public static ReviewNodeEnum instanceOf(String enumName) {
        ReviewNodeEnum[]  nodes = ReviewNodeEnum.values();
        for (ReviewNodeEnum node : nodes) {
            if (TextUtils.equals(node.name(), enumName)) {
                return node;
            }
        }
        return null;
    }

    /**
     * 是否为该枚举实例
     * @param enumName
     * @return
     */
    public static boolean isInstance(String enumName) {
        ReviewNodeEnum node = instanceOf(enumName);
        return null != node;
    }

    /**
     * 根据复习次序返回枚举实例
     * @param order
     * @return
     */
    public static ReviewNodeEnum instanceOfOrder(int order) {
        ReviewNodeEnum[]  nodes = values();
        for (ReviewNodeEnum node : nodes) {
            if (node.getOrder() == order) {
                return node;
            }
        }
        return null;
    }

    /**
     * 根据复习间隔天数返回枚举实例
     * @param days
     * @return
     */
    public static ReviewNodeEnum instanceOfDays(int days) {
        ReviewNodeEnum[]  nodes = values();
        for (ReviewNodeEnum node : nodes) {
            if (node.getDays() == days) {
                return node;
            }
        }
        return null;
    }


    /**
     * 返回前一阶段复习节点
     * @param node   当前阶段节点
     * @return
     */
    public static ReviewNodeEnum getPrevNode(ReviewNodeEnum node) {
        // A null node throws NullPointerException here. Traces: NODE_1 stays NODE_1, NODE_3 gives
        // NODE_2, and NODE_5 (order 5) falls to the else branch and gives null.
        int order = node.getOrder();
        if (0 == order) {
            node = instanceOfOrder(4);
        } else if (1 == order) {
            node = instanceOfOrder(1);
        }else if (order > 1 && order <= 4) {
            node = instanceOfOrder(order - 1);
        } else {
            node = null;
        }
        return node;
    }

    /**
     * 返回后一阶段复习节点
     * @param node  当前阶段节点
     * @return
     */
    public static ReviewNodeEnum getNextNode(ReviewNodeEnum node) {
        // Traces: NODE_2 gives NODE_3, NODE_4 gives NODE_5 through the first branch, and NODE_5
        // fails order < 5 and gives null.
        int order = node.getOrder();
        if ((0 == order) || (4 == order)) {
            node = instanceOfOrder(5);
        } else if (order > 0 && order < 5) {
            node = instanceOfOrder(order + 1);
        } else {
            node = null;
        }
        return node;
    }

    public int getOrder() {
        return order;
    }

    /**
     * Setters change the shared constant itself, so a new order or days value changes what every
     * lookup, getPrevNode and getNextNode return from then on.
     */
    public void setOrder(int order) {
        this.order = order;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
