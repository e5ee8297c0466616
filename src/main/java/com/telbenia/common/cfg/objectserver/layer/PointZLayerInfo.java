/*
 * Reads, after the base layer settings, the column names this layer needs: id, AP_X, AP_Y, AP_Z,
 * FIELD_L, FIELD_W, FIELD_H and MAXFILE. Each name comes from the text of a field element selected
 * by its type attribute, and the getters return these strings as read.
 */
package com.telbenia.common.cfg.objectserver.layer;

import com.telbenia.common.cfg.core.Config;
import com.telbenia.common.cfg.core.ConfigException;

public class PointZLayerInfo extends LayerInfo {
	public PointZLayerInfo(Config config,String sName, String defatulSrs) throws ConfigException{
		// Field initializers, including those declared at the bottom of the class, run after the
		// super constructor returns and before this call, so the values init stores are not reset
		// to null.
		super(config,sName,defatulSrs);
		init();
	}
	private void init() throws ConfigException
	{
		try{
			this.sId = this.config.getString("//ObjectServer/DataSchema/Layer[@name='" + sName + "']/field[@type='"
					+ "ID" + "']/text()");
			// The type strings looked up in the config differ from the Java field names; the
			// config must use AP_X, AP_Y, AP_Z, FIELD_L, FIELD_W and FIELD_H.
			this.ApXField = this.config.getString("//ObjectServer/DataSchema/Layer[@name='" + sName + "']/field[@type='"
					+ "AP_X" + "']/text()");
			this.ApYField = this.config.getString("//ObjectServer/DataSchema/Layer[@name='" + sName + "']/field[@type='"
					+ "AP_Y" + "']/text()");
			this.ApZField = this.config.getString("//ObjectServer/DataSchema/Layer[@name='" + sName + "']/field[@type='"
					+ "AP_Z" + "']/text()");
			this.LField = this.config.getString("//ObjectServer/DataSchema/Layer[@name='" + sName + "']/field[@type='"
					+ "FIELD_L" + "']/text()");
			this.WField = this.config.getString("//ObjectServer/DataSchema/Layer[@name='" + sName + "']/field[@type='"
					+ "FIELD_W" + "']/text()");
			this.HField = this.config.getString("//ObjectServer/DataSchema/Layer[@name='" + sName + "']/field[@type='"
					+ "FIELD_H" + "']/text()");			 
		    // The config type is MAXFILE, and its value is returned by getMaxFeield.
		    this.maxField = this.config.getString("//ObjectServer/DataSchema/Layer[@name='" + sName + "']/field[@type='"
		          + "MAXFILE" + "']/text()");
		}catch(Exception e)
		{
			// Any lookup failure aborts construction with a ConfigException.
			throw new ConfigException(e.getMessage(), e);
		}
		
	}
	
	public String getIdField()
	{
		return this.sId;
	}
	
	public String getApXField()
	{
		return this.ApXField;
	}
	public String getApYField()
	{
		return this.ApYField;
	}
	public String getApZField()
	{
		return this.ApZField;
	}
	public String getLField()
	{
		return this.LField;
	}
	public String getWField()
	{
		return this.WField;
	}
	public String getHField()
	{
		return this.HField;
	}
	
	public String getMaxFeield(){
    return this.maxField;
  }
	
	 protected String sId = null;
	 
	 protected String ApXField = null;
	 protected String ApYField = null;
	 protected String ApZField = null;
	 protected String LField = null;
	 protected String WField = null;
	 protected String HField = null;

   protected String maxField = null;
}
