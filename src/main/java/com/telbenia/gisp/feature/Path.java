/*
 * Stores an ordered list of geographic points parsed from "x,y" strings and paints them through a
 * GeoExtent as one open polyline, filled only when a fill colour is set. Painting fills first and
 * then strokes on top with the configured width, restoring the caller's stroke afterwards.
 */
package com.telbenia.gisp.feature;

import com.telbenia.common.util.StringUtil;
import com.telbenia.giscore.coord.DPoint;
import com.telbenia.giscore.map.GeoExtent;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * 2d二维路径（path），由按序存放的位置点连线绘制
 */
public class Path {

	// 路径轮廓线宽
	private float dWeight = 5.0f;
	
	// 路径描边颜色、填充色
	private Color strokeColor = null;
	/**
	 * Left null to skip filling; a null stroke colour is replaced with a default in paint.
	 */
	private Color fillColor = null;
	
	// 路径点集合，按序存放点
	private List lPoints = null;
	
	/**
	 * 设置线性路径轮廓线宽
	 * @param weight
	 */
	public void setWeight(float weight){
		dWeight = weight;
	}
	
	/**
	 * 设置线性路径填充色
	 * @param color
	 */
	public void setFillColor(Color color){
		fillColor = color;
	}
	
	/**
	 * 设置路径描边色
	 * @param color
	 */
	public void setColor(Color color){
		strokeColor = color;
	}
	
	/**
	 * 添加一个路径点
	 * @param pos "x,y"形式
	 */
	public void addPoint(String pos){
		// Strings with fewer than two comma-separated parts are ignored, and parts after y are
		// dropped, so "1.5,2,9" adds (1.5, 2). A non-numeric part makes parseDouble throw
		// NumberFormatException.
		StringTokenizer token = new StringTokenizer(pos,",");
		if(token.countTokens()<2) return ;
		if(lPoints == null) lPoints = new ArrayList();
		// 判断x
		String sToken = null;
		sToken = token.nextToken();
		if(sToken==null) return ;
		double dX = Double.parseDouble(sToken);			
		// 判断y
		sToken = token.nextToken();
		if(sToken==null) return ;
		double dY = Double.parseDouble(sToken);
		DPoint point = new DPoint();
		point.x = dX;
		point.y = dY;
		lPoints.add(point);
	}
	
	/**
	 * 绘制该path
	 * @param g
	 * @param e
	 */
	public void paint(Graphics2D g,GeoExtent e){
		// Needs at least one successful addPoint beforehand, since lPoints stays null until then.
		GeneralPath path = new GeneralPath();
        for(int j = 0; j < lPoints.size(); j++) {
        	DPoint point = (DPoint)lPoints.get(j);
            double x = e.toScreenX(point.x);
            double y = e.toScreenY(point.y);
            if (j == 0) { 
                path.moveTo((float)x, (float)y);
            } else {
                path.lineTo((float)x, (float)y);
            }
        }
        if(path==null)
        	return ;
        if(fillColor!=null){
        	g.setColor(fillColor);
        	// Filling an open path implicitly closes it between the last and first points, while
        	// the stroke below leaves that edge undrawn.
        	g.fill(path);
        }
        if(strokeColor==null){
        	// The parsed default is stored in the field, so later paints reuse it until setColor
        	// changes it.
        	strokeColor = StringUtil.toColorWithAlpha("0x0000007F");
        }
        g.setColor(strokeColor);
        // The cast requires the current stroke to be a BasicStroke; it is put back after drawing
        // so the caller's stroke is unchanged.
        BasicStroke oldStroke = (BasicStroke)g.getStroke();
        BasicStroke gStroke = null;
        gStroke = new BasicStroke(dWeight);
        g.setStroke(gStroke);
        g.draw(path);
        g.setStroke(oldStroke);
	}
}
