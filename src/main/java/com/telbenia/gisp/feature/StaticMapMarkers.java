/*
 * Turns static map marker parameters into a list of StaticMapMarker objects and paints them. Each
 * string is a '|'-separated list such as size:mid|color:red|label:A|125.0,37.0|126.0,37.5. A first
 * pass stores the style options in the fields, then makeMarkers builds one marker per remaining
 * token, so the options apply to every position in that string whatever their order. The fields
 * carry over between calls until initParameter clears them.
 */
package com.telbenia.gisp.feature;

import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;
import com.telbenia.giscore.map.GeoExtent;

import java.awt.Graphics2D;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class StaticMapMarkers  {
	protected final Logger log = LoggerFactory.getLogger(this.getClass());
	
	private List listMarkers = null;
	
	private String sSize=null;
	private String sColor=null;
	private String sLabel=null;
	private String sIconUrl = null;
	private String sTextImgUrl = null;
		
	public void setStaticMapMarkers(String[] markers){
		if(markers==null || markers.length<1) return;
		
		for(int i=0; i<markers.length; i++) {
			try {
				setStaticMapMarkers(markers[i]);
				// Clears the options so one string's style does not leak into the next; markers
				// already built stay in the list.
				initParameter();
			}
			catch (Exception ex) {
				log.error("Marker 입력 값 오류!!! \t" + ex.getMessage());
			}
		}
	}
	
	public void initParameter() {
		sSize=null;
		sColor=null;
		sLabel=null;
		sIconUrl = null;
		sTextImgUrl = null;
	}
	
	public void setSize(String size) {
		StringTokenizer token = new StringTokenizer(size,":");
		if(token.countTokens() <2 ) return;
		token.nextToken();
		// Only the second ':' token is kept: "size:mid" gives "mid", "size:a:b" gives "a", and
		// "size" alone leaves the field unchanged.
		this.sSize = token.nextToken();
	}
	
	public void setColor(String color) {
		StringTokenizer token = new StringTokenizer(color,":");
		if(token.countTokens() <2 ) return;
		token.nextToken();
		this.sColor = token.nextToken();
	}
	
	public void setLabel(String label) {
		StringTokenizer token = new StringTokenizer(label,":");
		if(token.countTokens() <2 ) return;
		token.nextToken();
		this.sLabel = token.nextToken();
		// Only one-character labels survive: "label:AB" leaves sLabel null.
		if ( sLabel.length() > 1)
			sLabel = null;
	}
	
	public void setIcon(String icon) {
		// Splits at the first colon only, so any colons inside a URL value stay in place.
		int length = icon.indexOf(":");
		if( length < 1) return;
		
		String sUrl = icon.substring(length+1);
		this.sIconUrl=decodeIconUrl(sUrl);
	}
	
	public void setTextImage(String textimg) {
		int length = textimg.indexOf(":");
		if( length < 1) return;
		
		String sUrl = textimg.substring(length+1);
		this.sTextImgUrl=decodeIconUrl(sUrl);
	}
	
	public String decodeIconUrl(String url) {
		String sUrl= null;
		// A '|' inside a URL must arrive encoded because '|' separates tokens; turning "%257C"
		// into "%7C" makes the single decode below yield '|' rather than "%7C".
		url = url.replaceAll("%257C", "%7C");
		sUrl = URLDecoder.decode(url);
		return sUrl;
	}
	
	public void setStaticMapMarkers(String markers){
		//ex) size:mid|color:red|label:A|125.0,37.0|126.0,37.5
		StringTokenizer markerToken= new StringTokenizer(markers,"|");
		
		while( markerToken.hasMoreTokens() ) {
			String sToken = markerToken.nextToken();
			
			if(sToken.startsWith("size")) setSize(sToken);
			else if(sToken.startsWith("color")) setColor(sToken);
			else if(sToken.startsWith("label")) setLabel(sToken);
			else if(sToken.startsWith("icon")) setIcon(sToken);
			else if(sToken.startsWith("textimage")) setTextImage(sToken);
		}
		makeMarkers(markers);
	}
	
	protected void makeMarkers(String markers) {
		
		StringTokenizer markerToken= new StringTokenizer(markers,"|");
		
		while( markerToken.hasMoreTokens() ) {
			String sToken = markerToken.nextToken();
			if(sToken.startsWith("size")) continue;
			else if(sToken.startsWith("color"))  continue;
			else if(sToken.startsWith("label")) continue;
			else if(sToken.startsWith("icon")) continue;
			else if(sToken.startsWith("textimage")) continue;
			
			if(listMarkers==null) listMarkers= new ArrayList();
			addMarker(sToken);
		}
	}
	
    protected void addMarker(String pos) {
    	//ex) 125.0,37.0
		StringTokenizer token = new StringTokenizer(pos,",");
		if(token.countTokens() <2 ) return;
		
		String sToken=null;
		
		sToken=token.nextToken();
		if(sToken==null) return;
		double dX = Double.parseDouble(sToken);
		
		sToken=token.nextToken();
		if(sToken==null) return;
		double dY = Double.parseDouble(sToken);
		
	    StaticMapMarker marker = new StaticMapMarker();
	    // The id is the list size before adding, so markers are numbered 0, 1, 2 across all
	    // strings; listMarkers must already exist, which makeMarkers ensures.
	    marker.setGid(this.listMarkers.size());
	    marker.setPosition(dX,dY);
	    // An icon URL takes precedence; the label, size and color are used only when there is
	    // none.
	    if(this.sIconUrl!=null) marker.setIcon(this.sIconUrl);
	    else {
	    	marker.setLabel(this.sLabel);
	    	marker.setIcon(this.sSize, this.sColor);
	    }
	    
	    if ( this.sTextImgUrl != null)
	    	marker.setTextImage(this.sTextImgUrl);
	    
	    this.listMarkers.add(marker);
    }
    
    public void paint(Graphics2D g, GeoExtent e) {
    	if(listMarkers==null) return;
    	
    	for(int i=0; i<listMarkers.size(); i++){
    		StaticMapMarker marker = (StaticMapMarker)listMarkers.get(i);
    		marker.paint(g,e);
    	}
    }
}
