/*
 * Reads, after the base layer settings, the id, text, HEIGHT and MAXFILE column names and a list
 * of texture entries. Each texture element contributes a pair: its node attribute, and a file
 * attribute found by a second query that matches that node value. getTextureCount and
 * getTextureInfo expose the list by index.
 */
package com.telbenia.common.cfg.objectserver.layer;

import com.telbenia.common.cfg.core.Config;
import com.telbenia.common.cfg.core.ConfigException;

import java.util.ArrayList;
import java.util.List;

public class PolygonCubeLayerInfo extends LayerInfo {

  protected String sId = null;
  protected String heightField = null;
  protected String textField = null;
  protected String maxField = null;
  /**
   * Holds String[2] entries of the form {node, file}; it is null when no texture nodes are
   * configured.
   */
  protected List textureInfos = null;

  public PolygonCubeLayerInfo(Config config, String sName, String defatulSrs) throws ConfigException
  {
    super(config,sName, defatulSrs);
    init();
  }
  
  private void init() throws ConfigException
  {
    try{
        this.sId = this.config.getString("//ObjectServer/DataSchema/Layer[@name='" + sName + "']/field[@type='" +
                "ID" + "']/text()");

         this.textField = this.config.getString("//ObjectServer/DataSchema/Layer[@name='" + sName + "']/field[@type='"
                 + "TEXT" + "']/text()");
          this.heightField  = this.config.getString("//ObjectServer/DataSchema/Layer[@name='" + sName + "']/field[@type='"
                  + "HEIGHT" + "']/text()");

          this.maxField = this.config.getString("//ObjectServer/DataSchema/Layer[@name='" + sName + "']/field[@type='"
                          + "MAXFILE" + "']/text()");

         String[] nodes = this.config.getStringArray("//ObjectServer/DataSchema/Layer[@name='"+
           this.sName+"']/texture/@node");
         // A null or empty node array leaves textureInfos null, which getTextureCount reports as
         // 0.
         if(nodes != null && nodes.length > 0)
         {
           this.textureInfos = new ArrayList();
           for(int i = 0 ; i < nodes.length ; i ++)
           {
             String[] nodeInfo = new String[2];
             nodeInfo[0] = nodes[i];
             // Example: <texture node="roof" file="roof.jpg"/> yields {"roof", "roof.jpg"}; two
             // texture elements with the same node value both get the file returned by this same
             // query.
             nodeInfo[1] = this.config.getString("//ObjectServer/DataSchema/Layer[@name='"+
                    this.sName+"']/texture[@node='"+nodes[i]+"']/@file");
             this.textureInfos.add(nodeInfo);
           }
         }
    }
    catch(Exception e)
    {
         throw new ConfigException(e.getMessage(), e);
    }
  }
  public String getIdField()
	{
		return this.sId;
	}

  public String getTextField(){
    return this.textField;
  }


  public String getHeightField()
  {
    return this.heightField;
  }

  public String getMaxFeield(){
    return this.maxField;
  }

  public int getTextureCount(){
    if(textureInfos == null) return 0;
    return this.textureInfos.size();
  }

  public String[] getTextureInfo(int nIndex){
    // Only the upper bound is checked; the stored array itself is returned, so writing to it
    // changes the layer's data.
    if(this.textureInfos != null && nIndex < this.textureInfos.size() )
      return (String[])this.textureInfos.get(nIndex);
    else
      return null;
  }
}
