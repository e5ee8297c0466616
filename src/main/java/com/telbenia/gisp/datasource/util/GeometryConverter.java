/*
 * Converts geometries between GML objects, JTS geometries, text forms for SQL and WKB bytes. The
 * point, envelope and polygon converters read the first two values of each direct position as X
 * and Y, and report a value that is not a Double as a uGEonException with code 1102. The
 * general-geometry path wraps a GML type in its document element, serializes it and lets GMLReader
 * parse it into a JTS Geometry, whose toString gives WKT. Paser_internalGeometry runs the same
 * parsing on each child element of a DOM node and wraps each WKT in an SQL constructor call.
 */
package com.telbenia.gisp.datasource.util;

import com.telbenia.common.uGEonException;
import com.telbenia.common.util.ByteReader;
import com.telbenia.common.util.w3cDomParser;
import com.telbenia.giscore.io.GMLReader;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

import java.util.ArrayList;
import java.util.List;

import net.opengis.gml.AbstractGeometryType;
import net.opengis.gml.AbstractRingPropertyType;
import net.opengis.gml.DirectPositionType;
import net.opengis.gml.EnvelopeType;
import net.opengis.gml.LineStringDocument;
import net.opengis.gml.LineStringType;
import net.opengis.gml.LinearRingType;
import net.opengis.gml.MultiGeometryDocument;
import net.opengis.gml.MultiGeometryType;
import net.opengis.gml.MultiLineStringDocument;
import net.opengis.gml.MultiLineStringType;
import net.opengis.gml.MultiPointDocument;
import net.opengis.gml.MultiPointType;
import net.opengis.gml.MultiPolygonDocument;
import net.opengis.gml.MultiPolygonType;
import net.opengis.gml.PointDocument;
import net.opengis.gml.PointType;
import net.opengis.gml.PolygonDocument;
import net.opengis.gml.PolygonType;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GeometryConverter {
	
	/**
	 * Builds a quoted point literal from the first two values of the position, so X 1.5 and Y 2
	 * give 'point(1.5 2.0)', single quotes included.
	 */
	public static String PointType2WKT(PointType point) throws uGEonException	
	{
		String pointWkt = null;
		try {
			DirectPositionType pos = point.getPos();
			double dX =  ((Double)pos.getListValue().get(0)).doubleValue();
			double dY =  ((Double)pos.getListValue().get(1)).doubleValue();
			pointWkt = "'point(" +
				dX + " " + dY + ")'";
		} catch (ClassCastException e) {
			// A position value that is not a Double is reported with code 1102.
			throw new uGEonException("1102", "Pint element is not valid!!!", e);
		}
		return pointWkt;
	}

	/**
	 * Delegates parsing to AbstractGeometryType2Geometry and returns the JTS WKT, which, unlike
	 * PointType2WKT, has no surrounding quotes.
	 */
	public static String AbstractGeometryType2WKT(AbstractGeometryType geom) throws uGEonException
	{
	    String Wkt = null;
	    try {  
		    Geometry jtsGeom = AbstractGeometryType2Geometry(geom);
    		Wkt = jtsGeom.toString();
	} catch (Exception ex) {
		// Every failure, including a uGEonException already raised by the conversion, is wrapped
		// again with code 1101.
		throw new uGEonException("1101", ex.getMessage(), ex);
	}
	return Wkt;
	}
	
	
	/**
	 * Each supported GML type is placed into its matching document object, so that toString emits
	 * a complete GML element that GMLReader can parse; the first matching instanceof branch
	 * decides the document type.
	 */
	public static Geometry AbstractGeometryType2Geometry(AbstractGeometryType geom) throws uGEonException
	{
	    
        try {
            String gmlGeom = null;
            
            if (geom instanceof PointType) {
                PointDocument geomDoc = PointDocument.Factory.newInstance();
                geomDoc.setPoint((PointType )geom);
                gmlGeom = geomDoc.toString(); 
            }
            else if (geom instanceof LineStringType) {
                LineStringDocument geomDoc = LineStringDocument.Factory.newInstance();
                geomDoc.setLineString((LineStringType )geom) ;   
                gmlGeom = geomDoc.toString();                
            }
            else if(geom instanceof PolygonType) {
                PolygonDocument geomDoc = PolygonDocument.Factory.newInstance();
                geomDoc.setPolygon((PolygonType )geom) ;               
                gmlGeom = geomDoc.toString(); 
            }
            else if(geom instanceof MultiPointType) {
                MultiPointDocument geomDoc = MultiPointDocument.Factory.newInstance();
                geomDoc.setMultiPoint((MultiPointType )geom) ;               
                gmlGeom = geomDoc.toString();                 
            }
            else if(geom instanceof MultiLineStringType) {
                MultiLineStringDocument geomDoc = MultiLineStringDocument.Factory.newInstance();
                geomDoc.setMultiLineString((MultiLineStringType )geom) ;                  
                gmlGeom = geomDoc.toString(); 
            } 
            else if(geom instanceof MultiPolygonType) {
                MultiPolygonDocument geomDoc = MultiPolygonDocument.Factory.newInstance();
                geomDoc.setMultiPolygon((MultiPolygonType )geom) ;                 
                gmlGeom = geomDoc.toString(); 
            } 
            else if(geom instanceof MultiGeometryType) {
                MultiGeometryDocument geomDoc = MultiGeometryDocument.Factory.newInstance();
                geomDoc.setMultiGeometry((MultiGeometryType )geom) ;                
                gmlGeom = geomDoc.toString(); 
            }
            else {
    			// Thrown inside the try, this is caught by the generic handler below and wrapped
    			// again, still with code 1101 and this message.
    			throw new uGEonException("1101", "Not supported geometry type!!!");
            }
            
			GMLReader gmlReader = new GMLReader();  	    
		    // A new default GeometryFactory per call means the result gets the JTS default
		    // precision model and SRID.
		    Geometry jtsGeom = gmlReader.read(gmlGeom, new GeometryFactory());
		    return jtsGeom;
        } catch (ClassCastException e) {
			throw new uGEonException("1101", e.getMessage(), e);
	    } catch (Exception ex) {
			throw new uGEonException("1101", ex.getMessage(), ex);
	    }
	}
	
	
	/**
	 * The envelope becomes a closed five-vertex ring from the lower-left corner through
	 * upper-left, upper-right and lower-right back to the start; lower (0,0) and upper (2,3) give
	 * polygon((0.0 0.0,0.0 3.0,2.0 3.0,2.0 0.0,0.0 0.0)). Without a lower corner no string is
	 * built and null is returned.
	 */
	public static String EnvelopeType2WKT(EnvelopeType envelope) throws uGEonException	
	{
		String envWkt = null;
		try {
			if (envelope.isSetLowerCorner())
			{
				DirectPositionType lowPos = envelope.getLowerCorner();
				DirectPositionType highPos = envelope.getUpperCorner();
				double xlo =  ((Double)lowPos.getListValue().get(0)).doubleValue();
				double ylo =  ((Double)lowPos.getListValue().get(1)).doubleValue();
				double xhi =  ((Double)highPos.getListValue().get(0)).doubleValue();
				double yhi =  ((Double)highPos.getListValue().get(1)).doubleValue();
				envWkt = "polygon((" + 
					xlo + " " + ylo + ","	+ 
					xlo + " " + yhi + "," + 	
					xhi + " " + yhi + "," +		
					xhi + " " + ylo + ","	+ 	
					xlo + " " + ylo + 	
					"))";
			}
			else
			{
				if (envelope.isSetCoordinates())
				{
					//TODO: Coordinate
					envelope.getCoordinates();
				}
			}
		} catch  (ClassCastException e) {
			throw new uGEonException("1102", "Envelope element is not valid!!!", e);
		}
		return envWkt;
	}
	
	/**
	 * Emits the same five corners as EnvelopeType2WKT, but as ten comma-separated values placed
	 * directly after the word polygon with no parentheses; lower (0,0) and upper (2,3) give
	 * polygon0.0,0.0,0.0,3.0,2.0,3.0,2.0,0.0,0.0,0.0.
	 */
	public static String EnvelopeType2WKTSDO(EnvelopeType envelope) throws uGEonException	
	{
		String envWkt = null;
		try {
			if (envelope.isSetLowerCorner())
			{
				DirectPositionType lowPos = envelope.getLowerCorner();
				DirectPositionType highPos = envelope.getUpperCorner();
				double xlo =  ((Double)lowPos.getListValue().get(0)).doubleValue();
				double ylo =  ((Double)lowPos.getListValue().get(1)).doubleValue();
				double xhi =  ((Double)highPos.getListValue().get(0)).doubleValue();
				double yhi =  ((Double)highPos.getListValue().get(1)).doubleValue();
				envWkt = "polygon" + 
					xlo + "," + ylo + "," 	
					+xlo + "," + yhi + "," 	
					+xhi + "," + yhi + "," 		
					+xhi + "," + ylo + ","  	
					+xlo + "," + ylo ;
			}
			else
			{
				if (envelope.isSetCoordinates())
				{
					envelope.getCoordinates();
				}
			}
		} catch  (ClassCastException e) {
			throw new uGEonException("1102", "Envelope element is not valid!!!", e);
		}
		return envWkt;
	}
	
	/**
	 * Writes only the two corners, lower then upper, after the word rectangle; lower (0,0) and
	 * upper (2,3) give rectangle0.0,0.0,2.0,3.0.
	 */
	public static String EnvelopeType2WKTSDORectangle(EnvelopeType envelope) throws uGEonException	
	{
		String envWkt = null;
		try {
			if (envelope.isSetLowerCorner())
			{
				DirectPositionType lowPos = envelope.getLowerCorner();
				DirectPositionType highPos = envelope.getUpperCorner();
				double xlo =  ((Double)lowPos.getListValue().get(0)).doubleValue();
				double ylo =  ((Double)lowPos.getListValue().get(1)).doubleValue();
				double xhi =  ((Double)highPos.getListValue().get(0)).doubleValue();
				double yhi =  ((Double)highPos.getListValue().get(1)).doubleValue();
				envWkt = "rectangle" + 
				xlo + "," + ylo + "," 
				+xhi + "," + yhi ;
			}
			else
			{
				if (envelope.isSetCoordinates())
				{
					envelope.getCoordinates();
				}
			}
		} catch  (ClassCastException e) {
			throw new uGEonException("1102", "Envelope element is not valid!!!", e);
		}
		return envWkt;
	}
	

	public static Envelope EnvelopeType2Jts(EnvelopeType envelope) throws uGEonException	
	{
		Envelope jtsEnv = null;
		try {
			if (envelope.isSetLowerCorner())
			{
				DirectPositionType lowPos = envelope.getLowerCorner();
				DirectPositionType highPos = envelope.getUpperCorner();
				double xlo =  ((Double)lowPos.getListValue().get(0)).doubleValue();
				double ylo =  ((Double)lowPos.getListValue().get(1)).doubleValue();
				double xhi =  ((Double)highPos.getListValue().get(0)).doubleValue();
				double yhi =  ((Double)highPos.getListValue().get(1)).doubleValue();
				
				// The JTS constructor takes both X values first, then both Y values, and orders
				// each pair itself, so swapped corners still give a valid envelope.
				jtsEnv = new Envelope(xlo,xhi,ylo,yhi);
			}
			else
			{
				if (envelope.isSetCoordinates())
				{
					//TODO: Coordinate
					envelope.getCoordinates();
				}
			}
		} catch  (ClassCastException e) {
			throw new uGEonException("1102", "Envelope element is not valid!!!", e);
		}
		return jtsEnv;
	}
	
	/**
	 * Builds a quoted polygon literal from the exterior ring and then each interior ring; a ring
	 * that is not a LinearRingType fails the cast and is reported with code 1102.
	 */
	public static String PolygonType2WKT(PolygonType poly) throws uGEonException	
	{

		// Opens the quote, the polygon and the exterior ring at once; the ring is closed by its
		// last vertex, and the polygon and the quote are closed at the end.
		String polyWkt = "'polygon((" ;
		try {
			
			AbstractRingPropertyType abstractExRing = poly.getExterior();
			
			LinearRingType exRing = (LinearRingType)abstractExRing.getRing();


			DirectPositionType vertex;
	        List posList;
	        double posX;
	        double posY;
			int posCount = exRing.sizeOfPosArray();
			String sqlPos = "";
            
			for (int i = 0; i < posCount; i++)
			{
				vertex = exRing.getPosArray(i);
				vertex.getSrsName();
							
				posList = vertex.getListValue();
	            posX = ((Double)posList.get(0)).doubleValue();
	    		posY = ((Double)posList.get(1)).doubleValue();
    		
				// Every vertex except the last is followed by a comma, and the last one closes the
				// ring, so vertices (0 0),(1 0),(0 1),(0 0) append 0.0 0.0,1.0 0.0,0.0 1.0,0.0
				// 0.0).
				if (i< posCount - 1)
	    			sqlPos = posX + " " + posY + ",";
				else
	    			sqlPos = posX + " " + posY + ")";
	    		
	    		polyWkt += sqlPos;
			} 

			for (int j = 0; j < poly.sizeOfInteriorArray(); j++)
			{
				AbstractRingPropertyType abstractInRing = poly.getInteriorArray(j);
				
				LinearRingType inRing = (LinearRingType)abstractInRing.getRing();
				
				posCount = inRing.sizeOfPosArray();
				sqlPos = "";
	            
				// Each interior ring follows a comma as its own parenthesised ring, closed by the
				// same last-vertex rule.
				polyWkt += ",(" ;
								
				for (int i = 0; i < posCount; i++)
				{
					vertex = inRing.getPosArray(i);
					vertex.getSrsName();
								
					posList = vertex.getListValue();
		            posX = ((Double)posList.get(0)).doubleValue();
		    		posY = ((Double)posList.get(1)).doubleValue();
	    		
					if (i< posCount - 1)
		    			sqlPos = posX + " " + posY + ",";
					else
		    			sqlPos = posX + " " + posY + ")";
		    		
		    		polyWkt += sqlPos;
				} 
			}
			// With no holes, the triangle above ends as 'polygon((0.0 0.0,1.0 0.0,0.0 1.0,0.0
			// 0.0))'.
			polyWkt += ")'";
			
		} catch  (ClassCastException e) {
			throw new uGEonException("1102", "Polygon element is not valid!!!", e);
		}

		
		return polyWkt;
	}

	/**
	 * Reads the WKB header, a byte-order byte and then the geometry type as an int, and decodes
	 * only type 1, a point; any other type returns null.
	 */
	public static AbstractGeometryType Wkb2Geometry(byte [] wkbGeometry) {
		AbstractGeometryType geometry = null;
		ByteReader reader = new ByteReader();
		reader.setbytes(wkbGeometry);
		byte byteOrder = reader.readByteArrayByte();
		// The first WKB byte is the byte-order flag, handed to the reader before the multi-byte
		// type and coordinates are read.
		reader.setbyteOrder(byteOrder);
		int wkbType = reader.readByteArrayInt();
		if (wkbType == 1)
			geometry = toPointGeometry(reader);
		return geometry;
	}
	
	
	/**
	 * Expects the reader to sit just after the type, where a WKB point stores X then Y as doubles;
	 * the pair becomes a two-value GML position.
	 */
	private static PointType toPointGeometry(ByteReader reader) {
		PointType geometry = PointType.Factory.newInstance();
		double dX = reader.readByteArrayDouble();		
		double dY = reader.readByteArrayDouble();
        DirectPositionType pos = DirectPositionType.Factory.newInstance();
        List doubleList = new ArrayList();
        doubleList.add(new Double(dX));
        doubleList.add(new Double(dY));
        
        pos.setListValue(doubleList);
        geometry.setPos(pos);
		return geometry;
		
	}
	
	
	/**
	 * Parses every element child of the node as GML and concatenates one SQL constructor call per
	 * child, each with SRID 0 and no separator; one point at (1,2) gives ST_PointFromText('POINT
	 * (1 2)',0).
	 */
	public static String Paser_internalGeometry(Node gml){
    	   
		String result="";
		String Wkt=null;
    	   try{
	    		   NodeList geometry_list = gml.getChildNodes();
	    		   for(int k=0;k<geometry_list.getLength();k++)
	    		   {
	    				// Text, comment and other non-element children are skipped.
	    				if(geometry_list.item(k).getNodeType()==Node.ELEMENT_NODE){
	    					
	    					String gmldocument=w3cDomParser.convertElementToString((Element) geometry_list.item(k));
	    				   GMLReader gmlReader = new GMLReader();  	    
	    				   Geometry jtsGeom = gmlReader.read(gmldocument, new GeometryFactory());
	            			String geotype=jtsGeom.getGeometryType();
	            			Wkt=jtsGeom.toString();
	            			// Geometry types other than these six, such as a geometry collection,
	            			// add nothing to the result.
	            			if(geotype.toLowerCase().equalsIgnoreCase("multipolygon")){
	            				result=result+"ST_MPolyFromText('"+Wkt+"',0)";
	            			}else if(geotype.toLowerCase().equalsIgnoreCase("multilinestring"))
	            			{
	            				result=result+"ST_MLineFromText('"+Wkt+"',0)";	
	            			}else if(geotype.toLowerCase().equalsIgnoreCase("multipoint"))
	            			{
	            				result=result+"ST_MPOINTFROMTEXT('"+Wkt+"',0)";	
	            			}else if(geotype.toLowerCase().equalsIgnoreCase("point"))
	            			{
	            				result=result+"ST_PointFromText('"+Wkt+"',0)";
	            			}else if(geotype.toLowerCase().equalsIgnoreCase("linestring"))
	            			{
	            				result=result+"ST_LineFromText('"+Wkt+"',0)";	
	            			}else if(geotype.toLowerCase().equalsIgnoreCase("polygon"))
	            			{
	            				result=result+"ST_PolyFromText('"+Wkt+"',0)";	
	            			}	    					
	    				}
	            		}
	      }catch(Exception e){
	       // A failure is only printed; the calls already built for earlier children are still
	       // returned, or an empty string if none were built.
	       e.printStackTrace();
	      }
	      

		return result;
	
	}
}
