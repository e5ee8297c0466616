package com.telbenia.gisp.feature;

import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;
import com.telbenia.common.uGEonException;
import com.telbenia.giscore.map.GeoExtent;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;

import java.awt.Graphics2D;
import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * 타일 이미지 feature: 영역(Envelope)과 타일 이미지 경로/URL 저장
 */
public class TileFeature extends Feature {
	
	/**
	 * Logger instance
	 */
	protected final Logger log = LoggerFactory.getLogger(this.getClass());
	
	private Envelope env = null;
	private String tileUrl = null;
	private String tilePath = null;
	private String tileFormat = null;



	/**
	 * tile file format 을 Setting한다.
	 * 
	 * @param format
	 *            String
	 */
	public void setTileFormat(String format) {
		tileFormat = format;
	}
 	
	/**
	 * tile file format 을 반환한다.
	 * 
	 * @return String
	 */
	public String getTileFormat() {
		return tileFormat;
	}
	
	/**
	 * Only the geometry's bounding envelope is kept.
	 */
	public void setGeometry(Geometry geom)
	{
		env = geom.getEnvelopeInternal();
	}
	
	/**
	 * Envelope을 설정한다.
	 * 
	 * @param geom
	 *            Envelope
	 */
	public void setEnvelope(Envelope geom) {
		env = geom;
	}
	/**
	 * tile Url을 설정한다.
	 * 
	 * @param url
	 *            String
	 */
	public void setTileUrl(String url) {
		tileUrl = url;
	}
	/**
	 * tile Path를 설정한다.
	 * 
	 * @param s
	 *            String
	 */
	public void setTilePath(String s) {
		tilePath = s;
	}
	/**
	 * envelope을 반환한다.
	 * 
	 * @return Envelope
	 */
	public Envelope getEnvolpe() {
		return env;
	}
	/**
	 * Tile Url을 반환한다.
	 * 
	 * @return String
	 */
	public String getTileUrl() {
		return tileUrl;
	}
	
	/**
	 * Tile Path을 반환한다.
	 * 
	 * @return String
	 */
	public String getTilePath() {
		return tilePath;
	}
	

	
	/**
	 * Returns the text after the last ".", or the whole path when it has no dot. tilePath must be
	 * set.
	 */
	public String getFormat(){
    	int nStep = tilePath.lastIndexOf(".");
    	String format = tilePath.substring(nStep+1);
    	
    	return format;
    }
	

	/**
	 * Writes the FID, a zero byte, the body count 8, then minX, minY, maxX and maxY as doubles.
	 * After those come a short URL byte length and the URL bytes, with length 0 when there is no
	 * URL. Failures, including an unset envelope, are rethrown with code "1102".
	 */
	public byte[] toBinary() throws uGEonException 
	{ 
		ByteArrayOutputStream bio = new ByteArrayOutputStream();
		DataOutputStream dio = new DataOutputStream(bio); 

		try{
			dio.writeInt(m_Gid);					//FID 설정

			dio.writeByte(0);

			int nBodyCnt = 8;
			dio.writeInt(nBodyCnt);

			//Body 작성
			dio.writeDouble(env.getMinX());
			dio.writeDouble(env.getMinY());

			dio.writeDouble(env.getMaxX());
			dio.writeDouble(env.getMaxY());

			if(tileUrl == null){
				dio.writeShort(0);
			}else{
				// The length is the byte count in the default charset, written as a short.
				dio.writeShort(tileUrl.getBytes().length);
				dio.write(tileUrl.getBytes());
			}

		}catch(Exception e){
			log.error(e.getMessage());			
			throw new uGEonException("1102", e.getMessage(), e);
		}

		return bio.toByteArray();
	}
	
	/**
	 * 타일 이미지를 화면 영역에 맞춰 그린다.
	 */
	public void paint(Graphics2D g, GeoExtent e) {
		try{
			// minY gives dyhi and maxY gives dylo, so the destination rectangle runs from dylo to
			// dyhi.
			int dxlo = e.toScreenX(env.getMinX());
			int dyhi = e.toScreenY(env.getMinY());
			int dxhi = e.toScreenX(env.getMaxX());
			int dylo = e.toScreenY(env.getMaxY());
			
			Image image=null;
			// http and https paths are read over the network, and anything else is read as a local
			// file. A missing file, or a stream that gives no image, skips drawing. A local file
			// ImageIO cannot decode yields null and ends in the catch below.
			if(tilePath.startsWith("http://") || tilePath.startsWith("https://")) // Load from a streams: network image
		    {
				URL url = new URL(tilePath);
				image = ImageIO.read(url);
				if(image == null) return;
		    }
		    else // Load from a files: local image file
		    {
				File imagefile = new File(tilePath);
				if(!imagefile.exists()) return;
				image = ImageIO.read(imagefile);
		    }
				
			int imageWidth = image.getWidth(null);
			int imageHeight = image.getHeight(null);

			// The whole source image is scaled into the destination rectangle.
			g.drawImage(image, 
					dxlo, dylo, dxhi, dyhi,
					0, 0, imageWidth, imageHeight, null);
			
		}catch(Exception ex){
			log.error("error file : "+tilePath+" error Message = "+ex.getMessage());
		}
	}
	
}
