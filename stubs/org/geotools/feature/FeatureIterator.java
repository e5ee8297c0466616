// Stand-in for GeoTools' org.geotools.feature.FeatureIterator: only the members this project calls.
package org.geotools.feature;

/**
 * Unlike GeoTools' FeatureIterator, this stub declares no close(); release it through
 * FeatureCollection.close.
 */
public interface FeatureIterator<F> {
	boolean hasNext();

	/** The next feature; throws java.util.NoSuchElementException when there is none. */
	F next();
}
