package com.telbenia.gisp.datasource.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.telbenia.WebApp;
import com.telbenia.common.db.DBConnection;
import com.telbenia.common.uGEonException;
import com.vividsolutions.jts.io.WKBReader;

import net.opengis.ogc.FilterDocument;
import net.opengis.wfs.QueryType;

public class Query2SqlTest {

	/** The query of a KML request on the Kairos layer roads_kairos, as KairosLayer.rebuildQuery leaves it. */
	@Test
	public void kairosSelectListCarriesTheGeometryExpression() throws Exception {
		WebApp.url("/"); // loads the example home
		QueryType query = QueryType.Factory.newInstance();
		query.setTypeName(Arrays.asList("roads_kairos"));
		query.setFilter(FilterDocument.Factory.parse("<Filter xmlns=\"http://www.opengis.net/ogc\" xmlns:gml=\"http://www.opengis.net/gml\">"
				+ "<BBOX><PropertyName>geom</PropertyName><gml:Envelope><gml:lowerCorner>0.0 0.0</gml:lowerCorner>"
				+ "<gml:upperCorner>300.0 300.0</gml:upperCorner></gml:Envelope></BBOX></Filter>").getFilter());
		for (String name : new String[] { "gid", "sym", "name", "st_asbinary(geom) as geom" })
			query.addPropertyName(name);

		DBConnection db = new DBConnection();
		try {
			ResultSet rset = db.createStatement().executeQuery(Query2Sql.query2KairosSql(query, -1));
			assertTrue(rset.next());
			assertEquals("1 11 Jungang-ro MULTILINESTRING ((0 0, 512 512, 1024 1024))", rset.getInt("gid") + " " + rset.getInt("sym")
					+ " " + rset.getString("name") + " " + new WKBReader().read(rset.getBytes("geom")));
			assertFalse(rset.next());
		} finally {
			db.close();
		}

		query.setPropertyNameArray(3, "st_asbinary(geom) from roads; select (1) as geom");
		try {
			Query2Sql.query2KairosSql(query, -1);
			fail();
		} catch (uGEonException e) {
			assertTrue(e.getMessage().startsWith("Invalid property name"));
		}
	}

	/** The select list of an SDO query, as SDOLayer.rebuildQuery leaves it, carries the geometry expression. */
	@Test
	public void sdoSelectListCarriesTheGeometryExpression() throws Exception {
		assertEquals(" f.NAME,(f.GEOM.GET_WKB()) as geom ", Query2Sql.property2SqlSDO(new String[] { "NAME", "(f.GEOM.GET_WKB()) as geom" }));
	}

	/**
	 * Filters the SQL cannot hold are refused, not written into the WHERE clause or dropped (a dropped filter would
	 * make a WFS delete take every row): a property name with a space, PropertyIsBetween and Not.
	 */
	@Test
	public void filtersTheSqlCannotHoldAreRefused() throws Exception {
		String[] filters = { "<PropertyIsEqualTo><PropertyName>road name</PropertyName><Literal>Jungang-ro</Literal></PropertyIsEqualTo>",
				"<PropertyIsBetween><PropertyName>gid</PropertyName><LowerBoundary><Literal>1</Literal></LowerBoundary>"
						+ "<UpperBoundary><Literal>2</Literal></UpperBoundary></PropertyIsBetween>",
				"<Not><PropertyIsEqualTo><PropertyName>gid</PropertyName><Literal>1</Literal></PropertyIsEqualTo></Not>" };
		for (String filter : filters) {
			try {
				Query2Sql.filter2SqlKairos(FilterDocument.Factory.parse("<Filter xmlns=\"http://www.opengis.net/ogc\">" + filter + "</Filter>").getFilter());
				fail(filter);
			} catch (uGEonException e) {
				// refused
			}
		}
	}

	/** The gid of the roads_kairos rows the filter (inside the ogc Filter element) selects, by query2KairosSql on the example DB. */
	private static List<Integer> kairosGids(String filter) throws Exception {
		WebApp.url("/"); // loads the example home
		QueryType query = QueryType.Factory.newInstance();
		query.setTypeName(Arrays.asList("roads_kairos"));
		query.setFilter(FilterDocument.Factory.parse("<Filter xmlns=\"http://www.opengis.net/ogc\" xmlns:gml=\"http://www.opengis.net/gml\">"
				+ filter + "</Filter>").getFilter());
		query.addPropertyName("gid");
		List<Integer> gids = new ArrayList<Integer>();
		DBConnection db = new DBConnection();
		try {
			ResultSet rset = db.createStatement().executeQuery(Query2Sql.query2KairosSql(query, -1) + " order by gid");
			while (rset.next())
				gids.add(rset.getInt("gid"));
		} finally {
			db.close();
		}
		return gids;
	}

	/** DWithin and Beyond call the distance function: road 1 passes about 7 from (0 10), road 2 about 697. */
	@Test
	public void distanceFiltersSelectByDistance() throws Exception {
		String point = "<PropertyName>geom</PropertyName><gml:Point><gml:coordinates>0,10</gml:coordinates></gml:Point><Distance units=\"m\">100</Distance>";
		assertEquals(Arrays.asList(1), kairosGids("<DWithin>" + point + "</DWithin>"));
		assertEquals(Arrays.asList(2), kairosGids("<Beyond>" + point + "</Beyond>"));
	}

	/** PropertyIsLike takes the request's wildCard and singleChar as SQL's % and _. */
	@Test
	public void likeTranslatesTheRequestWildcards() throws Exception {
		String like = "<PropertyIsLike wildCard=\"*\" singleChar=\".\" escapeChar=\"!\"><PropertyName>name</PropertyName><Literal>";
		assertEquals(Arrays.asList(1), kairosGids(like + "Jung*ro</Literal></PropertyIsLike>"));
		assertEquals(Arrays.asList(2), kairosGids(like + "Haean.ro</Literal></PropertyIsLike>"));
	}

	/** An SDO spatial filter's multi-geometry has one SDO_ELEM_INFO triplet (offset, etype, 1) per point, line or ring. */
	@Test
	public void sdoMultiGeometryElementInfoFollowsItsParts() throws Exception {
		String filter = "<Filter xmlns=\"http://www.opengis.net/ogc\" xmlns:gml=\"http://www.opengis.net/gml\"><Intersects><PropertyName>GEOM</PropertyName>"
				+ "<gml:MultiLineString><gml:lineStringMember><gml:LineString><gml:coordinates>0,0 1,1 2,2</gml:coordinates></gml:LineString></gml:lineStringMember>"
				+ "<gml:lineStringMember><gml:LineString><gml:coordinates>5,5 6,6</gml:coordinates></gml:LineString></gml:lineStringMember></gml:MultiLineString>"
				+ "</Intersects></Filter>";
		assertEquals("where SDO_RELATE(f.GEOM,SDO_GEOMETRY(2006, null, null, SDO_ELEM_INFO_ARRAY(1,2,1, 7,2,1),SDO_ORDINATE_ARRAY(0,0,1,1,2,2,5,5,6,6)),"
				+ "'mask=ANYINTERACT') = 'TRUE'", Query2Sql.filter2SqlSDO(FilterDocument.Factory.parse(filter).getFilter()));
		assertEquals("SDO_GEOMETRY(2005, null, null, SDO_ELEM_INFO_ARRAY(1,1,1, 3,1,1),SDO_ORDINATE_ARRAY(0,0,1,1))",
				Query2Sql.SDOFullWkt("MULTIPOINT((0,0),(1,1))"));
		assertEquals("SDO_GEOMETRY(2007,NULL,NULL,SDO_ELEM_INFO_ARRAY(1,1003,1, 9,2003,1, 17,1003,1),SDO_ORDINATE_ARRAY("
				+ "0,0,9,0,0,9,0,0,1,1,1,2,2,1,1,1,20,20,30,20,30,30,20,20))",
				Query2Sql.SDOFullWkt("MULTIPOLYGON(((0,0,9,0,0,9,0,0),(1,1,1,2,2,1,1,1)),((20,20,30,20,30,30,20,20)))"));
	}
}
