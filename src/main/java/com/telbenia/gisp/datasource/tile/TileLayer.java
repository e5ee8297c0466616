/*
 * Base for a map layer that answers tile queries by grid index or by envelope. It keeps the
 * layer's LayerInfo and the SRS of the last request. Coordinates are converted in two steps that
 * must come in order: convCoord(reqInfo) stores the request's SRS and converts the request
 * envelope into the layer's SRS, and convCoord(List) later converts the tile envelopes from the
 * layer's SRS back into that stored SRS.
 */
package com.telbenia.gisp.datasource.tile;

import com.telbenia.common.cfg.objectserver.layer.LayerInfo;
import com.telbenia.common.uGEonException;
import com.telbenia.gisp.datasource.util.ConversionSimpleFeatures;
import com.telbenia.gisp.feature.TileFeature;
import com.vividsolutions.jts.geom.Envelope;

import java.util.List;

/**
 * @brief An abstract class for map layers.
 */
public abstract class TileLayer
{
	protected LayerInfo layerInfo;
	/**
	 * Set by each convCoord(reqInfo) call and read by convCoord(List), so it carries state from
	 * one call to the next on the same layer.
	 */
	protected String srcSrs = null;
	
	public TileLayer(LayerInfo layerInfo)
	{
		this.layerInfo = layerInfo;
	}
	
	public LayerInfo getLayerInfo()
	{
		return this.layerInfo;
	}
	
	public abstract TileFeature queryByIndex(int level, int x, int y) throws uGEonException;
	
	public abstract List queryByEnvelope(int level, Envelope env) throws uGEonException;
	
	public abstract List queryByEnvelope(TmsReqInfo reqInfo) throws uGEonException;
	
	public abstract Envelope getFirstTileEnvelope(int level) throws uGEonException;
	
	public void setSrcSrs(String srcSrs) throws uGEonException
	{
		this.srcSrs = srcSrs;
	}
	
	protected void convCoord(TmsReqInfo reqInfo) throws uGEonException
	{
		// srcSrs is overwritten even when no conversion follows, so a request without an SRS
		// clears the previous one.
		srcSrs = reqInfo.getSrsName();
		
		// Nothing is converted when either SRS is missing or the two match ignoring case.
		if(srcSrs == null || layerInfo.getSrs() == null ) return;
		if(layerInfo.getSrs().compareToIgnoreCase(srcSrs) == 0) return;
		
		ConversionSimpleFeatures conv = new ConversionSimpleFeatures(srcSrs, layerInfo.getSrs());
		
		conv.convEnvelope(reqInfo.getEnvelope());
	}
	
	protected void convCoord(List tileFeatures) throws uGEonException
	{
		if(srcSrs == null || layerInfo.getSrs() == null ) return;
		if(layerInfo.getSrs().compareToIgnoreCase(srcSrs) == 0) return;
		
		// Source and target are the reverse of the request-side conversion: from the layer's SRS
		// back to the request's.
		ConversionSimpleFeatures conv = new ConversionSimpleFeatures(layerInfo.getSrs(), srcSrs);
		TileFeature tile = null;
		
		for(int i = 0; i < tileFeatures.size(); i++){
			tile = (TileFeature)tileFeatures.get(i);
			conv.convEnvelope(tile.getEnvolpe());
		}
	}
}
