/*
 * Adds a bounding box, a level range and a tile format to the tile map settings. The
 * TileMapLayerInfo constructor and its init run first; this init then reads BoundingBox, Level and
 * TileFormat from the same Layer element.
 */
package com.telbenia.common.cfg.objectserver.layer;

import com.telbenia.common.cfg.core.Config;
import com.telbenia.common.cfg.core.ConfigException;

public class PyramidTileMapLayerInfo extends TileMapLayerInfo {
	protected double minx,miny,maxx,maxy;
	protected int minLevel = -1;
	protected int maxLevel = -1;
	protected String sFormat = null;
	public PyramidTileMapLayerInfo(Config config, String sName, String defatulSrs) throws ConfigException {
		super(config, sName, defatulSrs);
		init();
	}
	
	private void init() throws ConfigException
	{
		try{
			this.minx = this.config.getDouble("//ObjectServer/DataSchema/Layer[@name='" + sName + "']/BoundingBox/@minx");
			this.miny = this.config.getDouble("//ObjectServer/DataSchema/Layer[@name='" + sName + "']/BoundingBox/@miny");
			this.maxx = this.config.getDouble("//ObjectServer/DataSchema/Layer[@name='" + sName + "']/BoundingBox/@maxx");
			this.maxy = this.config.getDouble("//ObjectServer/DataSchema/Layer[@name='" + sName + "']/BoundingBox/@maxy");
			minLevel = this.config.getInt("//ObjectServer/DataSchema/Layer[@name='" + sName + "']/Level/@min");
			maxLevel = this.config.getInt("//ObjectServer/DataSchema/Layer[@name='" + sName + "']/Level/@max");
			// The parent reads the same TileFormat/@format into sTileFormat only when tileSize
			// text is absent, and without a default; here it is kept separately with a png
			// default, so getTileFormat can be null while getFormat is png.
			sFormat = this.config.getString("//ObjectServer/DataSchema/Layer[@name='" + sName + "']/TileFormat/@format");
			if(sFormat == null)
				sFormat = "png";
		}catch(Exception e)
		{
			throw new ConfigException(e.getMessage(), e);
		}
	}
	public String getFormat()
	{
		return this.sFormat;
	}
	public double getMinX(){return this.minx;}
	public double getMinY(){return this.miny;}
	public double getMaxX(){return this.maxx;}
	public double getMaxY(){return this.maxy;}
	public int getMinLevel(){return this.minLevel;}
	public int getMaxLevel(){return this.maxLevel;}
}
