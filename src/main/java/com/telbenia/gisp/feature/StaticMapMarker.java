/*
 * A map marker whose icon and optional second image are loaded as AWT images, either from an http
 * address or from a file. setIcon(String) and setTextImage pass the location through isAllowed
 * first and fetch http images without following redirects. setIcon(size, color) instead builds a
 * file name under the configured markerLocation from a size and a color, given as a name or a hex
 * code, and enables label display only for the mid size.
 */
package com.telbenia.gisp.feature;

import com.telbenia.common.cfg.objectserver.BaseConfig;
import com.telbenia.common.cfg.objectserver.ConfigManager;
import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.URL;

import javax.imageio.ImageIO;

public class StaticMapMarker extends Marker {
	/**
	 * aColorName and aColor are parallel: the same index gives a color's name and its hex code.
	 */
	String[] aSize={"tiny","mid","small"};
	String[] aColorName = {"black","brown","green","purple","yellow","blue","gray","orange","red","white"};
	String[] aColor = {"0x000000","0xA52A2A","0x00FF00","0xA020F0","0xFFFF00","0x0000FF","0xC0C0C0","0xFFA500","0xFF0000","0xFFFFFF"};
	
	protected final Logger log = LoggerFactory.getLogger(this.getClass());
	
	public void setTextImage(String url) {
		if(url == null || !isAllowed(url)) return;
		
		Image textImage = null;
		try {
			if ( url.startsWith("http://")){
				URL textImg = new URL (url);
				textImage =readWithoutRedirect(textImg);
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
		if(iconUrl == null || !isAllowed(iconUrl)) return;
		
		Image iconImage = null;
		try {
			if ( iconUrl.startsWith("http://")){
				URL iconImg = new URL (iconUrl);
				iconImage =readWithoutRedirect(iconImg);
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
	
	/**
	 * An image a request names is read only from a file inside the marker folder or from an http
	 * address whose host is not a local, private or multicast one.
	 */
	private boolean isAllowed(String location) {
		try {
			if (location.startsWith("http://")) {
				// Every address the host resolves to is checked, and one refused address refuses
				// the whole location. The 0xfe mask matches IPv6 addresses whose first byte is
				// 0xfc or 0xfd.
				for (InetAddress address : InetAddress.getAllByName(new URL(location).getHost())) {
					if (address.isAnyLocalAddress() || address.isLoopbackAddress() || address.isLinkLocalAddress()
							|| address.isSiteLocalAddress() || address.isMulticastAddress()
							|| (address instanceof Inet6Address && (address.getAddress()[0] & 0xfe) == 0xfc)) {
						log.error("marker image on a local or private address refused: " + location);
						return false;
					}
				}
				return true;
			}
			// The separator appended after the canonical folder keeps a sibling such as markers2
			// from passing as inside markers.
			String folder = new File(ConfigManager.getInstance().getBaseConfig().getEtcPropertyValue("markerLocation"))
					.getCanonicalPath() + File.separator;
			if (new File(location).getCanonicalPath().startsWith(folder)) return true;
			log.error("marker image outside the marker folder refused: " + location);
		}
		catch(Exception ex) {
			log.error( ex.getMessage() );
		}
		// Exceptions, such as a host that does not resolve, fall through to false.
		return false;
	}

	/** A redirect could lead to an address isAllowed refuses, so none is followed. */
	private Image readWithoutRedirect(URL url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setInstanceFollowRedirects(false);
		try (InputStream in = conn.getInputStream()) {
			return ImageIO.read(in);
		}
	}

	private boolean isSize(String size) {
		for (int i=0; i<aSize.length; i++) {
			if(aSize[i].compareToIgnoreCase(size)==0) return true;
		}
		return false;
	}
	
	/**
	 * Accepts a name or a hex code, both ignoring case, and returns the lower-case name:
	 * "0xff0000" matches index 8 and gives "red"; anything else gives null.
	 */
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
			// The size keeps its given case while the color is lower-case: markerLocation
			// "markers", "mid" and "RED" give "markers/mid_red.png".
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
