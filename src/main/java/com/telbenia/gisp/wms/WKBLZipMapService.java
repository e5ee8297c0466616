/*
 * Wraps the light-WKB GetMap output of the parent service in a ZIP archive with one entry named
 * wkbbinary and returns the archive bytes; any failure, including one inside the parent, becomes a
 * 1102 uGEonException.
 */
package com.telbenia.gisp.wms;

import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;
import com.telbenia.common.uGEonException;

import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.opengis.sld.GetMapType;

public class WKBLZipMapService extends WKBLMapService {

    protected final Logger log = LoggerFactory.getLogger(getClass());

    public byte[] GetMap(GetMapType req) throws uGEonException {
    	byte[] byteMap = null;
        
        try {
	        byte[] wkblMap = super.GetMap(req);
	        
	        log.info("GetMap WKBL Size = " + wkblMap.length);
	        
	        ByteArrayOutputStream bos= new ByteArrayOutputStream();	
	        ZipOutputStream zos= new ZipOutputStream(bos);
	        ZipEntry ze= new ZipEntry("wkbbinary");
	        // The entry size is the uncompressed length: 5000 WKB bytes give size 5000 whatever
	        // the compressed size turns out to be.
	        ze.setSize(wkblMap.length);
	        zos.putNextEntry(ze);
	        zos.write(wkblMap);
	        zos.flush();
	        // close finishes the entry and writes the archive directory, so it has to come before
	        // toByteArray or the returned ZIP would be incomplete.
	        zos.close();	        				
	        
	        byteMap= bos.toByteArray();
        } catch(Exception e) {
          	log.error(e.getMessage());
          	throw new uGEonException("1102", e.getMessage(), e);
        }	
    	
        return byteMap;
    }
}
