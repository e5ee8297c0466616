/*
 * Serves one database table as a map layer for WMS and WFS requests: it reads the table's extent
 * from systab and its columns from sysfield to write capabilities and schema XML and a GeoTools
 * feature type, turns WFS queries, locks and transactions into SQL, and fetches geometry as
 * well-known binary for rendering. Each method that opens a connection closes it in a finally
 * block. Query and capabilities methods wrap failures in uGEonException with code "1102", while
 * the rendering and transaction methods log and return null. getFeature runs rebuildQuery first,
 * so geometry columns are selected as binary aliased geom.
 */
package com.telbenia.gisp.datasource;

import com.telbenia.common.cfg.objectserver.layer.LayerInfo;
import com.telbenia.common.cfg.objectserver.layer.Object2DLayerInfo;
import com.telbenia.common.db.DBConnection;
import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;
import com.telbenia.common.uGEonException;
import com.telbenia.giscore.coord.CoordConversion;
import com.telbenia.giscore.coord.CoordConversionFactory;
import com.telbenia.giscore.coord.DPoint;
import com.telbenia.gisp.datasource.util.FeatureMemberInfo;
import com.telbenia.gisp.datasource.util.LayerFiledInfo;
import com.telbenia.gisp.datasource.util.Query2Sql;
import com.telbenia.gisp.datasource.util.ResultSet2Fc;
import com.telbenia.gisp.feature.RenderingFeature;
import com.telbenia.gisp.wms.MapVisitor;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Time;
import java.util.ArrayList;
import java.util.List;

import net.opengis.wfs.DeleteElementType;
import net.opengis.wfs.LockType;
import net.opengis.wfs.QueryType;
import net.opengis.wfs.UpdateElementType;
import net.opengis.wms.EXGeographicBoundingBoxDocument;
import net.opengis.wms.LayerDocument;

import org.apache.xmlbeans.XmlException;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeType;
import org.w3c.dom.Node;

public class KairosLayer extends GeoLayer {
	/**
	 * Logger keyed by the runtime class, so a subclass logs under its own name.
	 */
	protected final Logger log = LoggerFactory.getLogger(getClass());
	public KairosLayer(LayerInfo layer) {
		super(layer);
	}

	/**
	 * Delegates with a maxFeature of -1, which goes straight to Query2Sql.query2KairosSql.
	 */
	public FeatureMemberInfo getFeature(QueryType query) throws uGEonException {

		return getFeature(query, -1);
	}

	/**
	 * Fills a WMS layer element with the name "namespace:layerName", the real table name as title,
	 * and the layer SRS, then adds a geographic bounding box read from systab; for example
	 * namespace "topp" and layer name "roads" give "topp:roads".
	 */
	public void wmsGetCapabilities(String sNamespace, LayerDocument.Layer layer) throws uGEonException {
		DBConnection db = null;
		Statement stmt = null;

		layer.setName(sNamespace + ":" + layerInfo.getLayerName());
		layer.setTitle(layerInfo.getLayerRealName());
		layer.addCRS(layerInfo.getSrs());
		
		try {
			// The lookup uses the real name in lower case, and only the first returned row is
			// read.
			String sSql = "select minx, miny, maxx, maxy from systab where tblname = '"
				+ layerInfo.getLayerRealName().toLowerCase()+"'";
			db = getDBConnection();
			stmt = db.createStatement();
    		ResultSet rset = stmt.executeQuery(sSql);
        	rset.next();
        	DPoint min = new DPoint();
        	DPoint max = new DPoint();
        	min.x = rset.getDouble("minx");
        	min.y = rset.getDouble("miny");
            max.x = rset.getDouble("maxx");
            max.y = rset.getDouble("maxy");
        	// Each corner is converted on its own from the layer SRS to EPSG:4326; the converted
        	// min then supplies west and south, and the converted max supplies east and north.
        	CoordConversion conv = CoordConversionFactory.createCoordConversion(layerInfo.getSrs(), "EPSG:4326");
        	DPoint minbox = conv.Conv(min);
        	DPoint maxbox = conv.Conv(max);
        	EXGeographicBoundingBoxDocument.EXGeographicBoundingBox exbbox = layer.addNewEXGeographicBoundingBox();
        	exbbox.setWestBoundLongitude(minbox.x);
        	exbbox.setEastBoundLongitude(maxbox.x);
        	exbbox.setSouthBoundLatitude(minbox.y);
        	exbbox.setNorthBoundLatitude(maxbox.y);
		} catch (Exception e) {
			log.error(e.getMessage());
			throw new uGEonException("1102", e.getMessage(), e);		
		}finally {
			// A failure while closing is logged and rethrown with the same code as a query
			// failure.
			try {
				db.close();
				stmt.close();
			} catch (Exception e) {
				log.error(e.getMessage());
				throw new uGEonException("1102", e.getMessage(), e);
			}
		}

	}

	/**
	 * Returns a wfs:FeatureType fragment as text. Name, Title and DefaultSRS go into the buffer
	 * before the query runs, but the bounding box and the closing tag are added only after the
	 * extent is read, so any failure throws and no partial fragment is returned.
	 */
	public String wfsGetCapabilities(String sNamespace) throws uGEonException {
		StringBuffer sbBuff = new StringBuffer();
		sbBuff.append("<wfs:FeatureType>\n");
		sbBuff.append("<wfs:Name>");
		sbBuff.append(sNamespace + ":" + layerInfo.getLayerName());
		sbBuff.append("</wfs:Name>\n");
		sbBuff.append("<wfs:Title>");
		sbBuff.append(layerInfo.getLayerRealName());
		sbBuff.append("</wfs:Title>\n");
		sbBuff.append("<wfs:DefaultSRS>");
		sbBuff.append(layerInfo.getSrs());
		sbBuff.append("</wfs:DefaultSRS>\n");
		try {
			String tableName=layerInfo.getLayerRealName();
			tableName=tableName.toLowerCase();
			String sSql = "select minx, miny, maxx, maxy from systab where tblname = '"
					+ tableName+"'";
			DBConnection db = null;
			Statement stmt = null;
			try {
				log.info("SQL = " + sSql);
				db = getDBConnection();
				stmt = db.createStatement();
	    		ResultSet rset = stmt.executeQuery(sSql);
	        	rset.next();
	        	DPoint min = new DPoint();
	        	DPoint max = new DPoint();
	        	min.x = rset.getDouble("minx");
	        	min.y = rset.getDouble("miny");
	            max.x = rset.getDouble("maxx");
	            max.y = rset.getDouble("maxy");
	        	CoordConversion conv = CoordConversionFactory.createCoordConversion(layerInfo.getSrs(), "EPSG:4326");
	        	DPoint minbox = conv.Conv(min);
	        	DPoint maxbox = conv.Conv(max);
	       
	            sbBuff.append("<ows:WGS84BoundingBox>\n");
	    		// Corners are written as "x y" after conversion; for example a converted min of
	    		// (126.9, 37.5) gives "<ows:LowerCorner>126.9 37.5</ows:LowerCorner>".
	    		sbBuff.append("<ows:LowerCorner>"+minbox.x+" "+minbox.y+"</ows:LowerCorner>\n");
	    		sbBuff.append("<ows:UpperCorner>"+maxbox.x+" "+maxbox.y+"</ows:UpperCorner>\n");
	    		sbBuff.append("</ows:WGS84BoundingBox>\n");
	    		sbBuff.append("</wfs:FeatureType>\n");
	    		return sbBuff.toString();
			}  catch (Exception e) {
				log.error(e.getMessage());
				throw new uGEonException("1102", e.getMessage(), e);	
			} finally {
				try {
					db.close();
					stmt.close();
				} catch (Exception e) {
					log.error(e.getMessage());
					throw new uGEonException("1102", e.getMessage(), e);
				} 
			}
		}

		
		catch (Exception e) {
			// This outer catch also catches the uGEonException thrown by the inner blocks and
			// wraps it again with code 1102, so callers find the inner exception as the cause.
			log.error(e.getMessage());
			throw new uGEonException("1102", e.getMessage(), e);	
		}
		
	}

	/**
	 * Builds an XML Schema fragment with a global element for the layer, whose type
	 * "<layerName>Type" extends gml:AbstractFeatureType, and a sequence holding one element per
	 * sysfield row. The returned text has no xsd:schema root.
	 */
	public String DescribeFeatureType(String sNamespace) throws uGEonException {
		try {
			String tableName=layerInfo.getLayerRealName();
			tableName=tableName.toLowerCase();
			String sSql = "select fldname, fldtype, fldlen, nullable, precision,scale from sysfield where tblname ='"
					+ tableName+"'";
			DBConnection db = null;
			Statement stmt = null;
			try {
				log.info("DescribeFeatureType SQL = " + sSql);
				db = getDBConnection();
				stmt = db.createStatement();
	    		ResultSet rset = stmt.executeQuery(sSql);
		        StringBuffer typeSb = new StringBuffer();
		        String layerType=layerInfo.getLayerName()+"Type";
		        typeSb.append("<xsd:element name=\""+layerInfo.getLayerName()+"\" type=\""+sNamespace+":"+layerType+"\""+" substitutionGroup=\"gml:_Feature\"/>\n");
		        typeSb.append("<xsd:complexType name=\""+layerType+"\">\n");
		        typeSb.append("<xsd:complexContent>\n");
		        typeSb.append("<xsd:extension base=\"gml:AbstractFeatureType\">\n");
		        typeSb.append("<xsd:sequence>\n");
				while (rset.next()) {
					StringBuffer sb=new StringBuffer();
					String filedName=rset.getString("fldname");
					int fildType=rset.getInt("fldtype");
					int fildLength=rset.getInt("fldlen");
					int nullable=rset.getInt("nullable");
					
					// Rows named objectid, in any letter case, get no schema element.
					if(filedName.equalsIgnoreCase("objectid"))
						continue;	
					sb.append("<xsd:element name=\""+filedName+"\"");
					// Codes 1 to 7 become GML geometry property types and are always written
					// nillable="false", whatever the nullable column holds.
					if (fildType==1) {
						sb.append(" type=\"gml:PointPropertyType\" nillable=\"false\"/>\n");
					} else if (fildType==2) {
						sb.append(" type=\"gml:LineStringPropertyType\" nillable=\"false\"/>\n");
					} else if (fildType==3) {
						sb.append(" type=\"gml:PolygonPropertyType\" nillable=\"false\"/>\n");
					} else if (fildType==4) {
						sb.append(" type=\"gml:MultiPointPropertyType\" nillable=\"false\"/>\n");
					} else if (fildType==5) {
						sb.append(" type=\"gml:MultiLineStringPropertyType\" nillable=\"false\"/>\n");
					} else if (fildType==6) {
						sb.append(" type=\"gml:MultiPolygonPropertyType\" nillable=\"false\"/>\n");
					} else if (fildType==7) {
						sb.append(" type=\"gml:MultiGeometryPropertyType\" nillable=\"false\"/>\n");
					} else {
					// Only non-geometry columns look at nullable: 0 gives nillable="false", and
					// any other value, such as 1, gives nillable="true" minOccurs="0".
					if(nullable==0)
						sb.append(" nillable=\"false\">\n");
					else
						sb.append(" nillable=\"true\" minOccurs=\"0\">\n");
					sb.append("<xsd:simpleType>");
					// String codes carry fldlen as maxLength; for example fldlen 40 gives
					// maxLength value="40". A code that matches no branch still gets an empty
					// xsd:simpleType.
					if (fildType==11||fildType==13||fildType==14) {
						sb.append("<xsd:restriction base=\"string\">");
						sb.append("<xsd:maxLength value=\""+fildLength+"\"/>");
						sb.append("</xsd:restriction>");
					} else if (fildType==12||fildType==15) {
						sb.append("<xsd:restriction base=\"base64Binary\"/>");
					} else if (fildType==26) {
						sb.append("<xsd:restriction base=\"byte\"/>");
					} else if (fildType==21) {
						sb.append("<xsd:restriction base=\"integer\"/>");
					} else if (fildType==22) {
						sb.append("<xsd:restriction base=\"int\"/>");
						
					} else if (fildType==24) {
						sb.append("<xsd:restriction base=\"float\"/>");
					} else if (fildType==25) {
						sb.append("<xsd:restriction base=\"double\"/>");
					} else if (fildType==27) {
						sb.append("<xsd:restriction base=\"decimal\">");
						// Precision and scale are written only when positive; for example
						// precision 10 and scale 2 give totalDigits 10 and fractionDigits 2, while
						// scale 0 gives no fractionDigits.
						int precstion=rset.getInt("precision");
						if(precstion>0)
						sb.append("<xsd:totalDigits value=\""+precstion+"\"/>");
						int scale=rset.getInt("scale");
						if(scale>0)
						sb.append("<xsd:fractionDigits value=\""+scale+"\"/>");
						
						sb.append("</xsd:restriction>");
					} else if (fildType==31) {
						sb.append("<xsd:restriction base=\"date\"/>");
					} else if (fildType==32) {
						sb.append("<xsd:restriction base=\"time\"/>");
					}
					sb.append("</xsd:simpleType>\n");
					sb.append("</xsd:element>\n");
					}
					typeSb.append(sb.toString());
					
				
				}
				typeSb.append("</xsd:sequence>\n");
				typeSb.append("</xsd:extension>\n");
				typeSb.append("</xsd:complexContent>\n");
				typeSb.append("</xsd:complexType>");
				return typeSb.toString();
				
			} catch (Exception e) {
				log.error(e.getMessage());
				throw new uGEonException("1102", e.getMessage(), e);	
			} finally {
				try {
					db.close();
					stmt.close();
				} catch (Exception e) {
					log.error(e.getMessage());
					throw new uGEonException("1102", e.getMessage(), e);
				} 
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			throw new uGEonException("1102", e.getMessage(), e);
		}
	}

	/**
	 * Rewrites the property names of the passed query in place, using the layer's feature type
	 * from LayerFiledInfo, so that geometry attributes are selected as "st_asbinary(field) as
	 * geom". It is called by getFeature before any SQL is built.
	 */
	private void rebuildQuery(QueryType query) throws uGEonException {
		try {
			LayerFiledInfo fieldInfo = LayerFiledInfo.getInstance();

			SimpleFeatureType featureType = fieldInfo.getFeatureType(layerInfo.getLayerName());

			// 原有的 query 中 PropertyName 是空的，改成 featureType 中所有的字段
			String[] propertyNames = query.getPropertyNameArray();

			// With no names requested, every attribute is added in feature-type order; for example
			// attributes name and geom (a Point) become "name" and "st_asbinary(geom) as geom".
			if (propertyNames == null || propertyNames.length < 1) {
				int nField = featureType.getAttributeCount();
				for (int i = 0; i < nField; i++) {
					AttributeType attrType = featureType.getType(i);
					String fieldName = attrType.getName().getLocalPart();
					Class oClass = attrType.getBinding();

					if (oClass == Point.class || oClass == LineString.class || oClass == Polygon.class ||
							oClass == MultiPoint.class || oClass == MultiLineString.class || oClass == MultiPolygon.class ||
							oClass == GeometryCollection.class) {
						query.addPropertyName("st_asbinary(" + fieldName + ") as geom");
					} else {
						query.addPropertyName(fieldName);
					}
				}
			} else {
				// Otherwise only geometry attributes change anything. propertyNames is the array
				// read before any edits, and a requested name matches when it contains the field
				// name as a substring; for example a field "geom" matches a requested "the_geom",
				// which is removed and replaced by the binary form appended at the end.
				int nField = featureType.getAttributeCount();

				for (int i = 0; i < nField; i++) {
					AttributeType attrType = featureType.getType(i);
					String fieldName = attrType.getName().getLocalPart();
					Class oClass = attrType.getBinding();

					if (oClass == Point.class || oClass == LineString.class || oClass == Polygon.class ||
							oClass == MultiPoint.class || oClass == MultiLineString.class || oClass == MultiPolygon.class ||
							oClass == GeometryCollection.class) {
						// from the last name down, so a removal leaves the names still to check at their indexes
						for (int j = propertyNames.length - 1; j >= 0; j--) {
							if (propertyNames[j].indexOf(fieldName) >= 0) {
								query.removePropertyName(j);
								query.addPropertyName("st_asbinary(" + fieldName + ") as geom");
							}
						}
					}
				}
			}

		} catch (Exception e) {
			log.error(e.getMessage());
			throw new uGEonException("1102", e.getMessage(), e);
		}

	}

	/**
	 * Sends the query through convCoord and rebuildQuery before Query2Sql builds the SQL, so the
	 * SQL sees the rewritten property names. The rows then go through ResultSet2Fc to become
	 * feature members.
	 */
	public FeatureMemberInfo getFeature(QueryType query, int maxFeature) throws uGEonException {

		convCoord(query);

		rebuildQuery(query);
		String sSql = Query2Sql.query2KairosSql(query, maxFeature);
		DBConnection db = null;
		Statement stmt = null;
		FeatureMemberInfo fm = null;
		try {
			db = getDBConnection();
			stmt = db.createStatement();
			ResultSet rset = stmt.executeQuery(sSql);
			ResultSet2Fc fc = new ResultSet2Fc();
			fc.setLayerName(layerInfo.getLayerName());
			// The converter is given a fixed SRS name; the conversion from the layer SRS to srcSrs
			// is set on the result afterwards.
			fc.setSrsName("EPSG:2097");
			fc.setResultSet(rset);
			fm = fc.getFeatureMembers();

			// fm is set only after the result set has been read, so a failure throws and never
			// returns a partly built result.
			fm.setLayerInfo(layerInfo);
			fm.setConversionSrs(layerInfo.getSrs(), srcSrs);

		} catch (Exception e) {
			log.error(e.getMessage());
			throw new uGEonException("1102", e.getMessage(), e);
		} finally {
			try {
				db.close();
				stmt.close();
			} catch (Exception e) {
				log.error(e.getMessage());
				throw new uGEonException("1102", e.getMessage(), e);
			}
		}
		return fm;
	}

	/**
	 * Follows the same connection pattern as getFeature but returns the lock response text from
	 * getLockFeatureMembers. The lock request gets no coordinate conversion and no property
	 * rewrite.
	 */
	public String getLock(LockType lock) throws uGEonException {
		// 把 lockType 转成 SQL
		String sSql = Query2Sql.lock2KairosSql(lock);
		// 执行查询
		DBConnection db = null;
		Statement stmt = null;
		String fm = null;

		try {
			db = getDBConnection();
			stmt = db.createStatement();
			ResultSet rset = stmt.executeQuery(sSql);
			// 构造featurecollection对象，传入对应属性表名，坐标系，查询结果集
			ResultSet2Fc fc = new ResultSet2Fc();
			fc.setLayerName(layerInfo.getLayerName());
			fc.setSrsName("EPSG:2097");

			fc.setResultSet(rset);
			fm = fc.getLockFeatureMembers();

		} catch (Exception e) {
			log.error(e.getMessage());
			throw new uGEonException("1102", e.getMessage(), e);
		} finally {
			try {
				db.close();
				stmt.close();
			} catch (Exception e) {
				log.error(e.getMessage());
				throw new uGEonException("1102", e.getMessage(), e);
			}
		}
		return fm;
	}

	/**
	 * Runs SQL built by the caller and turns each row into a RenderingFeature, using the geom WKB
	 * column plus the id, symbol and text columns configured on the layer. layerInfo must be an
	 * Object2DLayerInfo, or the cast fails and null is returned. Any failure returns null rather
	 * than throwing.
	 */
	protected List queryRenderingFeature(String sSQL)
			throws uGEonException {
		DBConnection db = null;
		Statement stmt = null;
		ArrayList featureList = null;
		try {
			Object2DLayerInfo obj2DlayerInfo = (Object2DLayerInfo) layerInfo;
			String idCol = obj2DlayerInfo.getIdField();
			String symbolCol=obj2DlayerInfo.getSymbolCodeField();
			String textCol=obj2DlayerInfo.getTextField();
			double multiply=obj2DlayerInfo.getMultiply();
			db = getDBConnection();
			stmt = db.createStatement();
			ResultSet rset = stmt.executeQuery(sSQL);
			// r starts at 1 and is incremented before use, so without an id column the first kept
			// row gets gid 2 and the next gets 3; rows skipped for null geometry do not advance
			// it.
			int r = 1;
			featureList = new ArrayList();

			while (rset.next()) {
				RenderingFeature feature = new RenderingFeature();
				feature.setMultiply(multiply);
				byte[] wkbGeometry = null;
				try {
					wkbGeometry =rset.getBytes("geom");
					// Rows whose geom column is null are logged and left out of the list.
					if(wkbGeometry==null)
					{
						log.error("wkbGeometry is null!!!!");
						continue;
					}
					feature.setwkbGeometry(wkbGeometry);
					r++;
					if(idCol!=null)
						feature.setGid(rset.getInt(idCol));
					else
						feature.setGid(r);
					if(symbolCol!=null)
						feature.setGCode(rset.getString(symbolCol));
					if(textCol!=null)
						feature.setAttributes(rset.getString(textCol));
				featureList.add(feature);
				}
				catch(ArrayIndexOutOfBoundsException arrayEx)
				{
					log.error(arrayEx.getMessage());
				}
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			// Returning here skips applyGeoACInfo and convCoord, which run only on a list that was
			// read successfully.
			return null;
		} finally {
			try {
				db.close();
				stmt.close();
			} catch (Exception e) {
				log.error(e.getMessage());
			}
		}
		applyGeoACInfo(featureList);
		convCoord(featureList);
		return featureList;
	}
	/**
	 * Works like queryByEnvelope, but each geometry is selected already clipped to the envelope
	 * with st_intersection, so the features returned stop at the box edge. The envelope becomes a
	 * JTS polygon, goes through convCoord, and its WKT text is passed to st_polyfromtext with SRID
	 * 0.
	 */
	public List queryByEnvelope2Clip(Envelope env) throws uGEonException {
		DBConnection db = null;
		Statement stmt = null;
		List featureList = null;

		GeometryFactory geomFactory = new GeometryFactory();
		Geometry geom = geomFactory.toGeometry(env);
		convCoord(geom);
		String sWkt = geom.toString();

		try {
			Object2DLayerInfo obj2DlayerInfo = (Object2DLayerInfo) layerInfo;
			String idCol = obj2DlayerInfo.getIdField();
			String symbolCol=obj2DlayerInfo.getSymbolCodeField();
			String textCol=obj2DlayerInfo.getTextField();
			// Optional columns are each followed by a comma, so the geometry column always comes
			// last; with idCol "gid" alone the list starts "select  gid,st_asbinary(".
			String sSQL = "select  ";
			if(idCol!=null)
				sSQL =sSQL+idCol+",";
			if(symbolCol!=null)
				sSQL =sSQL+symbolCol+",";
			if(textCol!=null)
				sSQL =sSQL+textCol+",";
			// The same WKT polygon is used twice, once to clip in the select list and once to
			// filter in the where clause.
			String sGeom = "st_intersection(geom,st_polyfromtext('" + sWkt
					+ "', 0)) ";
			sSQL=sSQL+"st_asbinary(" + sGeom + ") as geom ";
			sSQL=sSQL+" from "+layerInfo.getLayerRealName() +" where ";
			String sWhere = " st_intersects(geom," + "st_polyfromtext('" + sWkt
					+ "', 0))=1";
			sSQL = sSQL + sWhere;

			featureList = queryRenderingFeature(sSQL);

		} catch (Exception e) {
			log.error(e.getMessage());
			return null;
		}
		
		return featureList;
	}

	/**
	 * Selects whole geometries of rows that intersect the envelope, with the same column list and
	 * the same polygon filter as queryByEnvelope2Clip.
	 */
	public List queryByEnvelope(Envelope env) throws uGEonException {
		DBConnection db = null;
		Statement stmt = null;
		List featureList = null;

		GeometryFactory geomFactory = new GeometryFactory();
		Geometry geom = geomFactory.toGeometry(env);
		convCoord(geom);
		String sWkt = geom.toString();

		try {
			Object2DLayerInfo obj2DlayerInfo = (Object2DLayerInfo) layerInfo;
			String idCol = obj2DlayerInfo.getIdField();
			String symbolCol=obj2DlayerInfo.getSymbolCodeField();
			String textCol=obj2DlayerInfo.getTextField();
			String sSQL = "select  ";
			if(idCol!=null)
				sSQL =sSQL+idCol+",";
			if(symbolCol!=null)
				sSQL =sSQL+symbolCol+",";
			if(textCol!=null)
				sSQL =sSQL+textCol+",";
			// The alias geom is the column name that queryRenderingFeature reads the WKB from.
			sSQL=sSQL+"st_asbinary(geom) as geom ";
			sSQL=sSQL+" from "+layerInfo.getLayerRealName() +" where ";
			String sWhere = " st_intersects(geom," + "st_polyfromtext('" + sWkt
					+ "', 0))=1";
			sSQL = sSQL + sWhere;

			featureList = queryRenderingFeature(sSQL);

		} catch (Exception e) {
			log.error(e.getMessage());
			return null;
		}

		return featureList;
	}

	/**
	 * Hands this layer to the visitor, and MapVisitor.visit decides what to do with it.
	 */
	public void accept(MapVisitor v) throws uGEonException {
		v.visit(this);
	}

	/**
	 * Runs the insert SQL from Query2Sql and returns "<localName>.<id>", where the id is the
	 * table's largest objectid read after the insert; for example "roads" and 57 give "roads.57".
	 * It returns "" when no row was inserted and null on any error.
	 */
	public String Transanction_insert(Node query, String tablename) throws XmlException {
		DBConnection db = null;
		Statement stmt = null;
		try {
			String sSQL = Query2Sql.Transaction_insert2sql(query, tablename);
			db = getDBConnection();
			stmt = db.createStatement();
			int success_count = stmt.executeUpdate(sSQL);
			if (success_count == 0)
				return "";
			String sSQL1 = "select max(objectid) from " + tablename + ";";
			ResultSet rset = stmt.executeQuery(sSQL1);
			rset.next();
			// The column is read by the label "max(objectid)" that the aggregate produces.
			return query.getLocalName() + "." + String.valueOf(rset.getInt("max(objectid)"));
		} catch (Exception e) {
			log.error(e.getMessage());
			return null;
		}finally {
			try {
				db.close();
				stmt.close();
			} catch (Exception e) {
				log.error(e.getMessage());
			}
		}

	}

	/**
	 * Selects the objectids that match the filter, then runs the update SQL once per id with a
	 * where clause appended. Each changed row adds "<typeName>.<id> ", so ids 3 and 8 of type
	 * "roads" give "roads.3 roads.8 ", with a trailing space. No match gives "", and an error
	 * gives null.
	 */
	public String Transanction_update(UpdateElementType query) throws XmlException {
		DBConnection db = null;
		Statement stmt = null;
		Statement updateStmt = null;
		try {
			String sSQL = Query2Sql.Transaction_update2sql(query);
			db = getDBConnection();
			stmt = db.createStatement();
			// a statement of its own for the updates: executing one on stmt would close the open result set
			updateStmt = db.createStatement();
			String temp_sql = "select objectid from " + ""
					+ Query2Sql.getTableName(query) + " "
					+ Query2Sql.filter2SqlKairos(query.getFilter()) + ";";
			ResultSet rset = stmt.executeQuery(temp_sql);
			String success_update = "";
			while (rset.next()) {
				int filterobjectid = rset.getInt("objectid");
				// The id goes in as a quoted literal; for example id 3 gives "where  objectid in
				// ('3') ;".
				String temp_update = sSQL + "where  objectid in ('"+String.valueOf(filterobjectid) + "') ;";
				int result = updateStmt.executeUpdate(temp_update);
				if (result != 0) {
					String success_gmlid = query.getTypeName().getLocalPart() + "." + String.valueOf(filterobjectid);
					success_update = success_update + success_gmlid + " ";
				}
			}
			return success_update;
		} catch (Exception e) {
			log.error(e.getMessage());
			return null;
		}finally {
			try {
				db.close();
				stmt.close();
				updateStmt.close();
			} catch (Exception e) {
				log.error(e.getMessage());
			}
		}
	}

	/**
	 * Follows the same select-then-each-id pattern as Transanction_update, with "delete from
	 * <table> " as the prefix of each statement and the same result format.
	 */
	public String Transanction_delete(DeleteElementType query) throws XmlException {
		DBConnection db = null;
		Statement stmt = null;
		Statement updateStmt = null;
		String sSQL = "delete from ";
		try {
			String tablename = Query2Sql.getTableName(query);
			sSQL = sSQL + tablename + " ";

			db = getDBConnection();
			stmt = db.createStatement();
			// a statement of its own for the deletes: executing one on stmt would close the open result set
			updateStmt = db.createStatement();
			String temp_sql = "select objectid from " + ""
					+ tablename + " "
					+ Query2Sql.filter2SqlKairos(query.getFilter()) + ";";
			ResultSet rset = stmt.executeQuery(temp_sql);
			String success_delete = "";
			while (rset.next()) {
				int filterobjectid = rset.getInt("objectid");
				String temp_update = sSQL + "where  objectid in ('"+String.valueOf(filterobjectid) + "') ;";
				int result = updateStmt.executeUpdate(temp_update);
				if (result != 0) {
					String success_gmlid = query.getTypeName().getLocalPart() + "." + String.valueOf(filterobjectid);
					success_delete = success_delete + success_gmlid + " ";
				}
			}
			return success_delete;

		} catch (Exception e) {
			log.error(e.getMessage());			
			return null;
		}finally {
			try {
				db.close();
				stmt.close();
				updateStmt.close();
			} catch (Exception e) {
				log.error(e.getMessage());
			}
		}
	}
	
	/**
	 * Builds a GeoTools SimpleFeatureType named after the layer from sysfield rows in catalog
	 * order. Codes 1 to 7 map to the JTS geometry classes that rebuildQuery tests for; the text
	 * and binary codes map to String; 21 and 22 to Integer; 24 to Float; 25 and 27 to Double; 26
	 * to Byte; 31 to java.sql.Date; and 32 to java.sql.Time. Other codes add no attribute, and
	 * unlike DescribeFeatureType the objectid column is kept.
	 */
	public SimpleFeatureType getFeatureType() throws uGEonException {

		SimpleFeatureType featureType = null;
		try {
		
			String tableName=layerInfo.getLayerRealName();
			tableName=tableName.toLowerCase();
			String sSql = "select fldname, fldtype, fldlen, nullable, precision,scale from sysfield where tblname ='"
					+ tableName+"'";
			DBConnection db = null;
			Statement stmt = null;
			SimpleFeatureTypeBuilder builder = new SimpleFeatureTypeBuilder();
	        builder.setName(layerInfo.getLayerName());
			try {
				
				db = getDBConnection();
				stmt = db.createStatement();
	    		ResultSet rset = stmt.executeQuery(sSql);
			
				while (rset.next()) {
					String filedName=rset.getString("fldname");
					int fildType=rset.getInt("fldtype");
					rset.getInt("fldlen");
					rset.getInt("nullable");
					
					if (fildType==1) {
						builder.add(filedName, Point.class);
					} else if (fildType==2) {
						builder.add(filedName, LineString.class);
					} else if (fildType==3) {
						builder.add(filedName, Polygon.class);
					} else if (fildType==4) {
						builder.add(filedName, MultiPoint.class);
					} else if (fildType==5) {
						builder.add(filedName, MultiLineString.class);
					} else if (fildType==6) {
						builder.add(filedName, MultiPolygon.class);
					} else if (fildType==7) {
						builder.add(filedName, GeometryCollection.class);
					} else if (fildType==11||fildType==13||fildType==14) {
						builder.add(filedName, String.class);
					} else if (fildType==12||fildType==15) {
						builder.add(filedName, String.class);
					} else if (fildType==26) {
						builder.add(filedName, Byte.class);
					} else if (fildType==21) {
						builder.add(filedName, Integer.class);
					} else if (fildType==22) {
						builder.add(filedName, Integer.class);
					} else if (fildType==24) {
						builder.add(filedName, Float.class);
					} else if (fildType==25) {
						builder.add(filedName, Double.class);
					} else if (fildType==27) {
						builder.add(filedName, Double.class);
					} else if (fildType==31) {
						builder.add(filedName, Date.class);
					} else if (fildType==32) {
						builder.add(filedName, Time.class);
					}
				}
			} catch (Exception e) {
				log.error(e.getMessage());
				throw new uGEonException("1102", e.getMessage(), e);
			}finally {
				try {
					db.close();
					stmt.close();
				} catch (Exception e) {
					log.error(e.getMessage());
					throw new uGEonException("1102", e.getMessage(), e);
				}
			}
			
			// The type is built only after the finally block has closed the connection, and a
			// build failure is wrapped with the same code.
			featureType = builder.buildFeatureType();
			
		} catch (Exception e) {
			log.error(e.getMessage());
			throw new uGEonException("1102", e.getMessage(), e);
		}
		return featureType;
	}


}
