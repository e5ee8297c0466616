/*
 * Exercises the DesktopServer endpoint, whose request body is Base64 of EUC-KR form parameters
 * user, pass, type and query. post sends such a body and requires status 200. Type 2 answers an
 * XML list of attributes, and type 1 answers a binary stream read here big-endian through
 * DataInputStream. The tests cover both answers for sample rows, "0" for a failing query, 401 for
 * a wrong account, markup escaping and a row whose geometry is null.
 */
package com.telbenia.gisp.gateway.rest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Base64;

import org.junit.Test;

import com.telbenia.WebApp;

public class DesktopServerTest {

	private static byte[] post(String params) throws Exception {
		byte[] body = Base64.getEncoder().encode(params.getBytes("EUC-KR"));
		WebApp.Reply reply = WebApp.request("/DesktopServer", "text/plain", body);
		assertEquals(200, reply.status);
		return reply.body;
	}

	@Test
	public void attributeAndMapQueriesOfTheSampleRowsAndAFailingQuery() throws Exception {
		String attr = new String(post("user=ugeon&pass=ugeon&type=2&query="
				+ "select a.gid, name, cnt from f_poi a, g_poi b where a.gid = b.gid order by a.gid"), "EUC-KR");
		// gid is selected but has no attr element; only name and cnt appear, in the row order of
		// the query.
		assertEquals("<result><object><attr name='name'>Jeju City Hall</attr><attr name='cnt'>5</attr></object>"
				+ "<object><attr name='name'>Seogwipo Port</attr><attr name='cnt'>2</attr></object>"
				+ "<object><attr name='name'>Jeju Airport</attr><attr name='cnt'>3</attr></object></result>", attr);

		DataInputStream in = new DataInputStream(new ByteArrayInputStream(post("user=ugeon&pass=ugeon&type=1&query="
				+ "select a.gid, xmin, ymin, xmax, ymax, annox, annoy, gcode, wkb_geometry, name from f_poi a, g_poi b "
				+ "where a.gid = b.gid and a.gid = 1")));
		// Layout as read: a leading 0 byte and a long row count. Each row then has an int gid, six
		// doubles, a short gcode, an int-prefixed WKB geometry and a short-prefixed EUC-KR name.
		assertEquals(0, in.readByte());
		assertEquals(1L, in.readLong());
		assertEquals(1, in.readInt());
		double[] bounds = new double[6];
		for (int i = 0; i < 6; i++) {
			bounds[i] = in.readDouble();
		}
		assertArrayEquals(new double[] { 126.5312, 33.4996, 126.5312, 33.4996, 126.5312, 33.4996 }, bounds, 0);
		assertEquals(101, in.readShort());
		byte[] wkb = new byte[in.readInt()];
		in.readFully(wkb);
		ByteBuffer point = ByteBuffer.wrap(wkb).order(ByteOrder.LITTLE_ENDIAN);
		// 21 bytes are 1 byte of byte order, 4 of type and two 8-byte doubles, which puts x at
		// offset 5 and y at offset 13.
		assertEquals(21, wkb.length);
		assertEquals(1, point.getInt(1)); // WKB point
		assertEquals(126.5312, point.getDouble(5), 0);
		assertEquals(33.4996, point.getDouble(13), 0);
		byte[] name = new byte[in.readShort()];
		in.readFully(name);
		assertEquals("Jeju City Hall", new String(name, "EUC-KR"));
		// -1 means the stream ends right after the single row.
		assertEquals(-1, in.read());

		// A query on a missing table still answers 200, with the plain body "0".
		assertEquals("0", new String(post("user=ugeon&pass=ugeon&type=2&query=select nothing from no_such_table")));
	}

	@Test
	public void aWrongAccountRunsNoQuery() throws Exception {
		byte[] body = Base64.getEncoder().encode("user=u&pass=p&type=2&query=select name from f_poi".getBytes("EUC-KR"));
		// This request is sent directly instead of through post, since post insists on status 200.
		assertEquals(401, WebApp.request("/DesktopServer", "text/plain", body).status);
	}

	@Test
	public void textWithMarkupCharactersAndARowWithoutGeometry() throws Exception {
		assertEquals("<result><object><attr name='name'>Jeju City Hall &amp; &lt;Co&gt;</attr></object></result>",
				new String(post("user=ugeon&pass=ugeon&type=2&query="
						+ "select concat(name, ' ', char(38), ' <Co>') name from f_poi where gid = 1"), "EUC-KR"));

		byte[] map = post("user=ugeon&pass=ugeon&type=1&query=select a.gid, xmin, ymin, xmax, ymax, annox, annoy, gcode, "
				+ "null wkb_geometry, name from f_poi a, g_poi b where a.gid = b.gid and a.gid = 1");
		// count 1, then gid, six doubles and gcode, an empty geometry and the name
		assertEquals(1L, ByteBuffer.wrap(map).getLong(1));
		// 1 byte + 8 count + 4 gid + 48 for the doubles + 2 gcode = 63, where the geometry length
		// reads 0. Adding 4 for that length and 2 for the name length gives 69, plus one EUC-KR
		// byte per ASCII character of the name.
		assertEquals(0, ByteBuffer.wrap(map).getInt(63));
		assertEquals(69 + "Jeju City Hall".length(), map.length);
	}
}
