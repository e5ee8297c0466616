// Stand-in for GeoAPI's org.opengis.feature.simple.SimpleFeatureType: only the members this project calls.
package org.opengis.feature.simple;

import org.opengis.feature.type.AttributeType;

public interface SimpleFeatureType {
	int getAttributeCount();

	/** The type of attribute number index (0-based). */
	AttributeType getType(int index);
}
