/*
 * Reads the common settings of one named layer from the configuration through XPath queries that
 * select the Layer element by its name attribute, and fills in defaults where attributes are
 * absent. The constructor runs init, which reads the attributes and then calls initExculdeRegion
 * to parse the GML children of each ExcludeRegion into GeoACInfo entries tagged with the layer's
 * resolved SRS. Subclass constructors call this constructor first and then read their own fields
 * through the same config and sName. The getters expose the results, and isScaleIn tests a scale
 * against the configured inclusive range.
 */
package com.telbenia.common.cfg.objectserver.layer;

import com.telbenia.common.cfg.core.Config;
import com.telbenia.common.cfg.core.ConfigException;
import com.telbenia.common.util.w3cDomParser;
import com.telbenia.giscore.io.GMLReader;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LayerInfo {
  protected Config config;
  protected String sName;
  protected String sDataSource = null;
  protected String sDBName = "default"; //for layer info in db,if not defined,use default.
  
  protected String sGeomType = null;
  protected String sRealName = null;
  protected String sSrs = null;
  protected String sAlign = null;
  
  /**
   * Together these defaults leave the range unbounded, from 0 up to Double.MAX_VALUE, so isScaleIn
   * accepts any non-negative scale unless attributes narrow it.
   */
  protected double dMinScale = 0.0;
  protected double dMaxScale = Double.MAX_VALUE;
  
  /**
   * Stays null when no ExcludeRegion node list comes back; getGeoACInfoSize and getGeoACInfo treat
   * null as an empty list.
   */
  protected List geoACs = null;
  
  public LayerInfo(Config config,String sName, String defaultSrs) throws ConfigException{
    this.config = config;
    this.sName = sName;
    init(defaultSrs);
  }
  
  private void init(String defaultSrs) throws ConfigException
  {
    try{
      this.sDataSource = this.config.getString("//ObjectServer/DataSchema/Layer[@name='" + sName + "']/@datasource");
      // This assignment replaces the field's initial value, so the null check below is what
      // restores "default" when the attribute is absent.
      this.sDBName = this.config.getString("//ObjectServer/DataSchema/Layer[@name='" + sName + "']/@dbname");
      if(this.sDBName == null)
        sDBName = "default";
      this.sGeomType = this.config.getString("//ObjectServer/DataSchema/Layer[@name='" + sName + "']/@geomtype");
      this.sRealName = this.config.getString("//ObjectServer/DataSchema/Layer[@name='" + sName + "']/@realName");

      this.sSrs = this.config.getString("//ObjectServer/DataSchema/Layer[@name='" + sName + "']/@srs");
      this.sAlign = this.config.getString("//ObjectServer/DataSchema/Layer[@name='" + sName + "']/@align");
      if(sAlign == null)
        sAlign = "SouthToNorth";
      
      // The SRS falls back to the caller's default here, before initExculdeRegion runs, because
      // every region is stamped with sSrs.
      if(this.sSrs == null)
        this.sSrs = defaultSrs;
      String tmpScale = null;
      tmpScale = this.config.getString("//ObjectServer/DataSchema/Layer[@name='" + sName + "']/@MinScaleDenominator");
      // Example: MinScaleDenominator="1000" gives dMinScale 1000.0; a non-numeric value throws
      // NumberFormatException, which the catch below turns into a ConfigException.
      if(tmpScale != null)
        dMinScale = Double.parseDouble(tmpScale);
      tmpScale = this.config.getString("//ObjectServer/DataSchema/Layer[@name='" + sName + "']/@MaxScaleDenominator");
      if(tmpScale != null)
        dMaxScale = Double.parseDouble(tmpScale);
      
      initExculdeRegion();
    }catch(Exception e)
    {
      // Any failure, parse errors included, aborts construction of the layer with a
      // ConfigException.
      throw new ConfigException(e.getMessage(), e);
    }
  }
  
  
  
  /**
   * Each ExcludeRegion may hold several element children, and each element child becomes its own
   * GeoACInfo sharing that region's operator attribute.
   */
  protected void initExculdeRegion() throws ConfigException
  {
    try{
      NodeList nodeList = config.getNodeList("//ObjectServer/DataSchema/Layer[@name='" + sName + "']/ExcludeRegion");
      if(nodeList == null)
        return;
      
      this.geoACs = new ArrayList();
      // If any region fails to parse, the whole loop stops: entries added before the failure stay
      // in geoACs and later ones are dropped, with no error reported.
      for(int i = 0; i < nodeList.getLength(); i ++)
      {
        Node node = nodeList.item(i);
        // Per DOM, getAttribute gives an empty string rather than null when operator is absent.
        String sOperator = ((Element)node).getAttribute("operator");
        NodeList gmlNodeList = node.getChildNodes();
        for(int j = 0; j < gmlNodeList.getLength(); j ++)
        {
          Node gmlNode = gmlNodeList.item(j);
          // Text and comment nodes between the GML elements are skipped, so whitespace in the XML
          // creates no entries.
          if(gmlNode.getNodeType() != Element.ELEMENT_NODE)
            continue;
          // The element is serialised back to text because GMLReader parses strings; a new reader
          // and GeometryFactory are made for each geometry.
          String sGML= w3cDomParser.convertElementToString((Element)gmlNode);
          GMLReader reader = new GMLReader();
          com.vividsolutions.jts.geom.Geometry geom = reader.read(sGML, new GeometryFactory());
          GeoACInfo geoACInfo = new GeoACInfo(this.sSrs, sOperator, geom);
          geoACs.add(geoACInfo);
        }
      }
    }catch(Exception e)
    {
      // exclude regions are optional; parse errors are ignored
    }
  }
  
  public int getGeoACInfoSize()
  {
    int size = 0;
    if(this.geoACs != null)
      size = this.geoACs.size();
    return size;
  }
  
  public GeoACInfo getGeoACInfo(int pos)
  {
    // Only the upper bound is checked, so a negative pos reaches List.get and throws
    // IndexOutOfBoundsException.
    if(this.geoACs != null && pos < this.geoACs.size())
      return (GeoACInfo)this.geoACs.get(pos);
    else
      return null;
  }
  
  public String getAlign()
  {
    return this.sAlign;
    
  }
  
  public String getLayerName()
  {
    return this.sName;
  }
  public String getDBName(){
	  return sDBName;
  }
  
  public String getLayerRealName(){
	  return this.sRealName;
  }
  
  public String getDataSource()
  {
    return this.sDataSource;
  }
  public String getGeomType()
  {
    return this.sGeomType;
  }
  
  public String getSrs()
  {
    return this.sSrs;
  }
  
  public double getMinScaleDenominator()
  {
    return this.dMinScale;
  }
  
  public double getMaxScaleDenominator()
  {
    return this.dMaxScale;
  }
  
  /**
   * Both bounds are inclusive: with min 1000 and max 50000, the values 1000 and 50000 return true,
   * while 999 and 50001 return false.
   */
  public boolean isScaleIn(double dRealScale)
  {
    if(dRealScale < this.dMinScale)
      return false;
    if(dRealScale > this.dMaxScale)
      return false;
    return true;
  }
  
}
