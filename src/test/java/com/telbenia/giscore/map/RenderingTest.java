/*
 * Covers polygon rendering, rule filter evaluation and the map extent's resolution.
 * PolygonRenderer is built for one feature whose geometry collection mixes squares with a point.
 * It is painted twice onto fresh 100 x 100 images over a 0..100 extent, and single pixels are
 * checked for the fill colour. FeatureFilter runs on one feature per call to show which filters
 * pick it and which, since they cannot be judged, pick nothing. GeoExtent is built for an extent
 * not shaped like its window and checked through getMapUnitsPerPixel, toWorldD and set.
 */
package com.telbenia.giscore.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.image.BufferedImage;

import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.junit.Test;

import com.telbenia.gisp.util.FeatureFilter;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Polygon;

import net.opengis.ogc.FilterDocument;
import net.opengis.se.PolygonSymbolizerDocument;

public class RenderingTest {

	private static final GeometryFactory GF = new GeometryFactory();

	/** The square x..x+10, y..y+10. */
	private static Polygon square(double x, double y) {
		// The ring repeats its first corner so that the linear ring is closed.
		return GF.createPolygon(GF.createLinearRing(new Coordinate[] { new Coordinate(x, y), new Coordinate(x + 10, y),
				new Coordinate(x + 10, y + 10), new Coordinate(x, y + 10), new Coordinate(x, y) }), null);
	}

	@Test
	public void polygonsOfACollectionAndTheirCopiesOnEveryPaint() throws Exception {
		SimpleFeatureTypeBuilder type = new SimpleFeatureTypeBuilder();
		type.add("the_geom", Geometry.class);
		SimpleFeatureBuilder feature = new SimpleFeatureBuilder(type.buildFeatureType());
		feature.set("the_geom", GF.createGeometryCollection(new Geometry[] { square(10, 10),
				GF.createPoint(new Coordinate(50, 50)), square(70, 70) }));
		PolygonRenderer renderer = new PolygonRenderer(feature.buildFeature("1"), PolygonSymbolizerDocument.Factory.parse(
				"<se:PolygonSymbolizer xmlns:se='http://www.opengis.net/se'><se:Fill><se:SvgParameter name='fill'>"
						+ "#0000FF</se:SvgParameter></se:Fill></se:PolygonSymbolizer>").getPolygonSymbolizer(), 0);
		BufferedImage image = null;
		// Painting twice with the same renderer checks that the first paint leaves nothing that
		// breaks the second.
		for (int i = 0; i < 2; i++) {
			image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
			// The extent 0..100 spans 100 pixels each way, so one map unit is one pixel.
			renderer.paint(image.createGraphics(), new GeoExtent(new Dimension(100, 100), new GeoRectangle(0, 0, 100, 100)));
		}
		// the polygon after the point, and the fifth copy of the first one, 8 pixels above it
		assertEquals(0xff0000ff, image.getRGB(75, 25));
		assertEquals(0xff0000ff, image.getRGB(15, 73));
	}

	/** Whether the rule filter (the inside of an ogc:Filter) picks a square at 0,0 whose NAME is name. */
	private static boolean ruleFilterPicks(String name, String filter) throws Exception {
		SimpleFeatureTypeBuilder type = new SimpleFeatureTypeBuilder();
		type.add("the_geom", Geometry.class);
		type.add("NAME", String.class);
		SimpleFeatureBuilder feature = new SimpleFeatureBuilder(type.buildFeatureType());
		feature.set("the_geom", square(0, 0));
		feature.set("NAME", name);
		return new FeatureFilter(feature.buildFeature("roads.1"), FilterDocument.Factory.parse(
				"<Filter xmlns='http://www.opengis.net/ogc'>" + filter + "</Filter>").getFilter()).filter();
	}

	@Test
	public void ruleFiltersThatCannotBeJudgedPickNoFeature() throws Exception {
		// NAME holds a string, so a greater-than comparison with 1 cannot be judged and picks
		// nothing.
		assertFalse(ruleFilterPicks("Jungang-ro", "<PropertyIsGreaterThan><PropertyName>NAME</PropertyName>"
				+ "<Literal>1</Literal></PropertyIsGreaterThan>"));
		// GCODE is not an attribute of the feature type.
		assertFalse(ruleFilterPicks("Jungang-ro", "<PropertyIsEqualTo><PropertyName>GCODE</PropertyName>"
				+ "<Literal>11</Literal></PropertyIsEqualTo>"));
		// a spatial operator without the geometry to test against
		assertFalse(ruleFilterPicks("Jungang-ro", "<Within><PropertyName>the_geom</PropertyName></Within>"));
		String like = "<PropertyIsLike wildCard='*' singleChar='?' escapeChar='!'><PropertyName>NAME</PropertyName>"
				+ "<Literal>J*</Literal></PropertyIsLike>";
		// J* with * as the wildcard matches any NAME starting with J.
		assertTrue(ruleFilterPicks("Jungang-ro", like));
		// A null NAME is not matched by the pattern.
		assertFalse(ruleFilterPicks(null, like));
	}

	@Test
	public void resolutionOfAnExtentShapedOtherThanTheWindow() {
		// 200 x 100 units in 100 x 100 pixels: y widened to 200, 2 units a pixel
		GeoExtent extent = new GeoExtent(new Dimension(100, 100), new GeoRectangle(0, 0, 200, 100));
		assertEquals(2, extent.getMapUnitsPerPixel(), 0);
		assertEquals(1 / extent.fy, extent.toWorldD(1), 0);
		// Now the extent is 100 x 200 units, taller than the window, so x is widened to 200, again
		// 2 units a pixel.
		extent.set(0, 0, 100, 200);
		assertEquals(2, extent.getMapUnitsPerPixel(), 0);
	}
}
