/*
 * Renders a WMS GetMap request into an encoded raster image held in memory. makeMapData must run
 * first: it builds the canvas, its Graphics2D and the GeoExtent that every later drawing step
 * shares. It then walks the request's named layers. Tile layers are drawn through TileMapService.
 * Other layers are passed to accept with this visitor, and visit(GeoLayer) fetches that layer's
 * features inside the bounding box, resolves their SLD styles through getStyle, and paints them
 * via rendererMap. The finished image is written out as bytes in the requested ImageIO format.
 */
package com.telbenia.gisp.wms;

import com.telbenia.common.cfg.objectserver.BaseConfig;
import com.telbenia.common.cfg.objectserver.ConfigManager;
import com.telbenia.common.cfg.objectserver.layer.LayerInfo;
import com.telbenia.common.cfg.objectserver.layer.Object2DLayerInfo;
import com.telbenia.common.cfg.objectserver.layer.PyramidTileMapLayerInfo;
import com.telbenia.common.cfg.objectserver.layer.ShpIndexTileMapLayerInfo;
import com.telbenia.common.cfg.objectserver.layer.TileMapLayerInfo;
import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;
import com.telbenia.common.uGEonException;
import com.telbenia.common.util.StringUtil;
import com.telbenia.giscore.map.GeoExtent;
import com.telbenia.giscore.map.GeoRectangle;
import com.telbenia.giscore.map.GeometryRenderer;
import com.telbenia.giscore.map.RendererFactory;
import com.telbenia.gisp.datasource.GeoLayer;
import com.telbenia.gisp.datasource.LayerFactory;
import com.telbenia.gisp.datasource.tile.TmsReqInfo;
import com.telbenia.gisp.datasource.util.FeatureMemberInfo;
import com.telbenia.gisp.feature.RenderingFeature;
import com.telbenia.gisp.feature.TileFeature;
import com.telbenia.gisp.tms.TileMapService;
import com.telbenia.gisp.util.FeatureFilter;
import com.telbenia.gisp.wms.cfg.SldConfig;
import com.vividsolutions.jts.geom.Envelope;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import net.opengis.ogc.FilterDocument;
import net.opengis.ogc.FilterType;
import net.opengis.ows.BoundingBoxType;
import net.opengis.se.ElseFilterType;
import net.opengis.se.FeatureTypeStyleType;
import net.opengis.se.RuleType;
import net.opengis.se.SymbolizerType;
import net.opengis.sld.GetMapType;
import net.opengis.sld.NamedLayerDocument;
import net.opengis.sld.NamedStyleDocument;
import net.opengis.sld.OutputType;
import net.opengis.sld.StyledLayerDescriptorDocument;
import net.opengis.sld.UserStyleDocument;
import net.opengis.wfs.QueryType;

import org.opengis.feature.simple.SimpleFeature;

/**
 * 在服务端处理地图服务请求的地图制图Visitor类<br>
 * 根据GetMap请求生成图片格式的地图<br>
 */
public class ImageMapVisitor implements MapVisitor {
	/**
	 * WMS GetMap请求参数
	 */
	protected GetMapType mapReq = null;
	/**
	 * 地图窗口的图象
	 */
	BufferedImage m_Mapimage = null;
	/**
	 * 第一幅图象的Graphics2D对象
	 */
	Graphics2D m_oOffGraphics = null;
	/**
	 * 坐标系和坐标转换信息<br>
	 */
	GeoExtent extent = null;
	
	protected final Logger log = LoggerFactory.getLogger(this.getClass()); 
	/**
	 * 构造函数
	 * @throws uGEonException
	 */
	public ImageMapVisitor( GetMapType mapReq ) throws uGEonException {
		// Only the request is kept here; the image, graphics and extent stay null until
		// makeMapData sets them, so the visit and render methods fail if they are called before
		// it.
		this.mapReq = mapReq;		
	}
	/**
	 * 对单个feature不做处理
	 * @param feature
	 * @throws uGEonException
	 */
	public void visit(RenderingFeature feature) throws uGEonException{
	}

	/**
	 * 唯一根据指定的feature和style(UserStyle)来渲染的方法
	 * 
	 * @param featureList
	 * @param style
	 */
	private void rendererMap(List featureList, UserStyleDocument.UserStyle style) throws uGEonException {

		// The current map scale is compared against each rule's scale denominators below.
		double mapScale = extent.getScale();
		if (featureList == null)
			return;
		for (int i = 0; i < featureList.size(); i++) {
			SimpleFeature feature = (SimpleFeature)featureList.get(i);
			
			// 取出该Style中的FeatureTypeStyle
			FeatureTypeStyleType[] featureTypes = style
					.getFeatureTypeStyleArray();
			if (featureTypes != null) {
				for (int j = 0; j < featureTypes.length; j++) {

					// 获取FeatureTypeStyle的语义标示符
					String[] SemanticTypeIdentifierArray = featureTypes[j]
							.getSemanticTypeIdentifierArray();
					// -1 marks that no numeric semantic identifier was found; a feature whose
					// attribute really holds -1 is treated the same way.
					double SemanticTypeIdentifier = -1;
					// Only the first configured identifier is used, and only when the feature's
					// attribute under that name is a Number.
					if ( SemanticTypeIdentifierArray.length > 0 && feature.getAttribute(SemanticTypeIdentifierArray[0]) instanceof Number){
						//取featureid配置的第0个
						SemanticTypeIdentifier = ((Number)feature.getAttribute(SemanticTypeIdentifierArray[0])).doubleValue();
					}					
					
					// 获取FeatureTypeStyle的Rule
					RuleType[] ruleTypes = featureTypes[j].getRuleArray();
					if (ruleTypes != null) {
						// Resets for every FeatureTypeStyle of every feature, and records whether
						// some earlier Filter rule in this style matched.
						boolean isExist = false;
						// A rule applies only when min <= mapScale < max. For example, with min
						// 1000, max 50000 and mapScale 20000 it paints, while at mapScale exactly
						// 50000 it is skipped.
						for (int k = 0; k < ruleTypes.length; k++) {
							// 判断比例尺是否在允许范围内
							if (ruleTypes[k].isSetMinScaleDenominator()
									&& ruleTypes[k]
											.getMinScaleDenominator() > mapScale) {
								continue;
							}
							if (ruleTypes[k].isSetMaxScaleDenominator()) {
								double maxScale = ruleTypes[k]
										.getMaxScaleDenominator();
								if (maxScale <= mapScale) {
									continue;
								}
							}							
							// A rule with a Filter paints only when FeatureFilter evaluates true
							// for this feature. A rule with neither Filter nor ElseFilter always
							// paints within its scale range.
							if (ruleTypes[k].isSetFilter()) {
								FilterType filter = ruleTypes[k].getFilter();
								
								//采用Filter解析方式来实现
								FeatureFilter fetureFilter = new FeatureFilter(feature,filter);
								if (fetureFilter.filter()) {
									isExist = true;
								}
								else {
									continue;
								}
							} else if (ruleTypes[k].isSetElseFilter()) {
								// An ElseFilter rule paints only if no Filter rule before it in
								// the array has matched, so its position in the rule list matters.
								ElseFilterType elseFilter = ruleTypes[k].getElseFilter();
								if ( elseFilter != null && isExist ){
									//已有Filter规则匹配时,跳过ElseFilter规则
									continue;
								}
								
							}
							// 取出规则Rule中配置的符合要求的Symbolizer
							SymbolizerType[] symbols = ruleTypes[k].getSymbolizerArray();
							// Every symbolizer of an applicable rule paints the same feature, one
							// after another.
							if (symbols != null) {
								for (int l = 0; l < symbols.length; l++) {
									GeometryRenderer geomRenderer = null;
									// With an identifier, the value is truncated to int before
									// being passed, so 3.7 becomes 3.
									if ( SemanticTypeIdentifier == -1){
										geomRenderer = RendererFactory.createRenderer(feature, symbols[l]);
									}
									else {
										geomRenderer = RendererFactory.createRenderer(feature, symbols[l],(int)SemanticTypeIdentifier);
									}
									// All rendering lands on the shared off-screen graphics,
									// mapped through the extent built in makeMapData.
									geomRenderer.paint( m_oOffGraphics, extent);
								}
							}
						}	
					}
				}
			}
		}
	}

	/**
	 * 针对GeoLayer的请求处理<br>
	 * 根据请求参数，找出对应的GeoLayer, 然后对其进行制图<br>
	 * <br>在绘制界面上绘制地图对象<br>
	 *
	 * @param layer 图层对象
	 * @throws uGEonException
	 */
	public void visit(GeoLayer layer) throws uGEonException {
		try {
			long startTime = System.currentTimeMillis();				
			// Relies on extent being set by makeMapData; the CRS stored here is the same one used
			// for the BBOX filter below.
			BoundingBoxType box = mapReq.getBoundingBox();
			List lowList = box.getLowerCorner();
			List upperList = box.getUpperCorner();
			String sCrs = box.getCrs();
			if (sCrs == null){
				// Falls back to the server's configured SRS when the request bounding box carries
				// no CRS.
				sCrs = ConfigManager.getInstance().getBaseConfig().getSRS();
			}
			extent.setSrs( sCrs );
			// Each corner list is read as an x then y pair of Double values.
			double xlo = ((Double) lowList.get(0)).doubleValue();
			double ylo = ((Double) lowList.get(1)).doubleValue();
			double xhi = ((Double) upperList.get(0)).doubleValue();
			double yhi = ((Double) upperList.get(1)).doubleValue();
	
			
			//取数据范围,根据Bbox范围
			QueryType query = QueryType.Factory.newInstance();
			List typeList = new ArrayList();
			typeList.add(layer.getLayerInfo().getLayerName());
			query.setTypeName(typeList);
			// Assumes every layer reaching this visitor is configured as an Object2DLayerInfo; any
			// other type raises a ClassCastException, which is wrapped below.
			Object2DLayerInfo obj2DLayerInfo = (Object2DLayerInfo)layer.getLayerInfo();
			
			//XMLBeans中对OGC Filter采用了全面的封装，生成相应的Java Type
			StringBuffer filterBuffer = new StringBuffer();
			// The request box becomes an OGC BBOX filter on the layer's geometry field. For a
			// lower corner of (100.0, 20.0) this writes "<gml:lowerCorner>100.0
			// 20.0</gml:lowerCorner>".
			filterBuffer.append("<Filter xmlns=\"http://www.opengis.net/ogc\" xmlns:gml=\"http://www.opengis.net/gml\">");
			filterBuffer.append("<BBOX>");
			filterBuffer.append("<PropertyName>"+obj2DLayerInfo.getGeometryField()+"</PropertyName>");
			if ( sCrs != null ){
				query.setSrsName( sCrs );
				filterBuffer.append("<gml:Envelope srsName=\""+sCrs+"\">");
			}
			else {
				filterBuffer.append("<gml:Envelope>");					
			}
			filterBuffer.append("<gml:lowerCorner>"+xlo+" "+ylo+"</gml:lowerCorner>");
			filterBuffer.append("<gml:upperCorner>"+xhi+" "+yhi+"</gml:upperCorner>");
			filterBuffer.append("</gml:Envelope>");
			filterBuffer.append("</BBOX>");
			filterBuffer.append("</Filter>");
			
			// Parsing the text through XMLBeans turns it into the FilterType the query expects.
			FilterDocument filterDoc = FilterDocument.Factory.parse(filterBuffer.toString());
			query.setFilter(filterDoc.getFilter());
			
			// A null result or an empty feature list ends the visit with nothing drawn.
			FeatureMemberInfo featureMembers = layer.getFeature(query, -1);
			if (featureMembers == null)
				return;
			
			List featureList = featureMembers.getFeatures();
			if (featureList == null || featureList.size() < 1)
				return;
			
			//根据配置的样式进行渲染
			UserStyleDocument.UserStyle[] userStyles = getStyle(layer.getLayerInfo());
			if (userStyles == null){
				return;
			}
			// Styles are applied in order over the whole feature list, so later styles paint on
			// top of earlier ones.
			for (int i = 0; i < userStyles.length; i++) {
				rendererMap(featureList, userStyles[i]);
			}
			long queryTime = System.currentTimeMillis() - startTime;
		} catch (Exception e) {
			log.error(e.getMessage());
			// Every failure, including parse and cast errors, is logged and rethrown under code
			// 1102.
			throw new uGEonException("1102", e.getMessage(), e);
		}
	}

	/**
	 * 根据图层信息获得对应的Style样式
	 * 
	 * @param layerInfo
	 * @return
	 * @throws uGEonException
	 */
	protected UserStyleDocument.UserStyle[] getStyle(LayerInfo layerInfo) throws uGEonException {
		// Collects the styles of the first NamedLayer whose name matches the layer, compared
		// case-insensitively.
		StyledLayerDescriptorDocument.StyledLayerDescriptor stLayer = mapReq.getStyledLayerDescriptor();
		ArrayList userStyles = new ArrayList();
		NamedLayerDocument.NamedLayer[] namedLayers = stLayer	.getNamedLayerArray();
		if (namedLayers != null) {
			for (int i = 0; i < namedLayers.length; i++) {
				String layerName = namedLayers[i].getName();
				// 层次名不一致的，不取
				if (layerName.compareToIgnoreCase(layerInfo.getLayerName()) != 0)
					continue;
				// Inline UserStyles come first, followed by NamedStyles resolved from SldConfig.
				UserStyleDocument.UserStyle[] ustyles = namedLayers[i].getUserStyleArray();
				if (ustyles != null) {
					for (int j = 0; j < ustyles.length; j++) {
						userStyles.add(ustyles[j]);
					}
				}
				
				NamedStyleDocument.NamedStyle[] nstyles = namedLayers[i].getNamedStyleArray();
				if (nstyles != null){
					for ( int j = 0 ; j < nstyles.length ; j++){						
						// Named styles that SldConfig cannot resolve are skipped rather than
						// reported.
						UserStyleDocument.UserStyle ustyle = getUserStyleByNamed(layerName,nstyles[j].getName());
						if ( ustyle != null ){
							userStyles.add(ustyle);
						}
					}
				}
				
				//没有样式时使用图层的默认样式
				if (userStyles.size( ) < 1){
					// If the matching NamedLayer yields no style at all, the layer's default style
					// from SldConfig is used. That may be null.
					return getUserStylesByLayer(namedLayers[i]);
				}				
				// Later NamedLayers with the same name are ignored.
				break;
			}

		}
		// When no NamedLayer matches, this is an empty array, so the caller's loop paints nothing.
		return (UserStyleDocument.UserStyle[])userStyles.toArray(new UserStyleDocument.UserStyle[0]);
	}
	
	/**
	 * 根据层中的"NamedLayer",取得用户的Style
	 * @param namedLayer
	 * @param styleName
	 * @return
	 */
	private UserStyleDocument.UserStyle getUserStyleByNamed(String namedLayer,String styleName ) throws uGEonException{
		UserStyleDocument.UserStyle ustyle = null;
		SldConfig sldConf ;
		try {
			sldConf = SldConfig.getInstance();
			ustyle = sldConf.getUserStyle(namedLayer,styleName);
			return ustyle;
		} catch (Exception e) {
			log.error(e.getMessage());
			throw new uGEonException("1102", e.getMessage(), e);
		}
	}
	  
	/**
	 * 获得图层的默认样式
	 * 
	 * @param nLayer
	 * @return
	 */
	private UserStyleDocument.UserStyle[] getUserStylesByLayer(NamedLayerDocument.NamedLayer nLayer) throws uGEonException {
		UserStyleDocument.UserStyle[] ustyles = null;		
		SldConfig sldConf;
		try {
			sldConf = SldConfig.getInstance();
			UserStyleDocument.UserStyle ustyle = sldConf.getDefaultUserStylesByLayerName(nLayer.getName());
			// Returns null when no default style is configured for the layer name.
			if (ustyle == null)
				return ustyles;			
			ustyles = new UserStyleDocument.UserStyle[1];
			ustyles[0] =ustyle;
		} catch (Exception e) {
			log.error(e.getMessage());
			throw new uGEonException("1102", e.getMessage(), e);
		}
		return ustyles;		
	}

	protected void renderTile( String layerName, TmsReqInfo tmsReqInfo ) throws uGEonException {
		
		// Fetches the tiles covering the request and paints each one onto the shared canvas in
		// list order.
		TileMapService tileService = new TileMapService();
		List tiles = tileService.getTileList( layerName, tmsReqInfo );
		TileFeature tile = null;
		for ( int i = 0; i < tiles.size(); i++ ){
			tile = (TileFeature)tiles.get(i);
			tile.paint( m_oOffGraphics, extent );
		}			
	}

	/**
	 * 制作地图文件(以图片的格式生成)
	 *
	 * @return
	 * @throws uGEonException
	 */
	public byte[] makeMapData() throws uGEonException {
		// Builds a fresh canvas on each call, replacing any image, graphics or extent left by an
		// earlier call.
		BaseConfig conf = null;
		ByteArrayOutputStream baos = null;
		try {
			long timeStart = System.currentTimeMillis();
			conf = ConfigManager.getInstance().getBaseConfig();
			StyledLayerDescriptorDocument.StyledLayerDescriptor stLayer = mapReq
					.getStyledLayerDescriptor();
			NamedLayerDocument.NamedLayer[] namedLayers = stLayer
					.getNamedLayerArray();
			OutputType output = mapReq.getOutput();
			if (output == null)
				throw new uGEonException("1102",
						"Output element does not exits!!!");

			// 图片的格式
			String format = output.getFormat();
			// A missing format defaults to png. A MIME type that StringUtil cannot map to an
			// ImageIO name is rejected.
			if (format == null) {
				format = "png";
			} else {
				format = StringUtil.Mime2ImageIOType(format);
				if (format == null)
					throw new uGEonException("1102", "InvalidFormat");
			}
			// 画布的大小
			OutputType.Size mapSize = output.getSize();
			if (mapSize == null)
				throw new uGEonException("1102",
						"Size of Output element does not exits!!!");

			BigInteger width = mapSize.getWidth();
			BigInteger height = mapSize.getHeight();
			// Only png gets an alpha channel; for other formats a transparent background color
			// loses its transparency.
			if (format.compareToIgnoreCase("png") == 0) {
				m_Mapimage = new BufferedImage(width.intValue(), height
						.intValue(), BufferedImage.TYPE_INT_ARGB);
			} else {
				m_Mapimage = new BufferedImage(width.intValue(), height
						.intValue(), BufferedImage.TYPE_INT_RGB);
			}

			m_oOffGraphics = (Graphics2D) m_Mapimage.getGraphics();
			// 是否是透明的？
			String bgColor = output.getBGcolor();
			//缺省的图片背景为白色
			Color backGround = null;
			boolean bTransparent = output.getTransparent();
			// Without BGcolor the background is white, fully transparent when Transparent is set.
			// With BGcolor, alpha 0 is applied when transparent.
			if ( bgColor == null ){
				if ( bTransparent ) {
					backGround = new Color(255,255,255,0);
				}
				else {
					backGround = new Color(255,255,255);
				}
			}
			else {
				if (bTransparent) {
					backGround = StringUtil.toColor(bgColor, 0f);
				}
				else {
					backGround = StringUtil.toColor(bgColor);
				}
			}
			m_oOffGraphics.setColor( backGround );
			m_oOffGraphics.fillRect(0, 0, width.intValue(), height.intValue());

			BoundingBoxType box = mapReq.getBoundingBox();
			List lowPos = box.getLowerCorner();
			List highPos = box.getUpperCorner();
			double xlo = ((Double) lowPos.get(0)).doubleValue();
			double ylo = ((Double) lowPos.get(1)).doubleValue();
			double xhi = ((Double) highPos.get(0)).doubleValue();
			double yhi = ((Double) highPos.get(1)).doubleValue();
			// The extent ties the pixel size to the bbox, so later drawing and the tile envelope
			// follow both.
			extent = new GeoExtent(new Dimension(width.intValue(), height.intValue()), new GeoRectangle(xlo, ylo, xhi, yhi));

			for (int i = 0; i < namedLayers.length; i++) {
				String layerName = namedLayers[i].getName();
				LayerInfo layerInfo = conf.getLayer( layerName );
				if ( layerInfo == null ){
					log.debug(layerName+" Layer not defined in " +
					"ObjectServer_config.xml");
					continue;
				}

				// These three tile layer types bypass feature rendering and are drawn from tiles.
				if ( layerInfo instanceof TileMapLayerInfo || 
					 layerInfo instanceof ShpIndexTileMapLayerInfo ||
					 layerInfo instanceof PyramidTileMapLayerInfo		
				   ){
					TmsReqInfo reqInfo = new TmsReqInfo();
					String sCrs = box.getCrs();
					if (sCrs == null){
						sCrs = ConfigManager.getInstance().getBaseConfig().getSRS();
					}
					reqInfo.setSrsName( sCrs );
					reqInfo.setWidth( width.intValue() );
					reqInfo.setHeight( height.intValue() );
					// JTS Envelope takes x1, x2, y1, y2, so the x bounds are passed before the y
					// bounds.
					reqInfo.setEnvelope( new Envelope( extent.xlo, extent.xhi, extent.ylo, extent.yhi ));			
					renderTile( layerName, reqInfo );
					continue;
				}	
				GeoLayer geoLayer = LayerFactory.createLayer(layerInfo);
				if ( geoLayer == null ){
					log.debug(layerName+" Layer datasource define wring DB type!!!");
					continue;
				}				
				// The layer receives this visitor, which brings its features to visit(GeoLayer).
				geoLayer.accept(this);				
			}
			
			baos = new ByteArrayOutputStream( );
			// Layers are drawn in request order, so later layers cover earlier ones in the encoded
			// image.
			ImageIO.write(m_Mapimage, format, baos);			
		} catch (Exception e) {
			log.error(e.getMessage());				
			// Validation errors thrown above are caught here too and rewrapped under the same code
			// 1102.
			throw new uGEonException("1102", e.getMessage(), e);
		}

		return baos.toByteArray();
	}
}
