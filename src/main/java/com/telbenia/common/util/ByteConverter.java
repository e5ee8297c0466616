package com.telbenia.common.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Encodes primitives with the byte order given at construction, which is little-endian by default.
 */
public class ByteConverter {
	protected ByteOrder order;

	public ByteConverter() {
		order = ByteOrder.LITTLE_ENDIAN;
	}

	public ByteConverter(ByteOrder order) {
		this.order = order;
	}

	/**
	 * double 타입 값을 바이트 배열로 변환한다.
	 * 
	 * @param num
	 *            double num
	 * @return byte[] b - 8바이트
	 */
	public byte[] conDouble2Bytes(double num) {
		byte[] b8 = new byte[8];
		ByteBuffer bb = ByteBuffer.allocate(8);
		bb.order(order);
		bb.putDouble(num);
		// array() returns the buffer's whole backing array, so the array made on the line above is
		// thrown away.
		b8 = bb.array();
		return b8;
	}

	/**
	 * int 타입 값을 바이트 배열로 변환한다.
	 * 
	 * @param num
	 *            int num
	 * @return byte[] b - 4바이트
	 */
	public byte[] conInt2Bytes(int num) {
		byte[] b4 = new byte[4];
		ByteBuffer bb = ByteBuffer.allocate(4);
		bb.order(order);
		bb.putInt(num);
		b4 = bb.array();
		return b4;
	}

	/**
	 * Unsigned Short 타입 값을 바이트 배열로 변환한다.
	 * 
	 * @param num
	 *            int num
	 * @return byte[] b[1] - 두번째 바이트 ([1][0])
	 *         [0] - 첫번째 바이트 (리틀엔디안일 경우)
	 */
	public byte[] conInt2USBytes(int num) {
		byte[] b2 = new byte[2];
		// The low two bytes of the int are kept in the converter's order, e.g. 0x12345 gives
		// {0x45, 0x23} little-endian and {0x23, 0x45} big-endian.
		if (order == ByteOrder.LITTLE_ENDIAN) {
			byte[] b4 = conInt2Bytes(num);

			for (int i = 0; i < 2; i++) {
				// The & 0xFF does not change the byte; values above 0xFFFF lose their high bytes.
				b2[i] = (byte) (b4[i] & 0xFF);
			}

			return b2;
		} else {
			System.arraycopy(conInt2Bytes(num), 2, b2, 0, 2);
			return b2;
		}
	}

	/**
	 * short 타입 값을 바이트 배열로 변환한다.
	 * 
	 * @param num
	 *            short num
	 * @return byte[] b - 2바이트
	 */
	public byte[] conShort2Bytes(short num) {
		byte[] b2 = new byte[2];
		ByteBuffer bb = ByteBuffer.allocate(2);
		bb.order(order);
		bb.putShort(num);
		b2 = bb.array();
		return b2;
	}

	/**
	 * long 타입 값을 바이트 배열로 변환한다.
	 * 
	 * @param num
	 *            long num
	 * @return byte[] b - 8바이트
	 */
	public byte[] conLong2Bytes(long num) {
		byte[] b8 = new byte[8];
		ByteBuffer bb = ByteBuffer.allocate(8);
		bb.order(order);
		bb.putLong(num);
		b8 = bb.array();
		return b8;
	}

	/**
	 * float 타입 값을 바이트 배열로 변환한다.
	 * 
	 * @param num
	 *            float num
	 * @return byte[] b - 4바이트
	 */
	public byte[] conFloat2Bytes(float num) {
		byte[] b4 = new byte[4];
		ByteBuffer bb = ByteBuffer.allocate(4);
		bb.order(order);
		bb.putFloat(num);
		b4 = bb.array();
		return b4;
	}

}
