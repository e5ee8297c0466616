/*
 * Delegates to the common rtrim, which strips the trailing characters found in stripChars.
 */
package com.telbenia.gisp.datasource.util;

public class StringUtil {

	public static String rtrim(String s, String stripChars) {
		return com.telbenia.common.util.StringUtil.rtrim(s, stripChars);
	}
}
