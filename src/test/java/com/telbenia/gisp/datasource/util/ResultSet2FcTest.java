package com.telbenia.gisp.datasource.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.opengis.feature.simple.SimpleFeature;

import com.telbenia.WebApp;
import com.telbenia.common.db.DBConnection;
import com.vividsolutions.jts.geom.Envelope;

import net.opengis.wfs.QueryType;

public class ResultSet2FcTest {

	/** The features of the query as layer poi, through reader 0 getFeatureMembers, 1 getFeatureMembersSDO() or 2 getFeatureMembersSDO(query). */
	private static FeatureMemberInfo read(String sql, int reader) throws Exception {
		DBConnection db = new DBConnection();
		try {
			ResultSet2Fc fc = new ResultSet2Fc();
			fc.setLayerName("poi");
			fc.setResultSet(db.createStatement().executeQuery(sql));
			return reader == 0 ? fc.getFeatureMembers() : reader == 1 ? fc.getFeatureMembersSDO()
					: fc.getFeatureMembersSDO(QueryType.Factory.newInstance());
		} finally {
			db.close();
		}
	}

	/** The points of g_poi with the geometry of poi 2 NULL, through each reader (the query names no property). */
	@Test
	public void rowsWithoutGeometryAreKept() throws Exception {
		WebApp.url("/"); // loads the example home
		for (int reader = 0; reader < 3; reader++) {
			FeatureMemberInfo fm = read("select * from (select gid as id_bgm, if(gid = 2, null, wkb_geometry) as geom from g_poi) p order by id_bgm", reader);
			List<String> features = new ArrayList<String>();
			for (Object f : fm.getFeatures())
				features.add(((SimpleFeature) f).getID() + " " + ((SimpleFeature) f).getDefaultGeometry());
			assertEquals(Arrays.asList("poi.1 POINT (126.5312 33.4996)", "poi.2 null", "poi.3 POINT (126.493 33.5066)"), features);
			assertEquals(new Envelope(126.493, 126.5312, 33.4996, 33.5066), fm.getEnvelope());
		}
	}

	/** A TIMESTAMP and a REAL (float) column beside the geometry are attributes, through each reader. */
	@Test
	public void columnsOfUnlistedTypesAreAttributes() throws Exception {
		WebApp.url("/"); // loads the example home
		for (int reader = 0; reader < 3; reader++) {
			SimpleFeature f = (SimpleFeature) read("select * from (select gid as id_bgm, timestamp('2024-01-02 03:04:05') as t,"
					+ " cast(gid as float) as f, wkb_geometry as geom from g_poi where gid = 1) p", reader).getFeatures().get(0);
			assertEquals("POINT (126.5312 33.4996) 2024-01-02 03:04:05 1", f.getDefaultGeometry() + " " + f.getAttribute("t") + " " + f.getAttribute("f"));
		}
	}
}
