/*
 * Holds numeric server error codes; 7 signals an expired session.
 */
package com.talvivan.newappcode.app;

public class ErrorCode {
	/**
	 * session过期
	 */
	public static final int SESSION_TIMEOUT = 7;
}
