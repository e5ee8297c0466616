package com.telbenia.common.util;

import java.awt.Color;
import java.io.UnsupportedEncodingException;

import org.apache.commons.lang3.StringUtils;

public class StringUtil {

	/** Re-reads text that was decoded as ISO-8859-1 as the EUC-KR bytes it really is. */
	public static String toKor(String s) {
		if (s == null) {
			return null;
		}
		try {
			// ISO-8859-1 maps each char below 256 back to one byte, so the original bytes are
			// recovered before EUC-KR decoding.
			return new String(s.getBytes("ISO-8859-1"), "EUC-KR");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/** Strips every trailing character that is one of stripChars. */
	public static String rtrim(String s, String stripChars) {
		return StringUtils.stripEnd(s, stripChars);
	}

	/** "#RRGGBB" or "0xRRGGBB". */
	public static Color toColor(String s) {
		return Color.decode(s);
	}

	/** "#RRGGBB" or "0xRRGGBB" with an alpha from 0 to 1. */
	public static Color toColor(String s, float alpha) {
		Color c = Color.decode(s);
		// Alpha 0.5 gives round(127.5) = 128; a result outside 0..255 makes Color throw
		// IllegalArgumentException.
		return new Color(c.getRed(), c.getGreen(), c.getBlue(), Math.round(alpha * 255));
	}

	/** "0xRRGGBBAA". */
	public static Color toColorWithAlpha(String s) {
		// Long.decode because 0xRRGGBBAA can exceed Integer.MAX_VALUE; 0xFF000080 gives red 255,
		// green 0, blue 0, alpha 128.
		long rgba = Long.decode(s);
		return new Color((int) (rgba >> 24) & 0xFF, (int) (rgba >> 16) & 0xFF,
				(int) (rgba >> 8) & 0xFF, (int) rgba & 0xFF);
	}

	/** The ImageIO format name of an image MIME type, or null. */
	public static String Mime2ImageIOType(String mime) {
		// mime must not be null.
		if (mime.equalsIgnoreCase("image/png")) {
			return "png";
		} else if (mime.equalsIgnoreCase("image/jpeg") || mime.equalsIgnoreCase("image/jpg")) {
			return "jpeg";
		} else if (mime.equalsIgnoreCase("image/gif")) {
			return "gif";
		}
		return null;
	}
}
