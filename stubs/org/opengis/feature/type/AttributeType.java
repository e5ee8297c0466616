// Stand-in for GeoAPI's org.opengis.feature.type.AttributeType: only the members this project calls.
package org.opengis.feature.type;

public interface AttributeType {
	Name getName();

	/** The Java class that values of this attribute have (a JTS geometry class for geometries). */
	Class<?> getBinding();
}
