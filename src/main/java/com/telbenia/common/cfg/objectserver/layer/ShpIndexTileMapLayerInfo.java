/*
 * Extends the tile map settings with the column names for geometry, id, LEVEL and FILENAME, each
 * read from a field element chosen by its type attribute.
 */
package com.telbenia.common.cfg.objectserver.layer;

import com.telbenia.common.cfg.core.Config;
import com.telbenia.common.cfg.core.ConfigException;

public class ShpIndexTileMapLayerInfo extends TileMapLayerInfo {

	protected String sTileLevelField = null;
	protected String sTileFileNameField = null;	
	protected String sGeometry = null;
	protected String sId = null;
	
	public ShpIndexTileMapLayerInfo(Config config,String sName, String defatulSrs) throws ConfigException{
		// The parent's init runs first, so a failure reading tile size, urlPrefix or dataRoot
		// stops construction before any of these columns is read.
		super(config,sName,defatulSrs);
		init();
	}
	
	private void init() throws ConfigException
	{
		try{
			
			this.sGeometry = this.config.getString("//ObjectServer/DataSchema/Layer[@name='" + sName + "']/field[@type='"
					+ "GEOMETRY" + "']/text()");
			this.sId = this.config.getString("//ObjectServer/DataSchema/Layer[@name='" + sName + "']/field[@type='"
					+ "ID" + "']/text()");
			// LEVEL and FILENAME are the config types behind getTileLevelField and
			// getTileFileNameField.
			this.sTileLevelField = this.config.getString("//ObjectServer/DataSchema/Layer[@name='" + sName + "']/field[@type='"
					+ "LEVEL" + "']/text()");
			this.sTileFileNameField = this.config.getString("//ObjectServer/DataSchema/Layer[@name='" + sName + "']/field[@type='"
					+ "FILENAME" + "']/text()");

		}catch(Exception e)
		{
			throw new ConfigException(e.getMessage(), e);
		}
	}
	public String getTileLevelField()
	{
		return this.sTileLevelField;
	}
	
	public String getTileFileNameField()
	{
		return this.sTileFileNameField;
	}
	public String getIdField()
	{
		return this.sId;
	}
	
	public String getGeometryField()
	{
		return this.sGeometry;
	}
}
