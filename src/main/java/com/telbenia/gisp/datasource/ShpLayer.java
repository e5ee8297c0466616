/*
 * Serves WFS GetFeature and map envelope queries from features that FeatureContainer holds for the
 * layer described by layerInfo. getFeature(query) forwards to the two-argument overload with a
 * limit of 1000. That overload passes the query through convCoord, reads its filter box with
 * getEnvelope, copies the matching features and wraps them in a FeatureMemberInfo set to convert
 * between layerInfo's SRS and srcSrs. queryByEnvelope and queryByEnvelope2Clip turn an Envelope
 * into a geometry, fetch candidate features by its bounds, and run applyGeoACInfo and convCoord
 * over the result, the clipping variant first cutting each geometry to the query area.
 */
package com.telbenia.gisp.datasource;

import com.telbenia.common.cfg.objectserver.layer.LayerInfo;
import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;
import com.telbenia.common.uGEonException;
import com.telbenia.gisp.datasource.util.FeatureMemberInfo;
import com.telbenia.gisp.feature.RenderingFeature;
import com.telbenia.gisp.wms.MapVisitor;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import net.opengis.gml.CoordinatesType;
import net.opengis.gml.DirectPositionType;
import net.opengis.gml.EnvelopeType;
import net.opengis.ogc.BBOXType;
import net.opengis.ogc.BinarySpatialOpType;
import net.opengis.ogc.FilterType;
import net.opengis.ogc.SpatialOpsType;
import net.opengis.wfs.DeleteElementType;
import net.opengis.wfs.LockType;
import net.opengis.wfs.QueryType;
import net.opengis.wfs.UpdateElementType;
import net.opengis.wms.LayerDocument;

import org.apache.xmlbeans.XmlException;
import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.w3c.dom.Node;

public class ShpLayer extends GeoLayer {
	protected final Logger log = LoggerFactory.getLogger(getClass());

	public ShpLayer (LayerInfo layer) {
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
		// A query with no explicit limit is served with at most 1000 features; the two-argument
		// overload treats 0 or below as no limit.
		final int defaultFeature = 1000;
		return this.getFeature(query,defaultFeature);
	}

	/**
	 * Reads the query filter's bounding box into a JTS Envelope, or returns null when the filter
	 * yields no box; getFeature passes the result to FeatureContainer.getFeatures as queryEnv.
	 */
	private Envelope getEnvelope(QueryType query) throws uGEonException {
		Envelope envelope = null;
		EnvelopeType env = null;

		try {
			// A missing filter, or one with neither spatial nor logical operators (the final
			// else), means no spatial restriction, so null is returned.
			if (!query.isSetFilter()) {
				return null;
			}

			FilterType filter = query.getFilter();

			if (filter.isSetSpatialOps() || filter.isSetLogicOps()) {
				SpatialOpsType spOps = null;

				if (filter.isSetSpatialOps()) {
					spOps = filter.getSpatialOps();

					// A binary spatial operator gives its box as an envelope; if it carries a
					// general geometry instead, no box is derived. A BBOX operator supplies its
					// envelope directly, and any other spatial operator type returns null.
					if (spOps instanceof BinarySpatialOpType) {
						BinarySpatialOpType binaryOps = (BinarySpatialOpType) spOps;

						if (binaryOps.isSetEnvelope()) {
							env = binaryOps.getEnvelope();
						} else if (binaryOps.isSetGeometry()) {
							return null;
						}
					} else if (spOps instanceof BBOXType) {
						BBOXType box = (BBOXType) spOps;
						env = box.getEnvelope();
					} else {
						return null;
					}
				}

				// only logical operators, or a binary operator without envelope or geometry: no envelope
				if (env == null) {
					return null;
				}

				// In the corner form the first two values of each corner are x and y, cast to
				// Double, so a corner with fewer than two numbers throws and is reported as error
				// 1101. The JTS constructor takes x1, x2, y1, y2, hence the argument order below.
				if (env.isSetLowerCorner()) {
					DirectPositionType lowPos = env.getLowerCorner();
					DirectPositionType highPos = env.getUpperCorner();

					double xlo = ((Double) lowPos.getListValue().get(0))
							.doubleValue();
					double ylo = ((Double) lowPos.getListValue().get(1))
							.doubleValue();
					double xhi = ((Double) highPos.getListValue().get(0))
							.doubleValue();
					double yhi = ((Double) highPos.getListValue().get(1))
							.doubleValue();

					envelope = new Envelope(xlo, xhi, ylo, yhi);
				} else if (env.isSetCoordinates()) {
					CoordinatesType coords = env.getCoordinates();

					String decimal = coords.getDecimal();
					String cs = coords.getCs();
					String ts = coords.getTs();

					// Absent separators fall back to the GML defaults: a comma between the parts
					// of a tuple and a space between tuples.
					if (decimal == null) {
						decimal = ".";
					}

					if (cs == null) {
						cs = ",";
					}

					if (ts == null) {
						ts = " ";
					}

					String sCoords = coords.getStringValue();
					double xlo = 0.0D;
					double ylo = 0.0D;
					double xhi = 0.0D;
					double yhi = 0.0D;

					// The text is split into tuples on ts and each tuple on cs. The first tuple
					// gives the lower corner, the second the upper, and later tuples are ignored.
					// For "1,2 3,4" the box is x 1 to 3, y 2 to 4; with only one tuple the upper
					// corner stays 0,0.
					StringTokenizer tsToken = new StringTokenizer(sCoords, ts);
					StringBuffer sbPoints = new StringBuffer();

					int tsCount = tsToken.countTokens();

					for (int i = 0; i < tsCount; i++) {
						String sCoord = tsToken.nextToken();
						sCoord = sCoord.trim();

						if (sCoord.length() < 1) {
							continue;
						}

						StringTokenizer csToken = new StringTokenizer(sCoord,
								cs);

						if (i == 0) {
							for (int j = 0; j < csToken.countTokens(); j++) {
								xlo = Double.parseDouble(csToken.nextToken());
								ylo = Double.parseDouble(csToken.nextToken());
							}
						} else if (i == 1) {
							for (int j = 0; j < csToken.countTokens(); j++) {
								xhi = Double.parseDouble(csToken.nextToken());
								yhi = Double.parseDouble(csToken.nextToken());
							}
						}
					}

					envelope = new Envelope(xlo, xhi, ylo, yhi);
				}
			} else {
				return null;
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			throw new uGEonException("1101", e.getMessage(), e);
		}

		return envelope;
	}

	@Override
	public FeatureMemberInfo getFeature(QueryType query, int maxFeature)
			throws uGEonException {
		long stime = System.currentTimeMillis();

		// convCoord runs on the query before getEnvelope, so the box is read from the query as
		// convCoord leaves it.
		convCoord(query);

		Envelope queryEnv = getEnvelope(query);

		FeatureContainer fc = FeatureContainer.getInstance();
		List featureList = fc.getFeatures(this.layerInfo, queryEnv);
		// FeatureMemberInfo converts the geometries in place, so it gets copies of the features
		// cached for the shapefile, not the cached ones; at most maxFeature of them when it is above 0.
		if (featureList != null) {
			List copies = new ArrayList();
			// Example: 2500 hits with maxFeature 1000 give 1000 copies; with maxFeature 0 all 2500
			// are copied.
			for (int i = 0; i < featureList.size() && (maxFeature <= 0 || i < maxFeature); i++) {
				SimpleFeature origin = (SimpleFeature) featureList.get(i);
				SimpleFeatureType fType = origin.getFeatureType();
				SimpleFeatureBuilder builder = new SimpleFeatureBuilder(fType);
				for (int j = 0; j < fType.getAttributeCount(); j++) {
					String name = fType.getType(j).getName().getLocalPart();
					Object oAttr = origin.getAttribute(name);
					// Only geometry attributes are cloned; other attribute values are shared with
					// the original feature, and buildFeature keeps the original feature ID.
					builder.set(name, oAttr instanceof Geometry ? ((Geometry) oAttr).clone() : oAttr);
				}
				copies.add(builder.buildFeature(origin.getID()));
			}
			featureList = copies;
		}

		FeatureMemberInfo fm = new FeatureMemberInfo();
		fm.setLayerInfo(this.layerInfo);
		// A null featureList from the container is passed to setFeatures unchanged.
		fm.setConversionSrs(this.layerInfo.getSrs(), this.srcSrs);
		fm.setFeatures(featureList);

		return fm;
	}

	/*
	 * query by envelope
	 */
	@Override
	public List queryByEnvelope2Clip(Envelope env) throws uGEonException {
		long stime = System.currentTimeMillis();
		// The query envelope becomes a geometry and goes through convCoord. Its own bounds select
		// candidate features, and each candidate's geometry is then replaced by its intersection
		// with that geometry. The features changed here are the objects getObjectFeature returned.
		GeometryFactory geomFactory = new GeometryFactory();
		Geometry geom = geomFactory.toGeometry(env);
		convCoord(geom);

		FeatureContainer fc = FeatureContainer.getInstance();
		List featureList = fc.getObjectFeature(this.layerInfo, geom
				.getEnvelopeInternal());
		for (int i = 0; i < featureList.size(); i++) {
			RenderingFeature feature = (RenderingFeature) featureList.get(i);
			Geometry geomIntersection = geom.intersection(feature.getGeometry());
			// An empty intersection is only logged with both geometries. The feature stays in the
			// list with the empty geometry.
			if (geomIntersection.toString().startsWith(
					"GEOMETRYCOLLECTION EMPTY")) {
				log.info("feature.getGeometry() = "+feature.getGeometry().toString());
				log.info("intersection Geometry = "+geomIntersection.toString());
			}
			feature.setGeometry(geomIntersection);
		}
		// After clipping, applyGeoACInfo and then convCoord run over the whole list, the same
		// steps and order as in queryByEnvelope.
		applyGeoACInfo(featureList);
		convCoord(featureList);
		// Logs the layer name, the milliseconds since stime and the number of features returned.
		log.info(this.layerInfo.getLayerName() + " 레이어"+ " queryByEnvelope2Clip Time = "+ (System.currentTimeMillis() - stime) + " 개수 = "+featureList.size());
		return featureList;
	}

	@Override
	public List queryByEnvelope(Envelope env) throws uGEonException {
		long stime = System.currentTimeMillis();
		GeometryFactory geomFactory = new GeometryFactory();
		// Selection as in queryByEnvelope2Clip, but geometries are returned whole, including any
		// parts outside the query box.
		Geometry geom = geomFactory.toGeometry(env);
		convCoord(geom);

		FeatureContainer fc = FeatureContainer.getInstance();
		List featureList = fc.getObjectFeature(this.layerInfo, geom
				.getEnvelopeInternal());
		applyGeoACInfo(featureList);
		convCoord(featureList);
		return featureList;
	}

	@Override
	public void accept(MapVisitor v) throws uGEonException {
		// Overload resolution picks the MapVisitor.visit variant for ShpLayer, so the visitor can
		// treat shapefile layers specifically.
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

	/*
	 * Get Feature Type
	 */
	@Override
	public SimpleFeatureType getFeatureType() throws uGEonException {
		// Callers get no SimpleFeatureType from this layer, and the capabilities, lock and
		// transaction methods above likewise return null or do nothing.
		return null;
	}

	
	
}
