package com.telbenia.common.cfg.objectserver;

import com.telbenia.common.cfg.core.Config;
import com.telbenia.common.cfg.core.ConfigException;
import com.telbenia.common.cfg.objectserver.layer.LayerInfo;
import com.telbenia.common.cfg.objectserver.layer.LayerInfoFactory;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Holds the ObjectServer settings read once from a Config; the reader methods run in the
 * constructor, so every getter reflects the file as it was at construction.
 */
public class BaseConfig {

	private Config config;

	private String socketServer; // 소켓 서버 설정

	private String sSRS; // SRS
	
	private String slogPath; // log 파일 path

	private ArrayList layers; // 각 layer들에 대한 정보

	private DBConfig[] dbConfs; // DB의 설정
	
	private float fOriginX; // x의 기준
	private float fOriginY; // y의 기준
	private float fOriginZ; // z의 기준
	/**
	 * Defaults to 1 and is never read from the config.
	 */
	private float fMultiply = 1;

	private String logConf;
	
	private String mapConf;
	
	private String shpFilePath;

	private String web3dConf;
	
	private String web3dPah;
	
	
	// 기타 properties값
	private Properties etcProperties = null;

	/**
	 * constructor
	 */
	public BaseConfig(Config config) throws ConfigException {
		this.config = config;
		init();
	}

	/**
	 * 2차 초기화
	 * 
	 */
	private void init() throws ConfigException {
		// Any failure here, including the ConfigException for an empty DataSchema or a
		// NumberFormatException for a malformed number, fails the construction as a ConfigException.
		try {
			this.socketServer = config.getString("//ObjectServer/SocketServer/text()");
			
			// Read before initDataSchema because every LayerInfo is created with this SRS.
			this.sSRS = config.getString("//ObjectServer/SRSs/SRS/text()");
			
			this.slogPath = config.getString("//ObjectServer/logFileFath/text()");
			fOriginX = config.getFloat("//ObjectServer/lightMapFactor/originX/text()");
			fOriginY = config.getFloat("//ObjectServer/lightMapFactor/originY/text()");
			fOriginZ = config.getFloat("//ObjectServer/lightMapFactor/originZ/text()");
			this.logConf = config.getString("//ObjectServer/logConf/text()");			
			
			this.mapConf = config.getString("//ObjectServer/mapConf/text()");
			
			this.shpFilePath = config.getString("//ObjectServer/shpFilePath/text()");
			
			this.web3dConf = config.getString("//ObjectServer/web3dConf/text()");
			this.web3dPah = config.getString("//ObjectServer/web3dPath/text()");
			

			initDataSchema();

			initDBConfs();
			
			initParameter();

		} catch (Exception e) {
			throw new ConfigException(e.getMessage(), e);
		}
	}	
	
	public String getWeb3dPath() {
		return this.web3dPah;
	}
	
	public String getWeb3dConf() {
		return this.web3dConf;
	}

	public String getLogConf() {
		return this.logConf;
	}
	
	public String getMapConf() {
		return this.mapConf;
	}
	
	public String getShpFilePath() {
		return this.shpFilePath;
	}
	
	/**
	 * 기타 parameter 설정값을 초기화 하는 함수
	 */	
	private void initParameter() {
		String[] PropertyNames = config.getStringArray("//ObjectServer/parameter/@name");
		String temp = null;
		this.etcProperties = new Properties();
		
		for(int i = 0; i < PropertyNames.length; i++) {
			// The name is pasted into the XPath unquoted, so a parameter name containing an
			// apostrophe yields a malformed expression. A repeated name keeps the value read on
			// its last pass.
			temp = config.getString("//ObjectServer/parameter[@name='" + PropertyNames[i] + "']/text()");
			this.etcProperties.setProperty(PropertyNames[i], temp);
		}
	}
	
	public String getEtcPropertyValue(String key) {
		// Returns null for a key that is not configured.
		return etcProperties.getProperty(key);
	}	
	
	/**
	 * 데이터베이스 설정값을 초기화 하는 함수
	 * @throws ConfigException
	 */
	private void initDBConfs() throws ConfigException {

		// 커넥션의 name 값들을 모두 얻는다.
		String[] connNames = config
				.getStringArray("//ObjectServer/database/connection/@name");

		// 각 커넥션의 설정 정보를 복사 한다.
		ArrayList dbConfList = new ArrayList();
		for (int i = 0; i < connNames.length; i++) {
			dbConfList.add(new DBConfig(config, connNames[i]));
		}

		dbConfs = new DBConfig[dbConfList.size()];
		dbConfList.toArray(dbConfs);
	}

	/**
	 * 레이어의 설정값을 초기화 하는 함수
	 * @throws ConfigException
	 */
	private void initDataSchema() throws ConfigException {
		// 설정파일의 데이터 레이어 이름들을 얻는다.
		String[] lyrNames = config.getStringArray("//ObjectServer/DataSchema/Layer/@name");
		// At least one Layer is required; zero layers is treated as a configuration error.
		if( lyrNames.length < 1 ) 
			throw new ConfigException("Object Data에 대한 설정이 없습니다.");

		// 각 레이어에 대한 설정 정보를 복사 한다.
		layers = new ArrayList();

		for (int i = 0; i < lyrNames.length; i++) {

			// 레이어 종류별 클레스를 정하여 생성한다.
			LayerInfo lyrInfo = LayerInfoFactory.createLayerInfo(config, lyrNames[i], sSRS);
			layers.add(lyrInfo);
		}
	}

	/**
	 * getDBConfigs() : 모든 데이타베이스 컨넥션의 설정 얻기
	 * 
	 * @return 데이타베이스 컨넥션 설정들의 배열
	 */
	public DBConfig[] getDBConfigs() {
		return dbConfs;
	}
	
	public float getOriginX() {
		return fOriginX;
	}
	
	public float getOriginY() {
		return fOriginY;
	}
	
	public float getOriginZ() {
		return fOriginZ; 
	}
	
	public String getLogPath() {
		return slogPath;
	}
	
	
	
	
	
	public String getSocketServer() {
		return socketServer;
	}

	/**
	 * 사용하는 SRS를 반환한다.
	 * 
	 * @return
	 */
	public String getSRS() {
		return sSRS;
	}

	/**
	 * 레이어의 개수를 반환한다.
	 * 
	 * @return
	 */
	public int getLayerSize() {
		return layers.size();
	}

	/**
	 * 레이어의 인덱스로 부터 레이어의 정보를 얻어온다.
	 * 
	 * @param i
	 * @return
	 */
	public LayerInfo getLayer(int i) {
		LayerInfo lyrInfo = (LayerInfo) layers.get(i);

		return lyrInfo;
	}

	/**
	 * 레이어의 이름으로 부터 레이어의 정보를 얻어온다.
	 * 
	 * @param layerName 레이어의 이름
	 * @return
	 */
	public LayerInfo getLayer(String layerName) {
		for (int i = 0; i < layers.size(); i++) {
			LayerInfo lyrInfo = (LayerInfo) layers.get(i);
			// First match wins when two layers share a name; null is returned when none matches.
			if (lyrInfo.getLayerName().equals(layerName)) {
				return lyrInfo;
			}
		}
		return null;
	}
	
	/**
	 * geom type으로부터 layer 이름을 반환한다.
	 * 
	 * @param geomType
	 * 
	 * 반환값은 ';'로 구분된 layer 이름들
	 * 
	 * @return  String geomType에 해당하는 layer들
	 */
	public String getLayers( String geomType ) {
		// Each match is followed by ';', so two matching layers "a" and "b" give "a;b;", and no
		// match gives an empty string.
		String sLayers = "";
		
		for (int i=0;i<layers.size();i++) {
			LayerInfo lyrInfo = (LayerInfo) layers.get(i);
			if (lyrInfo.getGeomType().compareToIgnoreCase(geomType) == 0) {
				sLayers += lyrInfo.getLayerName() + ";";
			}
		}
		
		return sLayers;
	}
	
	/**
	 * 커넥션의 이름으로 부터 커넥션의 정보를 얻어온다.
	 * 
	 * @param name 커넥션의 이름
	 * @return
	 */
	public DBConfig getDBConfig(String name) {
		for (int i = 0; i < dbConfs.length; i++) {
			if (dbConfs[i].getName().equals(name)) {
				return dbConfs[i];
			}
		}
		return null;
	}

}
