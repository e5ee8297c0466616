/*
 * Parses WKB bytes into JTS geometries. read wraps the bytes in a ByteReader and readGeometry
 * dispatches on the type code to one reader per shape, recursing for multi types and collections.
 * Each coordinate is optionally reprojected through the conversion set by setSrs and then rounded
 * by the factory's precision model. Element counts go through checkCount before any array is sized
 * from them.
 */
package com.telbenia.giscore.io;

import com.telbenia.common.uGEonException;
import com.telbenia.common.util.ByteReader;
import com.telbenia.giscore.coord.CoordConversion;
import com.telbenia.giscore.coord.CoordConversionFactory;
import com.telbenia.giscore.coord.DPoint;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.PrecisionModel;

import java.util.ArrayList;

/** 
 * 从标准二进制格式中读入几何图形信息。
 * 
 */
public class WKBReader 
{
	private GeometryFactory geometryFactory;
	private PrecisionModel precisionModel;
	/**
	 * Null means coordinates are kept as read; setSrs must be called before read for reprojection
	 * to apply.
	 */
	protected CoordConversion coordConv = null;

	public WKBReader() {
		this(new GeometryFactory());
	}

	public WKBReader(GeometryFactory geometryFactory) {
		this.geometryFactory = geometryFactory;
		precisionModel = geometryFactory.getPrecisionModel();
	}

	/** 
	 * 从字节数组中读取wkb格式的几何信息
	 * @param wkbBytes
	 * @return 几何对象
	 */
	public Geometry read(byte[] wkbBytes){
	    ByteReader reader = new ByteReader();	  	
	  	reader.setbytes( wkbBytes );	  
		
	  	return readGeometry(reader);
	}
	
	/**
	 * Conversion is set up only when both names are given and differ ignoring case; otherwise
	 * no conversion is done. A failed factory call is thrown as a uGEonException and leaves no
	 * conversion.
	 */
	public void setSrs( String sSrcSrs, String sDstSrs ) throws uGEonException
	{
		coordConv = null;
		if( sSrcSrs != null && sDstSrs != null )
		{
			if(sSrcSrs.compareToIgnoreCase(sDstSrs) != 0)
			{
				try
				{
					coordConv = CoordConversionFactory.createCoordConversion(sSrcSrs, sDstSrs);				
				}
				catch( Exception e )
				{
					throw new uGEonException("1102", e.getMessage(), e);
				}
			}
		}		
	}

	
	private Geometry readGeometry( ByteReader reader ) 
	{		
		byte byteOrder = reader.readByteArrayByte();
		// Applied to the shared reader for this geometry; nested members reset it from their own
		// first byte.
		reader.setbyteOrder(byteOrder);
		
		int wkbType = reader.readByteArrayInt();
				
		if (wkbType == 1)return readPointBytes(reader);
		else if (wkbType == 2)return readLineStringBytes(reader);
		else if (wkbType == 3)return readPolygonBytes(reader);
		else if (wkbType == 4)return readMultiPointBytes(reader);
		else if (wkbType == 5)return readMultiLineStringBytes(reader);
		else if (wkbType == 6)return  readMultiPolygonBytes(reader);
		else if (wkbType == 7)return readGeometryCollectionBytes(reader);
		// A type outside 1 to 7 yields null; inside a multi read that null is stored as an
		// element.
		return null;
	}
	
	/**
	 * Rejects negative counts and counts that could not fit in the whole input: with 100 bytes and
	 * minElementSize 16, at most 6 elements pass. The bound uses the total length, not the bytes
	 * left, and failure throws IllegalArgumentException.
	 */
	private static int checkCount(ByteReader reader, int count, int minElementSize) {
		if (count < 0 || count > reader.getByteLength() / minElementSize) {
			throw new IllegalArgumentException("Invalid element count in WKB: " + count);
		}
		return count;
	}

	private Point readPointBytes(ByteReader reader) {
		return geometryFactory.createPoint(
				getPreciseCoordinate(reader));
	}
	
	private Coordinate getPreciseCoordinate( ByteReader reader )
	{		
		Coordinate coord=new Coordinate();
		coord.x = reader.readByteArrayDouble();
		coord.y = reader.readByteArrayDouble();

		if( coordConv != null )
		{	
			DPoint srcPoint = new DPoint();
			srcPoint.x = coord.x;
			srcPoint.y = coord.y;			
			DPoint dstPoint = coordConv.Conv(srcPoint);
			coord.x = dstPoint.x;
			coord.y = dstPoint.y;			
		}
		// Rounding follows reprojection, so the precision model applies to destination
		// coordinates.
		precisionModel.makePrecise(coord);

		return coord;		
	}

	private LineString readLineStringBytes(ByteReader reader) {
		// 16 bytes is the size of one coordinate, two 8-byte doubles.
		int nCoord = checkCount(reader, reader.readByteArrayInt(), 16);
		Coordinate[] coords = new Coordinate[nCoord];
		for(int i=0;i<nCoord ;i++){	
			coords[i] = getPreciseCoordinate(reader);
		}
		return geometryFactory.createLineString(coords);
	}

	private LinearRing readLinearRingBytes(ByteReader reader) {
		int nCoord = checkCount(reader, reader.readByteArrayInt(), 16);

		Coordinate[] coords = new Coordinate[nCoord];
		for(int i=0;i<nCoord;i++){
			coords[i] = getPreciseCoordinate(reader);
		}

		return geometryFactory.createLinearRing(coords);
	}

	private Polygon readPolygonBytes(ByteReader reader) {
		// 4 bytes is a ring's own count field. The exterior ring is read even when the count is 0,
		// and rings after it become holes.
		int nRing = checkCount(reader, reader.readByteArrayInt(), 4);
		LinearRing exteriorRing=readLinearRingBytes(reader);
		ArrayList interiorRings=new ArrayList();
		for (int i=1;i<nRing;i++){
			LinearRing interiorRing =readLinearRingBytes(reader);
            interiorRings.add(interiorRing);
		}
        LinearRing[] array = new LinearRing[interiorRings.size()];
		return geometryFactory.createPolygon(exteriorRing,
				(LinearRing[]) interiorRings.toArray(array));
	}

	private MultiPoint readMultiPointBytes(ByteReader reader) {
		// 5 bytes is the smallest nested geometry header, an order byte plus a type int. A member
		// of another type throws ClassCastException on the cast.
		int nPoint = checkCount(reader, reader.readByteArrayInt(), 5);
		Point[] points = new Point[nPoint];
		for (int i = 0; i < nPoint; i++) {
			points[i] = (Point) readGeometry(reader);
		}
	
		return geometryFactory.createMultiPoint(points);
	}

	private MultiLineString readMultiLineStringBytes(ByteReader reader) {
		int nLine = checkCount(reader, reader.readByteArrayInt(), 5);
		LineString[] lineStrings = new LineString[nLine];
		for (int i = 0; i < nLine; i++) {
			lineStrings[i] = (LineString) readGeometry(reader);
		}
		
		return geometryFactory.createMultiLineString(lineStrings);
	}

	private MultiPolygon readMultiPolygonBytes(ByteReader reader) {
		int nPolygon = checkCount(reader, reader.readByteArrayInt(), 5);
		Polygon[] polygons = new Polygon[nPolygon];
		for (int i = 0; i < nPolygon; i++) {
			polygons[i] = (Polygon) readGeometry(reader);
		}
	
		return geometryFactory.createMultiPolygon(polygons);
	}

	private GeometryCollection readGeometryCollectionBytes(ByteReader reader) {
		int nGeometry = checkCount(reader, reader.readByteArrayInt(), 5);
		Geometry[] geometries = new Geometry[nGeometry];
		for (int i = 0; i < nGeometry; i++) {
			geometries[i] = readGeometry(reader);
		}
		return geometryFactory.createGeometryCollection(geometries);
	}
}
