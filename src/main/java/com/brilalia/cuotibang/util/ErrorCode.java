/*
 * Holds the status code checkReturnData assumes when a reply has none.
 */
package com.brilalia.cuotibang.util;

public final class ErrorCode {
	public static final Integer OK = 200;
}
