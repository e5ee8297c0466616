/*
 * Checked exception that keeps an optional earlier throwable in its own field rather than as the
 * standard cause. Each printStackTrace overload prints this exception's trace and then the earlier
 * one's to the same destination.
 */
package com.telbenia.common;

import java.io.PrintStream;
import java.io.PrintWriter;

public class BusinessException extends Exception {

	private Throwable previousThrowable = null;

	public BusinessException() {
	}

	public BusinessException(String s) {
		super(s);
	}

	/**
	 * The message stays null and getCause() does not return t, so t shows up only through the
	 * printStackTrace overrides below.
	 */
	public BusinessException(Throwable t) {
		previousThrowable = t;
	}

	public BusinessException(String s, Throwable t) {
		super(s);
		previousThrowable = t;
	}

	public void printStackTrace() {
		super.printStackTrace();

		if (previousThrowable != null) {
			previousThrowable.printStackTrace();
		}
	}

	public void printStackTrace(PrintStream outStream) {
		super.printStackTrace(outStream);

		if (previousThrowable != null) {
			previousThrowable.printStackTrace(outStream);
		}
	}

	public void printStackTrace(PrintWriter outWriter) {
		super.printStackTrace(outWriter);

		if (previousThrowable != null) {
			previousThrowable.printStackTrace(outWriter);
		}
	}

}
