/*
 * Finds the geometry-valued attributes of each SimpleFeature by looking each one up under the
 * local name of its attribute type, and passes every JTS Geometry found to the inherited
 * convGeoemtry.
 */
package com.telbenia.gisp.datasource.util;

import com.telbenia.common.uGEonException;
import com.vividsolutions.jts.geom.Geometry;

import java.util.List;

import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeType;

public class ConversionSimpleFeatures extends ConversionCoord {
	public ConversionSimpleFeatures(String srs1, String srs2)
			throws uGEonException {
		super(srs1, srs2);
	}

	/**
	 * Returns at once when no converter is set or the list is null; attributes that are null or
	 * not a Geometry fail the instanceof test and are skipped.
	 */
	public void convSimpleFeatures(List features) {
		if (conv == null)
			return;
		if (features == null)
			return;
		for (int i = 0; i < features.size(); i++) {
			SimpleFeature feature = (SimpleFeature) features.get(i);
			SimpleFeatureType fType = feature.getFeatureType();
			for(int j=0; j<fType.getAttributeCount(); j++)
			{
				AttributeType attrType = fType.getType(j);
				String name = attrType.getName().getLocalPart();
				Object oAttr = feature.getAttribute(name);
				if (oAttr instanceof Geometry) {
					Geometry geom = (Geometry) oAttr;
					convGeoemtry(geom);
				}
			}
		}

	}
}
