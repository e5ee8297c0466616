/*
 * Draws a map marker at a geographic position, converted to screen pixels through a GeoExtent. The
 * icon's bottom centre sits on the point, with an optional bold black label and an optional second
 * image stacked above the icon.
 */
package com.telbenia.gisp.feature;

import com.telbenia.giscore.map.GeoExtent;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;

/**
 * Marker
 * 标注点
 */
public class Marker extends Feature{

	// 标注点地理坐标
	private double posX = Double.NaN, posY = Double.NaN;
	
	// 标注文字内容
	private String sLabel = null;
	
	// Icon图片
	private Image imageMarker  = null;
	
	// 是否显示标注文字
	private boolean bDisplay = true;
	
	private Image secondImage = null;
	
	/**
	 * 设置标注点地理位置
	 * @param x
	 * @param y
	 */
	public void setPosition(double x,double y){
		this.posX = x;
		this.posY = y;
	}
	
	/**
	 * 设置标注点Label文字内容
	 * @param label
	 */
	public void setLabel(String label){
		sLabel = label;
	}
	
	/**
	 * 设置标注点辅助图片
	 * @param image
	 */
	public void setSecondImage(Image image){
		secondImage = image;
	}
	
	/**
	 * 设置标注点图标（Icon）
	 * @param image
	 */
	public void setIcon(Image image){
		this.imageMarker = image;
	}
	
	/**
	 * 标注是否显示Label文字
	 * @param display
	 */
	public void setLabelDisplay(boolean display){
		this.bDisplay = display;
	}
	
	/**
	 * 绘制该标注点
	 * @param g
	 * @param e
	 */
	public void paint(Graphics2D g,GeoExtent e){
		// The position defaults to NaN, so painting before setPosition passes NaN to the extent
		// conversion.
		int sx = e.toScreenX(posX);
		int sy = e.toScreenY(posY);
		int imageHeight = 0;
		int imageWith = 0;
		if(imageMarker!=null){
			imageWith = imageMarker.getWidth(null);
			imageHeight = imageMarker.getHeight(null);
			// Centred horizontally and drawn upward from the point; for example, a 32x32 icon at
			// screen (100, 200) covers x 84 to 116 and y 168 to 200.
			g.drawImage(this.imageMarker, sx - imageWith/2, sy-imageHeight,null);
		}
		if((sLabel!=null)&&bDisplay){
			Font font = Font.decode("gulim-BOLD-12");
			g.setFont(font);
			g.setColor(Color.black);
			FontMetrics metrics = g.getFontMetrics();
			// The label is centred on the point, with its baseline 5 pixels above the icon's
			// vertical middle; with no icon it sits 5 pixels above the point.
			g.drawString(sLabel, sx - metrics.stringWidth(sLabel)/2, sy - 5 - imageHeight/2);
		}
		if(secondImage!=null){
			int secondWith = secondImage.getWidth(null);
			int secondHeight = secondImage.getHeight(null);
			// Sits directly on top of the icon, or has its bottom on the point when there is no
			// icon.
			g.drawImage(secondImage, sx - secondWith/2, sy - imageHeight - secondHeight, null);
		}
	}
}
