package com.telbenia.gisp.wms;

import com.telbenia.common.uGEonException;

import net.opengis.sld.GetMapType;

/**
 * 경량화된 WKB 형태로 일상 면데이터를 읽어 오기 위한 MapService.
 * WebMapService를 상속 받으며, GetMap 에서 WKBLVisitor 를 사용하도록 한다.
 */
public class WKBLMapService extends WebMapService {
	
    public WKBLMapService() { 
    }
    
    /**
     * Each call builds a fresh visitor, so its output buffer is never shared between requests.
     */
    public byte[] GetMap(GetMapType req) throws uGEonException {
    	WKBLVisitor visitor = new WKBLVisitor(req);
    	byte[] byteMap = visitor.makeMapData();
    	
        return byteMap;
    }
    
    public byte[] GetPlaceName(GetMapType req) throws uGEonException
	{
    	// Place names are written by PlaceNameVisitor whatever the map format, the same as in
    	// WKBMapService.
    	PlaceNameVisitor visitor = new PlaceNameVisitor(req);
    	byte[] byteMap = visitor.makeMapData();
    	
        return byteMap;
    }
}
