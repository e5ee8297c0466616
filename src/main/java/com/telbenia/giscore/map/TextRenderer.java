/*
 * Draws a text label for a feature at each of its screen points. paint reads an attribute name
 * from the symbolizer's Label and fetches that attribute's value from the feature. It builds a
 * Font from the Font element's SVG parameters and picks the text and halo colours through the
 * inherited getFillColor. The label is then positioned by anchor and displacement. Without a
 * LabelPlacement a fixed centred anchor is used; with a PointPlacement, the anchor and
 * displacement come from the inherited getAnchorPoint and getDisplacement.
 */
package com.telbenia.giscore.map;

import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;
import com.telbenia.gisp.feature.FeatureUtil;
import com.telbenia.gisp.util.XmlbeansUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;

import net.opengis.se.FillType;
import net.opengis.se.FontType;
import net.opengis.se.HaloType;
import net.opengis.se.LabelPlacementType;
import net.opengis.se.PointPlacementType;
import net.opengis.se.SvgParameterType;
import net.opengis.se.SymbolizerType;
import net.opengis.se.TextSymbolizerType;

import org.opengis.feature.simple.SimpleFeature;

public class TextRenderer extends GeometryRenderer {
    /**
     * Logger for the concrete class; it records label lookup failures, after which the label is
     * skipped.
     */
    protected final Logger log= LoggerFactory.getLogger(getClass());

    public TextRenderer(SimpleFeature feature, SymbolizerType symbol) {
        super(feature, symbol);
    }

    public TextRenderer(SimpleFeature feature, SymbolizerType symbol, int SemanticTypeIdentifier) {
        super(feature, symbol, SemanticTypeIdentifier);
    }

    @Override
	public void paint(Graphics2D g, GeoExtent e) {
        Point[] points = getAwtPoint(e);
        // Null means the feature has no point to attach a label to.
        if (points == null)
            return;
        TextSymbolizerType textSymbol = (TextSymbolizerType) symbol;
        String sLavel = null;
        if(!textSymbol.isSetLabel())
            return;
        try {
            // The Label holds the name of a feature attribute, not the text itself; the
            // attribute's value is what gets drawn.
            String sLavelField = XmlbeansUtil.getParameterValue(textSymbol.getLabel());
            sLavel=FeatureUtil.getAttribueValue(feature,sLavelField);
        } catch (Exception ex) {
            log.error(ex.getMessage());
            // If the lookup fails, the exception message is logged and the label is dropped
            // without touching the graphics state.
            return;
        }
        // A null or empty value has nothing to draw, so font and colour setup is skipped.
        if(sLavel==null||sLavel.length()<1)
            return;
        Font m_font = null;
        if(textSymbol.isSetFont()){
            FontType font= textSymbol.getFont();
            String fontFamily=null,fontStyle = null,fontWeight=null,fontSize=null;
            // Parameter names are compared ignoring case. If a name repeats, the last value wins,
            // and names not listed here are ignored.
            for(int i=0;i<font.sizeOfSvgParameterArray();i++){
                SvgParameterType svgParameter=font.getSvgParameterArray(i);
                String svgName = svgParameter.getName();
                if(svgName.compareToIgnoreCase("font-family")==0)
                    fontFamily=svgParameter.getDomNode().getFirstChild().getNodeValue();
                else if(svgName.compareToIgnoreCase("font-style")==0)
                    fontStyle = svgParameter.getDomNode().getFirstChild().getNodeValue();
                else if(svgName.compareToIgnoreCase("font-weight")==0)
                    fontWeight = svgParameter.getDomNode().getFirstChild().getNodeValue();
                else if(svgName.compareToIgnoreCase("font-size")==0)
                    fontSize = svgParameter.getDomNode().getFirstChild().getNodeValue();
            }
            // When the family or size is not given, a fixed default family and a size of 10 are
            // used.
            if(fontFamily==null)
                fontFamily="gulim";
            if(fontSize==null)
                fontSize="10";
            // Builds the style part of Font.decode's name-style-size form. Bold plus italic gives
            // BOLDITALIC, and neither gives PLAIN; for example, Serif, bold and size 12 decode as
            // "Serif-BOLD-12".
            String deCodeStyle="";
            if(fontWeight!=null&&fontWeight.compareToIgnoreCase("bold")==0)
                deCodeStyle+="BOLD";

            if(fontStyle!=null&&fontStyle.compareToIgnoreCase("italic")==0)
                deCodeStyle+="ITALIC";
            if(deCodeStyle.length()<1)
                deCodeStyle="PLAIN";
            String dCodeFont=fontFamily+"-"+deCodeStyle+"-"+fontSize;
            m_font= Font.decode(dCodeFont);
        }
        g.setFont(m_font);
        String sFill=null;
        Color fillColor=null;
        FillType fillType=textSymbol.getFill();
        // The second argument is the fallback colour passed to getFillColor, black for the text
        // itself.
        fillColor=this.getFillColor(fillType,"#000000");
        Color haloColor=null;
        int haloRadius=0;
        if(textSymbol.isSetHalo()){
            HaloType halo=textSymbol.getHalo();
            FillType hFill=halo.getFill();
            // The halo falls back to white. A halo with no Radius gets radius 1, and a given
            // Radius must be an integer for Integer.parseInt.
            haloColor=this.getFillColor(hFill,"#FFFFFF");
            String sRadius=null;
            if(halo.isSetRadius()){
                sRadius=XmlbeansUtil.getParameterValue(halo.getRadius());
                haloRadius=Integer.parseInt(sRadius);
            }
            else
                haloRadius=1;
        }
        if(!textSymbol.isSetLabelPlacement()){
            float anchorX=(float)0.5;
            float anchorY=(float)0.5;
            int displaceX=0;
            int displaceY=0;
            for(int i=0;i<points.length;i++){
                FontMetrics metrics=g.getFontMetrics();
                // The anchor is a fraction of the text width taken off x: text 40 pixels wide at x
                // 100 with anchor 0.5 starts at x 80.
                int drawX=points[i].x-(int)(metrics.stringWidth(sLavel)*anchorX)+displaceX;
                // Without placement the label is placed as with the default anchor 0.5 0.5: centred
                // horizontally, the baseline half the font height below the point.
                int drawY=points[i].y+(int)(metrics.getHeight()*anchorY)+displaceY;
                // For each step j of the halo, four copies are drawn offset diagonally by j+1
                // pixels, so radius 2 gives eight halo copies before the text itself.
                if(haloRadius>0){
                    g.setColor(haloColor);
                    for(int j=0;j<haloRadius;j++){
                        g.drawString(sLavel,drawX-(1+j),drawY-(1+j));
                        g.drawString(sLavel,drawX-(1+j),drawY+(1+j));
                        g.drawString(sLavel,drawX+(1+j),drawY-(1+j));
                        g.drawString(sLavel,drawX+(1+j),drawY+(1+j));
                    }
                }
                // The text is drawn last in the fill colour so it sits on top of its halo.
                g.setColor(fillColor);
                g.drawString(sLavel,drawX,drawY);
            }
            // Returning here keeps the placement-driven code below from drawing the label a second
            // time.
            return;
        }
        LabelPlacementType labelPlacement=textSymbol.getLabelPlacement();
        if(labelPlacement.isSetPointPlacement()){
            PointPlacementType pointPlacement=labelPlacement.getPointPlacement();
            // Anchor and displacement come back as strings, with index 0 for x and 1 for y.
            String[] anchors=getAnchorPoint(pointPlacement.getAnchorPoint());
            String[] dispacements=getDisplacement(pointPlacement.getDisplacement());
            String sRoation=null;
            if(pointPlacement.isSetRotation()){
                sRoation=pointPlacement.getRotation().getDomNode().getFirstChild().getNodeValue();
            }
            float anchorX=Float.parseFloat(anchors[0]);
            float anchorY=Float.parseFloat(anchors[1]);
            // The displacement is parsed as a float and then truncated to whole pixels, so 3.7
            // becomes 3 and -3.7 becomes -3.
            int displaceX=(int)Float.parseFloat(dispacements[0]);
            int displaceY=(int)Float.parseFloat(dispacements[1]);
            for(int i=0;i<points.length;i++){
                FontMetrics metrics=g.getFontMetrics();
                int drawX=points[i].x-(int)(metrics.stringWidth(sLavel)*anchorX)+displaceX;
                // anchorY adds a fraction of the line height below the point: at 0 the baseline
                // sits on the point, and at 1 it is one full line height lower.
                int drawY=points[i].y+(int)(metrics.getHeight()*anchorY)+displaceY;
                if(haloRadius>0){
                    g.setColor(haloColor);
                    for(int j=0;j<haloRadius;j++){
                        g.drawString(sLavel,drawX-(1+j),drawY-(1+j));
                        g.drawString(sLavel,drawX-(1+j),drawY+(1+j));
                        g.drawString(sLavel,drawX+(1+j),drawY-(1+j));
                        g.drawString(sLavel,drawX+(1+j),drawY+(1+j));
                    }
                }
                g.setColor(fillColor);
                // As with the default placement, the halo copies come first and the fill-coloured
                // text is drawn over them.
                g.drawString(sLavel,drawX,drawY);
            }
            return;
        }
        if(labelPlacement.isSetLinePlacement()){
            labelPlacement.getLinePlacement();
        }
    }
}
