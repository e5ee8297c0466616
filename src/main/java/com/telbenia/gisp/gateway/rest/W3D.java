/*
 * A servlet that answers 3D-globe client requests, choosing the handler by the integer request
 * parameter dataType: 0 config bytes, 1 tile image, 2 combined 3D object and 2D vector payload, 4
 * elevation (DEM), 8 place names, 9 a raw data file. The image, DEM, object, vector and place-name
 * handlers read a bounding box from xlo/ylo/xhi/yhi plus optional srs and layer names, then call a
 * tile, object or map service. Results go through sendResponseData as cacheable binary. For type
 * 2, doGet3DObject and doGet2DVector fill one shared Web3DProtocol, which doGet then serializes.
 * The only shared state is configbytes, which loadConfigFile refreshes before doGetConfig sends
 * it.
 */
package com.telbenia.gisp.gateway.rest;

import com.telbenia.common.cfg.core.ConfigException;
import com.telbenia.common.cfg.objectserver.BaseConfig;
import com.telbenia.common.cfg.objectserver.ConfigManager;
import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;
import com.telbenia.common.uGEonException;
import com.telbenia.common.util.DataFileProvider;
import com.telbenia.gisp.datasource.tile.TmsReqInfo;
import com.telbenia.gisp.tms.BasicTileMapService;
import com.telbenia.gisp.tms.TileDEMService;
import com.telbenia.gisp.util.W3dObjectParser;
import com.telbenia.gisp.w3d.W3dReqInfo;
import com.telbenia.gisp.w3d.Web3DObjectService;
import com.telbenia.gisp.w3d.Web3DProtocol;
import com.telbenia.gisp.wms.WebMapService;
import com.telbenia.gisp.wms.WebMapServiceFactory;
import com.vividsolutions.jts.geom.Envelope;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.opengis.ows.BoundingBoxType;
import net.opengis.sld.GetMapType;
import net.opengis.sld.NamedLayerDocument;
import net.opengis.sld.OutputType;
import net.opengis.sld.StyledLayerDescriptorDocument;

public class W3D extends HttpServlet {
    private static final String CONTENT_TYPE = "text/xml";
    private static final String DOC_TYPE = null;
    /**
     * Written by loadConfigFile and read by doGetConfig on any request thread; volatile makes a
     * newly assigned array visible to the other threads. It keeps the last successfully read
     * content when the file is missing or a read fails.
     */
    private volatile byte[] configbytes = null;
	
	protected final Logger log = LoggerFactory.getLogger( getClass() );
	
    public W3D() {
    }
    public void init() throws ServletException {
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	try {
    		// Must run before the first getParameter call, because the request encoding only
    		// affects parameters that have not been parsed yet.
    		request.setCharacterEncoding("UTF-8");
    		String sType = request.getParameter("dataType");
    		// dataType is required: a missing or non-numeric value throws NumberFormatException,
    		// which the catch below only logs, so no body is written. Unlisted codes such as 3
    		// also fall through and write nothing.
    		int iDataType = Integer.parseInt(sType);
    		// Only the value 1 has an effect: for types 2 and 8 the sent bytes are then run
    		// through W3dObjectParser.
    		int iDebug = 0;
    		if (request.getParameter("debug") != null)
    			iDebug = Integer.parseInt(request.getParameter("debug"));
    		
    		if (iDataType == 0) {
    			// The config file is re-read on every config request, so edits on disk are served
    			// without a restart.
    			loadConfigFile(); 
    			doGetConfig(request, response);
    		} else if (iDataType == 1) {
    			doGetIamge(request, response);	
    		} else if (iDataType == 2) {
    			// The two layer lists are independent and optional; only those present are fetched
    			// into this protocol object before its combined bytes are taken.
    			Web3DProtocol w3dProtocol = new Web3DProtocol();

    			String strLayers = request.getParameter("objectLayers");
    			String vecLayers = request.getParameter("vectorLayers");
 
    			if (strLayers != null)
    				doGet3DObject(request, w3dProtocol);
    			
    			if (vecLayers != null)
    				doGet2DVector(request, w3dProtocol);
    			
    			byte [] resBytes = w3dProtocol.getW3dObjectData();
    			// The title is used only in the log line, e.g. "OBJECT 3D(bldg) 2D(null)" when
    			// vectorLayers is absent.
    			sendResponseData(response, resBytes, "OBJECT 3D(" + strLayers + ") 2D(" + vecLayers + ")");
    			// The debug parse runs after the response stream was closed, so it cannot change
    			// what the client received.
    			if (iDebug == 1)
    			{
    				W3dObjectParser  w3dParser = new W3dObjectParser();
    				w3dParser.parseObject(resBytes, "");
    			}
    		} else if (iDataType == 4) {
    			doGetDEM(request, response);	
    		} else if (iDataType == 8) {
    			doGetPlaceName(request, response, iDebug);	
    		} else if (iDataType == 9) {
    			doGetDataFile(request, response);	
    		}
    	} catch(Exception ex) {
    		// Only the message is logged, and the response gets no body from this path.
    		log.error(ex.getMessage());
    	}   	
    }	
    
    
    /**
     * Resolves fileName under the configured web3d path, falling back to default.<ext> in a folder
     * chosen by fileType. The answer is a small header followed by the file contents. The header
     * is one zero byte, a two-byte type code from DataFileProvider for the extension, then the
     * two-byte length and bytes of downloadPath; that requested path is written even when the
     * fallback file is what was read.
     */
    public void doGetDataFile(HttpServletRequest request, HttpServletResponse response) throws ServletException  {
    	try {
    		BaseConfig config = ConfigManager.getInstance().getBaseConfig();
    		String DATAFILE_URL = config.getWeb3dPath();
    		
    		byte[] result  = null;
    		byte[] filebytes = null;  
    		
    		String strFileType = request.getParameter("fileType");
    		String paramFileName = request.getParameter("fileName");
    		String strFileName = URLDecoder.decode(paramFileName,"UTF-8");
    		String strFolderName = null;
    		String strFormat = null;
    		if (strFileName  == null)
    			return ;
    		
    		// fileType selects the fallback folder: "31" gives max/, "11" to "14" give texture/,
    		// "21" to "24" give symbols/. Any other code leaves strFolderName null.
    		if (strFileType.compareToIgnoreCase("31") == 0) 
    			strFolderName = "max/";
    		else if (strFileType.compareToIgnoreCase("11") == 0 || strFileType.compareToIgnoreCase("12") == 0 || strFileType.compareToIgnoreCase("13") == 0 || strFileType.compareToIgnoreCase("14") == 0) 
    			strFolderName = "texture/";
    		else if (strFileType.compareToIgnoreCase("21") == 0 || strFileType.compareToIgnoreCase("22") == 0 || strFileType.compareToIgnoreCase("23") == 0 || strFileType.compareToIgnoreCase("24") == 0) 
    			strFolderName = "symbols/";
    	
    		// The extension is the text after the last dot, e.g. "roof.jpg" gives "jpg". With no
    		// dot, lastIndexOf returns -1 and the whole name becomes the format.
    		int nStep = strFileName.lastIndexOf(".");
    		strFormat = strFileName.substring(nStep+1);
    		
    		// Plain concatenation, so the configured path needs a trailing separator for the name
    		// to land inside that folder.
    		String downloadPath = DATAFILE_URL + strFileName;
    		
    		log.info("downloadPath : " + downloadPath);
    		
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            
    		try {
    			File baseDir = new File(DATAFILE_URL);
    			File file = new File(downloadPath);
    			// Both the requested path and the fallback path must resolve inside baseDir before
    			// anything is opened.
    			if (!isInsideFolder(baseDir, file)) {
    				log.error("File is outside of the data folder = " + strFileName);
    				return;
    			}
    			
    			// Example: fileType 12 with a missing "wall.png" tries DATAFILE_URL +
    			// "texture/default.png".
    			if(!file.exists() )  {
    				// fall back to the default file of the type's folder
    				String defaultPath = DATAFILE_URL + strFolderName + "default." + strFormat;
    				file  = new File(defaultPath);
    				if (!isInsideFolder(baseDir, file)) {
    					log.error("File is outside of the data folder = " + strFileName);
    					return;
    				}
    				if(!file.exists()) {
    	    			log.error("Default File is not exist = " + strFileName);
    				    return;
    				}
    			}
    			
    			FileInputStream fis = new FileInputStream(file);
    			
    			filebytes = new byte [fis.available()];
	 	   		fis.read(filebytes);
	 	   		fis.close();
	    		
	 	   		// DataOutputStream writes big-endian. For a 20-byte path the stream is 0x00, the
	 	   		// 2-byte type, 0x0014, the 20 path bytes, then the file contents.
	 	   		dos.writeByte(0x00);
	 	   		DataFileProvider provider = new DataFileProvider();
	 	   		dos.writeShort(provider.getDataType(strFormat));
				
	 	   		// writeShort keeps only the low 16 bits, so the path must stay under 65536 bytes
	 	   		// for the length field to match.
	 	   		dos.writeShort(downloadPath.getBytes().length);
	 	   		dos.write(downloadPath.getBytes());
	 	   		dos.write(filebytes); 	
	 	   		result  = bos.toByteArray();
				
    		}catch (MalformedURLException e) { 
    			log.error(e.getMessage());
    		}catch (FileNotFoundException fne) {
    			log.error(fne.getMessage());
            }catch (IOException e) {
            	log.error(e.getMessage());
    		}finally {
    			try{
    				dos.close();
    				bos.close();
    			}catch(Exception e) {}
    		}
    		
    		// If any caught exception occurred, result is still null and sendResponseData writes
    		// nothing.
    		sendResponseData(response, result, "DATA FILE("+strFileName+")");
    	}catch(Exception e) {
    		log.error(e.getMessage());
    	}
    } 
    /**
     * Canonical paths resolve "." and ".." segments and symbolic links before comparing. The
     * separator is appended so that, e.g., base /data/w3d does not accept /data/w3d2/x. The base
     * itself also counts as inside.
     */
    private static boolean isInsideFolder(File base, File file) throws IOException {
    	String basePath = base.getAbsoluteFile().getCanonicalPath();
    	String filePath = file.getAbsoluteFile().getCanonicalPath();
    	String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    	return filePath.equals(basePath) || filePath.startsWith(prefix);
    }
 // loading configuration file
	private void loadConfigFile() {
		
		// If the configured file does not exist, configbytes is left unchanged. Config and IO
		// errors are only logged.
		try{
			BaseConfig config = ConfigManager.getInstance().getBaseConfig();

			String confPath = config.getWeb3dConf();

            			log.info("fileURL = " + confPath);
			File file = new File(confPath);
			if(file.exists() ) {
				FileInputStream fis = new FileInputStream(file);

				// As with data files, the whole file is expected in one read() of available()
				// bytes. configbytes is an instance field shared by all requests on this servlet,
				// so it is set only once the file is read.
				byte[] bytes = new byte [fis.available()];
				fis.read(bytes);
				fis.close();
				configbytes = bytes;
			}
		} catch(ConfigException ce) {
			log.error(ce.getMessage());
		}
		catch(FileNotFoundException ef) {
			log.error(ef.getMessage());
		}
		catch(IOException ei) {
			log.error(ei.getMessage());
		}
	}
    
    /**
     * Null means no config file has been read yet. Substituting an empty array lets
     * sendResponseData, which skips null, still commit the headers with an empty body.
     */
    public void doGetConfig(HttpServletRequest request, HttpServletResponse response) throws ServletException  {
    	if (configbytes == null) {
    		configbytes = "".getBytes();
		}
		sendResponseData(response, configbytes,"CONFIG");
    }
    
    
    /**
     * Builds a 512x512 tile for the bounding box at level "value". A missing or non-numeric value
     * or coordinate throws before the try block, and doGet's catch logs it.
     */
    public void doGetIamge(HttpServletRequest request, HttpServletResponse response) throws ServletException,IOException {
    	
		String strXlo = request.getParameter("xlo");
		String strYlo = request.getParameter("ylo");
		String strXhi = request.getParameter("xhi");
		String strYhi = request.getParameter("yhi");
		int levelValue = 0;
		levelValue = Integer.parseInt(request.getParameter("value"));
		String sLayers = request.getParameter("layers");
		String sSrs = request.getParameter("srs");
		String overlayVector = request.getParameter("overlay");
		byte[] resBytes = null;
		try {
			BasicTileMapService tms = new BasicTileMapService();
			TmsReqInfo reqInfo = new TmsReqInfo();
			// The JTS Envelope constructor takes (x1, x2, y1, y2), hence the xlo, xhi, ylo, yhi
			// order.
			Envelope reqEnv = new Envelope(Double.parseDouble(strXlo) , Double.parseDouble(strXhi), Double.parseDouble(strYlo), Double.parseDouble(strYhi));
			reqInfo.setEnvelope(reqEnv);
			
			reqInfo.setLevel(levelValue);
			reqInfo.setHeight(512);
			reqInfo.setWidth(512);
			
			if (sSrs != null) {
				reqInfo.setSrsName(sSrs);
			}
			
			// When the overlay parameter is present, its value is passed along with the layers to
			// the overlay variant; otherwise only the layers are rendered.
			if (overlayVector != null) {
				resBytes = tms.getTileImageOverlayVector(sLayers, overlayVector, reqInfo);
			} else {
				resBytes = tms.getTileImage(sLayers, reqInfo);
			}
			
			sendResponseData(response, resBytes,"IMAGE");
		} catch (uGEonException ugeoEx) {
			log.error(ugeoEx.getMessage());
		}
    }
    
    
    /**
     * Same parameters as the image request, but no width or height is set, so whatever TmsReqInfo
     * holds by default is used.
     */
    public void doGetDEM(HttpServletRequest request, HttpServletResponse response) throws ServletException,IOException {
    	
		String strXlo = request.getParameter("xlo");
		String strYlo = request.getParameter("ylo");
		String strXhi = request.getParameter("xhi");
		String strYhi = request.getParameter("yhi");
		int levelValue = 0;
		levelValue = Integer.parseInt(request.getParameter("value"));
		String sLayers = request.getParameter("layers");
		String sSrs = request.getParameter("srs");
		byte[] resBytes = null;
		try {
			TileDEMService tms = new TileDEMService();
			TmsReqInfo reqInfo = new TmsReqInfo();
			Envelope reqEnv = new Envelope(Double.parseDouble(strXlo) , Double.parseDouble(strXhi), Double.parseDouble(strYlo), Double.parseDouble(strYhi));
			reqInfo.setEnvelope(reqEnv);
			
			reqInfo.setLevel(levelValue);
			if (sSrs != null) {
				reqInfo.setSrsName(sSrs);
			}
			
			resBytes = tms.getTileDEM(sLayers, reqInfo);
			sendResponseData(response, resBytes,"DEM");
		} catch (uGEonException ugeoEx) {
			log.error(ugeoEx.getMessage());
		}
    }
    
    /**
     * Unlike the tile requests, value is optional here. When it is absent or 0, no level is set on
     * the request. The result is stored in the protocol object rather than sent.
     */
    public void doGet3DObject(HttpServletRequest request, Web3DProtocol w3dProtocol) throws ServletException,IOException {
    	
		String strXlo = request.getParameter("xlo");
		String strYlo = request.getParameter("ylo");
		String strXhi = request.getParameter("xhi");
		String strYhi = request.getParameter("yhi");
		int levelValue = 0;
		String sValue = request.getParameter("value");
		if (sValue != null)
			levelValue = Integer.parseInt(sValue);
		String sLayers = request.getParameter("objectLayers");
		String sSrs = request.getParameter("srs");
		byte[] resBytes = null;
		try {
			Web3DObjectService w3d = new Web3DObjectService();
			W3dReqInfo reqInfo = new W3dReqInfo();
			Envelope reqEnv = new Envelope(Double.parseDouble(strXlo) , Double.parseDouble(strXhi), Double.parseDouble(strYlo), Double.parseDouble(strYhi));
			reqInfo.setEnvelope(reqEnv);
			if (levelValue != 0)
				reqInfo.setLevel(levelValue);
			if (sSrs != null) {
				reqInfo.setSrsName(sSrs);
			}
			
			// If the service throws, the protocol receives no object bytes, but doGet still sends
			// whatever the protocol holds.
			resBytes = w3d.get3DObject(sLayers, reqInfo);
			w3dProtocol.setObjectBytes(resBytes);
		} catch (uGEonException ugeoEx) {
			log.error(ugeoEx.getMessage());
		}
    }
    
    /**
     * Builds an SLD GetMap request for the box and named layers. The WMS result is stored in the
     * protocol object together with the layer count.
     */
    public void doGet2DVector(HttpServletRequest request, Web3DProtocol w3dProtocol) throws ServletException,IOException {
    	
		String strXlo = request.getParameter("xlo");
		String strYlo = request.getParameter("ylo");
		String strXhi = request.getParameter("xhi");
		String strYhi = request.getParameter("yhi");
		String sSrs = request.getParameter("srs");
		String sClip = request.getParameter("clip");
		String sLayers = request.getParameter("vectorLayers");
		String sFormat = request.getParameter("format");
		
		try {
			GetMapType req = GetMapType.Factory.newInstance();
			
			if (sSrs != null) {
				req.setCRS(sSrs);
			}
			// An absent clip parameter and "1" both set "Clip". Any other value leaves the version
			// unset, which turns clipping off.
			if (sClip != null) {
				sClip = sClip.trim();
				
				if (sClip.compareToIgnoreCase("1") == 0)
					req.setVersion("Clip"); // the clip flag is passed in the version field
			} else
				req.setVersion("Clip");
			
			BoundingBoxType box = req.addNewBoundingBox();
			
			// BigDecimal parses the raw strings, so a missing or non-numeric coordinate throws an
			// exception that is not caught here.
			List leftLow = new ArrayList();
			leftLow.add(new BigDecimal(strXlo));
			leftLow.add(new BigDecimal(strYlo));
			
			List rightHigh = new ArrayList();
			rightHigh.add(new BigDecimal(strXhi));
			rightHigh.add(new BigDecimal(strYhi));
			
			box.setLowerCorner(leftLow);
			box.setUpperCorner(rightHigh);
			if (sSrs != null) {
				box.setCrs(sSrs);
			}
			
			req.setBoundingBox(box);
			
			OutputType output = req.addNewOutput();
			// The format is upper-cased, e.g. "wkb" becomes "WKB", and defaults to WKB when
			// absent.
			if (sFormat != null)
				output.setFormat(sFormat.toUpperCase());
			else
				output.setFormat("WKB");
			
			req.setOutput(output);
			
			int nLayer = 0;
			if (sLayers != null) {
				// Names split on ';' or ',', e.g. "road;rail,river" gives three named layers at
				// indices 0 to 2. nLayer then holds 3 and is passed as the layer count.
				StringTokenizer layerToken = new StringTokenizer(sLayers,";,");
				StyledLayerDescriptorDocument.StyledLayerDescriptor styleLayer = req.addNewStyledLayerDescriptor();
				 while (layerToken.hasMoreTokens()) {
					String layerName = layerToken.nextToken(); 
					
					NamedLayerDocument.NamedLayer layer = styleLayer.addNewNamedLayer();
					layer.setName(layerName);
					styleLayer.setNamedLayerArray(nLayer, layer);
					nLayer++;
				}
				 req.setStyledLayerDescriptor(styleLayer);
			}
			
			byte[] resBytes = null;
			// The factory receives the finished request, so every field must be set before this
			// call.
			WebMapService webMap = WebMapServiceFactory.createWebMapService(req);
			resBytes = webMap.GetMap(req);
			
				w3dProtocol.setVectorBytes(resBytes, nLayer);
			
		} catch (uGEonException ugeoEx) {
			log.error(ugeoEx.getMessage());
		}
    }
    
    /**
     * Fetches place names as WKB and converts them with Web3DProtocol.getPlaceNameBytes. When
     * vectorLayers is absent, the layers come from the level in "value".
     */
    public void doGetPlaceName(HttpServletRequest request, HttpServletResponse response, int debug) throws ServletException,IOException {
    	
		String strXlo = request.getParameter("xlo");
		String strYlo = request.getParameter("ylo");
		String strXhi = request.getParameter("xhi");
		String strYhi = request.getParameter("yhi");
		String sSrs = request.getParameter("srs");
		String sLayers = request.getParameter("vectorLayers");
		
		// Level-to-layer table: 1-3 give NTT7, 4-5 NTT6, 6-7 NTT5, 8-9 NTT4;POI_C, 10-11
		// NTT3;POI_C, 12 NTT2;POI_C, above 12 NTT1;POI_C. For example, value 10 gives
		// "NTT3;POI_C". A value of 0 or below leaves sLayers null, so no layer descriptor is
		// added.
		if (sLayers == null) {
			int levelValue = Integer.parseInt(request.getParameter("value"));
			int poiLevel = 0;
			
			if (levelValue > 0 && levelValue <= 3) {
				poiLevel = 7;
				sLayers = "NTT"+ poiLevel;
			}
			else if (levelValue > 3 && levelValue <= 5) {
				poiLevel = 6;
				sLayers = "NTT"+ poiLevel;
			}
			else if (levelValue > 5 && levelValue <= 7) {
				poiLevel = 5;
				sLayers = "NTT"+ poiLevel;
			}
			else if (levelValue > 7 && levelValue <= 9) {
				poiLevel = 4;
				sLayers = "NTT"+ poiLevel + ";POI_C";
			}
			else if (levelValue > 9 && levelValue <= 11) {
				poiLevel = 3;
				sLayers = "NTT"+ poiLevel + ";POI_C";
			}
			else if (levelValue > 11 && levelValue <= 12) {
				poiLevel = 2;
				sLayers = "NTT"+ poiLevel + ";POI_C";
			}
			else if (levelValue > 12) {
				poiLevel = 1;
				sLayers = "NTT"+ poiLevel + ";POI_C";
			}
		}
		try {
			GetMapType req = GetMapType.Factory.newInstance();
			
			if (sSrs != null) {
				req.setCRS(sSrs);
			}

			BoundingBoxType box = req.addNewBoundingBox();
			
			List leftLow = new ArrayList();
			leftLow.add(new BigDecimal(strXlo));
			leftLow.add(new BigDecimal(strYlo));
			
			List rightHigh = new ArrayList();
			rightHigh.add(new BigDecimal(strXhi));
			rightHigh.add(new BigDecimal(strYhi));
			
			box.setLowerCorner(leftLow);
			box.setUpperCorner(rightHigh);
			if (sSrs != null) {
				box.setCrs(sSrs);
			}
			
			req.setBoundingBox(box);
			
			OutputType output = req.addNewOutput();
			output.setFormat("WKB");
			
			req.setOutput(output);
			
			if (sLayers != null) {
				// Only ';' separates names here, unlike doGet2DVector, which also splits on ','.
				StringTokenizer layerToken = new StringTokenizer(sLayers,";");
				StyledLayerDescriptorDocument.StyledLayerDescriptor styleLayer = req.addNewStyledLayerDescriptor();
				int nLayer = 0;
				while (layerToken.hasMoreTokens()) {
					String layerName = layerToken.nextToken();
					NamedLayerDocument.NamedLayer layer = styleLayer.addNewNamedLayer();
					layer.setName(layerName);
					styleLayer.setNamedLayerArray(nLayer, layer);
					nLayer++;
				}
				 req.setStyledLayerDescriptor(styleLayer);
			}
			
			byte[] resBytes = null;
			WebMapService webMap = WebMapServiceFactory.createWebMapService(req);
			resBytes = webMap.GetPlaceName(req);
			Web3DProtocol w3dProtocol = new Web3DProtocol();
			byte[] pnBytes = w3dProtocol.getPlaceNameBytes(resBytes);
			// The layer string doubles as the log title for this response.
			sendResponseData(response, pnBytes,sLayers);
			
			if (debug == 1) {
				W3dObjectParser  w3dParser = new W3dObjectParser();
				w3dParser.parsePlaceName(pnBytes);
			}
			
		} catch (uGEonException ugeoEx) {
			log.error(ugeoEx.getMessage());
		}
    }
    
    /**
     * POST is served exactly like GET, so the same parameters may arrive as form fields.
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	doGet(request, response);
    }
    
    public void destroy() {
    }

    /**
     * A null array writes nothing, not even headers. Otherwise the bytes are sent with a 30-day
     * cache lifetime and the stream is closed.
     */
    private void sendResponseData(HttpServletResponse response, byte[] resbytes, String title) {
    	if (resbytes != null) {
    		response.setContentType("application/octet-stream; charset=EUC-KR");
    		try {
	 			long addTime = 2592000; // 30day
				String maxAge = "max-age=" + addTime;
	 			// max-age is in seconds but Expires needs milliseconds, so the value is scaled:
	 			// now + 2592000 * 1000 = now + 2,592,000,000 ms.
	 			long expireTime = System.currentTimeMillis() + addTime * 1000;
	 			
	 			response.setHeader("Cache-Control", maxAge);
	 			response.setDateHeader("Expires", expireTime);
	        
	    		ServletOutputStream op = response.getOutputStream();
	    		
	    		int nLength = 0;
    			nLength = resbytes.length;
    			log.info("[" + title + "] Response Data Length :" + nLength);
	    		
	    		op.write(resbytes);
	    		op.flush();
	    		// Closing the output stream finishes the response, so nothing more can be written
	    		// for this request afterwards.
	    		op.close();
    		} catch (IOException e) {
    			log.error(e.getMessage());
    		}
    	}
	}
}
