/*
 * Builds a palette of clickLevles packed colour ints and a vertical legend strip drawn from it.
 * Every constructor ends in createColors, which computes each level's red, green and blue as
 * piecewise-linear ramps between the four break indices in __colors. It then stores the result
 * through setRgbs and renders the legend, so both are ready once construction returns. The legend
 * leaves out level 0 and is handed out only as a recomposited copy or as PNG bytes.
 */
package com.telbenia.gisp.util;

import com.telbenia.gisp.heatmap.util.StaticUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class GradientColor {
	/**
	 * Sets the level count for the no-argument constructor. It is read at construction, so
	 * changing it affects only instances created later.
	 */
	public static int CLICKLEVELS=250;

	private int clickLevles;
	private int[] __colors = {20,40,60,170};
    private int __low = 0;
    private int __high = 255;
    
    private BufferedImage legendImage=null;
    private int[] rgbs;
    
    public GradientColor(){    	
    	this.clickLevles=CLICKLEVELS;
    	createColors();
    }
    
    public GradientColor(int clickLevles){
    	this.clickLevles=clickLevles;
    	createColors();
    }   
    
    /**
     * __colors needs at least four ascending break indices, with the last below clickLevles-1.
     * With the default breaks and clickLevles 171, the green ramp divides by 170-170.
     */
    public GradientColor(int clickLevles, int[] __colors,
			int __low, int __high) {
		this.clickLevles = clickLevles;
		this.__colors = __colors;
		this.__low = __low;
		this.__high = __high;
		createColors();
	}

	private void createColors(){
		int[] rgbs = new int[clickLevles];
		int[][] colors = new int[clickLevles][3];
		
		rgbs[0] = StaticUtil.getRGB(255, 255, 255, 0);
        int transparent = 0;        
        for (int i = 1; i < clickLevles; i ++) {
            int high, low;  
            
            high = __high-20;
            low = __low+160;
            // Red falls from __high to __low+160 by break 0, holds until break 2, rises to
            // __high-20 by break 3 and then holds. The defaults give 255 to 160 over levels 0 to
            // 20, and 160 to 235 between levels 60 and 170.
            if (i < __colors[0]) {
                colors[i][0] = __high + (low - __high) * i / __colors[0];
            }
            else if (i < __colors[2]) {
                colors[i][0] = low;
            }
            else if (i < __colors[3]) {
                colors[i][0] = low + (high - low) * (i - __colors[2]) / (__colors[3] - __colors[2]);
            }
            else {
                colors[i][0] = high;
            }

            
            high = __high-80;
            low = __low;
            // Green stays at __high through break 3, then falls to __low at the last level. The
            // defaults give 255 at level 170 and 0 at level 249.
            if (i < __colors[3]) {
                colors[i][1] = __high;
            }
            else {
                colors[i][1] = __high - (__high - low) * (i - __colors[3]) / (clickLevles-1 - __colors[3]);
            }

            
            high = __high-160;
            low = __low;
            // Blue falls from __high to __high-160 by break 0, holds until break 1, then falls to
            // __low by break 2. The defaults give 255 to 95 by level 20, and 0 from level 60.
            if (i < __colors[0]) {
                colors[i][2] = __high + (high - __high) * i / __colors[0];
            }
            else if (i < __colors[1]) {
                colors[i][2] = high;
            }
            else if (i < __colors[2]) {
                colors[i][2] = high - (high - low) * (i - __colors[1]) / (__colors[2] - __colors[1]);
            }
            else {
                colors[i][2] = low;
            }
            

            rgbs[i] = StaticUtil.getRGB(colors[i][0], colors[i][1], colors[i][2], transparent);
            
            // The value is updated after use, so level i gets (i-1)*20: level 1 gets 0 and level 2
            // gets 20.
            transparent = i*20;
        }
        
        this.setRgbs(rgbs);
        this.createLegendImage(rgbs);
	}
	
	// Draws the gradient as a vertical strip, highest level at the top
	private void createLegendImage(int[] rgbArray){
		int len = rgbArray.length;
		int width = 20;
		int height = 1;
		
		BufferedImage bImage = new BufferedImage(width, len*height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = (Graphics2D)bImage.getGraphics();
		
		int x = 0;
		int y = 0;
		// The loop stops before index 0, so level 0 is never drawn and the strip's bottom row
		// keeps the image's initial all-zero pixels.
		for(int i = len-1; i >0; i--){
			Color c = new Color(rgbArray[i], true);
			
			g2.setColor(c);
			g2.fillRect(x, y, width, height);
			y += height;
		}
		legendImage = bImage;
	}

	public BufferedImage getLegendImage() {
		// Each call builds a new image, composited from the cached strip by
		// StaticUtil.OverComposite with 0.7, so callers never receive legendImage itself.
		BufferedImage rImage = new BufferedImage(legendImage.getWidth(), legendImage.getHeight(),  
				BufferedImage.TYPE_INT_ARGB);
		StaticUtil.OverComposite(rImage, legendImage, 0.7f);	        
		
		return rImage;
	}

	public byte[] getLegendImageByte() throws IOException {
		BufferedImage rImage = getLegendImage();
		byte[] bioByte = null;
		
		if(legendImage==null){			
			return bioByte;
		}
		
		ByteArrayOutputStream bio = new ByteArrayOutputStream();
		// The copy is encoded as PNG in memory.
		ImageIO.write(rImage, "png", bio);
		
		bioByte = bio.toByteArray();
		
		return bioByte;
	}	

	public int[] getRgbs() {
		return rgbs;
	}

	public void setRgbs(int[] rgbs) {
		this.rgbs = rgbs;
	}
}
