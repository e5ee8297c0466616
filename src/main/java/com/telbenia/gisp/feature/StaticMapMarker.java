package com.telbenia.gisp.feature;

import com.telbenia.common.cfg.objectserver.BaseConfig;
import com.telbenia.common.cfg.objectserver.ConfigManager;
import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;

import java.awt.Image;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

public class StaticMapMarker extends Marker {
	String[] aSize={"tiny","mid","small"};
	String[] aColorName = {"black","brown","green","purple","yellow","blue","gray","orange","red","white"};
	String[] aColor = {"0x000000","0xA52A2A","0x00FF00","0xA020F0","0xFFFF00","0x0000FF","0xC0C0C0","0xFFA500","0xFF0000","0xFFFFFF"};
	
	protected final Logger log = LoggerFactory.getLogger(this.getClass());
	
	public void setTextImage(String url) {
		if(url == null) return;
		
		Image textImage = null;
		try {
			if ( url.startsWith("http://")){
				URL textImg = new URL (url);
				textImage =ImageIO.read(textImg);
			}
			else {
				File fTextImg = new File(url);
				textImage =ImageIO.read(fTextImg);
			}
			setSecondImage(textImage);
		}
		catch(Exception ex) {
			log.error( ex.getMessage() );
		}
	}
	
	public void setIcon(String iconUrl) {
		if(iconUrl == null) return;
		
		Image iconImage = null;
		try {
			if ( iconUrl.startsWith("http://")){
				URL iconImg = new URL (iconUrl);
				iconImage =ImageIO.read(iconImg);
			}
			else {
				File fIconImg = new File(iconUrl);
				iconImage =ImageIO.read(fIconImg);
			}
			setIcon(iconImage);
		}
		catch(Exception ex) {
			log.error( ex.getMessage() );
		}
		
	}
	
	private boolean isSize(String size) {
		for (int i=0; i<aSize.length; i++) {
			if(aSize[i].compareToIgnoreCase(size)==0) return true;
		}
		return false;
	}
	
	private String getColorName(String color) {
		for (int i=0; i<aColorName.length; i++) {
			if(aColorName[i].compareToIgnoreCase(color)==0) {
				return color.toLowerCase();
			}
		}
		
		for (int i=0; i<aColor.length; i++) {
			if(aColor[i].compareToIgnoreCase(color)==0) {
				return aColorName[i].toLowerCase();
			}
		}
		
		return null;
	}
	
	
	//size,color,label
	public void setIcon(String size, String color){
		if(size == null || color==null) return;
		
		if(!isSize(size)) return;
		
		String sColor=getColorName(color);
		if(sColor==null) return;
		
		String iconFileName=null;
		try {
			BaseConfig conf = ConfigManager.getInstance().getBaseConfig();
			String iconfath=conf.getEtcPropertyValue("markerLocation");
			if(iconfath.endsWith("/")) 
				iconFileName= iconfath + size + "_" + sColor +".png";
			else
				iconFileName= iconfath + "/" +  size + "_" + sColor +".png";

			Image iconImage = null;
			if(size.compareToIgnoreCase("mid")==0) this.setLabelDisplay(true);
			else this.setLabelDisplay(false);
			
			if ( iconFileName.startsWith("http://")){
				URL iconImg = new URL (iconFileName);
				iconImage =ImageIO.read(iconImg);
			}
			else {
				File fIconImg = new File(iconFileName);
				iconImage =ImageIO.read(fIconImg);
			}
			setIcon(iconImage);
		}
		catch(Exception ex) {
			log.error( ex.getMessage());
		}
	}
}
