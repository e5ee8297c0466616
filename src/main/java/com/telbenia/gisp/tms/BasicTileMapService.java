/*
 * Serves tile map requests. getTileImage resolves layer names, falling back to the configured
 * RASTER layers, gets matching tiles through the inherited getTileList and turns them into bytes
 * with getIamgeFromTile. getTileImageOverlayVector instead builds an SLD GetMap request from the
 * tile request and hands rendering to a WebMapService. getIamgeFromTile returns one tile's file
 * with a binary header when that tile already has the requested pixel size, and otherwise paints
 * every tile onto a new image of the requested size and encodes it. overlayVectorLayers looks up
 * each listed layer in the configuration.
 */
package com.telbenia.gisp.tms;

import com.telbenia.common.cfg.objectserver.BaseConfig;
import com.telbenia.common.cfg.objectserver.ConfigManager;
import com.telbenia.common.cfg.objectserver.layer.LayerInfo;
import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;
import com.telbenia.common.uGEonException;
import com.telbenia.common.util.DataFileProvider;
import com.telbenia.giscore.map.GeoExtent;
import com.telbenia.giscore.map.GeoRectangle;
import com.telbenia.gisp.datasource.GeoLayer;
import com.telbenia.gisp.datasource.LayerFactory;
import com.telbenia.gisp.datasource.tile.TmsReqInfo;
import com.telbenia.gisp.feature.TileFeature;
import com.telbenia.gisp.wms.WebMapService;
import com.telbenia.gisp.wms.WebMapServiceFactory;
import com.vividsolutions.jts.geom.Envelope;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;

import net.opengis.ows.BoundingBoxType;
import net.opengis.sld.GetMapType;
import net.opengis.sld.NamedLayerDocument;
import net.opengis.sld.OutputType;
import net.opengis.sld.StyledLayerDescriptorDocument;

public class BasicTileMapService extends TileMapService{
	protected final Logger log = LoggerFactory.getLogger(this.getClass());
	
	/**
	 * Any failure while loading the configuration or querying tiles is wrapped as a uGEonException
	 * with code "1102". Image building then runs outside that try block.
	 */
	public byte[] getTileImage(String layerNameList,TmsReqInfo reqInfo) throws uGEonException{
		List<TileFeature> queryList = null;
		
		try {
			BaseConfig conf = ConfigManager.getInstance().getBaseConfig();
			// A null or empty list means all layers the configuration lists under "RASTER".
			if(layerNameList == null || layerNameList.length()<1)
				layerNameList = conf.getLayers("RASTER");
			queryList = getTileList(layerNameList,reqInfo);
		}catch(Exception ex){
			throw new uGEonException("1102",ex.getMessage(),ex);
		}
		
		return getIamgeFromTile(queryList,reqInfo);
	}
	/**
	 * Unlike getTileImage, a null layer list gets no configured default here; base and overlay
	 * names are all sent as named layers in one request.
	 */
	public byte[] getTileImageOverlayVector(String layerNameList,String overlayLayers,TmsReqInfo reqInfo) throws uGEonException{
		
		//----------- start WMS-------------------------//
		 //------------------- Parsing Request Start ---------------------------------
        GetMapType req = GetMapType.Factory.newInstance();
        
        // ------------------- BoundingBox ---------------------------------
        BoundingBoxType box   = req.addNewBoundingBox();
        // The CRS is set only when the request carries one.
        if(reqInfo.getSrsName() != null)
        	box.setCrs(reqInfo.getSrsName());
        
        Envelope env = reqInfo.getEnvelope();
        // The envelope's min corner becomes the lower corner and the max corner the upper corner,
        // with x at index 0 and y at index 1.
        List  leftLow = new ArrayList();
        leftLow.add(0,new BigDecimal(env.getMinX()));
        leftLow.add(1,new BigDecimal(env.getMinY()));
        
        List  rightHigh = new ArrayList();
        rightHigh.add(0,new BigDecimal(env.getMaxX()));
        rightHigh.add(1,new BigDecimal(env.getMaxY()));
                      
        box.setLowerCorner(leftLow);
        box.setUpperCorner(rightHigh);
        req.setBoundingBox(box);
        // ------------------ Output type ----------------------------------
        OutputType	  output = req.addNewOutput();
        // A transparent PNG is requested, sized to the tile request's width and height.
        output.setFormat("image/png");
        output.setTransparent(true);
        OutputType.Size size = output.addNewSize();
        size.setWidth(BigInteger.valueOf(reqInfo.getWidth()));
        size.setHeight(BigInteger.valueOf(reqInfo.getHeight()));        
        req.setOutput(output);
        // ------------------- Layer parsing  ----------------------------------
        StyledLayerDescriptorDocument.StyledLayerDescriptor styleLayer = req.addNewStyledLayerDescriptor();
        NamedLayerDocument.NamedLayer layer = null;
        StringTokenizer layerToken;
        String     layerName;
        // nLayer runs on across both loops, so overlay layers get indexes after the base layers.
        // For example, "a,b" with overlay "c" places c at index 2.
        int nLayer = 0;
        
        if(layerNameList != null){
		    // StringTokenizer skips empty tokens, so "a,,b" yields only a and b.
		    layerToken = new StringTokenizer(layerNameList, ",");		        
		    while(layerToken.hasMoreTokens()){        
		        layerName = layerToken.nextToken();
		        layer = styleLayer.addNewNamedLayer();
		        layer.setName(layerName);		         
		        styleLayer.setNamedLayerArray(nLayer,layer);
		        nLayer++;      
		    }
		}
        
        if(overlayLayers != null){
		    layerToken = new StringTokenizer(overlayLayers, ",");		        
		    while(layerToken.hasMoreTokens()){        
		        layerName = layerToken.nextToken();		        
		        layer = styleLayer.addNewNamedLayer(); 
		        layer.setName(layerName);  
		        styleLayer.setNamedLayerArray(nLayer,layer);
		        nLayer++;  
		    }
		}
        req.setStyledLayerDescriptor(styleLayer);
		//------------------- Parsing Request End ---------------------------------
		
		WebMapService webMap = WebMapServiceFactory.createWebMapService(req);
		byte[] resBytes = webMap.GetMap(req);
		
		return resBytes;
	}
	/**
	 * Accepts both ';' and ',' as separators. A name missing from the configuration, or one that
	 * produces no GeoLayer, is logged and skipped; any other exception is logged and rethrown with
	 * code "1102".
	 */
	protected void overlayVectorLayers(String layerNameList,Graphics2D oOffGraphics, GeoExtent extent) throws uGEonException{
		StringTokenizer layerToken;
		layerToken = new StringTokenizer(layerNameList,";,");
		String layerName;
		BaseConfig conf = null;
		try{
			conf = ConfigManager.getInstance().getBaseConfig();
			while(layerToken.hasMoreTokens()){        
				layerName = layerToken.nextToken();
								
				LayerInfo layerInfo = conf.getLayer(layerName);
				if(layerInfo == null){
					log.error(layerName + " Layer not defined in ObjectServer_config.xml");
					continue;
				}			
				
				GeoLayer geoLayer = LayerFactory.createLayer(layerInfo);
				
				if(geoLayer == null){
					log.error(layerName + " Layer datasource define wrong DB type!!!");
					continue;
				}				
			}			
		}catch(Exception e){
			log.error(e.getMessage());
			throw new uGEonException("1102",e.getMessage(),e);
		}
	}
	/**
	 * Only the first tile is checked: its file is read and its pixel size compared with the
	 * request. Any failure returns false, including ImageIO.read returning null for an unreadable
	 * format, so the caller falls back to composing.
	 */
	protected boolean isSameResolution(List tileList, TmsReqInfo reqInfo){
		TileFeature tile = (TileFeature)tileList.get(0);
		try{
			Image exIamge = ImageIO.read(new File(tile.getTilePath()));
			if(exIamge.getHeight(null) != reqInfo.getHeight())
				return false;
			if(exIamge.getWidth(null) != reqInfo.getWidth())
				return false;
			
			return true;
		}catch(Exception ex){
			return false;
		}
	}	
	/**
	 * An empty or null list returns null. On an exception the result stays null unless it was
	 * already assigned.
	 */
	protected byte[] getIamgeFromTile(List tileList,TmsReqInfo reqInfo){
		if(tileList == null || tileList.size() < 1)
			return null;
		
		ByteArrayOutputStream bio = null;
        DataOutputStream dio = null;
        byte[] result = null;
        try {
            bio = new ByteArrayOutputStream();
            dio = new DataOutputStream(bio);
            
            // A single tile whose size matches the request is sent as stored, with no re-encoding.
            if(tileList.size() == 1 && isSameResolution(tileList, reqInfo)){//한개의 타일만을 가져올때는 
            	TileFeature tile = (TileFeature)tileList.get(0);
                
            	File file = new File(tile.getTilePath());
            	log.info("RASTER tile path = " + tile.getTilePath());
            	if (file.exists()) {
            		FileInputStream fis = new FileInputStream(file);
            		// The buffer is sized from available(), and a single read fills it.
            		byte[] fdata = new byte[fis.available()];
            		fis.read(fdata);
            		fis.close();

            		// The header is a zero byte, a short data-type code for the tile format, then
            		// a short length and the path bytes in the platform charset, followed by the
            		// raw file bytes.
            		dio.writeByte(0);
            		DataFileProvider provider = new DataFileProvider();
            		dio.writeShort(provider.getDataType(tile.getTileFormat()));

            		String tilePath = tile.getTilePath();
            		dio.writeShort(tilePath.getBytes().length);
            		dio.write( tilePath.getBytes());
            		dio.write(fdata);
                }else {
                    // A missing file writes nothing, so the result is an empty array rather than
                    // null.
                    dio.write("".getBytes());
                }
                result = bio.toByteArray();
            }
            else {
            
            int width        = reqInfo.getWidth();
            int height       = reqInfo.getHeight();   
            
            long stime = System.currentTimeMillis();
    		// The image is written in the last tile's format; jpg cannot hold alpha, so it gets an RGB image.
    		String format = ((TileFeature)tileList.get(tileList.size()-1)).getFormat();
    		// Because the canvas is the requested size, tiles of a different resolution are
    		// painted to fit through the GeoExtent below.
    		BufferedImage mapImage = new BufferedImage(width,height,format.compareToIgnoreCase("jpg") == 0 ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
    		Graphics2D oOffGraphics =  (Graphics2D)mapImage.getGraphics();  
    		// stime is taken only once, so this log and the later ones report cumulative times.
    		log.info("Time of creating BufferedImage = " +(System.currentTimeMillis() - stime));
    		TileFeature tile = null;
    		
    		Envelope reqEnv = reqInfo.getEnvelope();
    		// Maps the request envelope onto the output pixel size for each tile's paint call.
    		GeoExtent extent = new GeoExtent(new Dimension(width,height),new GeoRectangle(reqEnv.getMinX(),reqEnv.getMinY(),reqEnv.getMaxX(),reqEnv.getMaxY()));
    		
    		// Tiles are painted in list order onto one Graphics2D. After the loop, tile holds the
    		// last tile, whose format the encoder uses.
    		for (int i=0;i<tileList.size();i++){  
    			tile = (TileFeature)tileList.get(i);    
    			tile.paint(oOffGraphics,extent);   			    			    			
     	        
     		}
    		log.info("Time of painting Tile = " +(System.currentTimeMillis() - stime));
    		// 그린 타일 이미지를 스트림에 기록
    		ImageIO.write(mapImage,tile.getFormat(),bio); 
    		result = bio.toByteArray();
    		log.info("Time of converting image File = " +(System.currentTimeMillis() - stime));
            }
        } catch (Exception ex) {
            try {
                // The write into the buffer is attempted, but result is not refreshed afterwards.
                dio.write("".getBytes());
            } catch (Exception e) {
            }
        } finally {
            // Closing is best-effort; close errors are swallowed.
            try {
                dio.close();
                bio.close();
            } catch (Exception e) {
            }
        }
        	     		
		return result;
	}
}
