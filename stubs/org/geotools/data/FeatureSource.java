// Stand-in for GeoTools' org.geotools.data.FeatureSource: only the members this project calls.
package org.geotools.data;

import java.io.IOException;

import org.geotools.feature.FeatureCollection;

public interface FeatureSource<T, F> {
	FeatureCollection<T, F> getFeatures() throws IOException;
}
