/*
 * Base for the WMS services: subclasses return GetMap and GetPlaceName results as bytes, and
 * getCapabilities builds the capabilities XML they share. That document gets fixed service
 * metadata, GetCapabilities and GetMap operations, and a root layer with one child per configured
 * layer in config order. Tile-map layers have their name, CRS and geographic bounds filled here
 * from their tile-map XML; other layers fill their child through GeoLayer.wmsGetCapabilities. Any
 * failure is logged and rethrown as a 1101 uGEonException with an empty message.
 */
package com.telbenia.gisp.wms;

import com.telbenia.common.cfg.core.Config;
import com.telbenia.common.cfg.core.XMLConfig;
import com.telbenia.common.cfg.objectserver.BaseConfig;
import com.telbenia.common.cfg.objectserver.ConfigManager;
import com.telbenia.common.cfg.objectserver.layer.LayerInfo;
import com.telbenia.common.cfg.objectserver.layer.TileMapLayerInfo;
import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;
import com.telbenia.common.uGEonException;
import com.telbenia.giscore.coord.CoordConversion;
import com.telbenia.giscore.coord.CoordConversionFactory;
import com.telbenia.giscore.coord.DPoint;
import com.telbenia.gisp.datasource.GeoLayer;
import com.telbenia.gisp.datasource.LayerFactory;

import net.opengis.sld.GetMapType;
import net.opengis.wms.CapabilityDocument;
import net.opengis.wms.ContactInformationDocument;
import net.opengis.wms.ContactPersonPrimaryDocument;
import net.opengis.wms.DCPTypeDocument;
import net.opengis.wms.EXGeographicBoundingBoxDocument;
import net.opengis.wms.ExceptionDocument;
import net.opengis.wms.GetDocument;
import net.opengis.wms.HTTPDocument;
import net.opengis.wms.LayerDocument;
import net.opengis.wms.OnlineResourceDocument;
import net.opengis.wms.OperationType;
import net.opengis.wms.RequestDocument;
import net.opengis.wms.ServiceDocument;
import net.opengis.wms.WMSCapabilitiesDocument;

/**
 * WMS 서비스의 기본 클래스. GetMap, GetPlaceName 은 하위 클래스에서 구현하며,
 * GetCapabilities 문서를 구성한다.
 */
public abstract class WebMapService {
	protected final Logger log = LoggerFactory.getLogger(getClass());

	/**
	 * In the subclasses shown, the result is raw or zipped WKB produced by a MapVisitor.
	 */
	public abstract byte[] GetMap(GetMapType req) throws uGEonException;

	public abstract byte[] GetPlaceName(GetMapType req) throws uGEonException;

	/**
	 * The document is rebuilt from the current base config on every call and returned as XML text
	 * via toString.
	 */
	public String getCapabilities() throws uGEonException {

		WMSCapabilitiesDocument wmsCapDoc = null;
		BaseConfig conf = null;

		try {
			wmsCapDoc = WMSCapabilitiesDocument.Factory.newInstance();
			WMSCapabilitiesDocument.WMSCapabilities wmsCap = wmsCapDoc.addNewWMSCapabilities();

			// Service 페러미터 구성
			ServiceDocument.Service svc = wmsCap.addNewService();
			svc.setName(ServiceDocument.Service.Name.Enum.forString("WMS"));
			svc.setTitle("EXAMPLECO. uGEon WMS Service");
			svc.setAbstract("Map Server maintained by EXAMPLECO Corporation.  Contact: contact@mapserver.example.");

			OnlineResourceDocument.OnlineResource onlineResource = OnlineResourceDocument.OnlineResource.Factory
					.newInstance();
			onlineResource.setHref("http://mapserver.example/");
			svc.setOnlineResource(onlineResource);

			ContactInformationDocument.ContactInformation ci = svc.addNewContactInformation();

			// ContactPersonPrimary
			ContactPersonPrimaryDocument.ContactPersonPrimary cp = ci.addNewContactPersonPrimary();
			cp.setContactPerson("Jane Doe");
			cp.setContactOrganization("EXAMPLECO");

			// ContactInformation
			ci.setContactVoiceTelephone("000-0000-0000");
			ci.setContactElectronicMailAddress("contact@mapserver.example");

			// Capability 페러미터 구성
			CapabilityDocument.Capability cap = wmsCap.addNewCapability();

			// Request
			RequestDocument.Request request = cap.addNewRequest();

			// GetCapabilities
			OperationType getcapa = request.addNewGetCapabilities();
			// Each operation lists one format and one HTTP GET endpoint.
			getcapa.addFormat("text/xml");
			DCPTypeDocument.DCPType getcapaDCP = getcapa.addNewDCPType();
			HTTPDocument.HTTP getcapaDCPHTTP = getcapaDCP.addNewHTTP();
			GetDocument.Get getcapaDCPHTTPGET = getcapaDCPHTTP.addNewGet();
			OnlineResourceDocument.OnlineResource getcapaDCPHTTPGETonline = getcapaDCPHTTPGET.addNewOnlineResource();
			getcapaDCPHTTPGETonline.setHref("http://mapserver.example/uGEonServer/wms?");

			// GetMap
			OperationType getmap = request.addNewGetMap();
			getmap.addFormat("image/jpeg");
			DCPTypeDocument.DCPType getmapDCP = getmap.addNewDCPType();
			HTTPDocument.HTTP getmapDCPHTTP = getmapDCP.addNewHTTP();
			GetDocument.Get getmapDCPHTTPGET = getmapDCPHTTP.addNewGet();
			OnlineResourceDocument.OnlineResource getmapDCPHTTPGETonline = getmapDCPHTTPGET.addNewOnlineResource();
			getmapDCPHTTPGETonline.setHref("http://mapserver.example/uGEonServer/wms?");

			// Exception
			ExceptionDocument.Exception excep = cap.addNewException();
			excep.addFormat("BLANK");

			// Layer
			LayerDocument.Layer rootLayer = cap.addNewLayer();

			// 상위 Layer 정보
			rootLayer.setTitle("EXAMPLECO. uGEon Map");
			// The root layer advertises one fixed CRS; each child adds its own below.
			rootLayer.addCRS("EPSG:2097");

			// 하위 Layer 정보
			conf = ConfigManager.getInstance().getBaseConfig();

			// Layers are read by index 0 to getLayerSize()-1, and the child element is added
			// before the layer is inspected, so child order matches config order.
			int nLayers = conf.getLayerSize();
			for (int i = 0; i < nLayers; i++) {
				LayerDocument.Layer childlayer = rootLayer.addNewLayer();

				LayerInfo layerInfo = conf.getLayer(i);
				// Data source tilemap, in any letter case, means the LayerInfo is cast to
				// TileMapLayerInfo; any other class there throws ClassCastException, reported as
				// 1101.
				if (layerInfo.getDataSource().equalsIgnoreCase("tilemap")) {
					TileMapLayerInfo tile = (TileMapLayerInfo) layerInfo;
					childlayer.setName("ugeon:" + tile.getLayerName());
					childlayer.setTitle(tile.getLayerName());
					childlayer.addCRS(tile.getSrs());

					// The tile layer's real name is handed to XMLConfig, and the XPath reads below
					// take the bounding box from its TileMap element.
					Config xmlconf = new XMLConfig(tile.getLayerRealName());
					DPoint min = new DPoint();
					DPoint max = new DPoint();

					// x/y 축이 뒤바뀐 좌표로 읽는다.
					min.x = xmlconf.getDouble("//TileMap/BoundingBox/@miny");
					// So min.x holds the file's miny and min.y its minx: minx=1, miny=2 gives min
					// (2, 1) before conversion.
					min.y = xmlconf.getDouble("//TileMap/BoundingBox/@minx");

					max.x = xmlconf.getDouble("//TileMap/BoundingBox/@maxy");
					max.y = xmlconf.getDouble("//TileMap/BoundingBox/@maxx");

					// Both corners go from the tile SRS to EPSG:4326 because the geographic
					// bounding box holds longitudes and latitudes.
					CoordConversion conv = CoordConversionFactory.createCoordConversion(tile.getSrs(), "EPSG:4326");

					DPoint minbox = conv.Conv(min);
					DPoint maxbox = conv.Conv(max);

					EXGeographicBoundingBoxDocument.EXGeographicBoundingBox exbbox = childlayer
							.addNewEXGeographicBoundingBox();

					// The converted min corner supplies west and south, the max corner east and
					// north, with x taken as longitude and y as latitude.
					exbbox.setWestBoundLongitude(minbox.x);
					exbbox.setEastBoundLongitude(maxbox.x);
					exbbox.setSouthBoundLatitude(minbox.y);
					exbbox.setNorthBoundLatitude(maxbox.y);

				} else {
					// Non-tile layers are built by LayerFactory and fill their own child element,
					// given the ugeon string.
					GeoLayer geoLayer = LayerFactory.createLayer(layerInfo);
					geoLayer.wmsGetCapabilities("ugeon", childlayer);
				}
			}

		} catch (Exception e) {
			// The cause stays attached to the exception, but its message is only logged, not
			// passed on.
			log.error(e.getMessage());
			throw new uGEonException("1101", "", e);
		}

		return wmsCapDoc.toString();
	}
}
