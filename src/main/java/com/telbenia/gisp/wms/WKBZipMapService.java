/*
 * Wraps the plain WKB GetMap output of the parent service in a ZIP archive holding a single entry
 * named wkbbinary and returns the archive bytes; a failure anywhere, including in the parent,
 * becomes a 1102 uGEonException.
 */
package com.telbenia.gisp.wms;

import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;
import com.telbenia.common.uGEonException;

import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.opengis.sld.GetMapType;

/**
 * 용량이 큰 WKB 형태의 데이터를 송수신하기 위해 압축을 사용한다.
 * GetMap을 Override 하여 압축 후 전송한다.
 */
public class WKBZipMapService extends WKBMapService {
    protected final Logger log = LoggerFactory.getLogger(getClass());
 
    public byte[] GetMap(GetMapType req) throws uGEonException {
    	byte[] byteMap = null;
        
        try {
	        // The parent builds the full WKB stream first, so the whole uncompressed map is held
	        // in memory before zipping.
	        byte[] wkbMap = super.GetMap(req);
	        
	        log.info("GetMap WKB Size = " + wkbMap.length);
	        
	        ByteArrayOutputStream bos= new ByteArrayOutputStream();	
	        ZipOutputStream zos= new ZipOutputStream(bos);
	        ZipEntry ze= new ZipEntry("wkbbinary");
	        ze.setSize(wkbMap.length);
	        zos.putNextEntry(ze);
	        zos.write(wkbMap);
	        zos.flush();
	        // Closing writes the end of the entry and the archive directory; toByteArray must
	        // follow it or the ZIP bytes would be cut short.
	        zos.close();	        				
	        
	        byteMap= bos.toByteArray();
        } catch(Exception e) {
          	log.error(e.getMessage());
        	throw new uGEonException("1102", e.getMessage(), e);
        }	
    	
        return byteMap;
    }
}
