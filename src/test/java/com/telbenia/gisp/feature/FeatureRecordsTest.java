package com.telbenia.gisp.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.GeometryFactory;

/** Records of the features that no job run writes or reaches with such input. */
public class FeatureRecordsTest {

	@Test
	public void recordLengthsMatchTheBytesWritten() throws Exception {
		// a material record's length counts its whole record, as a texture's and an appearance's do
		byte[] material = new Material(1, "#808080", "#C0C0C0", 255, 255, 1).toBytes();
		// The little-endian int at offset 4 holds the record length, header included.
		assertEquals(material.length, ByteBuffer.wrap(material).order(ByteOrder.LITTLE_ENDIAN).getInt(4));

		// a tile URL's length is its byte count
		TileFeature tile = new TileFeature();
		tile.setEnvelope(new Envelope(0, 256, 0, 256));
		// Non-ASCII characters, so a length counted in characters would fall short of the byte
		// count.
		tile.setTileUrl("위성/1/0/0.png");
		byte[] record = tile.toBinary();
		// 41 bytes precede the big-endian short length, the URL follows it: 43 bytes of the record
		// are not URL.
		assertEquals(record.length - 43, ByteBuffer.wrap(record).getShort(41));
	}

	@Test
	public void aPolyCubeOfAPointHasNoRecord() throws Exception {
		PolyCubeFeature cube = new PolyCubeFeature();
		cube.setGeometry(new GeometryFactory().createPoint(new Coordinate(1, 2)));
		// No record at all (null), not an empty one.
		assertNull(cube.toBinary());
	}
}
