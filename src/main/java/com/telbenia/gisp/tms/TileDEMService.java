/*
 * Returns raw DEM tile data for a tile request. getTileDEM resolves layer names, falling back to
 * the configured "DEM" layers, queries tiles with the inherited getTileList, and getDataFromTile
 * returns the bytes of the single matching tile's file without a header. When zero or several
 * tiles match, the result is null.
 */
package com.telbenia.gisp.tms;

import com.telbenia.common.cfg.objectserver.BaseConfig;
import com.telbenia.common.cfg.objectserver.ConfigManager;
import com.telbenia.common.uGEonException;
import com.telbenia.gisp.datasource.tile.TmsReqInfo;
import com.telbenia.gisp.feature.TileFeature;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;

public class TileDEMService extends TileMapService{
	public byte[] getTileDEM(String layerNameList,TmsReqInfo reqInfo) throws uGEonException{
		List<TileFeature> queryList = null;
		
		try {
			BaseConfig conf = ConfigManager.getInstance().getBaseConfig();
			if(layerNameList == null || layerNameList.length()<1)
				layerNameList = conf.getLayers("DEM");
			queryList = getTileList(layerNameList,reqInfo);
		}catch(Exception ex){
			// Configuration and query failures are wrapped with code "1102".
			throw new uGEonException("1102",ex.getMessage(),ex);
		}
		
		return getDataFromTile(queryList,reqInfo);
	}
	
	protected byte[] getDataFromTile(List tileList,TmsReqInfo reqInfo){
		if(tileList == null || tileList.size() < 1)
			return null;
		
		ByteArrayOutputStream bio = null;
        DataOutputStream dio = null;
        byte[] result = null;
        try {
            bio = new ByteArrayOutputStream();
            dio = new DataOutputStream(bio);
            
            // Only a one-tile result is handled; with several tiles nothing is written and null is
            // returned.
            if(tileList.size() == 1){//한개의 타일만을 가져올때는 
            	TileFeature tile = (TileFeature)tileList.get(0);
                
                File file = new File(tile.getTilePath());
                if (file.exists()) {
                    FileInputStream fis = new FileInputStream(file);
                    // The buffer is sized from available(), and a single read fills it.
                    byte[] fdata = new byte[fis.available()];
                    fis.read(fdata);
                    fis.close();
                    dio.write(fdata);
                } else {
                    // A missing file gives an empty array rather than null.
                    dio.write("".getBytes());
                }
                result = bio.toByteArray();
            }
        } catch (Exception ex) {
            try {
                dio.write("".getBytes());
            } catch (Exception e) {
            }
        } finally {
            try {
                dio.close();
                bio.close();
            } catch (Exception e) {
            }
        }
        	     		
		return result;
	}

}
