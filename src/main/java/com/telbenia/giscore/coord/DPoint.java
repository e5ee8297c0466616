/*
 * Holds one plane coordinate as two public double fields, x and y.
 */
package com.telbenia.giscore.coord;

/** 
 * 平面坐标的双精度(double)版本 
 */ 
public class DPoint
{
	public double x; 
	public double y;
}
