/*
 * Holds the values of one @ADDTHEME line, filled directly by Configuration.open. Only the group
 * and the enabled flag can change afterwards. The symbol and font are the shared instances found
 * by name in the Configuration, so they are never null after a successful parse.
 */
package com.telbenia.common.cfg.map;

public class AddThemeCmd {
	String m_sName;
	String m_sLayer;

	SymbolValue m_oSymbol;
	FontValue   m_oFont;

	String m_sGroup;

	double m_dMinScale;
	double m_dMaxScale;
	int 	   m_nZValue;
	double m_dMultiply;
	/**
	 * True only when the line's last token was "on" in any case.
	 */
	boolean    m_bEnabled;

	public String getName() {
		return m_sName;
	}

	public String getLayerName() {
		return m_sLayer;
	}

	public SymbolValue getSymbolValue() {
		return m_oSymbol;
	}

	public FontValue getFontValue() {
		return m_oFont;
	}

	public String getGroup() {
		return m_sGroup;
	}

	public void setGroup(String sGroup) {
		m_sGroup = sGroup;
	}

	public double getMultiply() {
		return m_dMultiply;
	}

	public double getMinScale() {
		return m_dMinScale;
	}

	public double getMaxScale() {
		return m_dMaxScale;
	}

	public int getZValue() {
		return m_nZValue;
	}
	
	public boolean isEnabled() {
		return m_bEnabled;
	}
	
	public void setEnabled(boolean bEnable) {
		m_bEnabled = bEnable;
	}	
}
