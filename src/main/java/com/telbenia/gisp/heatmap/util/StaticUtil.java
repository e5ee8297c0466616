package com.telbenia.gisp.heatmap.util;

import com.sun.media.jai.codecimpl.PNGImageEncoder;
import com.telbenia.giscore.coord.CoordConversion;
import com.telbenia.gisp.heatmap.CircleDots;
import com.telbenia.gisp.util.GradientColor;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

/**
 * <pre>
 * com.telbenia.gisp.heatmap.util 
 *    |_ StaticUtil.java
 *
 * StaticUtil 	- Heat Map 관련 유틸 라이브러리
 * </pre>
 * 
 * <br><br>
 * 
 */

public class StaticUtil {
	/* 기본 헤더 정의 */
	public static final String 	BASE_ENCODING = "ISO-8859-1";
	/**
	 * These headers are plain string constants for callers; nothing in this file reads them.
	 */
	public static final String	BASE_DECODE = "UTF-8";

	/* Polygon 기본 스타일 */
	public static final String[][] POLYGON_STYLE = {
		{"fillColor", "fillOpacity", "strokeColor", "strokeOpacity", "strokeWeight" },
		{"#0000FF", "0.4", "#0000FF", "0.8", "3"}
	};
	
	/* Line 기본 스타일 */
	public static final String[][] LINE_STYLE = {
		{"strokeColor", "strokeOpacity", "strokeWeight" },
		{"#0000FF", "0.8", "3"}
	};
	
	/* 마커 기본 스타일 */
	public static final String[][] MARKER_STYLE = {
		{"iconUrl", "width", "height"},
		{"http://map.ktgis.com/MapAPI/images/mark01.png", "30", "43"}
	};
	
	/* Circle 기본 스타일 */
	public static final String[][] CIRCLE_STYLE = {
		{"fillColor", "fillOpacity", "strokeColor", "strokeOpacity", "strokeWeight" },
		{"#0000FF", "0.4", "#0000FF", "0.8", "3"}
	};

	/* Heat Map 원 그리드 */
	public static final CircleDots CIRCLE_DOTS = new CircleDots();

	/* Heat Map 그라디언트 색상 생성 */
	public static final GradientColor GRADIENT_COLOR = new GradientColor();

	/* Heat Map 좌표 변환 */
	public static CoordConversion COORD_CONVERSION;


	/* 이미지 좌표에 픽셀 정보 입력 */
	public static void imagesetpixel(BufferedImage img, int x, int y, int c) {
		img.setRGB(x, y, c);
	}

	/* 이미지 좌표에 픽셀 정보 추출 */
	public static int imagecolorat(BufferedImage img, int x, int y) {
		return img.getRGB(x, y);
	}

	/* 레벨에 따른 점 크기 계산 */
	public static int getDotSize(int i, int baseDotSize, int clickLevles) {
		// Grows linearly with the level: i=0 gives baseDotSize and i=clickLevles gives double.
		// Example: i=2, levels=4, base 10 gives 15.
		return (int)((1 + (float)i/clickLevles) * baseDotSize);
	}

	/* 이미지 위에 이미지를 덮어 씌이는 기능 */
	public static void imagecopy(BufferedImage toImg, BufferedImage srcImg, int ox, int oy, int width, int height) {
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				/* 백라운드 인덱스 오버 체크 */
				if (ox + x >= 0 && oy + y >= 0 && ox + x < toImg.getWidth() && oy + y < toImg.getHeight()) {
					/* 복사를 진행할 백라운드의 알파값 추출 */
					int ta = getRedFromRGB(toImg.getRGB(ox+x, oy+y));

					/* 복사를 진행할 원본의 알파값 추출 */
					int sa = getRedFromRGB(srcImg.getRGB(x, y));

					/* 역산 알파값을 구한다. */
					int ra = (int)((ta/255f)*sa);

					/* 구해진 알파값에 따른 색을 넣는다. */
					toImg.setRGB(ox+x, oy+y, StaticUtil.getRGB(ra,ra,ra,255));
				}
			}
		}
	}

	/* 이미지 그래픽에 color을 사용하여 사각형을 그린다. */
	public static void imagefilledrectangle(BufferedImage img, int x, int y, int width, int height, Color c) {
		// The Graphics obtained here is not disposed.
		Graphics g = img.getGraphics();
		g.setColor(c);
		g.fillRect(x, y, width, height);
	}

	/* r,g,b,a값을 받아서 color 값으로 바꾼다. */
	public static int getRGB(int r, int g, int b, int a) {
		// Only the upper bound is clamped; the &0xFF masks wrap other out-of-range values.
		// Example: r=256 becomes 0.
		if( a > 255 ) a=255;
		return (((a&0xFF)<<24)|
				((r&0xFF)<<16)|
				((g&0xFF)<<8 )|
				((b&0xFF)<<0 ));
	}
	
	/* color값을 ARGB값으로 변환, 0=A 1=R 2=G 3=B */
	public static int[] getARGB(int c) {
		return new int[] {(c>>24)&0xFF, (c>>16)&0xFF, (c>>8)&0xFF, (c>>0)&0xFF};
	}

	/* color값에서 R값을 뽑아낸다. */
	public static int getRedFromRGB(int c) {
		return (c>>16)&0xFF;
	}

	/** 두 이미지를 투명도 합산을 하는 Composite
	 * @param srcImg workImg가 덮어 그려질 대상 이미지
	 * @param workImg 덮어 그릴 이미지
	 * @param alpha workImg를 기준으로 한 알파값 ( 0~1 사이의 값 )
	 */
	public static void OverComposite(BufferedImage srcImg, BufferedImage workImg, float alpha) {
		Graphics2D g2 = (Graphics2D)srcImg.getGraphics();
		Composite composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
		g2.setComposite(composite);
		// The source image is modified in place.
		g2.drawImage(workImg, 0, 0, null);
	}
	
	/**
	 * 이미지 객체를 받아서 PNG OutputStream처리에 대한 메쏘드
	 * @param out
	 * @param workImg
	 */
	public static void writePNG(OutputStream out,BufferedImage workImg) throws IOException {
		// A null image writes nothing, leaving the stream empty.
		if (workImg != null) {
            PNGImageEncoder pngEncoder = new PNGImageEncoder(out,null);
            pngEncoder.encode(workImg);
		}
	}
	
	/* 투명 배경으로 이미지를 만들어낸다. */
    public static BufferedImage createAlphaImg(int width, int height) {
        try {
        	BufferedImage baseImg = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2D = baseImg.createGraphics();
            g2D.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
            // The SRC rule with alpha 0 writes fully transparent pixels instead of blending over
            // them.
            g2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC, 0f));
            Rectangle2D.Double rect = new Rectangle2D.Double(0, 0, width, height);
            g2D.fill(rect);
            return baseImg;
        } catch (Exception ex) {
            ex.printStackTrace();
            // Callers must handle null, for example on non-positive sizes.
            return null;
        }
    }

}
