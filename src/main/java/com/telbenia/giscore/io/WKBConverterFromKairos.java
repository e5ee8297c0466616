/*
 * Converts geometry bytes between a compact scaled-integer "light" form and big-endian WKB with
 * double coordinates. convertLight reads the input through ByteReader and writes a one-byte type,
 * then points as integer offsets from the origin multiplied by Mutiple: the first point of each
 * point run as two ints, later points as two short deltas. convertOrigin reads records whose
 * points are int pairs and turns each back into doubles by dividing by Mutiple and adding the
 * origin. Both entry points build fresh bio/dio streams that every write helper shares. The delta
 * state (bFirst, nPrevX, nPrevY) also lives in fields shared across helpers.
 */
package com.telbenia.giscore.io;

import com.telbenia.common.cfg.objectserver.BaseConfig;
import com.telbenia.common.cfg.objectserver.ConfigManager;
import com.telbenia.common.util.ByteReader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class WKBConverterFromKairos 
{
	/**
	 * Replaced by each convertLight or convertOrigin call; writeLightGeometry and
	 * writeOriginGeometry write through dio, so calling them directly must follow one of those
	 * calls.
	 */
	private ByteArrayOutputStream bio=null;
	private DataOutputStream dio=null;
	/**
	 * When false, both convert methods return their input array unchanged.
	 */
	private boolean isMakeLightMap = true;

	/**
	 * Defaults used when the config cannot be read; Mutiple comes only from the constructor.
	 */
	public double originX = 200000;
	public double originY = 3000000;
	public double Mutiple = 10;

	/**
	 * If reading the config throws, conf stays null and the default origin is kept.
	 */
	public WKBConverterFromKairos(double multiple)
	{
		BaseConfig conf = null;
		Mutiple = multiple;

		try
		{	
			conf = ConfigManager.getInstance().getBaseConfig();
			originX = conf.getOriginX();
			originY = conf.getOriginY();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}	
	}
	
	public byte[] convertLight(byte[] originKairos) throws IOException
	{
		if(!isMakeLightMap)
			return originKairos;
		
	  	bio = new ByteArrayOutputStream();	 
	  	dio = new DataOutputStream(bio);
	  	
	  	ByteReader reader = new ByteReader();
	  	reader.setbytes(originKairos);
	  	writeLightGeometry(reader);

      	byte[] wkbGeometry = bio.toByteArray();
      	bio.close();
      	dio.close();
	  	return wkbGeometry;
	}
	
	public void writeLightGeometry (ByteReader reader) throws IOException
	{
		// The first byte sets the byte order for the reader, and the next 7 bytes are skipped.
		byte byteOrder = reader.readByteArrayByte();
		reader.readByteArrayBytes(7);
		reader.setbyteOrder(byteOrder);
		int wkbType = 0;
		
		// Inputs under 50 bytes are taken as a single point whose coordinates follow the 8-byte
		// header; longer ones skip 64 more bytes and read two doubles, of which only the second,
		// truncated to int, becomes the type.
		if(reader.getByteLength() < 50)
		{
			wkbType = 1;
		}
		else
		{
			reader.readByteArrayBytes(64);	
			long lData = (long)reader.readByteArrayDouble();
			wkbType = (int)reader.readByteArrayDouble();
		}
		
		if(wkbType > 3) {
			System.out.println("wkbType = " + wkbType);
		}
		
		if(wkbType == 1)
		{
			dio.writeByte( wkbType );
			// A lone point is written as absolute ints, not as a delta. Type values other than 1
			// to 4 write nothing.
			bFirst = true;
			writeLightPoint(reader);
		}
		else if (wkbType == 2)
		{
			dio.writeByte( wkbType );
			writeLightLineString(reader);
		}
		else if (wkbType == 3)
		{
			dio.writeByte( wkbType );
			writeLightPolygon(reader);		
		}
		else if (wkbType == 4)
		{
			dio.writeByte( wkbType );
			writeLightMultiPoint( reader );			
			int	nGeometry = reader.readByteArrayInt();
			dio.writeInt(nGeometry);		
			for( int i = 0; i < nGeometry; i++)
			{
				writeLightGeometry( reader );
			}
			return;
		}
	}
	
	/**
	 * Set by the line-string and multipoint loops before each point; one value per point run.
	 */
	private boolean bFirst = true;
	private int nPrevX = 0;
	private int nPrevY = 0;
	
	private void writeLightPoint ( ByteReader reader) throws IOException
	{
		 double dX = reader.readByteArrayDouble();
		 double dY = reader.readByteArrayDouble();
		 if( bFirst )
		 {
			 nPrevX= getLightX(dX);
			 nPrevY= getLightY(dY);
			 dio.writeInt( nPrevX );
			 dio.writeInt( nPrevY );
		 }
		 else
		 {
			 // following points are stored as short deltas to the previous point
			 short sX = (short)( getLightX(dX) - nPrevX );
			 // The short cast keeps the low 16 bits, so a delta outside -32768..32767 wraps:
			 // previous 1000, new 40000 gives 39000, written as -26536.
			 short sY = (short)( getLightY(dY) - nPrevY );
			 dio.writeShort(sX);
			 dio.writeShort(sY);
			 // The previous point is set to the recomputed absolute value, so each delta is
			 // measured from the true last point.
			 nPrevX = getLightX(dX);
			 nPrevY = getLightY(dY);
		 }	
	}
	
	private void writeLightMultiPoint( ByteReader reader) throws IOException
	{
		// The count is stored as a double, truncated to int and written as a short, so counts
		// above 32767 wrap.
		int nPoints =(int)reader.readByteArrayDouble();

		dio.writeShort((short)nPoints);
		for( int i = 0; i < nPoints; i++)
		{
			if( i == 0)
				bFirst = true;	
			else
				bFirst = false;
			writeLightPoint( reader );					
		}		
	}
	
	private void writeLightLineString ( ByteReader reader) throws IOException
	{
		int nPoints =(int)reader.readByteArrayDouble();

		dio.writeShort((short)nPoints);
		for( int i = 0; i < nPoints; i++)
		{
			if( i == 0)
				bFirst = true;
			else
				bFirst = false;
			writeLightPoint( reader );
		}
	}
	
	private void writeLightPolygon( ByteReader reader) throws IOException
	{			
		// Each ring goes through writeLightLineString, so each ring's first point is written
		// absolute again.
		int nLineString =(int)reader.readByteArrayDouble();

		dio.writeShort((short)nLineString);
		for( int i = 0; i < nLineString; i++)
		{
			writeLightLineString( reader );
		}		
	}
	
	private int getLightX(double x)
	{
		// The int cast truncates toward zero: x = 200123.45, origin 200000, Mutiple 10 gives
		// 1234.5, stored as 1234; x = 199999.63 gives -3.7, stored as -3.
		return (int)( (x - originX )* Mutiple);
	}	
	private int getLightY(double y)
	{
		return (int)( (y - originY ) * Mutiple );
	}
	
	
	public byte[] convertOrigin(byte[] lightWKB) throws IOException
	{
		if(!isMakeLightMap)
			return lightWKB;
		
	  	bio = new ByteArrayOutputStream();	 
	  	dio = new DataOutputStream(bio);
	  	
	  	ByteReader reader = new ByteReader();
	  	reader.setbytes(lightWKB);	  	
	  	writeOriginGeometry(reader);

      	byte[] wkbGeometry = bio.toByteArray();
      	bio.close();
      	dio.close();
	  	
	  	return wkbGeometry;
		
	}
	
	public void writeOriginGeometry( ByteReader reader) throws IOException
    {
		// The input's own byte-order byte is applied to the reader, while the output always
		// carries 0 and is written big-endian by DataOutputStream.
		byte byteOrder = reader.readByteArrayByte();
		reader.setbyteOrder(byteOrder);
		
		dio.writeByte( 0 );    // byte order marker: 0 = big-endian
		int wkbType = reader.readByteArrayInt();
		
		if( wkbType == 1 )
		{
			dio.writeInt( 1 );
			writeOriginPoint( reader );			
		}		
		else if ( wkbType == 2 )
		{
			dio.writeInt( 2 );
			writeOriginLineString( reader );			
		}
		else if (wkbType == 3)
		{
			dio.writeInt( 3 );
			writeOriginPolygon( reader );
		}
		else if (wkbType == 4|| wkbType == 5 || wkbType == 6 || wkbType == 7)
		{
			// Types 4 to 7 copy the count and recurse, so each member gets its own order byte and
			// type; other types write only the order byte.
			dio.writeInt(wkbType);
			int nGeometry = reader.readByteArrayInt();
			dio.writeInt(nGeometry);
			for(int i = 0; i < nGeometry; ++i)
			{
				writeOriginGeometry(reader);
			}
			return;
		}
	}
	
	private void writeOriginPoint ( ByteReader reader ) throws IOException
    {
		dio.writeDouble( getOriginX( reader.readByteArrayInt() ) );
		dio.writeDouble( getOriginY( reader.readByteArrayInt() ) );
	}
	
	private void writeOriginLineString ( ByteReader reader ) throws IOException
    {
		int nPoints = reader.readByteArrayInt();
		dio.writeInt(nPoints);
		for( int i = 0; i < nPoints; i++ )
			writeOriginPoint( reader );
	}
	
	private void writeOriginPolygon( ByteReader reader ) throws IOException
    {
		int nLineString = reader.readByteArrayInt();
		dio.writeInt(nLineString);
		for( int i = 0; i < nLineString; i++ )
			writeOriginLineString( reader );
	}
	
	private double getOriginX( int x )
	{
		// Inverse of getLightX: 1234 with Mutiple 10 and origin 200000 gives 200123.4; the
		// truncated fraction is not recovered.
		return x / Mutiple + originX;
	} 
	private double getOriginY( int y )
	{
		 return y / Mutiple + originY;
	}
}
