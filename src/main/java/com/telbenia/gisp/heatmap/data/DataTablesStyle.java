/*
 * Stores style options as string entries of a JSONObject, seeded with defaults and then
 * overwritten by key.
 */
package com.telbenia.gisp.heatmap.data;

import org.json.simple.JSONObject;

public class DataTablesStyle
{
  protected JSONObject style_options = new JSONObject();
  
  /**
   * Calls the overridable getters before any subclass field is set up; this works because the
   * shown subclasses return arrays read statically from StaticUtil. Keys and defaults pair by
   * index.
   */
  public DataTablesStyle()
  {
    String[] optionKeys = getOptionKeys();
    String[] defaultOptions = getDefaultOptions();
    for (int i = 0; i < optionKeys.length; i++) {
      this.style_options.put(optionKeys[i], defaultOptions[i]);
    }
  }
  
  public String get(String key)
  {
    return (String)this.style_options.get(key);
  }
  
  /**
   * Returns the live object, so any change made through it alters this style.
   */
  public JSONObject get()
  {
    return this.style_options;
  }
  
  public void set(String key, String value)
  {
    this.style_options.put(key, value);
  }
  
  /**
   * Copies only the keys this style knows. Values are cast to String, so a non-string value throws
   * ClassCastException.
   */
  public void set(JSONObject options)
  {
    String[] optionKeys = getOptionKeys();
    for (int i = 0; i < optionKeys.length; i++) {
      if (options.containsKey(optionKeys[i])) {
        String value = (String)options.get(optionKeys[i]);
        set(optionKeys[i], value);
      }
    }
  }
  
  protected String[] getDefaultOptions()
  {
    return null;
  }
  
  protected String[] getOptionKeys()
  {
    return null;
  }
}
