/*
 * Reads features of a 2D object layer from an Altibase table for map rendering. queryByEnvelope
 * opens a DBConnection and selects the configured id, symbol and text columns plus the geometry as
 * WKB, filtered by an intersects test against the envelope drawn as a polygon. It wraps each row
 * in a RenderingFeature. queryByEnvelope2Clip reuses that list and replaces each geometry with its
 * intersection with the envelope, and accept hands the layer to a MapVisitor.
 */
package com.telbenia.gisp.datasource;

import com.telbenia.common.cfg.objectserver.layer.LayerInfo;
import com.telbenia.common.cfg.objectserver.layer.Object2DLayerInfo;
import com.telbenia.common.db.DBConnection;
import com.telbenia.common.uGEonException;
import com.telbenia.gisp.datasource.util.FeatureMemberInfo;
import com.telbenia.gisp.feature.RenderingFeature;
import com.telbenia.gisp.wms.MapVisitor;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import net.opengis.wfs.DeleteElementType;
import net.opengis.wfs.LockType;
import net.opengis.wfs.QueryType;
import net.opengis.wfs.UpdateElementType;
import net.opengis.wms.LayerDocument;

import org.apache.xmlbeans.XmlException;
import org.opengis.feature.simple.SimpleFeatureType;
import org.w3c.dom.Node;

/**
 * Layer backed by an Altibase table; of the query methods, only queryByEnvelope reads data (and
 * queryByEnvelope2Clip, which cuts its features at the envelope); the others return null or do nothing.
 */
public class AltibaseLayer extends GeoLayer {

    public AltibaseLayer(LayerInfo layer) {
        super(layer);
    }

    public String wfsGetCapabilities(String sNamespace) throws uGEonException {
        return null;
    }

    public void wmsGetCapabilities(String sNamespace,
            LayerDocument.Layer layer) throws uGEonException {
    }

    public String DescribeFeatureType(String sNamespace) throws uGEonException {
        return null;
    }

    public FeatureMemberInfo getFeature(QueryType query) throws uGEonException {
        // The one-argument form caps results at 1000 by delegating to the two-argument overload,
        // which here returns null.
        int defaultFeature = 1000;
        return this.getFeature(query, defaultFeature);
    }

    public FeatureMemberInfo getFeature(QueryType query, int maxFeature)
            throws uGEonException {
        return null;
    }

    public List queryByEnvelope2Clip(Envelope env) throws uGEonException {
        List featureList = queryByEnvelope(env);
        if (featureList != null) {
            // The envelope becomes a rectangular polygon so the JTS intersection can trim each
            // feature to the part inside it; a null list from queryByEnvelope is passed back
            // unchanged.
            Geometry clip = new GeometryFactory().toGeometry(env);
            for (int i = 0; i < featureList.size(); i++) {
                RenderingFeature feature = (RenderingFeature) featureList.get(i);
                feature.setGeometry(clip.intersection(feature.getGeometry()));
            }
        }
        return featureList;
    }

    public List queryByEnvelope(Envelope env)
            throws uGEonException {
        DBConnection db = null;
        Statement stmt = null;
        ArrayList featureList = null;
        try {
            // A null or empty data source name falls back to the DBConnection no-argument
            // constructor.
            String sDataSource = layerInfo.getDataSource();

            if ((sDataSource != null) && (sDataSource.length() >= 1)) {
                db = new DBConnection(sDataSource);
            } else {
                db = new DBConnection();
            }
            // The cast requires the layer configuration to be an Object2DLayerInfo; any other type
            // throws ClassCastException, which the catch below turns into a logged error and a
            // null result.
            Object2DLayerInfo obj2DlayerInfo = (Object2DLayerInfo) layerInfo;

            String idCol = obj2DlayerInfo.getIdField();
            String symbolCol = obj2DlayerInfo.getSymbolCodeField();
            String textCol = obj2DlayerInfo.getTextField();
            double multiply = obj2DlayerInfo.getMultiply();

            // Each optional column is appended with a trailing comma only when configured, so the
            // geometry column always closes the select list; with no id, symbol or text column the
            // query selects the geometry alone.
            String sSQL = "select  ";
            if (idCol != null) {
                sSQL += idCol + ",";
            }
            if (symbolCol != null) {
                sSQL += symbolCol + ",";
            }
            if (textCol != null) {
                sSQL += textCol + ",";
            }
            sSQL += "asbinary(geom) as geom ";
            sSQL += " from " + layerInfo.getLayerRealName() + " where ";
            // The envelope is written as a closed ring, corners in order minX/minY, minX/maxY,
            // maxX/maxY, maxX/minY and back to the start; for an envelope from (0,0) to (10,5) the
            // text is polygon((0.0 0.0,0.0 5.0,10.0 5.0,10.0 0.0,0.0 0.0)).
            String sWhere = " intersects(geom,polyfromtext('polygon(("
                    + env.getMinX() + " " + env.getMinY() + "," + env.getMinX()
                    + " " + env.getMaxY() + "," + env.getMaxX() + " "
                    + env.getMaxY() + "," + env.getMaxX() + " " + env.getMinY()
                    + "," + env.getMinX() + " " + env.getMinY() + "))', 0))=1";
            sSQL += sWhere;
            System.out.println("SQL = " + sSQL);
            stmt = db.createStatement();
            ResultSet rset = stmt.executeQuery(sSQL);

            // r is incremented before it is used, so without an id column the first row gets gid
            // 2, the next 3, and so on.
            int r = 1;
            featureList = new ArrayList();
            while (rset.next()) {
                RenderingFeature feature = new RenderingFeature();
                feature.setMultiply(multiply);
                // Reads the geometry through the alias geom given in the select list.
                byte[] wkbGeometry = rset.getBytes("geom");
                feature.setwkbGeometry(wkbGeometry);

                r++;
                if (idCol != null) {
                    feature.setGid(rset.getInt(idCol));
                } else {
                    feature.setGid(r);
                }
                if (symbolCol != null) {
                    feature.setGCode(rset.getString(symbolCol));

                }
                if (textCol != null) {
                    feature.setAttributes(rset.getString(textCol));
                }
                featureList.add(feature);
            }

        } catch (Exception e) {
            // Any failure while connecting, querying or reading rows yields null rather than a
            // partial list, so callers must check for null.
            log.error(e.getMessage());
            return null;
        } finally {
            // Closing runs in the finally block on both the success and failure paths; errors
            // raised while closing are only logged.
            try {
                db.close();
                stmt.close();
            } catch (Exception e) {
                log.error(e.getMessage());
            }
        }

        return featureList;
    }

    /**
     * The call is compiled against this class's type, so the visitor's visit overload for
     * AltibaseLayer is chosen, which is why each subclass declares its own accept.
     */
    public void accept(MapVisitor v) throws uGEonException {
        v.visit(this);
    }

    public String getLock(LockType query) throws uGEonException {
        return null;
    }

    public String Transanction_insert(Node query, String tablename)
            throws XmlException {
        return null;
    }

    public String Transanction_update(UpdateElementType query) throws XmlException {
        return null;
    }

    public String Transanction_delete(DeleteElementType query) throws XmlException {
        return null;
    }


    @Override
    public SimpleFeatureType getFeatureType() throws uGEonException {

        return null;
    }


}
