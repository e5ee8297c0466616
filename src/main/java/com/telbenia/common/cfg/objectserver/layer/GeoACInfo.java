/*
 * Holds one exclusion region read from layer configuration: a JTS geometry, the operator string
 * that came with it, and the spatial reference it was tagged with.
 */
package com.telbenia.common.cfg.objectserver.layer;

import com.vividsolutions.jts.geom.Geometry;

public class GeoACInfo {
  protected String sOperator = null;
  protected String defaultSrs = null;
  protected Geometry geoAC = null;
  
  public GeoACInfo() {
    
  }
  public GeoACInfo(String srs, String operator, Geometry ac) {
    this.defaultSrs = srs;
    this.sOperator = operator;
    this.geoAC = ac;
  }
  
  public String getOperator() {
    return sOperator;
  }
  public String getSrs() {
    return defaultSrs;
  }
  public Geometry getACGeometry() {
    // Returns a clone, so callers can change the geometry without altering the stored region; an
    // instance built with the no-argument constructor has no geometry, and calling this on it
    // throws NullPointerException.
    return (Geometry)geoAC.clone();
  }
}
