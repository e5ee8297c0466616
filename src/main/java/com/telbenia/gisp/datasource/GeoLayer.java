/*
 * Abstract base for the layer data sources, holding the layer configuration and the coordinate
 * system the client asked for. Subclasses implement the WMS and WFS operations and the envelope
 * queries. Shared helpers reproject queries, envelopes, geometries and feature lists between the
 * requested system and the layer's own, filter features by the layer's access-control geometries,
 * and open a database connection. srcSrs is state shared by the convCoord overloads:
 * convCoord(QueryType) or setSrcSrs must set it before the other overloads will convert anything.
 */
package com.telbenia.gisp.datasource;

import com.telbenia.common.cfg.objectserver.layer.GeoACInfo;
import com.telbenia.common.cfg.objectserver.layer.LayerInfo;
import com.telbenia.common.cfg.objectserver.layer.Object2DLayerInfo;
import com.telbenia.common.cfg.objectserver.layer.PointZLayerInfo;
import com.telbenia.common.cfg.objectserver.layer.PolygonCubeLayerInfo;
import com.telbenia.common.db.DBConnection;
import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;
import com.telbenia.common.uGEonException;
import com.telbenia.gisp.datasource.util.ConversionPointZFeatures;
import com.telbenia.gisp.datasource.util.ConversionPolyCubeFeatures;
import com.telbenia.gisp.datasource.util.ConversionQuery;
import com.telbenia.gisp.datasource.util.ConversionRenderingFeatures;
import com.telbenia.gisp.datasource.util.ConversionSimpleFeatures;
import com.telbenia.gisp.datasource.util.FeatureMemberInfo;
import com.telbenia.gisp.feature.PolyCubeFeature;
import com.telbenia.gisp.feature.RenderingFeature;
import com.telbenia.gisp.wms.MapVisitor;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;

import java.util.List;

import net.opengis.wfs.DeleteElementType;
import net.opengis.wfs.LockType;
import net.opengis.wfs.QueryType;
import net.opengis.wfs.UpdateElementType;
import net.opengis.wms.LayerDocument;

import org.apache.xmlbeans.XmlException;
import org.opengis.feature.simple.SimpleFeatureType;
import org.w3c.dom.Node;

public abstract class GeoLayer {
    /**
     * The logger is obtained for the runtime subclass rather than for GeoLayer.
     */
    final protected Logger log = LoggerFactory.getLogger(this.getClass());

    protected LayerInfo layerInfo;

    /**
     * Requested coordinate system; while it is null every convCoord overload returns without
     * converting.
     */
    protected String srcSrs = null;

    public GeoLayer(LayerInfo layer) {
        layerInfo = layer;
    }

    public LayerInfo getLayerInfo() {
        return layerInfo;
    }

    public abstract String wfsGetCapabilities(String sNamespace)
            throws uGEonException;

    public abstract void wmsGetCapabilities(String sNamespace,
            LayerDocument.Layer layer) throws uGEonException;

    public abstract String DescribeFeatureType(String sNamespace)
            throws uGEonException;

    public abstract FeatureMemberInfo getFeature(QueryType query)
            throws uGEonException;

    public abstract FeatureMemberInfo getFeature(QueryType query, int maxFeature)
            throws uGEonException;

    public abstract List queryByEnvelope(Envelope env) throws uGEonException;

    public abstract String getLock(LockType query) throws uGEonException;

    public abstract String Transanction_insert(Node query, String tablename)
            throws XmlException;

    public abstract String Transanction_update(UpdateElementType query)
            throws XmlException;

    public abstract String Transanction_delete(DeleteElementType query)
            throws XmlException;

    public abstract SimpleFeatureType getFeatureType() throws uGEonException;


    public abstract List queryByEnvelope2Clip(Envelope env)
            throws uGEonException;

    public abstract void accept(MapVisitor v) throws uGEonException;

    /**
     * Besides converting, a query that sets srsName overwrites srcSrs on this layer instance, and
     * later envelope, geometry and feature-list conversions use that value; a query without
     * srsName keeps whatever srcSrs was set before.
     */
    protected void convCoord(QueryType query) throws uGEonException {
        if (query.isSetSrsName()) {
            srcSrs = query.getSrsName();
        }
        if ((srcSrs == null) || (layerInfo.getSrs() == null)) {
            return;
        }

        // Names are compared ignoring case, so EPSG:4326 and epsg:4326 count as the same system
        // and nothing is converted.
        if (layerInfo.getSrs().compareToIgnoreCase(srcSrs) == 0) {
            return;
        }

        // Only the layer's system is passed here, unlike the other overloads, which also pass
        // srcSrs.
        ConversionQuery convQuery = new ConversionQuery(layerInfo.getSrs());
        convQuery.convCoord(query);

    }

    protected void convCoord(Envelope env) throws uGEonException {
        if ((srcSrs == null) || (layerInfo.getSrs() == null)) {
            return;
        }

        if (layerInfo.getSrs().compareToIgnoreCase(srcSrs) == 0) {
            return;
        }

        // Nothing is returned, so the caller sees the conversion only through the env object it
        // passed in.
        ConversionSimpleFeatures conv = new ConversionSimpleFeatures(srcSrs,
                layerInfo.getSrs());
        conv.convEnvelope(env);

    }

    protected void convCoord(Geometry geom) throws uGEonException {

        if ((srcSrs == null) || (layerInfo.getSrs() == null)) {
            return;
        }

        if (layerInfo.getSrs().compareToIgnoreCase(srcSrs) == 0) {
            return;
        }


        ConversionSimpleFeatures conv = new ConversionSimpleFeatures(srcSrs,
                layerInfo.getSrs());
        conv.convGeoemtry(geom);

    }

    /**
     * The converter is chosen by the type of the layer configuration; a configuration of any other
     * type leaves the list untouched.
     */
    protected void convCoord(List features) throws uGEonException {

        if ((srcSrs == null) || (layerInfo.getSrs() == null)) {
            return;
        }

        if (layerInfo.getSrs().compareToIgnoreCase(srcSrs) == 0) {
            return;
        }

        if (layerInfo instanceof Object2DLayerInfo) {
            // Here the layer's system is passed first and srcSrs second, the reverse of the
            // Envelope and Geometry overloads.
            ConversionRenderingFeatures conv = new ConversionRenderingFeatures(
                    layerInfo.getSrs(), srcSrs);
            conv.convRenderingFeatures(features);
        } else if (layerInfo instanceof PolygonCubeLayerInfo) {
            ConversionPolyCubeFeatures conv = new ConversionPolyCubeFeatures(
                    layerInfo.getSrs(), srcSrs);
            conv.convPolyCubeFeatures(features);

        } else if (layerInfo instanceof PointZLayerInfo) {
            ConversionPointZFeatures conv = new ConversionPointZFeatures(
                    layerInfo.getSrs(), srcSrs);
            conv.convPointZFeatures(features);
        }

    }

    /**
     * Sets the requested system directly, for callers that have no QueryType to pass to convCoord.
     */
    public void setSrcSrs(String srs) throws uGEonException {
        this.srcSrs = srs;
    }

    /**
     * Removes or trims features that match the layer's access-control entries, each pairing an
     * operator name with a geometry. Entries are applied in order, each to the list as the
     * previous entries left it, and the list is changed in place.
     */
    protected void applyGeoACInfo(List featureList) {
        if ((layerInfo == null) || (layerInfo.getGeoACInfoSize() == 0)) {
            return;
        }

        for (int i = 0; i < layerInfo.getGeoACInfoSize(); i++) {
            GeoACInfo acInfo = layerInfo.getGeoACInfo(i);
            String sOper = acInfo.getOperator();
            Geometry acGeom = acInfo.getACGeometry();
            // Only RenderingFeature and PolyCubeFeature geometries are read. Each predicate is
            // called on the access-control geometry with the feature geometry as argument, so
            // within removes a feature when the access-control geometry lies within the feature,
            // not the reverse.
            for (int j = 0; j < featureList.size(); j++) {
                Geometry featureGeom = null;
                if (featureList.get(j) instanceof RenderingFeature) {
                    RenderingFeature feature = (RenderingFeature) featureList
                            .get(j);
                    featureGeom = feature.getGeometry();
                } else if (featureList.get(j) instanceof PolyCubeFeature) {
                    PolyCubeFeature feature = (PolyCubeFeature) featureList
                            .get(j);
                    featureGeom = feature.getGeometry();
                }

                // Operator names match ignoring case; an unrecognised name leaves every feature in
                // place.
                if (sOper.compareToIgnoreCase("intersects") == 0) {
                    if (acGeom.intersects(featureGeom)) {
                        // After a removal j steps back, so the element that shifted into slot j is
                        // tested next; without this, the element after each removed one would be
                        // skipped.
                        featureList.remove(j);
                        j--;
                    }
                } else if (sOper.compareToIgnoreCase("crosses") == 0) {
                    if (acGeom.crosses(featureGeom)) {
                        featureList.remove(j);
                        j--;
                    }
                } else if (sOper.compareToIgnoreCase("within") == 0) {
                    if (acGeom.within(featureGeom)) {
                        featureList.remove(j);
                        j--;
                    }
                } else if (sOper.compareToIgnoreCase("contains") == 0) {
                    if (acGeom.contains(featureGeom)) {
                        featureList.remove(j);
                        j--;
                    }
                } else if (sOper.compareToIgnoreCase("overlaps") == 0) {
                    if (acGeom.overlaps(featureGeom)) {
                        featureList.remove(j);
                        j--;
                    }
                } else if (sOper.compareToIgnoreCase("covers") == 0) {
                    if (acGeom.covers(featureGeom)) {
                        featureList.remove(j);
                        j--;
                    }
                } else if (sOper.compareToIgnoreCase("touches") == 0) {
                    if (acGeom.touches(featureGeom)) {
                        featureList.remove(j);
                        j--;
                    }
                } else if (sOper.compareToIgnoreCase("disjoint") == 0) {
                    if (acGeom.disjoint(featureGeom)) {
                        featureList.remove(j);
                        j--;
                    }
                }
                else if (sOper.compareToIgnoreCase("equals") == 0) {
                    if (acGeom.equals(featureGeom)) {
                        featureList.remove(j);
                        j--;
                    }
                }
                else if (sOper.compareToIgnoreCase("clip") == 0) {
                    // In clip mode a feature lying wholly inside the access-control geometry is
                    // dropped, and one that only partly overlaps keeps the part outside it,
                    // computed as its geometry minus the access-control geometry.
                    if (acGeom.contains(featureGeom)) {
                        featureList.remove(j);
                        j--;
                    } else if (acGeom.intersects(featureGeom)) {
                        Geometry differGeom = featureGeom.difference(acGeom);
                        if (featureList.get(j) instanceof RenderingFeature) {
                            RenderingFeature feature = (RenderingFeature) featureList
                                    .get(j);
                            feature.setGeometry(differGeom);
                        } else if (featureList.get(j) instanceof PolyCubeFeature) {
                            PolyCubeFeature feature = (PolyCubeFeature) featureList
                                    .get(j);
                            feature.setGeometry(differGeom);
                        }
                    }
                }

            }

        }
    }

    /**
     * Connects to the database named by getDBName, or to the default connection when that name is
     * null or empty. Failures are logged and rethrown as uGEonException with code 1102, keeping
     * the original exception as the cause.
     */
    protected DBConnection getDBConnection() throws uGEonException {
        DBConnection db = null;

        String sDataSource = layerInfo.getDBName();
        try {
            if ((sDataSource != null) && (sDataSource.length() >= 1)) {
                db = new DBConnection(sDataSource);
            } else {
                db = new DBConnection();
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            throw new uGEonException("1102", e.getMessage(), e);
        }

        return db;
    }
}
