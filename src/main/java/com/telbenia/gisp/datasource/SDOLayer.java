/*
 * Serves one spatial table as a map and feature-service layer. It builds WFS capability and
 * DescribeFeatureType XML fragments from the table's column dictionary and extent, and answers WFS
 * queries by rewriting the requested property names so that geometry is read as WKB. It also
 * fetches rendering features that intersect an envelope. Each database method opens a connection
 * with getDBConnection, runs one or two statements on it and closes it in a finally block. Most
 * failures are logged and rethrown as uGEonException with code "1102", while envelope queries log
 * and return null. Several methods cast layerInfo to Object2DLayerInfo, so the layer info must be
 * of that type.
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

import java.io.BufferedReader;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import net.opengis.wfs.DeleteElementType;
import net.opengis.wfs.LockType;
import net.opengis.wfs.QueryType;
import net.opengis.wfs.UpdateElementType;
import net.opengis.wms.LayerDocument;

import org.apache.xmlbeans.XmlException;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeType;
import org.w3c.dom.Node;

/**
 * Relies on members inherited from GeoLayer: layerInfo, srcSrs, getDBConnection, convCoord and
 * applyGeoACInfo.
 */
public class SDOLayer extends GeoLayer{
    /**
     * Built from the runtime class, so a subclass logs under its own name.
     */
    protected final Logger log = LoggerFactory.getLogger(this.getClass());

    public SDOLayer(LayerInfo layer)
    {
        // No table access happens at construction; every query is run lazily by the methods below.
        super(layer);
    }
    /**
     *
     * @param sNamespace String
     * @param layer Layer
     */
    public void wmsGetCapabilities(String sNamespace , LayerDocument.Layer layer)
            throws uGEonException {



    }
    /**
     * 返回WFS的getCapabilities
     * @return String
     * @throws uGEonException
     */
    public String wfsGetCapabilities(String sNamespace) throws uGEonException{

      // Collects a single wfs:FeatureType element, whose name is prefixed with the namespace:
      // namespace "ns" and layer "roads" give "ns:roads".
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

      try{
    	  // The lowercased table name and the geometry column go into SDO_TUNE.EXTENT_OF as string
    	  // literals, and dual yields a single row holding the extent as WKT.
    	  String tableName = layerInfo.getLayerRealName().toLowerCase();
          String tableGeom = ((Object2DLayerInfo)layerInfo).getGeometryField();
          String sSql = "select (SDO_TUNE.EXTENT_OF('"+tableName+"','"+tableGeom+"')).get_wkt() as geom from dual";

          DBConnection db = null;
          Statement stmt = null;
          try {
              log.info("SQL = " + sSql);
              
              db = getDBConnection();
              stmt = db.createStatement();
              ResultSet rset = stmt.executeQuery(sSql);
              rset.next();
              // Both corners keep their DPoint defaults when the clob is null, and they are still
              // converted and written out.
              DPoint min = new DPoint();
              DPoint max = new DPoint();
              Clob resultByte = rset.getClob("geom");
              if(resultByte != null)
              {
	              // Only the first line of the clob is read. The polygon wrapper is stripped, the
	              // text is split on ", ", the first vertex is taken as the minimum and the third
	              // as the maximum. For example, "POLYGON ((10 20, 30 20, 30 40, 10 40, 10 20))"
	              // gives min (10,20) and max (30,40).
	              BufferedReader br = new BufferedReader(resultByte.getCharacterStream());
	     		  String resultString = br.readLine();
	     		  resultString = resultString.replace("POLYGON ((", "");
	     		  resultString = resultString.replace("))", "");
	     		  String mbrcoords[] = resultString.split(", ");
	     		  min.x = Double.valueOf(mbrcoords[0].split(" ")[0]);
	     		  min.y = Double.valueOf(mbrcoords[0].split(" ")[1]);
	      		  max.x = Double.valueOf(mbrcoords[2].split(" ")[0]);
	      		  max.y = Double.valueOf(mbrcoords[2].split(" ")[1]);
              }
              // The corners are converted from the layer's SRS to EPSG:4326 because the element
              // written is a WGS84BoundingBox.
              CoordConversion conv = CoordConversionFactory.createCoordConversion(layerInfo.getSrs(), "EPSG:4326");
              min = conv.Conv(min);
              max = conv.Conv(max);
      		  sbBuff.append("<ows:WGS84BoundingBox>\n");
              sbBuff.append("<ows:LowerCorner>" + min.x + " " + min.y + "</ows:LowerCorner>\n");
              sbBuff.append("<ows:UpperCorner>" + max.x + " " + max.y + "</ows:UpperCorner>\n");
              sbBuff.append("</ows:WGS84BoundingBox>\n");
              // The FeatureType element is closed only on the success path; on failure no partial
              // XML is returned.
              sbBuff.append("</wfs:FeatureType>\n");
              return sbBuff.toString();
          }
          catch (Exception e) {
              log.error(e.getMessage());
              throw new uGEonException("1102",e.getMessage(),e);
          }
          finally{
              // Cleanup errors are also rethrown, and an exception thrown from a finally block
              // replaces the pending return value.
              try {
                  db.close();
                  stmt.close();
              }
              catch (Exception e) {
                  log.error(e.getMessage());
                  throw new uGEonException("1102",e.getMessage(),e);
              }
          }
        }
	      catch (Exception e) {
	          // This outer catch also covers the setup before the query, such as the cast to
	          // Object2DLayerInfo.
	          log.error(e.getMessage());
	          throw new uGEonException("1102",e.getMessage(),e);
	      }
    }
    /**
     *
     * @param sNamespace String
     * @return String
     * @throws uGEonException
     */
    public String DescribeFeatureType(String sNamespace) throws uGEonException {
        try
        {
    		// Builds an XSD element and a complexType named after the layer plus "Type", which
    		// extends gml:AbstractFeatureType, from the table's columns.
    		String tableName = layerInfo.getLayerRealName();
    		String tableIds = ((Object2DLayerInfo)layerInfo).getIdField();
    		String geofiled = "";
            // Uppercased because the dictionary view stores unquoted table names in upper case,
            // and the comparison is an exact string match.
            tableName = tableName.toUpperCase();
            
    		String sSql = "select column_name,data_type,data_length, nullable from user_tab_columns where table_name = '"+tableName+"'";
            
            DBConnection db = null;
            Statement stmt = null;

			try {
			    log.info("SDO DescribeFeatureType SQL = " + sSql);
			    db = getDBConnection();
                stmt = db.createStatement();
                ResultSet rset = stmt.executeQuery(sSql);

                StringBuffer typeSb = new StringBuffer();
                // For layer "roads" in namespace "ns", this gives element "roads" of type
                // "ns:roadsType".
                String layerType = layerInfo.getLayerName()+"Type";
                typeSb.append("<xsd:element name=\""+layerInfo.getLayerName()+"\" type=\""+sNamespace+":"+layerType+"\"" +
                		" substitutionGroup=\"gml:_Feature\"/>\n");
                typeSb.append("<xsd:complexType name=\""+layerType+"\">\n");
                typeSb.append("<xsd:complexContent>\n");
                typeSb.append("<xsd:extension base=\"gml:AbstractFeatureType\">\n");
                typeSb.append("<xsd:sequence>\n");
            
                while (rset.next()) {
			         StringBuffer sb = new StringBuffer();
			         String filedName = rset.getString("column_name");

                         String fildType = rset.getString("data_type");
                         int fildLength = rset.getInt("data_length");
                         String nullable = rset.getString("nullable");
                         // The id column is left out of the schema; the name is compared
                         // case-insensitively.
                         if(filedName.equalsIgnoreCase(tableIds))
                        	 continue; 
			             // A geometry column is only remembered here and written after the loop.
			             // If the table has several, the last one read wins.
			             if(fildType.equalsIgnoreCase("SDO_GEOMETRY")){
			               	geofiled = filedName;
			             }
			             else{
			            	 sb.append( "<xsd:element name=\""+filedName+"\"");
			            	 // A nullable flag of "N" gives nillable="false". Any other value
			            	 // makes the element nillable and optional with minOccurs="0".
			            	 if(nullable.equalsIgnoreCase("n"))
			            		 sb.append(" nillable=\"false\">\n");
			            	 else
			            		 sb.append(" nillable=\"true\" minOccurs=\"0\">\n");
			            	 sb.append("<xsd:simpleType>");
			            	 // Character types become a string restriction whose maxLength is the
			            	 // column's data_length, so a VARCHAR2 column of length 50 gets
			            	 // maxLength 50. DATE maps to time and NUMBER to double, and any other
			            	 // type leaves the simpleType empty.
			            	 if( fildType.equalsIgnoreCase("CHAR")){
                                sb.append("<xsd:restriction base=\"string\">");
                                sb.append("<xsd:maxLength value=\""+fildLength+"\"/>");
                                sb.append("</xsd:restriction>");
                             }
                             else if( fildType.equalsIgnoreCase("VARCHAR")){
                            	sb.append("<xsd:restriction base=\"string\">");
 				            	sb.append("<xsd:maxLength value=\""+fildLength+"\"/>");
 				            	sb.append("</xsd:restriction>");	
			                 }
                             else if( fildType.equalsIgnoreCase("VARCHAR2")){
                             	sb.append("<xsd:restriction base=\"string\">");
 				            	sb.append("<xsd:maxLength value=\""+fildLength+"\"/>");
 				            	sb.append("</xsd:restriction>");	
			                 }
			            	 else if (fildType.equalsIgnoreCase("DATE")) {
			            		sb.append("<xsd:restriction base=\"time\"/>");
                             } else if (fildType.equalsIgnoreCase("NUMBER")) {
			            		sb.append("<xsd:restriction base=\"double\"/>");
                             }

			                 sb.append("</xsd:simpleType>\n");
			            	 sb.append("</xsd:element>\n");
			             }
			             // For the geometry column sb is still empty, so this append adds nothing.
			             typeSb.append(sb.toString());
		        }
                // The geometry element is placed last in the sequence, after all attribute
                // elements.
                if(!geofiled.equalsIgnoreCase("")){
                    StringBuffer sb = new StringBuffer();
                	sb.append( "<xsd:element name=\""+geofiled+"\"");
                    // get the geotype of the geofiled 
                    String sSqlgeo = "select  f."+geofiled+".GET_GTYPE() as geom from "+tableName+" f where rownum  = 1";
                    ResultSet temprset = stmt.executeQuery(sSqlgeo);
                    if(temprset.next()){
                    	int geotype = temprset.getInt("geom");
                    	// GET_GTYPE values 1 to 7 map to GML property types; for example, 3 gives
                    	// gml:PolygonPropertyType and 7 gives gml:MultiPolygonPropertyType.
                    	if(geotype == 1)
                    	{
                    		sb.append(" type=\"gml:PointPropertyType\" nillable=\"false\"/>\n");
                    	}
                    	else if(geotype == 2){
                    		sb.append(" type=\"gml:LineStringPropertyType\" nillable=\"false\"/>\n");
                    	}
                    	else if(geotype == 3){
                    		sb.append(" type=\"gml:PolygonPropertyType\" nillable=\"false\"/>\n");
                    	}
                    	else if(geotype == 4){
                    		sb.append(" type=\"gml:MultiGeometryPropertyType\" nillable=\"false\"/>\n");
                    	}
                    	else if(geotype == 5){
                    		sb.append(" type=\"gml:MultiPointPropertyType\" nillable=\"false\"/>\n");
                    	}
                    	else if(geotype == 6){
                    		sb.append(" type=\"gml:MultiLineStringPropertyType\" nillable=\"false\"/>\n");
                    	}
                    	else if(geotype == 7){
                    		sb.append(" type=\"gml:MultiPolygonPropertyType\" nillable=\"false\"/>\n");
                    	}
                    	typeSb.append(sb.toString());
                    }
                }
                // Closing tags are appended in reverse order of the openings written before the
                // column loop.
                typeSb.append("</xsd:sequence>\n");
                typeSb.append("</xsd:extension>\n");
                typeSb.append("</xsd:complexContent>\n");
                typeSb.append("</xsd:complexType>");
                return typeSb.toString();
			      }
			      catch (Exception e) {
			          log.error(e.getMessage());
			          throw new uGEonException("1102",e.getMessage(),e);
			      }
			      finally{
			          try {
			              db.close();
			              stmt.close();
			          }
			          catch (Exception e) {
			              log.error(e.getMessage());
			              throw new uGEonException("1102",e.getMessage(),e);
			          }
			      }
       }
      catch(Exception e){
    	  log.error(e.getMessage());
          throw new uGEonException("1102",e.getMessage(),e);
      }        
    }
    /**
     *
     * @param query QueryType
     * @return FeatureMemberInfo
     * @throws uGEonException
     */
    public FeatureMemberInfo getFeature(QueryType query)
             throws uGEonException{

		// Delegates with -1 as the feature limit, which is passed unchanged to Query2Sql.
		return getFeature(query, -1);
	}
	    /**
	     *
	     * @param query QueryType
	     * @return FeatureMemberInfo
	     * @throws uGEonException
	     */
	public FeatureMemberInfo getFeature(QueryType query, int maxFeature)
	            throws uGEonException{
	    	
	    // Start time for the elapsed-time log written after the query.
	    long stime = System.currentTimeMillis();
        // convert coordinate system
        convCoord(query);
        rebuildQuery(query);
        // execute the query
        String sSql = "";
        // With Object2DLayerInfo, the uppercased id column is also handed to the SQL builder.
        if(layerInfo instanceof Object2DLayerInfo){
        	Object2DLayerInfo templayer = (Object2DLayerInfo)layerInfo;
        	sSql = Query2Sql.query2SDOSql(query,maxFeature, templayer.getIdField().toUpperCase());
        }
        else sSql = Query2Sql.query2SDOSql(query,maxFeature);
    	
        log.info("WFS Query SQL = " + sSql);
        DBConnection db = null;
        Statement stmt = null;
        FeatureMemberInfo fm = null;

        try {
            db = getDBConnection();
            stmt = db.createStatement();
            ResultSet rset = stmt.executeQuery(sSql);
            ResultSet2Fc fc = new ResultSet2Fc();
            fc.setLayerName(layerInfo.getLayerName());
            // The converter is given the fixed SRS name EPSG:2097. The resulting members are then
            // told to convert from the layer's SRS to the inherited srcSrs.
            fc.setSrsName("EPSG:2097");
            fc.setResultSet(rset);
            fm = fc.getFeatureMembersSDO(query);
            fm.setLayerInfo(layerInfo);
            
            fm.setConversionSrs(layerInfo.getSrs(), srcSrs);
        }
        catch (Exception e) {
            log.error(e.getMessage());
            throw new uGEonException("1102",e.getMessage(),e);
        }
        finally{
            try {
                db.close();
                stmt.close();
            }
            catch (Exception e) {
                log.error(e.getMessage());
                throw new uGEonException("1102",e.getMessage(),e);
            }
        }
        
        // Elapsed milliseconds are logged only when the query succeeds, since failures throw
        // before reaching here.
        log.info("Query Time = "+(System.currentTimeMillis()-stime));
        return fm;
	}
    /**
     * Rewrites the query's property names in place so that each geometry column is selected as
     * "(f.<column>.GET_WKB()) as geom". The f alias must match the one used by the SQL that
     * Query2Sql builds.
     */
    private void rebuildQuery(QueryType query) throws uGEonException {
        try
        {
            // SimpleFeatureType是处理查询结果的基础
            // 如果PropertyName不为空
            LayerFiledInfo fieldInfo = LayerFiledInfo.getInstance();
            // The schema is looked up by layer name in the LayerFiledInfo singleton. If it is
            // missing, the loop fails and the error surfaces as uGEonException.
            SimpleFeatureType featureType = fieldInfo.getFeatureType(layerInfo.getLayerName());
            String[] propertyNames = query.getPropertyNameArray();
            
            // When names are given, only geometry-bound attributes are acted on, and other
            // requested names stay as they are.
            if(propertyNames != null && propertyNames.length >= 1) {
                
                int nField = featureType.getAttributeCount();
                for (int i = 0; i < nField; i++) {
                  AttributeType attrType = featureType.getType(i);
                  String fieldName = attrType.getName().getLocalPart();
                  Class oClass = attrType.getBinding();


                  // The binding is compared by exact class, so an attribute bound to a type
                  // outside these seven is treated as a plain column.
                  if (oClass == Point.class
                      || oClass == LineString.class
                      || oClass == Polygon.class
                      || oClass == MultiPoint.class
                      || oClass == MultiLineString.class
                      || oClass == MultiPolygon.class
                      || oClass == GeometryCollection.class) {
                	  // from the last name down, so a removal leaves the names still to check at their indexes
                	  for(int j=propertyNames.length-1;j>=0;j--){
                		  String tempname = propertyNames[j].toLowerCase();
                		  // Matching is a case-insensitive substring test. A requested "ns:GEOM"
                		  // contains field "geom", so it is replaced by "(f.geom.GET_WKB()) as
                		  // geom".
                		  if(tempname.indexOf(fieldName.toLowerCase()) >= 0 ){
                			  query.removePropertyName(j);
                			  // The replacement is appended at the end, beyond the current index,
                			  // so the downward loop never checks it again.
                			  query.addPropertyName("(f."+fieldName+".GET_WKB()) as geom");
                		  }
                	  }

                  }
                }

            }
            else{ 
                
                // With no names requested, every schema attribute is added in schema order:
                // geometries as WKB expressions and everything else by plain column name.
                int nField = featureType.getAttributeCount();
                for (int i = 0; i < nField; i++) {
                  AttributeType attrType = featureType.getType(i);
                  String fieldName = attrType.getName().getLocalPart();
                  Class oClass = attrType.getBinding();

                  if (oClass == Point.class
                      || oClass == LineString.class
                      || oClass == Polygon.class
                      || oClass == MultiPoint.class
                      || oClass == MultiLineString.class
                      || oClass == MultiPolygon.class
                      || oClass == GeometryCollection.class) {
                           query.addPropertyName("(f."+fieldName+".GET_WKB()) as geom");
                  }
                  else{
                	  query.addPropertyName(fieldName);
                  }
                  
              }

            } 
        }
        
        catch(Exception e){
              log.error(e.getMessage());
              throw new uGEonException("1102",e.getMessage(),e);
        }
        
    }

    /**
     *
     * @param env Envelope
     * @return List
     * @throws uGEonException
     */
    public List queryByEnvelope2Clip(Envelope env)
           throws uGEonException{
        return null;
    }
    /**
     *
     * @param env Envelope
     * @return List
     * @throws uGEonException
     */
    public List queryByEnvelope(Envelope env)
            throws uGEonException {
    	
        DBConnection db = null;
        Statement stmt = null;
        List featureList = null;

        // The envelope becomes a JTS geometry, is converted by the inherited convCoord, and is
        // then written as WKT for the SQL filter.
        GeometryFactory geomFactory = new GeometryFactory();
        Geometry geom = geomFactory.toGeometry(env);
        convCoord(geom);
        String sWkt = geom.toString();
        log.info("sWkt : " + sWkt );
        try {
            Object2DLayerInfo obj2DlayerInfo = (Object2DLayerInfo)layerInfo;
            String idCol = obj2DlayerInfo.getIdField();
            String symbolCol = obj2DlayerInfo.getSymbolCodeField();
            String textCol = obj2DlayerInfo.getTextField();
            String sSQL = "select  ";
            // The select list starts with whichever of the id, symbol and text columns are
            // configured, each followed by a comma. For example, id "gid", no symbol column and
            // text "name" give "select  gid,name,(f.geom.GET_WKB()) as geom".
            if(idCol != null)
            	sSQL = sSQL+idCol+",";
            if(symbolCol != null)
            	sSQL = sSQL+symbolCol+",";
            if(textCol != null)
            	sSQL = sSQL+textCol+",";
            
            // The geometry is always read from a column literally named geom, whatever the layer's
            // configured geometry field is.
            sSQL = sSQL+"(f.geom.GET_WKB()) as geom ";
            sSQL = sSQL + " from " + layerInfo.getLayerRealName()+
                       " f where ";
            // Keeps rows whose geom intersects the polygon parsed from the WKT with SRID 0, where
            // st_intersects returns 1.
            String sWhere = " st_intersects(geom,st_polyfromtext('" +
                            sWkt + "', 0))=1";
            sSQL = sSQL + sWhere;
            
            // Any failure, including a null result from the helper, leads to a null list for the
            // caller, never an exception.
            featureList = queryRenderingFeature(sSQL);
            return featureList;
      }
      catch (Exception e) {
            log.error(e.getMessage());
            return null;
      }
    }
    /**
     * Runs a rendering query and turns each row into a RenderingFeature carrying WKB geometry, an
     * id, an optional symbol code and optional text. Column names come from the layer
     * configuration.
     */
    protected List queryRenderingFeature(String sSQL)
            throws uGEonException {
        DBConnection db = null;
        Statement stmt = null;
        ArrayList featureList = null;

        try {

          Object2DLayerInfo obj2DlayerInfo = (Object2DLayerInfo)layerInfo;
          String idCol = obj2DlayerInfo.getIdField();
          String symbolCol = obj2DlayerInfo.getSymbolCodeField();
          String textCol = obj2DlayerInfo.getTextField();
          // The layer's multiply factor is copied onto every feature.
          double multiply = obj2DlayerInfo.getMultiply();

          db = getDBConnection();
          stmt = db.createStatement();
          ResultSet rset = stmt.executeQuery(sSQL);
          // r starts at 1 and is incremented before use, so without an id column the first kept
          // feature gets gid 2. Rows skipped for a null geometry do not advance it.
          int r = 1;
          featureList = new ArrayList();
          
          while (rset.next()) {
        	  	RenderingFeature feature = new RenderingFeature();
        	  	feature.setMultiply(multiply);
        	  	
			      	byte[] wkbGeometry = null;
				  try {
                    wkbGeometry = rset.getBytes("geom");
                  // A row with a null geometry is logged and skipped, leaving the rest of the
                  // result intact.
                  if (wkbGeometry == null) {
                      log.error("wkbGeometry is null!!!!");
                      continue;
                  }

                  feature.setwkbGeometry(wkbGeometry);
                  r++;

                  if (idCol != null) {
                      feature.setGid(rset.getInt(idCol));
                  } else
                      feature.setGid(r);

                  if (symbolCol != null) {
                      feature.setGCode(rset.getString(symbolCol));
                  }
                  if (textCol != null) {
                      feature.setAttributes(rset.getString(textCol));
                  }
       
                  featureList.add(feature);
				  } catch (ArrayIndexOutOfBoundsException arrayEx) {
					log.error(arrayEx.getMessage());
					
				}

          }
      }
      catch (Exception e) {
            log.error(e.getMessage());
            // Returns null directly, so applyGeoACInfo and the coordinate conversion are skipped
            // on failure.
            return null;
      }
        finally{
            try {
                  // Closing errors are only logged here, so the features already read are still
                  // returned.
                  db.close();
                  stmt.close();
            }
            catch (Exception e) {
                log.error(e.getMessage());
            }
      }

      // Post-processing runs after the connection is closed: applyGeoACInfo first, then the
      // inherited coordinate conversion of the feature list.
      applyGeoACInfo(featureList);

        convCoord(featureList);
        
        return featureList;
    }
    /**
     *
     * @param v MapVisitor
     * @throws uGEonException
     */
    public void accept(MapVisitor v) throws uGEonException{
        // Passing this lets overload resolution pick the visitor's visit method for this layer's
        // static type.
        v.visit(this);
    }
    /**
     *
     * @param query LockType
     * @return String
     * @throws uGEonException
     */
    public String getLock(LockType query) throws uGEonException{
      return null;
    }
    /**
     *
     * @param query Node
     * @throws XmlException
     * @return String
     */
    public String Transanction_insert(Node query, String tablename)
    throws XmlException{
    return null;
    }
    /**
     *
     * @param query UpdateElementType
     * @throws XmlException
     * @return String
     */
    public String Transanction_update(UpdateElementType query)
    throws XmlException{
    return null;
    }
    /**
     *
     * @param query DeleteElementType
     * @throws XmlException
     * @return String
     */
    public String Transanction_delete(DeleteElementType query)
    throws XmlException{
    return null;
    }
    /**
     *
     * @throws uGEonException
     * @return SimpleFeatureType
     */
    public SimpleFeatureType getFeatureType() throws uGEonException {
        SimpleFeatureType featureType = null;
        try
        {
    		// Builds a GeoTools feature type from the table's columns, with the geometry attribute
    		// added last. Unlike DescribeFeatureType, it keeps the id column.
    		String tableName = layerInfo.getLayerRealName();
              // The lowercase form is used in the geometry query's FROM clause, where unquoted
              // names are not case-sensitive. The dictionary lookup uses the uppercase form.
              tableName = tableName.toLowerCase();
    		String sSql = "select column_name, data_type from  user_tab_columns where table_name = '"+tableName.toUpperCase()+"'";
    		
            DBConnection db = null;
            Statement stmt = null;
            SimpleFeatureTypeBuilder builder = new SimpleFeatureTypeBuilder();
            
            // The feature type is named after the layer name, not the table name.
            builder.setName(layerInfo.getLayerName());

			try {
			    log.info("SDO getFeatureType SQL = " + sSql);
			    db = getDBConnection();
                stmt = db.createStatement();
			    ResultSet rset = stmt.executeQuery(sSql);
                String geofileName = "";
			      while (rset.next()) {
			    	 String filedName = rset.getString("column_name");
			    	 
                         String fildType = rset.getString("data_type");

                         // Character types map to String and NUMBER to Double, and the
                         // SDO_GEOMETRY column is remembered for later. DATE and any other types
                         // are left out of the feature type.
                         if (fildType.equalsIgnoreCase("SDO_GEOMETRY")) {
                             // for geometry
                             geofileName = filedName;
                         } else if (fildType.equalsIgnoreCase("VARCHAR")
                                 || fildType.equalsIgnoreCase("VARCHAR2")
                                 || fildType.equalsIgnoreCase("CHAR")) {
                             // for char || varchar
                             builder.add(filedName, String.class);
                         } 
                         else if(fildType.equalsIgnoreCase("NUMBER")){ 
			            	 builder.add(filedName, Double.class);
			    	     }
			      }
                  
                  // The geometry binding comes from the first row's GET_GTYPE, using the same 1 to
                  // 7 mapping as DescribeFeatureType. An empty table or a table without a geometry
                  // column logs "No geometry" and yields attributes only.
                  if (!(geofileName.equalsIgnoreCase(""))) {
                      // get the geotype of the geofiled
                      String tempSql = "select  f." + geofileName + ".GET_GTYPE() as geom from " +
                              tableName + " f where rownum  = 1";
                      ResultSet temprset = stmt.executeQuery(tempSql);
                      if (temprset.next()) {
                          int geotype = temprset.getInt("geom");
                          if (geotype == 1) {
                              builder.add(geofileName, Point.class);
                          } else if (geotype == 2) {
                              builder.add(geofileName, LineString.class);
                          } else if (geotype == 3) {
                              builder.add(geofileName, Polygon.class);
                          } else if (geotype == 4) {
                              builder.add(geofileName, GeometryCollection.class);
                          } else if (geotype == 5) {
                              builder.add(geofileName, MultiPoint.class);
                          } else if (geotype == 6) {
                              builder.add(geofileName, MultiLineString.class);
                          } else if (geotype == 7) {
                              builder.add(geofileName, MultiPolygon.class);
                          }
                      } else {
                          log.info("No geometry");
                      }
                  } else {
                      log.info("No geometry");
                  }
			    }
			    catch (Exception e) {
			        log.error(e.getMessage());
			        throw new uGEonException("1102",e.getMessage(),e);
			    }
			    finally{
			          try {
			              // Errors while closing are rethrown, which replaces any exception
			              // already propagating from the query.
			              db.close();
			              stmt.close();
			          }
			          catch (Exception e) {
			              log.error(e.getMessage());
			              throw new uGEonException("1102",e.getMessage(),e);
			          }
			     }
                // Built only after the connection has been closed. Because the builder adds
                // attributes in the order seen, the geometry attribute always comes last.
                featureType = builder.buildFeatureType();
			    return featureType;
			    }

		  catch(Exception e){
			  log.error(e.getMessage());
		      throw new uGEonException("1102",e.getMessage(),e);
		  }
        
    }

}
