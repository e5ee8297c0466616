/*
 * Base for features carrying a gid, which stays Integer.MIN_VALUE until setGid is called.
 */
package com.telbenia.gisp.feature;

public abstract class Feature {

	/** 几何点ID */
	protected int m_Gid = Integer.MIN_VALUE;
	
	/**
	 *  返回图层要素中的gid值
	 */
	public int getGid(){
		return m_Gid;
	}
	
	public void setGid(int gid){
		m_Gid = gid;
	}
}
