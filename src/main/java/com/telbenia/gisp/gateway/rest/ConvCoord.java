/*
 * Converts coordinates between reference systems for XML posted to a servlet. doPost reads the
 * body as text, and ConvertCoord takes SrcCRS, DstCRS and the pos values of the first Input
 * element. ConvertCoord then maps short aliases to codes or projection strings and converts each
 * point through a CoordConversion built by CoordConversionFactory. The result is returned as an
 * Output document of converted pos values. A missing element or any failure yields an empty
 * response body rather than an error status.
 */
package com.telbenia.gisp.gateway.rest;

import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;
import com.telbenia.common.uGEonException;
import com.telbenia.giscore.coord.CoordConversion;
import com.telbenia.giscore.coord.CoordConversionFactory;
import com.telbenia.giscore.coord.DPoint;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ConvCoord extends HttpServlet 
{	
	/**
	 * Logger instance
	 */
	protected final Logger log = LoggerFactory.getLogger(this.getClass());
	
	
  /**
   * Constructor of the object.
   */
  public ConvCoord() {
    super();
  }

  public void init() throws ServletException {
  }
  /**
   * GET 요청은 처리하지 않고 로그만 남긴다.
   * @param request
   * @param response
   * @throws ServletException
   * @throws IOException
   * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
   */
  public void doGet(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException 
  {
  	// A GET request is only logged; nothing is written to the response.
  	log.error("convcoord\u5360\uc3d9\uc619 get; \u5360\uc3d9\uc619\u5360\uc3d9\uc619\u5360\uc3d9\uc619\u5360\ufffd\u5360\uc3d9\uc619=");
  }

  public void doPost(HttpServletRequest request, HttpServletResponse response)
  						throws ServletException, IOException 
  {
  	byte[] resbytes=null;
  	try
  	{
  		// The encoding must be set before getReader is called for it to apply to the body.
  		request.setCharacterEncoding("utf-8");
  		BufferedReader br = new BufferedReader(request.getReader());
  		StringBuffer sb = new StringBuffer();
  		String line="";
  		// Lines are rejoined with "\n", so line breaks inside the XML survive readLine stripping
  		// them.
  		while ((line = br.readLine()) != null) {
  			sb.append(line);
  			sb.append("\n");
  		}

  		String reqXml = sb.toString();
  		log.info(reqXml);
  		String resXml= ConvertCoord(reqXml);
  		resbytes = resXml.getBytes();
  	}
  	catch(Exception e)
  	{
  		log.error(e.getMessage());
  	}
  	
	// An exception leaves resbytes null, and an empty body with length 0 is then sent; an empty
	// string from ConvertCoord likewise gives length 0.
	if(resbytes == null) resbytes = new byte[0];

	response.setHeader("Content-type", "text/xml; charset=euc-kr");

	response.setContentLength(resbytes.length);
	log.info("Content Length : "+resbytes.length);
	OutputStream os = response.getOutputStream();
	os.write(resbytes);
	os.flush();
	os.close();
  }

  /**
   * Destruction of the servlet. <br>
   */
  public void destroy() {
  }
  
  public static String ConvertCoord(String reqXml) throws ParserConfigurationException, SAXException, IOException, uGEonException{
	  ArrayList<Double> PositionsX = new ArrayList<Double>();
	  ArrayList<Double> PositionsY = new ArrayList<Double>();
	  ArrayList<Double> PropX = new ArrayList<Double> ();
	  
	  DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	  // DOCTYPE(외부 엔티티) 선언을 허용하지 않는다
	  factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	  factory.setExpandEntityReferences(false);
	  factory.setIgnoringElementContentWhitespace(true);
	  DocumentBuilder parser = factory.newDocumentBuilder();
	
	  InputStream xmlString = new ByteArrayInputStream(reqXml.getBytes());
	  
	  Document xmlDoc = parser.parse(xmlString);
	  
	  Element CoordConvele = xmlDoc.getDocumentElement();
	  
	  NodeList SrcCRSList = CoordConvele.getElementsByTagName("SrcCRS");
	  NodeList DstCRSList = CoordConvele.getElementsByTagName("DstCRS");
	  NodeList InputList = CoordConvele.getElementsByTagName("Input");
	  
	  // A missing SrcCRS, DstCRS or Input returns an empty string, which doPost sends as an empty
	  // body.
	  if(SrcCRSList.getLength() == 0 || DstCRSList.getLength() == 0 || InputList.getLength() == 0) 
		  return "";
	  
	  Element SrcCRSele = (Element)SrcCRSList.item(0);
	  Element DstCRSele = (Element)DstCRSList.item(0);
	  
	  // Only the first SrcCRS and DstCRS are read, and the text of each one's first child node is
	  // taken as the CRS name.
	  String Src = SrcCRSele.getFirstChild().getNodeValue();
	  String Dst = DstCRSele.getFirstChild().getNodeValue();
	  
	  // Aliases are matched case-insensitively and replaced; any other value is passed to the
	  // factory unchanged.
	  if(Src.equalsIgnoreCase("TME")) Src="EPSG:2096";
	  if(Dst.equalsIgnoreCase("TME")) Dst="EPSG:2096";
	  if(Src.equalsIgnoreCase("TMM")) Src="EPSG:2097";
	  if(Dst.equalsIgnoreCase("TMM")) Dst="EPSG:2097";
	  if(Src.equalsIgnoreCase("TMW")) Src="EPSG:2098";
	  if(Dst.equalsIgnoreCase("TMW")) Dst="EPSG:2098";
	  if(Src.equalsIgnoreCase("TMK")) Src="+proj=tmerc +lat_0=38 +lon_0=128 +k=0.9999 +x_0=400000 +y_0=600000 +ellps=bessel +units=m +no_defs";
	  if(Dst.equalsIgnoreCase("TMK")) Dst="+proj=tmerc +lat_0=38 +lon_0=128 +k=0.9999 +x_0=400000 +y_0=600000 +ellps=bessel +units=m +no_defs";
	  if(Src.equalsIgnoreCase("UTM51")) Src = "EPSG:3092";
	  if(Dst.equalsIgnoreCase("UTM51")) Dst = "EPSG:3092";

	  if(Src.equalsIgnoreCase("UTM52")) Src = "EPSG:3093";
	  if(Dst.equalsIgnoreCase("UTM52")) Dst = "EPSG:3093";
	  
	  if(Src.equalsIgnoreCase("utmk")) Src = "UTMK";
	  if(Dst.equalsIgnoreCase("utmk")) Dst = "UTMK";
	  
	  if(Src.equalsIgnoreCase("LLW")) Src = "EPSG:4326";
	  if(Dst.equalsIgnoreCase("LLW")) Dst = "EPSG:4326";
	  
	  if(Src.equalsIgnoreCase("LLB")) Src = "EPSG:61626405";
	  if(Dst.equalsIgnoreCase("LLB")) Dst = "EPSG:61626405";
	  
	  
	    
	  // Only pos elements under the first Input are converted.
	  Element Inputele = (Element)InputList.item(0);
	  
	  NodeList posList = Inputele.getElementsByTagName("pos");

	  if(posList.getLength() == 0) return "";
	  
	  int posCount = posList.getLength();
	  
	  // pos 값은 "y x" 순서
	  for(int i=0; i<posCount; i++){
		  Element pos = (Element)posList.item(i);
		  String position = pos.getFirstChild().getNodeValue();
		  
		  // Each pos is split on single spaces with y first, so "33.488987 126.498368" gives x =
		  // 126.498368 and y = 33.488987. A value with no space throws
		  // ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException.
		  String[] xy = position.split(" ");
		  PositionsX.add(Double.valueOf(xy[1]));
		  PositionsY.add(Double.valueOf(xy[0]));
	  }
	  
	  StringBuffer sb = new StringBuffer();
	  
	  sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
	  sb.append("<CoordConv>");
	  sb.append("<Output>");
	  
	  // When no conversion exists for the pair, an empty string is returned and the buffered
	  // Output header is dropped.
	  CoordConversion conv = CoordConversionFactory.createCoordConversion(Src, Dst);
	  if(conv==null){
		  return "";
	  }
	  DPoint srcPoint, dstPoint;
	  for(int i=0; i<posCount; i++){
	  	srcPoint = new DPoint();
	  	srcPoint.x = PositionsX.get(i).doubleValue();
	  	srcPoint.y = PositionsY.get(i).doubleValue();
	  	
	  	dstPoint = conv.Conv(srcPoint);
	  	// Output pos values are written x first, the reverse of the input order.
	  	sb.append("<pos>"+dstPoint.x + " " +dstPoint.y+"</pos>");
	  }
	  
	  sb.append("</Output>");
	  sb.append("</CoordConv>");
	  
	  System.out.println(sb.toString());
	  
	  return sb.toString();
  }
  
  /**
   * Runs ConvertCoord on a sample request converting one LLW point to utmk; the result is only
   * seen through ConvertCoord printing it to standard output.
   */
  public static void main(String[] args) throws ParserConfigurationException, SAXException, IOException, uGEonException 
  { 
	  String temp="<?xml version=\"1.0\" encoding=\"UTF-8\"?><CoordConv>"
								+"\t<SrcCRS>LLW</SrcCRS>"
								+"\t<DstCRS>utmk</DstCRS>"
								+"\t<Input>"
								+"\t\t<pos>33.488987 126.498368</pos>"
								+"\t</Input></CoordConv>";
	  
	  ConvertCoord(temp);
	 
  }
}
