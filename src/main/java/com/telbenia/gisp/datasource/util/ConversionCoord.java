/*
 * Converts coordinates between two spatial reference systems for subclasses that convert feature
 * lists. The two-name constructor builds a conversion only when the names differ ignoring case.
 * Otherwise conv stays null, and the public methods return without changes, except the Coordinate
 * overload, which needs conv set. Geometries are handled by dispatching on type down to single
 * coordinates, whose x and y are overwritten by conv.
 */
package com.telbenia.gisp.datasource.util;

import com.telbenia.common.uGEonException;
import com.telbenia.giscore.coord.CoordConversion;
import com.telbenia.giscore.coord.CoordConversionFactory;
import com.telbenia.giscore.coord.DPoint;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

/**
 * ClassName:ConversionCoord
 * Function: support basic methods about coordinate conversion
 **/
public abstract class ConversionCoord {
    /**
     * A null value means no conversion: the names were equal, the factory returned null, or the
     * no-argument constructor was used.
     */
    protected CoordConversion conv = null;
    protected String dstSrs = null;
    protected String srcSrs = null;
    
    public ConversionCoord(){
        
    }
    
    public ConversionCoord(String srs1,String srs2) throws uGEonException {
        this.srcSrs = srs1;
        this.dstSrs = srs2;
        // For example, "EPSG:4326" and "epsg:4326" compare equal, so no conversion is created.
        if(srcSrs.compareToIgnoreCase(dstSrs) != 0){
        	createCoordConversion();
        }
    }
    
    private void createCoordConversion() throws uGEonException {
        try {
            conv = CoordConversionFactory.createCoordConversion(srcSrs, dstSrs);
            if (conv == null)
                return;
        } catch (Exception e) {
            // Any factory failure is rethrown as uGEonException with code 1102, keeping the
            // original exception as its cause.
            throw new uGEonException("1102", e.getMessage(), e);
        }
    }
    
    /**
     * Converts only the min and max corners and reinitialises env in place from them. It returns
     * false and leaves env untouched when there is no conversion.
     */
    public boolean convEnvelope(Envelope env) {
        if (conv == null)
            return false;
                
        DPoint minPoint = new DPoint();
        minPoint.x = env.getMinX();
        minPoint.y = env.getMinY();
        
        DPoint maxPoint = new DPoint();
        maxPoint.x = env.getMaxX();
        maxPoint.y = env.getMaxY();
        
        DPoint convMin = conv.Conv(minPoint);
        DPoint convMax = conv.Conv(maxPoint);
        
        env.init(convMin.x, convMax.x, convMin.y, convMax.y);
        return true;      
    }
    
    public void convGeoemtry(Geometry geom) {
        if (conv == null) {
            return;
        }
        
        if (geom instanceof Point) {
            Point point = (Point) geom;
            this.convPoint(point);
        } else if (geom instanceof LineString) {
            LineString line = (LineString) geom;
            this.convLineString(line);
        } else if(geom instanceof Polygon) {
            Polygon polygon = (Polygon)geom;
            this.convPolygon(polygon);
        } else {
            // Anything else is treated as a collection and each member is converted recursively,
            // so nested multi-geometries reach the cases above. Rings fall into the LineString
            // case.
            for(int i =0; i < geom.getNumGeometries(); i ++ ) {
                this.convGeoemtry(geom.getGeometryN(i));   
            }
        }
    }
    
    public void convPoint(Point point) {
        if (conv == null) {
            return;
        }
        
        Coordinate coord = point.getCoordinate();
        convGeoemtry(coord);
       
    }
    
    public void convLineString(LineString line){
        if (conv == null) {
            return;
        }
        
        for (int i = 0; i < line.getNumPoints(); i++) {
            Coordinate coord = line.getCoordinateN(i);
            convGeoemtry(coord);
        }
    }
    
    public void convPolygon(Polygon polygon) {
        if (conv == null) {
            return;
        }
        
        // The shell and every hole are converted, so all rings end up in the same system.
        this.convLineString(polygon.getExteriorRing());
        for(int i = 0; i < polygon.getNumInteriorRing(); i ++ ) {
            this.convLineString(polygon.getInteriorRingN(i));
        }
    }
    
    /**
     * Only x and y are replaced, and z keeps its value. This overload does not check conv, so
     * callers must test it first, as the methods above do.
     */
    public void convGeoemtry(Coordinate coord){
        DPoint srcPoint = new DPoint();
        srcPoint.x = coord.x;
        srcPoint.y = coord.y;
        
        DPoint dstPoint = conv.Conv(srcPoint);
        coord.x = dstPoint.x;
        coord.y = dstPoint.y;
    }
    
}
