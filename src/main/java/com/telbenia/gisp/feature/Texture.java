/*
 * Holds a texture's ID, node and file reference, and serialises the ID and the trimmed file string
 * into a typed record through toBytes.
 */
package com.telbenia.gisp.feature;

import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;
import com.telbenia.common.util.ByteConverter;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * 텍스처 정보 (ID, 노드, 텍스처 파일)
 */
public class Texture{
	private int id = 0;
	private int node = 0;
	private String sTextureFile = null;
	
	/**
	 * Logger instance
	 */
	protected final Logger log = LoggerFactory.getLogger(this.getClass());
	
	public Texture(int zid, int znode, String  sFile){
		id = zid;
		node = znode;
		sTextureFile = sFile;
	}
	
	public void setID(int zid){
		id = zid;
	}
	
	public int getID(){
		return id;
	}
	
	public void setNode(int znode){
		node = znode;
	}

	public void setTextureFile(String sTextureURL){
		sTextureFile = sTextureURL;
	}
	
	public int getNode(){
		return node;
	}
	
	public String getTextureFile(){
		return sTextureFile;
	}
	
	/**
	 * Writes type 300, then a size of 16 plus the URL byte count, so a 5-byte "a.png" gives 21,
	 * then the ID, the URL length and the URL bytes in the platform default charset; the node is
	 * not written. If no file is set or a write fails, the error is logged and null is returned.
	 */
	public byte[] toBytes(){
		ByteArrayOutputStream	bio = null;
		DataOutputStream dio = null;
		byte[] bResult = null;
		ByteConverter bCon = new ByteConverter();
		
		try{
			bio = new ByteArrayOutputStream();
			dio = new DataOutputStream(bio);
			
			byte[] textureURL = getTextureFile().trim().getBytes();
			
			// Type(300), Size(16 + URL 길이), ID, URL 길이, URL
			dio.write(bCon.conInt2Bytes(300));	// Type
			dio.write(bCon.conInt2Bytes(16 + textureURL.length));	// Size
			dio.write(bCon.conInt2Bytes(getID()));
			dio.write(bCon.conInt2Bytes(textureURL.length));
			dio.write(textureURL);

			bResult = bio.toByteArray();
			
			bio.close();
			dio.close();		
			
			return bResult;
		}catch(Exception e){
			log.error(e.getMessage());
		}
		
		return null;
	}
}
