/*
 * Stores map screenshots sent by the JavaScript API client. A POST carries Base64 image data,
 * which is decoded and written to a .jpg file under a configured directory; the reply body is the
 * URL under which that file is published. The file path and the URL share one generated key, split
 * into three nested folders, so both name the same location. GET only returns an XML declaration
 * with the text/xml type.
 */
package com.telbenia.gisp.gateway.rest;

import com.telbenia.common.cfg.objectserver.BaseConfig;
import com.telbenia.common.cfg.objectserver.ConfigManager;
import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;
import com.telbenia.gisp.datasource.util.Base64Utils;
import com.telbenia.gisp.datasource.util.KeyGenerator;
import com.telbenia.gisp.datasource.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 调用JavaScript API的客户端，需要在服务端保存地图截图时，使用本类。
 */
public class ImageReciever extends HttpServlet {
	private static final String CONTENT_TYPE = "text/xml";
	/**
	 * This is null, so doGet writes no doctype line after the XML declaration.
	 */
	private static final String DOC_TYPE = null;
	/**
	 * 日志对象
	 */
	protected final Logger log = LoggerFactory.getLogger(getClass());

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
		response.setContentType(CONTENT_TYPE);
		PrintWriter out = response.getWriter();
		out.println("<?xml version=\"1.0\"?>");
		if (DOC_TYPE != null) {
			out.println(DOC_TYPE);
		}
	}

	/**
	 * Processes requests for <code>HTTP</code> <code>POST</code> methods.
	 * <p>
	 * data (数据类型 : UTF-8) -- 地图截图数据(Base64格式) <br>
	 * 
	 * @param request
	 *            servlet request
	 * @param response
	 *            servlet response
	 */
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		long stime = System.currentTimeMillis();
		// This must run before getParameter reads the body; otherwise the form data is decoded
		// with the container's default charset.
		request.setCharacterEncoding("utf-8");

		String m_oMapData = request.getParameter("data");
		log.debug("m_oMapData = " + m_oMapData);

		// 配置项格式: 存储目录;访问URL前缀
		String dataPath = null;
		String baseURL = null;
		try {
			BaseConfig config;
			config = ConfigManager.getInstance().getBaseConfig();
			String shpPath = config.getShpFilePath();
			// The setting holds two values split by ';': "/data/shots;/shots" gives dataPath
			// "/data/shots" and baseURL "/shots". A missing part throws, which the catch only
			// logs, leaving the value null.
			StringTokenizer token = new StringTokenizer(shpPath, ";");
			dataPath = token.nextToken();
			baseURL = token.nextToken();
		} catch (Exception e) {
			log.error(e.getMessage());
		}

		String key = KeyGenerator.getKeyByDateFormat();
		// The first eight characters of the key become three folder levels of 4, 2 and 2
		// characters, so a key starting "abcdefgh" lands in dataPath/abcd/ef/gh; the key must be
		// at least eight characters long.
		File dir = new File(StringUtil.rtrim(dataPath, File.separator) + File.separator + key.substring(0, 4) + File.separator + key.substring(4, 6) + File.separator + key.substring(6, 8));
		// A folder that cannot be created surfaces later as the FileNotFoundException logged
		// below.
		if (!dir.exists())
			dir.mkdirs();

		String path = dir.getPath() + File.separator + key + ".jpg";
		log.debug("path = " + path);

		// The same 4/2/2 split with '/' separators mirrors the file path, e.g.
		// baseURL/abcd/ef/gh/<key>.jpg.
		String url = baseURL + "/" + key.substring(0, 4) + "/" + key.substring(4, 6) + "/" + key.substring(6, 8) + "/" + key + ".jpg";
		log.debug("url = " + url);

		byte[] decodeMapData = Base64Utils.base64Decode(m_oMapData);

		File file = new File(path);

		FileOutputStream fos = null;
		// Write errors are only logged, and the method still replies with the URL.
		try {
			fos = new FileOutputStream(file);
			fos.write(decodeMapData);
			fos.close();
		} catch (FileNotFoundException e) {
			log.error(e.getMessage());
		} catch (IOException e2) {
			log.error(e2.getMessage());
		}

		// The length and the body both use url.getBytes() with the platform default charset, so
		// the declared length matches the bytes sent.
		response.setContentLength(url.getBytes().length);
		OutputStream os = response.getOutputStream();
		os.write(url.getBytes());
		os.flush();
		os.close();
		log.info("ImageReciever Service (content length = " + url.getBytes().length + " ) responsed in " + (System.currentTimeMillis() - stime) + " ms, Request URL : " + request.getQueryString());
	}
}
