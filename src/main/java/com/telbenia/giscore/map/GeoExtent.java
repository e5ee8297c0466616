/*
 * Maps a rectangular world extent onto a window of sw by sh pixels, keeping one resolution for
 * both axes. The four-bound set normalizes and widens the extent. It then recomputes
 * mapUnitsPerPixel, pixelsPerMapUnit, scale, fx and fy. The constructors, resizeWindow,
 * set(GeoRectangle) and setScale all go through it. The two panning overloads only shift the
 * bounds and leave these factors as they are. grepPoint records a drag start that set(int,int)
 * then moves from. The toScreen and toWorld methods convert with fx and fy and flip y against sh.
 * getScale can convert corners through the converter built by setSrs.
 */
package com.telbenia.giscore.map;

import com.telbenia.giscore.coord.CoordConversion;
import com.telbenia.giscore.coord.CoordConversionFactory;
import com.telbenia.giscore.coord.DPoint;

import java.awt.Dimension;

public class GeoExtent extends GeoRectangle {

    /**
     * fx and fy are pixels per map unit along each axis, computed from the widened extent. The
     * coordinate conversions and drag panning use them.
     */
    public double fx;
    /**
     * sw and sh are the window size in pixels. set divides spans by them, so they must be assigned
     * before set runs.
     */
    public double sw;
    public double fy;
    public double sh;

    /**
     * oldx and oldy hold the last screen point, recorded by grepPoint and advanced by
     * set(int,int), so drag panning is incremental.
     */
    public int oldx;
    public int oldy;

    public double meterPerPixel; // 米/像素
    public double mapUnitsPerPixel; // 地图单位／像素，即分辩率。
    public double pixelsPerMapUnit; // 像素／地图单位
    public double scale; // 地图比例尺

    protected String sSrs = null;
    protected CoordConversion coordConv = null;

    
    /**
     * Copies bounds and window size but not sSrs or coordConv. getScale on the copy returns the
     * cached scale until setSrs is called.
     */
    public GeoExtent(GeoExtent extent) {
        fx = extent.fx;
        sw = extent.sw;
        fy = extent.fy;
        sh = extent.sh;
        // Assigned before set because set divides mapUnitsPerPixel by it to get scale.
        meterPerPixel = 0.00028;
        set(extent.xlo, extent.ylo, extent.xhi, extent.yhi);
    }
    
    public GeoExtent(Dimension d, GeoRectangle rect) {
        // fx and fy receive the window size here but are overwritten by set.
        fx = sw = d.width;
        fy = sh = d.height;
        meterPerPixel = 0.00028;
        set(rect);
    }
    
    /**
     * Builds a converter from srs to the fixed target "EPSG:2097". A null srs, or an exception
     * from the factory, leaves any earlier coordConv in place.
     */
    public void setSrs(String srs) {
    	sSrs = srs;
    	if (sSrs !=null) {
    		try {
				coordConv = CoordConversionFactory.createCoordConversion(sSrs,"EPSG:2097");
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    }
    
    public String getSrs() {
    	return sSrs;
    }

    /**
     * Re-fits the current bounds to the new window, so one axis may widen to keep both resolutions
     * equal.
     */
    public void resizeWindow(Dimension d) {
        sw = d.width;
        sh = d.height;
        set(xlo, ylo, xhi, yhi);
    }

    public double getHeight() {
        return Math.abs(yhi - ylo);
    }
    
    /**
     * 地图分辩率, 地图单位／像素
     * @return
     */
    public double getMapUnitsPerPixel() { //地图分辩率
        return mapUnitsPerPixel;
    }
    
    /**
     * 地图分辨率的倒数，像素／地图单位
     * @return
     */
    public double getPixelsPerMapUnit() { //地图分辩率的倒数
        return pixelsPerMapUnit;
    }

    /**
     * Returns true only when both x bounds lie in [-180,180] and both y bounds lie in [-90,90],
     * edges included. For example, an x bound of 500000 returns false.
     */
    protected boolean isLLCoord() {
    	if (xlo < -180 || xlo > 180) return false;
    	if (xhi < -180 || xhi > 180) return false;
    	if (ylo < -90 || ylo > 90) return false;
    	if (yhi < -90 || yhi > 90) return false;
    	return true;
    }
    
    /**
     * 返回当前地图比例尺
     * @return
     */
    public double getScale() {
    	// Returns the scale cached by set unless three conditions hold: a converter exists, the
    	// extent passes isLLCoord, and the source system reports 0. In that case both corners are
    	// converted, and only the converted y-span is used, divided by sh and then by
    	// meterPerPixel. For example, a span of 1000 over sh = 500 gives 2, and 2 / 0.00028 ≈
    	// 7142.86.
    	double dScale = scale;
    	if (coordConv!=null && isLLCoord()) {
	        if (coordConv.m_srcCrs.getSystem()==0) {
	        	DPoint loPoint = new DPoint();
	        	loPoint.x = xlo;
	        	loPoint.y = ylo;
	        	DPoint dstPoint1 = coordConv.Conv(loPoint);
	        	
	        	DPoint hiPoint = new DPoint();
	        	hiPoint.x = xhi;
	        	hiPoint.y = yhi;
	        	DPoint dstPoint2 = coordConv.Conv(hiPoint);
	        	
	        	double wh = dstPoint2.y - dstPoint1.y;
	        	double hr = wh / sh;
	        	dScale = Math.abs(hr) / meterPerPixel;
	        }
    	}
        return dScale;
    }

    /**
     * 屏幕高度（像素）
     * @return
     */
    public int getScreenHeight() {
        return (int) sh;
    }

    /**
     * 屏幕宽度（像素）
     * @return
     */
    public int getScreenWidth() {
        return (int) sw;
    }

    public double getWidth() {
        return Math.abs(xhi - xlo);
    }

    public void grepPoint(int x, int y) {
        oldx = x;
        oldy = y;
    }

    /**
     * 平移，使中心位于(x,y)
     * @param x
     * @param y
     */
    public void set(double x, double y) {
        // Shifts all four bounds by the gap between the current centre and (x,y), so size and
        // factors are unchanged. For example, an x-range of 0..10 with x = 8 gives dfx = -3 and a
        // new range of 3..13.
        double dfx = (xlo + xhi) / 2 - x;
        double dfy = (ylo + yhi) / 2 - y;
        xlo -= dfx;
        ylo -= dfy;
        xhi -= dfx;
        yhi -= dfy;
    }

    public void set(double xmin, double ymin, double xmax, double ymax) {
        double xmid;
        double ymid;
        if (xmin > xmax) {
            double tmpNum = xmin;
            xmin = xmax;
            xmax = tmpNum;
        }
        if (ymin > ymax) {
            double tmpNum = ymin;
            ymin = ymax;
            ymax = tmpNum;
        }

      double ww = xmax - xmin;
      double wh = ymax - ymin;
      double wr = ww / sw;
      double hr = wh / sh;
        double fac;
        
        // Widens the axis with the smaller ratio so both use the larger one. Example: sw = 200, sh
        // = 100 and an extent of 0..100 on both axes give wr = 0.5 and hr = 1. Then fac = 100, x
        // becomes -50..150, and mapUnitsPerPixel = 1.
        if (hr > wr) {
            fac = sw * hr / 2;
            xmid = (xmin + xmax) / 2;
            xmin = xmid - fac;
            xmax = xmid + fac;
            // After widening both axes match the larger ratio.
            mapUnitsPerPixel = hr;
        } else {
            fac = sh * wr / 2;
            ymid = (ymin + ymax) / 2;
            ymin = ymid - fac;
            ymax = ymid + fac;
            mapUnitsPerPixel = wr;
        }
        // A zero-size extent gives a mapUnitsPerPixel of 0, so this becomes infinite.
        pixelsPerMapUnit = 1 / mapUnitsPerPixel;
        
        // Scale follows the widened extent, and keeps its old value when the resolution is 0.
        if (mapUnitsPerPixel != 0) 
        	scale  = Math.abs(mapUnitsPerPixel) / meterPerPixel;

        // After widening, both quotients equal 1 / mapUnitsPerPixel, so fx, fy and
        // pixelsPerMapUnit agree.
        fx = sw / (xmax - xmin);
        fy = sh / (ymax - ymin);
        xlo = xmin;
        ylo = ymin;
        xhi = xmax;
        yhi = ymax;
    }

    /**
     * Divides the screen move since the last point by fx and fy. The extent then shifts against
     * the move in x and with it in y, because screen y grows downward. For example, oldx = 100, x
     * = 110 and fx = 2 give dfx = -5, so the content follows the cursor. grepPoint must record the
     * start point first.
     */
    public void set(int x, int y) {
        double dfx = (oldx - x) / fx;
        double dfy = (oldy - y) / fy;
        xlo += dfx;
        ylo -= dfy;
        xhi += dfx;
        yhi -= dfy;
        oldx = x;
        oldy = y;
    }

    /**
     * 设置范围
     * @param rect
     */
    public void set(GeoRectangle rect) {
        set(rect.xlo, rect.ylo, rect.xhi, rect.yhi);
    }

    /**
     * 缩放
     * @param s
     */
    public void setScale(double s) {
        // Rescales about the centre by s / getScale(). For example, a scale of 1000 and s = 2000
        // double width and height, and set then recomputes the cached scale.
        double cx = (xlo + xhi) / 2;
        double cy = (ylo + yhi) / 2;
        double dScale = getScale();
        double hdfx = getWidth() * s / dScale / 2;
        double hdfy = getHeight() * s / dScale / 2;
        set(cx - hdfx, cy - hdfy, cx + hdfx, cy + hdfy);
    }

    /**
     * Converts a length with the shared resolution; the cast truncates toward zero.
     */
    public int toScreenD(double d) {
        return (int) (d * pixelsPerMapUnit);
    }

    public int toScreenDX(double d) {
        return (int) (sw * d / (xhi - xlo));
    }

    public int toScreenDY(double d) {
        return (int) (sh * d / (yhi - ylo));
    }

    public int toScreenX(double wx) {
        return (int) (fx * (wx - xlo));
    }

    /**
     * Flips y, so wy = ylo maps to row sh and wy = yhi maps to row 0.
     */
    public int toScreenY(double wy) {
        return (int) (sh - fy * (wy - ylo));
    }

    public double toWorldD(int d) {
        return d * mapUnitsPerPixel;
    }

    /**
     * Inverse of toScreenX; the double overloads below do the same without an int argument.
     */
    public double toWorldX(int sx) {
        return xlo + sx / fx;
    }

    public double toWorldY(int sy) {
        return ylo + (sh - sy) / fy;
    }

    public double toWorldX(double sx) {
        return xlo + sx / fx;
    }

    public double toWorldY(double sy) {
        return ylo + (sh - sy) / fy;
    }

}
