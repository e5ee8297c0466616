/*
 * Builds a SQL select statement from a WFS query: the column list and table name come from
 * Query2Sql helpers, and an optional OGC filter is turned into trailing filter text.
 * filter2uGEonSql uses only the first filter kind present, in the order ids, spatial, comparison,
 * logic. Spatial operators go to SpatialOps2uGEonSql, which produces text only for BBOX operators.
 * Any exception is printed and rethrown as uGEonException with code "1101".
 */
package com.telbenia.gisp.datasource.util;

import com.telbenia.common.uGEonException;

import net.opengis.gml.AbstractGeometryType;
import net.opengis.gml.DirectPositionType;
import net.opengis.gml.EnvelopeType;
import net.opengis.ogc.AbstractIdType;
import net.opengis.ogc.BBOXType;
import net.opengis.ogc.BinarySpatialOpType;
import net.opengis.ogc.ComparisonOpsType;
import net.opengis.ogc.DistanceBufferType;
import net.opengis.ogc.FilterType;
import net.opengis.ogc.LogicOpsType;
import net.opengis.ogc.PropertyNameType;
import net.opengis.ogc.SpatialOpsType;
import net.opengis.wfs.QueryType;

import org.w3c.dom.Node;

public class Query2uGEonSql {

	/**
	 * The result is "select <columns>\nfrom <table> \n", with any filter text appended directly
	 * after the trailing newline.
	 */
	public static String query2uGEonSql(QueryType query, int nFeature) throws uGEonException{
		try{
			StringBuffer sqlBuffer = new StringBuffer();
			
			String [] propertyNames = query.getPropertyNameArray();
			
			sqlBuffer.append("select ");
			sqlBuffer.append(Query2Sql.property2Sql(propertyNames) + "\n");
			sqlBuffer.append("from "+ Query2Sql.getTableName(query) + " \n");

			FilterType filter = query.getFilter();
			
			
			// Without a filter no condition text is added, so the statement has no row
			// restriction.
			if(filter != null){
				String filterWhere = filter2uGEonSql(filter);
				sqlBuffer.append(filterWhere);
				
			}
			
			return sqlBuffer.toString();
		}catch(Exception e){
			e.printStackTrace();
			throw new uGEonException("1101",e.getMessage(),e);
		}
		
	}

	public static String filter2uGEonSql(FilterType filter) throws uGEonException{

		
		StringBuffer sqlBuffer = new StringBuffer();
		
		try{
		    AbstractIdType [] abstractIds = filter.getIdArray();
			
			// An id filter takes precedence, and the else-if chain means at most one of the
			// remaining kinds is translated even when several are set.
			if(abstractIds != null && abstractIds.length > 0){
				String idSql = Query2Sql.ids2Sql(abstractIds);
				if(idSql != null && idSql.length()>0){
					// Nothing has been appended yet, so the existing SQL passed to addWhereCluase
					// is always empty, and each branch appends at most once.
					sqlBuffer.append(Query2Sql.addWhereCluase(sqlBuffer.toString(), idSql)); 
				}
			}else if(filter.isSetSpatialOps()){
				SpatialOpsType spOps = filter.getSpatialOps();
				String spOpsSql = SpatialOps2uGEonSql(spOps);
				if(spOpsSql != null && spOpsSql.length() > 0){
					sqlBuffer.append(Query2Sql.addWhereCluase(sqlBuffer.toString(), spOpsSql));
				}
				
			}else if(filter.isSetComparisonOps()){
				ComparisonOpsType compOps = filter.getComparisonOps();
				String compOpsSql = Query2Sql.ComparisonOps2Sql(compOps);
				if(compOpsSql != null && compOpsSql.length() > 0 ){
					sqlBuffer.append(Query2Sql.addWhereCluase(sqlBuffer.toString(), compOpsSql));
				}				
				
			}else if(filter.isSetLogicOps()){
				LogicOpsType logicOps = filter.getLogicOps();
				String logicOpsSql = Query2Sql.LogicOps2Sql(logicOps);
				if(logicOpsSql != null && logicOpsSql.length() > 0){
					sqlBuffer.append(Query2Sql.addWhereCluase(sqlBuffer.toString(), logicOpsSql));
				}		
				
			}
			
		}catch(Exception e){
			e.printStackTrace();
			throw new uGEonException("1101", e.getMessage(), e);
		}		
		
		return sqlBuffer.toString();
	}
	
	public static String SpatialOps2uGEonSql(SpatialOpsType spOps) throws uGEonException{
		
		try{
			
			if(spOps == null){
				return "";
			}
			
			StringBuffer sqlBuffer = new StringBuffer();
			if(spOps instanceof BinarySpatialOpType){
				BinarySpatialOpType binaryOps = (BinarySpatialOpType)spOps; 
				
				Node opNode = binaryOps.getDomNode();

				String opNodeName = opNode.getLocalName();
				
				PropertyNameType propertyName = binaryOps.getPropertyName();
				// The name is the text of the first child of the property name's DOM node, so an
				// element with no child node throws and is wrapped as uGEonException.
				String name = propertyName.getDomNode().getFirstChild().getNodeValue();
				// strip namespace prefix or path
				int index = name.lastIndexOf(":");
				if(index < 0){
					index = name.lastIndexOf("/");
				}
				// A colon is searched first, so "app:geom" and "a/b:geom" both become "geom";
				// "a/b/geom" falls back to the slash; with neither separator the index is -1 and
				// substring(0) keeps the whole name.
				name = name.substring(index+1);
				
				String wktGeom = null;
				
				EnvelopeType env  = null;
				
				if(binaryOps.isSetEnvelope()){
					env = binaryOps.getEnvelope();
					// Envelope is not parsed yet, so return an empty clause
					return "";
					
				}else if(binaryOps.isSetGeometry()){
					AbstractGeometryType geom = binaryOps.getGeometry();
					GeometryConverter.AbstractGeometryType2Geometry(geom);
					wktGeom = GeometryConverter.AbstractGeometryType2WKT(geom);
				}
				// binary spatial operators are not translated into SQL
				return "";
			}else if(spOps instanceof DistanceBufferType){
				
				// distance buffer operators are not translated into SQL
				return "";
				
			}else if(spOps instanceof BBOXType){
				BBOXType box = (BBOXType)spOps;
				
				EnvelopeType env = box.getEnvelope();
    
				DirectPositionType lowPos = env.getLowerCorner();
				DirectPositionType highPos = env.getUpperCorner();

				// Each corner list must hold Double values with x at position 0 and y at position
				// 1; a shorter list or another element type throws and is wrapped.
				double xlo = (Double)lowPos.getListValue().get(0);
				double ylo = (Double)lowPos.getListValue().get(1);
				double xhi = (Double)highPos.getListValue().get(0);
				double yhi = (Double)highPos.getListValue().get(1);
				
				// feature extent must overlap the requested box
				String sBox = String.format(" xmin < %f and xmax > %f and ymin < %f and ymax > %f ", xhi, xlo, yhi, ylo);
				// For lower corner (10,20) and upper corner (30,40) this appends " xmin <
				// 30.000000 and xmax > 10.000000 and ymin < 40.000000 and ymax > 20.000000 ",
				// since %f prints six decimal places in the default locale.
				sqlBuffer.append(sBox);
			}
	
			// Operator types other than the three checked leave the buffer empty, so "" is
			// returned.
			return sqlBuffer.toString();
		}catch(Exception e){
			e.printStackTrace();
			throw new uGEonException("1101", e.getMessage(),e);
		}
		
	}
		
}
