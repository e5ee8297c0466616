/*
 * Draws a feature's line and polygon geometry as stroked outlines on an AWT canvas. paint asks
 * getAwtGeometry for one GeneralPath per geometry part. Each path is built by projecting world
 * coordinates through the GeoExtent's toScreenX and toScreenY. paint then hands the whole array to
 * the inherited stroke along with the symbolizer's Stroke settings. paint casts the inherited
 * symbol field to LineSymbolizerType, so this renderer must be built with a line symbolizer.
 */
package com.telbenia.giscore.map;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Polygon;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

import net.opengis.se.LineSymbolizerType;
import net.opengis.se.StrokeType;
import net.opengis.se.SymbolizerType;

import org.opengis.feature.simple.SimpleFeature;

public class LineRenderer extends GeometryRenderer {
    public LineRenderer(SimpleFeature feature, SymbolizerType symbol) {
        super(feature, symbol);
    }

    public LineRenderer(SimpleFeature feature, SymbolizerType symbol, int SemanticTypeIdentifier) {
        super(feature, symbol, SemanticTypeIdentifier);
    }

    @Override
	public void paint(Graphics2D g, GeoExtent e) {
        // A null result means the feature has no usable geometry, so nothing is drawn and no
        // stroke settings are read.
        Shape[] shapes = getAwtGeometry(e);
        if (shapes == null)
            return;
        LineSymbolizerType lineSymbol = (LineSymbolizerType) symbol;
        lineSymbol.getPerpendicularOffset();
        StrokeType strokeType = lineSymbol.getStroke();
        // Without a Stroke element there is no style to draw the outline with, so the paths are
        // skipped rather than stroked with defaults.
        if (strokeType != null) {
            stroke(g, shapes, strokeType);
        }
    }

    /**
     * Builds one open path: the first vertex starts a subpath with moveTo and each later vertex
     * extends it with lineTo, so a two-point line gives a single segment. Screen values are
     * narrowed to float before they are added. A LineString with no points gives an empty path.
     */
    private GeneralPath getAwtGeomFromLine(LineString lineGeom, GeoExtent e) {
        GeneralPath polygon = new GeneralPath();
        for (int j = 0; j < lineGeom.getNumPoints(); j++) {
            Coordinate coord = lineGeom.getCoordinateN(j);
            double x = e.toScreenX(coord.x);
            double y = e.toScreenY(coord.y);
            if (j == 0)
                polygon.moveTo((float) x, (float) y);
            else
                polygon.lineTo((float) x, (float) y);
        }
        return polygon;
    }

    /**
     * Traces the exterior ring and then each interior ring as its own closed subpath in one path,
     * so the holes are stroked together with the outline.
     */
    private GeneralPath getAwtGeomFromPolygon(Polygon poly, GeoExtent e) {
        GeneralPath polygon = new GeneralPath();
        LineString outerRing = poly.getExteriorRing();
        for (int j = 0; j < outerRing.getNumPoints(); j++) {
            Coordinate coord = outerRing.getCoordinateN(j);
            double x = e.toScreenX(coord.x);
            double y = e.toScreenY(coord.y);
            if (j == 0)
                polygon.moveTo((float) x, (float) y);
            else
                polygon.lineTo((float) x, (float) y);
        }
        // closePath joins the last vertex back to the first, so the ring's closing edge is always
        // drawn.
        polygon.closePath();
        int nInnerRings = poly.getNumInteriorRing();
        for (int l = 0; l < nInnerRings; l++) {
            LineString innerRing = poly.getInteriorRingN(l);
            for (int j = 0; j < innerRing.getNumPoints(); j++) {
                Coordinate coord = innerRing.getCoordinateN(j);
                double x = e.toScreenX(coord.x);
                double y = e.toScreenY(coord.y);
                if (j == 0)
                    polygon.moveTo((float) x, (float) y);
                else
                    polygon.lineTo((float) x, (float) y);
            }
            polygon.closePath();
        }
        return polygon;
    }

    /**
     * Looks up the geometry under the renderer's configured field name first and falls back to the
     * feature's default geometry. Returns null when neither exists or the geometry has no parts.
     */
    private GeneralPath[] getAwtGeometry(GeoExtent e) {
        GeneralPath[] polygons;
        Geometry geoms = (Geometry) feature.getAttribute(getGeometryFieldName());
        if (geoms == null)
            geoms = (Geometry) feature.getDefaultGeometry();
        if (geoms == null || geoms.getNumGeometries() < 1)
            return null;
        geoms.getGeometryType();
        // Makes one slot per part, so a MultiLineString of three lines gives three paths. A part
        // that is neither a Polygon nor a LineString, such as a Point, leaves its slot null.
        polygons = new GeneralPath[geoms.getNumGeometries()];
        for (int i = 0; i < geoms.getNumGeometries(); i++) {
            Geometry geom = geoms.getGeometryN(i);
            String geomType = geom.getGeometryType();
            // The type name is compared ignoring case.
            if (geomType.compareToIgnoreCase("Polygon") == 0) {
                Polygon polyGeom = (Polygon) geom;
                polygons[i] = getAwtGeomFromPolygon(polyGeom, e);
            } else if (geomType.compareToIgnoreCase("LineString") == 0) {
                LineString lineGeom = (LineString) geom;
                polygons[i] = getAwtGeomFromLine(lineGeom, e);
            }
        }
        return polygons;
    }
}
