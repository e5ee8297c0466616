/*
 * Requests StaticMap images through WebApp and checks them with the helpers of W3DImageTest. image
 * reads a reply and checks its size, assertQuadrants samples one pixel per quadrant, and
 * assertColor allows a small colour distance. The tests cover a roadmap with a marker and a path,
 * a jpg of 400x300, a pyramid layer, a missing size that answers an empty body, and an unknown
 * maptype that answers 500.
 */
package com.telbenia.gisp.gateway.rest;

import static com.telbenia.gisp.gateway.rest.W3DImageTest.assertColor;
import static com.telbenia.gisp.gateway.rest.W3DImageTest.assertQuadrants;
import static com.telbenia.gisp.gateway.rest.W3DImageTest.image;
import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;

import org.junit.Test;

import com.telbenia.WebApp;

public class StaticMapTest {

	@Test
	public void mapWithMarkerAndPath() throws Exception {
		String query = "/StaticMap?size=512x512&center=512,512&zoom=1&maptype=roadmap"
				+ "&markers=size:mid|color:red|label:A|512,512&path=weight:4|color:0x000000|0,0|1024,1024";
		assertEquals("image/png", WebApp.get(query).header("Content-Type"));
		BufferedImage image = image(query, 512, 512);
		assertQuadrants(image, 0x96ff96, 0xff96ff, 0xffc896, 0x96c8ff);
		// the marker stands on the centre; the path is black at half opacity over the tiles
		assertColor(image, 256, 250, 0xff0000);
		// Pixel (128,384) maps to 256,256 in map units, on the path from 0,0 to 1024,1024. Halving
		// each channel of the bottom-left tile colour 0xffc896 gives 0x80644b.
		assertColor(image, 128, 384, 0x80644b);
	}

	@Test
	public void jpgPyramidLayerAndMissingSize() throws Exception {
		String query = "/StaticMap?format=jpg&size=400x300&center=512,512&zoom=1&maptype=roadmap";
		assertEquals("image/jpeg", WebApp.get(query).header("Content-Type"));
		assertColor(image(query, 400, 300), 100, 75, 0x96ff96);
		// a pyramid layer's units per pixel come from its extent, level and tile width
		assertQuadrants(image("/StaticMap?size=512x512&center=512,512&zoom=1&maptype=sat", 512, 512),
				0x00a000, 0x0000dc, 0xdcdc00, 0x00c8c8);
		// Without a size parameter the reply body is empty.
		assertEquals(0, WebApp.get("/StaticMap?center=512,512&zoom=1&maptype=roadmap").body.length);
	}

	@Test
	public void aMapThatFailsIsAnError() throws Exception {
		// An unknown maptype makes the map fail, which answers 500 rather than an empty body.
		assertEquals(500, WebApp.get("/StaticMap?size=512x512&center=512,512&zoom=1&maptype=nosuch").status);
	}
}
