/*
 * Checks coordinate conversion of WFS query GML and of WKB, GML-to-WKT output for polygons, and
 * the namespaces of WFS response XML. Expected coordinates come from to5179 through
 * CoordConversionFactory, EPSG:2097 to EPSG:5179, rather than being written out as numbers, so the
 * tests follow whatever that factory gives. Query GML is parsed through the generated document
 * factories and converted in place. WKB is built in a ByteBuffer whose array is converted and then
 * read back at known offsets. Response XML is parsed namespace-aware and searched in the OGC
 * namespace.
 */
package com.telbenia.gisp.datasource.util;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import com.telbenia.giscore.coord.CoordConversionFactory;
import com.telbenia.giscore.coord.DPoint;

import net.opengis.gml.EnvelopeDocument;
import net.opengis.gml.EnvelopeType;
import net.opengis.gml.MultiGeometryDocument;
import net.opengis.gml.MultiGeometryType;
import net.opengis.gml.PointType;
import net.opengis.gml.PolygonDocument;

public class ConversionTest {

	/**
	 * This namespace declaration is spliced into each root element so that the gml prefix
	 * resolves.
	 */
	private static final String GML = " xmlns:gml=\"http://www.opengis.net/gml\"";

	private static DPoint to5179(double x, double y) throws Exception {
		DPoint p = new DPoint();
		p.x = x;
		p.y = y;
		return CoordConversionFactory.createCoordConversion("EPSG:2097", "EPSG:5179").Conv(p);
	}

	@Test
	public void queryCoordinatesAreConvertedFromTheSrsTheyName() throws Exception {
		// a member of a multi-geometry in its own SRS
		MultiGeometryType multi = MultiGeometryDocument.Factory.parse("<gml:MultiGeometry" + GML + "><gml:geometryMember>"
				+ "<gml:Point srsName=\"EPSG:2097\"><gml:pos>200000 500000</gml:pos></gml:Point>"
				+ "</gml:geometryMember></gml:MultiGeometry>").getMultiGeometry();
		// Converts in place: the member's point names EPSG:2097 itself and afterwards carries
		// EPSG:5179.
		new ConversionQuery("EPSG:5179").convMultiGeometry(multi);
		PointType point = (PointType) multi.getGeometryMemberArray(0).getGeometry();
		DPoint expected = to5179(200000, 500000);
		assertEquals(Arrays.asList(expected.x, expected.y), point.getPos().getListValue());
		assertEquals("EPSG:5179", point.getSrsName());

		// a corner in a system no converter is found for keeps its numbers and its srsName
		EnvelopeType env = EnvelopeDocument.Factory.parse("<gml:Envelope" + GML + "><gml:lowerCorner srsName=\"EPSG:999999\">1 2"
				+ "</gml:lowerCorner><gml:upperCorner>3 4</gml:upperCorner></gml:Envelope>").getEnvelope();
		// EPSG:999999 finds no converter, so the corner's numbers and srsName stay as parsed.
		new ConversionQuery("EPSG:5179").convEnvelope(env);
		assertEquals(Arrays.asList(1.0, 2.0), env.getLowerCorner().getListValue());
		assertEquals("EPSG:999999", env.getLowerCorner().getSrsName());
	}

	/** GEOMETRYCOLLECTION (POLYGON EMPTY, POINT (200000 500000)) with no ring in the polygon. */
	@Test
	public void wkbOfAnEmptyPolygonHasNoRingToConvert() throws Exception {
		// 39 bytes: a collection header of 9 (order, type, count), a polygon of 9 (order, type 3,
		// ring count 0) and a point of 21 (order, type 1, x, y).
		ByteBuffer wkb = ByteBuffer.allocate(39).order(ByteOrder.LITTLE_ENDIAN);
		wkb.put((byte) 1).putInt(7).putInt(2).put((byte) 1).putInt(3).putInt(0).put((byte) 1).putInt(1)
				.putDouble(200000).putDouble(500000);
		new ConversionRenderingFeatures("EPSG:2097", "EPSG:5179").convWkbGeometry(wkb.array());
		DPoint expected = to5179(200000, 500000);
		// The polygon's ring count sits at byte 9 + 1 + 4 = 14 and must stay 0.
		assertEquals(0, wkb.getInt(14));
		// The point starts at byte 18, so x is at 18 + 5 = 23 and y at 31.
		assertEquals(Arrays.asList(expected.x, expected.y), Arrays.asList(wkb.getDouble(23), wkb.getDouble(31)));
	}

	@Test
	public void polygonWktSeparatesItsRings() throws Exception {
		// %1$s is the low value and %2$s the high, giving the closed ring a a, a b, b b, a a.
		String ring = "<gml:LinearRing><gml:pos>%1$s %1$s</gml:pos><gml:pos>%1$s %2$s</gml:pos><gml:pos>%2$s %2$s</gml:pos>"
				+ "<gml:pos>%1$s %1$s</gml:pos></gml:LinearRing>";
		PolygonDocument poly = PolygonDocument.Factory.parse("<gml:Polygon" + GML + "><gml:exterior>" + String.format(ring, 0, 10)
				+ "</gml:exterior><gml:interior>" + String.format(ring, 1, 2) + "</gml:interior></gml:Polygon>");
		// Exterior 0..10 and interior 1..2, each ring in its own parentheses, with the whole text
		// wrapped in single quotes.
		assertEquals("'polygon((0.0 0.0,0.0 10.0,10.0 10.0,0.0 0.0),(1.0 1.0,1.0 2.0,2.0 2.0,1.0 1.0))'",
				GeometryConverter.PolygonType2WKT(poly.getPolygon()));
	}

	private static Document parse(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Without namespace awareness, getElementsByTagNameNS would match nothing.
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	/** The ogc:FeatureId elements of a lock response and of a transaction response are in the OGC namespace. */
	@Test
	public void responsesDeclareTheOgcPrefix() throws Exception {
		Document lock = parse(FeatureConverter.getLockFeatureResponseElementXml("poi.1", "poi.2", "7"));
		assertEquals(2, lock.getElementsByTagNameNS("http://www.opengis.net/ogc", "FeatureId").getLength());
		Document transaction = parse(FeatureConverter.getTransactionresponseXML("poi.4", "", ""));
		assertEquals("poi.4", ((Element) transaction.getElementsByTagNameNS("http://www.opengis.net/ogc", "FeatureId").item(0)).getAttribute("fid"));
	}
}
