/*
 * Exercises the geometry writers, readers and WKB converters, mostly checking that one instance
 * reused across calls carries nothing from an earlier call into a later one. Input WKB is built
 * either by the package's WKBWriter from a factory point or line, or byte by byte through
 * DataOutputStream, which always writes big-endian. Each converter gets the same constructor
 * argument 10. Its output is compared with a fresh converter's or read back by WKBReader.
 * WKBReader.setSrs is checked to switch conversion per call and to raise uGEonException on a
 * system it cannot parse.
 */
package com.telbenia.giscore.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;

import com.telbenia.common.uGEonException;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.MultiPoint;

public class GeometryIoTest {

	private static final GeometryFactory GF = new GeometryFactory();

	private static byte[] wkbPoint() throws Exception {
		return new WKBWriter().write(GF.createPoint(new Coordinate(126.5, 33.5)));
	}

	@Test
	public void gmlOfTwoGeometriesOnOneWriter() throws Exception {
		GMLWriter writer = new GMLWriter();
		// The same writer renders a point and then a line, and the line's text must start fresh,
		// with nothing left over from the point.
		assertEquals("<gml:Point>\n<gml:pos>\n1.5 2.0</gml:pos>\n</gml:Point>\n",
				writer.writer(GF.createPoint(new Coordinate(1.5, 2))));
		assertEquals("<gml:LineString>\n<gml:posList srsDimension=\"2\">\n1.5 2.0 3.0 4.0</gml:posList>\n</gml:LineString>\n",
				writer.writer(GF.createLineString(new Coordinate[] { new Coordinate(1.5, 2), new Coordinate(3, 4) })));
	}

	@Test
	public void originWkbOfAMultiPointKeepsItsCount() throws Exception {
		// big-endian WKB with int coordinates: points (10,20) and (30,40)
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Byte 0 selects big-endian, then type 4 (multipoint) and a count of 2.
		out.writeByte(0);
		out.writeInt(4);
		out.writeInt(2);
		// Runs for x = 10 and 30, each a type 1 point whose x and y are written as ints, giving
		// (10,20) and (30,40).
		for (int x = 10; x < 50; x += 20) {
			out.writeByte(0);
			out.writeInt(1);
			out.writeInt(x);
			out.writeInt(x + 10);
		}
		// the Kairos converter is built whether or not a configuration is loaded
		byte[][] origins = { new WKBConverter2(10).convertOrigin(bytes.toByteArray()),
				new WKBConverterFromKairos(10).convertOrigin(bytes.toByteArray()) };
		for (byte[] origin : origins) {
			MultiPoint points = (MultiPoint) new WKBReader().read(origin);
			assertEquals(2, points.getNumGeometries());
			// The x's 10 and 30 are 20 apart in the input, so after conversion they must be 2
			// apart.
			assertEquals(2, points.getGeometryN(1).getCoordinate().x - points.getGeometryN(0).getCoordinate().x, 1e-9);
		}
	}

	@Test
	public void lightPointAfterALineIsWrittenWhole() throws Exception {
		byte[] line = new WKBWriter().write(GF.createLineString(new Coordinate[] { new Coordinate(200100, 3000100), new Coordinate(200200, 3000200) }));
		byte[] point = new WKBWriter().write(GF.createPoint(new Coordinate(200012.5, 3000034.5)));
		WKBConverter2 converter = new WKBConverter2(10);
		converter.convertLight(line);
		// Converting the line first must leave no state that changes the point's output compared
		// with a fresh converter's.
		assertArrayEquals(new WKBConverter2(10).convertLight(point), converter.convertLight(point));
	}

	@Test
	public void kairosLightPointAfterALineIsWrittenWhole() throws Exception {
		// Kairos form, big-endian: order byte, 7 bytes, then a point's x and y, or for a line 64
		// bytes, a count, the type 2, the point count and the points
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(line);
		// 72 zero bytes are the order byte, 7 bytes and the 64 bytes of the line form; then count
		// 1, type 2, point count 2 and the points (200000, 400000) and (600000, 800000).
		out.write(new byte[72]);
		out.writeDouble(1);
		out.writeDouble(2);
		out.writeDouble(2);
		for (int i = 1; i < 5; i++)
			out.writeDouble(200000 * i);
		ByteArrayOutputStream point = new ByteArrayOutputStream();
		out = new DataOutputStream(point);
		out.write(new byte[8]);
		out.writeDouble(200012.5);
		out.writeDouble(3000034.5);
		WKBConverterFromKairos converter = new WKBConverterFromKairos(10);
		converter.convertLight(line.toByteArray());
		assertArrayEquals(new WKBConverterFromKairos(10).convertLight(point.toByteArray()), converter.convertLight(point.toByteArray()));
	}

	@Test
	public void coordConverterAnswersEachInputAlone() throws Exception {
		WKBCoordConverter converter = new WKBCoordConverter("EPSG:4326", "EPSG:5179");
		converter.convertCoord(wkbPoint());
		// The first result is thrown away; the second call on its own must still give 21 bytes,
		// the size of one 2-D WKB point (1 order + 4 type + 16 coordinates).
		assertEquals(21, converter.convertCoord(wkbPoint()).length);
	}

	@Test
	public void readerConvertsAsTheLastSetSrsSays() throws Exception {
		WKBReader reader = new WKBReader();
		reader.setSrs("EPSG:4326", "EPSG:5179");
		assertTrue(reader.read(wkbPoint()).getCoordinate().x > 900000);
		// The target differs from the source only in case, and x must stay 126.5 even though the
		// reader converted on the call before.
		reader.setSrs("EPSG:5179", "epsg:5179");
		assertEquals(126.5, reader.read(wkbPoint()).getCoordinate().x, 0);
		try {
			reader.setSrs("EPSG:4326", "+proj=nonsense");
			fail("a system proj4j cannot read");
		} catch (Exception e) {
			assertTrue(e instanceof uGEonException);
		}
	}
}
