/*
 * Base for the query classes: it holds the SQL text given to the constructor and hands a database
 * connection to subclasses, which override getQueryResult; here getQueryResult returns null and
 * setFiledInfo does nothing.
 */
package com.telbenia.desktop;

import com.telbenia.common.db.DBConnection;
import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;
import com.telbenia.common.uGEonException;

/**
 * 查询处理的基类
 * 
 * 
 */
public class DtQuery
{
	protected String sQuery = null;

	protected final Logger log = LoggerFactory.getLogger(getClass());

	public DtQuery(String query)
	{
		sQuery = query;
	}

	public byte[] getQueryResult() throws uGEonException
	{
		return null;
	}

	public void setFiledInfo(String s)
	{
		return;
	}

	/**
	 * Any failure while opening the connection is logged and rethrown as uGEonException code 1102,
	 * the same code the subclasses use.
	 */
	protected DBConnection getDBConnection() throws uGEonException
	{
		DBConnection db = null;
		String sDataSource = null;
		try
		{
			// 获得数据库连接
			if (sDataSource != null && sDataSource.length() >= 1)
				db = new DBConnection(sDataSource);
			else
				db = new DBConnection();
			return db;
		}
		catch (Exception e)
		{
			log.error(e.getMessage());
			throw new uGEonException("1102", e.getMessage(), e);
		}
	}
}
