/*
 * Defines the four review stages of the simple schedule. Each stage has an order from 1 to 4 and a
 * day count (1, 3, 8, 3650). Stages can be found by constant name, by order or by exact day count,
 * and getPrevNode and getNextNode move between stages by way of instanceOfOrder.
 */
package com.brilalia.cuotibang.myenum;

import android.text.TextUtils;

/**
 * 精简模式
 */
public enum ReviewSimpleNodeEnum {


    /**
     * 精简模式下各复习节点的代号、内容描述、节点的排序以及天数：
     * 1.一阶段。order=1, days=1
     * 2.二阶段。order=2, days=3
     * 3.三阶段。order=3, days=8
     * 4.大功告成。order=4 days=3650
     */

    SIMPLE_1(1, 1, "一阶段"),
    SIMPLE_2(2, 3, "二阶段"),
    SIMPLE_3(3, 8, "三阶段"),
    SIMPLE_4(4, 3650, "大功告成");

    /**
     * Position in the schedule, equal to ordinal()+1 as declared. The navigation methods step
     * through this value.
     */
    private int order;
    private int days;
    private String text;

    ReviewSimpleNodeEnum(int order, int days, String text) {
        this.order = order;
        this.days = days;
        this.text = text;
    }

    public static ReviewSimpleNodeEnum instanceOf(String enumType) {
        ReviewSimpleNodeEnum[] types = ReviewSimpleNodeEnum.values();
        for (ReviewSimpleNodeEnum type : types) {
            if (TextUtils.equals(type.name(), enumType)) {
                return type;
            }
        }
        return null;
    }

    public static boolean isInstance(String enumType) {
        ReviewSimpleNodeEnum type = ReviewSimpleNodeEnum.instanceOf(enumType);
        return !(type == null);
    }

    public static ReviewSimpleNodeEnum instanceOfOrder(int order) {
        for (ReviewSimpleNodeEnum type : values()) {
            if (type.getOrder() == order) {
                return type;
            }
        }
        return null;
    }

    /**
     * Needs an exact match: 3650 returns SIMPLE_4, while any day count that is not listed returns
     * null.
     */
    public static ReviewSimpleNodeEnum instanceOfDays(int days) {
        for (ReviewSimpleNodeEnum type : values()) {
            if (type.getDays() == days) {
                return type;
            }
        }
        return null;
    }

    /**
     * Steps back but stops at the first stage. Order 1 returns SIMPLE_1, orders 2 and 3 return
     * order-1, order 0 returns SIMPLE_3, and order 4 (SIMPLE_4) returns null. A null argument
     * throws.
     */
    public static ReviewSimpleNodeEnum getPrevNode(ReviewSimpleNodeEnum reviewNode) {
        int curOrder = reviewNode.getOrder();
        if (curOrder == 0) {
            return ReviewSimpleNodeEnum.instanceOfOrder(3);
        } else if (curOrder == 1) {
            return ReviewSimpleNodeEnum.instanceOfOrder(1);
        } else if (curOrder > 1 && curOrder <= 3) {
            return ReviewSimpleNodeEnum.instanceOfOrder(curOrder - 1);
        } else {
            return null;
        }
    }

    /**
     * Steps forward. Orders 0 and 3 go to SIMPLE_4, orders 1 and 2 go to order+1 (SIMPLE_1 gives
     * SIMPLE_2), and order 4 returns null because the last stage has no next stage.
     */
    public static ReviewSimpleNodeEnum getNextNode(ReviewSimpleNodeEnum reviewNode) {
        int curOrder = reviewNode.getOrder();
        if (curOrder == 0 || curOrder == 3) {
            return ReviewSimpleNodeEnum.instanceOfOrder(4);
        } else if (curOrder > 0 && curOrder < 4) {
            return ReviewSimpleNodeEnum.instanceOfOrder(curOrder + 1);
        } else {
            return null;
        }
    }


    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getDays() {
        return days;
    }

    /**
     * Changes the day count on the shared constant, which also affects what instanceOfDays
     * returns.
     */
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
