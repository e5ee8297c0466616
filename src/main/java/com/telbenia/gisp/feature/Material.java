/*
 * Describes a material's stroke and fill colours, opacities and stroke weight, defaulting to
 * opaque white with weight 1. It serializes the material as a type-400 record for the 3D client.
 * ConfigData creates instances, and AppearancesManager.getAppearanceInfos writes queued ones
 * between the texture and appearance records.
 */
package com.telbenia.gisp.feature;

import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;
import com.telbenia.common.util.ByteConverter;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * 外观中的材质（材料）
 */
public class Material {

	// 唯一性ID标识
	private int m_id = 0;

	// 描边颜色
	private String strokeColor = "#FFFFFF";
	
	// 填充色颜色
	private String fillColor = "#FFFFFF";
	
	// 描边透明度，默认为不透明
	private int strokeOpacity = 255;
	
	// 填充透明度，默认为不透明
	private int fillOpacity = 255;
	
	// 轮廓线宽
	private int strokeWeight = 1;
	
	// 定义运行时的错误信息的输出格式
	protected final Logger log = LoggerFactory.getLogger(this.getClass());
	
	public Material() {
	}
	/**
	 * Colours are stored as given; a null colour makes toBytes fail and return null.
	 */
	public Material(int id,String sColor,String fColor,int sOpacity,int fOpacity,int weight){
		m_id = id;
		strokeColor = sColor;
		fillColor = fColor;
		strokeOpacity = sOpacity;
		fillOpacity = fOpacity;
		strokeWeight = weight;
	}
	
	public int getID(){
		return this.m_id;
	}
	
	public String getStrokeColor(){
		return this.strokeColor;
	}
	
	public String getFillColor(){
		return this.fillColor;
	}
	
	public int getStrokeOpacity(){
		return this.strokeOpacity;
	}
	
	public int getFillOpacity(){
		return this.fillOpacity;
	}
	
	public int getStrokeWeight(){
		return this.strokeWeight;
	}
	
	public byte[] toBytes() {
		ByteArrayOutputStream bio = null;
		DataOutputStream dio = null;
		byte[] bResult = null;
		ByteConverter bCon = new ByteConverter();
		try {
			bio = new ByteArrayOutputStream();
			dio = new DataOutputStream(bio);
			dio.write(bCon.conInt2Bytes(400));
			// Record length, as for textures and appearances, counts the type and length too: 32
			// fixed bytes (eight 4-byte ints: type, length, id, two string lengths, two opacities,
			// weight) plus both color strings. For example, "#FFFFFF" twice gives 32 + 7 + 7 = 46.
			dio.write(bCon.conInt2Bytes(32 + strokeColor.getBytes().length + fillColor.getBytes().length));
			dio.write(bCon.conInt2Bytes(this.getID()));
			// Each colour is written as its byte length followed by its bytes in the platform
			// default charset, the same bytes the record length counts.
			dio.write(bCon.conInt2Bytes(strokeColor.getBytes().length));
			dio.write(strokeColor.getBytes());
			dio.write(bCon.conInt2Bytes(fillColor.getBytes().length));
			dio.write(fillColor.getBytes());
			// Opacities and weight come after both variable-length colours, so a reader must skip
			// the colour bytes to reach them.
			dio.write(bCon.conInt2Bytes(strokeOpacity));
			dio.write(bCon.conInt2Bytes(fillOpacity));
			dio.write(bCon.conInt2Bytes(strokeWeight));
			bResult = bio.toByteArray();
			bio.close();
			dio.close();
			bio = null;
			dio = null;
		} catch (Exception e) {
			// Failures are logged and give null rather than a partial record.
			log.error(e.getMessage());
			bResult = null;
		}
		return bResult;
	}
}
