package com.telbenia.gisp.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

import com.telbenia.WebApp;
import com.telbenia.common.cfg.objectserver.ConfigManager;

import net.opengis.ogc.FilterDocument;
import org.apache.xmlbeans.XmlObject;

import net.opengis.wfs.DeleteDocument;
import net.opengis.wfs.QueryType;
import net.opengis.wfs.UpdateDocument;

public class ShpLayerTest {

	/** GetFeature on the two roads of the shapefile: a filter of logical operators only, and a maximum count. */
	@Test
	public void logicalFilterAndMaximumFeatureCount() throws Exception {
		WebApp.url("/"); // loads the example home
		ShpLayer layer = new ShpLayer(ConfigManager.getInstance().getBaseConfig().getLayer("roads"));
		QueryType query = QueryType.Factory.newInstance();
		query.setTypeName(Arrays.asList("roads"));
		query.setFilter(FilterDocument.Factory.parse("<Filter xmlns=\"http://www.opengis.net/ogc\"><Or>"
				+ "<PropertyIsEqualTo><PropertyName>ID</PropertyName><Literal>1</Literal></PropertyIsEqualTo>"
				+ "<PropertyIsEqualTo><PropertyName>ID</PropertyName><Literal>2</Literal></PropertyIsEqualTo></Or></Filter>").getFilter());

		assertEquals(2, layer.getFeature(query, -1).getFeatures().size());
		assertEquals(1, layer.getFeature(query, 1).getFeatures().size());
	}

	/**
	 * A WFS update and delete on the Kairos layer roads_kairos, whose table roads has no objectid column, and an insert of a
	 * column it does not have: the SQL error is a failure, not an empty success.
	 */
	@Test
	public void kairosTransactionSqlErrorIsAFailure() throws Exception {
		WebApp.url("/"); // loads the example home
		KairosLayer layer = new KairosLayer(ConfigManager.getInstance().getBaseConfig().getLayer("roads_kairos"));
		String filter = "<ogc:Filter xmlns:ogc=\"http://www.opengis.net/ogc\"><ogc:PropertyIsEqualTo><ogc:PropertyName>gid</ogc:PropertyName>"
				+ "<ogc:Literal>1</ogc:Literal></ogc:PropertyIsEqualTo></ogc:Filter>";
		assertNull(layer.Transanction_update(UpdateDocument.Factory.parse("<wfs:Update xmlns:wfs=\"http://www.opengis.net/wfs\" typeName=\"roads_kairos\">"
				+ "<wfs:Property><wfs:Name>name</wfs:Name><wfs:Value>Jungang-ro</wfs:Value></wfs:Property>" + filter + "</wfs:Update>").getUpdate()));
		assertNull(layer.Transanction_delete(DeleteDocument.Factory.parse("<wfs:Delete xmlns:wfs=\"http://www.opengis.net/wfs\" typeName=\"roads_kairos\">"
				+ filter + "</wfs:Delete>").getDelete()));
		assertNull(layer.Transanction_insert(XmlObject.Factory.parse("<roads_kairos><nosuch>1</nosuch></roads_kairos>").getDomNode().getFirstChild(), "roads"));
	}
}
