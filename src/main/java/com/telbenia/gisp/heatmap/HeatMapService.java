/*
 * Serves a heat-map image request. The constructor trims the parameters and builds the
 * HeatMapReqInfo, so a bad BBOX or size fails before any data is read. getData then loads the
 * layer's data through DbDataMaker and renders it with HeatMapImage. It sets the content type, the
 * caching headers and "min"/"max" headers, then returns the encoded bytes.
 */
package com.telbenia.gisp.heatmap;

import com.telbenia.common.uGEonException;
import com.telbenia.gisp.heatmap.data.DataTablesBean;
import com.telbenia.gisp.heatmap.db.DbDataMaker;

import javax.servlet.http.HttpServletResponse;

/**
 * HeatMap 이미지 요청을 처리하는 서비스.
 * DB로 부터 데이터를 가져와 HeatMap 이미지를 생성한다.
 */
public class HeatMapService {

	private String sLayer = null;
	private String sOutput = null;
	private String sFilter = null;
	private boolean isCvs = false;
	private String sGeomFilter = null;
	private String sStyle = null;
	private HeatMapReqInfo reqInfo = null;

	/**
	 * HeatMapService 생성
	 * 
	 * @param sLayer
	 * @param sFormat
	 * @param sOutput
	 * @param sFilter
	 * @param sBBox
	 * @param sGeomFilter
	 * @param sStyle
	 * @param sSize
	 * @throws uGEonException
	 */
	public HeatMapService(String sLayer, String sFormat, String sOutput,
			String sFilter,String sBBox,String sGeomFilter,String sStyle,String sSize) throws uGEonException {
		// Only non-null parameters are trimmed; BBOX, format and size stay local because they are
		// consumed only by HeatMapReqInfo.
		if (sLayer != null)
			this.sLayer = sLayer.trim();
		if (sOutput != null)
			this.sOutput = sOutput.trim();
		if (sFilter != null)
			this.sFilter = sFilter.trim();
		if (sGeomFilter != null)
			this.sGeomFilter = sGeomFilter.trim();
		if (sStyle != null)
			this.sStyle = sStyle.trim();

		if(sBBox != null)
			sBBox = sBBox.trim();
		if(sFormat != null)
			sFormat = sFormat.trim();
		if(sSize != null)
			sSize = sSize.trim();
		
		reqInfo = new HeatMapReqInfo(sBBox,sFormat,sSize);
		
		// A layer name ending in ".cvs" takes getDBData off the database path.
		if(sLayer.endsWith(".cvs"))
			this.isCvs = true;
	}

	public byte[] getData(HttpServletResponse response) throws uGEonException {
		DataTablesBean dataTablesBean = getDBData();
		HeatMapImage heatMapImage = new HeatMapImage(dataTablesBean, reqInfo);

		response.setContentType(heatMapImage.getFormat());

		response.setHeader("Cache-Control", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Pragma", "no-cache");

		byte[] imageByte = heatMapImage.getImageByte();

		// These headers come after getImageByte because the counts exist only once an image with
		// data has been rendered; with no data both are 0.
		response.setHeader("min",
				Integer.toString(heatMapImage.getMinVal()));
		response.setHeader("max",
				Integer.toString(heatMapImage.getMaxVal()));

		return imageByte;

	}

	/**
	 * DB로 부터 데이터를 가져옴.
	 * @return DB 데이터, csv 레이어인 경우 null
	 * @throws uGEonException 
	 */
	protected DataTablesBean getDBData() throws uGEonException {
		DataTablesBean dataTablesBean = null;
		
		// The database path builds a DbDataMaker from the output, layer and filter values; the
		// other branch only prints a message and returns null.
		if(! this.isCvs){
			DbDataMaker dataMaker = new DbDataMaker(sOutput, sLayer, null, sFilter, null);
			return dataMaker.getDataTablesBean();
		}
		else{
			System.out.println("csv 파싱");
		}
		
		return dataTablesBean;
	}
}
