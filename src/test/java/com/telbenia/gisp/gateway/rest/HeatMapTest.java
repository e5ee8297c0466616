package com.telbenia.gisp.gateway.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.Test;

import com.telbenia.WebApp;

public class HeatMapTest {

	/**
	 * Base64 may hold +, / and =, so it is URL-encoded as well.
	 */
	private static String b64(String s) throws Exception {
		return URLEncoder.encode(Base64.getEncoder().encodeToString(s.getBytes("UTF-8")), "UTF-8");
	}

	private static WebApp.Reply heatMap(String bbox, String more) throws Exception {
		// layer and output are given already encoded.
		WebApp.Reply reply = WebApp.get("/HeatMap?layer=cG9p&output=Yi53a2JfZ2VvbWV0cnk=&bbox=" + b64(bbox) + more);
		assertEquals(200, reply.status);
		return reply;
	}

	private static int alpha(BufferedImage image, int x, int y) {
		// The top byte of ARGB; the unsigned shift keeps it in 0..255.
		return image.getRGB(x, y) >>> 24;
	}

	@Test
	public void drawsTheSamplePointsAsPngOrJpeg() throws Exception {
		// 126.40,33.20,126.60,33.55 on 512x512 (x widened to 126.325..126.675): City Hall near
		// pixel (301, 74), Airport (245, 63), Seogwipo Port (346, 454)
		WebApp.Reply png = heatMap("126.40,33.20,126.60,33.55", "");
		assertEquals("image/png", png.header("Content-Type"));
		// The max header holds at least one point's weight.
		assertTrue(Integer.parseInt(png.header("max")) >= 1);
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(png.body));
		assertEquals(512, image.getWidth());
		assertNotEquals(0, alpha(image, 301, 74));
		assertNotEquals(0, alpha(image, 245, 63));
		assertNotEquals(0, alpha(image, 346, 454));
		// A pixel far from every point stays fully transparent.
		assertEquals(0, alpha(image, 100, 300));

		// filter a.cnt >= 3 leaves out Seogwipo Port (cnt 2)
		image = ImageIO.read(new ByteArrayInputStream(heatMap("126.40,33.20,126.60,33.55",
				"&filter=" + b64("a.cnt >= 3")).body));
		assertNotEquals(0, alpha(image, 301, 74));
		assertEquals(0, alpha(image, 346, 454));

		// jpg, with Seogwipo Port on the bottom edge of a 500x500 image (a multiple of the 5-pixel grid)
		WebApp.Reply jpg = heatMap("126.40,33.2394,126.60,33.55", "&format=" + b64("jpg") + "&size=" + b64("500,500"));
		assertEquals("image/jpeg", jpg.header("Content-Type"));
		image = ImageIO.read(new ByteArrayInputStream(jpg.body));
		assertEquals(500, image.getHeight());
	}

	@Test
	public void aSpotOnTheLeftEdgeReachesTheFirstColumn() throws Exception {
		// a square bbox with City Hall 3 pixels from the left edge, at row 257
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(heatMap("126.53,33.40,126.73,33.60", "").body));
		assertNotEquals(0, alpha(image, 1, 257));
		// Column 0 must be reached too, not only columns inside the image.
		assertNotEquals(0, alpha(image, 0, 257));
	}
}
