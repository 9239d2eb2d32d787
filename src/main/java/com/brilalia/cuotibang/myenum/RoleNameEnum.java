/*
 * Lists the four user roles, each with a lowercase key and display text. A role can be resolved
 * from its enum name, key or text by scanning values(). Every lookup returns null when nothing
 * matches, and the isInstance methods turn that result into a boolean.
 */
package com.brilalia.cuotibang.myenum;

import android.text.TextUtils;

/**
 * 角色标识key枚举
 */
public enum RoleNameEnum {

    /** 学生 */
    STUDENT("student", "学生"),
    /** 教师 */
    TEACHER("teacher", "教师"),
    /** 后台管理员 */
    MANAGER("manager", "后台管理员"),
    /** 超级管理员 */
    ADMIN("admin", "超级管理员");


    private String key;
    private String text;

    RoleNameEnum(String key, String text) {
        this.key = key;
        this.text = text;
    }

    /**
     * 根据枚举名称返回枚举实例
     * @param enumName
     * @return
     */
    public static RoleNameEnum instanceOf(String enumName) {
        RoleNameEnum[]  nodes = RoleNameEnum.values();
        for (RoleNameEnum node : nodes) {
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
        RoleNameEnum node = instanceOf(enumName);
        return null != node;
    }

    /**
     * 根据枚举Key返回枚举实例
     * @param Key
     * @return
     */
    public static RoleNameEnum instanceOfKey(String Key) {
        // Key matching is exact and case-sensitive through TextUtils.equals: "teacher" gives
        // TEACHER, while "Teacher" gives null.
        RoleNameEnum[]  nodes = values();
        for (RoleNameEnum node : nodes) {
            if (TextUtils.equals(node.getKey(), Key)) {
                return node;
            }
        }
        return null;
    }

    /**
     * 根据枚举Key判断是否为该枚举实例
     * @param key
     * @return
     */
    public static boolean isInstanceOfKey(String key) {
        // As declared, true only for "student", "teacher", "manager" or "admin", and false for
        // null or any other text.
        RoleNameEnum node = instanceOfKey(key);
        return null != node;
    }

    /**
     * 根据枚举文本返回枚举实例
     * @param text
     * @return
     */
    public static RoleNameEnum instanceOfText(String text) {
        // Display text is compared in the same exact way.
        RoleNameEnum[]  nodes = values();
        for (RoleNameEnum node : nodes) {
            if (TextUtils.equals(node.getText(), text)) {
                return node;
            }
        }
        return null;
    }

    public String getKey() {
        return key;
    }

    /**
     * Changes the key on the shared constant, so instanceOfKey matches the new key for all callers
     * afterwards.
     */
    public void setKey(String key) {
        this.key = key;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
