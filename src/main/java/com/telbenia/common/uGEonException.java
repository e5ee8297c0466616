package com.telbenia.common;

/**
 * Failure of a request, with the project's error code ("1101" bad input, "1102" processing).
 */
public class uGEonException extends BusinessException {

	private String code;

	public uGEonException(String code, String msg) {
		super(msg);
		this.code = code;
	}

	public uGEonException(String code, String msg, Exception cause) {
		super(msg, cause);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
