/*
 * Holds one appearance, which is an id plus either resolved Material and Texture objects or only
 * their numeric ids, depending on the constructor used. It serializes the appearance as a fixed
 * 20-byte binary record for the 3D client. ConfigData builds the id-only form, and
 * AppearancesManager.init resolves those ids and builds the object form. The added flag can be set
 * but never cleared.
 */
package com.telbenia.gisp.feature;

import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;
import com.telbenia.common.util.ByteConverter;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * 图层要素（几何点、线、面）的三维外观，主要包括材料（材质）、纹理贴图等
 * 图层要素中，有的要素既需要“材质”也需要“纹理”。
 */

public class Appearance {

	// Material管理
	private Material m_material = null;

	// Texture 类管理
	private Texture m_texture = null;
	
	// 表示唯一一个外观属性id
	private int m_id = 0;
	
	// 判断该外观信息是否已加载到3d生效
	private boolean m_bAdded = false;
	
	/**
	 * Filled only by the id constructor; the object constructor leaves both at 0, and toBytes does
	 * not read them.
	 */
	private int materialID = 0;
	private int textureID = 0;
	// 定义运行时的错误信息的输出格式
	protected final Logger log = LoggerFactory.getLogger(this.getClass());
	
	/**
	 * Object form: materialID and textureID stay 0, and either object may be null.
	 */
	public Appearance(int id, Material material,Texture texture) {
		this.m_material = material;
		this.m_texture = texture;
		this.m_id = id;
	}
	
	/**
	 * Id-only form: getMaterial and getTexture return null here, so toBytes would write 0 for both
	 * ids even though mId and tId are set.
	 */
	public Appearance(int id,int mId,int tId) {
		this.m_id = id;
		this.materialID = mId;
		this.textureID = tId;
	}
	public int getAppearanceID(){
		return this.m_id;
	}
	public int getMaterialID(){
		return this.materialID;
	}
	public int getTextureID(){
		return this.textureID;
	}
	public Material getMaterial() {
		return this.m_material;
	}
	public Texture getTexture() {
		return this.m_texture;
	}
	
	/**
	 * Returns the same value as getAppearanceID.
	 */
	public int getID(){
		return this.m_id;
	}
	
	public boolean isAdded(){
		return m_bAdded;
	}
	
	public void setAdded(){
		m_bAdded = true;
	}
	
	public byte[] toBytes() {
		ByteArrayOutputStream bio = null;
		DataOutputStream dio = null;
		byte[] bResult = null;
		ByteConverter bCon = new ByteConverter();
		try {
			bio = new ByteArrayOutputStream();
			dio = new DataOutputStream(bio);
			// Record header: type code 500, then the record length in bytes, header included. The
			// body is three 4-byte ints (appearance id, material id, texture id), so 8 + 3 * 4 = 20
			// bytes in all.
			dio.write(bCon.conInt2Bytes(500));
			dio.write(bCon.conInt2Bytes(20));
			dio.write(bCon.conInt2Bytes(this.getID()));
			// A missing material or texture is written as id 0, so the record keeps its 20-byte
			// length.
			if(this.getMaterial()!=null){
				dio.write(bCon.conInt2Bytes(this.getMaterial().getID()));
			}else{
				dio.write(bCon.conInt2Bytes(0));
			}
			if(this.getTexture()!=null){
				dio.write(bCon.conInt2Bytes(this.getTexture().getID()));
			}else{
				dio.write(bCon.conInt2Bytes(0));
			}
			bResult = bio.toByteArray();
			bio.close();
			dio.close();
			bio = null;
			dio = null;
		} catch (Exception e) {
			log.error(e.getMessage());
			bResult = null;
		}
		return bResult;
	}
}
