/*
 * Turns one heat-map request into encoded image bytes. getImageByte builds a GeoExtent from the
 * requested pixel size and bounding box and asks the DataTablesBean for the points inside it. If
 * there are points, it renders them with a HeatMapCoreValue and blends the result onto a
 * transparent image. Otherwise it returns an empty transparent image. getMinVal and getMaxVal read
 * the renderer's counts, so they give real values only after getImageByte has drawn data.
 */
package com.telbenia.gisp.heatmap;

import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;
import com.telbenia.common.uGEonException;
import com.telbenia.giscore.map.GeoExtent;
import com.telbenia.giscore.map.GeoRectangle;
import com.telbenia.gisp.heatmap.data.DataTablesBean;
import com.telbenia.gisp.heatmap.util.StaticUtil;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;

public class HeatMapImage {

	protected final Logger log = LoggerFactory.getLogger(this.getClass());

	private HeatMapReqInfo reqInfo;
	private DataTablesBean dataTablesBean;


	/**
	 * Assigned only in getBufferedImage, so it stays null when the extent holds no points, and the
	 * min/max getters then return 0.
	 */
	private HeatMapCoreValue heatMap;
	
	public HeatMapImage(DataTablesBean dataTablesBean,	HeatMapReqInfo reqInfo)throws uGEonException {
		this.dataTablesBean = dataTablesBean;
		this.reqInfo = reqInfo;
	}

	public byte[] getImageByte() throws uGEonException {

		//Extent  생성
		GeoExtent extent = new GeoExtent(new Dimension(this.reqInfo.getWidth(),this.reqInfo.getHeight()),
				new GeoRectangle(this.reqInfo.getMinX(),this.reqInfo.getMinY(),
						this.reqInfo.getMaxX(),this.reqInfo.getMaxY()));

		//contain 된 각 dataTables의 좌표 정보 추출
		ArrayList<int[]> data = this.dataTablesBean.getData(extent);
		
		BufferedImage image = null;
		ByteArrayOutputStream bio = null;

		// With no points, no HeatMapCoreValue is created and a transparent image of the requested
		// size is returned.
		if(data.size()>0){
			image = getBufferedImage(this.reqInfo.getWidth(),
					this.reqInfo.getHeight(),data);
		}
		else{
			image = StaticUtil.createAlphaImg(this.reqInfo.getWidth(),
					this.reqInfo.getHeight());
		}
		
		// JPEG에는 알파 채널이 없으므로 RGB 이미지로 옮겨 쓴다
		if(this.reqInfo.getFormat().equals("jpg")){
			BufferedImage rgbImage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
			rgbImage.getGraphics().drawImage(image, 0, 0, null);
			image = rgbImage;
		}
		
		bio = new ByteArrayOutputStream();
		try {
			// The format is "png" or "jpg" as normalised by HeatMapReqInfo.setFormat; a write
			// failure is logged and rethrown as uGEonException code "1102".
			ImageIO.write(image, this.reqInfo.getFormat(), bio);
		} catch (IOException e) {
			log.error(e.getMessage());
			throw new uGEonException("1102", e.getMessage(), e);
		}

		byte[] bioByte = bio.toByteArray();
		
		return bioByte;
	}

	/**
	 * heatmap를 생성후, 투명 이미지 위에 합성
	 * 
	 * @param width
	 * @param height
	 * @param data
	 * @return 최종BufferedImage
	 */
	private BufferedImage getBufferedImage(int width,int height,ArrayList<int[]> data) {

		heatMap = new HeatMapCoreValue(width, height);
		
		//이미지 데이터 HeatMap 생성
		BufferedImage img = heatMap.generate(data);
		BufferedImage srcImg = StaticUtil.createAlphaImg(width, height);
		// The heat map is laid over the transparent base at 0.7 opacity.
		StaticUtil.OverComposite(srcImg, img, (float)0.7);

		return srcImg;
	}

	public String getFormat(){
		// Maps the stored format to a MIME type: "jpg" gives "image/jpeg" and "png" gives
		// "image/png".
		return this.reqInfo.getFormat().equals("jpg") ? "image/jpeg" : "image/"+this.reqInfo.getFormat();
	}

	public int getMinVal(){
		if(this.heatMap != null)
			return this.heatMap.minClicks;
		else 
			return 0;
	}

	public int getMaxVal(){
		if(this.heatMap != null)
			return this.heatMap.maxClicks;
		else 
			return 0;
	}
}
