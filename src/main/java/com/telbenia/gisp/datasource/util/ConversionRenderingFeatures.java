/*
 * Rewrites the x,y coordinates inside each rendering feature's WKB geometry by walking its byte
 * array with a ByteReader and handing each re-encoded point back to that reader. convGeometry
 * reads each geometry's byte-order byte and type code and keeps the byte order in a field, which
 * convCoordinate later uses to encode the converted doubles the same way. Collection members are
 * complete WKB geometries, so they recurse through convGeometry, and each member resets that
 * field. Only type codes 1 to 7 are handled; for any other code nothing after the header is read.
 */
package com.telbenia.gisp.datasource.util;

import com.telbenia.common.uGEonException;
import com.telbenia.common.util.ByteConverter;
import com.telbenia.common.util.ByteReader;
import com.telbenia.giscore.coord.DPoint;
import com.telbenia.gisp.feature.RenderingFeature;

import java.nio.ByteOrder;
import java.util.List;

public class ConversionRenderingFeatures  extends ConversionCoord{

	private byte byteOrder;
	public ConversionRenderingFeatures(String srs1, String srs2) throws uGEonException {
		super(srs1, srs2);
	}
	
	/**
	 * Does nothing when the constructor left no converter in conv or the list is null; every
	 * element must be a RenderingFeature.
	 */
	public void convRenderingFeatures(List features){
		if(conv == null)
			return;
		if(features == null)
		 return;
		for(int i=0; i<features.size(); i++)
		{
			RenderingFeature feature = (RenderingFeature)features.get(i);
			byte[] wkbGeometry = feature.getwkbGeometry();
			convWkbGeometry(wkbGeometry);
		}
	}

	public void convWkbGeometry(byte[] wkbBytes)
	{
		ByteReader reader = new ByteReader();
		reader.setbytes(wkbBytes);
		convGeometry(reader);
	}
	
	private void convGeometry(ByteReader reader)
	{
		byteOrder = reader.readByteArrayByte();
		reader.setbyteOrder(byteOrder);
		int wkbType = reader.readByteArrayInt();
		if(wkbType == 1)
			convPointBytes(reader);
		else if(wkbType == 2)
			convLineStringBytes(reader);
		else if(wkbType == 3)
			convPolygonBytes(reader);
		else if(wkbType == 4)
			convMultiPointBytes(reader);
		else if(wkbType == 5)
			convMultiLineStringBytes(reader);
		else if(wkbType == 6)
			convMultiPolygonBytes(reader);
		else if(wkbType == 7)
			convGeometryCollectionBytes(reader);
	}
	private void convPointBytes(ByteReader reader)
	{
		convCoordinate(reader);
	}
	/**
	 * Reads one point's two doubles and encodes the converted x into bytes 0-7 and y into bytes
	 * 8-15 of a 16-byte array, using the geometry's own order: byte-order value 1 selects
	 * little-endian and any other value big-endian.
	 */
	private void convCoordinate(ByteReader reader)
	{
		DPoint inPos = new DPoint();
		inPos.x = reader.readByteArrayDouble();
		inPos.y = reader.readByteArrayDouble();
		byte[] dPosBytes = new byte[2 * 8];
		DPoint outPos = conv.Conv(inPos);
		ByteConverter byteConv = null;
		if(byteOrder == 1)
			byteConv = new ByteConverter(ByteOrder.LITTLE_ENDIAN);
		else
			byteConv = new ByteConverter(ByteOrder.BIG_ENDIAN);
	
		System.arraycopy(byteConv.conDouble2Bytes(outPos.x), 0, dPosBytes, 0, 8);
		System.arraycopy(byteConv.conDouble2Bytes(outPos.y), 0, dPosBytes, 8, 8);
		reader.setByteArrayBytes(dPosBytes);
	}
	private void convLineStringBytes(ByteReader reader)
	{
		int nCoord = reader.readByteArrayInt();
		for(int i=0; i<nCoord; i++)
		{
			convCoordinate(reader);
		}
	}
	private void convLinearRingBytes(ByteReader reader)
	{
		int nCoord = reader.readByteArrayInt();
		for(int i=0; i<nCoord; i++)
		{
			convCoordinate(reader);
		}
	}
	/**
	 * The first ring is the exterior ring and the rest are interior rings. An empty polygon has
	 * nRing 0 and no ring to read.
	 */
	private void convPolygonBytes(ByteReader reader)
	{
		int nRing = reader.readByteArrayInt();
		if(nRing > 0)
			convLinearRingBytes(reader);
		for(int i=1; i<nRing; i++)
		{
			convLinearRingBytes(reader);
		}
	}
	private void convMultiPointBytes(ByteReader reader)
	{
		// Each member point carries its own header, so it goes through convGeometry rather than
		// straight to convPointBytes.
		int nPoint = reader.readByteArrayInt();
		for(int i=0; i< nPoint; i++)
		{
			convGeometry(reader);
		}
	}
	private void convMultiLineStringBytes(ByteReader reader)
	{
		int nLine = reader.readByteArrayInt();
		for(int i=0; i<nLine; i++)
		{
			convGeometry(reader);
		}
	}
	private void convMultiPolygonBytes(ByteReader reader)
	{
		int nPolygon = reader.readByteArrayInt();
		for(int i=0; i<nPolygon; i++)
		{
			convGeometry(reader);
		}
	}
	private void convGeometryCollectionBytes(ByteReader reader)
	{
		int nGeometry = reader.readByteArrayInt();
		for(int i=0; i<nGeometry; i++)
		{
			convGeometry(reader);
		}
	}
	
}
