/*
 * Maps a layer configuration to the GeoLayer subclass for its data source name, compared ignoring
 * case, so shp and SHP both produce a ShpLayer. A name outside the six listed throws
 * uGEonException with code 1101 naming that source.
 */
package com.telbenia.gisp.datasource;

import com.telbenia.common.cfg.objectserver.BaseConfig;
import com.telbenia.common.cfg.objectserver.ConfigManager;
import com.telbenia.common.cfg.objectserver.layer.LayerInfo;
import com.telbenia.common.uGEonException;

public class LayerFactory {
    public static GeoLayer createLayer(LayerInfo layer) throws uGEonException {
        String sDataSource = layer.getDataSource();
        BaseConfig conf = null;
        try {
            // A failure to load the base configuration only prints the stack trace, so layer
            // creation goes on either way.
            conf = ConfigManager.getInstance().getBaseConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (sDataSource.compareToIgnoreCase("SHP") == 0) {
            return new ShpLayer(layer);
        } else if (sDataSource.compareToIgnoreCase("Kairos") == 0) {
            return new KairosLayer(layer);
        } else if (sDataSource.compareToIgnoreCase("Altibase") == 0) {
            return new AltibaseLayer(layer);
        } else if (sDataSource.compareToIgnoreCase("SDE") == 0) {
            return new SDELayer(layer);
        } else if (sDataSource.compareToIgnoreCase("SDO") == 0) {
            return new SDOLayer(layer);
        }else if (sDataSource.compareToIgnoreCase("uGEon") == 0) {
        	return new uGEonLayer(layer); 
        } else {
            throw new uGEonException("1101", "DataSource of " + sDataSource
                    + " is not defined!!!");
        }
    }
}
