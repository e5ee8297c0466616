/*
 * Converts WKB geometry into a compact light encoding, and turns an int-coordinate WKB form back
 * into doubles. convertLight and convertOrigin each make fresh streams in bio and dio, wrap the
 * input in a ByteReader and run a recursive writer over it. On the light side, coordinates become
 * ints scaled by Mutiple from the origin, and only the first point of a line or ring is absolute.
 * The delta state in bFirst, nPrevX and nPrevY carries between calls to writeLightPoint. The
 * origin comes from the base configuration when that loads; otherwise the field defaults stay.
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
 * 
 * 模型格式：
 * light point: 首点 x{int:4 bytes}, y{int:4 bytes}; 其余各点为与前一点的差值 dx{short:2 bytes}, dy{short:2 bytes}
 * light line string: n_point{int:4 bytes}, light_point: <light_point>
 * light polygon: n_ring{short:2 bytes}, linestring: {light line string}
 * geometry: wkb type{byte:1 byte}, 集合类型另有 n_geometry{short:2 bytes}, 随后为几何体内容
 */
public class WKBConverter2 {
	private ByteArrayOutputStream bio = null;
	private DataOutputStream dio = null;
	
	/**
	 * True, so both convert methods do their work; nothing in the class changes it.
	 */
	private boolean isMakeLightMap = true;		// 是否生成轻图	
	public double originX = 200000;					// 配置原点x
	public double originY = 3000000;					// 配置原点y
	public double Mutiple = 10;					// 轻图转换精度
	
	/**
	 * The delta state is reset at the start of each line string and for each point geometry, so
	 * points are relative to the previous point in the same ring or line.
	 */
	private boolean bFirst = true;
	/**
	 * Absolute light values of the last point written, the base for the next delta.
	 */
	private int nPrevX = 0;
	private int nPrevY = 0;
	
	public WKBConverter2(double multiple) {
		BaseConfig conf = null;
		try {
			conf = ConfigManager.getInstance().getBaseConfig();
			originX = conf.getOriginX();
			originY =  conf.getOriginY();
			// This comes after the config reads, so if any of them throws, Mutiple keeps 10 and
			// the origin keeps the values set before the failure.
			Mutiple = multiple;
		} catch (Exception e) {
			e.printStackTrace();
		}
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
		// The order byte is read only to set the reader's order. The light form stores no order
		// byte, so its output starts with the type as a single byte.
		byte byteOrder = reader.readByteArrayByte();
		reader.setbyteOrder(byteOrder);
		
		int wkbType = reader.readByteArrayInt();
		if (wkbType == 1){
			dio.writeByte(wkbType);
			// A point geometry, including each member of a multipoint, is always written as
			// absolute ints.
			bFirst = true;
			writeLightPoint(reader);
		}
		else if (wkbType == 2){
			dio.writeByte(wkbType);
			writeLightLineString(reader);
		}
		else if (wkbType == 3){
			dio.writeByte(wkbType);
			writeLightPolygon(reader);			
		}
		else if (wkbType == 4 || wkbType == 5 || wkbType == 6 || wkbType == 7){
			dio.writeByte(wkbType);
			int nGeometry = reader.readByteArrayInt();
			// The member count is stored as a short, which keeps only its low 16 bits.
			dio.writeShort(nGeometry);
			for(int i=0;i<nGeometry;i++){
				writeLightGeometry(reader);		
			}
		}
		else
			return;	
	}

	private void writeLightPoint(ByteReader reader) throws IOException {
		double dX = reader.readByteArrayDouble();
		double dY = reader.readByteArrayDouble();
		// Example with originX 200000 and Mutiple 10: a first x of 200123.45 is written as the int
		// 1234. A next x of 200124.0 gives 1240 and is written as the short 6.
		if(bFirst){
			nPrevX = getLightX(dX);
			nPrevY = getLightY(dY);
			dio.writeInt(nPrevX);
			dio.writeInt(nPrevY);
		}else{			
			// The cast keeps the low 16 bits, so a step beyond -32768..32767 light units wraps; at
			// Mutiple 10 that is over 3276.7 coordinate units.
			short sX = (short) (getLightX(dX) - nPrevX);
			short sY = (short) (getLightY(dY) - nPrevY);
			dio.writeShort(sX);
			dio.writeShort(sY);
			// The base is the freshly computed absolute value, not a running sum of deltas, so
			// truncation does not pile up along the line.
			nPrevX = getLightX(dX);
			nPrevY = getLightY(dY);
		}
	}
	
	private void writeLightLineString(ByteReader reader) throws IOException{
		int nPoints = reader.readByteArrayInt();
		// The point count stays a 4-byte int, while ring and member counts are shorts.
		dio.writeInt(nPoints);
		
		for(int i=0;i<nPoints;i++){
			if (i == 0) 
				bFirst = true;
			else
				bFirst = false;
			writeLightPoint(reader);
		}
	}

	private void writeLightPolygon(ByteReader reader) throws IOException{
		int nLineString = reader.readByteArrayInt();
		dio.writeShort(nLineString);
		for(int i=0;i<nLineString;i++){
			writeLightLineString(reader);
		}
	}
	
	private int getLightX(double x){
		// Truncating scale: (200123.45 - 200000) * 10 = 1234.5, which becomes 1234.
		return (int) ((x - originX) * Mutiple);
	}
	
	private int getLightY(double y) {
		return (int) ((y - originY) * Mutiple);	
	}		
	
	//---------------------------------Light map convert to origin map----------------------------------------------------------------
	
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
	
	/**
	 * Expects an order byte, an int type, and int counts and coordinates. It writes WKB with
	 * doubles and order marker 0, the big-endian order DataOutputStream uses.
	 */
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
			// Counts are copied as ints. Collection members recurse through this method, each read
			// with its own order byte and type.
			dio.writeInt(nGeometry);
			for(int i=0;i<nGeometry;i++){
				writeOriginGeometry(reader);		
			}
		}
		else
			return;	
	}

	private void writeOriginPoint(ByteReader reader) throws IOException {
		// Each int is scaled back: at the defaults, 1234 gives 1234 / 10 + 200000 = 200123.4, so
		// the truncated 0.05 is not recovered.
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

	private double getOriginX(int x) {		
		return (double) x / Mutiple + originX;
	}

	private double getOriginY(int y) {
		return (double) y / Mutiple + originY;
	}
}
