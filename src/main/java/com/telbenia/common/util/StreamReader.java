package com.telbenia.common.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads numbers and strings from a stream in a chosen byte order; it reads exactly the bytes
 * asked for, so the stream can be read directly between calls. A read past the end throws
 * IllegalStateException.
 */
public class StreamReader {

	private DataInputStream dis;

	/** 0 means big-endian; any other value little-endian, as the WKB byte order flag. */
	private ByteOrder order = ByteOrder.BIG_ENDIAN;

	public StreamReader(DataInputStream dis) {
		this.dis = dis;
	}

	public void setbyteOrder(byte byteorder) {
		order = (byteorder == 0) ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN;
	}

	public void setDefaultByteOrder() {
		order = ByteOrder.BIG_ENDIAN;
	}

	public byte readByteArrayByte() {
		// A single byte has no order, so no ByteBuffer is needed.
		return readByteArrayBytes(1)[0];
	}

	public short readByteArrayShort() {
		return read(2).getShort();
	}

	public int readByteArrayInt() {
		return read(4).getInt();
	}

	public double readByteArrayDouble() {
		return read(8).getDouble();
	}

	/** Decoded with the platform charset, as the server writes its strings. */
	public String readByteArrayString(int nLength) {
		return new String(readByteArrayBytes(nLength));
	}

	public byte[] readByteArrayBytes(int nLength) {
		// A negative nLength throws NegativeArraySizeException.
		byte[] b = new byte[nLength];
		try {
			// readFully waits for all nLength bytes; an early end raises EOFException, rethrown
			// unchecked.
			dis.readFully(b);
		} catch (IOException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		return b;
	}

	private ByteBuffer read(int nLength) {
		// Each number is decoded in the order current at the call, so setbyteOrder affects every
		// later read; bytes 01 00 00 00 read as int give 1 little-endian, 16777216 big-endian.
		return ByteBuffer.wrap(readByteArrayBytes(nLength)).order(order);
	}
}
