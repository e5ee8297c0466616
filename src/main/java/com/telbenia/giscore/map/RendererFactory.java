/*
 * Chooses the renderer subclass that matches the concrete symbolizer type: polygon, line, point or
 * text. The two overloads differ only in whether SemanticTypeIdentifier is passed on to the
 * renderer's constructor. Any other symbolizer type gives null, so callers must check the result
 * before painting.
 */
package com.telbenia.giscore.map;

import com.telbenia.common.uGEonException;

import net.opengis.se.LineSymbolizerType;
import net.opengis.se.PointSymbolizerType;
import net.opengis.se.PolygonSymbolizerType;
import net.opengis.se.SymbolizerType;
import net.opengis.se.TextSymbolizerType;

import org.opengis.feature.simple.SimpleFeature;

public class RendererFactory {
    public static GeometryRenderer createRenderer(SimpleFeature feature, SymbolizerType symbol) throws uGEonException {
        // The instanceof checks are tried in order. A symbolizer that matches none of the four
        // types falls through to null instead of raising uGEonException.
        if(symbol instanceof PolygonSymbolizerType){
            return new PolygonRenderer(feature,symbol);
        }else if(symbol instanceof LineSymbolizerType){
            return new LineRenderer(feature,symbol);
        }else if(symbol instanceof PointSymbolizerType){
            return new PointRenderer(feature,symbol);
        }else if(symbol instanceof TextSymbolizerType){
            return new TextRenderer(feature,symbol);
        }
        return null;
    }

    /**
     * Does the same dispatch but forwards the identifier; PolygonRenderer uses it to decide how
     * many shifted copies of each part to build.
     */
    public static GeometryRenderer createRenderer(SimpleFeature feature, SymbolizerType symbol, int SemanticTypeIdentifier) throws uGEonException {
        if (symbol instanceof PolygonSymbolizerType) {
            return new PolygonRenderer(feature, symbol, SemanticTypeIdentifier);
        } else if (symbol instanceof LineSymbolizerType) {
            return new LineRenderer(feature, symbol, SemanticTypeIdentifier);
        } else if (symbol instanceof PointSymbolizerType) {
            return new PointRenderer(feature, symbol, SemanticTypeIdentifier);
        } else if (symbol instanceof TextSymbolizerType) {
            return new TextRenderer(feature, symbol, SemanticTypeIdentifier);
        }
        return null;
    }
}
