/*
 * Holds a point marker's three style options, keyed and defaulted by the two rows of
 * StaticUtil.MARKER_STYLE.
 */
package com.telbenia.gisp.heatmap.data;

import com.telbenia.gisp.heatmap.util.DataProperties;
import com.telbenia.gisp.heatmap.util.PropertiesUtil;
import com.telbenia.gisp.heatmap.util.StaticUtil;

public class MarkerStyle
  extends DataTablesStyle
{
  /**
   * Writes the arguments in order to the first three keys of getOptionKeys.
   */
  public void setStyle(String iconUrl, String width, String height)
  {
    String[] optionKeys = getOptionKeys();
    String[] options = { iconUrl, width, height };
    for (int i = 0; i < options.length; i++) {
      set(optionKeys[i], options[i]);
    }
  }
  
  /**
   * Returns patterns in setStyle's argument order: a URL pattern, then a number pattern for each
   * size.
   */
  public static String[] getPatternStr()
  {
    DataProperties pp = PropertiesUtil.getProperties("heatmap.properties");
    return new String[] { pp.getProperty("URL_PATTERN"), pp.getProperty("NUMBER_PATTERN"), pp.getProperty("NUMBER_PATTERN") };
  }
  
  @Override
  protected String[] getOptionKeys()
  {
    return StaticUtil.MARKER_STYLE[0];
  }
  
  @Override
  protected String[] getDefaultOptions()
  {
    return StaticUtil.MARKER_STYLE[1];
  }
}
