/*
 * Parses the raw BBOX, size and format request strings into the envelope, width, height and format
 * kept on the TmsReqInfo base. Missing or malformed BBOX and size lists raise uGEonException
 * "1102".
 */
package com.telbenia.gisp.heatmap;

import com.telbenia.common.uGEonException;
import com.telbenia.gisp.datasource.tile.TmsReqInfo;
import com.vividsolutions.jts.geom.Envelope;

/**
 * HeatMap Layer에 대한 기본 요청 정보를 처리(보관)하기 위한 클래스
 */
public class HeatMapReqInfo extends TmsReqInfo {

	/**
	 * 요청으로 부터 확장자 가져옴(ex: png32, png8, png ->png, jpg ) 
	 */
	private String format = "png";

	public HeatMapReqInfo(String sBBox,String sFormat,String sSize) throws uGEonException {

		//BBOX 설정
		if(sBBox == null)
			throw new uGEonException("1102","BBox 요청 파라미터 오류");

		//sample request ;BBOX=126.82,37.47,127.20,37.71
		String[] envelpes = sBBox.split(",");
		
		if((envelpes == null) || (envelpes.length != 4))
			throw new uGEonException("1102","BBox 요청 파라미터 오류");
		
		// BBOX arrives as minX,minY,maxX,maxY, but the JTS Envelope takes (x1, x2, y1, y2), hence
		// indices 0,2,1,3; "126.82,37.47,127.20,37.71" gives x 126.82–127.20 and y 37.47–37.71.
		Envelope reqEnv = new Envelope((Double.parseDouble(envelpes[0])),
				(Double.parseDouble(envelpes[2])), 
				(Double.parseDouble(envelpes[1])), 
				(Double.parseDouble(envelpes[3])));
		setEnvelope(reqEnv);
		
		//size 설정 (option 설정)
		if(sSize == null)
			sSize = "512,512";

		// Size is "width,height" and defaults to 512 by 512; "800,600" sets width 800 and height
		// 600.
		String[] sizes = sSize.split(",");
		if((sizes == null) || (sizes.length != 2))
			throw new uGEonException("1102","size 요청 파라미터 오류");
		this.setWidth(Integer.parseInt(sizes[0]));
		this.setHeight(Integer.parseInt(sizes[1]));

		//format설정 (option 설정)
		if(sFormat != null)
			this.setFormat(sFormat);
	}
	
	public double getMinX() {
		return this.getEnvelope().getMinX();
	}

	public double getMinY() {
		return this.getEnvelope().getMinY();
	}

	public double getMaxX() {
		return this.getEnvelope().getMaxX();
	}

	public double getMaxY() {
		return this.getEnvelope().getMaxY();
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		// The match ignores case. png, png8 and png32 become "png"; jpg, jpeg and jpg-baseline
		// become "jpg"; any other value falls back to "png".
		if ((format.compareToIgnoreCase("png") == 0)
				|| (format.compareToIgnoreCase("png8") == 0)
				|| (format.compareToIgnoreCase("png32") == 0)) {
			this.format = "png";
		} else if ((format.compareToIgnoreCase("jpg") == 0)
				|| (format.compareToIgnoreCase("jpeg") == 0)
				|| (format.compareToIgnoreCase("jpg-baseline") == 0)) {
			this.format = "jpg";
		} else {
			this.format = "png";
		}
	}

}
