/*
 * Reads one attribute of a SimpleFeature as text and turns geometry values into GML.
 */
package com.telbenia.gisp.feature;

import com.telbenia.common.uGEonException;
import com.telbenia.giscore.io.GMLWriter;
import com.vividsolutions.jts.geom.Geometry;

import org.opengis.feature.simple.SimpleFeature;

public class FeatureUtil {
	
	/**
	 * Tries the exact field name, then its upper-case form. A geometry value is written as GML
	 * from the feature's default geometry, not from the attribute itself; other values use their
	 * string form. Returns null when neither lookup finds a value or on any error, which is
	 * printed rather than thrown.
	 */
	public static String getAttribueValue(SimpleFeature feature, String fieldName) throws uGEonException {
		String sData = null;
		try {
			Object objData = feature.getAttribute(fieldName);
			
			// 未取到时将字段名转换成大写,再试.
			if(objData == null){
				objData = feature.getAttribute(fieldName.toUpperCase());
			}
			if(objData==null) return null;
			if (objData instanceof Geometry) {
				Geometry jtsGeom = (Geometry)feature.getDefaultGeometry();
				GMLWriter gmlWriter = new GMLWriter();
				sData = gmlWriter.writer(jtsGeom);
			} else {
				sData = objData + "";
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return sData;
	}
}
