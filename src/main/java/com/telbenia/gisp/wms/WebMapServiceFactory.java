package com.telbenia.gisp.wms;

import com.telbenia.common.uGEonException;

import net.opengis.sld.GetMapType;

public class WebMapServiceFactory {
	
	/**
	 * 요청의 출력 포맷에 맞는 WebMapService 를 생성한다.
	 *
	 * @param mapType GetMap 요청
	 * @return webMapService
	 * @throws uGEonException 포맷이 없거나 지원하지 않는 경우
	 */
    public static WebMapService createWebMapService(GetMapType mapType) throws uGEonException {
        
        // A null output throws a NullPointerException before the format check is reached.
        String sFormat = mapType.getOutput().getFormat();
        if (sFormat == null) throw new uGEonException("1101", "The format of map must define!!!");
        
        // Matching is case-insensitive and exact, so "WKBL" does not match "WKBLZ".
        if (sFormat.compareToIgnoreCase("WKB") == 0)
        	return new WKBMapService();//WKB형태 일상면 데이터 조회
        else if (sFormat.compareToIgnoreCase("KML") == 0)
        	return new KMLMapService();//KML형태 데이터 조회
        else if (sFormat.compareToIgnoreCase("WKBZ") == 0)
        	return new WKBZipMapService();//WKB형태 일상면 데이터 조회 압축
        else if (sFormat.compareToIgnoreCase("WKBL") == 0)
        	return new WKBLMapService();//경량화된(Pre-Rendering) WKB 형태 일상면 데이터 조회
        else if (sFormat.compareToIgnoreCase("WKBLZ") == 0)
        	return new WKBLZipMapService();//경량화된(Pre-Rendering) WKB 형태 일상면 데이터 조회 압축
        else if (sFormat.compareToIgnoreCase("RASTER/URL") == 0)
        	return new WKBLZipMapService();//경량화된 WKB 압축 형태로 처리
        else if (sFormat.startsWith("image"))
            return new ImageMapService();//이미지 형태 데이터 조회
    	else throw new uGEonException("1101", "The format of map does not define well!!!");
    }
}
