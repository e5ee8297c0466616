/*
 * Serializes a polygon footprint, its base altitude and a height into binary records.
 * getTextureBinary writes the exterior ring as one or more records of id, point count and x, y, z
 * doubles, splitting the ring into segments when several textures were added. toBinary puts that
 * block behind a header holding m_Gid, the appearance id, the height and the record count.
 * to3DSBinary instead writes a record naming the model file set through setMaxFile, which
 * isMaxType reports. Each method reads the fields as the setters left them.
 */
package com.telbenia.gisp.feature;

import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;
import com.telbenia.common.util.ByteConverter;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Polygon;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class PolyCubeFeature extends Feature {
	protected final Logger log = LoggerFactory.getLogger(this.getClass());
	
	private Geometry m_jtsGeom=null;
	private double baseAltitude;
	private double height;
	private String sName=null;
	private String sMaxFile=null;
	/**
	 * Either null or non-empty, because addTexture creates the vector only while adding to it; the
	 * serializers rely on this to choose between the untextured, single-texture and multi-texture
	 * layouts.
	 */
	private Vector textures=null;
	
	private int m_iAppearanceID=1;
	
	
	public void setTopAppearance(int topAppID) {
		this.m_iAppearanceID=topAppID;
	}
	
	public boolean isMaxType() {
		if(sMaxFile==null) return false;
		return true;
	}
	
	
	public void setGeometry(Geometry geom) {
		this.m_jtsGeom=geom;
	}
	public Geometry getGeometry() {
		return this.m_jtsGeom;
	}
	
	public void setBaseAltitude(double bAlt) {
		this.baseAltitude=bAlt;
	}
	
	public void setHeight(double h) {
		this.height=h;
	}
	
	public void setName(String name) {
		this.sName=name;
	}
	
	public void setMaxFile(String sFile) {
		this.sMaxFile=sFile;
	}
	
	
	public void addTexture(Texture texture) {
		if(textures==null) textures= new Vector();
		textures.addElement(texture);
	}
	
	
	/**
	 * Each record is an int id, an int point count and that many x, y, z doubles, with z always
	 * the base altitude. Returns null when the geometry is neither a Polygon nor a MultiPolygon
	 * (matched by type name, ignoring case), when the ring has no points, or when writing fails.
	 */
	public byte[] getTextureBinary() {
		byte[] binaryFeature=null;
		ByteConverter bCon= new ByteConverter();
		
		LineString ring=null; 
		if(m_jtsGeom.getGeometryType().compareToIgnoreCase("MultiPolygon")==0) {
			if(((MultiPolygon)m_jtsGeom).getNumGeometries()>1) {
				log.info(" PolyCube geometry number = "+ ((MultiPolygon)m_jtsGeom).getNumGeometries());
			}
			// Only the first polygon's exterior ring is written; further polygons are only logged
			// by count, and holes are never written.
			ring = ((Polygon)((MultiPolygon)m_jtsGeom).getGeometryN(0)).getExteriorRing();
		}
		else if(m_jtsGeom.getGeometryType().compareToIgnoreCase("Polygon")==0) {
			ring= ((Polygon)m_jtsGeom).getExteriorRing();
		}
		else {
			log.info("Geometry type is wrong (" + m_jtsGeom.getGeometryType() + ")");
			return binaryFeature;
		}
		
		// A JTS ring repeats its first coordinate at the end, so a square footprint gives nPoints
		// 5 and that closing point is written too.
		int nPoints = ring.getNumPoints();
		if(nPoints <1 )
			return binaryFeature;
		
		
		try {
			ByteArrayOutputStream bio= new ByteArrayOutputStream();
			DataOutputStream dio= new DataOutputStream(bio);
			
			if(textures==null) {
				dio.write(bCon.conInt2Bytes(this.m_iAppearanceID));
				dio.write(bCon.conInt2Bytes(nPoints));
				for(int i=0;i<nPoints;i++){
					Coordinate coord = ring.getCoordinateN(i);
					dio.write(bCon.conDouble2Bytes(coord.x));
					dio.write(bCon.conDouble2Bytes(coord.y));
					dio.write(bCon.conDouble2Bytes(this.baseAltitude));
				}
			}
			else if(textures.size()==1) {
				Texture tex = (Texture)textures.get(0);
				dio.write(bCon.conInt2Bytes(tex.getID()));
				dio.write(bCon.conInt2Bytes(nPoints));
				for(int i=0;i<nPoints;i++){
					Coordinate coord = ring.getCoordinateN(i);
					dio.write(bCon.conDouble2Bytes(coord.x));
					dio.write(bCon.conDouble2Bytes(coord.y));
					dio.write(bCon.conDouble2Bytes(this.baseAltitude));
				}
			}
			else {
				// Each texture covers the ring from its own node up to, but not including, the
				// next texture's node, and the last one wraps back to the first texture's node.
				// With nPoints 5 and nodes 0, 2, 4, the records hold points 0-1, 2-3 and 4.
				for(int i=0;i<textures.size();i++) {
					Texture tex = (Texture)textures.get(i);
					int nextNum=i+1;
					if(i==textures.size()-1)
						nextNum=0;
					Texture nextTex = (Texture)textures.get(nextNum);
					
					dio.write(bCon.conInt2Bytes(tex.getID()));
					if(tex.getNode() < nextTex.getNode()) {
						dio.write(bCon.conInt2Bytes(nextTex.getNode()-tex.getNode()));
						//write coordinates
						for(int j=tex.getNode();j<nextTex.getNode();j++) {
							Coordinate coord = ring.getCoordinateN(j);
							dio.write(bCon.conDouble2Bytes(coord.x));
							dio.write(bCon.conDouble2Bytes(coord.y));
							dio.write(bCon.conDouble2Bytes(this.baseAltitude));
						}
					}
					else {
						// Reached for the wrap-around and also when two nodes are equal: from node
						// 4 to node 0 with nPoints 5, nLen is 5-4+0 = 1, while equal nodes give
						// nLen = nPoints, the whole ring from that node.
						int nLen= nPoints-tex.getNode()+nextTex.getNode();
						dio.write(bCon.conInt2Bytes(nLen));

						//write coordinates
						for(int j=tex.getNode();j<nPoints;j++) {
							Coordinate coord = ring.getCoordinateN(j);
							dio.write(bCon.conDouble2Bytes(coord.x));
							dio.write(bCon.conDouble2Bytes(coord.y));
							dio.write(bCon.conDouble2Bytes(this.baseAltitude));
						}
						for(int j=0;j<nextTex.getNode();j++) {
							Coordinate coord = ring.getCoordinateN(j);
							dio.write(bCon.conDouble2Bytes(coord.x));
							dio.write(bCon.conDouble2Bytes(coord.y));
							dio.write(bCon.conDouble2Bytes(this.baseAltitude));
						}
					}
				}
			}
			
			
			binaryFeature= bio.toByteArray();
			dio.close();
			bio.close();
		}
		catch(Exception e) {
			log.error(e.getMessage());
		}
		
		return binaryFeature;
	}
	
	
	/**
	 * Prefixes the ring block with a fixed header: two leading ints, m_Gid, another int, six
	 * doubles, the appearance id, the height and the record count; returns null if any step fails.
	 */
	public byte[] toBinary() {
		String points="", coordIndex="";
		
		ByteArrayOutputStream bio= new ByteArrayOutputStream();
		DataOutputStream dio= new DataOutputStream(bio);
		byte[] binaryFeature=null;
	
		byte[] binaryTexture = getTextureBinary();
		ByteConverter bCon= new ByteConverter();
		
		
		try{
			dio.write(bCon.conInt2Bytes(1400));
			// A null ring block makes this line throw inside the try, so the error is logged and
			// null is returned.
			dio.write(bCon.conInt2Bytes(80+binaryTexture.length));
			
			dio.write(bCon.conInt2Bytes(this.m_Gid));
			dio.write(bCon.conInt2Bytes(7));
			
			dio.write(bCon.conDouble2Bytes(1));
			dio.write(bCon.conDouble2Bytes(1));
			dio.write(bCon.conDouble2Bytes(1));
			dio.write(bCon.conDouble2Bytes(0));
			dio.write(bCon.conDouble2Bytes(0));
			dio.write(bCon.conDouble2Bytes(0));

			dio.write(bCon.conInt2Bytes(this.m_iAppearanceID));
			dio.write(bCon.conDouble2Bytes(this.height));
			// The count matches the records getTextureBinary wrote: one for the untextured and
			// single-texture layouts, otherwise one per texture.
			if(textures!=null) {
				dio.write(bCon.conInt2Bytes(textures.size()));
			}
			else {
				dio.write(bCon.conInt2Bytes(1));
			}
			dio.write(binaryTexture);

			binaryFeature= bio.toByteArray();
			dio.close();
			bio.close();
		}
		catch(Exception e) {
			log.error(e.getMessage());
		}

		return binaryFeature;
	}
	
	
	/**
	 * Writes m_Gid and the length-prefixed bytes of the model file name. A null name makes
	 * getBytes throw, which is logged and yields null, while the finally block still closes the
	 * streams.
	 */
	public byte[] to3DSBinary() throws IOException {
		ByteArrayOutputStream bio= new ByteArrayOutputStream();
		DataOutputStream dio= new DataOutputStream(bio);
		byte[] binaryFeature=null;
		ByteConverter bCon= new ByteConverter();
		
		try{
			String sMaxURL=this.sMaxFile;
			int sMaxLength=sMaxURL.getBytes().length;
			
			dio.write(bCon.conInt2Bytes(1500));
			dio.write(bCon.conInt2Bytes(16+sMaxLength));
			
			dio.write(bCon.conInt2Bytes(this.m_Gid));
			dio.write(bCon.conInt2Bytes(sMaxLength));
			dio.write(sMaxURL.getBytes());
			
			binaryFeature= bio.toByteArray();
		}
		catch(Exception e) {
			log.error(e.getMessage());
		}
		finally {
			dio.close();
			bio.close();
		}
		
		return binaryFeature;
	}
}
