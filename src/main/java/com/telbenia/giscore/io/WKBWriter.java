package com.telbenia.giscore.io;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 将一个几何图形以几何图形的标准二进制格式 (Well-Known Binary 
 * Representation of Geometry简称WKB)输出。定义如下：
 * <p>
 * <pre>
 *  enum wkbByteOrder_t 
 *  {
 *   	wkbXDR = 0, (* XDR格式，MSB first *)
 *    	wkbNDR  (* NDR格式, LSB first *)
 *  }
 *  ;
 *  enum wkbGeometryType_t 
 *  { 
 *      wkbPoint=1, 
 *      wkbLineString, 
 *      wkbPolygon, 
 *      wkbMultiPoint, 
 *      wkbMultiLineString,
 *      wkbMultiPolygon,
 *      wkbGeometryCollection   
 *  };
 *  struct wkbPoint_t 
 *  { 
 *  	double x;
 *      double y; 
 *  };
 *  struct wkbLineString_t 
 *  { 
 *      uint32 npoints;   (# of points in wkbLineString_t)
 *      wkbPoint_t points[n];  
 *  };
 *  struct wkbPolygon_t 
 *  { 
 *  	uint32 ncontours;   //环的个数
 *      wkbLineString_t exteriorRing; //外环
 *      wkbLineString_t interiorRings[n]; //内环
 *  };
 * 	struct wkbMultiPoint 
 *  { 
 *      unsigned int npoints;      (# of points in wkbMultiPoint_t)
 *      wkbGeometry points[n];  
 *  };
 *  struct wkbMultiLineString
 *  { 
 *  	uint32 nlinestrings;   //linestring个数
 *      wkbGeometry linestrings[n];  
 *  };   
 *  struct wkbMultiPolygon
 *  { 
 *  	uint32 npolygons;  //polygpon个数
 *  	wkbGeometry polygon[n];  
 *  };
 *  struct wkbGeometryCollection 
 *  { 
 *  	uint32 ngeometries;
 *      wkbGeometry geometries[n]; 
 *  };  
 *  struct wkbGeometry
 *  { 
 *      wkbByteOrder;
 *      wkbGeometryType; 
 *      union
 *      {
 *          wkbPoint_t  point; 
 *          wkbLineString_t  linestring; 
 *          wkbPolygon_t  polygon;  
 *          wkbMultiPoint_t multipoint;
 *          wkbMultiPointPolygon_t multipolygon;  
 *          wkbGeometryCollection_t geometrycollection; 
 *      };
 *  };
 * </pre>
 * </p>
 * <br>标注：所有整型值和浮点值均以BIG Endian（网络序）输出，字节序标记总是0。
 * <p>
 * Polygon: exteriorRing算作第一个ring，ncontours是1（外环）+内环个数。
 */
public class WKBWriter 
{
	private ByteArrayOutputStream bio=null;
	private DataOutputStream dio=null;

	/**
	 * 输出Geometry的Well-Known Binary
	 * @param geometry
	 * @return Geometry的Well-Known Binary
	 * @throws IOException		thrown when writing to the DataOutputStream fails.
	 */
	public byte[] write(Geometry geometry) throws IOException 
	{
	  	bio = new ByteArrayOutputStream();	 
	  	dio = new DataOutputStream(bio);
	  	
	  	writeGeometry(geometry);
     	byte[] wkbGeometry = bio.toByteArray();
     	bio.close();
     	dio.close();
	  	return wkbGeometry;
	}

	/**
	 * The order byte comes before the type for every geometry, nested ones included, as the format
	 * requires.
	 */
	private void writeGeometry(Geometry geometry) throws IOException 
	{
		dio.writeByte( 0 );    // byte order marker: 0 = big-endian
		
		// Multi types are subclasses of GeometryCollection and must be tested before it. Any other
		// type writes only the order byte.
		if (geometry instanceof Point) 
		{
			dio.writeInt(1);
			writePoint((Point)geometry);
		} 
		else if (geometry instanceof LineString) 
		{
			dio.writeInt(2);
			writeLineString((LineString)geometry);
		}		
		else if (geometry instanceof Polygon) 
		{
			dio.writeInt(3);
			writePolygon((Polygon)geometry);						
		} 
		else if (geometry instanceof MultiPoint) 
		{						
			dio.writeInt(4);
			writeMultiPoint((MultiPoint)geometry);		
		} 
		else if (geometry instanceof MultiLineString) 
		{
			dio.writeInt(5);
			writeMultiLineString((MultiLineString)geometry);
		} 
		else if (geometry instanceof MultiPolygon) 
		{
			dio.writeInt(6);
			writeMultiPolygon((MultiPolygon)geometry);
		} 
		else if (geometry instanceof GeometryCollection) 
		{
			dio.writeInt(7);
			writeGeometryCollection((GeometryCollection)geometry);
		}		
	}

	private void writePoint(Point point) throws IOException 
	{
		dio.writeDouble(point.getX());
		dio.writeDouble(point.getY());
	}

	private void writeLineString(LineString linestring) throws IOException 
	{
		dio.writeInt( linestring.getNumPoints());
		for (int i = 0; i < linestring.getNumPoints(); i++) 
		{
			writePoint(linestring.getPointN(i));
		}
	}

	private void writePolygon(Polygon polygon) throws IOException 
	{
		// The count includes the exterior ring, so a polygon without holes writes 1.
		dio.writeInt( polygon.getNumInteriorRing() + 1);
		writeLineString(polygon.getExteriorRing());
		for (int i = 0; i < polygon.getNumInteriorRing();i++) 
		{
			writeLineString(polygon.getInteriorRingN(i));
		}
	}

	private void writeMultiPoint(MultiPoint mutipoint) throws IOException 
	{
		dio.writeInt( mutipoint.getNumGeometries());
		for (int i = 0; i < mutipoint.getNumGeometries(); i++) 
		{
			writeGeometry(mutipoint.getGeometryN(i));
		}
	}

	private void writeMultiLineString(MultiLineString mutilinestring) throws IOException 
	{
		dio.writeInt( mutilinestring.getNumGeometries());
		for (int i = 0; i < mutilinestring.getNumGeometries(); i++) 
		{
			writeGeometry(mutilinestring.getGeometryN(i));
		}
	}

	private void writeMultiPolygon(MultiPolygon mutipolygon) throws IOException 
	{
		dio.writeInt( mutipolygon.getNumGeometries());
		for (int i = 0; i < mutipolygon.getNumGeometries(); i++) 
		{
			writeGeometry(mutipolygon.getGeometryN(i));
		}
	}

	private void writeGeometryCollection(GeometryCollection geomcollection) throws IOException 
	{
		dio.writeInt( geomcollection.getNumGeometries());
		for (int i = 0; i < geomcollection.getNumGeometries(); i++) 
		{
			writeGeometry(geomcollection.getGeometryN(i));
		}
	}
}
