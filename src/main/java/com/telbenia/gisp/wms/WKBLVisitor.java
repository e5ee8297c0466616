/*
 * Writes each feature's light WKB instead of the full WKB, while the parent visitor's layer query,
 * shared stream and -1 layer terminators stay as they are.
 */
package com.telbenia.gisp.wms;

import com.telbenia.common.uGEonException;
import com.telbenia.gisp.feature.RenderingFeature;

import net.opengis.sld.GetMapType;

public class WKBLVisitor extends WKBVisitor
{

    public WKBLVisitor(GetMapType mapReq) {
    	super(mapReq);
    }

    public void visit(RenderingFeature feature) throws uGEonException {
    	try {
    		// These bytes land in the parent's dio stream between that parent's per-layer -1
    		// markers.
    		byte[] wbkBytes = feature.getLightFeatureWkb();
    		dio.write(wbkBytes);
    	} catch (Exception e) {
    		log.error(e.getMessage());
    	    throw new uGEonException("1102", e.getMessage(), e);
    	}
    }
}
