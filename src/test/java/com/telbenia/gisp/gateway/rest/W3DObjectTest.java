/*
 * Requests W3D dataType 2 replies from WebApp and walks their little-endian bytes node by node,
 * checking a building mesh node and a tree point node under their layer group nodes. Each node
 * starts with a type int and a length that counts its own header. So a test notes the start
 * position and checks that reading ends at start + length. Strings are read as EUC-KR.
 */
package com.telbenia.gisp.gateway.rest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Test;

import com.telbenia.WebApp;

/** W3D dataType 2 with objectLayers: the 3D objects of the PolygonZ layer bldg and the PointZ layer trees. */
public class W3DObjectTest {

	private static final String BOX = "&xlo=0&ylo=0&xhi=1024&yhi=1024";

	/**
	 * Reads exactly length bytes from the current position and advances it, so callers must read
	 * fields in reply order.
	 */
	private static String string(ByteBuffer b, int length) throws Exception {
		byte[] bytes = new byte[length];
		b.get(bytes);
		return new String(bytes, "EUC-KR");
	}

	/** Checks the group node (1000) and returns its name; it must hold one child. */
	private static String group(ByteBuffer b) throws Exception {
		assertEquals(1000, b.getInt());
		int length = b.getInt();
		String name = string(b, b.getInt());
		// The group header is four ints (16 bytes) plus the name, but name.length() counts chars,
		// so it equals the byte count only for single-byte names such as bldg and trees.
		assertEquals(16 + name.length(), length);
		assertEquals(1, b.getInt());
		return name;
	}

	@Test
	public void buildingMeshAndTreePointMax() throws Exception {
		// Without objectLayers the reply is only the header: 8, the count of bytes after that int,
		// then the 8-byte signature.
		assertArrayEquals(new byte[] { 8, 0, 0, 0, 'U', '3', 'D', 0, 1, 0, 0, 0 }, WebApp.get("/W3D?dataType=2" + BOX).body);

		byte[] body = WebApp.get("/W3D?dataType=2&objectLayers=bldg;trees" + BOX + "&debug=1").body;
		ByteBuffer b = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
		// The first int counts the bytes after itself.
		assertEquals(body.length - 4, b.getInt());
		assertEquals("U3D\0\1\0\0\0", string(b, 8));
		// the building's texture (id 11 in web3d_config.xml) and its appearance
		assertEquals(Arrays.asList(300, 24, 11, 8), Arrays.asList(b.getInt(), b.getInt(), b.getInt(), b.getInt()));
		assertEquals("wall.jpg", string(b, 8));
		assertEquals(Arrays.asList(500, 20, 11, 0, 11), Arrays.asList(b.getInt(), b.getInt(), b.getInt(), b.getInt(), b.getInt()));

		assertEquals("bldg", group(b));
		int start = b.position();
		assertEquals(1400, b.getInt());
		int length = b.getInt();
		assertEquals(3, b.getInt()); // gid
		// Skips an int and six doubles (52 bytes) that the test leaves unchecked.
		b.position(b.position() + 4 + 6 * 8);
		assertEquals(1, b.getInt()); // appearance of the layer
		assertEquals(30.5, b.getDouble(), 0); // HEIGHT
		assertEquals(Arrays.asList(1, 11, 5), Arrays.asList(b.getInt(), b.getInt(), b.getInt()));
		// first of the 5 ring points, at the base altitude (z) of the file
		assertEquals(Arrays.asList(200.0, 200.0, 12.0), Arrays.asList(b.getDouble(), b.getDouble(), b.getDouble()));
		// Skips the other four ring points, 24 bytes each (x, y and z doubles).
		b.position(b.position() + 4 * 24);
		assertEquals(start + length, b.position());

		assertEquals("trees", group(b));
		start = b.position();
		assertEquals(1600, b.getInt());
		length = b.getInt();
		assertEquals(7, b.getInt());
		assertEquals("소나무.3ds", string(b, b.getInt()));
		assertEquals(7, b.getInt());
		double[] values = new double[9];
		for (int i = 0; i < 9; i++)
			values[i] = b.getDouble();
		// x y z, AP_X AP_Y AP_Z, scale
		assertArrayEquals(new double[] { 300, 400, 25.5, 300, 400, 25.5, 1, 1, 1 }, values, 0);
		assertEquals(start + length, b.position());
		// The reply ends with the trees node, with no trailing bytes or further nodes.
		assertFalse(b.hasRemaining());
	}

	@Test
	public void aLayerWithoutObjectsGetsNoGroup() throws Exception {
		byte[] trees = WebApp.get("/W3D?dataType=2&objectLayers=trees" + BOX).body;
		// roads gives no object node, so naming it must leave the reply byte for byte the same as
		// trees alone.
		assertArrayEquals(trees, WebApp.get("/W3D?dataType=2&objectLayers=roads;trees" + BOX).body);
	}

	@Test
	public void convertingSrsLeavesTheLoadedShapefilesAsTheyWere() throws Exception {
		String layers = "/W3D?dataType=2&objectLayers=bldg;trees";
		byte[] plain = WebApp.get(layers + BOX).body;
		String utmk = layers + "&xlo=0&ylo=0&xhi=3000000&yhi=3000000&srs=EPSG:5179";
		byte[] converted = WebApp.get(utmk).body;
		// The EPSG:5179 conversion must move the coordinates, and repeating it must give the same
		// bytes. The plain request made afterwards must match the first one, so converting cannot
		// change the layer data held between requests.
		assertFalse(Arrays.equals(plain, converted));
		assertArrayEquals(converted, WebApp.get(utmk).body);
		assertArrayEquals(plain, WebApp.get(layers + BOX).body);
	}
}
