/*
 * Fetches W3D dataType 8 replies and decodes their place-name records with the record reader of
 * W3DVectorTest, checking the header's byte and record counts against the body.
 */
package com.telbenia.gisp.gateway.rest;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.telbenia.WebApp;

/** W3D dataType 8: the place names of the point layers NTT3 and POI_C (the same shapefile). */
public class W3DPlaceNameTest {

	private static final String BOX = "/W3D?dataType=8&xlo=0&ylo=0&xhi=200&yhi=200";

	private static List<String> places(String request) throws Exception {
		WebApp.Reply reply = WebApp.get(request);
		assertEquals("application/octet-stream; charset=EUC-KR", reply.header("Content-Type"));
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(reply.body));
		// This header is big-endian: a zero byte, then the reply length including the header
		// itself, then the record count.
		assertEquals(0, in.readByte());
		assertEquals(reply.body.length, in.readInt());
		int count = in.readInt();
		List<String> places = W3DVectorTest.records(in);
		assertEquals(count, places.size());
		return places;
	}

	@Test
	public void placeNamesOfTheLayersGivenOrOfTheLevel() throws Exception {
		List<String> ntt3 = Arrays.asList("1 POINT (100 100) 21 제주시청", "2 POINT (150 120) 22 Jeju Port");
		// The unknown layer nosuch is dropped without an error.
		assertEquals(ntt3, places(BOX + "&vectorLayers=NTT3;nosuch&debug=1"));
		// level 10 is NTT3;POI_C
		List<String> both = new ArrayList<String>(ntt3);
		// POI_C reads the same shapefile, so its records repeat NTT3's.
		both.addAll(ntt3);
		assertEquals(both, places(BOX + "&value=10"));
	}
}
