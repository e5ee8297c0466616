/*
 * Converts WKB geometry bytes between a form with double coordinates and a lighter form with int
 * coordinates. The ints are scaled by Mutiple and offset from a configured origin. Each convert
 * method builds fresh streams in bio and dio, wraps the input in a ByteReader and runs a recursive
 * write method over it. The write methods walk the WKB structure by type code, copying counts as
 * ints and mapping each coordinate pair. isMakeLightMap is false and nothing in the class sets it,
 * so both convert methods return their input array unchanged.
 */
package com.telbenia.giscore.io;

import com.telbenia.common.cfg.objectserver.BaseConfig;
import com.telbenia.common.cfg.objectserver.ConfigManager;
import com.telbenia.common.util.ByteReader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * GIS原始数据geometry转换工具类 只实现需要转换的二进制流转换方法 对于确定不会被转换的二进制流返回原始流
 */
public class WKBConverter {
	/**
	 * This is the output target for all write methods. It is recreated in each convert call, so
	 * the public write methods need an earlier convert call to have set it.
	 */
	private ByteArrayOutputStream bio = null;
	private DataOutputStream dio = null;
	
	private boolean isMakeLightMap = false;		// 是否生成轻图
	private double originX = 0;					// 配置原点x
	private double originY = 0;					// 配置原点y
	private double Mutiple = 0;				// 轻图转换精度
	
	public WKBConverter() {
		BaseConfig conf = null;
		try {
			// The origin is read from the shared base configuration; an exception here is only
			// printed.
			conf = ConfigManager.getInstance().getBaseConfig();
			originX = conf.getOriginX();
			originY =  conf.getOriginY();
		} catch (Exception e) {
			e.printStackTrace();
		}

		originX = conf.getOriginX();
		originY = conf.getOriginY();
	}
	
	public byte[] convertLight(byte[] originWKB) throws IOException{
		if (!isMakeLightMap)
			return originWKB;
		
		bio = new ByteArrayOutputStream();
		dio = new DataOutputStream(bio);
		ByteReader reader = new ByteReader();
		reader.setbytes(originWKB);
		writeLightGeometry(reader);
		byte[] wkbGeometry = bio.toByteArray();
		
		bio.close();
		dio.close();
		return wkbGeometry;
	}
	
	public void writeLightGeometry(ByteReader reader) throws IOException{
		// The input's own byte order is applied to the reader so multi-byte values decode
		// correctly. The output always gets marker 0, big-endian, which is the order
		// DataOutputStream writes.
		byte byteOrder = reader.readByteArrayByte();
		reader.setbyteOrder(byteOrder);
		dio.writeByte(0);
		
		int wkbType = reader.readByteArrayInt();
		// Type codes follow WKB: 1 point, 2 line string, 3 polygon, and 4 to 7 the multi types and
		// the geometry collection. Each collection member carries its own order byte and type,
		// hence the recursion. Any other code ends this geometry after the order byte.
		if (wkbType == 1){
			dio.writeInt(1);
			writeLightPoint(reader);
		}
		else if (wkbType == 2){
			dio.writeInt(2);
			writeLightLineString(reader);
		}
		else if (wkbType == 3){
			dio.writeInt(3);
			writeLightPolygon(reader);			
		}
		else if (wkbType == 4 || wkbType == 5 || wkbType == 6 || wkbType == 7){
			dio.writeInt(wkbType);
			int nGeometry = reader.readByteArrayInt();
			for(int i=0;i<nGeometry;i++){
				writeLightGeometry(reader);		
			}
		}
		else
			return;	
	}

	private void writeLightPoint(ByteReader reader) throws IOException {
		// Each double becomes a 4-byte int, so a point shrinks from 16 to 8 bytes; x is read
		// before y to follow WKB order.
		dio.writeInt(getLightX(reader.readByteArrayDouble()));
		dio.writeInt(getLightY(reader.readByteArrayDouble()));
	}
	
	private void writeLightLineString(ByteReader reader) throws IOException{
		int nPoints = reader.readByteArrayInt();
		dio.writeInt(nPoints);
		
		for(int i=0;i<nPoints;i++){
			writeLightPoint(reader);
		}
	}

	private void writeLightPolygon(ByteReader reader) throws IOException{
		// A polygon is a ring count followed by each ring in line-string form, a point count and
		// then the points.
		int nLineString = reader.readByteArrayInt();
		dio.writeInt(nLineString);
		for(int i=0;i<nLineString;i++){
			writeLightLineString(reader);
		}
	}
	
	/**
	 * Reads the layout that convertLight writes: the order byte, an int type, int counts and int
	 * coordinate pairs. It turns the pairs back into doubles.
	 */
	public byte[] convertOrigin(byte[] lightWKB) throws IOException{
		if (!isMakeLightMap)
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
	
	public void writeOriginGeometry(ByteReader reader) throws IOException{
		byte byteOrder = reader.readByteArrayByte();
		reader.setbyteOrder(byteOrder);
		dio.writeByte(0);
		
		int wkbType = reader.readByteArrayInt();
		if (wkbType == 1){
			dio.writeInt(1);
			writeOriginPoint(reader);
		}
		else if (wkbType == 2){
			dio.writeInt(2);
			writeOriginLineString(reader);
		}
		else if (wkbType == 3){
			dio.writeInt(3);
			writeOriginPolygon(reader);			
		}
		else if (wkbType == 4 || wkbType == 5 || wkbType == 6 || wkbType == 7){
			dio.writeInt(wkbType);
			int nGeometry = reader.readByteArrayInt();
			for(int i=0;i<nGeometry;i++){
				writeOriginGeometry(reader);		
			}
		}
		else
			return;	
	}

	private void writeOriginPoint(ByteReader reader) throws IOException {
		// Reads two ints per point, the pair that writeLightPoint produced.
		dio.writeDouble(getOriginX(reader.readByteArrayInt()));
		dio.writeDouble(getOriginY(reader.readByteArrayInt()));
	}
	
	private void writeOriginLineString(ByteReader reader) throws IOException{
		int nPoints = reader.readByteArrayInt();
		dio.writeInt(nPoints);
		
		for(int i=0;i<nPoints;i++){
			writeOriginPoint(reader);
		}
	}

	private void writeOriginPolygon(ByteReader reader) throws IOException{
		int nLineString = reader.readByteArrayInt();
		dio.writeInt(nLineString);
		for(int i=0;i<nLineString;i++){
			writeOriginLineString(reader);
		}
	}

	private int getLightX(double x){
		// The int cast truncates toward zero, so up to 1/Mutiple of the offset is lost. The scaled
		// offset must also fit in an int.
		return (int) ((x - originX) * Mutiple);
	}
	
	private int getLightY(double y) {
		return (int) ((y - originY) * Mutiple);	
	}

	private double getOriginX(int x) {		
		// Divides first and then adds the origin, undoing getLightX except for the truncated
		// fraction.
		return (double) x / Mutiple + originX;
	}

	private double getOriginY(int y) {
		return (double) y / Mutiple + originY;
	}
}
