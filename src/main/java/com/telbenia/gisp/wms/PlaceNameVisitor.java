/*
 * Collects the geometries of every feature inside the request's bounding box, across the named
 * layers, as one binary stream. makeMapData resolves each layer and passes this visitor to it.
 * visit(GeoLayer) queries by envelope and calls accept on each feature, and
 * visit(RenderingFeature) appends that feature's WKB to a shared buffer. The output is a 4-byte
 * count, the concatenated WKB and a 4-byte -1 marker. The count and buffer are never reset, so
 * each instance serves one makeMapData call.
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

public class PlaceNameVisitor implements MapVisitor {
	
	protected final Logger log = LoggerFactory.getLogger(getClass());
	
	protected GetMapType mapReq = null;
	/**
	 * Holds the raw WKB of all visited features back to back, with no per-feature lengths.
	 */
	protected ByteArrayOutputStream bio = new ByteArrayOutputStream();
	protected DataOutputStream dio = new DataOutputStream(bio);
	/**
	 * Adds each layer's list size before its features are visited.
	 */
	private int feaureCount = 0;
	
	public PlaceNameVisitor(GetMapType mapReq){
		this.mapReq = mapReq;
	}
	
	public void visit(RenderingFeature feature) throws uGEonException {
		try {
			byte[] wbkBytes = feature.getFeatureWkb();
			dio.write(wbkBytes);
		}catch (Exception e) {
			log.error(e.getMessage());
			throw new uGEonException("1102", e.getMessage(), e);
		}
		return;
	}
	
	public void visit(GeoLayer layer) throws uGEonException {
		try {
			long startTime = System.currentTimeMillis();
			BoundingBoxType box = mapReq.getBoundingBox();
			double minx = ((Double)box.getLowerCorner().get(0)).doubleValue(), miny = ((Double)box.getLowerCorner().get(1)).doubleValue();
			double maxx = ((Double)box.getUpperCorner().get(0)).doubleValue(), maxy = ((Double)box.getUpperCorner().get(1)).doubleValue();
			// JTS Envelope takes x1, x2, y1, y2, so the values are grouped by axis rather than by
			// corner.
			Envelope env = new Envelope(minx, maxx, miny, maxy);
			// The SRS comes from the request's CRS, not from the box, and falls back to the
			// configured SRS.
			String srsName = mapReq.getCRS();
			if(srsName == null) {
				srsName = ConfigManager.getInstance().getBaseConfig().getSRS();
			}
			layer.setSrcSrs(srsName);
			
			String version = mapReq.getVersion();
			List featureList = null;
			// A version equal to Clip in any letter case selects the clipping query; any other
			// value selects the plain query. A null version throws and is wrapped below.
			if(version.compareToIgnoreCase("Clip") == 0){
				 featureList = layer.queryByEnvelope2Clip(env);
			}else {
				featureList = layer.queryByEnvelope(env);
			}
			if(featureList != null) {
				feaureCount += featureList.size();
				for(int i=0; i<featureList.size(); i++) {
					RenderingFeature feature = (RenderingFeature) featureList.get(i);
					feature.accept(this);
				}
				long elapsed = System.currentTimeMillis() - startTime;
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			throw new uGEonException("1102", e.getMessage(), e);
		}
		return;
	}

	public byte[] makeMapData() throws uGEonException{

		BaseConfig conf = null;
		byte[] wkbGeometry = null, wkbGeom = null;
		
		ByteArrayOutputStream bio1 = new ByteArrayOutputStream();
		DataOutputStream dio1 = new DataOutputStream(bio1);
		
		try {
			conf = ConfigManager.getInstance().getBaseConfig();
			// Layer 하나씩 뽑아내는 부분. 
			StyledLayerDescriptorDocument.StyledLayerDescriptor stLayer = mapReq.getStyledLayerDescriptor();
			NamedLayerDocument.NamedLayer[] namedLayers = stLayer.getNamedLayerArray();
			
			for(int i=0; i<namedLayers.length; i++){
				String layerName = namedLayers[i].getName();
				LayerInfo layerInfo = conf.getLayer(layerName);
				if(layerInfo == null) {
					log.info(layerName + " Layer not defined in ObjectServer_config.xml");
					continue;
				}
				GeoLayer geoLayer = LayerFactory.createLayer(layerInfo);
				if(geoLayer == null) {
					log.info(layerName + " Layer datasource define wring DB type!!!");
					continue;
				}
				geoLayer.accept(this);
			}
			// DataOutputStream writes big-endian, so two 21-byte geometries give 50 bytes: 00 00
			// 00 02, then 42 bytes of WKB, then FF FF FF FF. With no features, the output is only
			// the count 0 and the -1 marker.
			dio1.writeInt(feaureCount);
			
			wkbGeom = bio.toByteArray();
			dio1.write(wkbGeom);
			dio1.writeInt(-1);
			
		    wkbGeometry =  bio1.toByteArray();
		    bio.close();
		    dio.close();
		    bio1.close(); 
		    dio1.close();
		}catch (Exception e) {
			log.error(e.getMessage());
			throw new uGEonException("1102", e.getMessage(), e);
		}
		return wkbGeometry;
	}
}
