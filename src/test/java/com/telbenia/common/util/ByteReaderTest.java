/*
 * Checks that each ByteReader.setbytes call restarts reading at the new array's start, so the
 * second four bytes read as 2.
 */
package com.telbenia.common.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ByteReaderTest {

	@Test
	public void aNewArrayIsReadFromItsStart() {
		ByteReader reader = new ByteReader();
		reader.setbytes(new byte[] { 1, 0, 0, 0 });
		assertEquals(1, reader.readByteArrayInt());
		reader.setbytes(new byte[] { 2, 0, 0, 0 });
		assertEquals(2, reader.readByteArrayInt());
	}
}
