/*
 * Abstract base for drawing one feature with one SE symbolizer; subclasses implement paint and use
 * the helpers here. The fill and stroke helpers read SvgParameter values from the first child text
 * node of each element's DOM node. They turn those values into an AWT Color and BasicStroke, fall
 * back to defaults when a value is absent, and draw onto the given Graphics2D. getAwtPoint finds
 * the feature's geometry by the symbolizer's property name and projects each component's centroid
 * through a GeoExtent. getAnchorPoint and getDisplacement return raw string pairs, with fixed
 * defaults when anything is missing.
 */
package com.telbenia.giscore.map;

import com.telbenia.common.util.StringUtil;
import com.vividsolutions.jts.geom.Geometry;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.util.StringTokenizer;

import net.opengis.ogc.PropertyNameType;
import net.opengis.se.AnchorPointType;
import net.opengis.se.DisplacementType;
import net.opengis.se.FillType;
import net.opengis.se.GeometryType;
import net.opengis.se.GraphicFillType;
import net.opengis.se.GraphicStrokeType;
import net.opengis.se.LineSymbolizerType;
import net.opengis.se.PointSymbolizerType;
import net.opengis.se.PolygonSymbolizerType;
import net.opengis.se.StrokeType;
import net.opengis.se.SvgParameterType;
import net.opengis.se.SymbolizerType;

import org.opengis.feature.simple.SimpleFeature;

public abstract class GeometryRenderer {
	protected SimpleFeature feature = null;
	protected SymbolizerType symbol = null;
	protected int SemanticTypeIdentifier = -10;
	
	public GeometryRenderer(SimpleFeature feature,SymbolizerType symbol) {
		super();
		this.feature = feature;
		this.symbol = symbol;
	}
	public GeometryRenderer(SimpleFeature feature,SymbolizerType symbol,int SemanticTypeIdentifier) {
		super();
		this.feature = feature;
		this.symbol = symbol;
		this.SemanticTypeIdentifier = SemanticTypeIdentifier;
	}
	
	public abstract void paint(Graphics2D g,GeoExtent e);
	
	/**
	 * Only polygon, line and point symbolizers carry a Geometry element here. For any other
	 * symbolizer, or when that element is absent, the result is null.
	 */
	protected String getGeometryFieldName() {
		GeometryType geomType = null;
		if (symbol instanceof PolygonSymbolizerType) {
			PolygonSymbolizerType polySymbol = (PolygonSymbolizerType)symbol; 
			geomType = polySymbol.getGeometry();
		} else
		if (symbol instanceof LineSymbolizerType) {
			LineSymbolizerType lineSymbol = (LineSymbolizerType)symbol; 
			geomType = lineSymbol.getGeometry();
		} else
		if (symbol instanceof PointSymbolizerType) {
			PointSymbolizerType pointSymbol = (PointSymbolizerType)symbol; 
			geomType = pointSymbol.getGeometry();
		}
		
		// getAwtPoint passes this name to getAttribute and uses the default geometry only when
		// that lookup yields null.
		if (geomType == null) return null;
		
		PropertyNameType propertyName = geomType.getPropertyName();
		return propertyName.getDomNode().getFirstChild().getNodeValue();
	}
	
	/**
	 * Paints every non-null shape in one colour. The Graphics2D keeps that colour afterwards,
	 * because the old colour is not restored.
	 */
	protected void fill(Graphics2D g, Shape[] shapes,FillType fillType) {
		if (shapes == null) return;
		
		Color fillColor = getFillColor(fillType, "#808080");
		
		//填充对象
    	g.setColor(fillColor);
    	for (int i=0; i < shapes.length; i++) {
	    	if (shapes[i] != null) g.fill(shapes[i]);
    	}
	}
	protected void fillOne(Graphics2D g, Shape shapes,FillType fillType) {
		if (shapes == null) return;
		Color fillColor = getFillColor(fillType, "#808080");
		
		//填充对象
    	g.setColor(fillColor);
    	if (shapes != null) g.fill(shapes);
	}
	
	/**
	 * A null fillType uses defaultFill at full opacity. Otherwise "fill" and "fill-opacity" are
	 * matched case-insensitively, and a later duplicate overwrites an earlier one. Either value
	 * left unset falls back to defaultFill or "1.0". For example, only fill "#ff0000" yields
	 * toColor("#ff0000", 1.0f).
	 */
	protected Color getFillColor(FillType fillType,String defaultFill) {
		Color fillColor = null;
		String fillVaue = null;
		String alphaVaue = null;
		if (fillType != null) {
			if (fillType.isSetGraphicFill()) {
				GraphicFillType gFillType = fillType.getGraphicFill();
				gFillType.getGraphic();
				
			}
			if (fillType.getSvgParameterArray() != null) {
				for (int i=0; i < fillType.sizeOfSvgParameterArray(); i++) {
					SvgParameterType svgParameter = fillType.getSvgParameterArray(i);
					String svgName = svgParameter.getName();
					if (svgName.compareToIgnoreCase("fill")==0) {
						fillVaue = svgParameter.getDomNode().getFirstChild().getNodeValue();	
					}
					else 
					if (svgName.compareToIgnoreCase("fill-opacity")==0) {
						alphaVaue = svgParameter.getDomNode().getFirstChild().getNodeValue();	
					} 
				} 
			}
		} else fillVaue = defaultFill;
		if(fillVaue == null) fillVaue = defaultFill;
		if (alphaVaue == null) alphaVaue = "1.0";
		
		// A non-numeric opacity makes Float.parseFloat throw NumberFormatException, which is not
		// caught here.
		fillColor = StringUtil.toColor(fillVaue, Float.parseFloat(alphaVaue));
		
		return fillColor;
	}
	
	/**
	 * strokeType must be non-null because it is dereferenced before any check. The defaults are
	 * black, opacity 1.0, width 1, square caps and miter joins. Only butt or round caps and round
	 * or bevel joins override them, case-insensitively. Every non-null shape is drawn, and then
	 * the previous stroke is restored; the colour is left set.
	 */
	protected void stroke(Graphics2D g, Shape[] shapes,StrokeType strokeType) {
		if (shapes ==  null) return; 
	    
   	   	Color strokeColor = null;
    	String strokewidthValue = null;
    	String strokedasharrayVaue = null;
    	int lineCap = BasicStroke.CAP_SQUARE;
    	int lineJoin = BasicStroke.JOIN_MITER;
    	if (strokeType.isSetGraphicFill()) {
   	 		GraphicFillType gFillType = strokeType.getGraphicFill();
   	 		gFillType.getGraphic();
   	 		// A stroke holds a graphic fill or a graphic stroke, so this one may be null.
   	 		GraphicStrokeType gStrokeType = strokeType.getGraphicStroke();
   	 		if (gStrokeType != null) gStrokeType.getGraphic();
    	}
    	if (strokeType.getSvgParameterArray() != null) {
	    	String strokeValue = null;
	    	String strokeopacityValue = null;
	    	String strokelinecapVaue = null;
	    	String strokelinejoinVaue = null;
	    	for (int i=0; i < strokeType.sizeOfSvgParameterArray(); i++) {
	    		SvgParameterType svgParameter = strokeType.getSvgParameterArray(i);
	    		String svgName = svgParameter.getName();
	    		
	    		if (svgName.compareToIgnoreCase("stroke")==0) {
	    			strokeValue = svgParameter.getDomNode().getFirstChild().getNodeValue();	
	    		}
	    		else 
	    		if (svgName.compareToIgnoreCase("stroke-opacity")==0) {
	    			strokeopacityValue = svgParameter.getDomNode().getFirstChild().getNodeValue();	
	    		} else
	    		if (svgName.compareToIgnoreCase("stroke-width")==0) {
	    			strokewidthValue = svgParameter.getDomNode().getFirstChild().getNodeValue();	
	    		} else
	    		if (svgName.compareToIgnoreCase("stroke-linecap")==0) {
	    			strokelinecapVaue = svgParameter.getDomNode().getFirstChild().getNodeValue();	
	    		} else
	    		if (svgName.compareToIgnoreCase("stroke-linejoin")==0)	{
	    			strokelinejoinVaue = svgParameter.getDomNode().getFirstChild().getNodeValue();	
	    		} else
	    		if (svgName.compareToIgnoreCase("stroke-dasharray")==0)	{
	    			strokedasharrayVaue = svgParameter.getDomNode().getFirstChild().getNodeValue();	
	    		}
	    	} 
	    	if (strokeValue == null) strokeValue = "#000000";
	    	if (strokeopacityValue == null) strokeopacityValue = "1.0";	
	    	if (strokewidthValue == null) strokewidthValue = "1";
	    	strokeColor = StringUtil.toColor(strokeValue, Float.parseFloat(strokeopacityValue));
    		// Unrecognized cap or join names keep the defaults chosen above.
    		if(strokelinecapVaue != null) {
    			if (strokelinecapVaue.compareToIgnoreCase("butt")==0) 
	   	    		lineCap = BasicStroke.CAP_BUTT;
	   	    	else 
	   	    	if (strokelinecapVaue.compareToIgnoreCase("round")==0)
	   	    		lineCap = BasicStroke.CAP_ROUND;	
    		}
   	    	if (strokelinejoinVaue != null){
   	    		if (strokelinejoinVaue.compareToIgnoreCase("round")==0) 
		    		lineJoin = BasicStroke.JOIN_ROUND;
		    	else 
		    	if (strokelinejoinVaue.compareToIgnoreCase("bevel")==0)
		    		lineJoin = BasicStroke.JOIN_BEVEL;	
   	    	}
    	} 
    	
    	//画笔颜色
    	g.setColor(strokeColor);
    	//画笔宽度
    	BasicStroke oldStroke = (BasicStroke)g.getStroke();
    	BasicStroke gStroke = null;
    	if (strokedasharrayVaue != null) {
    		// Dash lengths are split on spaces and commas, so "5, 3" becomes [5.0, 3.0]. The miter
    		// limit is 1.0 and the dash phase is 0.
    		StringTokenizer token = new StringTokenizer(strokedasharrayVaue, " ,");
    		int nToken = token.countTokens();
    		float[] lineDash = new float[nToken];
    		for (int i=0; i < nToken; i++) {
    			lineDash[i] = Float.parseFloat(token.nextToken());
    		}
    		gStroke = new BasicStroke(Float.parseFloat(strokewidthValue), lineCap, lineJoin,1.0f,lineDash,0.0f);
    	} else gStroke = new BasicStroke(Float.parseFloat(strokewidthValue), lineCap, lineJoin);
    	
    	// The custom stroke holds only while drawing; restoring oldStroke keeps later painting on
    	// this Graphics2D unaffected.
    	g.setStroke(gStroke);
    	for (int i=0; i < shapes.length; i++) {
	    	if (shapes[i] != null) g.draw(shapes[i]);
    	}
    	//画笔恢复原始设置
    	g.setStroke(oldStroke);
    	
    	
   }
	/**
	 * Same parameter parsing, defaults and stroke restore as stroke, applied to a single shape.
	 */
	protected void strokeOne(Graphics2D g, Shape shapes,StrokeType strokeType) {
		if (shapes ==  null) return; 
	    
	   	   	Color strokeColor = null;
	    	String strokewidthValue = null;
	    	String strokedasharrayVaue = null;
	    	int lineCap = BasicStroke.CAP_SQUARE;
	    	int lineJoin = BasicStroke.JOIN_MITER;
	    	if (strokeType.isSetGraphicFill()) {
	   	 		GraphicFillType gFillType = strokeType.getGraphicFill();
	   	 		gFillType.getGraphic();
	   	 		GraphicStrokeType gStrokeType = strokeType.getGraphicStroke();
	   	 		if (gStrokeType != null) gStrokeType.getGraphic();
	    	}
	    	if (strokeType.getSvgParameterArray() != null) {
		    	String strokeValue = null;
		    	String strokeopacityValue = null;
		    	String strokelinecapVaue = null;
		    	String strokelinejoinVaue = null;
		    	for (int i=0; i < strokeType.sizeOfSvgParameterArray(); i++) {
		    		SvgParameterType svgParameter = strokeType.getSvgParameterArray(i);
		    		String svgName = svgParameter.getName();
		    		
		    		if (svgName.compareToIgnoreCase("stroke")==0) {
		    			strokeValue = svgParameter.getDomNode().getFirstChild().getNodeValue();	
		    		}
		    		else 
		    		if (svgName.compareToIgnoreCase("stroke-opacity")==0) {
		    			strokeopacityValue = svgParameter.getDomNode().getFirstChild().getNodeValue();	
		    		} else
		    		if (svgName.compareToIgnoreCase("stroke-width")==0) {
		    			strokewidthValue = svgParameter.getDomNode().getFirstChild().getNodeValue();	
		    		} else
		    		if (svgName.compareToIgnoreCase("stroke-linecap")==0) {
		    			strokelinecapVaue = svgParameter.getDomNode().getFirstChild().getNodeValue();	
		    		} else
		    		if (svgName.compareToIgnoreCase("stroke-linejoin")==0)	{
		    			strokelinejoinVaue = svgParameter.getDomNode().getFirstChild().getNodeValue();	
		    		} else
		    		if (svgName.compareToIgnoreCase("stroke-dasharray")==0)	{
		    			strokedasharrayVaue = svgParameter.getDomNode().getFirstChild().getNodeValue();	
		    		}
		    	} 
		    	if (strokeValue == null) strokeValue = "#000000";
		    	if (strokeopacityValue == null) strokeopacityValue = "1.0";	
		    	if (strokewidthValue == null) strokewidthValue = "1";
		    	strokeColor = StringUtil.toColor(strokeValue, Float.parseFloat(strokeopacityValue));
	    		if(strokelinecapVaue != null) {
	    			if (strokelinecapVaue.compareToIgnoreCase("butt")==0) 
		   	    		lineCap = BasicStroke.CAP_BUTT;
		   	    	else 
		   	    	if (strokelinecapVaue.compareToIgnoreCase("round")==0)
		   	    		lineCap = BasicStroke.CAP_ROUND;	
	    		}
	   	    	if (strokelinejoinVaue != null){
	   	    		if (strokelinejoinVaue.compareToIgnoreCase("round")==0) 
			    		lineJoin = BasicStroke.JOIN_ROUND;
			    	else 
			    	if (strokelinejoinVaue.compareToIgnoreCase("bevel")==0)
			    		lineJoin = BasicStroke.JOIN_BEVEL;	
	   	    	}
	    	} 
	    	
	    	//画笔颜色
	    	g.setColor(strokeColor);
	    	//画笔宽度
	    	BasicStroke oldStroke = (BasicStroke)g.getStroke();
	    	BasicStroke gStroke = null;
	    	if (strokedasharrayVaue != null) {
	    		StringTokenizer token = new StringTokenizer(strokedasharrayVaue, " ,");
	    		int nToken = token.countTokens();
	    		float[] lineDash = new float[nToken];
	    		for (int i=0; i < nToken; i++) {
	    			lineDash[i] = Float.parseFloat(token.nextToken());
	    		}
	    		gStroke = new BasicStroke(Float.parseFloat(strokewidthValue), lineCap, lineJoin,1.0f,lineDash,0.0f);
	    	} else gStroke = new BasicStroke(Float.parseFloat(strokewidthValue), lineCap, lineJoin);
	    	
	    	g.setStroke(gStroke);
	    	if (shapes != null) g.draw(shapes);
	    	//画笔恢复原始设置
	    	g.setStroke(oldStroke);
	    	
	    	
	}
	
	
	/**
	 * Returns one screen point per component geometry, each at that component's centroid. Example:
	 * a three-part collection gives three points, and a single polygon gives one. The result is
	 * null when no geometry is found or it has no components.
	 */
	protected Point[] getAwtPoint(GeoExtent e)  {
		// The attribute must be a JTS Geometry, or the cast throws ClassCastException.
		Geometry geoms = (Geometry)this.feature.getAttribute(this.getGeometryFieldName());
			if (geoms == null) geoms = (Geometry)this.feature.getDefaultGeometry();
			if (geoms == null) return null;
			
			if (geoms.getNumGeometries() < 1) return null;
			Point[] points = new Point[geoms.getNumGeometries()];
			
			for (int i=0; i < geoms.getNumGeometries(); i++) {
				
				Geometry geom = geoms.getGeometryN(i);
				
				com.vividsolutions.jts.geom.Point pos = geom.getCentroid();
				int x = e.toScreenX(pos.getX());
				int y = e.toScreenY(pos.getY());
				points[i] = new Point(x,y);
			}
			return points;
	}
	
	/**return as [x,y]*/
	protected String[] getAnchorPoint(AnchorPointType anchor) {
		// A null anchor, or any exception while reading X or Y, yields the centre pair
		// "0.5","0.5". Because the catch resets both entries, a read X is never paired with a
		// default Y.
		String[] sAnchors = new String[2];
		try {
			if (anchor == null ) {
				sAnchors[0] = "0.5";
				sAnchors[1] = "0.5";
			} else {
				sAnchors[0] = anchor.getAnchorPointX().getDomNode().getFirstChild().getNodeValue();
				sAnchors[1] = anchor.getAnchorPointY().getDomNode().getFirstChild().getNodeValue();
			}
		}
		catch (Exception e) {
			sAnchors[0] = "0.5";
			sAnchors[1] = "0.5";
		}
		return sAnchors;
	}
	
	/**return as [x,y]*/
	protected String[] getDisplacement(DisplacementType displacement) {
		// A null displacement, or any exception while reading either component, yields "0","0" for
		// both. The values stay strings for the caller to parse.
		String[] sDisplacements = new String[2];
		try {
			if (displacement == null ) {
				sDisplacements[0] = "0";
				sDisplacements[1] = "0";
			} else {
				sDisplacements[0] = displacement.getDisplacementX().getDomNode().getFirstChild().getNodeValue();
				sDisplacements[1] = displacement.getDisplacementY().getDomNode().getFirstChild().getNodeValue();
			}
		}
		catch (Exception e) {
			sDisplacements[0] = "0";
			sDisplacements[1] = "0";
		}
		return sDisplacements;
	} 

}
