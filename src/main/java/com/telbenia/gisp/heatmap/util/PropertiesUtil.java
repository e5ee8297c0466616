package com.telbenia.gisp.heatmap.util;

import java.io.IOException;
import java.util.HashMap;

/**
 * 클래스 설명 : properties 정보를 관리하는 클래스
 */
public class PropertiesUtil {
	/**
	 * properties 정보를 설정하는 HashMap
	 */	
	private static HashMap<String, DataProperties> _properties = new HashMap<String, DataProperties>();
	public static String projectPath = "";

	public static ScheduleClass scheduleClass = null;

	/**
	 * 설명 : Properties 객체를 반환한다.<br>
	 * @param propertiesName properties 명
	 * @return DataProperties
	 */
	public static DataProperties getProperties(String propertiesName){
		// One DataProperties is cached per name. load runs on every call but rereads only a
		// changed file; an IOException returns null, so callers must handle null.
		DataProperties dataProperties = null;
		if(_properties.containsKey(propertiesName)){
			dataProperties = _properties.get(propertiesName);
		}else{
			dataProperties = new DataProperties(propertiesName);
			_properties.put(propertiesName, dataProperties);
		}
		try {
			dataProperties.load();
			return dataProperties;
		} catch (IOException e) {
			return null;
		}
	}
}
