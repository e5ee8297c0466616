/*
 * Answers tile queries for one tile-map layer by delegating to the shared FeatureContainer
 * instance with the inherited layerInfo. The request-based query converts the request, derives a
 * level and envelope from it, fetches the tiles at that level and then converts the returned list.
 */
package com.telbenia.gisp.datasource.tile;

import com.telbenia.common.cfg.objectserver.layer.LayerInfo;
import com.telbenia.common.uGEonException;
import com.telbenia.gisp.datasource.FeatureContainer;
import com.telbenia.gisp.feature.TileFeature;
import com.vividsolutions.jts.geom.Envelope;

import java.util.List;

/**
 * ClassName:TileMapLayer
 * Function: create the layer of the tile map.
 **/
public class TileMapLayer extends TileLayer{
    
    public TileMapLayer(LayerInfo layer) {
        super(layer);
    }

    public TileFeature queryByIndex(int level, int x, int y) throws uGEonException {
        return null;
    }

    public List queryByEnvelope(int level, Envelope env) throws uGEonException {
        FeatureContainer fc = FeatureContainer.getInstance();
        List featureList = fc.getTiles(level, layerInfo, env);
        return featureList; 
    }
    
    public List queryByEnvelope(TmsReqInfo reqInfo) throws uGEonException {
        // This must run first because getProperLevel and getEnvelope below read the request's
        // envelope, so the level choice and the tile lookup both see whatever convCoord did to it.
        convCoord(reqInfo);
        int level = reqInfo.getProperLevel(layerInfo);
        Envelope env = reqInfo.getEnvelope();
        List tileList = this.queryByEnvelope(level, env);
        convCoord(tileList);
        return tileList;
    }
    
    /**
     * get the first tile in a level. It used to get the size of the tile 
     * in that level.
     */
    public Envelope getFirstTileEnvelope(int level) throws uGEonException {
        FeatureContainer fc = FeatureContainer.getInstance();
        TileFeature tile = fc.getFirstTile(level, layerInfo);
        return tile.getEnvolpe();
    }
    
}
