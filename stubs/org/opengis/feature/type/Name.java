// Stand-in for GeoAPI's org.opengis.feature.type.Name: only the members this project calls.
package org.opengis.feature.type;

public interface Name {
	/** The name without any namespace, e.g. an attribute's field name. */
	String getLocalPart();
}
