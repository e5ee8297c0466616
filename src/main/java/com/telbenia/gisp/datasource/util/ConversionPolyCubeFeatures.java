/*
 * Converts the geometry of each PolyCubeFeature in a list from the source to the destination
 * reference system. A null list or an absent conversion leaves everything unchanged.
 */
package com.telbenia.gisp.datasource.util;

import com.telbenia.common.uGEonException;
import com.telbenia.gisp.feature.PolyCubeFeature;

import java.util.List;

/**
 * ClassName:ConversionPolyCubeFeatures
 * Function: transition of coordinate system for PolyCube features
 **/
public class ConversionPolyCubeFeatures extends ConversionCoord{
    public ConversionPolyCubeFeatures(String srs1,String srs2) throws uGEonException {
        super(srs1,srs2);
    }
    
    @SuppressWarnings("unchecked")
    public void convPolyCubeFeatures(List features){
        if (conv == null) {
            return;
        }
        if (features == null) {
            return;
        }
      
        for(int i = 0; i < features.size(); i ++) {
            // Every element must be a PolyCubeFeature; any other type makes this cast throw.
            PolyCubeFeature feature = (PolyCubeFeature)features.get(i);
            this.convGeoemtry(feature.getGeometry());
        }
       
    }
    
}
