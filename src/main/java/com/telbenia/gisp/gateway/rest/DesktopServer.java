/*
 * Runs desktop client queries posted as a Base64 body. doPost decodes the body as EUC-KR text of
 * &-separated name=value pairs and checks user and pass against the "default" database account. It
 * then picks a query class by the type parameter and writes the result bytes, optionally wrapped
 * in a zip archive. Query exceptions, null results and unknown types end in the bytes of "0", and
 * rejected credentials get status 401.
 */
package com.telbenia.gisp.gateway.rest;

import com.telbenia.common.cfg.core.ConfigException;
import com.telbenia.common.cfg.objectserver.ConfigManager;
import com.telbenia.common.cfg.objectserver.DBConfig;
import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;
import com.telbenia.common.uGEonException;
import com.telbenia.common.util.Base64;
import com.telbenia.desktop.AttrQuery;
import com.telbenia.desktop.DtQuery;
import com.telbenia.desktop.ExcuteQuery;
import com.telbenia.desktop.MapQuery;
import com.telbenia.desktop.PrepareQuery;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DesktopServer extends HttpServlet {
	
	/**
	 * Logger instance
	 */
	protected final Logger log = LoggerFactory.getLogger(this.getClass());
  
	public DesktopServer() {
    super();
  }
	
	
  /**
   * GET 요청은 지원하지 않는다는 안내 페이지를 돌려준다.
   * @param request
   * @param response
   * @throws ServletException
   * @throws IOException
   * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
   */
  public void doGet(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException 
  {
	  response.setContentType("text/html");

	    PrintWriter out = response.getWriter();
	    out.println("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">");
	    out.println("<HTML>");
	    out.println("  <HEAD><TITLE>Desktop Servlet</TITLE></HEAD>");
	    out.println("  <BODY>");
	    out.print("    This Servlet is not support the GET method ");
	    out.println("  </BODY>");
	    out.println("</HTML>");
	    out.flush();
	    out.close();
	    return;
  }

  /**
   * Base64(EUC-KR)로 인코딩된 요청 파라미터로 질의를 수행하고 결과를 돌려준다.
   * @param request
   * @param response
   * @throws ServletException
   * @throws IOException
   * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
   */
  public void doPost(HttpServletRequest request, HttpServletResponse response)
  						throws ServletException, IOException
  {

  	long stime = System.currentTimeMillis();
  	
		BufferedReader br = new BufferedReader(request.getReader());
		StringBuffer sb = new StringBuffer();
		String line;
		while ((line = br.readLine()) != null) {
			sb.append(line);
			sb.append("\n");
		}

		// The trimmed body is one Base64 string whose decoded bytes are read as EUC-KR text, such
		// as "user=a&pass=b&type=1&query=...".
		String reqBase64String = sb.toString().trim();
		String reqString =new String(Base64.decode(reqBase64String),"EUC-KR");
  	
  	String sUser = getParameter(reqString, "user");
  	String sPass = getParameter(reqString, "pass");
  	
  	// The queries run on the "default" connection, so its database account must be given.
  	DBConfig account = null;
  	try {
  		// A ConfigException aborts the request with a ServletException before any parameter but
  		// user and pass is used.
  		account = ConfigManager.getInstance().getBaseConfig().getDBConfig("default");
  	} catch (ConfigException e) {
  		log.error(e.getMessage());
  		throw new ServletException(e.getMessage(), e);
  	}
  	// Both values must equal the account's JDBC user and password exactly, and a missing parameter
  	// or account is rejected the same way.
  	if (account == null || sUser == null || sPass == null
  			|| !sUser.equals(account.getJDBCUser()) || !sPass.equals(account.getJDBCPass())) {
  		log.warn("Desktop Service: user or password does not match the database account");
  		response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
  		return;
  	}
  	
  	String sType = getParameter(reqString, "type");
  	String sQuery = getParameter(reqString, "query");
  	String sZip = getParameter(reqString, "zip");
  	
  	//for prepare statement
  	String sPrestat= getParameter(reqString, "prestat");
		String sFieldInfo= getParameter(reqString, "prevalue");

		log.debug("type=" + sType + ", query=" + sQuery);
	  	
		// Without a query parameter nothing is written, so the client gets an empty response even
		// for type 3.
		if(sQuery == null) return;
  	
  	byte[] resBytes = null;
  	DtQuery query = null;
  	try{
  		// Type 3 runs no query and returns only the 4-byte big-endian zero from writeInt.
  		if(sType.compareTo("3") == 0 ){
	  		ByteArrayOutputStream bio = new ByteArrayOutputStream();
	  		DataOutputStream dio = new DataOutputStream(bio);
		  	
	  		try{
	  			dio.writeInt(0);
	  			
	  			resBytes = bio.toByteArray();			
			  }catch(Exception e){
			  	log.error(e.getMessage());
			  }finally{
			 	  try{
				  	bio.close();
				  	dio.close();
				  }catch(IOException e){
				  	log.error(e.getMessage());
				  }
			  }
		  	
		  	
		  	//초기 파라미터 정보만 전달
		  	
		  }
		  else if(sType.compareTo("0") == 0 ){
		  	// If prestat is absent or "0", the query runs directly. If it is "1", the query is
		  	// prepared with the prevalue field info, and the method returns without a body when
		  	// that info is missing. Any other prestat value returns without a body.
		  	if(sPrestat ==null || sPrestat.compareTo("0") ==0)
		  	{
		  		query = new ExcuteQuery(sQuery);
	 			}
		  	else if(sPrestat.compareTo("1") ==0)
		  	{
		  		query = new PrepareQuery(sQuery);
		  		if(sFieldInfo == null) return;
		  		query.setFiledInfo(sFieldInfo);
	 			}
		  	else return;
	 			resBytes = query.getQueryResult();
	 			
		  }else if(sType.compareTo("1") == 0 ){
		  	query = new MapQuery(sQuery);
		  	resBytes = query.getQueryResult();
		  }
		  else if(sType.compareTo("2") == 0 ){
		  	query = new AttrQuery(sQuery);
		  	resBytes = query.getQueryResult();
		  }
  	}catch(uGEonException ugeoEx){
  		// A uGEonException, and below it any null result including an unknown type, becomes the
  		// bytes of "0".
  		resBytes = (new String("0")).getBytes();
  	}
		
		if(resBytes==null) resBytes = (new String("0")).getBytes();
		
		//압축전송 준비 
		if(sZip!=null && sZip.compareTo("1") == 0){
			
			// With zip=1, the result is wrapped in a single zip entry named "zip".
			resBytes = getZipBytes(resBytes);
		}
		
		int iLength = resBytes.length;

		response.setContentLength(iLength);
		OutputStream os = response.getOutputStream();
		os.write(resBytes);
		os.flush();
		os.close();
		
		log.info("Desktop Service (content length = "+iLength+" ) responsed in "+(System.currentTimeMillis()-stime)+" ms, Request URL : "+request.getQueryString());
		
		return;
  }
  
  private byte[] getZipBytes(byte[] oriBytes){
  	ByteArrayOutputStream bos = new ByteArrayOutputStream();
	  ZipOutputStream zos = new ZipOutputStream(bos);
	  ZipEntry ze = new ZipEntry("zip");
	  
	  ze.setSize(oriBytes.length);

	  try {
			zos.putNextEntry(ze);
			
		  zos.write(oriBytes);
		  zos.flush();
	  
		  // Closing the zip stream before reading bos writes the entry end and central directory;
		  // without it the archive would be incomplete.
		  zos.close();
		} catch (IOException e) {
			log.error(e.getMessage());
		}
	  
	  return bos.toByteArray();
  }
  
  
  /**
   * Returns the value of the first &-separated token that starts with the name, so matching is by
   * prefix and token order decides between tokens sharing a prefix.
   */
  private String getParameter(String queryString, String param){

		StringTokenizer markerToken = new StringTokenizer(queryString, "&");
		
		while(markerToken.hasMoreTokens()){
			String sToken = markerToken.nextToken();
			if(sToken.startsWith(param)){
				return getValue(sToken);
			}
		}
		return null;
	}
	
	/**
	 * Everything after the first "=" is the value, so "query=a=b" yields "a=b"; a token with no
	 * "=", or beginning with one, yields null.
	 */
	private String getValue(String param){
		String sValue = null;
		try{
			int length = param.indexOf("=");
			if(length<1) return null; 
			sValue = param.substring(length+1);
		}catch(Exception ex){
			return null;
		}
		return sValue;
	}
}
