package com.telbenia.gisp.gateway.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

import com.telbenia.WebApp;

public class W3DImageTest {

	/**
	 * Level 1 over 0..1024 gives the four 512-pixel tiles one to one.
	 */
	private static final String SAT = "/W3D?dataType=1&layers=sat&value=1&xlo=0&ylo=0&xhi=1024&yhi=1024";

	/**
	 * Shared with StaticMapTest.
	 */
	static BufferedImage image(String query, int width, int height) throws Exception {
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(WebApp.get(query).body));
		assertEquals(width, image.getWidth());
		assertEquals(height, image.getHeight());
		return image;
	}

	/** Opaque and within a few steps of rgb (jpg tiles are not exact). */
	static void assertColor(BufferedImage image, int x, int y, int rgb) {
		Color c = new Color(image.getRGB(x, y), true), e = new Color(rgb);
		// The summed difference of the three channels must stay under 12.
		assertTrue(x + "," + y + ": " + c, c.getAlpha() == 255 && Math.abs(c.getRed() - e.getRed())
				+ Math.abs(c.getGreen() - e.getGreen()) + Math.abs(c.getBlue() - e.getBlue()) < 12);
	}

	/** Top-left, top-right, bottom-left and bottom-right quadrants of a 512x512 map of 0..1024. */
	static void assertQuadrants(BufferedImage image, int... rgb) {
		// One point well inside each quadrant, clear of tile borders.
		assertColor(image, 100, 100, rgb[0]);
		assertColor(image, 300, 100, rgb[1]);
		assertColor(image, 100, 400, rgb[2]);
		assertColor(image, 400, 400, rgb[3]);
	}

	@Test
	public void pyramidTilesDrawnOneToOne() throws Exception {
		// tiles 1/0/1, 1/1/1, 1/0/0, 1/1/0 (y counted from the south)
		assertQuadrants(image(SAT, 512, 512), 0x00a000, 0x0000dc, 0xdcdc00, 0x00c8c8);
	}

	@Test
	public void tileMapShpIndexAndNorthToSouthLayers() throws Exception {
		assertQuadrants(image(SAT.replace("sat", "roadmap"), 512, 512), 0x96ff96, 0xff96ff, 0xffc896, 0x96c8ff);
		// jpg tiles named in an index shapefile
		assertQuadrants(image(SAT.replace("sat", "ortho"), 512, 512), 0x006400, 0x000064, 0xc800c8, 0x643200);
		// the sat files read with y counted from the north
		assertQuadrants(image(SAT.replace("sat", "satns"), 512, 512), 0xdcdc00, 0x00c8c8, 0x00a000, 0x0000dc);
	}

	@Test
	public void overlayDrawsRoadsOnTheTiles() throws Exception {
		BufferedImage image = image(SAT + "&overlay=roads", 512, 512);
		assertQuadrants(image, 0x00a000, 0x0000dc, 0xdcdc00, 0x00c8c8);
		// Red road pixels on top of the tiles.
		assertColor(image, 128, 384, 0xff0000);
		assertColor(image, 300, 162, 0xff0000);
		// the same box in EPSG:4162: the tiles are still drawn under the roads
		image = image("/W3D?dataType=1&layers=sat&value=1&xlo=124.848244238&ylo=33.47448658&xhi=124.859027445"
				+ "&yhi=33.483904274&srs=EPSG:4162&overlay=roads", 512, 512);
		// Opaque at a pixel off the roads, so a tile was drawn there.
		assertEquals(255, new Color(image.getRGB(400, 400), true).getAlpha());
	}

	@Test
	public void overlayStyleNamingAnIntegerAttributeDraws() throws Exception {
		// the streets style names the integer SYMBOL as its semantic type; its line runs at y 200
		assertColor(image(SAT + "&overlay=streets", 512, 512), 256, 412, 0x0000ff);
	}

	@Test
	public void overlayStrokeWithAGraphicFill() throws Exception {
		assertColor(image(SAT + "&overlay=roads_graphic", 512, 512), 128, 384, 0x00ff00);
		// the building, filled inside its outline
		assertColor(image(SAT + "&overlay=bldg_graphic", 512, 512), 115, 397, 0x0000ff);
	}

	@Test
	public void overlayRuleScaleOfABoxWiderThanTheImage() throws Exception {
		// 1024 x 512 in 512 x 512 pixels: y widened to -256..768, 2 units a pixel, scale 1:7143
		BufferedImage image = image(SAT.replace("yhi=1024", "yhi=512") + "&overlay=roads_small", 512, 512);
		assertColor(image, 128, 256, 0x0000ff);
	}

	@Test
	public void overlayLabelWithoutPlacementAtItsPoint() throws Exception {
		// "Jeju Port" at 150,120, the centre of the image
		BufferedImage image = image("/W3D?dataType=1&value=1&xlo=125&ylo=95&xhi=175&yhi=145&overlay=places_label",
				512, 512);
		int dark = 0;
		// A 112 by 32 window around the image centre (256, 256).
		for (int y = 240; y < 272; y++) {
			for (int x = 200; x < 312; x++) {
				Color c = new Color(image.getRGB(x, y), true);
				// Dark means opaque with a channel sum under 150.
				dark += c.getAlpha() == 255 && c.getRed() + c.getGreen() + c.getBlue() < 150 ? 1 : 0;
			}
		}
		assertTrue("label pixels near its point: " + dark, dark > 20);
	}
}
