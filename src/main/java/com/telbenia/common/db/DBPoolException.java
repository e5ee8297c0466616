package com.telbenia.common.db;

import com.telbenia.common.BusinessException;

/**
 * DBPoolException
 * 
 */
public class DBPoolException extends BusinessException {
	/**
	 * 기본 생성자
	 */
	public DBPoolException() {
		// Thrown by the pool code when configuration cannot be read or a connection cannot be
		// opened, closed or accounted for; wraps the cause.
		super();
	}

	/**
	 * 메시지를 가지는 생성자
	 * 
	 * @param msg 예외 발생 원인
	 */
	public DBPoolException(String msg) {
		super(msg);
	}

	/**
	 * 원래 예외를 가지는 생성자
	 * 
	 * @param exception 원래 예외
	 */
	public DBPoolException(Exception exception) {
		super(exception);
	}

	/**
	 * 메시지와 원래 예외를 가지는 생성자
	 * 
	 * @param msg 예외 발생 원인
	 * @param exception 원래 예외
	 */
	public DBPoolException(String msg, Exception exception) {
		super(msg, exception);
	}
}
