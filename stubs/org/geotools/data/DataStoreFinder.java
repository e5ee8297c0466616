// Stand-in for GeoTools' org.geotools.data.DataStoreFinder: only the members this project calls.
package org.geotools.data;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

public final class DataStoreFinder {
	private DataStoreFinder() {
	}

	/**
	 * Opens a shapefile data store for params "url" (a java.net.URL, or its text, naming a .shp
	 * file). Returns null when the params name no shapefile; throws when the files can't be read.
	 */
	public static DataStore getDataStore(Map<String, ?> params) throws IOException {
		Object url = params == null ? null : params.get("url");
		if (url instanceof String)
			url = new URL((String) url);
		// Only shapefile URLs open here, unlike GeoTools, which tries every registered factory.
		if (!(url instanceof URL) || !((URL) url).getPath().toLowerCase().endsWith(".shp"))
			return null;
		return new ShapefileStore((URL) url);
	}
}
