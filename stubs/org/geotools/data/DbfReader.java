// Part of the stand-in for GeoTools' shapefile DataStore: reads a dBase (.dbf) attribute table.
package org.geotools.data;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;

final class DbfReader implements Closeable {
	/**
	 * This stub always decodes text as ISO-8859-1, while GeoTools' shapefile store takes a charset
	 * parameter and uses ISO-8859-1 only as its default.
	 */
	private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

	private final DataInputStream in;
	private final int recordCount, recordLength;
	private int recordsRead;
	final String[] names;
	private final char[] types;
	private final int[] lengths, decimals;
	/** Whether the record last returned by next() is marked deleted. */
	boolean deleted;

	DbfReader(InputStream stream) throws IOException {
		in = new DataInputStream(stream);
		byte[] head = new byte[32];
		in.readFully(head);
		ByteBuffer b = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
		recordCount = b.getInt(4);
		int headerLength = b.getShort(8) & 0xffff;
		recordLength = b.getShort(10) & 0xffff;
		if (headerLength < 33)
			throw new IOException("Not a dBase table: header length " + headerLength);
		int n = Math.max(0, (headerLength - 33) / 32); // 32-byte descriptors, then a 0x0D byte
		byte[] desc = new byte[headerLength - 32];
		in.readFully(desc);
		int count = 0, width = 1; // the deletion flag comes first
		while (count < n && desc[count * 32] != 0x0D)
			count++;
		names = new String[count];
		types = new char[count];
		lengths = new int[count];
		decimals = new int[count];
		for (int i = 0; i < count; i++) {
			int at = i * 32, end = at;
			while (end < at + 11 && desc[end] != 0)
				end++;
			names[i] = new String(desc, at, end - at, LATIN1).trim();
			types[i] = (char) Character.toUpperCase(desc[at + 11]);
			lengths[i] = desc[at + 16] & 0xff;
			decimals[i] = desc[at + 17] & 0xff;
			width += lengths[i];
		}
		if (width > recordLength)
			throw new IOException("dBase fields are wider than its records");
	}

	/** The Java class of field i's values. */
	Class<?> binding(int i) {
		switch (types[i]) {
		case 'N':
			return decimals[i] > 0 ? Double.class : lengths[i] < 10 ? Integer.class : Long.class;
		case 'F': return Double.class;
		case 'L': return Boolean.class;
		case 'D': return java.util.Date.class;
		default: return String.class;
		}
	}

	/** The next record's values by field, or null after the last record. */
	Object[] next() throws IOException {
		if (recordsRead >= recordCount)
			return null;
		byte[] rec = new byte[recordLength];
		try {
			in.readFully(rec);
		} catch (EOFException e) {
			return null; // table shorter than its header says
		}
		recordsRead++;
		deleted = rec[0] == '*';
		Object[] values = new Object[names.length];
		for (int i = 0, at = 1; i < names.length; at += lengths[i++])
			values[i] = value(i, rightTrim(new String(rec, at, lengths[i], LATIN1)));
		return values;
	}

	private Object value(int i, String s) {
		Class<?> binding = binding(i);
		if (binding == String.class)
			return s;
		s = s.trim();
		if (binding == Boolean.class)
			return s.isEmpty() ? null : "TtYy".indexOf(s.charAt(0)) >= 0 ? Boolean.TRUE : "FfNn".indexOf(s.charAt(0)) >= 0 ? Boolean.FALSE : null;
		if (binding == java.util.Date.class) {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
			format.setLenient(false);
			try {
				return format.parse(s);
			} catch (ParseException e) {
				return null; // blank or "00000000"
			}
		}
		BigDecimal number;
		try {
			number = new BigDecimal(s.startsWith("+") ? s.substring(1) : s);
		} catch (NumberFormatException e) {
			return null; // blank, or an overflow marker such as "*****"
		}
		if (binding == Double.class)
			return number.doubleValue();
		return binding == Integer.class ? (Object) number.intValue() : (Object) number.longValue();
	}

	private static String rightTrim(String s) {
		int end = s.length();
		while (end > 0 && (s.charAt(end - 1) == ' ' || s.charAt(end - 1) == 0))
			end--;
		return s.substring(0, end);
	}

	public void close() throws IOException {
		in.close();
	}
}
