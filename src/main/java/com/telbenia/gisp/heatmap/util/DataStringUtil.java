package com.telbenia.gisp.heatmap.util;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 설명    : DataStringUtil
 *
 */
public class DataStringUtil{
	/**
	 * 설명  : string 이 null 이거나 "null" 이면 true 반환
	 *
	 * @return boolean string 이 Null 일 경우 true 아닐 경우 false
	 */
	public static boolean isNull(String str)
	{
		boolean retValue = false;
		if (str == null)
		{
			retValue = true;
		}
		else if ("null".equals(str.trim()))
		{
			retValue = true;
		}
		return retValue;
	}
	
	/**
	 * 설명  : string 이 null 이거나, "null", "" 이거나, 공백이면 true 반환
	 * 			(String) null 값 check 용
	 *
	 * @return boolean string 이 Null 일 경우 true 아닐 경우 false
	 */
	public static boolean isEmpty(String str)
	{
		if (isNull(str) || "".equals(str))
		{
			return true;
		}
		
		if(str.trim().length() <= 0)
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * 설명  : string 이 숫자일 경우 true 반환
	 *
	 * @return boolean string 이 숫자일 경우 true 아닐 경우 false
	 */
	public static boolean isNum(String str)
	{
		boolean retValue = false;
		int temp = 0;
	    
		if(!isEmpty(str))
		{
		    try
		    {
		    	temp = Integer.parseInt(str);
		    	retValue = true;
		    }
		    catch(Exception e)
		    {
		       retValue = false;
		    }
		}
		return retValue;
		
	}
	
	/**
	 * 설명  : string 을 param 기준으로 나눈다.(Double-Quotation 구분을 포함하여)
	 *
	 * @return ArrayList<String> 나뉜 string 검색 결과
	 * @throws Exception	String 분리 에러
	 */
	public static ArrayList<String> splitString(String str, String param) throws Exception
	{
		ArrayList<String> retArr = new ArrayList<String>(); 
		str = str.trim();
		
		if(isEmpty(str))
		{
			return retArr;
		}

		int len = str.length();
		if(len <= 1)
		{
			return retArr;
		}
		
		Pattern initWord = Pattern.compile(".*,$");
		Matcher matcher = initWord.matcher(str);
		if(matcher.matches())
		{
			str = str.substring(0, len -1);
		}
		
		String[] strArr = str.split(param);
		
		len = strArr.length;
		
		Pattern p = Pattern.compile("\"");
		Matcher m = null;
		int count = 0;
		int start = -1;
		for(int i = 0; i < len; i++)
		{
			String tempStr = strArr[i];
			if(!isEmpty(tempStr))
			{
				count = 0;
				m = p.matcher(tempStr);
				for(int j = 0; m.find(j); j = m.end()) 
				{
					count++;
				}
				
				if(count % 2 == 1)
				{
					if(start == -1)
					{
						start = i;
					}
					else
					{
						tempStr = StringUtils.join(ArrayUtils.subarray(strArr, start, i + 1), param).replaceAll("\"", "");
						retArr.add(tempStr);
						start = -1;
					}
				}
				else
				{
					if(start == -1)
					{
						retArr.add(tempStr.replaceAll("\"", ""));
					}
				}
			}
			else
			{
				retArr.add(tempStr);
			}
		}
		
		return retArr;
	}
	
	
	/**
	 * 설명  : charset에 따른 byte[]를 String으로 변환한다.
	 *
	 * @param b byte[] 디코딩할 byte[]
	 * @param decoderType String 디코딩할 charset
	 * @return String 반환되는 String 
	 */
	public static String charsetDecoder(byte[] b, String decoderType)
	{
		CharsetDecoder decoder = null;
        CharBuffer r = null;
        decoder = Charset.forName(decoderType).newDecoder(); 
        try
        {
        	r = decoder.decode(ByteBuffer.wrap(b));
        	return r.toString();
        }
        catch (CharacterCodingException e) 
        {
        	return null;
        }
        finally
        {
        	decoder.reset();
        	decoder = null;
        }
	}

	/**
	 * 설명  : charset에 따른 byte[]를 String으로 변환한다.
	 *
	 * @param strByte byte[] String으로 바꿀 Byte 배열
	 * @param decoderType String strByte의 지금 charset
	 * @return String strByte를 decoderType에 맞게 변환한 String
	 */
	public static String LocalString(byte[] strByte, String decoderType)
	{
		String returnStr = null;
		
		if(strByte == null) 
		{
			return returnStr;
		}
		
		returnStr = charsetDecoder(strByte, decoderType);
		if(returnStr == null || "".equals(returnStr))
		{
			ArrayList<String> list = new ArrayList<String>(Arrays.asList("EUC-KR", "UTF-8", "ISO-8859-1", "KSC5601", "ASCII", "Cp1252", "UTF-16BE", "UTF-16LE"));
			list.remove(decoderType);
			int len = list.size();
			for(int i=0;i<len;i++)
			{
				returnStr = charsetDecoder(strByte, list.get(i));
				if(returnStr != null && !"".equals(returnStr))
				{
					break;
				}
			}
		}
		
		return returnStr;
	}
	
	/**
	 * 설명  : String을 fileType에 맞게 변환한다.
	 *
	 * @param string String 변화할 String
	 * @param fileType 변환할 fileType에 맞는 encoding 형식.
	 * @return String fileType에 맞게 변환 된 결과
	 */
	public static String LocalString(String string, String fileType)
	{
		if(string == null) 
		{
			return null;
		}
		
		byte[] b = null;
		try
		{
			b = string.getBytes("ISO-8859-1");
			return LocalString(b, fileType);
		}
		catch (UnsupportedEncodingException e)
		{
			return null;
		}
	}
	
	/**
	 * 설명  : String을 fileType에 맞게 변환한다.
	 *
	 * @param string String 변화할 String
	 * @param encoding_type0 string의 현재 인코딩 타입
	 * @param encoding_type1 변환할 fileType에 맞는 encoding 형식.
	 * @return String fileType에 맞게 변환 된 결과
	 */
	public static String LocalString(String string, String encoding_type0, String encoding_type1)
	{
		if(string == null) 
		{
			return null;
		}
		
		byte[] b = null;
		try
		{
			b = string.getBytes(encoding_type0);
			return LocalString(b, encoding_type1);
		}
		catch (UnsupportedEncodingException e)
		{
			return null;
		}
	}

	/**
	 * @return boolean 조건 적용 여부 (적용 시 true, 비적용 시 false)
	 * 설명: 조건을 적용한다.
	 */
	public static boolean isCond(String columnData, String operator, String operand)
	{
		DataProperties pp = PropertiesUtil.getProperties("heatmap.properties");
		boolean retFlag = false;
		
		if(pp.getProperty("OPERATION_INCLUDE").indexOf(operator) > -1)
		{
			if(columnData.indexOf(operand) > -1)
			{
				return retFlag = true;
			}
		}
		else if(pp.getProperty("OPERATION_EQUALS").indexOf(operator) > -1)
		{
			try
			{
				if(columnData.equals(operand))
				{
					return retFlag = true;
				}
			}
			catch(Exception e)
			{
			}
		}
		else if(pp.getProperty("OPERATION_OVER").indexOf(operator) > -1)
		{
			int columnData_int = 0, operand_int = 0;
			try
			{
				columnData_int = Integer.parseInt(columnData);
				operand_int = Integer.parseInt(operand);
				if(columnData_int > operand_int)
				{
					return retFlag = true;
				}
			}
			catch(Exception e)
			{
			}
		}
		else if(pp.getProperty("OPERATION_UNDER").indexOf(operator) > -1)
		{
			int columnData_int = 0, operand_int = 0;
			try
			{
				columnData_int = Integer.parseInt(columnData);
				operand_int = Integer.parseInt(operand);
				if(columnData_int < operand_int)
				{
					return retFlag = true;
				}
			}
			catch(Exception e)
			{
			}
		}
		else if(pp.getProperty("OPERATION_LESS_THAN").indexOf(operator) > -1)
		{
			int columnData_int = 0, operand_int = 0;
			try
			{
				columnData_int = Integer.parseInt(columnData);
				operand_int = Integer.parseInt(operand);
				if(columnData_int <= operand_int)
				{
					return retFlag = true;
				}
			}
			catch(Exception e)
			{
			}
		}
		else if(pp.getProperty("OPERATION_MORE_THAN").indexOf(operator) > -1)
		{
			int columnData_int = 0, operand_int = 0;
			try
			{
				columnData_int = Integer.parseInt(columnData);
				operand_int = Integer.parseInt(operand);
				if(columnData_int >= operand_int)
				{
					return retFlag = true;
				}
			}
			catch(Exception e)
			{
			}
		}
		
		return retFlag;
	}
	
	/**
	 * 설명 : 들어온 String을 여러 charset 조합으로 변환하여 가장 짧은 결과를 반환함<br>
	 * 
	 * @param str
	 *            변환할 문자열
	 */
	public static String toKoreanForUTF(String str){
		try{
			if(str==null) return new String("");
			String[] serverCharset = {"EUC-KR", "ISO-8859-1", "UTF-8"};
			String[] charset = {"EUC-KR", "KSC5601", "ISO-8859-1", "UTF-8", "ASCII", "Cp1252"};
			int lengthStr = -1;
			String retStr = "";
			for(int i=0; i<serverCharset.length; i++){
				for(int j=0; j<charset.length; j++){
					if(i!=j){
						String temp = new String(str.getBytes(serverCharset[i]),charset[j]);
						int lengthCompareStr = temp.length();
						if(lengthStr < 0 || lengthStr > lengthCompareStr){
							lengthStr = lengthCompareStr;
							retStr = temp;
						}
					}
				}
			}
			if(str.indexOf("\\u")> -1){
				return str;
			}
			return retStr;
		}
		catch(UnsupportedEncodingException e){
			return null;
		}
	}
	
	/**
	 * 설명: String -> Double 형변환
	 * @throws Exception 
	 */
	public static Double StringToDouble(String number) throws Exception
	{
		try
		{
			Double r = Double.parseDouble(number);
			return r;
		}
		catch(Exception e1)
		{
			try
			{
				int r = Integer.parseInt(number);
				return Double.parseDouble(Integer.toString(r));
			}
			catch(Exception e2)
			{
				throw e2;
			}
		}
	}


}
