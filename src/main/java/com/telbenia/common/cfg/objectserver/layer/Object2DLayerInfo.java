/*
 * Extends the base layer settings with the column names for geometry, symbol code, label text and
 * id, plus a numeric multiply factor, all read once at construction.
 */
package com.telbenia.common.cfg.objectserver.layer;

import com.telbenia.common.cfg.core.Config;
import com.telbenia.common.cfg.core.ConfigException;

public class Object2DLayerInfo extends LayerInfo {
	protected String sGeometry = null;
	protected String sSymbolCode = null;
	protected String sText = null;
	protected String sId = null;
    protected double multiply;
	
	public Object2DLayerInfo(Config config,String sName, String defatulSrs) throws ConfigException{
		// The base constructor runs first, so config and sName are already set when init builds
		// its queries.
		super(config,sName,defatulSrs);
		init();
	}
	
	private void init() throws ConfigException
	{
		try{

            // The float from getFloat widens to double; any exception thrown while reading becomes
            // a ConfigException that aborts construction.
            this.multiply = this.config.getFloat("//ObjectServer/DataSchema/Layer[@name='" + sName + "']/@multiply");
      
			// Each column is picked by the field element's type attribute, and the element's text
			// is the column name; for example, <field type="GEOMETRY">the_geom</field> gives
			// the_geom.
			this.sGeometry = this.config.getString("//ObjectServer/DataSchema/Layer[@name='" + sName + "']/field[@type='"
					+ "GEOMETRY" + "']/text()");
			this.sSymbolCode = this.config.getString("//ObjectServer/DataSchema/Layer[@name='" + sName + "']/field[@type='"
					+ "SYMBOL" + "']/text()");
			this.sText = this.config.getString("//ObjectServer/DataSchema/Layer[@name='" + sName + "']/field[@type='"
					+ "TEXT" + "']/text()");
			this.sId = this.config.getString("//ObjectServer/DataSchema/Layer[@name='" + sName + "']/field[@type='"
					+ "ID" + "']/text()");

		}catch(Exception e)
		{
			throw new ConfigException(e.getMessage(), e);
		}
	}
	
	public String getSymbolCodeField()
	{
		return this.sSymbolCode;
	}
	
	public String getTextField()
	{
		return this.sText;
	}
	public String getIdField()
	{
		return this.sId;
	}
	
	public String getGeometryField()
	{
		return this.sGeometry;
	}

    public double getMultiply(){
      return this.multiply;
    }
}
