/*
 * Runs the SQL text as an update statement such as DELETE or UPDATE and returns the bytes of the
 * string "1" when it completes without an exception.
 */
package com.telbenia.desktop;

import com.telbenia.common.db.DBConnection;
import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;
import com.telbenia.common.uGEonException;

import java.sql.Statement;

/**
 * 执行更新语句，成功时返回1
 * 
 * 
 */
public class ExcuteQuery extends DtQuery
{
	protected final Logger log = LoggerFactory.getLogger(getClass());

	public ExcuteQuery(String query)
	{
		super(query);
	}

	// DELETE UPDATE
	public byte[] getQueryResult() throws uGEonException
	{
		log.debug("SQl = " + sQuery);
		long stime = System.currentTimeMillis();

		// 连接数据库
		DBConnection db = null;
		Statement st = null;
		String sReuslt = null;

		try
		{
			// 获得数据库连接
			db = getDBConnection();
			st = db.createStatement();

			// The affected-row count is ignored, so an update that matches no rows still returns
			// "1"; any SQLException becomes uGEonException code 1102.
			st.executeUpdate(sQuery);

			sReuslt = "1";
		}
		catch (Exception e)
		{
			log.error(e.getMessage());
			throw new uGEonException("1102", e.getMessage(), e);
		}
		finally
		{
			try
			{
				if (db != null) db.close();
				if (st != null) st.close();
			}
			catch (Exception e)
			{
				log.error(e.getMessage());
				throw new uGEonException("1102", e.getMessage(), e);
			}
		}
		log.debug("Query Time = " + (System.currentTimeMillis() - stime));
		return sReuslt.getBytes();
	}
}
