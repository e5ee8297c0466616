/*
 * Turns the rows of the JDBC result set held in the inherited rset field into GeoTools simple
 * features, gathered in a FeatureMemberInfo together with the combined envelope of their
 * geometries. getFeatureMembers first builds one feature type from the column metadata through
 * getFeatureType, then walks the rows, setting each attribute by its JDBC type and reading BLOB
 * columns as WKB geometry. Both methods skip the same seven bounding-box, annotation and code
 * columns, so the two filters must stay identical. Any failure is logged and rethrown as
 * uGEonException with code "1102".
 */
package com.telbenia.gisp.datasource.util;

import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;
import com.telbenia.common.uGEonException;
import com.telbenia.giscore.io.WKBReader;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;

import java.sql.Blob;
import java.sql.Date;
import java.sql.ResultSetMetaData;
import java.sql.Types;

import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

public class UGEonResultSet2Fc extends ResultSet2Fc {

	protected final Logger log = LoggerFactory.getLogger(this.getClass());

	/**
	 * Returns null when rset is null; otherwise it advances the cursor to the end while reading
	 * the rows.
	 */
	public FeatureMemberInfo getFeatureMembers()
			throws uGEonException {

		if (this.rset == null){
			// empty layer
			return null;
		}

		FeatureMemberInfo featureList = new FeatureMemberInfo();

		try {

			ResultSetMetaData rsmd = rset.getMetaData();

			// The feature type is built once, before the loop, and each row's builder uses it.
			SimpleFeatureType featureType = getFeatureType(rsmd);

			int col_count = rsmd.getColumnCount();

			Envelope totalEnv = null;
			// nCount counts only features that have a geometry: the first such envelope becomes
			// totalEnv, and each later one expands it.
			int nCount = 0;
			String name, sText;

			while (rset.next()) {

				// A new builder for each row keeps one row's values from carrying over into the
				// next.
				SimpleFeatureBuilder builder = new SimpleFeatureBuilder(featureType);
				Geometry jtsGeom = null;

				for (int i = 1; i <= col_count; i++) {
					// Skip bounding box, annotation position and code columns
					name = rsmd.getColumnName(i);

					if ((name.compareToIgnoreCase("XMIN") != 0)
							&& (name.compareToIgnoreCase("XMAX") != 0)
							&& (name.compareToIgnoreCase("YMIN") != 0)
							&& (name.compareToIgnoreCase("YMAX") != 0)
							&& (name.compareToIgnoreCase("ANNOX") != 0)
							&& (name.compareToIgnoreCase("ANNOY") != 0)
							&& (name.compareToIgnoreCase("GCODE") != 0)) {


						// Each branch must match the binding that getFeatureType picks for the
						// same JDBC type. The JDBC numeric and boolean getters return 0 or false
						// for SQL NULL, so null numbers arrive as zero.
						if (rsmd.getColumnType(i) == Types.BOOLEAN) {
							builder.set(name, rset.getBoolean(name));
						} else if(rsmd.getColumnType(i) == Types.SMALLINT) {
							builder.set(name, rset.getShort(name));
						} else if(rsmd.getColumnType(i) == Types.INTEGER) {
							builder.set(name, rset.getInt(name));
						} else if(rsmd.getColumnType(i) == Types.FLOAT) {
							builder.set(name, rset.getFloat(name));
						} else if(rsmd.getColumnType(i) == Types.BIGINT) {
							builder.set(name, rset.getLong(name));
						} else if((rsmd.getColumnType(i) == Types.DOUBLE)
								|| (rsmd.getColumnType(i) == Types.NUMERIC)
								|| (rsmd.getColumnType(i) == Types.DECIMAL)) {
							builder.set(name, rset.getDouble(name));
						} else if(rsmd.getColumnType(i) == Types.DATE ) {
							builder.set(name, rset.getDate(name));
						} else if(rsmd.getColumnType(i) == Types.CHAR
								|| rsmd.getColumnType(i) == Types.LONGVARCHAR
								|| rsmd.getColumnType(i) == Types.VARCHAR) {
							sText = rset.getString(name);
							// A NULL text value becomes "" before the trim, so "  AB " is stored
							// as "AB" and NULL is stored as "".
							if (sText == null)
								sText = "";
							builder.set(name, sText.trim());
						} else if (rsmd.getColumnType(i) == Types.BLOB) {

							Blob blob = rset.getBlob(name);
							// A null BLOB skips the column and leaves jtsGeom as it was; with
							// several BLOB columns, the last non-null one wins.
							if (blob == null)
								continue;
							// JDBC blob positions start at 1, so this reads the whole blob.
							byte[] wkbGeometry = blob.getBytes(1L, (int) blob
									.length());
							WKBReader wkbReader = new WKBReader();
							jtsGeom = wkbReader.read(wkbGeometry);
						}
					}
				}

				// The feature ID joins the layer name and the gid column, e.g. layer "roads" with
				// gid 17 gives "roads.17", so the query must return a gid column.
				SimpleFeature feature = builder.buildFeature(this.layerName + "."
						+ rset.getString("gid"));
				// The geometry is set after building; it is null for a row that has no BLOB value.
				feature.setDefaultGeometry(jtsGeom);

				Envelope env = (jtsGeom == null) ? null : jtsGeom.getEnvelopeInternal();

				featureList.addFeature(feature);

				// add the feature envelope to the layer envelope; a row without geometry is kept,
				// but adds nothing
				if (env == null)
					continue;
				if (nCount == 0) {
					totalEnv = env;
				} else {
					totalEnv.expandToInclude(env);
				}

				nCount++;
			}

			// Stays null when no row had a geometry.
			featureList.setEnvelope(totalEnv);

		} catch (Exception e) {
			log.error(e.getMessage());
			throw new uGEonException("1102", e.getMessage(), e);
		}

		return featureList;
	}

	/**
	 * Names the type after layerName and maps each column that is kept to a Java binding.
	 */
	protected SimpleFeatureType getFeatureType(ResultSetMetaData rsmd) 
			throws uGEonException {

		try {
			SimpleFeatureTypeBuilder builder=new SimpleFeatureTypeBuilder();
			builder.setName(layerName);

			String name = null;
			for (int i = 1; i <= rsmd.getColumnCount(); i++) {

				name = rsmd.getColumnName(i);

				if ((name.compareToIgnoreCase("XMIN") != 0)
						&& (name.compareToIgnoreCase("XMAX") != 0)
						&& (name.compareToIgnoreCase("YMIN") != 0)
						&& (name.compareToIgnoreCase("YMAX") != 0)
						&& (name.compareToIgnoreCase("ANNOX") != 0)
						&& (name.compareToIgnoreCase("ANNOY") != 0)
						&& (name.compareToIgnoreCase("GCODE") != 0)) { 

					if (rsmd.getColumnType(i) == Types.BOOLEAN) {
						builder.add(name, Boolean.class);
					} else if(rsmd.getColumnType(i) == Types.SMALLINT) {
						builder.add(name, Short.class);
					} else if(rsmd.getColumnType(i) == Types.INTEGER) {
						builder.add(name, Integer.class);
					} else if(rsmd.getColumnType(i) == Types.FLOAT) {
						builder.add(name, Float.class);
					} else if(rsmd.getColumnType(i) == Types.BIGINT) {
						builder.add(name, Long.class);
					} else if((rsmd.getColumnType(i) == Types.DOUBLE)
							|| (rsmd.getColumnType(i) == Types.NUMERIC)
							|| (rsmd.getColumnType(i) == Types.DECIMAL)) {
						builder.add(name, Double.class);
					} else if(rsmd.getColumnType(i) == Types.DATE ) {
						builder.add(name, Date.class);
					} else if(rsmd.getColumnType(i) == Types.CHAR
							|| rsmd.getColumnType(i) == Types.LONGVARCHAR
							|| rsmd.getColumnType(i) == Types.VARCHAR) {
						builder.add(name, String.class);
					} else {
						// Every type not listed above, BLOB included, is bound as Geometry.
						builder.add(name, Geometry.class);
					}
				}
			}

			return builder.buildFeatureType();
		} catch (Exception e) {
			log.error(e.getMessage());
			throw new uGEonException("1102", e.getMessage(), e);
		}

	}

}
