/*
 * Defines the five review stages of the classic schedule. Each stage has an order from 1 to 5 and
 * a day count (1, 3, 8, 30, 365). Stages can be found by constant name, by order or by exact day
 * count, and getPrevNode and getNextNode move one stage back or forward by way of instanceOfOrder.
 */
package com.brilalia.cuotibang.myenum;

import android.text.TextUtils;

/**
 * 经典模式
 */
public enum ReviewClassicNodeEnum {


    /**
     * 经典模式下各复习节点的代号、内容描述、节点的排序以及天数：
     * 1.一阶段。order=1, days=1
     * 2.二阶段。order=2, days=3
     * 3.三阶段。order=3, days=8
     * 4.四阶段。order=4, days=30
     * 5.大功告成。order=5 days=365
     */

    NODE_1(1, 1, "一阶段"),
    NODE_2(2, 3, "二阶段"),
    NODE_3(3, 8, "三阶段"),
    NODE_4(4, 30, "四阶段"),
    NODE_5(5, 365, "大功告成");

    /**
     * Position in the schedule. It matches ordinal()+1 as declared, and it is the value that the
     * navigation methods step through.
     */
    private int order;
    private int days;
    private String text;

    public static ReviewClassicNodeEnum instanceOf(String enumType) {
        ReviewClassicNodeEnum[] types = ReviewClassicNodeEnum.values();
        for (ReviewClassicNodeEnum type : types) {
            if (TextUtils.equals(type.name(), enumType)) {
                return type;
            }
        }
        return null;
    }

    public static boolean isInstance(String enumType) {
        ReviewClassicNodeEnum type = ReviewClassicNodeEnum.instanceOf(enumType);
        return !(type == null);
    }

    public static ReviewClassicNodeEnum instanceOfOrder(int order) {
        for (ReviewClassicNodeEnum type : values()) {
            if (type.getOrder() == order) {
                return type;
            }
        }
        return null;
    }

    /**
     * Needs an exact match: 8 returns NODE_3, while 7 or 9 return null. No range lookup is done.
     */
    public static ReviewClassicNodeEnum instanceOfDays(int days) {
        for (ReviewClassicNodeEnum type : values()) {
            if (type.getDays() == days) {
                return type;
            }
        }
        return null;
    }

    /**
     * Steps back one stage but never below the first. Order 1 maps to NODE_1 itself, orders 2 to 4
     * map to order-1 (NODE_3 gives NODE_2), order 0 maps to NODE_4, and order 5 (NODE_5) returns
     * null. A null argument throws when getOrder is called.
     */
    public static ReviewClassicNodeEnum getPrevNode(ReviewClassicNodeEnum reviewNode) {
        int curOrder = reviewNode.getOrder();
        if (curOrder == 0) {
            return ReviewClassicNodeEnum.instanceOfOrder(4);
        } else if (curOrder == 1) {
            return ReviewClassicNodeEnum.instanceOfOrder(1);
        } else if (curOrder > 1 && curOrder <= 4) {
            return ReviewClassicNodeEnum.instanceOfOrder(curOrder - 1);
        } else {
            return null;
        }
    }

    /**
     * Steps forward one stage. Orders 0 and 4 go to NODE_5, orders 1 to 3 go to order+1 (NODE_2
     * gives NODE_3), and order 5 falls through to null, so the last stage has no next stage.
     */
    public static ReviewClassicNodeEnum getNextNode(ReviewClassicNodeEnum reviewNode) {
        int curOrder = reviewNode.getOrder();
        if (curOrder == 0 || curOrder == 4) {
            return ReviewClassicNodeEnum.instanceOfOrder(5);
        } else if (curOrder > 0 && curOrder < 5) {
            return ReviewClassicNodeEnum.instanceOfOrder(curOrder + 1);
        } else {
            return null;
        }
    }

    ReviewClassicNodeEnum(int order, int days, String text) {
        this.order = order;
        this.days = days;
        this.text = text;
    }


    public int getOrder() {
        return order;
    }

    /**
     * Changes the order on the shared constant, which also changes what instanceOfOrder and the
     * navigation methods return.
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
