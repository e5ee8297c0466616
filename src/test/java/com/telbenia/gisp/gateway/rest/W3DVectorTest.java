/*
 * Checks the vectorLayers form of W3D dataType 2. vectorData unwraps the VECTORDATA group and its
 * 1700 node, and the layer bytes are then decoded per format: records reads plain WKB, the wkbl
 * test reads the light form by hand, WKBZ is unzipped and compared with plain WKB, and KML is
 * parsed as XML. The same records are expected from the shapefile layer and from the two database
 * layers. Replies must not change after a request that converts the SRS.
 */
package com.telbenia.gisp.gateway.rest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.telbenia.WebApp;
import com.vividsolutions.jts.io.InputStreamInStream;
import com.vividsolutions.jts.io.WKBReader;

/**
 * W3D dataType 2 with vectorLayers: the roads lines as WKB, WKBL, WKBZ and KML, from the shapefile
 * and from MariaDB as a Kairos and an Altibase layer.
 */
public class W3DVectorTest {

	private static final String BOX = "/W3D?dataType=2&xlo=0&ylo=0&xhi=300&yhi=300&vectorLayers=";

	/** The layer data of the 1700 node in the VECTORDATA node of a reply. */
	static byte[] vectorData(String request) throws Exception {
		return vectorData(request, 1);
	}

	/**
	 * Fixed offsets work because the asserts pin the layout: 12 header bytes, then the 1000 node's
	 * three ints and 10-byte name ending at 34, then its child count and the 1700 node.
	 */
	static byte[] vectorData(String request, int layers) throws Exception {
		byte[] body = WebApp.get(request).body;
		ByteBuffer b = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(body.length - 4, b.getInt());
		// Skips the length int and the 8-byte signature, which W3DObjectTest checks.
		b.position(12);
		assertEquals(Arrays.asList(1000, 26, 10), Arrays.asList(b.getInt(), b.getInt(), b.getInt()));
		assertEquals("VECTORDATA", new String(body, 24, 10, "US-ASCII"));
		b.position(34);
		assertEquals(Arrays.asList(1, 1700), Arrays.asList(b.getInt(), b.getInt()));
		// The expected value is computed while the position is still 42, giving body.length - 38,
		// so the 1700 node's length counts from its type int at 38.
		assertEquals(body.length - b.position() + 4, b.getInt());
		assertEquals(layers, b.getInt()); // layer count
		// Returns everything after the layer count, so with several layers their bytes follow one
		// another.
		return Arrays.copyOfRange(body, b.position(), body.length);
	}

	/** "gid WKT gcode text" of each record up to the -1 that ends a layer. */
	static List<String> records(DataInputStream in) throws Exception {
		List<String> records = new ArrayList<String>();
		// DataInputStream reads the gid, the gcode and the text length big-endian, while WKBReader
		// takes the byte order from the WKB's own flag byte; a gid of -1 ends the list.
		for (int gid; (gid = in.readInt()) != -1;) {
			String wkt = new WKBReader().read(new InputStreamInStream(in)).toText();
			short gcode = in.readShort();
			byte[] text = new byte[in.readShort()];
			in.readFully(text);
			records.add(gid + " " + wkt + " " + gcode + " " + new String(text, "EUC-KR"));
		}
		// Nothing may follow the first -1, so this reader fits only single-layer data.
		assertEquals(0, in.available());
		return records;
	}

	static List<String> records(byte[] data) throws Exception {
		return records(new DataInputStream(new ByteArrayInputStream(data)));
	}

	@Test
	public void wkbCutAtTheBoxOrWhole() throws Exception {
		// Clipped to the 300 x 300 box, the road becomes a single LINESTRING; with clip=0 it stays
		// the shapefile's MULTILINESTRING with all three points.
		assertEquals(Arrays.asList("1 LINESTRING (0 0, 300 300) 11 Jungang-ro"), records(vectorData(BOX + "roads")));
		assertEquals(Arrays.asList("1 MULTILINESTRING ((0 0, 512 512, 1024 1024)) 11 Jungang-ro"),
				records(vectorData(BOX + "roads&clip=0")));
	}

	@Test
	public void lightAndZippedFormsHoldTheSamePoints() throws Exception {
		// light line: type byte, point count, first point as ints, then short steps, all times multiply 10
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(vectorData(BOX + "roads&format=wkbl")));
		// gid 1, line type byte 2, then 2 points.
		assertEquals(1, in.readInt());
		assertEquals(2, in.readByte());
		assertEquals(2, in.readInt());
		int x = in.readInt(), y = in.readInt();
		assertEquals(Arrays.asList(0, 0), Arrays.asList(x, y));
		// The step shorts are added to the first point: 0 + 3000 = 3000, which is 300 times 10,
		// the box corner.
		assertEquals(Arrays.asList(3000, 3000), Arrays.asList(x + in.readShort(), y + in.readShort()));
		assertEquals(11, in.readShort());
		// Skips the text; its length short comes first.
		in.skipBytes(in.readShort());
		assertEquals(-1, in.readInt());

		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(vectorData(BOX + "roads&format=WKBZ")));
		// A single entry, wkbbinary, holding exactly the plain WKB layer data.
		assertEquals("wkbbinary", zip.getNextEntry().getName());
		assertArrayEquals(vectorData(BOX + "roads"), readAll(zip));
		assertNull(zip.getNextEntry());
	}

	private static byte[] readAll(ZipInputStream zip) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// read gives -1 at the end of the entry; it gives 0 only for an empty buffer, which this
		// 4096-byte one never is.
		for (int n; (n = zip.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	@Test
	public void kmlPlacemarksStayInPlaceAfterAConvertingSrs() throws Exception {
		String kml = "/W3D?dataType=2&vectorLayers=roads&format=KML";
		String plain = new String(vectorData(kml + "&xlo=0&ylo=0&xhi=1024&yhi=1024"), "EUC-KR");
		// split leaves one more piece than there are "<Placemark " marks, hence the minus one.
		assertEquals(2, plain.split("<Placemark ").length - 1);
		assertTrue(plain, plain.contains("Jungang-ro</name>") && plain.contains("Haean-ro</name>"));
		// The 0..1024 box holds the whole road, so all three points appear, with seven decimals
		// and a z of 0.
		assertTrue(plain.contains("<coordinates>\n0.0000000,0.0000000,0 512.0000000,512.0000000,0 1024.0000000,1024.0000000,0 </coordinates>"));
		assertTrue(plain.contains("<coordinates>\n100.0000000,700.0000000,0 900.0000000,700.0000000,0 </coordinates>"));

		String utmk = kml + "&xlo=0&ylo=0&xhi=3000000&yhi=3000000&srs=EPSG:5179";
		String converted = new String(vectorData(utmk), "EUC-KR");
		// Only the leading digits of the first converted x are checked.
		assertTrue(converted.contains("<coordinates>\n753417.8"));
		assertEquals(converted, new String(vectorData(utmk), "EUC-KR"));
		// The plain KML after the converted requests must equal the first, so the conversion
		// leaves the held features unchanged.
		assertEquals(plain, new String(vectorData(kml + "&xlo=0&ylo=0&xhi=1024&yhi=1024"), "EUC-KR"));
	}

	/** The styleUrl of each placemark of a KML reply, after the name of its feature. */
	private static List<String> styledNames(String request, int layers) throws Exception {
		// The layer data must be one complete XML document, so any & in a name has to arrive
		// escaped.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(vectorData(request, layers)));
		NodeList placemarks = doc.getElementsByTagName("Placemark");
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < placemarks.getLength(); i++) {
			Element placemark = (Element) placemarks.item(i);
			names.add(placemark.getElementsByTagName("name").item(0).getTextContent() + " "
					+ placemark.getElementsByTagName("styleUrl").item(0).getTextContent());
		}
		return names;
	}

	@Test
	public void kmlRulesPickTheirFeatures() throws Exception {
		String kml = styledNames("/W3D?dataType=2&vectorLayers=roads_rules&format=KML&xlo=0&ylo=0&xhi=1024&yhi=1024", 1)
				.toString();
		// feature id, within a polygon, name like J?ngang*; then a fill without stroke on both
		assertEquals("[Jungang-ro #like, Jungang-ro #fill, Haean-ro #byId, Haean-ro #within, Haean-ro #fill]", kml);
	}

	@Test
	public void kmlOfTwoLayersHoldsBothWithTheirText() throws Exception {
		// The parse fails if the & of the streets name is written raw; 2 is the layer count that
		// the 1700 node must report.
		assertEquals(Arrays.asList("Jungang-ro #default", "Haean-ro #default", "Sambong-ro & Tapdong-ro #street"),
				styledNames("/W3D?dataType=2&vectorLayers=roads;streets&format=KML&xlo=0&ylo=0&xhi=1024&yhi=1024", 2));
	}

	@Test
	public void kmlRepliesLeaveNoStyleFileOpen() throws Exception {
		for (int i = 0; i < 3; i++)
			vectorData("/W3D?dataType=2&vectorLayers=roads&format=KML&xlo=0&ylo=0&xhi=1024&yhi=1024");
		int open = 0;
		// /proc/self/fd lists this JVM's open descriptors as links, so the check works only on
		// Linux; the three replies made first give a leak the chance to show.
		for (File fd : new File("/proc/self/fd").listFiles())
			if (fd.getCanonicalPath().endsWith("sld.xml"))
				open++;
		assertEquals(0, open);
	}

	@Test
	public void kmlOfAUGEonLayerIsAnswered() throws Exception {
		// poi_ugeon reads g_poi, whose LONGBLOB geometry MariaDB reports as no JDBC BLOB, so its
		// rows come without geometry
		String kml = new String(vectorData("/W3D?dataType=2&vectorLayers=poi_ugeon&format=KML"
				+ "&xlo=126.4&ylo=33.2&xhi=126.6&yhi=33.55&srs=EPSG:4326"), "EUC-KR");
		// Only the document frame is checked, and endsWith requires nothing after the closing kml
		// tag.
		assertTrue(kml, kml.contains("<Document>") && kml.endsWith("</Document></kml>"));
	}

	@Test
	public void kairosAndAltibaseLayersGiveTheShapefileRecords() throws Exception {
		List<String> whole = records(vectorData(BOX + "roads&clip=0"));
		// The Kairos and Altibase layers must give the shapefile's records exactly, both whole and
		// clipped.
		assertEquals(whole, records(vectorData(BOX + "roads_kairos&clip=0")));
		assertEquals(whole, records(vectorData(BOX + "roads_alti&clip=0")));
		List<String> clipped = records(vectorData(BOX + "roads"));
		assertEquals(Arrays.asList("1 LINESTRING (0 0, 300 300) 11 Jungang-ro"), clipped);
		assertEquals(clipped, records(vectorData(BOX + "roads_kairos")));
		assertEquals(clipped, records(vectorData(BOX + "roads_alti")));
	}
}
