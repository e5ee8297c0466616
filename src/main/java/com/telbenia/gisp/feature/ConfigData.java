/*
 * Reads the layer-to-appearance map and the appearance, material and texture definitions from a
 * Config once, in the constructor. Each section first lists the id or name attributes. It then
 * queries each child value through a predicate built from that id and stores the results in a map
 * and vectors that the getters return directly. Appearances are kept as id-only Appearance
 * objects, and resolving them is left to AppearancesManager.init.
 */
package com.telbenia.gisp.feature;

import com.telbenia.common.cfg.core.Config;

import java.util.HashMap;
import java.util.Vector;

public class ConfigData {
	// 配置文件对象信息
	private Config config = null;

	/**
	 * Layer name mapped to appearance id, both kept as strings from the config.
	 */
	private HashMap layerAppInfo = null;
	
	private Vector vecAppearances = null;
	
	private Vector vecTextures = null;
	
	private Vector vecMaterials = null;
	
	public ConfigData(Config con){
		this.config = con;
		init();
	}
	public HashMap getLayerAppInfo(){
		return layerAppInfo;
	}
	public Vector getAppearances(){
		return vecAppearances;
	}
	public Vector getMaterials(){
		return vecMaterials;
	}
	public Vector getTextures(){
		return vecTextures;
	}
	/**
	 * Replaces all four collections, so calling it again rereads the config.
	 */
	public void init(){
		initLayerInfo();
		initAppearances();
		initMaterials();
		initTextures();
	}
	public void initLayerInfo(){
		layerAppInfo = new HashMap();
		String[] layerInfos = this.config.getStringArray("//TELBENIA/Object/LayerInfo/layer/@name");
		for (int i = 0; i < layerInfos.length; i++){
			String layName = layerInfos[i];
			String appearID = this.config.getString("//TELBENIA/Object/LayerInfo/layer[@name='"+layerInfos[i]+"']/@appearanceID");
			// Values stay strings; AppearancesManager.getLayerAppearanceID parses them when asked.
			layerAppInfo.put(layName,appearID);
		}
	}
	
	public void initAppearances(){
		vecAppearances = new Vector();
		String[] apps = this.config.getStringArray("//TELBENIA/Object/Appearances/Appearance/@id");
		for(int i=0;i<apps.length;i++){
			// Ids must be integers; a non-numeric id makes parseInt throw and stops loading the
			// remaining sections.
			int appID = Integer.parseInt(apps[i]);
			int matID = this.config.getInt("//TELBENIA/Object/Appearances/Appearance[@id='"+apps[i]+"']/MaterialID/text()");
			int texID = this.config.getInt("//TELBENIA/Object/Appearances/Appearance[@id='"+apps[i]+"']/TextureID/text()");
			Appearance appearance = new Appearance(appID, matID, texID);
			vecAppearances.addElement(appearance);
		}
	}
	
	public void initMaterials(){
		vecMaterials = new Vector();
		String[] mats = this.config.getStringArray("//TELBENIA/Object/Materials/Material/@id");
		for(int i=0;i<mats.length;i++){
			int matID =Integer.parseInt(mats[i]);
			String sColor = this.config.getString("//TELBENIA/Object/Materials/Material[@id='"+mats[i]+"']/Stroke/@color");
			int sOpacity = this.config.getInt("//TELBENIA/Object/Materials/Material[@id='"+mats[i]+"']/Stroke/@opacity");
			int sWeight = this.config.getInt("//TELBENIA/Object/Materials/Material[@id='"+mats[i]+"']/Stroke/@weight");
			String fColor = this.config.getString("//TELBENIA/Object/Materials/Material[@id='"+mats[i]+"']/Fill/@color");
			int fOpacity = this.config.getInt("//TELBENIA/Object/Materials/Material[@id='"+mats[i]+"']/Fill/@opacity");
			// The constructor takes both colours, then both opacities, then the weight, which is
			// not the order the values are read above.
			Material material = new Material(matID, sColor, fColor, sOpacity, fOpacity, sWeight);
			vecMaterials.addElement(material);
		}
	}
	
	public void initTextures(){
		vecTextures = new Vector();
		String[] texs = this.config.getStringArray("//TELBENIA/Object/Textures/Texture/@id");
		for(int i=0;i<texs.length;i++){
			int texID = Integer.parseInt(texs[i]);
			String url = this.config.getString("//TELBENIA/Object/Textures/Texture[@id='"+texs[i]+"']/url/text()");
			// Config textures pass -1 as the node argument, where AppearancesManager.addTexture
			// passes the caller's node.
			Texture texture = new Texture(texID, -1, url);
			vecTextures.addElement(texture);
		}
	}
}
