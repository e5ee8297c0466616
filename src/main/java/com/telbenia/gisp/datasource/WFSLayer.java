/*
 * Defines a GeoLayer whose request methods are placeholders. The limited getFeature, both envelope
 * queries, capabilities, description, locking, transactions and getFeatureType return null, and
 * wmsGetCapabilities does nothing. getFeature(query) forwards to the two-argument overload with a
 * limit of 1000 and so also yields null. accept hands the layer to a MapVisitor.
 */
package com.telbenia.gisp.datasource;

import com.telbenia.common.cfg.objectserver.layer.LayerInfo;
import com.telbenia.common.uGEonException;
import com.telbenia.gisp.datasource.util.FeatureMemberInfo;
import com.telbenia.gisp.wms.MapVisitor;
import com.vividsolutions.jts.geom.Envelope;

import java.util.List;

import net.opengis.wfs.DeleteElementType;
import net.opengis.wfs.LockType;
import net.opengis.wfs.QueryType;
import net.opengis.wfs.UpdateElementType;
import net.opengis.wms.LayerDocument;

import org.apache.xmlbeans.XmlException;
import org.opengis.feature.simple.SimpleFeatureType;
import org.w3c.dom.Node;

public class WFSLayer extends GeoLayer {
	public WFSLayer(LayerInfo layer) {
		super(layer);
	}

	/*
	 * GetCapabilities Method
	 */
	@Override
	public void wmsGetCapabilities(String sNamespace, LayerDocument.Layer layer)
			throws uGEonException {
	}

	@Override
	public String wfsGetCapabilities(String sNamespace) throws uGEonException {
		return null;
	}

	/*
	 * Describefeaturetype Method
	 */
	@Override
	public String DescribeFeatureType(String sNamespace) throws uGEonException {
		return null;
	}

	/*
	 * getFeature method
	 */
	@Override
	public FeatureMemberInfo getFeature(QueryType query) throws uGEonException {
		final int defaultFeature = 1000;
		// The default limit of 1000 reaches the two-argument overload, which ignores it and
		// returns null.
		return this.getFeature(query,defaultFeature);
	}

	@Override
	public FeatureMemberInfo getFeature(QueryType query, int maxFeature)
			throws uGEonException {
		return null;
	}

	/*
	 * query by envelope
	 */
	@Override
	public List queryByEnvelope2Clip(Envelope env) throws uGEonException {
		return null;
	}

	/**
	 * Callers get null here, not an empty list, so they must check before iterating.
	 */
	@Override
	public List queryByEnvelope(Envelope env) throws uGEonException {
		return null;
	}

	@Override
	public void accept(MapVisitor v) throws uGEonException {
		// Overload resolution picks the MapVisitor.visit variant for WFSLayer.
		v.visit(this);
	}

	/*
	 * LockFeature Method
	 */
	@Override
	public String getLock(LockType query) throws uGEonException {
		return null;
	}

	/*
	 * Transaction Method
	 */
	@Override
	public String Transanction_insert(Node query , String tablename) throws XmlException {
		return null;
	}

	@Override
	public String Transanction_update(UpdateElementType query)
			throws XmlException {
		return null;
	}

	@Override
	public String Transanction_delete(DeleteElementType query)
			throws XmlException {
		return null;
	}

	@Override
	public SimpleFeatureType getFeatureType() throws uGEonException {
		return null;
	}
}
