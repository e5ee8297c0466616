/*
 * Maps a file extension such as jpg, png, gif or 3ds, in any letter case, to its short type code.
 */
package com.telbenia.common.util;

/**
 *
 * convert the type of file name 
 * file format type define
 *
 */
public class DataFileProvider {
	private final short DATA_TYPE_JPEG = 11;
	private final short DATA_TYPE_PNG = 12;
	private final short DATA_TYPE_GIF = 13;
	private final short DATA_TYPE_3DS = 31;

	public short getDataType(String format){
		
		// Unmatched extensions return 0, so a format given with its dot, such as .jpg, also gives
		// 0; a null format throws NullPointerException.
		short type=0;
		if (format.compareToIgnoreCase("jpg") == 0) {
			type = DATA_TYPE_JPEG;
		} else if (format.compareToIgnoreCase("png") == 0) {
			type = DATA_TYPE_PNG;
		} else if (format.compareToIgnoreCase("gif") == 0) {
			type = DATA_TYPE_GIF;
		} else if (format.compareToIgnoreCase("3ds") == 0) {
			type = DATA_TYPE_3DS;
		}
		return type;
		
	}
}
