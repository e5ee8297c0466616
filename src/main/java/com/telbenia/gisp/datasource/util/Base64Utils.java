/*
 * Delegates Base64 decoding to the common utility, which skips line breaks.
 */
package com.telbenia.gisp.datasource.util;

import com.telbenia.common.util.Base64;

public class Base64Utils {

	public static byte[] base64Decode(String s) {
		return Base64.decode(s);
	}
}
