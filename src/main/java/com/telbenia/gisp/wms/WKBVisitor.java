/*
 * Serves a GetMap request as raw WKB. makeMapData walks the named layers of the request's SLD and
 * queries each known layer by the request's bounding box through visit(GeoLayer). Every returned
 * feature's WKB is appended to one in-memory stream. Each layer's records end with an int -1, and
 * a layer that is unknown or has no GeoLayer gives just that -1. The streams are instance fields
 * that are never reset, so a second makeMapData call would return earlier output again.
 */
package com.telbenia.gisp.wms;

import com.telbenia.common.cfg.objectserver.BaseConfig;
import com.telbenia.common.cfg.objectserver.ConfigManager;
import com.telbenia.common.cfg.objectserver.layer.LayerInfo;
import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;
import com.telbenia.common.uGEonException;
import com.telbenia.gisp.datasource.GeoLayer;
import com.telbenia.gisp.datasource.LayerFactory;
import com.telbenia.gisp.feature.RenderingFeature;
import com.vividsolutions.jts.geom.Envelope;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.List;

import net.opengis.ows.BoundingBoxType;
import net.opengis.sld.GetMapType;
import net.opengis.sld.NamedLayerDocument;
import net.opengis.sld.StyledLayerDescriptorDocument;

/**
 * GetMap SERVICE 요청을 받았을 때 공간정보를 WKB binary로 전달하는 Visitor 이다.<br>
 * 레이어마다 피처의 WKB를 이어서 쓰고, 끝에 -1 을 기록한다.
 *
 * @see GeoLayer
 */
public class WKBVisitor implements MapVisitor {
	
	protected final Logger log = LoggerFactory.getLogger(getClass());
	
    protected GetMapType mapReq = null;
    
    /**
     * dio passes writes straight through to bio, so bio.toByteArray sees everything written via
     * dio.
     */
    protected ByteArrayOutputStream bio = new ByteArrayOutputStream();
    protected DataOutputStream dio = new DataOutputStream(bio);
    
    public WKBVisitor(GetMapType mapReq) {
        this.mapReq = mapReq;
    }

    public void visit(RenderingFeature feature) throws uGEonException {    	

    	try {
			// Feature WKB is written with no length prefix, so a reader must parse each geometry
			// to find where the next one starts.
			byte[] wbkBytes = feature.getFeatureWkb();
			dio.write(wbkBytes);
    	} catch (Exception e) {
    		log.error(e.getMessage());
    	    throw new uGEonException("1102", e.getMessage(), e);
    	}
    }
    
    public void visit(GeoLayer layer) throws uGEonException {
    	try {
    		long startTime = System.currentTimeMillis();
    		//GetMapType객체를 해석하여 처리할 데이터의 Query범위를 정하고 GeoLayer객체를 사용하여 공간데이터를 읽는다.
	        BoundingBoxType box = mapReq.getBoundingBox();
	        // Axis 0 is taken as x and axis 1 as y; each element must be a Double or the cast
	        // throws, which is reported as 1102.
	        double minx = ((Double) (box.getLowerCorner().get(0))).doubleValue();
	        double miny = ((Double) (box.getLowerCorner().get(1))).doubleValue();	    		        
	        double maxx = ((Double) (box.getUpperCorner().get(0))).doubleValue();
	        double maxy = ((Double) (box.getUpperCorner().get(1))).doubleValue();

	        // JTS Envelope takes x1, x2, y1, y2: lower (100, 200) and upper (300, 400) give x in
	        // 100..300 and y in 200..400.
	        Envelope env = new Envelope(minx, maxx, miny, maxy);	        
	        String srsName = mapReq.getCRS();
	        // A request with no CRS falls back to the configured base SRS, so the layer always
	        // gets a source SRS.
	        if (srsName == null) srsName = ConfigManager.getInstance().getBaseConfig().getSRS();
	        layer.setSrcSrs(srsName);
	        
	        //getVersion 함수를 클립작업을 위해서 사용.
	        String sClip = mapReq.getVersion();
	        List featureList = null;
	        // Only the version text Clip, in any letter case, selects the clipping query; any
	        // other value uses the plain envelope query.
	        if (sClip.compareToIgnoreCase("Clip") == 0) {
	        	featureList = layer.queryByEnvelope2Clip(env);
	        } else {
	        	featureList = layer.queryByEnvelope(env);
	        }
	        
	        if (featureList != null) {
	            for (int i=0; i < featureList.size(); i++) {
                    RenderingFeature feature = (RenderingFeature) featureList.get(i);
	                feature.accept(this);
	            }
	        	long elapsed = System.currentTimeMillis() - startTime;
	        }	        
	        
	        // Written even when the query returns null or an empty list, marking the end of this
	        // layer's records.
	        dio.writeInt(-1);
    	} catch (Exception e) {
    		log.error(e.getMessage());
    	    throw new uGEonException("1102", e.getMessage(), e);
    	}        
    }

    /**
     * Returns the concatenated bytes for all named layers in SLD order; an undefined layer is
     * logged and skipped with a lone -1 rather than failing the request.
     */
    public byte[] makeMapData() throws uGEonException {
    	BaseConfig conf = null;
        byte[] wkbGeometry = null;

        try { 
	        //mapReq 파라미터로부터 StyledLayerDescriptor 얻는다.
	        conf  = ConfigManager.getInstance().getBaseConfig();	        
	        StyledLayerDescriptorDocument.StyledLayerDescriptor stLayer = mapReq.getStyledLayerDescriptor();	        
	        //StyledLayerDescript 에서 NamedLayer목록을 구한다. NamedLayer의 수만큼 레이어를처리
	        NamedLayerDocument.NamedLayer[] namedLayers = stLayer.getNamedLayerArray();
	        for (int i=0; i < namedLayers.length; i++) {
	        	//NamedLayer의 Name으로 LayerInfo를 찾는다.
	        	String layerName = namedLayers[i].getName();
	        	LayerInfo layerInfo = conf.getLayer(layerName);	        	
	        	if (layerInfo == null) {
	        		log.info(layerName + " Layer not defined in ObjectServer_config.xml");//예외처리가 아닌 로깅
	        		dio.writeInt(-1);
	        	} else {	        		
		        	//LayerInfo로 GeoLayer객체를 구한다.	        	
		        	GeoLayer geoLayer = LayerFactory.createLayer(layerInfo);		        	
		        	// A null GeoLayer is handled like an undefined layer, logged and marked with a
		        	// lone -1.
		        	if (geoLayer == null) {
		        		log.info(layerName + " Layer datasource define wring DB type!!!");//예외처리가 아닌 로깅
		        		dio.writeInt(-1);
		        	} else {		        		
		        		//레이어 실제 Query를 한다. 
		        		geoLayer.accept(this);

		        	}
	        	}
	        }	        
	        
	        wkbGeometry = bio.toByteArray();
	        bio.close();
	        dio.close();
        } catch(Exception e) {
        	log.error(e.getMessage());
    	    throw new uGEonException("1102", e.getMessage(), e);
        }
        
        return wkbGeometry;
    }
}
