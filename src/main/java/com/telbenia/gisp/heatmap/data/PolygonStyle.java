/*
 * Holds a polygon's five style options, keyed by the first row of StaticUtil.POLYGON_STYLE and
 * seeded with the defaults in its second row.
 */
package com.telbenia.gisp.heatmap.data;

import com.telbenia.gisp.heatmap.util.DataProperties;
import com.telbenia.gisp.heatmap.util.PropertiesUtil;
import com.telbenia.gisp.heatmap.util.StaticUtil;

public class PolygonStyle
  extends DataTablesStyle
{
  /**
   * Writes the five arguments to the keys at positions 0 to 4 of getOptionKeys, so the key row
   * needs at least five entries.
   */
  public void setStyle(String fillColor, String fillOpacity, String strokeColor, String strokeOpacity, String lineWidth)
  {
    String[] optionKeys = getOptionKeys();
    String[] options = { fillColor, fillOpacity, strokeColor, strokeOpacity, lineWidth };
    for (int i = 0; i < options.length; i++) {
      set(optionKeys[i], options[i]);
    }
  }
  
  /**
   * Returns patterns from heatmap.properties in setStyle's argument order: colour and opacity
   * twice, then a number.
   */
  public static String[] getPatternStr()
  {
    DataProperties pp = PropertiesUtil.getProperties("heatmap.properties");
    return new String[] { pp.getProperty("COLOR_PATTERN"), pp.getProperty("OPACITY_PATTERN"), pp.getProperty("COLOR_PATTERN"), pp.getProperty("OPACITY_PATTERN"), pp.getProperty("NUMBER_PATTERN") };
  }
  
  @Override
  protected String[] getOptionKeys()
  {
    return StaticUtil.POLYGON_STYLE[0];
  }
  
  @Override
  protected String[] getDefaultOptions()
  {
    return StaticUtil.POLYGON_STYLE[1];
  }
}
