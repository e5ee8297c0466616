/*
 * Holds a line's three style options, keyed and defaulted by the two rows of
 * StaticUtil.LINE_STYLE.
 */
package com.telbenia.gisp.heatmap.data;

import com.telbenia.gisp.heatmap.util.DataProperties;
import com.telbenia.gisp.heatmap.util.PropertiesUtil;
import com.telbenia.gisp.heatmap.util.StaticUtil;

public class LineStringStyle
  extends DataTablesStyle
{
  /**
   * Writes the arguments in order to the first three keys of getOptionKeys.
   */
  public void setStyle(String strokeColor, String strokeOpacity, String strokeWidth)
  {
    String[] optionKeys = getOptionKeys();
    String[] options = { strokeColor, strokeOpacity, strokeWidth };
    for (int i = 0; i < options.length; i++) {
      set(optionKeys[i], options[i]);
    }
  }
  
  /**
   * Returns patterns from heatmap.properties in setStyle's argument order: colour, opacity,
   * number.
   */
  public static String[] getPatternStr()
  {
    DataProperties pp = PropertiesUtil.getProperties("heatmap.properties");
    return new String[] { pp.getProperty("COLOR_PATTERN"), pp.getProperty("OPACITY_PATTERN"), pp.getProperty("NUMBER_PATTERN") };
  }
  
  @Override
  protected String[] getOptionKeys()
  {
    return StaticUtil.LINE_STYLE[0];
  }
  
  @Override
  protected String[] getDefaultOptions()
  {
    return StaticUtil.LINE_STYLE[1];
  }
}
