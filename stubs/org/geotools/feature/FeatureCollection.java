// Stand-in for GeoTools' org.geotools.feature.FeatureCollection: only the members this project calls.
package org.geotools.feature;

public interface FeatureCollection<T, F> {
	/** Opens a new pass over the features; give it back to close(...) when done. */
	FeatureIterator<F> features();

	/** Releases what an iterator from features() holds open (files, streams). */
	void close(FeatureIterator<F> iterator);
}
