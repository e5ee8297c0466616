/*
 * Keeps the appearance, material and texture registries in static vectors and queues new textures
 * and appearances to be sent to the 3D client as one binary batch. The registries are loaded from
 * the web3d XML configuration through ConfigData. The first getInstance call creates the manager,
 * which loads the config and runs init to turn each configured appearance's ids into objects.
 * addTexture registers a texture under a fresh id, and addResponseTexture queues a texture for the
 * client. getAppearanceInfos serializes everything queued and then empties the queues.
 */
package com.telbenia.gisp.feature;

import com.telbenia.common.cfg.core.ConfigException;
import com.telbenia.common.cfg.core.XMLConfig;
import com.telbenia.common.cfg.objectserver.ConfigManager;
import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.HashMap;
import java.util.Vector;

public class AppearancesManager {

	// 外观列表
	public static Vector vecAppearances = null;
	
	// 待添加到3D客户端的外观列表
	public static Vector vecAddAppearances = null;
	
	// 材质列表
	public static Vector vecMaterials = null;
	
	// 待添加到3D客户端的新材质列表
	public static Vector vecAddMaterials = null;
	
	// 纹理列表
	public static Vector vecTexture = null;	
	
	// 待添加到3D客户端的新纹理列表
	public static Vector vecAddTexture = null;
	
	public static Vector vecLayerAppearances = null;
	
	// 配置文件加载类
	public static ConfigData configData = null;
	
	// 图层与外观信息map对，中存放："layerName","appearance ID"
	public static HashMap layerInfos = null;
	
	/**
	 * Counter for textures added at runtime; addTexture increments it before use, so the first
	 * texture it creates gets id 10002.
	 */
	private static int curID = 10001;
	
	private static AppearancesManager apManager = null;
		
	// 定义运行时的错误信息的输出格式
	protected final Logger log = LoggerFactory.getLogger(this.getClass());

	/**
	 * A ConfigException is logged and swallowed, leaving the static lists as they were, which is
	 * null on first use.
	 */
	public AppearancesManager() {
		try {
			loadConfigFile();
		} catch (ConfigException e) {
			log.error(e.getMessage());
		}
	}
	
	/**
	 * Replaces configData and rebuilds the lists in init, so a second call rereads the file and
	 * drops textures added by addTexture.
	 */
	public void loadConfigFile() throws ConfigException{
		String confPath = ConfigManager.getInstance().getBaseConfig()
		.getWeb3dConf();
		XMLConfig xmlconf = new XMLConfig(confPath);
		configData = new ConfigData(xmlconf);
		init();
	}
	
	/**
	 * Creates the manager only on the first call; that first call also triggers the config load.
	 */
	public static AppearancesManager getInstance(){
		if(apManager == null){
			apManager = new AppearancesManager();
		}
		return apManager;
	}
	
	/**
	 * Config appearances carry only ids, so each one is rebuilt with the matching Material and
	 * Texture objects. An id with no match gives null for that part; for example, TextureID 0 with
	 * no texture 0 configured gives a null texture. The vecAdd queues are left untouched.
	 */
	public void init() {
		vecAppearances = new Vector();

		vecMaterials = configData.getMaterials();
		vecTexture = configData.getTextures();
		layerInfos = configData.getLayerAppInfo();
		Vector conAppearances = configData.getAppearances();
		for (int i = 0; i < conAppearances.size(); i++) {
			Texture texture = getTextureById(((Appearance)conAppearances.get(i)).getTextureID());
			Material material = getMaterialById(((Appearance)conAppearances.get(i)).getMaterialID());
			Appearance appearance = new Appearance(((Appearance)conAppearances.get(i)).getAppearanceID(), material,texture);
			vecAppearances.addElement(appearance);
		}
	}
	
	/**
	 * Linear search that returns the first texture with the id, or null when none matches or the
	 * list is empty or null.
	 */
	public Texture getTextureById(int id){
		if(vecTexture==null||vecTexture.size()<=0){
			return null;
		}
		for(int i=0;i<vecTexture.size();i++){
			if(id==((Texture)vecTexture.get(i)).getID()){
				return (Texture)vecTexture.get(i);
			}
		}
		return null;
	}
	
	/**
	 * Same first-match linear search as getTextureById, over the materials.
	 */
	public Material getMaterialById(int id){
		if(vecMaterials==null||vecMaterials.size()<=0){
			return null;
		}
		for(int i=0;i<vecMaterials.size();i++){
			if(id==((Material)vecMaterials.get(i)).getID()){
				return (Material)vecMaterials.get(i);
			}
		}
		return null;
	}
	
	/**
	 * Matches on getID, which is the appearance id in both Appearance constructor forms.
	 */
	public Appearance getAppearanceById(int id){
		if(vecAppearances==null||vecAppearances.size()<=0){
			return null;
		}
		for(int i=0;i<vecAppearances.size();i++){
			if(id==((Appearance)vecAppearances.get(i)).getID()){
				return (Appearance)vecAppearances.get(i);
			}
		}
		return null;
	}
	
	/**
	 * Map values are the strings read from the config. Returns -1 for an unknown layer or before
	 * init; a value that is not an integer makes parseInt throw NumberFormatException.
	 */
	public int getLayerAppearanceID(String name){
		if(layerInfos != null){
			if(layerInfos.get(name)!=null){
				return Integer.parseInt((String)layerInfos.get(name));
			}
		}
		return -1;
	}
	
	/**
	 * Returns the registered texture whose file name equals sFile ignoring case, or null when none
	 * does.
	 */
	public Texture isAddedTexture(String sFile){
		if(vecTexture==null||vecTexture.size()<=0){
			return null;
		}
		Texture texture = null;
		for(int i=0;i<vecTexture.size();i++){
			texture = (Texture)vecTexture.elementAt(i);
			if((texture.getTextureFile().compareToIgnoreCase(sFile)==0)){
				return texture;
			}
		}
		return null;
	}
	
	/**
	 * Creates only the lists that are still null, so existing contents survive.
	 */
	public void createVector(){
		if(vecAppearances==null)
			vecAppearances = new Vector();
		if(vecAddAppearances==null)
			vecAddAppearances = new Vector();
		if(vecTexture==null)
			vecTexture = new Vector();
		if(vecAddTexture==null)
			vecAddTexture = new Vector();
		if(vecMaterials==null)
			vecMaterials = new Vector();
		if(vecAddMaterials==null)
			vecAddMaterials = new Vector();
	}
	/**
	 * Replaces only queues that already exist with empty ones, which drops what getAppearanceInfos
	 * has just serialized; null queues stay null.
	 */
	public void resetVector(){
		if(vecAddAppearances!=null)
			vecAddAppearances = new Vector();
		if(vecAddTexture!=null)
			vecAddTexture = new Vector();
		if(vecAddMaterials!=null)
			vecAddMaterials = new Vector();
	}
	//增加纹理ID、文件名以及所在图层
	public synchronized Texture addTexture(int node,String sFile){
		curID++;
		Texture texture = new Texture(curID,node,sFile);
		Appearance appearance=new Appearance(curID,null,texture);
		createVector();
		vecAppearances.addElement(appearance);
		vecTexture.addElement(texture);
		return texture;
	}
	
	/**
	 * Queues the texture, plus a new appearance with its id and no material, unless a queued
	 * texture already has the same file ignoring case. One batch therefore carries each file once.
	 */
	public synchronized void addResponseTexture(Texture texture){
		Texture findTexture = null;
		if((vecAddTexture!=null)&&(vecAddTexture.size()>0)){
			for(int i=0;i<vecAddTexture.size();i++){
				Texture tex = (Texture)vecAddTexture.elementAt(i);
				if((tex.getTextureFile().compareToIgnoreCase(texture.getTextureFile())==0)){
					findTexture = tex;
				}
			}
		}else{
			// Reached only when the texture queue is null or empty; it creates whichever queues
			// are null before the append below.
			if(vecAddAppearances==null)
				vecAddAppearances = new Vector();
			if(vecAddTexture==null)
				vecAddTexture = new Vector();
		}
		if(findTexture == null){
			vecAddTexture.addElement(texture);
			vecAddAppearances.addElement(new Appearance(texture.getID(),null,texture));
		}
	}
	/**
	 * The batch holds all textures, then all materials, then all appearances, each record built by
	 * its own toBytes, so a queued appearance follows its queued texture. With nothing queued, the
	 * result is an empty array.
	 */
	public synchronized byte[] getAppearanceInfos(){
		ByteArrayOutputStream bio = null;
		DataOutputStream dio = null;
		byte[] bResult = null;
		try {
			bio = new ByteArrayOutputStream();
			dio = new DataOutputStream(bio);
			if((vecAddTexture!=null)&&(vecAddTexture.size()>0)){
				for(int i=0;i<vecAddTexture.size();i++){
					Texture texture = (Texture)vecAddTexture.elementAt(i);
					dio.write(texture.toBytes());
				}
			}
			if((vecAddMaterials!=null)&&(vecAddMaterials.size()>0)){
				for(int i=0;i<vecAddMaterials.size();i++){
					Material material = (Material)vecAddMaterials.elementAt(i);
					dio.write(material.toBytes());
				}
			}
			if((vecAddAppearances!=null)&&(vecAddAppearances.size()>0)){
				for(int i=0;i<vecAddAppearances.size();i++){
					Appearance appearance = (Appearance)vecAddAppearances.elementAt(i);
					dio.write(appearance.toBytes());
				}
			}
			bResult = bio.toByteArray();
			bio.close();
			dio.close();
			bio = null;
			dio = null;
			// Queues are cleared only after the whole batch is built; if a write fails they are
			// kept and null is returned.
			resetVector();
		} catch (Exception e) {
			log.error(e.getMessage());
			bResult = null;
		}
		return bResult;
	}
}
