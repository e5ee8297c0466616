/*
 * Holds the values of one @ADDGROUPSYMBOL line. Configuration.open fills the package-private
 * fields directly, and everyone else reads them through these getters. The symbol and font may be
 * null when their names did not resolve.
 */
package com.telbenia.common.cfg.map;

public class AddGroupSymbolCmd {
	int    m_nGroupCode;
	String m_sURL;
	double m_dMinScale;
	double m_dMaxScale;
	int    m_nType;

	SymbolValue m_oSymbol;
	FontValue   m_oFont;

	public int getGroupCode() {
		return m_nGroupCode;
	}

	public String getURL() {
		return m_sURL;
	}

	public double getMinScale() {
		return m_dMinScale;
	}

	public double getMaxScale() {
		return m_dMaxScale;
	}
	public int getType() {
		return m_nType;
	}

	public SymbolValue getSymbolValue() {
		return m_oSymbol;
	}

	public FontValue getFontValue() {
		return m_oFont;
	}

}
