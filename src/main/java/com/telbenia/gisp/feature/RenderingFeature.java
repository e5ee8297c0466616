/*
 * Holds a map feature's geometry as WKB bytes together with an id, a code and a ';'-joined
 * attribute string, and converts it on demand. It can produce a JTS Geometry, GML, a lighter WKB
 * form built with m_multiply, or packed feature records. Geometry can arrive as WKB, as a JTS
 * Geometry, or as Kairos bytes converted to WKB; accept hands the feature to a MapVisitor.
 */
package com.telbenia.gisp.feature;

import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;
import com.telbenia.common.uGEonException;
import com.telbenia.giscore.io.GMLWriter;
import com.telbenia.giscore.io.WKBConverter2;
import com.telbenia.giscore.io.WKBConverterFromKairos;
import com.telbenia.giscore.io.WKBReader;
import com.telbenia.giscore.io.WKBWriter;
import com.telbenia.gisp.wms.MapVisitor;
import com.vividsolutions.jts.geom.Geometry;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class RenderingFeature extends Feature {
	private String m_sAttributes="";
	private byte[] m_wkbGeometry;
	private String m_gCode ="";
	private String srs=null;
	private byte[] m_kairosGeometry;
	/**
	 * Read when each converter is built, so setMultiply must come before setKairosGeometry or
	 * getLightwkbGeometry to take effect.
	 */
	private double m_multiply = 10;
	
	protected final Logger log = LoggerFactory.getLogger(this.getClass());
	
	public void accept(MapVisitor v) throws uGEonException{
		v.visit(this);
	}
	
	public void setMultiply(double mul){
		m_multiply = mul;
	}

	public byte[] getLightwkbGeometry() {
		byte[] ligthWkbs= null;
		WKBConverter2 wkbCon = new WKBConverter2(m_multiply);
		
		try {
			ligthWkbs=wkbCon.convertLight(m_wkbGeometry);
		}
		catch(Exception e ) {
			log.error(e.getMessage());
		}
		
		return ligthWkbs;
	}
	
	public byte[] getwkbGeometry() {
		return m_wkbGeometry;
	}
	
	/**
	 * geometry object를 반환하는 assessor 
	 * 목적 : wkb를 이용하여 geometry객체를 만든다.
	 **/
	public Geometry getGeometry(){
		WKBReader reader = new WKBReader();
		return reader.read(m_wkbGeometry);
	}
	
	/**
	 *  GML형식의 Geometry 반환하는 assessor 
	 **/
	public String getGMLGeometry(){
		GMLWriter gml = new GMLWriter(srs);
		return gml.writer(getGeometry());
	}
	
	
	public String getAttritues() {
		if(m_sAttributes==null) return "";
		return m_sAttributes;
	}
	
	public void setSrs(String srs){
		this.srs = srs;
	}
	
	public void setGCode(String gcode) {
		m_gCode=gcode;
	}
	
	public String getGCode() {
		// Null, empty or the text "null" in any case become "-1", which is stored back so the
		// record writers can parse it.
		if(m_gCode==null || m_gCode.length()<1 || m_gCode.compareToIgnoreCase("null")==0 ) m_gCode="-1";
		return m_gCode;
	}
	
	/**
	 * Only m_wkbGeometry changes here; m_kairosGeometry is not filled, and on a conversion error
	 * the previous WKB is kept.
	 */
	public void setKairosGeometry(byte[] input) {
		WKBConverterFromKairos wkbCon = new WKBConverterFromKairos(m_multiply);
		try {
			 m_wkbGeometry=wkbCon.convertOrigin(input);
		}
		catch(Exception e) {
			log.error(e.getMessage());
		}
	}
	
	public void setwkbGeometry(byte[] input) {
		m_wkbGeometry=input;
	}
	
	public void setGeometry(Geometry geom){
		WKBWriter writer = new WKBWriter();
		try{
			m_wkbGeometry = writer.write(geom);
		}catch(Exception e){
			
		}
	}
	
	
	/**
	 * Joins with ';': adding "a" and then "b" to an empty string gives "a;b".
	 */
	public void addAttributes(String sAttr) {
		if(this.m_sAttributes.length()>0)
			this.m_sAttributes += ";";
		this.m_sAttributes += sAttr;
	}
	
	/**
	 * Attribute setter
	 **/
	public void setAttributes(String sAttrs){
		this.m_sAttributes = sAttrs;
	}
	
	public byte[] getKGeometry() {
		return m_kairosGeometry;
	}
	
	public void setKGeometry(byte[] m_kairosGeometry) {
		this.m_kairosGeometry = m_kairosGeometry;
	}
	
	/**
	 * The record holds int m_Gid, the WKB bytes, the code as a short, then a short byte count and
	 * the trimmed attribute text. A non-numeric code or missing WKB throws inside the try, and
	 * null is returned.
	 */
	public byte[] getFeatureWkb() {
		byte[] wkbFeature=null;
		
		ByteArrayOutputStream bio= new ByteArrayOutputStream();
		DataOutputStream dio= new DataOutputStream(bio); 
		
		try {
			dio.writeInt(m_Gid);
			dio.write(getwkbGeometry());
			int nGCode = new Integer(getGCode()).intValue();
			// writeShort keeps only the low 16 bits, so a code of 70000 is written as 4464.
			dio.writeShort(nGCode);
			
			String attrs = getAttritues().trim();
			int sTextLength = attrs.getBytes().length;
			dio.writeShort(sTextLength);
			if(sTextLength > 0)
				dio.write(attrs.getBytes());
						
			wkbFeature=bio.toByteArray();
		}
		catch(Exception e) {
			log.error(e.getMessage());
		}
		
		return wkbFeature;
	}
	
	/**
	 * Same record as getFeatureWkb, with the lighter WKB from getLightwkbGeometry in place of the
	 * stored one.
	 */
	public byte[] getLightFeatureWkb() {
		byte[] wkbPda=null;
		
		ByteArrayOutputStream bio= new ByteArrayOutputStream();
		DataOutputStream dio= new DataOutputStream(bio); 
		
		try {
			dio.writeInt(m_Gid);
			dio.write(getLightwkbGeometry());
			int nGCode = new Integer(getGCode()).intValue();
			dio.writeShort(nGCode);
			
			String attrs = getAttritues().trim();
			int sTextLength = attrs.getBytes().length;
			dio.writeShort(sTextLength);
			if(sTextLength > 0)
				dio.write(attrs.getBytes());
						
			wkbPda=bio.toByteArray();
		}
		catch(Exception e) {
			log.error(e.getMessage());
		}
		
		return wkbPda;
	}
}
