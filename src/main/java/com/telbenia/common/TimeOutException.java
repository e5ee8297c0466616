/*
 * Unchecked exception with an optional message, so callers need not declare it.
 */
package com.telbenia.common;

public class TimeOutException extends RuntimeException {

	public TimeOutException() {
	}

	public TimeOutException(String s) {
		super(s);
	}
}
