package com.telbenia.gisp.datasource;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import com.telbenia.WebApp;
import com.telbenia.common.cfg.objectserver.ConfigManager;

import net.opengis.ogc.FilterDocument;
import net.opengis.wfs.QueryType;

public class ShpLayerTest {

	/** GetFeature on the two roads of the shapefile: a filter of logical operators only, and a maximum count. */
	@Test
	public void logicalFilterAndMaximumFeatureCount() throws Exception {
		WebApp.url("/"); // loads the example home
		// Built straight from the configured layer, so nothing beyond the loaded home is needed.
		ShpLayer layer = new ShpLayer(ConfigManager.getInstance().getBaseConfig().getLayer("roads"));
		QueryType query = QueryType.Factory.newInstance();
		query.setTypeName(Arrays.asList("roads"));
		// Only logical and comparison operators, so the filter is decided on the ID attribute
		// alone.
		query.setFilter(FilterDocument.Factory.parse("<Filter xmlns=\"http://www.opengis.net/ogc\"><Or>"
				+ "<PropertyIsEqualTo><PropertyName>ID</PropertyName><Literal>1</Literal></PropertyIsEqualTo>"
				+ "<PropertyIsEqualTo><PropertyName>ID</PropertyName><Literal>2</Literal></PropertyIsEqualTo></Or></Filter>").getFilter());

		// With -1 both roads matching the Or come back; with 1 the count cuts the result to one
		// feature.
		assertEquals(2, layer.getFeature(query, -1).getFeatures().size());
		assertEquals(1, layer.getFeature(query, 1).getFeatures().size());
	}
}
