/*
 * Extends the base layer with tile size, tile format, a URL prefix and a data root for a tiled
 * layer. Tile size comes from tileSize text of the form width,height or, when that is absent, from
 * the TileFormat width and height attributes. The prefix and root are then normalised so they end
 * with a separator.
 */
package com.telbenia.common.cfg.objectserver.layer;

import com.telbenia.common.cfg.core.Config;
import com.telbenia.common.cfg.core.ConfigException;

import java.util.StringTokenizer;

public class TileMapLayerInfo extends LayerInfo {
	protected String sTilePrefixUrl = null;
	protected String sDataRoot = null;
	/**
	 * The value -1 means unset; init replaces both dimensions or fails construction.
	 */
	protected int tileWidth = -1;
	protected int tileHeight = -1;
	protected String sTileFormat = null;
	public TileMapLayerInfo(Config config, String sName, String defatulSrs) throws ConfigException {
		super(config, sName, defatulSrs);
		init();
	}

	private void init() throws ConfigException
	{
		try{
			String sTileSize = this.config.getString("//ObjectServer/DataSchema/Layer[@name='" + sName + "']/tileSize/text()");
			if(sTileSize != null)
			{
				// Example: "256,256" gives a width and height of 256; a value with only one token
				// throws NoSuchElementException, which is wrapped as a ConfigException, and any
				// tokens after the second are ignored.
				StringTokenizer token = new StringTokenizer(sTileSize,",");
				this.tileWidth = Integer.parseInt( token.nextToken());
				this.tileHeight = Integer.parseInt(token.nextToken());
			}else
			{
				this.tileWidth = this.config.getInt("//ObjectServer/DataSchema/Layer[@name='" + sName + "']/TileFormat/@width");
				this.tileHeight = this.config.getInt("//ObjectServer/DataSchema/Layer[@name='" + sName + "']/TileFormat/@height");
				// sTileFormat is set only on this branch, so a layer that has tileSize text
				// reports a null tile format.
				sTileFormat = this.config.getString("//ObjectServer/DataSchema/Layer[@name='" + sName + "']/TileFormat/@format");
			}
			sTilePrefixUrl = this.config.getString("//ObjectServer/DataSchema/Layer[@name='" + sName + "']/urlPrefix/text()");
			// A trailing slash is added so callers can append tile paths directly; for example,
			// "tiles" becomes "tiles/".
			if(!sTilePrefixUrl.endsWith("/"))
				sTilePrefixUrl += "/";
			sDataRoot = this.config.getString("//ObjectServer/DataSchema/Layer[@name='" + sName + "']/dataRoot/text()");
			// Either a slash or a backslash counts as a separator, so a Windows root such as
			// D:\data\ is kept as is; otherwise a forward slash is appended.
			if(!sDataRoot.endsWith("/")&&
					!sDataRoot.endsWith("\\") )
				sDataRoot += "/";
		}catch(Exception e)
		{
			throw new ConfigException(e.getMessage(), e);
		}
	}
	
	public String  getTileFormat()
	{
		return this.sTileFormat;
	}
	public int getTileWidth()
	{
		return this.tileWidth;
	}
	public int getTileHeight()
	{
		return this.tileHeight;
	}
	public String getTilePrefixUrl()
	{
		return this.sTilePrefixUrl;
	}
	public String getDataRoot()
	{
		return this.sDataRoot;
	}
}
