/*
 * Runs one SQL query and turns each row into an XML fragment of the form <result><object><attr
 * name='COL'>value</attr>...</object></result>, which it returns as bytes. Bookkeeping columns
 * such as GID, the bounding box, the annotation point and GCODE are left out, and each remaining
 * column is formatted according to its JDBC type. The connection comes from the inherited
 * getDBConnection. Any failure, including one while closing, surfaces as uGEonException with code
 * 1102.
 */
package com.telbenia.desktop;

import com.telbenia.common.db.DBConnection;
import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;
import com.telbenia.common.uGEonException;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

/**
 * 描述在点位置显示的属性值结果返回
 * 
 * 
 */
public class AttrQuery extends DtQuery
{
	protected final Logger log = LoggerFactory.getLogger(getClass());

	public AttrQuery(String query)
	{
		super(query);
	}

	/**
	 * Reads the column count once from the metadata and reuses it for every row; an empty result
	 * set still yields <result></result>.
	 */
	public byte[] getQueryResult() throws uGEonException
	{
		log.debug("SQl = " + sQuery);
		long stime = System.currentTimeMillis();

		// 连接数据库
		DBConnection db = null;
		Statement stmt = null;

		byte[] kmlBytes = null;
		String name;
		String sAttr;

		try
		{
			// 获得数据库连接
			db = getDBConnection();
			stmt = db.createStatement();

			// 查询数据库返回结果集
			ResultSet rset = stmt.executeQuery(sQuery);
			ResultSetMetaData rsmd = rset.getMetaData();
			int col_count = rsmd.getColumnCount();
			int nCount = 0;

			// 构建返回的XML数据
			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append("<result>");

			// 获得查询属性值
			while (rset.next())
			{
				sBuffer.append("<object>");
				for (int i = 1; i <= col_count; i++)
				{
					name = rsmd.getColumnName(i);
					// Reset for each column so that a column whose type matches no branch below
					// appends an empty string instead of the previous column's fragment.
					sAttr = "";
					// 过滤不显示的字段
					if (name.compareToIgnoreCase("GID") != 0 && name.compareToIgnoreCase("XMIN") != 0
							&& name.compareToIgnoreCase("XMAX") != 0 && name.compareToIgnoreCase("YMIN") != 0
							&& name.compareToIgnoreCase("YMAX") != 0 && name.compareToIgnoreCase("ANNOX") != 0
							&& name.compareToIgnoreCase("ANNOY") != 0 && name.compareToIgnoreCase("GCODE") != 0)
					{
						// BOOLEAN
						if (rsmd.getColumnType(i) == java.sql.Types.BOOLEAN) sAttr = String.format(
								"<attr name='%s'>%s</attr>", name, new Boolean(rset.getBoolean(name)));
						else if (rsmd.getColumnType(i) == java.sql.Types.SMALLINT) sAttr = String.format(
								"<attr name='%s'>%s</attr>", name, new Short(rset.getShort(name)));
						else if (rsmd.getColumnType(i) == java.sql.Types.INTEGER) sAttr = String.format(
								"<attr name='%s'>%s</attr>", name, new Integer(rset.getInt(name)));
						else if (rsmd.getColumnType(i) == java.sql.Types.FLOAT) sAttr = String.format(
								"<attr name='%s'>%s</attr>", name, new Float(rset.getFloat(name)));
						else if (rsmd.getColumnType(i) == java.sql.Types.BIGINT) sAttr = String.format(
								"<attr name='%s'>%s</attr>", name, new Long(rset.getLong(name)));
						else if (rsmd.getColumnType(i) == java.sql.Types.DOUBLE
								|| rsmd.getColumnType(i) == java.sql.Types.DECIMAL
								|| rsmd.getColumnType(i) == java.sql.Types.NUMERIC) sAttr = String.format(
								"<attr name='%s'>%s</attr>", name, new Double(rset.getDouble(name)));
						else if (rsmd.getColumnType(i) == java.sql.Types.DATE) sAttr = String.format(
								"<attr name='%s'>%s</attr>", name, rset.getDate(name));
						else if (rsmd.getColumnType(i) == java.sql.Types.CHAR
								|| rsmd.getColumnType(i) == java.sql.Types.VARCHAR
								|| rsmd.getColumnType(i) == java.sql.Types.LONGVARCHAR)
						{
							String sText = rset.getString(name);
							if (sText == null) sText = "";
							// The ampersand is replaced first so the entities added for < and >
							// are not escaped again; " a<b&c " becomes a&lt;b&amp;c after
							// trimming. Only text columns are escaped, and the column name goes
							// into the single-quoted attribute as it is.
							sAttr = String.format("<attr name='%s'>%s</attr>", name,
									sText.trim().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
						}
						// In the numeric and boolean branches an SQL NULL comes back as 0 or
						// false, while a null DATE is printed by String.format as the word null.
						sBuffer.append(sAttr);
					}
				}
				sBuffer.append("</object>");
			}
			sBuffer.append("</result>");
			log.debug("result = " + sBuffer.toString());

			// getBytes() with no argument encodes with the platform default charset, so the caller
			// must decode with the same one.
			kmlBytes = sBuffer.toString().getBytes();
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
				if (stmt != null) stmt.close();
			}
			catch (Exception e)
			{
				log.error(e.getMessage());
				throw new uGEonException("1102", e.getMessage(), e);
			}
		}
		log.debug("Query Time = " + (System.currentTimeMillis() - stime));

		return kmlBytes;
	}
}
