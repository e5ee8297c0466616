/*
 * Drives the ConvCoord endpoint through WebApp.request. convert builds a CoordConv XML body naming
 * the source and target systems, one pos element per point, then posts it and scrapes the x y
 * pairs back out of the reply. The tests compare a point's results with reference values within
 * tolerances and check a round trip through LLB. They also check that an unknown target system
 * answers status 200 with an empty body.
 */
package com.telbenia.gisp.gateway.rest;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.telbenia.WebApp;

public class ConvCoordTest {

	/** The x y pairs of the reply's pos elements, flattened. */
	private static double[] convert(String src, String dst, String... pos) throws Exception {
		StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><CoordConv><SrcCRS>" + src
				+ "</SrcCRS><DstCRS>" + dst + "</DstCRS><Input>");
		for (String p : pos) {
			body.append("<pos>").append(p).append("</pos>");
		}
		body.append("</Input></CoordConv>");
		WebApp.Reply reply = WebApp.request("/ConvCoord", "text/xml", body.toString().getBytes(StandardCharsets.UTF_8));
		assertEquals(200, reply.status);
		String xml = new String(reply.body, StandardCharsets.UTF_8);
		// Each pos element of the reply must hold exactly two space-separated tokens; the matches
		// are read in order into xy.
		Matcher m = Pattern.compile("<pos>(\\S+) (\\S+)</pos>").matcher(xml);
		double[] xy = new double[pos.length * 2];
		int n = 0;
		while (m.find()) {
			xy[n++] = Double.parseDouble(m.group(1));
			xy[n++] = Double.parseDouble(m.group(2));
		}
		// The message is the whole reply, so a reply with fewer pairs than were sent shows what
		// came back. A reply with more pairs ends in an index error inside the loop, before this
		// check.
		assertEquals(xml, xy.length, n);
		return xy;
	}

	@Test
	public void convertsWgs84ToUtmkAndKorean1985WithTheDatumShift() throws Exception {
		// PROJ: 906949.38 1500132.01; the UTMK origin (38N 127.5E) is 1000000 2000000
		double[] utmk = convert("LLW", "utmk", "33.488987 126.498368", "38 127.5");
		assertEquals(906949.38, utmk[0], 1);
		assertEquals(1500132.01, utmk[1], 1);
		assertEquals(1000000, utmk[2], 1e-3);
		assertEquals(2000000, utmk[3], 1e-3);

		// PROJ: 153573.083 -713.160 (without the Korean 1985 shift about 400 m off)
		double[] tmm = convert("LLW", "TMM", "33.488987 126.498368");
		assertEquals(153573.083, tmm[0], 0.5);
		assertEquals(-713.160, tmm[1], 0.5);

		// via Korean 1985 lon/lat (the old code EPSG:61626405) to the same place
		double[] llb = convert("LLW", "LLB", "33.488987 126.498368");
		// The two LLB values of the reply are passed back swapped, into the order the LLW input
		// used. The result must reach the same TMM point as the direct conversion.
		double[] tmmViaLlb = convert("LLB", "TMM", llb[1] + " " + llb[0]);
		assertEquals(153573.083, tmmViaLlb[0], 0.5);
		assertEquals(-713.160, tmmViaLlb[1], 0.5);
	}

	@Test
	public void unknownSystemAnswersAnEmptyBody() throws Exception {
		String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><CoordConv><SrcCRS>LLW</SrcCRS><DstCRS>EPSG:999999</DstCRS>"
				+ "<Input><pos>33.488987 126.498368</pos></Input></CoordConv>";
		WebApp.Reply reply = WebApp.request("/ConvCoord", "text/xml", body.getBytes(StandardCharsets.UTF_8));
		assertEquals(200, reply.status);
		// An unknown code gives no error status; it shows only as a zero-length body.
		assertEquals(0, reply.body.length);
	}
}
