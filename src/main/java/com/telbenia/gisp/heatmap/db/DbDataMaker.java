/*
 * Builds a join query over a layer's f_ and g_ tables, runs it, and turns each result row into a
 * DataTablesUnit that holds the centroid of its wkb_geometry column as an "x,y" string.
 * getDataTablesBean() drives the flow: getSqlString builds the SQL, getDBConnection opens the
 * connection, and the ResultSet overload walks the rows and columns. Any failure is logged and
 * rethrown as a uGEonException with code "1102".
 */
package com.telbenia.gisp.heatmap.db;

import com.telbenia.common.db.DBConnection;
import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;
import com.telbenia.common.uGEonException;
import com.telbenia.giscore.io.WKBReader;
import com.telbenia.gisp.heatmap.data.DataTablesBean;
import com.telbenia.gisp.heatmap.data.DataTablesUnit;
import com.vividsolutions.jts.geom.Geometry;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.opengis.feature.simple.SimpleFeature;

/**
 * 설명    : 레이어 조회 결과로부터 geometry 중심점 목록(DataTablesBean) 생성
 *
 */
public class DbDataMaker  {
	protected String sOutput = null;
	protected String sLayer = null;
	protected String sFilter = null;
	protected String sCols = null;
	private JSONArray jsonStyles = null;
	protected final Logger log = LoggerFactory.getLogger(this.getClass());
	
	/**
	 * select becomes the column list (ALL means *), from names the layer, and where is an extra
	 * condition ANDed onto the gid join.
	 */
	public DbDataMaker(String select, String from, String lCol, String where, JSONArray jsonStyles)
	{
		this.sOutput = select;
		this.sLayer = from;
		this.sCols = lCol;
		this.sFilter = where;
		this.jsonStyles = jsonStyles;
	}
	
	/**
	 * The connection and statement are closed in finally, and a failure while closing is also
	 * rethrown with code 1102.
	 */
	public DataTablesBean getDataTablesBean() throws uGEonException
	{
		DataTablesBean dataBeans = null;
		
		String sSql = getSqlString();
		System.out.println("SQl = " + sSql);
		
		long stime= System.currentTimeMillis(); 
		
		DBConnection db = null;
		Statement stmt = null;
		byte[] kmlBytes = null;
		ArrayList<SimpleFeature> featureList = null;
		try{
			db = getDBConnection(); 
			stmt = db.createStatement();
			ResultSet rset = stmt.executeQuery(sSql);
			dataBeans = getDataTablesBean(rset);  	
		}
		catch(Exception e)
		{
			log.error(e.getMessage());
			throw new uGEonException("1102", e.getMessage(), e);
		}
		finally
		{
			try{
				db.close();
				stmt.close();
			}
			catch(Exception e)
			{
				log.error(e.getMessage());
				throw new uGEonException("1102", e.getMessage(), e);
			}
		}
		System.out.println("Query Time = "+ (System.currentTimeMillis()-stime));
		
		return dataBeans;
	}
	
	//Dataset 으로부터 DataTablesBean 생성.
	protected DataTablesBean getDataTablesBean(ResultSet rset) throws uGEonException
	{
		if(rset == null)
		{
			return null;
		}
		DataTablesBean dataBeans = new DataTablesBean();
		ArrayList<DataTablesUnit> locationList = new ArrayList<DataTablesUnit>();
		
		try
		{
			ResultSetMetaData rsmd = rset.getMetaData();//Column 정보.
			int col_count = rsmd.getColumnCount();
	
			while (rset.next())
			{
				DataTablesUnit item = null;
				
				for (int i = 1; i <= col_count; i++)
				{
					String name = rsmd.getColumnName(i);
					
					if(rsmd.getColumnType(i)  == Types.BOOLEAN  || 
					   rsmd.getColumnType(i)  == Types.SMALLINT || 
					   rsmd.getColumnType(i)  == Types.INTEGER  || 
					   rsmd.getColumnType(i)  == Types.FLOAT    || 
					   rsmd.getColumnType(i)  == Types.BIGINT   || 
					   rsmd.getColumnType(i)  == Types.DOUBLE   || 
					   rsmd.getColumnType(i)  == Types.NUMERIC  || 
					   rsmd.getColumnType(i)  == Types.DECIMAL  || 
					   rsmd.getColumnType(i)  == Types.DATE) 
					{
						// 숫자/날짜 컬럼은 사용하지 않음
					}
					else if (rsmd.getColumnType(i) == Types.CHAR ||
							 rsmd.getColumnType(i) == Types.VARCHAR ||
							 rsmd.getColumnType(i) == Types.LONGVARCHAR) 
					{
						String sText = rset.getString(name);
						if (sText == null) 
						{
							sText = "";
						}
					}
					else if ((rsmd.getColumnType(i) == Types.BLOB || rsmd.getColumnType(i) == Types.LONGVARBINARY ||
							  rsmd.getColumnType(i) == Types.VARBINARY) && name.compareToIgnoreCase("wkb_geometry") == 0)
					{
						byte[] wkbGeometry = rset.getBytes(name);
						
						WKBReader wkbReader = new WKBReader();
						// Example: a square polygon from (0,0) to (2,2) has its centroid at (1,1),
						// which gives the text "1.0,1.0".
						Geometry jtsGeom = wkbReader.read(wkbGeometry);
						item = new DataTablesUnit(String.valueOf(jtsGeom.getCentroid().getX())+ "," + String.valueOf(jtsGeom.getCentroid().getY()), null)  ;
					}
				}
				
				locationList.add(item);
			}
		}
		catch(Exception e)
		{
			log.error(e.getMessage());
			throw new uGEonException("1102", e.getMessage(), e);
		}
		dataBeans.setDataTablesUnits(locationList);
		// The row count is the list size, so it counts every row read, including rows whose item
		// is null.
		dataBeans.setRowCount(locationList.size());
		return dataBeans;
	}
	
	//SQL문 생성.
	protected String getSqlString()
	{
		if(sOutput.compareToIgnoreCase("ALL") == 0) sOutput = "*";
		String sSqlLayer = String.format("f_%s a, g_%s b", sLayer, sLayer);
		
		String sSQL = null;
		// A filter shorter than two bytes, such as an empty string or a single character, is
		// treated as no filter.
		if(sFilter!= null && sFilter.getBytes().length>=2)//조건이 있는 경우
		{
			sSQL = String.format("select %s from %s where a.gid = b.gid and %s ", sOutput, sSqlLayer, sFilter);
		}
		else
		{
			sSQL = String.format("select %s from %s where a.gid = b.gid ", sOutput, sSqlLayer);
		}
		return sSQL;
	}
	
	/**
	 * 설명  : databse 연결 정보를 가지고 있는 DBConnection 객체의 생성<br>
	 * @return DBConnection DBConnection 객체
	 */
	protected DBConnection getDBConnection() throws uGEonException
	{
		DBConnection db = null;
		String sDataSource = null;
		try{
			// sDataSource is null at this point, so the no-argument DBConnection is the one
			// created.
			if(sDataSource == null || sDataSource.length() <1) 
			{
				db = new DBConnection(); 
			}
			else
			{
				db = new DBConnection(sDataSource); 
			}
		}
		catch(Exception e)
		{
			log.error(e.getMessage());
			throw new uGEonException("1102", e.getMessage(), e);
		}
		return db;
		
	}
}
