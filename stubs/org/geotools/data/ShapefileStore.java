// Part of the stand-in for GeoTools' shapefile DataStore: one .shp/.dbf pair as a DataStore,
// its single FeatureSource and its FeatureCollection.
package org.geotools.data;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.NoSuchElementException;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

final class ShapefileStore implements DataStore, FeatureSource<SimpleFeatureType, SimpleFeature>,
		FeatureCollection<SimpleFeatureType, SimpleFeature> {
	static final String GEOMETRY = "the_geom";

	private final String base, dbfExt; // the URL without ".shp", and the .dbf suffix in the same case
	private final String typeName;
	private final int shapeType;
	private final SimpleFeatureType type;
	private final GeometryFactory factory = new GeometryFactory();

	ShapefileStore(URL shp) throws IOException {
		String s = shp.toExternalForm();
		base = s.substring(0, s.length() - 4);
		dbfExt = s.endsWith(".shp") ? ".dbf" : ".DBF";
		String path = shp.getPath(), name = path.substring(path.lastIndexOf('/') + 1, path.length() - 4);
		try {
			name = URLDecoder.decode(name.replace("+", "%2B"), "UTF-8");
		} catch (IllegalArgumentException e) {
			// not %-escaped (File.toURL() leaves names as they are)
		}
		typeName = name;
		InputStream in = open(".shp");
		try {
			shapeType = readShpHeader(in);
		} finally {
			in.close();
		}
		DbfReader dbf = new DbfReader(open(dbfExt));
		try {
			SimpleFeatureTypeBuilder tb = new SimpleFeatureTypeBuilder();
			tb.setName(typeName);
			// This stub sets no coordinate reference system on the geometry, so its features carry
			// none, while GeoTools' shapefile store reads one from the .prj file.
			tb.add(GEOMETRY, ShpGeometry.binding(shapeType));
			for (int i = 0; i < dbf.names.length; i++)
				tb.add(dbf.names[i], dbf.binding(i));
			type = tb.buildFeatureType();
		} finally {
			dbf.close();
		}
	}

	private InputStream open(String ext) throws IOException {
		return new BufferedInputStream(new URL(base + ext).openStream());
	}

	/** Reads the 100-byte .shp header and returns the file's shape type. */
	private static int readShpHeader(InputStream in) throws IOException {
		byte[] head = new byte[100];
		new DataInputStream(in).readFully(head);
		ByteBuffer b = ByteBuffer.wrap(head);
		if (b.getInt(0) != 9994)
			throw new IOException("Not a shapefile (file code " + b.getInt(0) + ")");
		return b.order(ByteOrder.LITTLE_ENDIAN).getInt(32);
	}

	public String[] getTypeNames() {
		return new String[] { typeName };
	}

	public FeatureSource<SimpleFeatureType, SimpleFeature> getFeatureSource(String name) throws IOException {
		if (!typeName.equals(name))
			throw new IOException("No type " + name + " in this shapefile; it has " + typeName);
		return this;
	}

	public FeatureCollection<SimpleFeatureType, SimpleFeature> getFeatures() {
		return this;
	}

	public FeatureIterator<SimpleFeature> features() {
		try {
			return new Reader();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void close(FeatureIterator<SimpleFeature> iterator) {
		if (iterator instanceof Reader)
			((Reader) iterator).close();
	}

	/** One pass over the .shp records, paired in order with the .dbf records; deleted rows are skipped. */
	private final class Reader implements FeatureIterator<SimpleFeature> {
		private final DataInputStream shp;
		private final DbfReader dbf;
		private final SimpleFeatureBuilder builder = new SimpleFeatureBuilder(type);
		private int recordNumber;
		private SimpleFeature next;
		private boolean done;

		Reader() throws IOException {
			shp = new DataInputStream(open(".shp"));
			try {
				readShpHeader(shp);
				dbf = new DbfReader(open(dbfExt));
			} catch (IOException e) {
				shp.close();
				throw e;
			}
		}

		public boolean hasNext() {
			try {
				while (next == null && !done)
					next = read();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			return next != null;
		}

		public SimpleFeature next() {
			if (!hasNext())
				throw new NoSuchElementException();
			SimpleFeature f = next;
			next = null;
			return f;
		}

		/** The next record as a feature, or null if it is deleted or the file has ended (sets done). */
		private SimpleFeature read() throws IOException {
			int length;
			try {
				shp.readInt(); // record number (big-endian); features are numbered by position instead
				length = shp.readInt() * 2;
			} catch (EOFException e) {
				done = true;
				return null;
			}
			byte[] content = new byte[length];
			shp.readFully(content);
			recordNumber++;
			Geometry geom = ShpGeometry.read(ByteBuffer.wrap(content).order(ByteOrder.LITTLE_ENDIAN), shapeType, factory);
			Object[] values = dbf.next();
			if (values != null && dbf.deleted)
				return null;
			builder.set(GEOMETRY, geom);
			for (int i = 0; values != null && i < values.length; i++)
				builder.set(dbf.names[i], values[i]);
			return builder.buildFeature(typeName + "." + recordNumber);
		}

		void close() {
			done = true;
			try {
				shp.close();
			} catch (IOException ignored) {
			}
			try {
				dbf.close();
			} catch (IOException ignored) {
			}
		}
	}
}
