package com.telbenia.common.cfg.core;

import org.w3c.dom.NodeList;

/**
 * Read access to a configuration by key; numeric getters parse getString, so a missing or
 * non-numeric value throws NumberFormatException.
 */
public abstract class Config {

	public abstract String getString(String sKey);

	public abstract String[] getStringArray(String sKey);

	public int getInt(String sKey) {
		return Integer.parseInt(number(sKey));
	}

	public long getLong(String sKey) {
		return Long.parseLong(number(sKey));
	}

	public float getFloat(String sKey) {
		return Float.parseFloat(number(sKey));
	}

	public double getDouble(String sKey) {
		return Double.parseDouble(number(sKey));
	}

	/** Only an XML configuration has nodes. */
	public NodeList getNodeList(String sKey) {
		// Callers must check for null before using the nodes.
		return null;
	}

	/**
	 * getString gives null for a missing key; turning that into NumberFormatException gives the
	 * numeric getters one failure for both absent and malformed values.
	 */
	private String number(String sKey) {
		String sValue = getString(sKey);
		if (sValue == null) {
			throw new NumberFormatException("no value for " + sKey);
		}
		return sValue;
	}
}
