// Stand-in for GeoTools' org.geotools.feature.simple.SimpleFeatureBuilder: only the members this project calls.
package org.geotools.feature.simple;

import java.util.HashMap;
import java.util.Map;

import com.vividsolutions.jts.geom.Geometry;

import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

public class SimpleFeatureBuilder {
	private final SimpleFeatureType type;
	private final Map<String, Integer> index = new HashMap<String, Integer>();
	private Object[] values;

	public SimpleFeatureBuilder(SimpleFeatureType type) {
		this.type = type;
		for (int i = type.getAttributeCount() - 1; i >= 0; i--)
			index.put(type.getType(i).getName().getLocalPart(), i); // first one wins on duplicates
		values = new Object[type.getAttributeCount()];
	}

	/** Sets the named attribute's value for the next feature; the name must be in the type. */
	public void set(String name, Object value) {
		Integer i = index.get(name);
		if (i == null)
			throw new IllegalArgumentException("No attribute named " + name + " in " + type);
		values[i] = value;
	}

	/** Builds a feature from the values set so far and clears them for the next one. */
	public SimpleFeature buildFeature(String id) {
		// Values are kept as given and a null id stays null, unlike GeoTools, which converts
		// values to each attribute's binding and generates an id for null.
		SimpleFeature feature = new BuiltFeature(id, type, index, values);
		values = new Object[values.length];
		return feature;
	}

	private static final class BuiltFeature implements SimpleFeature {
		private final String id;
		private final SimpleFeatureType type;
		private final Map<String, Integer> index;
		private final Object[] values;
		private Object looseGeometry; // default geometry when no attribute can hold it

		BuiltFeature(String id, SimpleFeatureType type, Map<String, Integer> index, Object[] values) {
			this.id = id;
			this.type = type;
			this.index = index;
			this.values = values;
		}

		public String getID() {
			return id;
		}

		public SimpleFeatureType getFeatureType() {
			return type;
		}

		public Object getAttribute(String name) {
			Integer i = name == null ? null : index.get(name);
			return i == null ? null : values[i];
		}

		/** The first attribute bound to a geometry class or holding a geometry, or -1. */
		private int geometryIndex() {
			for (int i = 0; i < values.length; i++)
				if (Geometry.class.isAssignableFrom(type.getType(i).getBinding()) || values[i] instanceof Geometry)
					return i;
			return -1;
		}

		public Object getDefaultGeometry() {
			int i = geometryIndex();
			return i < 0 ? looseGeometry : values[i];
		}

		public void setDefaultGeometry(Object geometry) {
			int i = geometryIndex();
			if (i < 0)
				looseGeometry = geometry;
			else
				values[i] = geometry;
		}

		public String toString() {
			StringBuilder sb = new StringBuilder(String.valueOf(id)).append('{');
			for (int i = 0; i < values.length; i++)
				sb.append(i == 0 ? "" : ", ").append(type.getType(i).getName().getLocalPart()).append('=').append(values[i]);
			return sb.append('}').toString();
		}
	}
}
