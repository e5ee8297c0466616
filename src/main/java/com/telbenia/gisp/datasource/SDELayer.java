/*
 * Layer type that LayerFactory creates for the SDE data source. Every query, capabilities, lock
 * and transaction method returns null or does nothing. getFeature without a limit delegates with a
 * cap of 1000 to an overload that also returns null. accept passes the layer to a MapVisitor.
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

public class SDELayer extends GeoLayer {

    public SDELayer(LayerInfo layer) {
        super(layer);
    }

    public void wmsGetCapabilities(String sNamespace,
            LayerDocument.Layer layer) throws uGEonException {
    }

    public String wfsGetCapabilities(String sNamespace) throws uGEonException {
        return null;
    }

    public String DescribeFeatureType(String sNamespace) throws uGEonException {
        return null;
    }

    public FeatureMemberInfo getFeature(QueryType query) throws uGEonException {
        int defaultFeature = 1000;
        return this.getFeature(query, defaultFeature);
    }

    public FeatureMemberInfo getFeature(QueryType query, int maxFeature)
            throws uGEonException {
        return null;
    }

    /**
     * Both envelope queries hand callers null rather than an empty list, so a null check is needed
     * before iterating.
     */
    public List queryByEnvelope(Envelope env) throws uGEonException {
        return null;
    }
    public List queryByEnvelope2Clip(Envelope env) throws uGEonException {

        return null;
    }
    /**
     * The call is compiled against this class's type, so the visitor's visit overload for SDELayer
     * is selected rather than a general one.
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
