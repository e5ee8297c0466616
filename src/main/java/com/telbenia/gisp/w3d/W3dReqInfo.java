/*
 * Carries one 3D request's envelope, scale, spatial reference name and level, where null or -1
 * means unset. clone gives each caller its own Envelope, so its bounds can change without touching
 * this request's. clone needs the envelope to be set.
 */
package com.telbenia.gisp.w3d;

import com.vividsolutions.jts.geom.Envelope;

public class W3dReqInfo {
  private Envelope reqEnv = null;
  private double mapScale = -1;
  private String srsName = null;
  private int level = -1;

  public W3dReqInfo() {
  }

  public void setEnvelope(Envelope env){
    this.reqEnv = env;
  }

  public Envelope getEnvelope(){
    return this.reqEnv;
  }

  public void setLevel(int l){
    level = l;
  }

  public void setSrsName(String srs){
    srsName = srs;
  }

  public String getSrsName(){
    return srsName;
  }

  public void setScale(double scale){
    this.mapScale = scale;
  }

  public W3dReqInfo clone(){
    W3dReqInfo clone = new W3dReqInfo();

    // JTS takes the corners as (x1, x2, y1, y2), so the arguments are min X, max X, min Y, max Y.
    // A null envelope throws NullPointerException here.
    Envelope cloneEnv = new Envelope(this.reqEnv.getMinX(),this.reqEnv.getMaxX(),this.reqEnv.getMinY(),this.reqEnv.getMaxY());

    clone.setEnvelope(cloneEnv);
    clone.mapScale = this.mapScale;
    clone.srsName = this.srsName;
    clone.level = this.level;

    return clone;
  }
}
