package com.telbenia.common.util;

/**
 * A sequential reader over one array that it does not copy; reads move m_nPos forward and there is
 * no bounds check, so a read past the end throws IndexOutOfBoundsException.
 */
public class ByteReader {
	private byte[] b1 = new byte[1];
	private byte[] b2 = new byte[2];
	private byte[] b4 = new byte[4];
	private byte[] b8 = new byte[8];
	private byte[] m_byteArray = null;
	private int m_nPos = 0;
	/**
	 * Byte order 0 means big-endian; any other value, including the default 1, means
	 * little-endian.
	 */
	private byte m_byteorder = 1;

	public void setbytes(byte[] input) {
		m_byteArray = input;
		m_nPos = 0;
	}

	public int getByteLength() {
		if (m_byteArray == null )
			return 0;
		return m_byteArray.length;
	}
	public void setbyteOrder(byte byteorder) {
		m_byteorder = byteorder;
	}

	public byte readByteArrayByte() {
		System.arraycopy(m_byteArray, m_nPos, b1, 0, 1);
		m_nPos += 1;
		return b1[0];
	}

	public byte[] readByteArrayBytes(int nLength) {
		byte[] arrayBytes = new byte[nLength];
		System.arraycopy(m_byteArray, m_nPos, arrayBytes, 0, nLength);
		m_nPos += nLength;
		return arrayBytes;

	}

	public void setByteArrayBytes(byte[] arrayBytes) {
		int nLength = arrayBytes.length;
		// Writes back over the bytes that were just read, ending at the current position. The
		// caller must pass the same length it last read, or the write starts at the wrong place.
		System.arraycopy(arrayBytes, 0, m_byteArray, m_nPos - nLength, nLength);
	}

	/**
	 * Reads share the b4 and b8 scratch arrays, so one instance must not be used by several
	 * threads at once.
	 */
	public int readByteArrayInt() {
		System.arraycopy(m_byteArray, m_nPos, b4, 0, 4);
		m_nPos += 4;
		int iResult;
		if (m_byteorder == 0) {
			iResult = getBigInt(b4);
		} else {
			iResult = getLittleInt(b4);
		}
		return iResult;
	}

	public long readByteArrayLong() {
		System.arraycopy(m_byteArray, m_nPos, b8, 0, 8);
		m_nPos += 8;
		long lResult;
		if (m_byteorder == 0) {
			lResult = getBigLong(b8);
		} else {
			lResult = getLittleLong(b8);
		}
		return lResult;
	}

	public double readByteArrayDouble() {
		System.arraycopy(m_byteArray, m_nPos, b8, 0, 8);
		m_nPos += 8;
		double dResult;
		if (m_byteorder == 0) {
			dResult = getBigDouble(b8);
		} else {
			dResult = getLittleDouble(b8);
		}
		return dResult;
	}

	public String readByteArrayString(int nLength) {
		byte[] b = new byte[nLength];

		System.arraycopy(m_byteArray, m_nPos, b, 0, nLength);

		m_nPos += nLength;

		// Decoded with the platform default charset, so results can differ between machines.
		return new String(b);
	}

	/**
	 * 빅엔디안 바이트 배열을 int로 변환한다.
	 * 
	 * @param b
	 *            4바이트 배열
	 * @return int 값
	 */
	public static int getBigInt(byte b[]) {

		// Bytes are masked to 0xFF so sign extension does not spread into the upper bits; e.g.
		// {0x80,0,0,1} gives 0x80000001, which is -2147483647.
		long l = b[0] & 0xFFL;

		l = (l << 8) | b[1] & 0xFFL;

		l = (l << 8) | b[2] & 0xFFL;

		l = (l << 8) | b[3] & 0xFFL;

		return (int) l;
	}

	/**
	 * 빅엔디안 바이트 배열을 double로 변환한다.
	 * 
	 * @param b
	 *            8바이트 배열
	 * @return double 값
	 */
	public static double getBigDouble(byte b[]) {

		long l = b[0] & 0xFFL;

		l = (l << 8) | b[1] & 0xFFL;

		l = (l << 8) | b[2] & 0xFFL;

		l = (l << 8) | b[3] & 0xFFL;

		l = (l << 8) | b[4] & 0xFFL;

		l = (l << 8) | b[5] & 0xFFL;

		l = (l << 8) | b[6] & 0xFFL;

		l = (l << 8) | b[7] & 0xFFL;

		return Double.longBitsToDouble(l);
	}

	/**
	 * 빅엔디안 바이트 배열을 long으로 변환한다.
	 * 
	 * @param b
	 *            8바이트 배열
	 * @return long 값
	 */
	public static long getBigLong(byte b[]) {

		long l = b[0] & 0xFFL;

		l = (l << 8) | b[1] & 0xFFL;

		l = (l << 8) | b[2] & 0xFFL;

		l = (l << 8) | b[3] & 0xFFL;

		l = (l << 8) | b[4] & 0xFFL;

		l = (l << 8) | b[5] & 0xFFL;

		l = (l << 8) | b[6] & 0xFFL;

		l = (l << 8) | b[7] & 0xFFL;

		return l;
	}

	/**
	 * 리틀엔디안 바이트 배열을 int로 변환한다.
	 * 
	 * @param b
	 *            4바이트 배열
	 * @return int 값
	 */
	public static int getLittleInt(byte b[]) {
		int l = 0;
		l = b[0] & 0xff;
		// The shift is done in int; shifting by 24 into bit 31 gives the correct sign.
		l |= ((b[1] & 0xff) << 8);
		l |= ((b[2] & 0xff) << 16);
		l |= ((b[3] & 0xff) << 24);
		return l;
	}

	/**
	 * 리틀엔디안 바이트 배열을 double로 변환한다.
	 * 
	 * @param b
	 *            8바이트 배열
	 * @return double 값
	 */
	public static double getLittleDouble(byte b[]) {
		return Double.longBitsToDouble(getLittleLong(b));
	}

	/**
	 * 리틀엔디안 바이트 배열을 long으로 변환한다.
	 * 
	 * @param b
	 *            8바이트 배열
	 * @return long 값
	 */
	public static long getLittleLong(byte b[]) {
		long l = b[0] & 0xffL;
		// The mask 0xffL makes each byte a long before the shift, since an int shifted by 32 or
		// more would wrap around.
		l |= ((b[1] & 0xffL) << 8);
		l |= ((b[2] & 0xffL) << 16);
		l |= ((b[3] & 0xffL) << 24);
		l |= ((b[4] & 0xffL) << 32);
		l |= ((b[5] & 0xffL) << 40);
		l |= ((b[6] & 0xffL) << 48);
		l |= ((b[7] & 0xffL) << 56);

		return l;
	}

	/**
	 * 리틀엔디안 바이트 배열을 short로 변환한다.
	 * 
	 * @param b
	 *            2바이트 배열
	 * @return short 값
	 */
	public static short getLittleShort(byte b[]) {
		long l = 0;
		// The result is cut to 16 bits, so {0xFF,0xFF} gives -1.
		l = b[0] & 0xff;
		l |= ((b[1] & 0xff) << 8);
		return (short) l;
	}

	/**
	 * 리틀엔디안 unsigned short 바이트 배열을 int로 변환한다.
	 * 
	 * @param b
	 *            2바이트 배열
	 * @return int 값
	 */
	public static int getLittleIntFromUShort(byte b[]) {
		int l = 0;
		l = b[0] & 0xff;
		// Stays unsigned: {0xFF,0xFF} gives 65535.
		l |= ((b[1] & 0xff) << 8);
		return l;
	}

}
