/*
 * Runs a query whose rows carry a gid, a bounding box, an annotation point, a gcode, a WKB
 * geometry blob and an optional name, and packs them into a big-endian binary record stream with
 * DataOutputStream. getQueryResult writes one record per row and counts the rows. getMapBytes then
 * prefixes a one-byte compression flag of 0 and the 8-byte row count. Query and close failures
 * become uGEonException code 1102.
 */
package com.telbenia.desktop;

import com.telbenia.common.db.DBConnection;
import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;
import com.telbenia.common.uGEonException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * 直接返回非结构化数据结果
 * 
 * 
 */
public class MapQuery extends DtQuery
{
	protected final Logger log = LoggerFactory.getLogger(getClass());

	public MapQuery(String query)
	{
		super(query);
	}

	public byte[] getQueryResult() throws uGEonException
	{
		log.debug("SQl = " + sQuery);
		long stime = System.currentTimeMillis();

		// 连接数据库
		DBConnection db = null;
		Statement stmt = null;
		byte[] featureBytes = null;

		// 二进制输出
		ByteArrayOutputStream bio = null;
		DataOutputStream dio = null;
		long nCount = 0;

		try
		{
			// 获得数据库连接
			db = getDBConnection();
			stmt = db.createStatement();

			// 查询结果
			ResultSet rset = stmt.executeQuery(sQuery);

			// 构建返回的Map数据
			bio = new ByteArrayOutputStream();
			dio = new DataOutputStream(bio);

			// 结果集二进制输出
			while (rset.next())
			{
				// Each record starts with an int gid, then six doubles in the order xmin, ymin,
				// xmax, ymax, annox, annoy, then gcode as a short, so the fixed part is 4 + 48 + 2
				// = 54 bytes; writeShort keeps only the low 16 bits of gcode.
				nCount++;
				dio.writeInt(rset.getInt("gid"));
				dio.writeDouble(rset.getDouble("xmin"));
				dio.writeDouble(rset.getDouble("ymin"));
				dio.writeDouble(rset.getDouble("xmax"));
				dio.writeDouble(rset.getDouble("ymax"));
				dio.writeDouble(rset.getDouble("annox"));
				dio.writeDouble(rset.getDouble("annoy"));
				dio.writeShort(rset.getInt("gcode"));

				Blob blob = rset.getBlob("wkb_geometry");
				// a row without geometry is written with an empty one
				int length = blob == null ? 0 : (int) blob.length();
				byte[] wkbGeometry = blob == null ? new byte[0] : blob.getBytes(1, length);
				// The geometry is written as a 4-byte length followed by that many bytes; the long
				// blob length is cast to int.
				dio.writeInt(length);
				dio.write(wkbGeometry);

				// 输出名字
				try
				{
					// The name is written as a 2-byte length plus its bytes in the platform
					// default charset; a null or empty name, or a query with no name column (which
					// getString reports as SQLException), writes length 0.
					String sName = rset.getString("name");
					if (sName != null && sName.length() > 0)
					{
						byte[] nameBytes = sName.getBytes();
						dio.writeShort(nameBytes.length);
						dio.write(nameBytes);
					}
					else
					{
						dio.writeShort((short) 0);
					}
				}
				catch (SQLException sex)
				{
					dio.writeShort((short) 0);
				}
			}

			featureBytes = bio.toByteArray();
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

				if (dio != null) dio.close();
				if (bio != null) bio.close();
			}
			catch (Exception e)
			{
				log.error(e.getMessage());
				throw new uGEonException("1102", e.getMessage(), e);
			}
		}
		log.debug("Query Time = " + (System.currentTimeMillis() - stime));

		return getMapBytes(nCount, featureBytes);
	}

	/**
	 * Any exception while writing leaves mapBytes null, so the caller receives null rather than a
	 * partial buffer.
	 */
	private byte[] getMapBytes(long count, byte[] featureBytes)
	{
		byte[] mapBytes = null;
		ByteArrayOutputStream bio = new ByteArrayOutputStream();
		DataOutputStream dio = new DataOutputStream(bio);
		try
		{
			// 数据的压缩类型
			dio.writeByte(0);
			// 返回的要素个数
			dio.writeLong(count);
			dio.write(featureBytes);
			mapBytes = bio.toByteArray();
		}
		catch (Exception e)
		{
			// 出错时返回null
		}
		finally
		{
			try
			{
				bio.close();
				dio.close();
			}
			catch (IOException e)
			{
				// 关闭失败时忽略
			}
		}
		return mapBytes;
	}

}
