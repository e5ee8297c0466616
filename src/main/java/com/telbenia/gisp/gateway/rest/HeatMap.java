/*
 * Serves heat-map data on GET: each known query parameter is Base64-decoded into a UTF-8 string,
 * and absent optional ones stay null or get a default. All eight values go to a new
 * HeatMapService, and its getData result becomes the response body. The service also receives the
 * response object, so it can set headers itself. Without a layer, or when the service returns null
 * or throws uGEonException, the method returns without writing a body.
 */
package com.telbenia.gisp.gateway.rest;

import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;
import com.telbenia.common.uGEonException;
import com.telbenia.gisp.datasource.util.Base64Utils;
import com.telbenia.gisp.heatmap.HeatMapService;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * HeatMap服务端接口。
 * <p>
 * 所有请求参数均为Base64编码的UTF-8字符串。
 */
public class HeatMap extends HttpServlet {

	private static final long serialVersionUID = 4701817679043842310L;
	/**
	 * 日志对象
	 */
	protected final Logger log = LoggerFactory.getLogger(getClass());

	private static final String RESPONSE_PARAMETER_TYPE = "retHeatMap";

	/**
	 * HeatMap使用Get方式提交数据
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		// Layer is the only required parameter; if it is absent, the request ends before any
		// decoding.
		String sLayerBase64 = request.getParameter("layer");
		if (sLayerBase64 == null)
			return;
		// Decoding yields raw bytes that are read as UTF-8, so a client must Base64-encode the
		// UTF-8 bytes of its text; every parameter below follows the same rule.
		String sLayer = new String(Base64Utils.base64Decode(sLayerBase64), "UTF-8");

		String sFormatBase64 = request.getParameter("format");
		String sFormat = null;
		if (sFormatBase64 != null) {
			sFormat = new String(Base64Utils.base64Decode(sFormatBase64), "UTF-8");
		}
		String sOutputBase64 = request.getParameter("output");
		String sOutput = null;
		if (sOutputBase64 == null) {
			// Output is never null when passed on: an absent parameter becomes the literal "NO".
			sOutput = "NO";
		} else {
			sOutput = new String(Base64Utils.base64Decode(sOutputBase64), "UTF-8");
		}
		String sFilterBase64 = request.getParameter("filter");
		String sFilter = null;
		if (sFilterBase64 != null) {
			sFilter = new String(Base64Utils.base64Decode(sFilterBase64), "UTF-8");
		}
		String sBBoxBase64 = request.getParameter("bbox");
		String sBBox = null;
		if (sBBoxBase64 != null) {
			sBBox = new String(Base64Utils.base64Decode(sBBoxBase64), "UTF-8");
		}
		String sGeomFilterBase64 = request.getParameter("geomfilter");
		String sGeomFilter = null;
		if (sGeomFilterBase64 != null) {
			sGeomFilter = new String(Base64Utils.base64Decode(sGeomFilterBase64), "UTF-8");
		}
		String sStyleBase64 = request.getParameter("style");
		String sStyle = null;
		if (sStyleBase64 != null) {
			sStyle = new String(Base64Utils.base64Decode(sStyleBase64), "UTF-8");
		}
		String sSizeBase64 = request.getParameter("size");
		String sSize = null;
		if (sSizeBase64 == null) {
			// Size defaults to the comma-separated pair "512,512" when not given.
			sSize = "512,512";
		} else {
			sSize = new String(Base64Utils.base64Decode(sSizeBase64), "UTF-8");
		}

		byte[] resBytes = null;
		try {
			HeatMapService heatmap = new HeatMapService(sLayer, sFormat, sOutput, sFilter, sBBox, sGeomFilter, sStyle, sSize);
			// A uGEonException leaves resBytes null, which the check below turns into an empty
			// reply.
			resBytes = heatmap.getData(response);
		} catch (uGEonException e) {
		}
		if (resBytes == null)
			return;

		int iLength = resBytes.length;
		// The content length is set from the byte count before the stream is opened, so it goes
		// out with the headers.
		response.setContentLength(iLength);
		OutputStream os = response.getOutputStream();
		os.write(resBytes);
		os.flush();
		os.close();
	}

}
