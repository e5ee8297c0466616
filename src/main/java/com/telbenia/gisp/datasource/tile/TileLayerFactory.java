/*
 * Picks a TileLayer class from the data source type named in a layer's configuration.
 */
package com.telbenia.gisp.datasource.tile;

import com.telbenia.common.cfg.objectserver.BaseConfig;
import com.telbenia.common.cfg.objectserver.ConfigManager;
import com.telbenia.common.cfg.objectserver.layer.LayerInfo;
import com.telbenia.common.uGEonException;

public class TileLayerFactory {
	
	public static TileLayer createLayer(LayerInfo layer) throws uGEonException
	{
		String sDataSource = layer.getDataSource();		
		BaseConfig conf = null;		
		try {			
			// A failure to read the config is only printed; the layer is still created.
			conf = ConfigManager.getInstance().getBaseConfig();		
		} catch(Exception ex) {
			ex.printStackTrace();		
		}		
		
		// Type names are compared ignoring case: "SHP" gives a ShpIndexTileLayer, "tilemap",
		// "pyramid" and "Arctilemap" give a TileMapLayer, and any other name ends in error "1101".
		if(sDataSource.compareToIgnoreCase("SHP") == 0)
		{
			return new ShpIndexTileLayer(layer);
		}
		else if(sDataSource.compareToIgnoreCase("tilemap") == 0
				|| sDataSource.compareToIgnoreCase("pyramid") == 0
				|| sDataSource.compareToIgnoreCase("Arctilemap") == 0				
				)
		{
			return new TileMapLayer(layer);
		}	
		else
			throw new uGEonException("1101","DBType of " + sDataSource + " is not defined!!!");
	}
}
