/*
 * Each call builds a new Log4JWriter; the first also configures log4j.
 */
package com.telbenia.common.log;

public class LoggerFactory {

	public static Logger getLogger(Class clazz) {
		return new Log4JWriter(clazz);
	}

	public static Logger getLogger(String name) {
		return new Log4JWriter(name);
	}
}
