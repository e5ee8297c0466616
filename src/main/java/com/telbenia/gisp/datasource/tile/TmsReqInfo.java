/*
 * Holds one tile request (envelope, pixel size, scale, SRS name and an optional level) and chooses
 * the tile level to serve. Fields start at -1 or null to mean unset. getProperLevel returns a
 * level set by setLevel; otherwise it fills in a default pixel size and searches the layer's
 * levels.
 */
package com.telbenia.gisp.datasource.tile;

import com.telbenia.common.cfg.objectserver.layer.LayerInfo;
import com.telbenia.common.cfg.objectserver.layer.TileMapLayerInfo;
import com.telbenia.common.uGEonException;
import com.telbenia.gisp.datasource.FeatureContainer;
import com.telbenia.gisp.feature.TileFeature;
import com.vividsolutions.jts.geom.Envelope;

import java.util.List;

/**
 * ClassName:TmsReqInfo
 **/
public class TmsReqInfo {
    private Envelope reqEnv = null;
    private int mapWidth = -1;
    private int mapHeight = -1;
    private double mapScale = -1;
    private String srsName = null;
    private int level = -1;
    
    public void setEnvelope(Envelope env) {
        this.reqEnv = env;
    }
    
    public int getWidth() {
        return mapWidth;
    }
    
    public int getHeight() {
        return mapHeight;
    }
    
    public Envelope getEnvelope() {
        return this.reqEnv;
    }
    
    public void setLevel(int newLevel) {
        this.level = newLevel;
    }
    
    public void setSrsName(String name) {
        this.srsName = name;
    }
    
    public String getSrsName() {
        return srsName;
    }
    
    public void setWidth(int width) {
        this.mapWidth = width;
    }
    
    public void setHeight(int height) {
        this.mapHeight= height;
    }
    
    public void setScale(double scale) {
        this.mapScale = scale;
    }
    
    public int getProperLevel(LayerInfo layer) throws uGEonException {
        if(level >= 0)
            return level;
        // This mutates the fields: a width or height below 1 becomes 2000, so later getWidth and
        // getHeight calls also return 2000.
        refineReqInfo();
        FeatureContainer fc = FeatureContainer.getInstance();
        
        List levelList = fc.getTileLevels(layer);
        // Walks from the last entry back to the first and returns the first level whose first tile
        // passes isProperLevel. If none passes, it returns level 0.
        for(int i = levelList.size() -1; i >= 0; -- i) {
            Integer iLevel = (Integer)levelList.get(i);
            int nLevel = iLevel.intValue();
            TileFeature tile = fc.getFirstTile(nLevel, layer);
            Envelope tileEnv = tile.getEnvolpe();
            
            if (isProperLevel(tileEnv.getWidth(),tileEnv.getHeight(), layer)){
                return nLevel;
            }
        }
        
        return 0;
    }
    
    private boolean isProperLevel(double tileWidth, double tileHeight, LayerInfo layer) {
        TileMapLayerInfo tileLayerInfo = (TileMapLayerInfo) layer;
        // The layer must be a TileMapLayerInfo or the cast above throws. The double cast keeps the
        // ratio fractional, so a 2000-pixel map over 256-pixel tiles gives 7.8125, not 7.
        double screenRatioX = (double) mapWidth / tileLayerInfo.getTileWidth();
        double screenRatioY = (double) mapHeight / tileLayerInfo.getTileHeight();
        // For example, with tiles 0.5 units wide and a ratio of 7.8125, the map shows 3.90625
        // units, so a request 3 units wide passes and one 4 units wide fails.
        if (reqEnv.getWidth() > tileWidth * screenRatioX)
            return false;
        if (reqEnv.getHeight() > tileHeight * screenRatioY)
            return false;
        return true;
    }
    
    private void refineReqInfo() {
        if(this.mapWidth < 1) {
            mapWidth = 2000;
        }
        if(this.mapHeight < 1) {
            mapHeight = 2000;
        }
    }
    
    @Override
    public TmsReqInfo clone() {
        TmsReqInfo clone = new TmsReqInfo();
        // The envelope is rebuilt as a new object so that changing the clone's envelope leaves
        // this request's envelope as it was.
        Envelope cloneEnv = new Envelope(reqEnv.getMinX(),
                reqEnv.getMaxX(), reqEnv.getMinY(), reqEnv.getMaxY());
        clone.setEnvelope(cloneEnv);
        clone.mapWidth = mapWidth;
        clone.mapHeight = mapHeight;
        clone.mapScale = mapScale;
        clone.srsName = srsName;
        clone.level = level;
        
        return clone;
    }
    
}
