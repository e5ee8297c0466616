package com.telbenia.gisp.heatmap;

import com.telbenia.gisp.heatmap.util.StaticUtil;
import com.telbenia.gisp.util.GradientColor;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

/**
 * 원형의 투명 점을 생성한다.
 * 점은 클릭 누적값의 단계(레벨)만큼 생성
 * 점의 크기는 단계별로 그 크기가 다르다.
 */
public class CircleDot {
	/**
	 * 점의 기본 크기
	 */
	private int baseDotSize;
	/**
	 * click 누적 값의 단계(레벨)의 수
	 */
	private int clickLevles;

	private String id;
	/*
	 * dot가 img로 저장(생성)되는 array
	 */
	private BufferedImage[] sdots;
	
	public CircleDot() {
		this.setBaseDotSize(32);
		this.setClickLevles(GradientColor.CLICKLEVELS);
		// The id must match the "baseDotSize_clickLevles" key CircleDots builds; for example, 32
		// and 10 give "32_10".
		this.setId(this.baseDotSize+"_"+this.clickLevles);
		
		createDots();
	}

	public CircleDot(int baseDotSize, int clickLevles) {
		this.setBaseDotSize(baseDotSize);
		this.setClickLevles(clickLevles);
		// Same id format as the default constructor, so CircleDots finds this instance by its
		// arguments.
		this.setId(baseDotSize+"_"+clickLevles);
		
		createDots();
	}

	/**
	 * 원형모양의 점을 생성한다.
	 * 점의 크기는 누적된 클릭수의 크기에 따라 변화한다.
	 */
	private BufferedImage createDot(int clickLev) {
		int dotSize = StaticUtil.getDotSize(clickLev, this.baseDotSize, this.clickLevles);

		BufferedImage bImage = new BufferedImage(dotSize
				, dotSize, BufferedImage.TYPE_INT_RGB);
		int c;
		for (int x = 0; x < dotSize; x++) {
			for (int y = 0; y < dotSize; y++) {
				// 0 ~ 255
				double sinX = Math.sin(x * Math.PI / dotSize);
				double sinY = Math.sin(y * Math.PI / dotSize);
				
				// Gray level falls as clickLev rises and is darkest at the centre, where both
				// sines are 1. With 10 levels, level 5 gives 255 - 127.5 → 127 at the centre, and
				// every level gives 255 at the x=0/y=0 edge.
				int a = (int)(255 - 255 * ((clickLev * sinX * sinX * sinY * sinY) / (double)this.clickLevles));
				// Clamped because Color rejects components outside 0..255.
				if(a < 0)
					a = 0;
				// R, G and B are equal, and colorize later reads only the red channel.
				c = new java.awt.Color(a, a, a).getRGB();
				StaticUtil.imagesetpixel(bImage, x, y, c);
			}
		}
		return bImage;
	}
	
	private void createDots() {
		// Levels are 1-based while the array is 0-based, so sdots[i] holds level i+1. Callers
		// index with level - 1.
		sdots = new BufferedImage[this.clickLevles];
		for (int i = 0; i < this.clickLevles; i++) {
			sdots[i]= createDot(1 + i);
		}
	}
	
	private void createDotTest(BufferedImage bImage, int dotSize, int sColor, int eColor) {
		Point2D.Double point = new Point2D.Double(dotSize/2, dotSize/2);
		Point2D.Double pRadius = new Point2D.Double(0, dotSize/2);
		double len;
		double lenRadius;
		double a;
		int c;
		int x;
		int y;
		
		for(x = 0; x < dotSize; x++){
			for(y = 0; y < dotSize; y++){
				len = point.distance(x, y);
				lenRadius = pRadius.distance(0, 0);
				a = len / lenRadius;
				
				if(a > 1)
					a = 1;
				a = sColor + a * (eColor - sColor);
				
				c = new java.awt.Color((int)a, (int)a, (int)a).getRGB();
				StaticUtil.imagesetpixel(bImage, x, y, c);
			}
		}
	}

	//gradient Test
	public void GradientTest() {
		sdots = new BufferedImage[this.clickLevles];
		int sColor = 255 - this.clickLevles;
		for (int i = 0; i < this.clickLevles; i++) {
			int dotSize = StaticUtil.getDotSize(i, this.baseDotSize, this.clickLevles);
			sdots[i] = new BufferedImage(dotSize, dotSize, BufferedImage.TYPE_INT_ARGB);
			createDotTest(sdots[i], dotSize, 255 - (i + sColor), 255);
		}
	}

	/**
	 * getDots
	 * @return {@code BufferedImage#array}
	 * 
	 */
	public BufferedImage[] getDots() {
		return sdots;
	}

	/**
	 * @return the baseDotSize 
	 */
	public int getBaseDotSize() {
		return baseDotSize;
	}

	/**
	 * @param baseDotSize to set baseDotSize
	 */
	public void setBaseDotSize(int baseDotSize) {
		this.baseDotSize = baseDotSize;
	}

	/**
	 * @return the clickLevles 
	 */
	public int getClickLevles() {
		return clickLevles;
	}

	/**
	 * @param clickLevles to set clickLevles
	 */
	public void setClickLevles(int clickLevles) {
		this.clickLevles = clickLevles;
	}

	/**
	 * @return the id 
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id to set id
	 */
	public void setId(String id) {
		this.id = id;
	}
}
