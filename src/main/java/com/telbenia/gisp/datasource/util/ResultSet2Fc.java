/*
 * Turns the rows of a JDBC result set into GeoTools simple features, collected in a
 * FeatureMemberInfo together with the envelope that bounds their geometries. Callers first hand
 * over the result set and layer name through the setters, then call one conversion method. That
 * method reads the column metadata, builds a feature type from the SQL column types and walks the
 * cursor once, decoding binary columns as WKB geometry and naming each feature from the layer name
 * and the row's id_bgm value. The SDO variants read the geometry as a Blob instead of raw bytes,
 * and one of them keeps only the columns matched by a query's property names.
 * getLockFeatureMembers walks the same cursor but yields only the feature ids as text, and since
 * every method advances the cursor to its end, a second call on the same result set finds no rows.
 */
package com.telbenia.gisp.datasource.util;

import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;
import com.telbenia.common.uGEonException;
import com.telbenia.common.util.ByteReader;
import com.telbenia.giscore.io.WKBReader;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;

import java.sql.Blob;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;

import net.opengis.wfs.QueryType;

import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

/**
 * Provide a utility to return the ResultSet into geotools Feature member
 *
 */
public class ResultSet2Fc {

	/**
	 * 当前查询所产生的结果集
	 */
	protected ResultSet rset = null;
	
	/**
	 * 当前查询的图层名称
	 */
	protected String layerName = null;
	
	/**
	 * 当前查询的坐标参考系名称
	 */
	protected String srsName = null;
	
	/**
	 *日志记录器
	 */
	protected final Logger log = LoggerFactory.getLogger(getClass());
	
	
	public ResultSet2Fc() {
		
	}
	
	/**
	 * Must be set before any conversion method runs, because it names the feature type and
	 * prefixes every feature id.
	 */
	public void setLayerName(String name){
		layerName = name;		
	}
	
	/**
	 * The conversion methods read this cursor forward with next() and leave it after the last row,
	 * so each conversion needs a fresh result set.
	 */
	public void setResultSet(ResultSet rs){
		rset = rs;
	}
	
	public void setSrsName(String name){
		srsName = name;
	}
	
	/** The geometry comes as WKB in a binary column; any other column not of a type listed before it is read as text. */
	private static boolean isWkbColumn(int type){
		return type == Types.BINARY || type == Types.VARBINARY || type == Types.LONGVARBINARY || type == Types.BLOB;
	}
	
	/**
	 * Maps each column, in column order, to an attribute binding: INTEGER gives Integer, NUMERIC
	 * gives Double, VARCHAR or TIMESTAMP give String, and BLOB gives Geometry. Any failure,
	 * including one from the metadata, is logged and rethrown as uGEonException with code "1102".
	 * The conversion methods read values with the same chain of type tests, so a change here must
	 * be copied to every chain or attribute bindings and values will disagree.
	 */
	protected SimpleFeatureType getFeatureType(ResultSetMetaData rsmd) throws uGEonException{

		try{
			SimpleFeatureTypeBuilder builder = new SimpleFeatureTypeBuilder();
			builder.setName(layerName);
			

			for(int i = 1; i <= rsmd.getColumnCount(); i ++ ){

				String name = rsmd.getColumnName(i);
	
				if(rsmd.getColumnType(i) == Types.BOOLEAN ){				
					builder.add(name, Boolean.class);
				}else if(rsmd.getColumnType(i) == Types.SMALLINT){
					builder.add(name, Short.class);											
				}else if(rsmd.getColumnType(i) == Types.INTEGER){
					builder.add(name, Integer.class);
				}else if(rsmd.getColumnType(i) == Types.FLOAT){
					builder.add(name, Float.class);
				}else if(rsmd.getColumnType(i) == Types.BIGINT){
					builder.add(name, Long.class);
				}else if(rsmd.getColumnType(i) == Types.DOUBLE || rsmd.getColumnType(i)== Types.DECIMAL || rsmd.getColumnType(i) == Types.NUMERIC){
					builder.add(name, Double.class);
				}else if(rsmd.getColumnType(i) == Types.DATE ){
					builder.add(name, Date.class);
				}else if(!isWkbColumn(rsmd.getColumnType(i))){
					builder.add(name,String.class);
				}else{
					builder.add(name, Geometry.class);
				}

			}
			return  builder.buildFeatureType();
		}catch(Exception e){
			log.error(e.getMessage());
			throw new uGEonException("1102", e.getMessage(), e);
		}

	}
	
	/**
	 * Works like the one-argument form but adds only the columns matched by a requested property
	 * name. Matching is a case-insensitive substring test in which a column is kept if its name
	 * occurs inside any property name. With properties {"ROAD_NAME"}, both columns "road_name" and
	 * "name" are kept while "width" is dropped.
	 */
	private SimpleFeatureType getFeatureType(ResultSetMetaData rsmd, QueryType query) throws uGEonException{

		try{

			
			String [] propertyNames = query.getPropertyNameArray();
			SimpleFeatureTypeBuilder builder = new SimpleFeatureTypeBuilder();
			builder.setName(layerName);
			
			for(int i = 1; i <= rsmd.getColumnCount(); i ++ ){

				String name = rsmd.getColumnName(i);
	
				// a query that names no properties wants them all
				boolean skipColumn = propertyNames.length > 0;
				
				for (int k=0;k<propertyNames.length;k++)
				{
					if (propertyNames[k].toLowerCase().indexOf(name.toLowerCase()) >= 0)
					{
						skipColumn = false;
						break;
					}
				}
				
				if (skipColumn == false)
				{				
					if(rsmd.getColumnType(i) == Types.BOOLEAN ){
						
						builder.add(name, Boolean.class);
						
					}else if(rsmd.getColumnType(i) == Types.SMALLINT){
						
						builder.add(name, Short.class);
											
					}else if(rsmd.getColumnType(i) == Types.INTEGER){			
						
						builder.add(name, Integer.class);
						
					}else if(rsmd.getColumnType(i) == Types.FLOAT){
						
						builder.add(name, Float.class);
						
					}else if(rsmd.getColumnType(i) == Types.BIGINT){
						
						builder.add(name, Long.class);
						
					}else if(rsmd.getColumnType(i) == Types.DOUBLE || rsmd.getColumnType(i)== Types.DECIMAL || rsmd.getColumnType(i) == Types.NUMERIC){
						
						builder.add(name, Double.class);
						
					}else if(rsmd.getColumnType(i) == Types.DATE ){
						

						builder.add(name, Date.class);
						
					}else if(!isWkbColumn(rsmd.getColumnType(i))){

						builder.add(name,String.class);
						
					}else{
						
						builder.add(name, Geometry.class);
					}

				}	
			}	
			
			return  builder.buildFeatureType();
			
		}catch(Exception e){
			
			log.error(e.getMessage());
			
			throw new uGEonException("1102", e.getMessage(), e);			
		}
		
	}	
	
	
	
	/**
	 * Returns null when no result set was set, and otherwise one feature per row in cursor order.
	 * Rows without geometry are kept with a null geometry. Any exception, including a
	 * uGEonException from getFeatureType, is logged and rethrown wrapped as code "1102".
	 */
	public FeatureMemberInfo getFeatureMembers() throws uGEonException{

		if(rset == null)
			return null;
		
		FeatureMemberInfo featureList = new FeatureMemberInfo();
		
		
		try{
			ResultSetMetaData rsmd = rset.getMetaData();		
			SimpleFeatureType featureType = getFeatureType(rsmd);		
			int col_count = rsmd.getColumnCount();
			Envelope totalEnv = null;
			int nCount = 0;
			while(rset.next()){
				SimpleFeatureBuilder builder = new SimpleFeatureBuilder(featureType);
				Geometry jtsGeom = null;
				for(int i = 1; i <= col_count; i ++ ){
				
					String name = rsmd.getColumnName(i);
					
					// JDBC's primitive getters return 0 or false for SQL NULL, so a NULL number or
					// boolean reaches the feature as 0 or false, not as null.
					if(rsmd.getColumnType(i) == Types.BOOLEAN ){
						
						builder.set(name, rset.getBoolean(name));
						
					}else if(rsmd.getColumnType(i) == Types.SMALLINT){
						
						builder.set(name, rset.getShort(name));
											
					}else if(rsmd.getColumnType(i) == Types.INTEGER){			
						
						builder.set(name, rset.getInt(name));
						
					}else if(rsmd.getColumnType(i) == Types.FLOAT){
						
						builder.set(name, rset.getFloat(name));
						
					}else if(rsmd.getColumnType(i) == Types.BIGINT){
						
						builder.set(name, rset.getLong(name));
						
					}else if(rsmd.getColumnType(i) == Types.DOUBLE || rsmd.getColumnType(i)== Types.DECIMAL || rsmd.getColumnType(i) == Types.NUMERIC){
						
						builder.set(name, rset.getDouble(name));
						
					}else if(rsmd.getColumnType(i) == Types.DATE ){
						
						builder.set(name, rset.getDate(name));
						
					}else if(!isWkbColumn(rsmd.getColumnType(i))){
						// SQL NULL text becomes an empty string and every value is trimmed, so "
						// abc " is stored as "abc".
						String sText = rset.getString(name);
						if (sText == null)
						{
							sText = "";
						}
						builder.set(name,sText.trim());						
						
					}else{
						
						// Geometry columns are not set on the builder; the decoded value is held
						// and applied after the feature is built. When there are several binary
						// columns, the last non-null one becomes the geometry.
						byte[] wkbGeometry = rset.getBytes(name);
						WKBReader wkbReader = new WKBReader();
						if (wkbGeometry != null)
							jtsGeom = wkbReader.read(wkbGeometry);
					}
				}
				// rset must has field 'id_bgm'
				SimpleFeature feature = builder.buildFeature(layerName + "." + rset.getString("id_bgm"));

				// Writes the geometry into the type's default geometry attribute, which was left
				// unset while the other columns were filled.
				feature.setDefaultGeometry(jtsGeom);
				
				Envelope env = (jtsGeom == null) ? null : jtsGeom.getEnvelopeInternal();
				
				featureList.addFeature(feature);
				
				// a row without geometry is kept, but adds nothing to the envelope
				if (env == null)
					continue;
				
				// The first envelope becomes the running total and later ones widen it, so
				// (0,0)-(1,1) followed by (2,3)-(4,5) gives (0,0)-(4,5). nCount counts only rows
				// that have geometry, so it tells whether a total exists yet.
				if (nCount == 0)
				{
					totalEnv = env;
				} else {
					totalEnv.expandToInclude(env);
				}
				
				nCount++;
			}//end-while
						
			// Stays null when no row had a geometry, and also for an empty result set.
			featureList.setEnvelope(totalEnv);
			
		}catch(Exception e){
			log.error(e.getMessage());
			throw new uGEonException("1102", e.getMessage(), e);
		}
		
		return featureList;
	}
	
	/**
	 * Same as getFeatureMembers, except that the geometry column is read as a Blob and the id
	 * column is looked up as "ID_BGM".
	 */
	public FeatureMemberInfo getFeatureMembersSDO() throws uGEonException{

		if(rset == null)
			return null;
		
		FeatureMemberInfo featureList = new FeatureMemberInfo();
		
		
		try{
			ResultSetMetaData rsmd = rset.getMetaData();		
			SimpleFeatureType featureType = getFeatureType(rsmd);		
			int col_count = rsmd.getColumnCount();
			Envelope totalEnv = null;
			int nCount = 0;
			while(rset.next()){
				SimpleFeatureBuilder builder = new SimpleFeatureBuilder(featureType);
				Geometry jtsGeom = null;
				for(int i = 1; i <= col_count; i ++ ){
				
					String name = rsmd.getColumnName(i);
					
					if(rsmd.getColumnType(i) == Types.BOOLEAN ){
						
						builder.set(name, rset.getBoolean(name));
						
					}else if(rsmd.getColumnType(i) == Types.SMALLINT){
						
						builder.set(name, rset.getShort(name));
											
					}else if(rsmd.getColumnType(i) == Types.INTEGER){			
						
						builder.set(name, rset.getInt(name));
						
					}else if(rsmd.getColumnType(i) == Types.FLOAT){
						
						builder.set(name, rset.getFloat(name));
						
					}else if(rsmd.getColumnType(i) == Types.BIGINT){
						
						builder.set(name, rset.getLong(name));
						
					}else if(rsmd.getColumnType(i) == Types.DOUBLE || rsmd.getColumnType(i)== Types.DECIMAL || rsmd.getColumnType(i) == Types.NUMERIC){
						
						builder.set(name, rset.getDouble(name));
						
					}else if(rsmd.getColumnType(i) == Types.DATE ){

						builder.set(name, rset.getDate(name));
						
					}else if(!isWkbColumn(rsmd.getColumnType(i))){
						String sText = rset.getString(name);
						if (sText == null)
						{
							sText = "";
						}
						builder.set(name,sText.trim());						
						
					}else{
						
						// A NULL blob skips only this column and leaves any geometry from an
						// earlier column in place. The blob is read from position 1, as JDBC
						// requires, and passed through ByteReader, and whatever its
						// readByteArrayBytes returns is what WKBReader decodes.
						Blob blob = rset.getBlob(name);
						if (blob == null)
							continue;
						ByteReader breader = new ByteReader();
						breader.setbytes(blob.getBytes(1,(int)blob.length()));
						
						WKBReader wkbReader = new WKBReader();
						
						byte[] temp = breader.readByteArrayBytes(breader.getByteLength());
						
						jtsGeom = wkbReader.read(temp);						

					}
				}
				
				SimpleFeature feature = builder.buildFeature(layerName + "." + rset.getString("ID_BGM"));

				feature.setDefaultGeometry(jtsGeom);
				
				Envelope env = (jtsGeom == null) ? null : jtsGeom.getEnvelopeInternal();
				
				featureList.addFeature(feature);
				
				// a row without geometry is kept, but adds nothing to the envelope
				if (env == null)
					continue;
				
				if (nCount == 0)
				{
					totalEnv = env;
				} else {
					totalEnv.expandToInclude(env);
				}
				
				nCount++;
			}//end-while
						
			featureList.setEnvelope(totalEnv);
			
			
		}catch(Exception e){
			log.error(e.getMessage());
			throw new uGEonException("1102", e.getMessage(), e);
		}
		
		return featureList;
	}
	
	/**
	 * Reads only the columns that getFeatureType(rsmd, query) put into the type, using the same
	 * substring test, so the builder is never given an attribute the type lacks; an empty property
	 * list keeps every column. The id used for the feature id is read by name straight from the
	 * row, whether or not it was requested. query is read before the try block, so a failure there
	 * is not wrapped in uGEonException.
	 */
	public FeatureMemberInfo getFeatureMembersSDO(QueryType query) throws uGEonException{

		if(rset == null)
			return null;
		
		String [] propertyNames = query.getPropertyNameArray();
		
		FeatureMemberInfo featureList = new FeatureMemberInfo();
		
		
		try{
			ResultSetMetaData rsmd = rset.getMetaData();		
			SimpleFeatureType featureType = getFeatureType(rsmd, query);		
			int col_count = rsmd.getColumnCount();
			Envelope totalEnv = null;
			int nCount = 0;
			while(rset.next()){
				
				boolean wantrset = false;
				
				SimpleFeatureBuilder builder = new SimpleFeatureBuilder(featureType);
				
				Geometry jtsGeom = null;
				
				for(int i = 1; i <= col_count; i ++ ){
				
					// a query that names no properties wants them all
					boolean skipColumn = propertyNames.length > 0;
					
					String name = rsmd.getColumnName(i);
					
					for (int k=0;k<propertyNames.length;k++)
					{
						if (propertyNames[k].toLowerCase().indexOf(name.toLowerCase()) >= 0)
						{
							skipColumn = false;
							break;
						}
					}
					// only columns matched by a requested property are read
					if (skipColumn == true)
					{
						continue;
					}
					
					if(rsmd.getColumnType(i) == Types.BOOLEAN ){
						
						builder.set(name, rset.getBoolean(name));
						
					}else if(rsmd.getColumnType(i) == Types.SMALLINT){
						
						builder.set(name, rset.getShort(name));
											
					}else if(rsmd.getColumnType(i) == Types.INTEGER){			
						
						builder.set(name, rset.getInt(name));
						
					}else if(rsmd.getColumnType(i) == Types.FLOAT){
						
						builder.set(name, rset.getFloat(name));
						
					}else if(rsmd.getColumnType(i) == Types.BIGINT){
						
						builder.set(name, rset.getLong(name));
						
					}else if(rsmd.getColumnType(i) == Types.DOUBLE || rsmd.getColumnType(i)== Types.DECIMAL || rsmd.getColumnType(i) == Types.NUMERIC){
						
						builder.set(name, rset.getDouble(name));
						
					}else if(rsmd.getColumnType(i) == Types.DATE ){

						builder.set(name, rset.getDate(name));
						
					}else if(!isWkbColumn(rsmd.getColumnType(i))){
						String sText = rset.getString(name);
						if (sText == null)
						{
							sText = "";
						}
						builder.set(name,sText.trim());						
						
					}else{
						
						Blob blob = rset.getBlob(name);
						if (blob == null)
							continue;
						ByteReader breader = new ByteReader();
						breader.setbytes(blob.getBytes(1,(int)blob.length()));
						
						WKBReader wkbReader = new WKBReader();
						
						byte[] temp = breader.readByteArrayBytes(breader.getByteLength());
						
						jtsGeom = wkbReader.read(temp);						

					}
				}
				
				SimpleFeature feature = builder.buildFeature(layerName + "." + rset.getString("ID_BGM"));

				feature.setDefaultGeometry(jtsGeom);
				
				Envelope env = (jtsGeom == null) ? null : jtsGeom.getEnvelopeInternal();
				
				featureList.addFeature(feature);
				
				// a row without geometry is kept, but adds nothing to the envelope
				if (env == null)
					continue;
				
				if (nCount == 0)
				{
					totalEnv = env;
				} else {
					totalEnv.expandToInclude(env);
				}
				
				nCount++;
			}//end-while
						
			featureList.setEnvelope(totalEnv);
			
			
		}catch(Exception e){
			log.error(e.getMessage());
			throw new uGEonException("1102", e.getMessage(), e);
		}
		
		return featureList;
	}
	
	
	/**
	 * Returns the ids of the remaining rows as one string with each id followed by a space, for
	 * example "roads.17 roads.18 " for layer roads. No features or geometry are built. Returns
	 * null when no result set was set, and an empty string when there are no rows.
	 */
	public String getLockFeatureMembers() throws uGEonException{
		if(rset == null)
			return null;
		FeatureMemberInfo fm = null;
		
		StringBuffer featureBuffer = new StringBuffer();
		
		try{

			Envelope totalEnv = null;
			
			int nCount = 0;
			while(rset.next()){
				String gmlid = layerName + "." + rset.getString("id_bgm");
				featureBuffer.append(gmlid);
				featureBuffer.append(" ");
				nCount++;
			}//end-while

		}catch(Exception e){
			log.error(e.getMessage());
			throw new uGEonException("1102", e.getMessage(), e);
		}
		
		return featureBuffer.toString();
	}
}
