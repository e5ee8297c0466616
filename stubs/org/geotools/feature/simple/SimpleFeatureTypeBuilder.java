// Stand-in for GeoTools' org.geotools.feature.simple.SimpleFeatureTypeBuilder: only the members this project calls.
package org.geotools.feature.simple;

import java.util.ArrayList;
import java.util.List;

import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeType;
import org.opengis.feature.type.Name;

public class SimpleFeatureTypeBuilder {
	private String name;
	private final List<Attr> attrs = new ArrayList<Attr>();

	public void setName(String name) {
		this.name = name;
	}

	/** Appends an attribute; attributes keep the order they were added in. */
	public void add(String name, Class<?> binding) {
		if (name == null || binding == null)
			throw new IllegalArgumentException("attribute name and binding are required");
		attrs.add(new Attr(name, binding));
	}

	/** Builds the type from what was set so far and resets the builder. */
	public SimpleFeatureType buildFeatureType() {
		SimpleFeatureType type = new BuiltType(name, attrs.toArray(new Attr[0]));
		name = null;
		attrs.clear();
		return type;
	}

	/** An attribute's type; it is also its own name. */
	private static final class Attr implements AttributeType, Name {
		private final String localName;
		private final Class<?> binding;

		Attr(String localName, Class<?> binding) {
			this.localName = localName;
			this.binding = binding;
		}

		public Name getName() {
			return this;
		}

		public String getLocalPart() {
			return localName;
		}

		public Class<?> getBinding() {
			return binding;
		}

		public String toString() {
			return localName + ":" + binding.getSimpleName();
		}
	}

	private static final class BuiltType implements SimpleFeatureType {
		private final String typeName;
		private final Attr[] attrs;

		BuiltType(String typeName, Attr[] attrs) {
			this.typeName = typeName;
			this.attrs = attrs;
		}

		public int getAttributeCount() {
			return attrs.length;
		}

		public AttributeType getType(int index) {
			return attrs[index];
		}

		public String toString() {
			return typeName + java.util.Arrays.toString(attrs);
		}
	}
}
