/*
 * Builds a map from layer name to the feature type of each configured feature layer, then answers
 * lookups from it. getInstance creates the shared instance on its first call, and
 * getInstance(true) builds a new one that reads the configuration again and takes its place.
 */
package com.telbenia.gisp.datasource.util;

import com.telbenia.common.cfg.objectserver.BaseConfig;
import com.telbenia.common.cfg.objectserver.ConfigManager;
import com.telbenia.common.cfg.objectserver.layer.LayerInfo;
import com.telbenia.common.cfg.objectserver.layer.TileMapLayerInfo;
import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;
import com.telbenia.common.uGEonException;
import com.telbenia.gisp.datasource.GeoLayer;
import com.telbenia.gisp.datasource.LayerFactory;

import java.util.HashMap;

import org.opengis.feature.simple.SimpleFeatureType;

public class LayerFiledInfo
{
	private static LayerFiledInfo instance = null;
	/**
	 * Maps layer name to SimpleFeatureType and is filled only by init.
	 */
	private HashMap m_layerFieldInfo = null;
	protected final Logger log = LoggerFactory.getLogger(getClass());
	/**
	 * Every feature layer is built during construction, so an error in any such layer's
	 * configuration fails the whole instance.
	 */
	private LayerFiledInfo() throws uGEonException
	{
		init();
	}
	
	public static LayerFiledInfo getInstance() throws uGEonException
	{
		if(instance == null)
		{
			synchronized (LayerFiledInfo.class)
			{
				if(instance == null)
				{
					instance = new LayerFiledInfo();
				}
			}
		}
		return instance;
	}

	public static LayerFiledInfo getInstance(boolean reload) throws uGEonException
	{
		if(instance == null || reload)
		{
			synchronized (LayerFiledInfo.class)
			{
				if(instance == null || reload)
				{
					// Callers holding the previous instance keep its map; only later getInstance
					// calls see the rebuilt one.
					instance = new LayerFiledInfo();
				}
			}
		}
		return instance;
	}

	private void init() throws uGEonException
	{
		BaseConfig conf= null;	
		m_layerFieldInfo = new HashMap();
		try 
		{
			long startTime = System.currentTimeMillis();

			conf = ConfigManager.getInstance().getBaseConfig();
			int nLayers = conf.getLayerSize();
			for(int i = 0; i<nLayers;i++)
			{

				LayerInfo layerInfo = conf.getLayer(i);
				// Tile layers (RASTER, DEM) hold images, not features; the factory refuses their
				// pyramid and tilemap sources.
				if (layerInfo instanceof TileMapLayerInfo)
					continue;
				GeoLayer geoLayer = LayerFactory.createLayer(layerInfo);
				// A layer that the factory returns as null gets no entry, so getFeatureType
				// answers null for it.
				if (geoLayer != null)
				{
					SimpleFeatureType featrueType = geoLayer.getFeatureType();	
					log.info(layerInfo.getLayerName() + " is created");
					// A later layer with the same name replaces the earlier entry.
					m_layerFieldInfo.put(layerInfo.getLayerName(),featrueType);
				
				}					
			}	
			log.info("LayerFi Query Time = "+ (System.currentTimeMillis()-startTime));
		} 
		catch (Exception e) 
		{
			log.error( e.getMessage());
			// Any failure, whether from reading the configuration or from building one layer, is
			// logged and rethrown with code 1102.
			throw new uGEonException("1102",e.getMessage(),e);
		}
		
	}
	
	
	public SimpleFeatureType getFeatureType(String layerName)
	{
		// Returns null for any name not in the map, including tile layers and skipped layers.
		return (SimpleFeatureType)m_layerFieldInfo.get(layerName);
	}
	
}
