// Stand-in for GeoAPI's org.opengis.feature.simple.SimpleFeature: only the members this project calls.
package org.opengis.feature.simple;

public interface SimpleFeature {
	String getID();

	SimpleFeatureType getFeatureType();

	/** The value of the named attribute, or null for a null or unknown name. */
	Object getAttribute(String name);

	/** The value of the first attribute bound to (or holding) a JTS geometry. */
	Object getDefaultGeometry();

	void setDefaultGeometry(Object geometry);
}
