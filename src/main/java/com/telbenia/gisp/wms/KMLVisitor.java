/*
 * Turns a map request into one KML document. makeMapData resolves each named layer from the base
 * configuration, builds a GeoLayer and passes this visitor to it. visit(GeoLayer) queries features
 * inside the request's bounding box, fetches the layer's user styles and appends style and
 * placemark text to the shared kmlData string. kmlData stays null until some layer yields both
 * features and styles, and makeMapData closes and encodes it only after every layer has been
 * visited.
 */
package com.telbenia.gisp.wms;

import com.telbenia.common.cfg.objectserver.BaseConfig;
import com.telbenia.common.cfg.objectserver.ConfigManager;
import com.telbenia.common.cfg.objectserver.layer.LayerInfo;
import com.telbenia.common.cfg.objectserver.layer.Object2DLayerInfo;
import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;
import com.telbenia.common.uGEonException;
import com.telbenia.gisp.datasource.GeoLayer;
import com.telbenia.gisp.datasource.LayerFactory;
import com.telbenia.gisp.datasource.util.FeatureMemberInfo;
import com.telbenia.gisp.feature.RenderingFeature;
import com.telbenia.gisp.util.FeatureFilter;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import net.opengis.ogc.FilterDocument;
import net.opengis.ogc.FilterType;
import net.opengis.ows.BoundingBoxType;
import net.opengis.se.ElseFilterType;
import net.opengis.se.FeatureTypeStyleType;
import net.opengis.se.RuleType;
import net.opengis.se.SymbolizerType;
import net.opengis.sld.GetMapType;
import net.opengis.sld.NamedLayerDocument;
import net.opengis.sld.OutputType;
import net.opengis.sld.StyledLayerDescriptorDocument;
import net.opengis.sld.UserStyleDocument;
import net.opengis.wfs.QueryType;

import org.opengis.feature.simple.SimpleFeature;

/**
 * Builds one KML document from the requested layers by visiting each GeoLayer. Styles and
 * placemarks are appended to kmlData as it goes.
 */
public class KMLVisitor extends ImageMapVisitor {
	/**
	 * Stays null until a layer produces output; makeMapData treats null as "no result".
	 */
	protected String kmlData = null;
	protected final Logger log = LoggerFactory.getLogger(getClass());

	public KMLVisitor(GetMapType mapReq) throws uGEonException {
		super(mapReq);
	}
	
	/**
	 * Unknown layer names and layers the factory cannot build are logged and skipped, not treated
	 * as errors. Any exception, including the missing-Output check, is logged and rethrown as a
	 * new uGEonException with code 1102 that wraps it.
	 */
	public byte[] makeMapData() throws uGEonException{
		BaseConfig conf = null;
		String sResult = null;
		try {
			long startTime = System.currentTimeMillis();
			conf = ConfigManager.getInstance().getBaseConfig();
			// Layer 하나씩 뽑아내는 부분. 
			StyledLayerDescriptorDocument.StyledLayerDescriptor stLayer = mapReq.getStyledLayerDescriptor();
			NamedLayerDocument.NamedLayer[] namedLayers = stLayer.getNamedLayerArray();
			OutputType output = mapReq.getOutput();
			// Only the presence of Output is checked; its contents are not read here.
			if(output == null) {
				throw new uGEonException("1102", "Output element does not exits!!!");
			}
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
		} catch (Exception e) {
			log.error(e.getMessage());
			throw new uGEonException("1102", e.getMessage(), e);
		}  
		// Null when no visited layer had both features and styles. The text is encoded in the
		// charset the XML declaration names.
		if(kmlData == null)
			return null;
		kmlData += "</Document></kml>";
		return kmlData.getBytes(Charset.forName("EUC-KR"));
	}
	
	/**
	 * Returns without touching kmlData when the query gives no member info, an empty feature list
	 * or no styles. Any failure is wrapped as code 1102.
	 */
	public void visit(GeoLayer layer) throws uGEonException {
		try {
			long startTime = System.currentTimeMillis();
			BoundingBoxType box = mapReq.getBoundingBox();
			List lowList = box.getLowerCorner();
			List upperList = box.getUpperCorner();
			String sCrs = box.getCrs();
			// Without a CRS on the box, the configured SRS is used. If that is also null, the
			// query gets no SRS and the envelope gets no srsName.
			if(sCrs == null) {
				sCrs = ConfigManager.getInstance().getBaseConfig().getSRS();
			}
			// Corners are lists of Double in x, y order; a missing entry or a value of another
			// type throws and is wrapped below.
			double xlo = ((Double)lowList.get(0)).doubleValue();
			double ylo = ((Double)lowList.get(1)).doubleValue();
			double xhi = ((Double)upperList.get(0)).doubleValue();
			double yhi = ((Double)upperList.get(1)).doubleValue();
			
			QueryType query = QueryType.Factory.newInstance();
			List typeList = new ArrayList();
			typeList.add(layer.getLayerInfo().getLayerName());
			query.setTypeName(typeList);
			
			// The cast requires Object2DLayerInfo, whose geometry field names the property the
			// BBOX tests.
			Object2DLayerInfo obj2DLayerInfo = (Object2DLayerInfo)layer.getLayerInfo();
			StringBuffer filterBuffer = new StringBuffer();
			filterBuffer.append("<Filter xmlns=\"http://www.opengis.net/ogc\" xmlns:gml=\"http://www.opengis.net/gml\">");
			filterBuffer.append("<BBOX>");
			filterBuffer.append("<PropertyName>" + obj2DLayerInfo.getGeometryField() + "</PropertyName>");
			if(sCrs != null) {
				query.setSrsName(sCrs);
				// escape the request-supplied CRS before placing it in the filter XML
				String escapedCrs = sCrs.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
				filterBuffer.append("<gml:Envelope srsName=\"" + escapedCrs + "\">");
			}
			else {
				filterBuffer.append("<gml:Envelope>");
			}
			// Doubles are concatenated as text, so a lower corner of 126.9, 37.5 becomes
			// <gml:lowerCorner>126.9 37.5</gml:lowerCorner>.
			filterBuffer.append("<gml:lowerCorner>" + xlo + " " + ylo + "</gml:lowerCorner>");
			filterBuffer.append("<gml:upperCorner>" + xhi + " " + yhi + "</gml:upperCorner>");
			filterBuffer.append("</gml:Envelope>");
			filterBuffer.append("</BBOX>");
			filterBuffer.append("</Filter>");
			// The text is parsed back into a typed Filter for the query; malformed XML throws
			// here.
			FilterDocument filterDoc = FilterDocument.Factory.parse(filterBuffer.toString());
			query.setFilter(filterDoc.getFilter());
			FeatureMemberInfo featureMembers = layer.getFeature(query, -1);
			if(featureMembers == null) {
				return;
			}
			List featureList = featureMembers.getFeatures();
			if(featureList == null || featureList.size() < 1) {
				return;
			}
			
			UserStyleDocument.UserStyle[] userStyles = getStyle(layer.getLayerInfo());
			if(userStyles == null) {
				return;
			}
			
			// The first layer that reaches this point starts the document; every such layer appends
			// its styles and placemarks, and makeMapData closes the document.
			if(kmlData == null) {
				kmlData = "<?xml version='1.0' encoding='EUC-KR'?>";
				kmlData += "<kml xmlns='http://www.opengis.net/kml/2.2'>\n"; 
				kmlData += "<Document>";
			}
			// All of the layer's style definitions come before any of its placemarks, and each
			// user style then makes its own pass over every feature.
			kmlData += SimpleFeature2Kml.getStylesKml(userStyles);
			for(int i=0; i<userStyles.length; i++) {
				makeKMLMap(layer.getLayerInfo().getLayerName(), featureList, userStyles[i]);
			}
			
			long queryTime = System.currentTimeMillis() - startTime;
		} catch (Exception e) {
			log.error(e.getMessage());
			throw new uGEonException("1102", e.getMessage(), e);
		}
	}
	
	public void visit(RenderingFeature feature) throws uGEonException {
	}
	
	/**
	 * Nests feature, feature type style, rule and symbolizer in that order, so a feature matched
	 * by several rules or symbolizers gets one placemark per match.
	 */
	private void makeKMLMap(String layerName, List featureList, UserStyleDocument.UserStyle userStyle) throws uGEonException{
		if(featureList == null)
			return;
		
		for(int j=0; j<featureList.size(); j++) {
			SimpleFeature feature = (SimpleFeature)featureList.get(j);
			FeatureTypeStyleType[] featureTypes = userStyle.getFeatureTypeStyleArray();
			if(featureTypes == null)
				continue;
			for(int m=0; m<featureTypes.length; m++) {
				String[] attributeNames = featureTypes[m].getSemanticTypeIdentifierArray();
				double attributeValue = -1;
				// When a semantic type identifier is present and the attribute it names holds a
				// number, that number is read; any other value leaves -1.
				if(attributeNames.length > 0 && feature.getAttribute(attributeNames[0]) instanceof Number) {
					attributeValue = ((Number)feature.getAttribute(attributeNames[0])).doubleValue();
				}
				RuleType[] ruleTypes = featureTypes[m].getRuleArray();
				if(ruleTypes == null)
					continue;
				
				// Reset for each feature type style; it is set only when a filtered rule earlier
				// in the array accepts this feature.
				boolean isExist = false;
				for(int n=0; n<ruleTypes.length; n++) {
					if(ruleTypes[n].isSetMinScaleDenominator()) {
						double minScale = ruleTypes[n].getMinScaleDenominator();
					}
					if(ruleTypes[n].isSetMaxScaleDenominator()) {
						double maxScale = ruleTypes[n].getMaxScaleDenominator();
					}
					
					// A rule with a filter applies only if FeatureFilter accepts the feature. A
					// rule with neither a filter nor an else-filter always applies.
					if(ruleTypes[n].isSetFilter()) {
						FilterType filter = ruleTypes[n].getFilter();
						FeatureFilter fetureFilter = new FeatureFilter(feature, filter);
						if(!fetureFilter.filter()) {
							continue;
						}
						isExist = true;
					}
					// isExist reflects only the rules before this one, so an else rule listed
					// ahead of the filtered rules is always applied.
					if(ruleTypes[n].isSetElseFilter()) {
						ElseFilterType elseFilter = ruleTypes[n].getElseFilter();
						if(elseFilter != null && isExist)
							continue;
					}
					SymbolizerType[] symbols = ruleTypes[n].getSymbolizerArray();
					if(symbols == null)
						continue;
					for(int k=0; k<symbols.length; k++) {
						String placeMarkKml = null;
						// A placemark that cannot be built becomes an empty string, so one bad
						// feature does not stop the layer.
						try {
							placeMarkKml = SimpleFeature2Kml.getPlaceMarkKml(layerName, feature, symbols[k], false);
						} catch (uGEonException e) {
							placeMarkKml = "";
						}
						kmlData += placeMarkKml;
					}
				}
			}
		}
    }
}
