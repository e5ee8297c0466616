package com.telbenia.common.util;

public class Base64 {

	/** Standard Base64; line breaks are skipped. */
	public static byte[] decode(String s) {
		// The MIME decoder ignores characters outside the Base64 alphabet, such as line breaks.
		return java.util.Base64.getMimeDecoder().decode(s);
	}
}
