/*
 * Chooses which LayerInfo subclass to build for a named layer from its geomtype and datasource
 * attributes, and returns null when no class fits or construction fails.
 */
package com.telbenia.common.cfg.objectserver.layer;

import com.telbenia.common.cfg.core.Config;

public class LayerInfoFactory {
	public static LayerInfo createLayerInfo(Config config,String layerName,String defatulSrs)
	{
		try{
		// Both attributes are needed: if either lookup yields null, the compareToIgnoreCase call
		// below throws, the catch prints the trace, and the method returns null.
		String sGeomType = config.getString("//ObjectServer/DataSchema/Layer[@name='" + layerName + "']/@geomtype");
		String sDatasource = config.getString("//ObjectServer/DataSchema/Layer[@name='" + layerName + "']/@datasource");
		
		if(sGeomType.compareToIgnoreCase("RASTER") == 0)
		{
			// Order matters here: shp, tilemap and pyramid are matched exactly, ignoring case, and
			// only then is any value ending in lowercase tilemap, such as "wmtstilemap", sent to
			// TileMapLayerInfo.
			if(sDatasource.compareToIgnoreCase("shp") == 0)
				return new ShpIndexTileMapLayerInfo(config,layerName,defatulSrs);
			else if(sDatasource.compareToIgnoreCase("tilemap") == 0)
				return new TileMapLayerInfo(config,layerName,defatulSrs);
			else if(sDatasource.compareToIgnoreCase("pyramid") == 0)
				return new PyramidTileMapLayerInfo(config,layerName,defatulSrs);
			else if(sDatasource.endsWith("tilemap"))
			    return new TileMapLayerInfo(config,layerName,defatulSrs);
			else
				return null;
		}else if(sGeomType.compareToIgnoreCase("DEM") == 0)
		{
			if(sDatasource.compareToIgnoreCase("pyramid") == 0)
				return new PyramidTileMapLayerInfo(config,layerName,defatulSrs);
			else
				return null;
		}
        else if(sGeomType.compareToIgnoreCase("POLYGONCUBE") == 0 )
            return new PolygonCubeLayerInfo(config,layerName,defatulSrs);
		else if(sGeomType.compareToIgnoreCase("POINTZ") == 0 )
			return new	PointZLayerInfo(config,layerName,defatulSrs);
		else
			return new Object2DLayerInfo(config,layerName,defatulSrs);
		}catch(Exception e)
		{
			// A ConfigException from a constructor is swallowed here, so callers see only a null
			// result.
			e.printStackTrace();
		}
		return null;
	}
}
