/*
 * An axis-aligned rectangle stored as four public bounds, with containment and overlap tests and
 * an in-place union. Points on an edge count as inside, and rectangles that only touch count as
 * overlapping.
 */
package com.telbenia.giscore.map;

public class GeoRectangle {
	public double xlo;
	public double ylo;
	public double xhi;
	public double yhi;

	/**
	 * The default is the unit square, not an empty rectangle.
	 */
	public GeoRectangle() {
		xlo = 0;
		ylo = 0;
		xhi = 1;
		yhi = 1;
	}

	public GeoRectangle(double xmin, double ymin, double xmax, double ymax) {
		xlo = xmin;
		ylo = ymin;
		xhi = xmax;
		yhi = ymax;
	}

	public GeoRectangle(GeoRectangle rect) {
		xlo = rect.xlo;
		ylo = rect.ylo;
		xhi = rect.xhi;
		yhi = rect.yhi;
	}

    public double getCenterX() {
        return (xlo + xhi) / 2;
    }
    
    public double getCenterY() {
        return (ylo + yhi) / 2;
    }

	public boolean isInside(double x, double y) {
		if ((x < xlo))
			return false;
		if ((x > xhi))
			return false;
		if ((y < ylo))
			return false;
		if ((y > yhi))
			return false;
		return true;
	}

	public boolean overlap(GeoRectangle rect) {
		if (rect.xhi < xlo)
			return false;
		if (rect.xlo > xhi)
			return false;
		if (rect.yhi < ylo)
			return false;
		if (rect.ylo > yhi)
			return false;
		return true;
	}

	/**
	 * 利用参数矩形扩展本矩形
	 * 
	 * @param rect
	 *            参数矩形
	 */
	public void union(GeoRectangle rect) {
		// Each bound grows on its own, so joining (0,0,1,1) with (2,2,3,3) gives (0,0,3,3), gap
		// included.
		if (rect.xlo < xlo)
			xlo = rect.xlo;
		if (rect.ylo < ylo)
			ylo = rect.ylo;
		if (rect.xhi > xhi)
			xhi = rect.xhi;
		if (rect.yhi > yhi)
			yhi = rect.yhi;
	}
}
