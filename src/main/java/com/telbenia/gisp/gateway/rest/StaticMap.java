/*
 * Renders a static map image on GET. Query parameters are copied unchanged into a
 * StaticMapReqInfo, which StaticTileMapService turns into image bytes. Those bytes are sent with
 * the MIME type the request info reports. Only size is required, while markers and path may repeat
 * and are passed as arrays. A uGEonException is logged and answered with HTTP 500, and a null
 * result ends the request with no body.
 */
package com.telbenia.gisp.gateway.rest;

import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;
import com.telbenia.common.uGEonException;
import com.telbenia.gisp.datasource.tile.StaticMapReqInfo;
import com.telbenia.gisp.datasource.tile.StaticTileMapService;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * StaticMap服务端接口，按请求参数生成静态地图图片。
 */
public class StaticMap extends HttpServlet {
	private static final String CONTENT_TYPE = "text/xml";
	private static final String DOC_TYPE = null;

	protected final Logger log = LoggerFactory.getLogger(this.getClass());

	/**
	 * Initializes the servlet.
	 * 
	 * @see javax.servlet.http.HttpServlet#init()
	 */
	@Override
	public void init() throws ServletException {
	}

	/**
	 * Destroys the servlet.
	 */
	@Override
	public void destroy() {

	}

	/**
	 * Processes requests for <code>HTTP</code> <code>GET</code> methods.
	 * 
	 * @param request
	 *            servlet request
	 * @param response
	 *            servlet response
	 */
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Size is the only required parameter; without it, the method returns before building
		// anything.
		String sSize = request.getParameter("size");
		if (sSize == null) {
			return;
		}

		String sCenter = request.getParameter("center");
		String sZoom = request.getParameter("zoom");
		String sFormat = request.getParameter("format");
		String sMapType = request.getParameter("maptype");
		String sMobile = request.getParameter("mobile");
		String sLanguage = request.getParameter("language");
		// getParameterValues keeps every repeated markers or path value in request order, or
		// returns null when none are present.
		String[] sMarkers = request.getParameterValues("markers");
		String[] sPath = request.getParameterValues("path");
		String sVisible = request.getParameter("visible");
		String sSensor = request.getParameter("sensor");

		StaticMapReqInfo reqInfo = null;
		byte[] resBytes = null;
		try {
			StaticTileMapService tms = new StaticTileMapService();
			reqInfo = new StaticMapReqInfo();
			reqInfo.setCenter(sCenter); // 地图中心
			reqInfo.setZoom(sZoom); // 地图缩放比例
			reqInfo.setSize(sSize); // 地图尺寸(X*Y)
			reqInfo.setFormat(sFormat); // 地图图片格式
			reqInfo.setMapType(sMapType); // 地图类型
			reqInfo.setMarkers(sMarkers); // 图片标记(markerInfo1, markerInfo2, 以此类推.)
			reqInfo.setPath(sPath); // 标记路径(pathInfo1, pathInfo2, 以此类推.)
			reqInfo.setVisible(sVisible); // 可见区域
			reqInfo.setSensor(sSensor); // 是否使用设备传感器
			resBytes = tms.getStaticMap(reqInfo);
		} catch (uGEonException e) {
			log.error(e.getMessage());
			// No body has been written yet, so the response is uncommitted and the 500 status can
			// still be set.
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return;
		}
		if (resBytes == null)
			return;

		int iLength = resBytes.length;
		// The content type is read from reqInfo only after getStaticMap has run on it.
		response.setContentType(reqInfo.getMimeType());
		response.setContentLength(iLength);
		OutputStream os = response.getOutputStream();
		os.write(resBytes);
		os.flush();
		os.close();
	}
}
