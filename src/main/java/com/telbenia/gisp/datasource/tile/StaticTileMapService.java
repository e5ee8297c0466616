/*
 * Draws a static map image from tiles. getStaticMap turns the request into a tile request, decides
 * which layers to use, gets their tiles through getTileList from the base service, and passes them
 * to getIamgeFromTile. That method paints the tiles onto an image the size of the request, then
 * markers, then paths, and encodes the result in the requested format. Both methods rebuild the
 * tile request from the same StaticMapReqInfo, so they get the same envelope.
 */
package com.telbenia.gisp.datasource.tile;

import com.telbenia.common.cfg.objectserver.BaseConfig;
import com.telbenia.common.cfg.objectserver.ConfigManager;
import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;
import com.telbenia.common.uGEonException;
import com.telbenia.giscore.map.GeoExtent;
import com.telbenia.giscore.map.GeoRectangle;
import com.telbenia.gisp.feature.StaticMapMarkers;
import com.telbenia.gisp.feature.StaticMapPaths;
import com.telbenia.gisp.feature.TileFeature;
import com.telbenia.gisp.tms.BasicTileMapService;
import com.vividsolutions.jts.geom.Envelope;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * @brief A class for static map images built from tiles.
 */
public class StaticTileMapService extends BasicTileMapService
{
	protected final Logger log = LoggerFactory.getLogger(this.getClass());;
	
	public byte[] getStaticMap(StaticMapReqInfo req) throws uGEonException
	{
		List queryList = null;
		TmsReqInfo tmsReq = req.getTmsReqInfo();
		
		try{
			BaseConfig conf = ConfigManager.getInstance().getBaseConfig();
			String layerNameList = req.getLayers();
			// An empty map type falls back to every layer the config lists as "RASTER"; "hybrid"
			// (any case) becomes "satellite,hybrid" so the satellite layer is also requested.
			if( layerNameList == null || layerNameList.length() < 1)
				layerNameList = conf.getLayers("RASTER");
			else if( layerNameList.compareToIgnoreCase("hybrid") == 0)
				layerNameList = "satellite," + layerNameList;
			
			queryList = getTileList( layerNameList, tmsReq);
		}catch(Exception ex){
			throw new uGEonException("1102", ex.getMessage(), ex);
		}
		
		return getIamgeFromTile(queryList, req);
	}
	
	protected byte[] getIamgeFromTile(List tileList, StaticMapReqInfo req)
	{
		// With no tiles, nothing is drawn at all, markers and paths included, and null is
		// returned.
		if( tileList == null || tileList.size() < 1) return null;
		
		ByteArrayOutputStream bio = null;
		DataOutputStream dio = null;
		byte[] result = null;
		
		try{
			TmsReqInfo reqInfo = req.getTmsReqInfo();
			
			bio = new ByteArrayOutputStream();
			dio = new DataOutputStream(bio);
			int width = reqInfo.getWidth();
			int height = reqInfo.getHeight();
			
			long stime = System.currentTimeMillis();
			
			BufferedImage mapImage = null;
			// JPEG output gets a 3-byte BGR image with no alpha; every other format gets 4-byte
			// ABGR, so uncovered areas stay transparent.
			if(req.getFormat().compareToIgnoreCase("jpg") == 0)
			{
				mapImage = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
			}else{ // for all other cases
				mapImage = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
			}

            Graphics2D oOffGraphics = (Graphics2D)mapImage.getGraphics();
            
            // All timings are measured from stime, so each logged value is cumulative.
            log.info("Time of creating BufferedImage = " + (System.currentTimeMillis()-stime));
            Envelope reqEnv = reqInfo.getEnvelope();
            GeoExtent extent = new GeoExtent(new Dimension(width, height), new GeoRectangle(reqEnv.getMinX(), reqEnv.getMinY(), 
                    reqEnv.getMaxX(), reqEnv.getMaxY()));
            
            TileFeature tile = null;
            // Tiles are painted in list order, so a later tile, such as one from a later layer,
            // covers an earlier one where they overlap.
            for(int i = 0; i < tileList.size(); i++){
            	tile = (TileFeature)tileList.get(i);
            	tile.paint(oOffGraphics, extent);
            }
            
            log.info("Time of painting Tile = " + (System.currentTimeMillis()-stime));

            // Drawing marker
            StaticMapMarkers smMarkers = new StaticMapMarkers();
            smMarkers.setStaticMapMarkers(req.getMarkers());
            smMarkers.paint(oOffGraphics, extent);
            
            // Drawing path
            StaticMapPaths smPaths = new StaticMapPaths();
            smPaths.setStaticMapPaths(req.getPath());
            smPaths.paint(oOffGraphics, extent);

            
            // Encoded with the format name from getFormat, which is always "png" or "jpg".
            ImageIO.write(mapImage, req.getFormat(), bio);
            result = bio.toByteArray();
            
            log.info("Time of converting image File = " + (System.currentTimeMillis()-stime));
            
		}catch(Exception ex){
			// On any failure result stays null, so the caller gets null instead of image bytes.
			String tmpStr = "";
			try{
				dio.write(tmpStr.getBytes());
			}catch(Exception ex1){
			}
		}finally{
			// The streams are closed in every case, and errors from closing are ignored.
			try{
				dio.close();
				bio.close();
			}catch(Exception ex1){
			}
		}
		
		return result;
	}
}
