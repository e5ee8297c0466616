package com.telbenia.gisp.heatmap;

import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;
import com.telbenia.gisp.heatmap.util.StaticUtil;
import com.telbenia.gisp.util.GradientColor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * 좌표 데이터로부터 HeatMap 이미지를 합성한다.
 */
public class HeatMapCoreValue {
	protected final Logger log = LoggerFactory.getLogger(this.getClass());

	/**
	 * dot size
	 */
	protected int baseDotSize = 32;

	/**
	 * data의 격자 크기를 결정
	 */
	protected int step = 5;

	/**
	 * 격자 크기의 시작지점
	 */
	protected int startStep = 0;

	/**
	 * click 누적 값의 단계(레벨)의 수
	 */
	protected int clickLevles;

	protected int[] rgbArray;
	
	/*
	 * dot 생성에 필요한 array
	 */
	protected BufferedImage[] dots;
	
	/**
	 * 최소 클릭수(0,0-0 제외)
	 */
	public int minClicks = 0;

	/**
	 * 최대 클릭수
	 */
	public int maxClicks = 0;

	/**
	 * 구하고자 하는 이미지의 크기
	 */
	protected int width = 0;
	protected int height = 0;

	public HeatMapCoreValue(int width, int height) {
		this.width = width;
		this.height = height;
		this.clickLevles = GradientColor.CLICKLEVELS;

		// rgbArray 복사.
		this.rgbArray = StaticUtil.GRADIENT_COLOR.getRgbs();
		
		// The dot images come from a shared cache and may be used by other instances, so they must
		// not be drawn on.
		this.dots = StaticUtil.CIRCLE_DOTS.getDot(baseDotSize, clickLevles).getDots();
	}

	/**
	 * 이미지 데이터 HeatMap 생성
	 * @result BufferedImage
	 */
	public BufferedImage generate(ArrayList<int[]> points) {
		BufferedImage baseImg = new BufferedImage(width, height,
				BufferedImage.TYPE_INT_RGB); // 생성 데이터 baseImage로 쓰기 위해 생성
		BufferedImage workImg = new BufferedImage(width, height,
				BufferedImage.TYPE_INT_ARGB); // 최종 이미지를 만들기 위해 생성

		// 1. clicks raster 찍기
		drawPixels(baseImg, points);

		// 2. point가 찍힌 이미지(raw) 합성.
		composite(workImg, baseImg);

		// 3. 이미지 rgbColor 칼라작업 image배열에 color 넣기.
		colorize(workImg);
		
		baseImg = null;
		
		return workImg;
	}
	
	/**
	 * 이미지 데이터 HeatMap 생성
	 * @result BufferedImage
	 */
	public BufferedImage generate(int[][] points) {
		BufferedImage baseImg = new BufferedImage(width, height,
				BufferedImage.TYPE_INT_RGB); // 생성 데이터 baseImage로 쓰기 위해 생성
		BufferedImage workImg = new BufferedImage(width, height,
				BufferedImage.TYPE_INT_ARGB); // 최종 이미지를 만들기 위해 생성

		// 1. clicks raster 찍기
		drawPixels(baseImg, points);

		// 2. point가 찍힌 이미지(raw) 합성.
		composite(workImg, baseImg);

		// 3. 이미지 rgbColor 칼라작업 image배열에 color 넣기.
		colorize(workImg);
		
		baseImg = null;
		
		return workImg;
	}

	/**
	 * baseImage에 x.y값에 상응하는 색 칠하기.
	 * x.y값 center로 color 1씩 증가
	 * 0 부터 시작 
	 */
	protected void drawPixels(BufferedImage baseImg, ArrayList<int[]> points) {
		// Holds the list's lock for the whole pass, so code that also synchronizes on this list
		// cannot change it mid-loop.
		synchronized (points) {
			int len = points.size();
			for (int i = 0; i < len; i++) {
				int[] xy = points.get(i);
				drawPixel(xy, baseImg);
			}
		}
	}
	
	protected void drawPixels(BufferedImage baseImg, int[][] points) {
		synchronized (points) {
			int len = points.length;
			for (int i = 0; i < len; i++) {
				int[] xy = points[i];
				drawPixel(xy, baseImg);
			}
		}
	}
	
	protected void drawPixel(int[] xy, BufferedImage baseImg) {
		int x = xy[0];
		int y = xy[1];
		
		// 격자 크기 만큼 무늬 만들기.
		x = x - ((x % this.step) - this.startStep);
		y = y - ((y % this.step) - this.startStep);

		// 이미지 범위를 벗어나면 무시
		if (x >= this.width || y >= this.height) {
			return;
		}
		
		//겹칠경우 중첩 color 색 변경.
		int c = StaticUtil.imagecolorat(baseImg, x, y);

		if (xy.length == 3) {
			c += xy[2];
		} else {
			c += 1;
		}
		StaticUtil.imagesetpixel(baseImg, x, y, c);

		// 최대값 구하기.
		maxClicks = Math.max(maxClicks, c + 0x1000000);
	}
	
	/**
	 * 이미지 데이터 합성 작업(원형의 dot를 생성)
	 * x.y값 중심으로 dot 생성합성 하기
	 */
	public void composite(BufferedImage workImg, BufferedImage baseImg) {
		// The white background maps to level 0 in colorize.
		StaticUtil.imagefilledrectangle(workImg, 0, 0, this.width, this.height, Color.WHITE);
		
		int x = 0, y = 0, dotSize = 0, w = 0, h = 0;
		float c = 0;
		float dot = 0;
		
		for (x = this.startStep; x < this.width; x += this.step) {

			for (y = this.startStep; y < this.height; y += this.step) {

				c = StaticUtil.imagecolorat(baseImg, x, y) + 0x1000000;
				// Scales a cell's share of maxClicks to a level. With c=3, max=6 and 10 levels,
				// dot is 5.0, which becomes index 4 (level 5) after the -1 below.
				dot = c / this.maxClicks * (this.clickLevles);

				//클릭 데이터가 있는 경우에만 dot를 복사
				if(dot != 0){	
					// A minClicks of 0 means no cell has been seen yet.
					if(this.minClicks == 0)
						this.minClicks = (int)c;
					else
						this.minClicks = Math.min(minClicks,(int)c);
					
					// A share below one level yields a negative value here, and the int cast
					// truncates it to index 0, e.g. 0.5 - 1 = -0.5 → 0.
					dot = dot - 1;
					
					dotSize = getDotSize((int)dot);
					
					w = dotSize;
					h = dotSize;
					// Narrows the copy at the right/bottom edge. With width 100, x 95 and dotSize
					// 32, the copy starts at 79 and w = 21.
					if ((x + dotSize / 2) > this.width)
						w = this.width - x + dotSize / 2;
					if ((y + dotSize / 2) > this.height)
						h = this.height - y + dotSize / 2;
					
					try{
						// The dot is centred on the cell, which assumes dots[i] has the size
						// getDotSize(i) returns.
						StaticUtil.imagecopy(workImg, this.dots[(int)dot], x - dotSize / 2, y - dotSize / 2, w, h);
					} catch(Exception e){
						log.error(e.getMessage());
					}
				}			
				
			}
		}
	}
	
	/**
	 * 이미지 RGB color 넣기 image배열에 color 넣기.
	 */
	public void colorize(BufferedImage workImg) {
		log.info("min : " + minClicks + ", max : " + maxClicks);

		int y = 0;
		int c;
		int r;
		float f;
		int rgb = 0;
		for (int x = 0; x < this.width; x++) {
			for (y = 0; y < this.height; y++) {
				c = workImg.getRGB(x, y);
				r = (c >> 16) & 0xFF;
				// Dark pixels map to high levels. With 10 levels, r=0 gives f=9 and white (r=255)
				// gives about -0.96, which clamps to 0. rgbArray must hold at least clickLevles
				// entries.
				f = this.clickLevles - 1 - ((float) r / 256) * this.clickLevles;

				if (f >= this.clickLevles) {
					f = this.clickLevles - 1;
				} else if (f < 1) {
					f = 0;
				}
				
				rgb = this.rgbArray[(int) (f)];
				workImg.setRGB(x, y, rgb);
			}
		}
	}
	

	// Color Rainbow 그리기
	private void drawRainbow(BufferedImage workImg) {
		float m;
		Graphics2D g2 = (Graphics2D) workImg.getGraphics();
		for (int i = 0; i < this.clickLevles; i++) {
			m = 255 - ((float) i / this.clickLevles) * 255;
			Color c = new Color((int) m, (int) m, (int) m);
			g2.setColor(c);
			g2.drawLine(i, 0, i, 10);
		}

		if (maxClicks > 15) {
			g2.drawString(String.valueOf(minClicks), 1, 22);
			for (int i = 1; i < this.step; i++) {
				g2.drawString(String.valueOf((maxClicks / this.step * i)
						+ minClicks), (this.clickLevles / this.step) * i, 22);
				g2.drawLine((this.clickLevles / this.step) * i, 6,
						(this.clickLevles / this.step) * i, 10);
			}
			g2.drawString(String.valueOf(maxClicks), this.clickLevles, 22);
		} else {
			for (int i = 0; i < maxClicks; i++) {
				int x = (int) ((float) i / maxClicks * this.clickLevles);
				g2.drawString(String.valueOf(i + 1), x, 22);
				g2.drawLine(x, 6, x, 10);
			}
		}
	}

	/**
	 * 원형의 점의 크기를 결정
	 * 
	 */
	private int getDotSize(int i){
		// Grows from baseDotSize toward double it, e.g. i=5, 10 levels, base 32 → 48.
		return (int) ((1 + ((float) i / this.clickLevles)) * this.baseDotSize);
	}
}
