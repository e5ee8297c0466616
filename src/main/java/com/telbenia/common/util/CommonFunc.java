package com.telbenia.common.util;

public class CommonFunc {

	/* 클라이언트 응답 */
	public static final byte YES_CLICKED = 0;
	public static final byte NO_CLICKED = 1;

	/** Word Size = 2byte */
	public static final byte WORD_SIZE = 2;
	/** Dword Size = 4byte */
	public static final byte DWORD_SIZE = 4;
	/**
	 * 바이트 배열을 주어진 사이즈(WORD, DWORD)에 따라 Integer형태로 변환해주는 Method
	 * 
	 * @param bytes
	 *            빅엔디안 바이트 배열
	 * @param size
	 *            1, WORD_SIZE 또는 DWORD_SIZE
	 * @return 변환된 값, 사이즈가 맞지 않으면 -1
	 */
	public static int byte2int(byte[] bytes, int size) {
		// Big-endian. A length or size that does not match returns -1, which is the same value as
		// the valid DWORD 0xFFFFFFFF.
		if (size == DWORD_SIZE && bytes.length > 3) {
			return (byte2int(bytes[0]) << 24 | byte2int(bytes[1]) << 16 | byte2int(bytes[2]) << 8 | byte2int(bytes[3]));
		} else if (size == WORD_SIZE && bytes.length > 1) {
			return (byte2int(bytes[0]) << 8 | byte2int(bytes[1]));
		} else if (size == 1 && bytes.length != 0) {
			return byte2int(bytes[0]);
		} else {
			return -1;
		}
	}

	/**
	 * Byte를 unsigned integer로 변환하는 함수
	 * JAVA의 byte는 2의 보수체계를 따르므로 MSB가 부호 비트로 해석됨
	 * 이를 변형하여 byte값을 부호 없는 값으로 취급함
	 * 
	 * @param x
	 * @return int 0 ~ 255
	 */
	public static int byte2int(byte x) {
		// This equals x & 0xFF only when x is not negative. For a negative byte the int keeps its
		// sign bits, e.g. (byte)0x80 gives -128 and not 128, and this feeds the shifts above.
		int res = ((x & 0x7F) | (x & 0x80));
		return res;
	}

	public static short byte2short(byte[] bytes, int size) {

		if (size == WORD_SIZE && bytes.length > 1) {

			return (short) (byte2int(bytes[0]) << 8 | byte2int(bytes[1]));
		} else if (size == 1 && bytes.length != 0) {
			return (short) byte2int(bytes[0]);
		} else {
			return -1;
		}
	}

	/**
	 * Writes big-endian into dest[0..1]; an array shorter than 2 is silently left as it is.
	 */
	public static void short2byte(short word, byte[] dest) {
		if (dest.length < 2) {
			return;
		}
		
		   dest[0] = (byte) ((word >> 8) & 0xFF);      
		    dest[1] = (byte) (word & 0xFF);
	}

	/**
	 * int to byte array (big endian)
	 * @param value
	 * @param dest 4 bytes of the int are written here
	 */ 
	public static void int2byte(int value, byte[] dest) {
		if (dest.length < 4) {
			return;
		}
		
		   dest[0] = (byte) ((value >> 24) & 0xFF);      
		    dest[1] = (byte) ((value >> 16) & 0xFF);   
		    dest[2] = (byte) ((value >> 8) & 0xFF);   
		    dest[3] = (byte) (value & 0xFF);  
		  		    
	}

	/**
	 * for c++ memcpy function java 에서 사용할 수 있도록
	 */
	public static void memcpy(byte[] dest, byte[] src, int count) {
		if (src == null || dest == null)
			return;
		// When dest is too small nothing is copied and no error is raised; a short src only
		// shortens the copy.
		if (dest.length < count)
			return;
		if (src.length < count)
			count = src.length;
		System.arraycopy(src, 0, dest, 0, count);
	}
	public static void memcpy(byte[] dest, byte[] src, int srcOffset, int count) {
		if (src == null || dest == null)
			return;
		if (dest.length < count)
			return;
		if (src.length < count)
			count = src.length;
		System.arraycopy(src, srcOffset, dest, 0, count);
	}
	public static void memcpy(byte[] dest, byte[] src, int destOffset, int srcOffset, int count) {
		if (src == null || dest == null)
			return;
		// Checks only count against src.length and leaves out srcOffset, so src bytes past the end
		// can still throw.
		if (dest.length < count + destOffset) {
			System.out.println("memcpy Dest count : dest.length-" + dest.length + "/src.length-" + src.length + "/destoff-" + destOffset + "/srcoff-" + srcOffset);
			return;
		}
		if (src.length < count)
			count = src.length;
		System.arraycopy(src, srcOffset, dest, destOffset, count);
	}
	/**
	 * Always returns 0, whatever the inputs.
	 */
	public static int memcmp(byte[] a, byte[] b, int size) {
		return 0;
	}

	public static void memset(byte[] dest, int value, int count) {
		if (dest == null)
			return;
		if (dest.length < count)
			return;
		int k = 0;
		for (k = 0; k < count; k++) {
			dest[k] = (byte) value;
		}
	}
	public static void memset(byte[] dest, int value, int offset, int count) {
		if (dest == null)
			return;
		if (dest.length < count + offset)
			return;
		int l = 0;
		for (l = 0; l < count; l++) {
			dest[offset + l] = (byte) value;
		}
	}

	// key seq를 byte array형태로 변환하는 함수
	public static void setQuotRemain(byte[] bytes, int value) {
		// Big-endian two bytes; only values 0..65535 round-trip, e.g. 300 gives {1, 44}.
		bytes[0] = (byte) (value / 256);
		bytes[1] = (byte) (value % 256);
	}

	// byte array형태의 key seq를 int로 변환하는 함수
	public static int getQuotRemain(byte[] bytes) {
		return (getUnsignedValue(bytes[0]) * 256 + getUnsignedValue(bytes[1]));
	}

	// byte값을 unsigned value값으로 비교하기 위한 함수
	private static int getUnsignedValue(byte value) {
		// Same as value & 0xFF: -1 gives 255.
		return ((value >= 0) ? value : (256 + value));
	}

}
