package com.telbenia.gisp.wms;

import com.telbenia.common.uGEonException;

import net.opengis.sld.GetMapType;

/**
 * 인터페이스 연계를 위하여 일상 면데이터를 WKB 형태로 읽어 오기 위한 MapService.
 * WebMapService를 상속받으며, 이 클래스는 GetMap에서
 * 직접 SLD를 처리하지 않고 WKBVisitor 를 사용하도록 한다.
 */
public class WKBMapService extends WebMapService {
	
    public WKBMapService() { 
    }
    
    public byte[] GetMap(GetMapType req) throws uGEonException {
    	// Unlike the WKBL service, this writes the full WKB of each feature.
    	WKBVisitor visitor = new WKBVisitor(req);
    	byte[] byteMap = visitor.makeMapData();
    	
        return byteMap;
    }
    
    public byte[] GetPlaceName(GetMapType req) throws uGEonException
	{
    	PlaceNameVisitor visitor = new PlaceNameVisitor(req);
    	byte[] byteMap = visitor.makeMapData();
    	
        return byteMap;
    }
}
