/*
 * Converts lists of PointZFeature objects between two reference systems, rewriting each feature's
 * geometry and its ApX/ApY pair through the inherited conversion.
 */
package com.telbenia.gisp.datasource.util;

import com.telbenia.common.uGEonException;
import com.telbenia.giscore.coord.DPoint;
import com.telbenia.gisp.feature.PointZFeature;

import java.util.List;

/**
 * ClassName:ConversionPointZFeatures
 * Function: transition of coordinate system for PointZ features
 **/
public class ConversionPointZFeatures extends ConversionCoord {
    public ConversionPointZFeatures(String srs1,String srs2) throws uGEonException {
        super(srs1,srs2);
    }
    
    @SuppressWarnings("unchecked")
    public void convPointZFeatures(List features){
        
        if (conv == null) {
            return;
        }
        if (features == null) {
            return;
        }
        
        // Each element must be a PointZFeature or the cast throws. The geometry is converted
        // before the Ap pair.
        for(int i = 0; i < features.size(); i ++) {
            PointZFeature feature = (PointZFeature)features.get(i);
            this.convGeoemtry(feature.getGeometry());
            this.convApCoord(feature);        }
    }
    
    public void convApCoord(PointZFeature feature) {
        DPoint srcPoint = new DPoint(); 
        
        // Both values are needed to form a point, so a feature missing either keeps its pair
        // unchanged. conv is not checked here; convPointZFeatures does that before calling.
        if(feature.getApX() == null || feature.getApY() == null)
            return;
        srcPoint.x = feature.getApX().doubleValue();
        srcPoint.y = feature.getApY().doubleValue();
        
        DPoint dstPoint = conv.Conv(srcPoint);
        
        feature.setApX(dstPoint.x);
        feature.setApY(dstPoint.y);
        
    }
    
}
