/*
 * Holds one @SYMBOL line: its name, line and fill colors shared with the Configuration's color
 * list, and an integer line width.
 */
package com.telbenia.common.cfg.map;

public class SymbolValue {
	String m_sName;
	ColorValue m_oLineColor;
	ColorValue m_oFillColor;
	int  		   m_nLineWidth;

	public String getName() {
		return m_sName;
	}

	public ColorValue getLineColorValue() {
		return m_oLineColor;
	}

	public ColorValue getFillColorValue() {
		return m_oFillColor;
	}

	public int getLineWidth() {
		return m_nLineWidth;
	}
}
