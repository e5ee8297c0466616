/*
 * Checks that ShpDataSource keeps indexing tiles after it has been queried. A feature type with
 * one Polygon attribute is built, one tile is inserted and found, and then a second tile is
 * inserted after that query; both must come back from the same envelope.
 */
package com.telbenia.gisp.datasource.mmds;

import static org.junit.Assert.assertEquals;

import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.junit.Test;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Polygon;

public class ShpDataSourceTest {

	/** A tile inserted after a query is stored and found like the ones before it. */
	@Test
	public void insertAfterAQuery() throws Exception {
		SimpleFeatureTypeBuilder typeBuilder = new SimpleFeatureTypeBuilder();
		typeBuilder.setName("index");
		typeBuilder.add("the_geom", Polygon.class);
		SimpleFeatureType type = typeBuilder.buildFeatureType();
		ShpDataSource ds = new ShpDataSource();

		ds.insert("index.1", tile(type, 0));
		assertEquals(1, ds.query(new Envelope(0, 1024, 0, 1024)).size());
		// The first tile covers x 0..512 and this one covers 512..1024. Both lie in the 1024 by
		// 1024 box, so the count going from 1 to 2 shows the later insert reached the index.
		ds.insert("index.2", tile(type, 512));
		assertEquals(2, ds.query(new Envelope(0, 1024, 0, 1024)).size());
	}

	private static SimpleFeature tile(SimpleFeatureType type, double x) {
		SimpleFeatureBuilder builder = new SimpleFeatureBuilder(type);
		// toGeometry turns the non-empty envelope into a rectangular polygon, which matches the
		// Polygon binding of the_geom.
		builder.set("the_geom", new GeometryFactory().toGeometry(new Envelope(x, x + 512, 0, 512)));
		return builder.buildFeature(null);
	}
}
