/*
 * Serves tiles for a layer whose tile index lives in the shared FeatureContainer. The TmsReqInfo
 * query moves the request envelope into the layer's SRS, picks a level for this layer, asks the
 * container for the tiles under the envelope, and then moves the tile envelopes back into the
 * request's SRS. Lookup by grid index returns no tile for this layer type.
 */
package com.telbenia.gisp.datasource.tile;

import com.telbenia.common.cfg.objectserver.layer.LayerInfo;
import com.telbenia.common.uGEonException;
import com.telbenia.gisp.datasource.FeatureContainer;
import com.telbenia.gisp.feature.TileFeature;
import com.vividsolutions.jts.geom.Envelope;

import java.util.List;

/**
 * @brief A class for tile map layers.
 */
public class ShpIndexTileLayer extends TileLayer
{
	public ShpIndexTileLayer(LayerInfo layer)
	{
		super(layer);
	}
	
	public TileFeature queryByIndex(int level, int x, int y) throws uGEonException
	{
		return null;
	}

	public List queryByEnvelope(int level, Envelope env) throws uGEonException
	{
		FeatureContainer fc = FeatureContainer.getInstance();
		// The tile lookup itself is done by FeatureContainer, keyed by level and this layer's
		// LayerInfo.
		List featureList = fc.getTiles(level, this.layerInfo, env);
		
		return featureList;
	}
	
	public List queryByEnvelope(TmsReqInfo reqInfo) throws uGEonException
	{
		// This call stores the request's SRS in srcSrs, and the convCoord(tileList) call below
		// reads it, so the two calls must keep this order.
		convCoord( reqInfo );
		
		int level = reqInfo.getProperLevel( this.layerInfo );
		Envelope env = reqInfo.getEnvelope();
		List tileList = queryByEnvelope( level, env );
		
		convCoord( tileList );
		
		return tileList;
	}
	
	public Envelope getFirstTileEnvelope(int iLevel) throws uGEonException
	{
		FeatureContainer fc = FeatureContainer.getInstance();
		TileFeature tile = fc.getFirstTile(iLevel, this.layerInfo);
		
		// The envelope is taken from the container's first tile for the level.
		return tile.getEnvolpe();
	}	
}
