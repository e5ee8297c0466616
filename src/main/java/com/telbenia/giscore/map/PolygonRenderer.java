/*
 * Draws a feature's polygon geometry by stroking and then filling each part on an AWT canvas.
 * getAwtGeometry turns every Polygon part into a GeneralPath in screen coordinates through the
 * GeoExtent. The exterior ring and the interior rings become closed subpaths of the same path.
 * SemanticTypeIdentifier decides how many vertically shifted copies of the parts are produced.
 * paint then passes each path to the inherited strokeOne and fillOne.
 */
package com.telbenia.giscore.map;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Polygon;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

import net.opengis.se.DisplacementType;
import net.opengis.se.FillType;
import net.opengis.se.PolygonSymbolizerType;
import net.opengis.se.StrokeType;
import net.opengis.se.SymbolizerType;

import org.opengis.feature.simple.SimpleFeature;

public class PolygonRenderer extends GeometryRenderer {
    public PolygonRenderer(SimpleFeature feature, SymbolizerType symbol) {
        super(feature, symbol);
    }

    public PolygonRenderer(SimpleFeature feature, SymbolizerType symbol, int SemanticTypeIdentifier) {
        super(feature, symbol, SemanticTypeIdentifier);
    }

    @Override
	public void paint(Graphics2D g, GeoExtent e) {
        Shape[] shapes = getAwtGeometry(e);
        // A null array means the feature has no geometry, so neither stroke nor fill is applied.
        if (shapes == null)
            return;
        PolygonSymbolizerType polySymbol = (PolygonSymbolizerType) symbol;
        if (polySymbol.isSetDisplacement()) {
            DisplacementType displace = polySymbol.getDisplacement();
            String displaceX = displace.getDisplacementX().getDomNode().getFirstChild().getNodeValue();
            String displaceY = displace.getDisplacementY().getDomNode().getFirstChild().getNodeValue();
        }
        StrokeType strokeType = polySymbol.getStroke();
        // All paths are stroked before any is filled, so each fill is painted after the outlines.
        // Where a fill and an outline overlap, the fill shows.
        if (strokeType != null) {
        	for(int i=0;i<shapes.length;i++){
        		strokeOne(g, shapes[i], strokeType);
        	}
        }
        // Slots left null for non-polygon parts are passed on as they are, both here and in the
        // stroke loop.
        FillType fillType = polySymbol.getFill();
        if (fillType != null) {
        	for(int i=0;i<shapes.length;i++){
        		fillOne(g, shapes[i], fillType);
        	}
        }
    }

    private GeneralPath[] getAwtGeometry(GeoExtent e) {
        GeneralPath[] polygons;
        // Looks up the geometry under the configured field name first, then falls back to the
        // feature's default geometry. Returns null when neither exists or there are no parts.
        Geometry geoms = (Geometry) feature.getAttribute(getGeometryFieldName());
        if (geoms == null)
            geoms = (Geometry) feature.getDefaultGeometry();
        if (geoms == null || geoms.getNumGeometries() < 1)
            return null;
        polygons = null;
        // Identifier 0 draws five copies shifted upward by 2 pixels each; otherwise a single copy
        int nCopies;
        if(SemanticTypeIdentifier==0)
        	nCopies=5;
        else
        	nCopies=1;
        // Copies are laid out in blocks: three parts with identifier 0 give 15 slots, and copy h
        // fills slots h*3 through h*3+2.
        polygons = new GeneralPath[geoms.getNumGeometries()*nCopies];
        int geomsCount=0;
        for(int h=0;h<nCopies;h++){
        	// i runs over copy h's block while geomsCount, taken modulo the part count, picks the
        	// part. Both advance once per pass, so slot i always holds part i % n of copy i / n.
        	for(int i=h*geoms.getNumGeometries();i<(h+1)*geoms.getNumGeometries();i++){
	            // A non-polygon part leaves its slot null.
	            Geometry geom = geoms.getGeometryN(geomsCount%geoms.getNumGeometries());
	            String geomType = geom.getGeometryType();
	            if (geomType.compareToIgnoreCase("Polygon") == 0) {
	                // Under the non-zero winding rule, a hole is left unfilled only when its ring
	                // winds in the opposite direction to the exterior ring in screen space.
	                polygons[i] = new GeneralPath(GeneralPath.WIND_NON_ZERO);
	                Polygon polyGeom = (Polygon) geom;
	                LineString outerRing = polyGeom.getExteriorRing();
	                for (int j = 0; j < outerRing.getNumPoints(); j++) {
	                    Coordinate coord = outerRing.getCoordinateN(j);
	                    double x = e.toScreenX(coord.x);
	                    double y = e.toScreenY(coord.y)-h*2;
	                    if (j == 0)
	                        polygons[i].moveTo((float) x, (float) y);
	                    else
	                        polygons[i].lineTo((float) x, (float) y);
	                }
	                // Closing the exterior ring before the interior rings are added keeps each
	                // ring a separate subpath.
	                polygons[i].closePath();
	                int nInnerRing = polyGeom.getNumInteriorRing();
	                // Each interior ring is appended to the same path as its own closed subpath,
	                // so holes are stroked and filled with their outline.
	                for (int j = 0; j < nInnerRing; j++) {
	                    LineString innerRing = polyGeom.getInteriorRingN(j);
	                    for (int k = 0; k < innerRing.getNumPoints(); k++) {
	                        Coordinate coord = innerRing.getCoordinateN(k);
	                        double x = e.toScreenX(coord.x);
	                        double y = e.toScreenY(coord.y)-h*2;
	                        if (k == 0)
	                            polygons[i].moveTo((float) x, (float) y);
	                        else
	                            polygons[i].lineTo((float) x, (float) y);
	                    }
	                    polygons[i].closePath();
	                }
	            }
	            // geomsCount advances even for parts that are skipped, which keeps the
	            // part-to-slot mapping aligned for every copy.
	            geomsCount++;
	        }
        }
        return polygons;
    }
}
