/*
 * Holds a click interval and a shared, writable last-click timestamp.
 */
package com.brilalia.cuotibang.util;

public final class VAR {
	public static final int INTERVAL = 500;  // 按钮点击间隔
	public static  Long ExitTime =0l;      // 最后一次点击时间
}
