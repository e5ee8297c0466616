/*
 * Checks that ByteConverter writes an unsigned short in the byte order it is built with: 0x2345
 * becomes 45 23 little-endian and 23 45 big-endian.
 */
package com.telbenia.common.util;

import static org.junit.Assert.assertArrayEquals;

import java.nio.ByteOrder;

import org.junit.Test;

public class ByteConverterTest {

	@Test
	public void anUnsignedShortKeepsItsValueInEitherOrder() {
		assertArrayEquals(new byte[] { 0x45, 0x23 }, new ByteConverter(ByteOrder.LITTLE_ENDIAN).conInt2USBytes(0x2345));
		assertArrayEquals(new byte[] { 0x23, 0x45 }, new ByteConverter(ByteOrder.BIG_ENDIAN).conInt2USBytes(0x2345));
	}
}
