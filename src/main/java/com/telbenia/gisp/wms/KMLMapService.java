/*
 * Serves GetMap by handing the request to KMLVisitor and returning its bytes.
 */
package com.telbenia.gisp.wms;

import com.telbenia.common.uGEonException;

import net.opengis.sld.GetMapType;

/**
 * GetMap的KML类型的地图定义 <br>
 * 针对WMS KML格式的输出
 *
 */
public class KMLMapService extends WebMapService {
	/**
	 * 根据WMS service的请求参数来获取KML地图
	 *
	 * @case WMS标准构架中的GetMap请求
	 */
	@Override
	public byte[] GetMap(GetMapType req) throws uGEonException {
		KMLVisitor visitor = new KMLVisitor( req );
		byte[] byteMap = visitor.makeMapData();
		return byteMap;
	}
	
	/**
	 * WMS标准构架中的GetPlaceName请求, 暂未实现, 返回null
	 */
	@Override
	public byte[] GetPlaceName(GetMapType req) throws uGEonException {
		// Place names are not produced; callers always get null.
		return null;
	}	
}
