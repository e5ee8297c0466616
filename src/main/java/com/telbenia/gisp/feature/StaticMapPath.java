/*
 * Parses one pipe-separated static map path string into a styled Path. Tokens starting with
 * weight, color or fillcolor set the line width, stroke colour and fill colour, and every other
 * token is handed to addPoint as a coordinate. setStaticMapPaths walks the string twice: first for
 * style tokens, then through makePaths for points, so the style is set before any point is added.
 */
package com.telbenia.gisp.feature;

import com.telbenia.common.util.StringUtil;

import java.awt.Color;
import java.util.StringTokenizer;

/**
 * Static Map의 한 Path
 * weight, color, fillcolor 와 좌표 목록을 (|)로 구분한 문자열로 설정
 */
public class StaticMapPath extends Path
{
    /**
     * Text after the colon of the last weight token applied, kept alongside the float passed to
     * the inherited setter.
     */
    private String sWeight = null;

    private String sColor = null;

    public StaticMapPath()
    {
        super();
    }

    /**
     * For "weight:2" the colon is at index 6, so "2" is stored and 2.0f applied. A missing colon,
     * or one at index 0, leaves the weight unchanged, and a non-numeric value throws
     * NumberFormatException to the caller.
     */
    public void setWeight(String weight)
    {
		// weight:value
        int length = weight.indexOf(":");
        if(length<1){
        	return;
        }
    	// define weight of line.
        sWeight = weight.substring(length+1);
    	setWeight( Float.parseFloat(sWeight));
    }

    public void setColor( String color )
    {
		//color:0xRRGGBB 형식, 8자 이하이면 Alpha 7F를 붙인다
    	StringTokenizer token = new StringTokenizer(color, ":");
        if(token.countTokens()<2) return;
        token.nextToken();
		this.sColor = token.nextToken();
		Color strokeColor = null;

        if( sColor == null ) sColor = "0x0000007F";
        else {
        	// Values of up to 8 characters get a 7F alpha suffix, so "0xff0000" becomes
        	// "0xff00007F", while "0xff0000ff" (10 characters) is used as given.
        	if( sColor.length() <= 8 ){
        		sColor = sColor + "7F";
        	}
        }
        strokeColor = StringUtil.toColorWithAlpha(sColor);
        setColor( strokeColor );
    }

    /**
     * fillcolor:0xRRGGBB 형식, 8자 이하이면 Alpha 7F를 붙인다
     * @param color
     */
    public void setFillColor( String color )
    {
    	StringTokenizer token = new StringTokenizer(color, ":");
        if(token.countTokens()<2) return;
        token.nextToken();
    	String sColor = token.nextToken();

        Color fillColor = null;

        if( sColor == null ) sColor = "0x0000007F";
        else {
        	// As for the stroke colour, "fillcolor:00000000" keeps "00000000" and, being 8
        	// characters long, becomes "000000007F".
        	if( sColor.length() <= 8 ){
        		sColor = sColor + "7F";
        	}
        }
        fillColor = StringUtil.toColorWithAlpha(sColor);
        setFillColor( fillColor );
    }

    public void setStaticMapPaths( String paths )
    {
    	// weight:2|color:0xff0000ff|fillcolor:00000000|131.12895948546537 11.845119792661408|131.9196504112983 11.845119792661408|138.20693910562578 38.852105310341994|133.43962257048363 38.852105310341994|131.12895948546537 11.845119792661408
		StringTokenizer markerToken = new StringTokenizer(paths, "|");
		
		while(markerToken.hasMoreTokens()){
			String sToken = markerToken.nextToken();
			if(sToken.startsWith("weight")){	//weight:2
				setWeight(sToken);
			}else if(sToken.startsWith("color")){ //color:0xff0000ff
				setColor(sToken);
			}else if(sToken.startsWith("fillcolor")){ //fillcolor:00000000
				setFillColor(sToken);
			}
		}
		makePaths(paths);
    }

    /**
     * Any token not starting with a style key is treated as a point, so "131.12 11.84" goes to
     * addPoint unchanged and points keep their input order.
     */
    protected void makePaths(String paths)
    {
    	StringTokenizer markerToken = new StringTokenizer(paths, "|");
		
		while(markerToken.hasMoreTokens()){
			String sToken = markerToken.nextToken();
			if( sToken.startsWith("weight") || sToken.startsWith("color") ||  sToken.startsWith("fillcolor") ) continue;
			addPoint(sToken);
		}
    }
}
