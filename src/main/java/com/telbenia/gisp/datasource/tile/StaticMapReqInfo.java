/*
 * Holds the settings of a static map request, parsed from strings, and turns them into a tile
 * request. Size, center, zoom, format and map type keep their defaults until a setter is given
 * usable input. getTmsReqInfo takes the units per pixel for the zoom and layer from
 * FeatureContainer, and from that and the center builds an envelope of exactly width by height
 * pixels.
 */
package com.telbenia.gisp.datasource.tile;

import com.telbenia.common.cfg.objectserver.BaseConfig;
import com.telbenia.common.cfg.objectserver.ConfigManager;
import com.telbenia.common.cfg.objectserver.layer.LayerInfo;
import com.telbenia.common.uGEonException;
import com.telbenia.gisp.datasource.FeatureContainer;
import com.vividsolutions.jts.geom.Envelope;

import java.util.StringTokenizer;

public class StaticMapReqInfo {
	private int iWidth = 640;
	private int iHeight = 640;
	/**
	 * Stays NaN until setCenter is called.
	 */
	private double dCenterX = Double.NaN;
	private double dCenterY = Double.NaN;
	/**
	 * Stays -1 until setZoom is given a parsable number.
	 */
	private int iZoomLevel = -1;
	private String sFormat = "png";
	/**
	 * Also serves as the layer name list returned by getLayers.
	 */
	private String sMapType = "roadmap";
    private String sLanguage = "euc-kr";
    private String sMarkers[] = null;
    private String sPath[] = null;

	private boolean sVisible = true;
    private String sSensor = null;


	public StaticMapReqInfo()
	{
	}

	public void setSize(String sSize)
	{
		// Either 'x' or '*' splits the size: "512x256" and "512*256" both give width 512 and
		// height 256.
		StringTokenizer token = new StringTokenizer(sSize, "x*");
		
		if( token.countTokens() < 1 ) return;
		// Two tokens are read; with only one, the second nextToken throws and the height keeps its
		// old value.
		iWidth = Integer.parseInt(token.nextToken());
		iHeight = Integer.parseInt(token.nextToken());		
	}

	public void setCenter(String sCenter)
	{
		// Parses "x,y": "127.0,37.5" sets X to 127.0 and Y to 37.5, with the same two-token rule
		// as setSize.
		StringTokenizer token = new StringTokenizer(sCenter, ",");
		
		if( token.countTokens() < 1 ) return;
		dCenterX = Double.parseDouble(token.nextToken());
		dCenterY = Double.parseDouble(token.nextToken());		
	}
	
	public String getFormat()
	{
		// The groups are checked ignoring case, and getMimeType uses the same groups, so a new
		// format has to be added to both.
		if(sFormat.compareToIgnoreCase("png") == 0 || sFormat.compareToIgnoreCase("png8") == 0 || sFormat.compareToIgnoreCase("png32") == 0 ) return "png";
		if(sFormat.compareToIgnoreCase("jpg") == 0 || sFormat.compareToIgnoreCase("jpeg") == 0 || sFormat.compareToIgnoreCase("jpg-baseline") == 0 ) return "jpg";
		
		return "png"; // for other processing
	}

	
	public String getMimeType()
	{
		if(sFormat.compareToIgnoreCase("png") == 0 || sFormat.compareToIgnoreCase("png8") == 0 || sFormat.compareToIgnoreCase("png32") == 0 ) return "image/png";
		if(sFormat.compareToIgnoreCase("jpg") == 0 || sFormat.compareToIgnoreCase("jpeg") == 0 || sFormat.compareToIgnoreCase("jpg-baseline") == 0 ) return "image/jpeg";
		
		return "image/png"; // for other processing
	}

	public void setZoom(String sZoom)
	{
		if( sZoom == null ) return;
		
		try{
			// A value that can't be parsed leaves the old zoom in place, and only the message is
			// printed.
			iZoomLevel = Integer.parseInt(sZoom);
		}catch(Exception ex){
			System.err.print(ex.getMessage());
		}
	}
	
	public void setFormat(String sFormat)
	{
		if(sFormat != null)
			this.sFormat = sFormat;
	}
	
	public void setMapType(String sMapType)
	{
		if(sMapType != null)
			this.sMapType = sMapType;
	}
	
	public String[] getMarkers(){
		return sMarkers;
	}
	
	public void setMarkers(String sMarkers[]){
		this.sMarkers = sMarkers;
	}	

	public String[] getPath(){
		return sPath;
	}
	
	public void setPath(String sPath[]){
		this.sPath = sPath;
	}	
	
	public void setVisible(String visible){

		// Only "false", in any case, hides; null and every other value give true.
		if(visible == null)
			this.sVisible = true;
		else if(visible.compareToIgnoreCase("false")== 0)
			this.sVisible = false;
		else
			this.sVisible = true;
	}

	public void setSensor(String sensor){
		 this.sSensor = sensor;
	}	
	
	public String getLayers()
	{
		return this.sMapType;
	}
	public TmsReqInfo getTmsReqInfo() throws uGEonException
	{
		TmsReqInfo tmsReq = new TmsReqInfo();
		tmsReq.setLevel(iZoomLevel);
		tmsReq.setWidth(iWidth);
		tmsReq.setHeight(iHeight);
		try{
			BaseConfig conf = ConfigManager.getInstance().getBaseConfig();
			LayerInfo layerInfo = conf.getLayer(sMapType);
			FeatureContainer fc = FeatureContainer.getInstance();
			// Units per pixel for this zoom on the map-type layer, as reported by the container.
			double dUpp = fc.getUpp(iZoomLevel, layerInfo);
			
		    // Half the pixel size times units per pixel on each side of the center: with center X
		    // 1000, width 640 and 2 units per pixel, x runs from 360 to 1640.
		    double dMinx = dCenterX - (iWidth*dUpp/2);
		    double dMaxx = dCenterX + (iWidth*dUpp/2);
		    double dMiny = dCenterY - (iHeight*dUpp/2);
		    double dMaxy = dCenterY + (iHeight*dUpp/2);
			
			Envelope env = new Envelope(dMinx, dMaxx, dMiny, dMaxy);
			tmsReq.setEnvelope(env);
		}catch(Exception ex){
			// Any failure while reading the config or computing the envelope comes back as error
			// "1102".
			throw new uGEonException("1102", ex.getMessage(), ex);
		}
		
		return tmsReq;
	}
}
