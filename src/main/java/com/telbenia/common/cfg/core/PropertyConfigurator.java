/*
 * Loads a properties file from a path once, at construction, and answers lookups from it. Each
 * read goes through getString, which passes the raw value through StringUtil.toKor and trims it.
 * getStringArray splits that result on commas.
 */
package com.telbenia.common.cfg.core;

import com.telbenia.common.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

public class PropertyConfigurator extends Config 
{
	private Properties properties = new Properties();

	/**
	 * A relative path resolves against the working directory. A missing file gives the original
	 * message, then '-', then the absolute path. Properties.load reads the stream as ISO 8859-1.
	 */
	public PropertyConfigurator(String sSourceName) throws ConfigException 
	{
		File file;
		file = new File(sSourceName);
	
		FileInputStream inputStream = null;

		try {
			inputStream = new FileInputStream(file);
			properties.load(inputStream);
		} 
		catch (FileNotFoundException e) {
			throw new ConfigException(e.getMessage() + '-'
					+ file.getAbsolutePath(), e);

		} catch (IOException e) {
			throw new ConfigException(e.getMessage(), e);

		} finally {
			try {
				if (inputStream != null) {
					// A close failure is wrapped as well, and a throw from this finally block
					// replaces any exception already leaving the try.
					inputStream.close();
				}

			} catch (IOException e) {
				throw new ConfigException(e.getMessage(), e);
			}
		}
	}


	public String getString(String sKey) 
	{
		String sValue;
		sValue = StringUtil.toKor(properties.getProperty(sKey));
		if(sValue != null)
			sValue = sValue.trim();
		return sValue;
	}

	public String[] getStringArray(String sKey) 
	{
		// A missing key gives an empty array, as in XMLConfig.
		String sList = getString(sKey);
		// StringTokenizer drops empty fields, so "a,,b" gives [a, b], but "a, ,b" gives [a, "", b]
		// because the blank field is a token until it is trimmed.
		StringTokenizer stringTokenizer = new StringTokenizer(sList != null ? sList : "", ",");
		ArrayList arrayList = new ArrayList();

		while (stringTokenizer.hasMoreTokens()) {
			arrayList.add(stringTokenizer.nextToken().trim());
		}

		String[] sValue = new String[arrayList.size()];
		arrayList.toArray(sValue);
		return sValue;
	}

	/**
	 * Returns the live internal object, so changes made through it are seen by later getString
	 * calls.
	 */
	public Properties getProperties() {
		return properties;
	}
}
