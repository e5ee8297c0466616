/*
 * Turns a JTS geometry into GML markup by appending to one StringBuffer, which writer clears
 * before each run. A dispatching encode picks the overload for the geometry's concrete class. The
 * collection overloads wrap each member in a member element and call the point, line, polygon or
 * dispatching overloads, so the nesting follows the geometry tree. Coordinates go out as 2D pos or
 * posList text. When the srs passed to the constructor is not null, it is written as srsName on
 * every element except LinearRing, including members nested inside collections.
 */
package com.telbenia.giscore.io;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

/**
 * Builds GML text for a JTS geometry in one buffer that each call to writer starts afresh.
 */
public class GMLWriter {
    /**
     * Null means no srsName attribute is written anywhere; it is set only at construction.
     */
    private String srs = null;
    
    private StringBuffer sbuffer = null;
    
    public GMLWriter() {
        sbuffer = new StringBuffer();
    }
    
    public GMLWriter(String srs) {
    	sbuffer = new StringBuffer();
    	this.srs = srs;
    }

    /**
     * Returns the GML of this geometry only.
     */
    public String writer(Geometry geom) {
        // Clearing first keeps text from an earlier call out of this result. A geometry of an
        // unsupported class appends nothing, so the result is then an empty string.
        sbuffer.setLength(0);
        encode(geom);
        return sbuffer.toString();
    }

    private void encode(Geometry geom) {
        Class geomType = geom.getClass();

        // Order matters. In JTS, LinearRing subclasses LineString, so a ring passed in directly is
        // written as a LineString. The Multi types subclass GeometryCollection, so they must be
        // tested before the last branch or they would come out as MultiGeometry.
        if (Point.class.isAssignableFrom(geomType)) {
            this.encode((Point) geom);
        } else if (LineString.class.isAssignableFrom(geomType)) {
            this.encode((LineString) geom);
        } else if (Polygon.class.isAssignableFrom(geomType)) {
            this.encode((Polygon) geom);
        } else if (MultiPoint.class.isAssignableFrom(geomType)) {
            this.encode((MultiPoint) geom);
        } else if (MultiLineString.class.isAssignableFrom(geomType)) {
            this.encode((MultiLineString) geom);
        } else if (MultiPolygon.class.isAssignableFrom(geomType)) {
            this.encode((MultiPolygon) geom);
        } else if (GeometryCollection.class.isAssignableFrom(geomType)) {
            this.encode((GeometryCollection) geom);
        }
    }

    /**
     * Each coordinate becomes "x y" joined by single spaces, e.g. (1.5,2) and (3,4) give "1.5 2.0
     * 3.0 4.0"; z is ignored.
     */
    private void encode(Coordinate[] coords) {
        sbuffer.append("<gml:posList srsDimension=\"2\">\n");

        for (int i = 0; i < coords.length; i++) {
            sbuffer.append(coords[i].x + " " + coords[i].y);
            // The separator goes only between coordinates, so the list has no trailing space; an
            // empty array gives an empty posList element.
            sbuffer.append(((i < (coords.length - 1))) ? " " : "");
        }

        sbuffer.append( "</gml:posList>\n");
    }

    private void encode(Point point) {
    	if (srs != null)
    		sbuffer.append("<gml:Point srsName=\"" + srs + "\">");
    	else
    		sbuffer.append("<gml:Point>\n");
        
        sbuffer.append("<gml:pos>\n");
        // Only x and y are written; any z value is dropped, so the pos element holds one pair such
        // as "1.5 2.0".
        sbuffer.append(point.getX() + " " + point.getY());
        sbuffer.append("</gml:pos>\n");
        sbuffer.append("</gml:Point>\n");
    }

    private void encode(LineString line) {
    	if (srs != null)
    		sbuffer.append("<gml:LineString srsName=\"" + srs + "\">\n");
    	else
    		sbuffer.append("<gml:LineString>\n");
        this.encode(line.getCoordinates());
        sbuffer.append("</gml:LineString>\n");
    }

    /**
     * Reached only through the explicit casts in the polygon overload, so rings never carry
     * srsName, even when one is set.
     */
    private void encode(LinearRing line) {
        sbuffer.append("<gml:LinearRing>\n");
        this.encode(line.getCoordinates());
        sbuffer.append("</gml:LinearRing>\n");
    }

    private void encode(Polygon polygon) {
    	if (srs != null)
    		sbuffer.append("<gml:Polygon srsName=\"" + srs + "\">");
    	else
    		sbuffer.append("<gml:Polygon>\n");
        
        sbuffer.append("<gml:exterior>\n");
        // The exterior ring is written before any interior rings; a polygon without holes gets no
        // interior element at all.
        this.encode((LinearRing) polygon.getExteriorRing());
        sbuffer.append("</gml:exterior>\n");

        for (int i = 0; i < polygon.getNumInteriorRing(); i++) {
            sbuffer.append( "<gml:interior>\n" );
            this.encode( (LinearRing) polygon.getInteriorRingN(i) );
            sbuffer.append( "</gml:interior>\n" );
        }

        sbuffer.append("</gml:Polygon>");
    }
    
    private void encode(MultiPoint mpoint) {
    	if (srs != null)
    		sbuffer.append("<gml:MultiPoint srsName=\"" + srs + "\">\n");
    	else
    		sbuffer.append("<gml:MultiPoint>\n");
    	
    	for (int i = 0; i < mpoint.getNumGeometries(); i++) {
        	sbuffer.append("<gml:pointMember>\n");
        	// Each member goes through the Point overload, so with srs set every nested Point
        	// repeats the srsName attribute.
        	this.encode((Point) mpoint.getGeometryN(i));
        	sbuffer.append("</gml:pointMember>\n");
    	}
    	
    	sbuffer.append("</gml:MultiPoint>\n");
    }

    private void encode(MultiLineString mline) {
    	if (srs != null)
    		sbuffer.append("<gml:MultiLineString srsName=\"" + srs + "\">\n");
    	else
    		sbuffer.append("<gml:MultiLineString>\n");
        for (int i = 0; i < mline.getNumGeometries(); i++) {
            sbuffer.append("<gml:lineStringMember>\n");
            // Members use the LineString overload; an empty collection writes only the opening and
            // closing tags.
            this.encode((LineString) mline.getGeometryN(i));
            sbuffer.append( "</gml:lineStringMember>\n");
        }

        sbuffer.append("</gml:MultiLineString>\n");
	}

    private void encode(MultiPolygon mpolygon) {
    	if (srs != null)
    		sbuffer.append("<gml:MultiPolygon srsName=\"" + srs + "\">\n");
    	else
    		sbuffer.append("<gml:MultiPolygon>\n");
        
        for (int i = 0; i < mpolygon.getNumGeometries(); i++) {
            sbuffer.append("<gml:polygonMember>\n");
            this.encode((Polygon) mpolygon.getGeometryN(i));
            sbuffer.append("</gml:polygonMember>\n");
        }

        sbuffer.append("</gml:MultiPolygon>\n");
    }
    
    private void encode(GeometryCollection geomcoll) {
    	// Only collections that failed the Multi checks in the dispatcher get here, and they are
    	// written as gml:MultiGeometry.
    	if (srs != null)
    		sbuffer.append("<gml:MultiGeometry srsName=\"" + srs + "\">\n");
    	else
    		sbuffer.append("<gml:MultiGeometry>\n");
    	for (int i = 0; i < geomcoll.getNumGeometries(); i++) {
    		sbuffer.append("<gml:geometryMember>\n");
    		// The dispatching overload encodes members of any supported type, including nested
    		// collections, recursively.
    		this.encode(geomcoll.getGeometryN(i));
    		sbuffer.append("</gml:geometryMember>\n");
    	}
    	sbuffer.append("</gml:MultiGeometry>\n");
    }
}
