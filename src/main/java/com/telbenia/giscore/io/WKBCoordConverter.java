/*
 * Reprojects WKB: it reads a geometry of types 1 to 7 through ByteReader in the byte order each
 * record declares, passes every x/y pair through a CoordConversion between the source and
 * destination system names, and rewrites the same structure big-endian. The constructor runs init,
 * which creates the conversion and the shared output stream that convertCoord writes to.
 */
package com.telbenia.giscore.io;

import com.telbenia.common.util.ByteReader;
import com.telbenia.giscore.coord.CoordConversion;
import com.telbenia.giscore.coord.CoordConversionFactory;
import com.telbenia.giscore.coord.DPoint;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class WKBCoordConverter 
{
	protected CoordConversion coordConv=null;			 
	protected String sSrs=null;
	protected String sDst=null;
	private ByteArrayOutputStream bio=null;
	private DataOutputStream dio=null;	
	
	public WKBCoordConverter(String sSrs,String sDst )
	{
		this.sSrs=sSrs;
		this.sDst=sDst;
		this.init();
	}

	public void init()
	{
		// With either name null nothing is built, and a failing factory call is only printed;
		// convertCoord needs both the conversion and the stream.
		if(this.sSrs!=null&&this.sDst!=null)
		{
			try
			{
				this.coordConv=CoordConversionFactory.createCoordConversion(sSrs,sDst);		
				bio = new ByteArrayOutputStream();	 
			  	dio = new DataOutputStream(bio);
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}			
		}
	}

	/**
	 * The output stream is created once in init and emptied at the start of each call, so each
	 * call returns the bytes of its own input only.
	 */
	public byte[] convertCoord(byte[] origins) throws IOException
	{
		bio.reset();
		ByteReader reader = new ByteReader();
		reader.setbytes(origins);	  	
		convertGeometry(reader);

      	byte[] wkbGeometry = bio.toByteArray();
      	bio.close();
      	dio.close();	  	
	  	return wkbGeometry;

	}
		
	public void convertGeometry( ByteReader reader) throws IOException
    {
		// Read again for every nested geometry, so a member may use a different byte order than
		// its parent.
		byte byteOrder = reader.readByteArrayByte();
		
		reader.setbyteOrder(byteOrder);
		
		
		dio.writeByte( 0 );    // byte order marker: 0 = big-endian
		int wkbType = reader.readByteArrayInt();
		
		// Unknown types write only the order byte and read nothing further.
		if( wkbType == 1 )
		{
			dio.writeInt( 1 );
			convertPoint( reader );			
		}		
		else if ( wkbType == 2 )
		{
			dio.writeInt( 2 );
			convertLineString( reader );			
		}
		else if (wkbType == 3)
		{
			dio.writeInt( 3 );
			convertPolygon( reader );
		}
		else if (wkbType == 4|| wkbType == 5 || wkbType == 6 || wkbType == 7)
		{
			dio.writeInt(wkbType);
			// Counts are copied unchanged; only coordinate values differ between input and output.
			int nGeometry = reader.readByteArrayInt();
			dio.writeInt(nGeometry);
			for(int i = 0; i < nGeometry; ++i)
			{
				convertGeometry(reader);
			}
			return;
		}
	}
	
	private void convertPoint ( ByteReader reader ) throws IOException
    {
		DPoint srcPoint = new DPoint();
		srcPoint.x=reader.readByteArrayDouble();
		srcPoint.y=reader.readByteArrayDouble();		
		// Only x and y are read and converted; each point takes 16 bytes in and 16 bytes out.
		DPoint dstPoint = coordConv.Conv(srcPoint);
		dio.writeDouble( dstPoint.x );
		dio.writeDouble( dstPoint.y );
	}
	
	private void convertLineString ( ByteReader reader ) throws IOException
    {
		int nPoints = reader.readByteArrayInt();
		dio.writeInt(nPoints);
		for( int i = 0; i < nPoints; i++ )
			convertPoint( reader );
	}
	
	private void convertPolygon( ByteReader reader ) throws IOException
    {
		int nLineString = reader.readByteArrayInt();
		dio.writeInt(nLineString);
		for( int i = 0; i < nLineString; i++ )
			convertLineString( reader );
	}
}
