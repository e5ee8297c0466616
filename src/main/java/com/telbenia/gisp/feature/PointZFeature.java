/*
 * Holds a point feature placed with a max model file, including its geometry, anchor coordinates
 * and model dimensions. It serializes the feature as a type-1600 binary record. toBinary writes
 * the gid from Feature, the model file path, the point's x, y and z, the three anchor values and
 * three constant doubles.
 */
package com.telbenia.gisp.feature;

import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;
import com.telbenia.common.util.ByteConverter;
import com.vividsolutions.jts.geom.Geometry;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 三维点要素对应类。
 */
public class PointZFeature extends Feature{
	
	/**
	 * toBinary reads only getCoordinate() of this geometry, one vertex's x, y and z; JTS leaves z
	 * as NaN for 2D coordinates.
	 */
	private Geometry m_jtsGeom = null;
	private Double m_apX = null;
	private Double m_apY = null;
	private Double m_apZ = null;
	
	private Double m_L = null;//模型长
	private Double m_H = null;//模型高
	private Double m_W = null;//模型宽

	private String sMaxFile = null;
	
	private byte[] resultBytes = null;
	
	// 定义运行时的错误信息的输出格式
	protected final Logger log = LoggerFactory.getLogger(this.getClass());
	
	public void setGeometry(Geometry geom) {
		m_jtsGeom = geom;
	}
	/**
	 * 返回点要素的几何坐标信息
	 */	
	public Geometry getGeometry(){
		return m_jtsGeom;
	}
	/**
	 * 设置max模型文件路径
	 */
	public void setMaxFile(String sFile){
		this.sMaxFile = sFile;
	}
	/**
	 * 设置max模型锚点X值
	 */
	public void setApX(double x){
		this.m_apX = new Double(x);
	}
	/**
	 * 设置max模型锚点Y值
	 */
	public void setApY(double y){
		this.m_apY = new Double(y);
	}
	
	public Double getApX(){
		return m_apX;
	}
	
	public Double getApY(){
		return m_apY;
	}
	public Double getApZ(){
		return m_apZ;
	}
	/**
	 * 设置max模型锚点Z值
	 */
	public void setApZ(double z){
		this.m_apZ = new Double(z);
	}
	/**
	 * 设置max模型高
	 */
	public void setH(double h){
		this.m_H = new Double(h);
	}
	
	/**
	 * 设置max模型宽
	 */
	public void setW(double w){
		this.m_W = new Double(w);
	}
	
	/**
	 * 设置max模型长
	 */
	public void setL(double l){
		this.m_L = new Double(l);
	}
	
	/**
	 * Record type code 1600. Record length is 92 bytes + the URL length, the whole record: five
	 * 4-byte ints (type, length, gid, URL length, count 7) plus nine 8-byte doubles = 20 + 72 = 92.
	 * sMaxFile, the geometry and all three anchor values must be set, or a
	 * NullPointerException occurs.
	 */
	public byte[] toBinary() throws IOException {

		ByteArrayOutputStream bio = new ByteArrayOutputStream();
		DataOutputStream dio = new DataOutputStream(bio);
		byte[] binaryFeature = null;
		ByteConverter bCon = new ByteConverter();
		try {
			String sMaxURL = this.sMaxFile;
			// Counts bytes in the platform default charset, matching the bytes written below; for
			// example, a 20-byte path gives a record length of 112.
			int sMaxLength = sMaxURL.getBytes().length;
			dio.write(bCon.conInt2Bytes(1600));
			dio.write(bCon.conInt2Bytes(92 + sMaxLength));
			// This is Integer.MIN_VALUE unless setGid was called.
			dio.write(bCon.conInt2Bytes(m_Gid));
			dio.write(bCon.conInt2Bytes(sMaxLength));
			dio.write(sMaxURL.getBytes());
			dio.write(bCon.conInt2Bytes(7));
			dio.write(bCon.conDouble2Bytes(m_jtsGeom.getCoordinate().x));
			dio.write(bCon.conDouble2Bytes(m_jtsGeom.getCoordinate().y));
			dio.write(bCon.conDouble2Bytes(m_jtsGeom.getCoordinate().z));
			dio.write(bCon.conDouble2Bytes(m_apX.doubleValue()));
			dio.write(bCon.conDouble2Bytes(m_apY.doubleValue()));
			dio.write(bCon.conDouble2Bytes(m_apZ.doubleValue()));
			
			// Three constant 1.0 doubles close the record after the anchor values.
			dio.write(bCon.conDouble2Bytes(1.0));
			dio.write(bCon.conDouble2Bytes(1.0));
			dio.write(bCon.conDouble2Bytes(1.0));
			
			binaryFeature = bio.toByteArray();
		} catch (Exception e) {
			// Any failure is logged and null is returned; the IOException in the signature can
			// only come from closing the streams in finally.
			log.error(e.getMessage());
		} finally {
			// Streams are closed in finally, after toByteArray has already copied the bytes.
			dio.close();
			bio.close();
			dio = null;
			bio = null;
		}
		return binaryFeature;
	}
}
