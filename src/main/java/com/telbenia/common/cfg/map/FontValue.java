/*
 * Holds one @FONT line: the name it is referred to by, the font family, a shared ColorValue, the
 * style bits and the size.
 */
package com.telbenia.common.cfg.map;

public class FontValue {
	String m_sName;
	String m_sFontName;
	ColorValue m_oFontColor;
	/**
	 * Font.BOLD and Font.ITALIC bits or-ed together, e.g. 3 for both.
	 */
	int  		   m_nStyle;
	int  		   m_nSize;

	public String getName() {
		return m_sName;
	}

	public String getFontName() {
		return m_sFontName;
	}

	public ColorValue getFontColorValue() {
		return m_oFontColor;
	}

	public int getStyle() {
		return m_nStyle;
	}

	public int getSize() {
		return m_nSize;
	}
}
