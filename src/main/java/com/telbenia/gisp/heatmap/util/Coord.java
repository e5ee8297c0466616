/*
 * Parses a delimited "x,y" text into the inherited x and y fields and formats points back using
 * the same delimiter.
 */
package com.telbenia.gisp.heatmap.util;

import com.telbenia.giscore.coord.DPoint;

public class Coord extends DPoint{
	public boolean isUTMK = false;
	public String param;
	
	public Coord(String coord) {
		param = ",";
		String[] point = coord.split(param);
		if(point.length == 2) {
			x = Double.parseDouble(point[0]);
			y = Double.parseDouble(point[1]);
			
			// Both values above 1000 mark the point as UTM-K, so "953000,1952000" is marked and
			// "127.0,37.5" is not. Input that does not split into exactly two parts leaves x and y
			// unassigned.
			if( x > 1000 && y > 1000 ) {
				isUTMK = true;
			}
		}
	}
	
	/**
	 * String.split treats param as a regular expression.
	 */
	public Coord(String coord, String param) {
		this.param = param;
		String[] point = coord.split(this.param);
		if(point.length == 2) {
			x = Double.parseDouble(point[0]);
			y = Double.parseDouble(point[1]);
			
			if( x > 1000 && y > 1000 ) {
				isUTMK = true;
			}
		}
	}
	
	@Override
	public String toString(){
		return x + param + y; 
	}
	
	public String toString(double x, double y, String param){
		return x + param + y; 
	}
	
	public String toString(double x, double y){
		return x + param + y; 
	}
	
	public String toString(DPoint point){
		return point.x + param + point.y; 
	}
}
