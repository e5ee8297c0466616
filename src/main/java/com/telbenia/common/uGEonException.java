package com.telbenia.common;

/**
 * Failure of a request. The code names its kind ("1101" bad input, "1102" processing); callers
 * read the message.
 */
public class uGEonException extends BusinessException {

	/**
	 * The code is not stored; only the message and cause reach BusinessException.
	 */
	public uGEonException(String code, String msg) {
		super(msg);
	}

	public uGEonException(String code, String msg, Exception cause) {
		super(msg, cause);
	}
}
