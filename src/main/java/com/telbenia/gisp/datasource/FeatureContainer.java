/*
 * Loads every layer listed in the base configuration into one in-memory registry and answers
 * spatial and tile queries from it. The map is keyed by layer name: a vector shapefile layer is
 * stored under its bare name as a JTS STRtree of raw features. Tile and DEM layers are stored once
 * per level under "<level>_<layer name>", as a TileMapDataSource for TMS or pyramid sources or a
 * ShpDataSource for shapefile-indexed tiles. Everything is loaded once, when the singleton is
 * first built; after that the query methods only read the map. They convert raw features into
 * PointZFeature, PolyCubeFeature, RenderingFeature or TileFeature objects on each call.
 */
package com.telbenia.gisp.datasource;

import com.telbenia.common.cfg.core.Config;
import com.telbenia.common.cfg.core.XMLConfig;
import com.telbenia.common.cfg.objectserver.BaseConfig;
import com.telbenia.common.cfg.objectserver.ConfigManager;
import com.telbenia.common.cfg.objectserver.layer.LayerInfo;
import com.telbenia.common.cfg.objectserver.layer.Object2DLayerInfo;
import com.telbenia.common.cfg.objectserver.layer.PointZLayerInfo;
import com.telbenia.common.cfg.objectserver.layer.PolygonCubeLayerInfo;
import com.telbenia.common.cfg.objectserver.layer.PyramidTileMapLayerInfo;
import com.telbenia.common.cfg.objectserver.layer.ShpIndexTileMapLayerInfo;
import com.telbenia.common.cfg.objectserver.layer.TileMapLayerInfo;
import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;
import com.telbenia.common.uGEonException;
import com.telbenia.gisp.datasource.mmds.ShpDataSource;
import com.telbenia.gisp.datasource.mmds.TileMapDataSource;
import com.telbenia.gisp.feature.AppearancesManager;
import com.telbenia.gisp.feature.PointZFeature;
import com.telbenia.gisp.feature.PolyCubeFeature;
import com.telbenia.gisp.feature.RenderingFeature;
import com.telbenia.gisp.feature.Texture;
import com.telbenia.gisp.feature.TileFeature;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.index.strtree.STRtree;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.geotools.data.DataStore;
import org.geotools.data.DataStoreFinder;
import org.geotools.data.FeatureSource;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.opengis.feature.simple.SimpleFeature;

/************************************************************************
 * File Name : FeatureContainer.java(feature)
 * Comment   :  기본 환경정보에 등록된 Layer Feature의 정보를 KeyName과 
 *              연관지어서 저장해둔다.
 *            KeyName - feature Information 
 **/
public class FeatureContainer {
	/**
	 * instance
	 */
	private static FeatureContainer instance = null;

	/**
	 * feature Info container
	 */
	private HashMap m_featureContainer = null;
	
	protected final Logger log = LoggerFactory.getLogger(getClass());
	
	
	/**
	 * 생성자
	 */
	private FeatureContainer() throws uGEonException {
		// All loading happens here, so the first getInstance call pays for reading every
		// configured layer.
		init();
	}

	/**
	 * 인스턴스 반환
	 */
	public static FeatureContainer getInstance() throws uGEonException {
		// The lazily created singleton is built under the class lock, so concurrent first callers
		// create one container. Later calls return that same instance.
		if (instance == null) {
			synchronized (FeatureContainer.class) {
				if (instance == null) {
					instance = new FeatureContainer();
				}
			}
		}
		return instance;
	}

	/**
	 * 해당 객체를 초기화 수행
	 * @throws uGEonException
	 */
	private void init() throws uGEonException {
		BaseConfig conf = null;
		
		/**
		 * 기본 환경정보 얻어오기
		 */
		try {
			// A configuration failure is only logged here; the layer loop below depends on conf
			// being set.
			conf = ConfigManager.getInstance().getBaseConfig();
		} catch (Exception e) {
			log.error(e.getMessage());
			
		}

		m_featureContainer = new HashMap();

		/**
		 * 각각의 layer 정보들을 읽어 들인다.
		 * 
		 */
		for (int j = 0; j < conf.getLayerSize(); j++) {
			// Each layer has its own try, so a layer that fails to load is logged and skipped, and
			// the remaining layers still load.
			try {
				LayerInfo layer = conf.getLayer(j);
				
				String sDataSource = layer.getDataSource();
				String sLayerKey = layer.getLayerName();
				// Only the first layer with a given name is loaded; later entries with the same
				// name are ignored.
				if (m_featureContainer.containsKey(sLayerKey)) {
					continue;
				}
				
				// Geometry type and data source together choose the loader. RASTER accepts SHP,
				// tilemap, Arctilemap or pyramid; DEM accepts only pyramid; any other type is a
				// vector layer and loads only from SHP. Any other data source is skipped without a
				// log entry.
				if (layer.getGeomType().compareToIgnoreCase("RASTER") == 0) { // tilemap 계열 로딩
					
					if (sDataSource.compareToIgnoreCase("SHP") == 0) {
						makeFeatureContainerFromShpRaster(layer); //shp
					} else if ((sDataSource.compareToIgnoreCase("tilemap") == 0) || 
							   (sDataSource.compareToIgnoreCase("Arctilemap") == 0)){
						makeFeatureContainerFromTileMap(layer);	//TileMap (TMS)
					}
	
					else if (sDataSource.compareToIgnoreCase("pyramid") == 0) {
						makeFeatureContainerFromPyramid(layer);
					} 
					
				} 
				
				else if (layer.getGeomType().compareToIgnoreCase("DEM") == 0) { // pyramid 형태 Raster dataset
					if (sDataSource.compareToIgnoreCase("pyramid") == 0) {
						
						makeFeatureContainerFromPyramid(layer);
					} 
				} 
				
				else { //vector 계열 로딩
					if (sDataSource.compareToIgnoreCase("SHP") == 0) {
						makeFeatureContainerFromShp(layer);
					}
				}	
				
			} catch (Exception ex) {
				log.error(ex.getMessage());
			}
		}
	}

	/**
	 * Builds one TileMapDataSource per level from minLevel to maxLevel inclusive, all sharing the
	 * extent from the layer configuration. No tile map file is read.
	 */
	private void makeFeatureContainerFromPyramid(LayerInfo layer) throws uGEonException {
		try {

			PyramidTileMapLayerInfo tileLayerInfo = (PyramidTileMapLayerInfo) layer;
			//Envelope
			double minx = tileLayerInfo.getMinX();
			double miny = tileLayerInfo.getMinY();
			double maxx = tileLayerInfo.getMaxX();
			double maxy = tileLayerInfo.getMaxY();
			
			Envelope envelope = new Envelope(minx, maxx, miny, maxy);
			
			int minLevel = tileLayerInfo.getMinLevel();
			int maxLevel = tileLayerInfo.getMaxLevel();
	
			//group명으로 캐시에 넣어 놓음
			//group명에 _어린아이디 형태로 보관한다.
			for (int i=minLevel; i<=maxLevel; i++){
				// The level number comes first in the key; getTiles, getUpp, getFirstTile and
				// getTileLevels rebuild or parse keys of this exact form.
				String tileLayerName = i + "_" + layer.getLayerName();
				TileMapDataSource tmDs = new TileMapDataSource(i+"");		
				tmDs.setEnvelope(minx, miny, maxx, maxy,i);
				// queryNtoS counts rows down from the origin, so it must be the top edge.
				if(layer.getAlign().compareToIgnoreCase("NorthToSouth") == 0)
					tmDs.setOrigin(minx, maxy);
				// Each level halves the units per pixel. For example, an extent 1024 units wide
				// with 256-pixel tiles gives 1024 / 2^2 / 256 = 1 unit per pixel at level 2, and
				// 0.5 at level 3.
				tmDs.setUpp((maxx - minx) / Math.pow(2, i) / tileLayerInfo.getTileWidth());
				tmDs.setFileFormat(tileLayerInfo.getFormat());
				tmDs.setUrlPrifix(tileLayerInfo.getTilePrefixUrl());
				tmDs.setDataRoot(tileLayerInfo.getDataRoot());
				m_featureContainer.put(tileLayerName, tmDs);	
			}
			
		} catch (Exception e) {
			log.error(e.getMessage());
			throw new uGEonException("1102", e.getMessage(), e);
			
		}
	
		log.info(layer.getLayerRealName()+" 파일 로딩 끝 ------");		
	}

	/**
	 * Reads a TMS-style tile map XML file, whose path is the layer's real name, and registers one
	 * TileMapDataSource per TileSet.
	 */
	private void makeFeatureContainerFromTileMap(LayerInfo layer) throws uGEonException {
		try {
			Config xmlconf = new XMLConfig(layer.getLayerRealName());
			
			// Only the bounding box, origin, tile size, extension and tile sets are read. The
			// values come through XPath queries on the parsed document.
			double minx = xmlconf.getDouble("//TileMap/BoundingBox/@minx");
			double miny = xmlconf.getDouble("//TileMap/BoundingBox/@miny");
			double maxx = xmlconf.getDouble("//TileMap/BoundingBox/@maxx");
			double maxy = xmlconf.getDouble("//TileMap/BoundingBox/@maxy");
			Envelope envelope = new Envelope(minx, maxx, miny, maxy);
			
	
	
			//Origin x,y
			double originX = xmlconf.getDouble("//TileMap/Origin/@x");
			double originY = xmlconf.getDouble("//TileMap/Origin/@y");
	
			
			//Tile Format
			int mapWidth = xmlconf.getInt("//TileMap/TileFormat/@width");			
			int mapHeight = xmlconf.getInt("//TileMap/TileFormat/@height");
			String fileFormat = xmlconf.getString("//TileMap/TileFormat/@extension");
			
			
			//tileset level 개수만큼 로딩 반복
			String[] levles = xmlconf.getStringArray("//TileMap/TileSets/TileSet/@order");
			TileMapLayerInfo tileLayerInfo = (TileMapLayerInfo)layer;
			for(int i=0; i<levles.length; i++){
				// The order attribute selects the TileSet element, so each level's units-per-pixel
				// and href are read from its own element. The level's key uses the order value,
				// not the href.
				double upp = xmlconf.getDouble("//TileMap/TileSets/TileSet[@order='"+levles[i]+"']/@units-per-pixel");
				String sLevel = xmlconf.getString("//TileMap/TileSets/TileSet[@order='"+levles[i]+"']/@href");

				//group명으로 캐시에 넣어 놓음
				//group명에 _어린아이디 형태로 보관한다.
				String tileLayerName = levles[i] + "_" + layer.getLayerName();
				// The href string names this level's data source.
				TileMapDataSource tmDs = new TileMapDataSource(sLevel);
		
				tmDs.setOrigin(originX, originY);
				// Tile size in map units is pixels times units per pixel. For example, 256 pixels
				// at 2 units per pixel makes a 512-unit tile.
				tmDs.setTileSize(mapWidth*upp, mapHeight*upp); 
			
				// The ceiling, so a partial tile at the edge still counts and an exact multiple adds
				// none. For example, a span of 1000 units with 256-pixel tiles at 2 units per pixel
				// gives 1000/512 ≈ 1.95, which is 2 tiles, and a span of 1024 gives exactly 2.
				int countX = (int)Math.ceil((maxx-minx)/(mapWidth*upp));
				int countY = (int)Math.ceil((maxy-miny)/(mapHeight*upp));		
				tmDs.setTileCount(countX,countY);	
				
				tmDs.setFileFormat(fileFormat);
				tmDs.setUrlPrifix(tileLayerInfo.getTilePrefixUrl());
				tmDs.setDataRoot(tileLayerInfo.getDataRoot());
				tmDs.setUpp(upp);
				// The data source string, tilemap or Arctilemap as chosen in init, is passed along
				// as the tile type.
				tmDs.setTileType(layer.getDataSource());

				
				m_featureContainer.put(tileLayerName, tmDs);	
			}
			
		} catch (Exception e) {
			log.error(e.getMessage());
			throw new uGEonException("1102", e.getMessage(), e);
			
		}
	
		log.info(layer.getLayerRealName()+" 파일 로딩 끝 ------");		
	}


	/**
	 * SHP로딩, 하나의 Feed에 하나의 Geometry를 갖고 있다고 가정
	 * @param layer
	 * @throws uGEonException
	 */
	private void makeFeatureContainerFromShpRaster(LayerInfo layer) throws uGEonException {
		// Loads a shapefile whose features outline the tiles and groups them by level into
		// ShpDataSource objects. It assumes one geometry per feature.
		try {
			String sFullPath = "";
			if(!sFullPath.endsWith(".shp") || !sFullPath.endsWith(".SHP")) {
				// The file path is always the layer's real name with ".shp" appended.
				sFullPath = layer.getLayerRealName() + ".shp";
			}	

			log.info("sFullPath = " + sFullPath);


			File file = new File(sFullPath);

			Map map = new HashMap();
			// A map holding a file URL under "url" lets GeoTools DataStoreFinder pick a shapefile
			// data store.
			map.put("url", file.toURL());

			//원본 데이터를 raw feature로 해석한다.
			DataStore dataStore = DataStoreFinder.getDataStore(map);
			
			// Only the first feature type of the store is read.
			String typeName = dataStore.getTypeNames()[0]; // with only one feature
			FeatureSource source = dataStore.getFeatureSource( typeName );
			FeatureCollection collection = source.getFeatures();			

			FeatureIterator<SimpleFeature> iterator = collection.features();
			
		
			try {
				int r=1;
				while(iterator.hasNext() ) {				
					SimpleFeature shpFeature = iterator.next();
					// Each feature is filed under its level's key as it is read.
					putTile2FeatureContainer(layer, shpFeature);					

				}
					
			} finally {
				// The iterator is closed even when filing a feature throws, which releases the
				// shapefile reader.
				collection.close(iterator);
			}			
				
			
		} catch (Exception e) {
			log.error(e.getMessage());
			throw new uGEonException("1102", e.getMessage(), e);
			
		}
	
		log.info(layer.getLayerRealName()+" 파일 로딩 끝 ------");

	}

	/**
	 * @param layer
	 * @param shpFeature
	 */
	private void putTile2FeatureContainer(LayerInfo layer, SimpleFeature shpFeature) throws uGEonException{
		// The layer must be a ShpIndexTileMapLayerInfo, or the cast throws and the failure is
		// wrapped as error 1102.
		try {
			
			//OGC 필드에서 Level 필드를 얻어오고	
			ShpIndexTileMapLayerInfo shpTileLayerInfo = (ShpIndexTileMapLayerInfo)layer;
			Geometry geom = (Geometry)shpFeature.getDefaultGeometry();
			geom.getEnvelopeInternal();

			//Level 정보를 통해 갖고 있는 shp index가 있는지 검색한다.
			//없으면 새로 생성한다.
			String levAttrName = shpTileLayerInfo.getTileLevelField();
			// The value of the configured level field becomes the key prefix; for example, level 3
			// of layer "base" becomes "3_base". A null level value makes the prefix the text
			// "null".
			String tileLayerName = shpFeature.getAttribute(levAttrName) + "_" + layer.getLayerName();
			// The first feature of a level creates its ShpDataSource; every later feature of the
			// same level is added to it.
			if (m_featureContainer.containsKey(tileLayerName)) {
				ShpDataSource shpDs = (ShpDataSource)m_featureContainer.get(tileLayerName);
				shpDs.insert(shpFeature.getID(),shpFeature);
			}else{
				ShpDataSource shpDs  = new ShpDataSource();
				shpDs.insert(shpFeature.getID(),shpFeature);
				m_featureContainer.put(tileLayerName, shpDs);			
			}


		} catch (Exception e) {
			log.error(e.getMessage());
			throw new uGEonException("1102", e.getMessage(), e);
			
		}
		
	}

	/**
	 * SHP로딩, 하나의 Feed에 하나의 Geometry를 갖고 있다고 가정
	 * @param layer
	 * @throws uGEonException
	 */
	private void makeFeatureContainerFromShp(LayerInfo layer) throws uGEonException {
		// Reads a vector shapefile and indexes each feature by its geometry's envelope in one
		// STRtree per layer.
		try {
			String sFullPath = "";
			if(!sFullPath.endsWith(".shp") || !sFullPath.endsWith(".SHP")) {
				sFullPath = layer.getLayerRealName() + ".shp";
			}	

			log.info("sFullPath = " + sFullPath);


			File file = new File(sFullPath);

			Map map = new HashMap();
			map.put("url", file.toURL());

			//원본 데이터를 raw feature로 해석한다.
			DataStore dataStore = DataStoreFinder.getDataStore(map);
			
			String typeName = dataStore.getTypeNames()[0]; // with only one feature
			FeatureSource source = dataStore.getFeatureSource( typeName );
			FeatureCollection collection = source.getFeatures();			


			FeatureIterator<SimpleFeature> iterator = collection.features();
			// The tree holds at most 10 entries per node.
			STRtree index = new STRtree(10);
			Envelope env = null;	
			try {
				//Using R-Tree for optimized memory management and faster operation
				
				int r=1;
				while(iterator.hasNext() ) {				
					SimpleFeature shpFeature = iterator.next();
					Geometry geom = (Geometry)shpFeature.getDefaultGeometry();
					env = geom.getEnvelopeInternal();
					// The raw SimpleFeature is stored, not a converted feature; conversion happens
					// per request in getObjectFeature.
					index.insert(env, shpFeature);

					r++;
				}
					
			} finally {
				
				// In JTS, the first query builds the STRtree, after which no more inserts are
				// allowed. This query builds it at load time, and only when at least one feature
				// was read.
				if(env != null){
					index.query(env);
				}
				
				//group명으로 캐시에 넣어 놓음
				m_featureContainer.put(layer.getLayerName(), index);				
				collection.close(iterator);
			}			
				
			
		} catch (Exception e) {
			log.error(e.getMessage());
			throw new uGEonException("1102", e.getMessage(), e);
			
		}
	
		log.info(layer.getLayerRealName()+" 파일 로딩 끝 ------");
	}	
	

	

	/**
	 * 가져오길 원하는 Feature를 얻어오기
	 * Feature GEOMETRY SRID는 프로그램 초기에 설정된 좌표계를 
	 * 따른다.
	 * @param layer
	 * @param env
	 * @return
	 * @throws uGEonException
	 */
	public List getFeatures(LayerInfo layer, Envelope env)
			throws uGEonException {
		// Returns raw SimpleFeature objects from a vector layer's tree, or null when the layer
		// name has no entry.
		try {
							
			String sLayerName = layer.getLayerName();
			if (!m_featureContainer.containsKey(sLayerName)) {
				log.error(sLayerName + " 이름의 레이어가 존재 하지 않습니다.");
										
				return null;
			}
			
			// The key must hold an STRtree, as stored by makeFeatureContainerFromShp; a tile layer
			// key here fails the cast and is reported as error 1102.
			STRtree index = (STRtree)m_featureContainer.get(sLayerName);
			// A null envelope (a query without one) asks for every feature of the layer.
			List listAll = index.query(env != null ? env : (Envelope)index.getRoot().getBounds());
			
			return listAll;
		} catch (Exception e) {
			log.error(e.getMessage());
			throw new uGEonException("1102", e.getMessage(), e);
			
		}
	
	}	
	
	/**
	 * 가져오길 원하는 Feature를 얻어오기
	 * Feature GEOMETRY SRID는 프로그램 초기에 설정된 좌표계를 
	 * 따른다.
	 * @param layer
	 * @param env
	 * @return
	 * @throws uGEonException
	 */
	public List getObjectFeature(LayerInfo layer, Envelope env)
			throws uGEonException {
		// Like getFeatures, but the envelope is passed to the tree as given, and the hits are
		// converted according to the layer info's concrete class.
		try {
							
			String sLayerName = layer.getLayerName();
			if (!m_featureContainer.containsKey(sLayerName)) {
				log.error(sLayerName + " 이름의 레이어가 존재 하지 않습니다.");
										
				return null;
			}
			
			STRtree index = (STRtree)m_featureContainer.get(sLayerName);
			List listAll = index.query(env);
			
			// The subclass test order matters only if one info class extends another; a layer info
			// of any other class gets null.
			if(layer instanceof Object2DLayerInfo) {
				return getObject2DFeature(layer, listAll);
			}
			
			else if(layer instanceof PolygonCubeLayerInfo) {
				return getPolygonCubeFeature(layer, listAll);
			}
			
			else if(layer instanceof PointZLayerInfo) {
				return getPointZFeature(layer, listAll);
			}
			
			else return null;
			
		} catch (Exception e) {
			log.error(e.getMessage());
			throw new uGEonException("1102", e.getMessage(), e);
			
		}
	
	}

	/**
	 * 전달 받은 list 객체를 byte char로 바꾸어서 PointZFeature List 생성
	 * @param layer
	 * @param listAll
	 * @return
	 * @throws uGEonException
	 */
	
	protected List getPointZFeature(LayerInfo layer, List listAll) throws uGEonException{
		// Builds one PointZFeature per hit. Each optional field is read only when the layer
		// configures it, and a configured numeric field that does not parse fails the whole call
		// with error 1102.
		ArrayList list = null;
		try {
			
			list = new ArrayList();		
			PointZLayerInfo pointZLayerInfo = (PointZLayerInfo) layer;
			
			//순회하면서 layer의 게임 자질에 따라 Feature 필요한 것만 채워 넣는다.
			for(int i=0; i<listAll.size(); i++) {
				
				SimpleFeature shpFeature = (SimpleFeature)listAll.get(i);				
				PointZFeature pointZ = new PointZFeature();
				Geometry geom = (Geometry)shpFeature.getDefaultGeometry();
				// The feature gets its own copy, because a request SRS conversion rewrites the
				// feature geometry in place and must not shift the cached shapefile geometry.
				pointZ.setGeometry((Geometry)geom.clone());
				
				if(pointZLayerInfo.getIdField() != null){

					String sId = getAttribute(shpFeature, pointZLayerInfo.getIdField());
					pointZ.setGid(Integer.parseInt(sId));					
				}
				
				else{
					// Without an id field, the id comes from the feature ID after its first dot,
					// minus one. For example, "tree.12" gives 12 - 1 = 11.
					String fId = shpFeature.getID();
					String sId = fId.substring(fId.indexOf(".")+1);
					pointZ.setGid(Integer.parseInt(sId)-1);
				}
				
				// The X, Y and Z values, H, W and L are all parsed as doubles from the attribute
				// text.
				if(pointZLayerInfo.getApXField() != null){
					String sApX = getAttribute(shpFeature, pointZLayerInfo.getApXField());
					pointZ.setApX(Double.parseDouble(sApX));					
				}
				
				if(pointZLayerInfo.getApYField() != null){
					String sApY = getAttribute(shpFeature, pointZLayerInfo.getApYField());
					pointZ.setApY(Double.parseDouble(sApY));					
				}				
				if(pointZLayerInfo.getApZField() != null){
					String sApZ = getAttribute(shpFeature, pointZLayerInfo.getApZField());
					pointZ.setApZ(Double.parseDouble(sApZ));					
				}
				
				if(pointZLayerInfo.getHField() != null){
					String sH = getAttribute(shpFeature, pointZLayerInfo.getHField());
					pointZ.setH(Double.parseDouble(sH));					
				}
				
				if(pointZLayerInfo.getWField() != null){
					String sW = getAttribute(shpFeature, pointZLayerInfo.getWField());
					pointZ.setW(Double.parseDouble(sW));					
				}
				
				if(pointZLayerInfo.getLField() != null){
					String sL = getAttribute(shpFeature, pointZLayerInfo.getLField());
					pointZ.setL(Double.parseDouble(sL));					
				}
				
				// The max file value is kept as text.
				if(pointZLayerInfo.getMaxFeield() != null){
					String sMaxField = getAttribute(shpFeature, pointZLayerInfo.getMaxFeield());
					pointZ.setMaxFile(sMaxField);					
				}
				
				list.add(pointZ);
				
			}
			
			
			
		} catch (Exception e) {
			log.error(e.getMessage());
			throw new uGEonException("1102", e.getMessage(), e);
			
		}
		
		
		
		return list;
		
	}

	/**
	 * 전달 받은 list 객체를 byte char로 바꾸어서 Polygon Cube List 생성< br>
	 * 만일 텍스쳐가 service level로 지정되어 있지 않을경우 추가하고 그 번호를 지정한다.
	 * @param layer
	 * @param listAll
	 * @return
	 * @throws uGEonException
	 */
	
	protected List getPolygonCubeFeature(LayerInfo layer, List listAll) throws uGEonException{
		ArrayList list = null;
		try {
			// The texture registry is shared with other requests through AppearancesManager, so
			// textures found here are numbered across all layers.
			AppearancesManager appManager = AppearancesManager.getInstance();			
			list = new ArrayList();		
			PolygonCubeLayerInfo polyLayerInfo = (PolygonCubeLayerInfo)layer;
			//순회하면서 layer의 게임 자질에 따라 Feature 필요한 것만 채워 넣는다.
			for(int i=0; i<listAll.size(); i++) {
				
				SimpleFeature shpFeature = (SimpleFeature)listAll.get(i);				
				PolyCubeFeature polyCube = new PolyCubeFeature();
				Geometry geom = (Geometry)shpFeature.getDefaultGeometry();
				// A copy, for the same reason as in getPointZFeature.
				polyCube.setGeometry((Geometry)geom.clone());

				
				// The base altitude is the z of the first coordinate of the cached geometry.
				polyCube.setBaseAltitude(geom.getCoordinates()[0].z);
				// The top appearance comes from the manager, looked up by layer name.
				polyCube.setTopAppearance(appManager.getLayerAppearanceID(layer.getLayerName()));
				
				if(polyLayerInfo.getIdField() != null){

					String sId = getAttribute(shpFeature, polyLayerInfo.getIdField());


					polyCube.setGid(Integer.parseInt(sId));					
				}else{
					// The id is the feature ID after its first dot, minus one, as in
					// getPointZFeature.
					String fId = shpFeature.getID();
					String sId = fId.substring(fId.indexOf(".")+1);
					polyCube.setGid(Integer.parseInt(sId)-1);
				}
			
				if(polyLayerInfo.getHeightField() != null){
										
					String sHeight = getAttribute(shpFeature, polyLayerInfo.getHeightField());
					polyCube.setHeight(Double.parseDouble(sHeight));					
				}
				
				if(polyLayerInfo.getTextField() != null){
					
					
					String sName = getAttribute(shpFeature, polyLayerInfo.getTextField());
					polyCube.setName(sName);					
				}
				
				if(polyLayerInfo.getMaxFeield() != null){

					String sMaxFile = getAttribute(shpFeature, polyLayerInfo.getMaxFeield());
					polyCube.setMaxFile(sMaxFile);					
				}

				//textureInfo List<Text file 위치 field, 맵핑되는 면>
				//텍스쳐 관련 정보는 Manager 객체가 처리한다.
				if(polyLayerInfo.getTextureCount() > 0){
					// Each texture entry pairs a face field name, at index 0, with a texture file
					// field name, at index 1.
					for(int j=0; j<polyLayerInfo.getTextureCount(); j++){
						String[] textureInfo = polyLayerInfo.getTextureInfo(j);
						
						int dNode = -1;
						// "ALL", in any case, keeps the face at -1. Otherwise the face number is
						// the attribute value plus one; for example, a stored 0 becomes face 1.
						if(textureInfo[0].compareToIgnoreCase("ALL")!=0){
							String sNode = getAttribute(shpFeature, textureInfo[0]);
							dNode = Integer.parseInt(sNode) + 1;
						}
						
						
						String sFile = getAttribute(shpFeature, textureInfo[1]);						
						
						/* manager에 추가 하는 부분*/
						if(appManager.isAddedTexture(sFile)==null){
							appManager.addTexture(dNode, sFile);
						}	
						
						// The lookup runs again so that a newly added texture is found too. Every
						// use is recorded as part of the response.
						Texture temp = appManager.isAddedTexture(sFile);
						appManager.addResponseTexture(temp);
						// The feature gets its own Texture with the manager's ID and this
						// feature's face, so shared textures can map to different faces per
						// feature.
						polyCube.addTexture(new Texture(temp.getID(), dNode, temp.getTextureFile()));
					}
				}
				
				
				list.add(polyCube);
				
			}
			
			
			
		} catch (Exception e) {
			log.error(e.getMessage());
			throw new uGEonException("1102", e.getMessage(), e);
			
		}
		
		return list;
		
	}
	
	

	/**
	 * 전달 받은 list 객체를 byte char로 바꾸어서 RenderingFeature List로 생성
	 * @param layer
	 * @param listAll
	 * @return
	 * @throws uGEonException
	 */
	protected List getObject2DFeature(LayerInfo layer, List listAll) throws uGEonException{
		ArrayList list = null;
		try {
			list = new ArrayList();		
			Object2DLayerInfo obj2DLayerInfo = (Object2DLayerInfo) layer;
			String geomType = layer.getGeomType();
			//순회하면서 layer의 게임 자질에 따라 Feature 필요한 것만 채워 넣는다.
			for(int i=0; i<listAll.size(); i++) {
				
				SimpleFeature feature = (SimpleFeature)listAll.get(i);				
				RenderingFeature rFeature = new RenderingFeature();
				// Builds one RenderingFeature per hit, carrying the layer's multiply value.
				rFeature.setMultiply(obj2DLayerInfo.getMultiply());
								
				Geometry geom = null;
				// A "Point" layer, in any case, draws each feature at its geometry's interior
				// point, which lies inside the shape. Any other geometry type uses the stored
				// geometry.
				if( geomType != null && geomType.length() > 1 && 
					geomType.compareToIgnoreCase("Point") == 0 ){
					//포인트 벡터 타입으로 표출할 경우 폴리곤의 중심점에 표출함.
					geom = ((Geometry)feature.getDefaultGeometry()).getInteriorPoint();
				}
				else{
					geom = (Geometry)feature.getDefaultGeometry();
				}

				
				rFeature.setGeometry(geom);

				// With an id field configured, the trimmed attribute text is parsed; text that is
				// not an integer gives gid 0 rather than failing the request.
				if(obj2DLayerInfo.getIdField() != null){
					

					String sId = getAttribute(feature, obj2DLayerInfo.getIdField());
					
					if(sId != null){
						sId = sId.trim();
						log.info("Objct Id = " + sId);
						int nGid = 0;
						try{
							nGid = Integer.parseInt(sId);
						}
						catch(NumberFormatException nEx){
							nGid = 0;
						}
						rFeature.setGid(nGid);
					}
				}
				
				else{
					// Without an id field, the gid is the text after the last dot, with no
					// subtraction. For example, "roads.7" gives 7, unlike the minus-one rule in
					// getPointZFeature and getPolygonCubeFeature.
					String sId = feature.getID();
					int dotPosition = sId.lastIndexOf(".");
					String trueId = sId.substring(dotPosition+1);
					rFeature.setGid(Integer.parseInt(trueId));
				}
				
				if(obj2DLayerInfo.getTextField() != null){
					String sText = getAttribute(feature, obj2DLayerInfo.getTextField());										
					rFeature.setAttributes(sText);					
				}
				
				if(obj2DLayerInfo.getSymbolCodeField() != null){
					String sGCode = getAttribute(feature, obj2DLayerInfo.getSymbolCodeField());					
					rFeature.setGCode(sGCode);
				}
				
				list.add(rFeature);
				
			}
			
			
			
		} catch (Exception e) {
			log.error(e.getMessage());
			throw new uGEonException("1102", e.getMessage(), e);
			
		}		
		
		
		return list;
		
	}

	/**
	 * level이 같은 타일 정보를 가져온다.
	 * @param level
	 * @return
	 * @throws uGEonException
	 */
	public List getTiles(int level, LayerInfo layer, Envelope env) throws uGEonException {
		ArrayList list = null;
		try {
			
			// Returns the tiles of one level of a tile layer that meet the envelope, or null when
			// that level was not loaded.
			String tileLayerName = level + "_" + layer.getLayerName();
			if (!m_featureContainer.containsKey(tileLayerName)) {
				log.error(layer.getLayerName() + " 이름의 레이어의 "+level+" Level이 존재 하지 않습니다.");										
				return null;
			}
		
		
			Object ds = m_featureContainer.get(tileLayerName);
			
			// A shapefile-indexed level is converted here into TileFeature objects; a
			// TileMapDataSource builds its own results.
			if(ds instanceof ShpDataSource){
				ShpDataSource index = (ShpDataSource)m_featureContainer.get(tileLayerName);
				List listAll = index.query(env);

				// A null result from the index is passed on as null rather than as an empty list.
				if(listAll == null){
					return null;
				}
				
				ShpIndexTileMapLayerInfo shpTileLayerInfo = (ShpIndexTileMapLayerInfo) layer;			
				list = new ArrayList();		

				for(int i=0; i<listAll.size(); i++) {
					
					SimpleFeature feature = (SimpleFeature)listAll.get(i);				
					
					TileFeature rFeature = new TileFeature();
					
					Geometry geom = (Geometry)feature.getDefaultGeometry();
					rFeature.setGeometry(geom);
					
					String sId = feature.getID();//shp 파일명.index
	
					// The gid is the number after the last dot of the feature ID. For example,
					// "tiles.42" gives 42.
					int dotPosition = sId.lastIndexOf(".");
					String trueId = sId.substring(dotPosition+1);
					rFeature.setGid(Integer.parseInt(trueId));
	
					if(shpTileLayerInfo.getTileFileNameField() != null){
						// The same file name attribute is joined to the URL prefix for the tile
						// URL and to the data root for the local path.
						String sUrl = shpTileLayerInfo.getTilePrefixUrl() + getAttribute(feature, shpTileLayerInfo.getTileFileNameField());						
						rFeature.setTileUrl(sUrl);
						rFeature.setTilePath(shpTileLayerInfo.getDataRoot() + getAttribute(feature, shpTileLayerInfo.getTileFileNameField()));
					}				
					list.add(rFeature);
					
				}
				
				return list;
			}
			
			
			else if (ds instanceof TileMapDataSource){
				// Layers aligned "NorthToSouth" count rows down from the top-left origin, matching
				// how the pyramid loader sets the origin for them.
				TileMapDataSource tileMapDs = (TileMapDataSource)ds;
				if(layer.getAlign().compareToIgnoreCase("NorthToSouth") == 0){
					return tileMapDs.queryNtoS(env);
				}else{
					return tileMapDs.query(env);
				}
			}
			
			
			
		} catch (Exception e) {
			log.error(e.getMessage());
			throw new uGEonException("1102", e.getMessage(), e);
			
		}
		// This is reached only when the level's entry is neither a ShpDataSource nor a
		// TileMapDataSource, and the result is then null.
		return list;
	}

	/**
	 * @param layer
	 * @return
	 * @throws uGEonException
	 */
	public List getTileLevels(LayerInfo layer) throws uGEonException {
		// Scans every key, since levels are kept only in the key text.
		Set layerSet = m_featureContainer.keySet();
		Iterator iterator = layerSet.iterator();
		ArrayList levelList = new ArrayList();
		
		while(iterator.hasNext()){
			String levelName = (String)iterator.next();
			// Only the keys "<level>_<layer name>" of this layer: the keys of another layer whose
			// name ends with this layer's name, tile levels or a vector layer's bare name, are not its levels.
			if(levelName.matches("[0-9]+_" + Pattern.quote(layer.getLayerName()))){
				// The text before the first underscore is the level number, which the regex has
				// already shown to be all digits.
				int index = levelName.indexOf("_");
				String sLevel = levelName.substring(0, index);
				levelList.add(new Integer(sLevel));
			}			
		}
		
		// Levels are sorted as Integers, so 10 comes after 9 instead of after 1.
		Collections.sort(levelList);		
		
		return levelList;
	}

	/**
	 * @param level
	 * @param layer
	 * @return
	 * @throws uGEonException
	 */
	public double getUpp(int level, LayerInfo layer) throws uGEonException {
	
		try {
			// Returns the units per pixel of a loaded level, or NaN when that level is missing.
			String tileLayerName = level + "_" + layer.getLayerName();
			if (!m_featureContainer.containsKey(tileLayerName)) {
				log.error(layer.getLayerName() + " 이름의 레이어가 존재 하지 않습니다.");										
				return Double.NaN;
			}
		
		
			Object ds = m_featureContainer.get(tileLayerName);
			
			// Only TileMapDataSource levels keep units per pixel; a shapefile-indexed level also
			// gives NaN.
			if (ds instanceof TileMapDataSource){
				TileMapDataSource tileMapDs = (TileMapDataSource)ds;
				return tileMapDs.getUpp();
			} 
			
		} catch (Exception e) {
			log.error(e.getMessage());
			throw new uGEonException("1102", e.getMessage(), e);
			
		}
		
		return Double.NaN;
	}

	/**
	 * @param level
	 * @param layer
	 * @return
	 * @throws uGEonException 
	 */
	public TileFeature getFirstTile(int level, LayerInfo layer) throws uGEonException {
		// Returns one tile of a level, or null when the level is missing or has no tiles.
		TileFeature rFeature = null;
		try {
			String tileLayerName = level + "_" + layer.getLayerName();
			if (!m_featureContainer.containsKey(tileLayerName)) {
				log.error(layer.getLayerName() + " 이름의 레이어가 존재 하지 않습니다.");										
				return null;
			}
		
		
			Object ds = m_featureContainer.get(tileLayerName);
			
			if(ds instanceof ShpDataSource){
				ShpIndexTileMapLayerInfo shpTileLayerInfo = (ShpIndexTileMapLayerInfo) layer;
				
				ShpDataSource index = (ShpDataSource)m_featureContainer.get(tileLayerName);
				// The first tile is whichever the data source's iterator returns first.
				Iterator iterator = index.iterater();
							
	
				// An empty or missing iterator leaves the result null.
				if(iterator != null && iterator.hasNext()){
					SimpleFeature feature = (SimpleFeature)iterator.next();					
					rFeature = new TileFeature();
					Geometry geom = (Geometry)feature.getDefaultGeometry();
					rFeature.setGeometry(geom);
					
					String sId = feature.getID();//shp 파일명.index				
	
					int dotPosition = sId.lastIndexOf(".");
					String trueId = sId.substring(dotPosition+1);
					rFeature.setGid(Integer.parseInt(trueId));
	
					if(shpTileLayerInfo.getTileFileNameField() != null){
						String sUrl = shpTileLayerInfo.getTilePrefixUrl() + getAttribute(feature, shpTileLayerInfo.getTileFileNameField());						
						rFeature.setTileUrl(sUrl);
						rFeature.setTilePath(shpTileLayerInfo.getDataRoot() + getAttribute(feature, shpTileLayerInfo.getTileFileNameField()));
					}
					
					return rFeature;				
				}				
			} else if(ds instanceof TileMapDataSource){
				TileMapDataSource tileMapDs = (TileMapDataSource)ds;
				// For a tile map level, the tile at column 0 and row 0 is returned.
				return tileMapDs.query(0,0);
			}			
			
		} catch (Exception e) {
			log.error(e.getMessage());
			throw new uGEonException("1102", e.getMessage(), e);
			
		}
		
		return rFeature;
	}

	
	/**
	 * 에트리정보 조회
	 * @param feature
	 * @param fieldName
	 * @return
	 * @throws uGEonException
	 */
	private String getAttribute(SimpleFeature feature, String fieldName) throws uGEonException {
		// Returns attribute text; a string value is re-decoded, and any other value uses string
		// concatenation.
		String sData = null;
		
		try{
		Object objData = feature.getAttribute(fieldName);
		if(objData instanceof String){
			String sEntry = (String)objData;						
			// Each char of the string is written back as one Cp1252 byte, and the bytes are
			// decoded as EUC-KR, so Korean text read with a single-byte charset becomes readable.
			sData = new String(sEntry.getBytes("Cp1252"),"EUC_KR");
		}
		else {
			// A missing attribute becomes the text "null", and numbers become their usual string
			// form. Callers that parse such text then fail with error 1102.
			sData = objData+"";
		}	
		}
		catch (Exception e){
			log.error(e.getMessage());
			throw new uGEonException("1102", e.getMessage(), e);
		}
		return sData;
	}

	
}
