/*
 * Draws images at a feature's screen points according to a point symbolizer's Graphic. paint gets
 * the points from the inherited getAwtPoint. For each external graphic, and then for each mark
 * that has an online resource, it fetches the image by its href from the shared ImageCache and
 * draws it centred on every point. A failure for one graphic is logged and does not stop the
 * remaining graphics.
 */
package com.telbenia.giscore.map;

import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;

import net.opengis.se.AnchorPointType;
import net.opengis.se.DisplacementType;
import net.opengis.se.ExternalGraphicType;
import net.opengis.se.GraphicType;
import net.opengis.se.MarkType;
import net.opengis.se.OnlineResourceType;
import net.opengis.se.PointSymbolizerType;
import net.opengis.se.SymbolizerType;

import org.opengis.feature.simple.SimpleFeature;

public class PointRenderer extends GeometryRenderer {
    /**
     * Logger for the concrete class; paint uses it to record image lookup or drawing failures
     * without giving up on the rest of the feature.
     */
    protected final Logger log = LoggerFactory.getLogger(getClass());

    public PointRenderer(SimpleFeature feature, SymbolizerType symbol) {
        super(feature, symbol);
    }

    public PointRenderer(SimpleFeature feature, SymbolizerType symbol, int SemanticTypeIdentifier) {
        super(feature, symbol, SemanticTypeIdentifier);
    }

    @Override
	public void paint(Graphics2D g, GeoExtent e) {
        Point[] points = getAwtPoint(e);
        // Null means there is no point geometry to place a graphic on.
        if (points == null)
            return;
        PointSymbolizerType pointSymbol = (PointSymbolizerType) symbol;
        // A point symbolizer without a Graphic has nothing to draw.
        if (!pointSymbol.isSetGraphic())
            return;
        GraphicType graphic = pointSymbol.getGraphic();
        String anchorX = null;
        String anchorY = null;
        String opachity = null;
        String rotation = null;
        String dX = null;
        String dY = null;
        String size = null;
        // Each optional value is read as the text of the element's first DOM child, so it stays
        // null when its element is absent.
        if (graphic.isSetAnchorPoint()) {
            AnchorPointType anchor = graphic.getAnchorPoint();
            anchorX = anchor.getAnchorPointX().getDomNode().getFirstChild().getNodeValue();
            anchorY = anchor.getAnchorPointY().getDomNode().getFirstChild().getNodeValue();
        }
        if (graphic.isSetOpacity())
            opachity = graphic.getOpacity().getDomNode().getFirstChild().getNodeValue();
        if (graphic.isSetRotation())
            rotation = graphic.getRotation().getDomNode().getFirstChild().getNodeValue();
        if (graphic.isSetDisplacement()) {
            DisplacementType displace = graphic.getDisplacement();
            dX = displace.getDisplacementX().getDomNode().getFirstChild().getNodeValue();
            dY = displace.getDisplacementY().getDomNode().getFirstChild().getNodeValue();
        }
        if (graphic.isSetSize()) {
            size = graphic.getSize().getDomNode().getFirstChild().getNodeValue();
        }
        int nExGrapthic = graphic.sizeOfExternalGraphicArray();
        // External graphics are drawn in document order, so a later graphic paints over an earlier
        // one at the same point.
        for (int i = 0; i < nExGrapthic; i++) {
            ExternalGraphicType exGraphic = graphic.getExternalGraphicArray(i);
            OnlineResourceType onlineRes = exGraphic.getOnlineResource();
            String resHerf = onlineRes.getHref();
            String resTypeDescription = exGraphic.getFormat();
            Image exIamge = null;
            try {
                ImageCache imageCache = ImageCache.getInstance();
                // The image comes from a process-wide cache keyed by the href; when it returns
                // null, nothing is drawn for this graphic.
                exIamge = imageCache.getIamge(resHerf);
                for (int j = 0; j < points.length; j++) {
                    if (exIamge != null) {
                        // Subtracting half the width and height centres the image on the point: a
                        // 16 by 16 icon at (100, 50) has its top-left corner at (92, 42).
                        g.drawImage(exIamge, points[j].x - exIamge.getWidth(null) / 2, points[j].y - exIamge.getHeight(null) / 2, null);
                    }
                }
            } catch (Exception ex) {
                // Only the message is logged; any images already drawn for this graphic stay on
                // the canvas, and the loop moves on to the next graphic.
                log.error(ex.getMessage());
            }
        }
        // Marks are handled after all external graphics, so their images appear on top of them.
        int nMark = graphic.sizeOfMarkArray();
        for (int i = 0; i < nMark; i++) {
            MarkType mark = graphic.getMarkArray(i);
            OnlineResourceType onlineRes = mark.getOnlineResource();
            // Only a mark that references an image resource is drawn here; a mark without one
            // produces no output in this method.
            if (onlineRes != null) {
                String resHerf = onlineRes.getHref();
                String resTypeDescription = mark.getFormat();
                mark.getFill();
                mark.getStroke();
                Image exIamge = null;
                try {
                    ImageCache imageCache = ImageCache.getInstance();
                    exIamge = imageCache.getIamge(resHerf);
                    for (int j = 0; j < points.length; j++) {
                        if (exIamge != null) {
                            // Uses the same centring as for external graphics, with half the image
                            // size taken off each coordinate.
                            g.drawImage(exIamge, points[j].x - exIamge.getWidth(null) / 2, points[j].y - exIamge.getHeight(null) / 2, null);
                        }
                    }
                } catch (Exception ex) {
                    log.error(ex.getMessage());
                }
            }
            String mrkName = mark.getWellKnownName();
        }
    }
}
