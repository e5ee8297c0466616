/*
 * Turns WFS request objects, parsed with XMLBeans, into SQL text for two spatial dialects: a
 * Kairos form built from st_ functions and an Oracle Spatial form built from SDO_RELATE,
 * SDO_FILTER and SDO_GEOMETRY. A query becomes a select list from property2Sql or property2SqlSDO,
 * a table name that getTableName looks up in the layer configuration by type name, and a where
 * clause from filter2SqlKairos or filter2SqlSDO. Those filter methods hand off to the id, spatial,
 * comparison and logic translators, which get WKT from GeometryConverter and wrap it with
 * kairosFullWkt or SDOFullWkt. Request text goes into literals through escapeSql, into column
 * names through columnName, and into SDO coordinates after checkOrdinates. Every method is static
 * and keeps no state between calls. Most failures are rethrown as uGEonException with code 1101,
 * but the two transaction builders return null instead.
 */
package com.telbenia.gisp.datasource.util;

import com.telbenia.common.cfg.objectserver.BaseConfig;
import com.telbenia.common.cfg.objectserver.ConfigManager;
import com.telbenia.common.cfg.objectserver.layer.LayerInfo;
import com.telbenia.common.uGEonException;

import java.util.List;

import javax.xml.namespace.QName;

import net.opengis.gml.AbstractGeometryType;
import net.opengis.gml.EnvelopeType;
import net.opengis.ogc.AbstractIdType;
import net.opengis.ogc.BBOXType;
import net.opengis.ogc.BinaryComparisonOpType;
import net.opengis.ogc.BinaryLogicOpType;
import net.opengis.ogc.BinarySpatialOpType;
import net.opengis.ogc.ComparisonOpsType;
import net.opengis.ogc.DistanceBufferType;
import net.opengis.ogc.DistanceType;
import net.opengis.ogc.ExpressionType;
import net.opengis.ogc.FeatureIdType;
import net.opengis.ogc.FilterType;
import net.opengis.ogc.GmlObjectIdType;
import net.opengis.ogc.LiteralType;
import net.opengis.ogc.LogicOpsType;
import net.opengis.ogc.PropertyIsBetweenType;
import net.opengis.ogc.PropertyIsLikeType;
import net.opengis.ogc.PropertyIsNullType;
import net.opengis.ogc.PropertyNameType;
import net.opengis.ogc.SpatialOpsType;
import net.opengis.wfs.DeleteElementType;
import net.opengis.wfs.LockType;
import net.opengis.wfs.PropertyType;
import net.opengis.wfs.QueryType;
import net.opengis.wfs.UpdateElementType;

import org.apache.xmlbeans.XmlObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 把WFS请求解析成Kairos SQL和SDO SQL语句的转化类.
 */
public class Query2Sql
{


	/**
	 * 将Query对象转换成Sql字串
	 * 
	 * @param query
	 * @param nFeature  最大要素个数,如果为-1表示没有限制
	 * @return  sql字串
	 * @throws uGEonException
	 */
	public static String query2KairosSql(QueryType query,int nFeature) throws uGEonException 
	{
		// Builds "select [top n] columns\nfrom table \n" and then appends the where clause, if
		// any. For example, nFeature 10 with no property names and no filter gives "select  top 10
		// * \nfrom t \n". Any exception, including a uGEonException from a helper, is wrapped
		// again as a new uGEonException with code 1101.
		try 
		{
		
			StringBuffer sqlBuffer =new StringBuffer();
			//解析属性元素		
			String[] propertyNames = query.getPropertyNameArray();
			sqlBuffer.append("select ");
			// Only a positive count adds top, so both -1 and 0 mean no limit.
			if( nFeature > 0 )
			{
				sqlBuffer.append(" top "+ nFeature+" " );
			}
			sqlBuffer.append(property2Sql(propertyNames)+"\n");			
			sqlBuffer.append("from "+getTableName(query)+" \n");
			
			//解析filter元素
			FilterType filter = query.getFilter();
			if (filter!=null)
			{
				String filterWhere = Query2Sql.filter2SqlKairos(filter);
				sqlBuffer.append(filterWhere);
			}
			
			return sqlBuffer.toString();
		} catch (Exception e)
		{
			e.printStackTrace();
			throw new uGEonException("1101",e.getMessage(),e);
		}
	}
	
	
	/**
	 * 将Query对象转换成Sql字串
	 * 
	 * @param query
	 * @param nFeature  最大要素个数,如果为-1表示没有限制
	 * @return  sql字串
	 * @throws uGEonException
	 */
	public static String query2SDOSql(QueryType query,int nFeature) throws uGEonException 
	{
		// Has the same shape as query2KairosSql, but the table is aliased f. The f. prefixes that
		// property2SqlSDO and SpatialOps2SqlSDO emit depend on that alias.
		try 
		{
		
			StringBuffer sqlBuffer =new StringBuffer();
			//解析属性元素		
			String[] propertyNames = query.getPropertyNameArray();
			sqlBuffer.append("select ");
			if( nFeature > 0 )
			{
				sqlBuffer.append(" top "+ nFeature+" " );
			}
			sqlBuffer.append(property2SqlSDO(propertyNames)+"\n");			
			// The alias f must match the "f." column prefixes made elsewhere for the SDO dialect.
			sqlBuffer.append("from "+getTableName(query)+" f\n");
			
			//解析filter元素
			FilterType filter = query.getFilter();
			if (filter!=null)
			{
				String filterWhere = Query2Sql.filter2SqlSDO(filter);
				sqlBuffer.append(filterWhere);
			}
			
			return sqlBuffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
			throw new uGEonException("1101",e.getMessage(),e);
		}
	}
	
	
	/**
	 * 将Query对象转换成Sql字串
	 * 
	 * @param query
	 * @param nFeature  最大要素个数,如果为-1表示没有限制
	 * @return  sql字串
	 * @throws uGEonException
	 */
	public static String query2SDOSql(QueryType query,int nFeature,String id) throws uGEonException 
	{
		// Works like the two-argument query2SDOSql, but makes sure the id column is in the select
		// list so each returned row can be identified.
		try 
		{
		
			StringBuffer sqlBuffer =new StringBuffer();
			//解析属性元素		
			String[] propertyNames = query.getPropertyNameArray();
			sqlBuffer.append("select ");
			if( nFeature > 0 )
			{
				sqlBuffer.append(" top "+ nFeature+" " );
			}
			sqlBuffer.append(property2SqlSDO(propertyNames));

			String tempBuff=sqlBuffer.toString();
			// The id is appended only when its name, compared in lower case, does not already
			// appear in the text built so far. For example, "select  f.name,id_bgm " with id
			// "ID_BGM" is left unchanged.
			if( tempBuff.toLowerCase().indexOf(id.toLowerCase())<=0 )
			{
				sqlBuffer.append(", "+id+"\n"); 
			}else
			{
				sqlBuffer.append("\n"); 
			}

			sqlBuffer.append("from "+getTableName(query)+" f\n");
			
			//解析filter元素
			FilterType filter = query.getFilter();
			if (filter!=null)
			{
				String filterWhere = Query2Sql.filter2SqlSDO(filter);
				sqlBuffer.append(filterWhere);
			}
			
			return sqlBuffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
			throw new uGEonException("1101",e.getMessage(),e);
		}
	}
	
	/**
	 * 将Lock对象转换成Sql字串
	 * 
	 * @param lock
	 * @return  sql字串
	 * @throws uGEonException
	 */
	public static String lock2KairosSql(LockType lock) throws uGEonException 
	{
		// Builds "select objectid\nfrom table \n" plus the Kairos where clause, so it returns only
		// the ids of the features that match the lock filter.
		try 
		{
			StringBuffer sqlBuffer =new StringBuffer();
			sqlBuffer.append("select ");
			sqlBuffer.append("objectid\n");
			sqlBuffer.append("from "+getTableName(lock)+" \n");
			
			//解析filter元素
			FilterType filter = lock.getFilter();
			if (filter!=null)
			{
				String filterWhere = Query2Sql.filter2SqlKairos(filter);
				sqlBuffer.append(filterWhere);
			}
			
			return sqlBuffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
			throw new uGEonException("1101",e.getMessage(),e);
		}
	}
	
	/**
	 * @param query
	 * @return TableName
	 * @throws uGEonException
	 */
	public static String getTableName(QueryType query) throws uGEonException 
	{
		try 
		{
			BaseConfig conf = null;
			// Every type name in the query is resolved against the same BaseConfig taken from
			// ConfigManager.
			List typeNames = query.getTypeName();
			conf = ConfigManager.getInstance().getBaseConfig();
			
			String tableName = "";
			for (int i = 0; i < typeNames.size(); i++) 
			{
				QName typeQName = (QName) typeNames.get(i);
				String typeName = typeQName.getLocalPart();
				LayerInfo layerInfo = conf.getLayer(typeName);
				// A type name with no configured layer is logged and skipped, not treated as an
				// error.
				if (layerInfo == null) 
				{
					System.out.println(typeName
							+ " Layer datasource define wrong layer type name!!!");
					continue;
				}
				// Each resolved layer overwrites the one before, so with several type names the
				// last known layer wins. When none are known, the result is "".
				tableName = layerInfo.getLayerRealName();
			}
			return tableName;
		} catch (Exception e) 
		{
			e.printStackTrace();			
			throw new uGEonException("1101",e.getMessage(),e);
		}	
	}
	
	public static String getTableName(LockType lock) throws uGEonException 
	{
		try 
		{
			BaseConfig conf = null;
			// A lock names a single type, so there is no loop here, unlike the QueryType overload.
			QName typeQName=lock.getTypeName();
			conf = ConfigManager.getInstance().getBaseConfig();

			String tableName = "";
			String typeName = typeQName.getLocalPart();
			LayerInfo layerInfo = conf.getLayer(typeName);
			if (layerInfo == null) 
			{
				System.out.println(typeName
						+ " Layer datasource define wrong layer type name!!!");
			}
			tableName = layerInfo.getLayerRealName();
			return tableName;
		} catch (Exception e) 
		{
			e.printStackTrace();			
			throw new uGEonException("1101",e.getMessage(),e);		
		}
	}
	
	public static String getTableName(UpdateElementType update) throws uGEonException 
	{
		try 
		{
			BaseConfig conf = null;
			// Resolves the table for an update from its single type name, in the same way as the
			// LockType overload.
			QName typeQName=update.getTypeName();
			conf = ConfigManager.getInstance().getBaseConfig();

			String tableName = "";
			String typeName = typeQName.getLocalPart();
			LayerInfo layerInfo = conf.getLayer(typeName);
			if (layerInfo == null) 
			{
				System.out.println(typeName
						+ " Layer datasource define wrong layer type name!!!");
			}
			tableName = layerInfo.getLayerRealName();
			return tableName;
		} catch (Exception e) 
		{
			e.printStackTrace();			
			throw new uGEonException("1101",e.getMessage(),e);		
		}
	}
	public static String getTableName(DeleteElementType update) throws uGEonException 
	{
		try 
		{
			BaseConfig conf = null;
			// Resolves the table for a delete from its single type name, in the same way as the
			// LockType overload.
			QName typeQName=update.getTypeName();
			conf = ConfigManager.getInstance().getBaseConfig();

			String tableName = "";
			String typeName = typeQName.getLocalPart();
			LayerInfo layerInfo = conf.getLayer(typeName);
			if (layerInfo == null) 
			{
				System.out.println(typeName
						+ " Layer datasource define wrong layer type name!!!");
			}
			tableName = layerInfo.getLayerRealName();
			return tableName;
		} catch (Exception e) 
		{
			e.printStackTrace();			
			throw new uGEonException("1101",e.getMessage(),e);		
		}
	}
	/**
	 * 把属性指针转换成Sql字串
	 * 
	 * @param propertyNames
	 * @return 返回字串
	 * @throws uGEonException 
	 */
	public static String property2Sql(String[] propertyNames) throws uGEonException
	{
		try 
		{
			//属性名字   返回所有字段
			if( propertyNames==null|| propertyNames.length<1)
			{
				// A null or empty property list selects every column.
				return " * ";
			}
			
			StringBuffer sqlBuffer = new StringBuffer();
			
			//属性名字  返回指定字段
			for (int i = 0; i < propertyNames.length - 1; i++) 
			{
				// The prefix is cut at the first ':' or, failing that, at the first '/'. For
				// example, "app:name" becomes "name"; a name with neither character stays whole,
				// because indexOf returns -1 and substring(0) keeps everything.
				int nIndex=propertyNames[i].indexOf(":");	
				if(nIndex < 0 )
				{
					nIndex=propertyNames[i].indexOf("/");		
				}
				// Every item except the last is written as " item,". With the last one written as
				// " item ", ["app:a","app:b"] gives " a, b ".
				sqlBuffer.append(" "+selectItem(propertyNames[i].substring(nIndex + 1)) + ",");
			}
			
			int nIndex=propertyNames[propertyNames.length - 1].indexOf(":");	
			if(nIndex < 0 )
			{
				nIndex=propertyNames[propertyNames.length - 1].indexOf("/");		
			}
			// Each item goes through selectItem, so a bad column name throws and the whole request
			// fails instead of reaching SQL.
			sqlBuffer.append(" "+ selectItem(propertyNames[propertyNames.length - 1].substring(nIndex + 1))+" ");
			return sqlBuffer.toString();
		} catch (Exception e) 
		{
			e.printStackTrace();
			
			throw new uGEonException("1101",e.getMessage(),e);
		}
	}
	
	/**
	 * 把属性指针转换成Sql字串
	 * 
	 * @param propertyNames
	 * @return 返回字串
	 * @throws uGEonException 
	 */
	public static String property2SqlSDO(String[] propertyNames) throws uGEonException
	{
		try 
		{
			//属性名字   返回所有字段
			if( propertyNames==null|| propertyNames.length<1)
			{
				return " * ";
			}
			
			StringBuffer sqlBuffer = new StringBuffer();
			
			//属性名字  返回指定字段
			for (int i = 0; i < propertyNames.length - 1; i++) 
			{
				int nIndex=propertyNames[i].indexOf(":");	
				if(nIndex < 0 )
				{
					nIndex=propertyNames[i].indexOf("/");		
				}
				// Every item except the last gets the " f." alias prefix and a trailing comma. The
				// last item is appended as "item " with no space or prefix, so ["a","b"] gives "
				// f.a,b ".
				sqlBuffer.append(" f."+selectItem(propertyNames[i].substring(nIndex + 1)) + ",");
			}
			
			int nIndex=propertyNames[propertyNames.length - 1].indexOf(":");	
			if(nIndex < 0 )
			{
				nIndex=propertyNames[propertyNames.length - 1].indexOf("/");		
			}
			sqlBuffer.append( selectItem(propertyNames[propertyNames.length - 1].substring(nIndex + 1))+" ");
			return sqlBuffer.toString();
		} catch (Exception e) 
		{
			e.printStackTrace();
			
			throw new uGEonException("1101",e.getMessage(),e);
		}
	}
		
	/**
	 * 将Filter对象转换成Sql字串
	 * @param filter
	 * @return 返回字串
	 */
	public static String filter2SqlKairos(FilterType filter)  throws uGEonException
	{		
		StringBuffer sqlBuffer = new StringBuffer();
		
		try
		{	
			//解析id标识选择元素
			AbstractIdType[] abstractIds = filter.getIdArray();			
			// The branches are tried in order: ids, spatial, comparison, logic. Only the first
			// part present is translated, and the others in the same filter are ignored.
			if (abstractIds != null && abstractIds.length > 0) 
			{
				String idSql = Query2Sql.ids2Sql(abstractIds);
				if( idSql != null && idSql.length() > 0)
				{
					// The buffer is still empty here, so addWhereCluase always returns "where "
					// followed by the condition.
					sqlBuffer.append(addWhereCluase(sqlBuffer.toString(),idSql));					
				}	
			
			} else
			// 解析SpatialOps对象
			if (filter.isSetSpatialOps())
			{
				SpatialOpsType spOps =filter.getSpatialOps();
				String	spOpsSql = Query2Sql.SpatialOps2Sql(spOps);
				if(spOpsSql != null && spOpsSql.length() > 0)
				{
					sqlBuffer.append(addWhereCluase(sqlBuffer.toString(),spOpsSql));	
				}
			} else
			// 解析ComparisionOps对象
			if (filter.isSetComparisonOps())
			{
				ComparisonOpsType compOps = filter.getComparisonOps();
				String compOpsSql = Query2Sql.ComparisonOps2Sql(compOps);
				
				if(compOpsSql != null && compOpsSql.length() > 0)
				{
					
					sqlBuffer.append(addWhereCluase(sqlBuffer.toString(),compOpsSql));	
				}
			} else
			// 解析逻辑运算对象
			if (filter.isSetLogicOps())
			{
				LogicOpsType logicOps = filter.getLogicOps();
				String logicOpsSql = Query2Sql.LogicOps2Sql(logicOps);
				
				if(logicOpsSql != null && logicOpsSql.length() > 0)
				{
					sqlBuffer.append(addWhereCluase(sqlBuffer.toString(),logicOpsSql));	
				}
			}
		} catch (Exception e)
		{		
			e.printStackTrace();
			throw new uGEonException("1101",e.getMessage(),e);
		}
		return sqlBuffer.toString();
	}
	/**
	 * 将Filter对象转换成Sql字串
	 * @param filter
	 * @return 返回字串
	 */
	public static String filter2SqlSDO(FilterType filter)  throws uGEonException
	{		
		StringBuffer sqlBuffer = new StringBuffer();
		
		try
		{	
			//解析id标识选择元素
			AbstractIdType[] abstractIds = filter.getIdArray();			
			if (abstractIds != null && abstractIds.length > 0) 
			{
				String idSql = Query2Sql.ids2SqlSDO(abstractIds);
				if( idSql != null && idSql.length() > 0)
				{
					// The buffer is still empty here, so the result is always "where " plus the
					// ID_BGM list.
					sqlBuffer.append(addWhereCluase(sqlBuffer.toString(),idSql));					
				}	
			
			} else
			// 解析SpatialOps对象
			if (filter.isSetSpatialOps())
			{
				SpatialOpsType spOps =filter.getSpatialOps();
				String	spOpsSql = Query2Sql.SpatialOps2SqlSDO(spOps);
				
				if(spOpsSql != null && spOpsSql.length() > 0)
				{
					sqlBuffer.append(addWhereCluase(sqlBuffer.toString(),spOpsSql));	
				}
			
			} else
			// 解析ComparisionOps对象
			if (filter.isSetComparisonOps())
			{
				ComparisonOpsType compOps = filter.getComparisonOps();
				// The SDO filter shares the dialect-neutral comparison translator with the Kairos
				// filter.
				String compOpsSql = Query2Sql.ComparisonOps2Sql(compOps);
				if(compOpsSql != null && compOpsSql.length() > 0)
				{
					sqlBuffer.append(addWhereCluase(sqlBuffer.toString(),compOpsSql));	
				}
				
			} else
			// 解析逻辑运算对象
			if (filter.isSetLogicOps())
			{
				LogicOpsType logicOps = filter.getLogicOps();
				// LogicOps2Sql translates any nested spatial operators with SpatialOps2Sql, so
				// those come out in the Kairos st_ form, not the SDO form.
				String logicOpsSql = Query2Sql.LogicOps2Sql(logicOps);
				
				if(logicOpsSql != null && logicOpsSql.length() > 0)
				{
					sqlBuffer.append(addWhereCluase(sqlBuffer.toString(),logicOpsSql));
				}	
			}
		} catch (Exception e)
		{		
			e.printStackTrace();
			throw new uGEonException("1101",e.getMessage(),e);
		}
		return sqlBuffer.toString();
	}
	
	/**
	 *  合并Where语句cluase
	 * @param totalWhere
	 * @param addWhere
	 * @return
	 * @throws uGEonException 
	 */
	public static String addWhereCluase( String totalWhere, String addWhere ) throws uGEonException 
	{
		String resWhere="";
		// totalWhere is lower-cased before the check, so a "WHERE" in any case is found. When
		// there is no where, the earlier text is dropped and only "where " plus the new condition
		// is returned.
		totalWhere = totalWhere.toLowerCase();
		if(totalWhere.indexOf("where") == -1)
		{
			resWhere = "where " +addWhere;
		}else
		{
			// Otherwise the new condition is joined to the lower-cased earlier text with "and ".
			resWhere =totalWhere +"and " +addWhere;
		}
		
		return resWhere;
	
		
	}
	/**
	 * 逻辑操作条件解析
	 * @param logicOps
	 * @return 返回字串
	 * @throws uGEonException 
	 */
	public static String LogicOps2Sql(LogicOpsType logicOps) throws uGEonException 
	{		
		
		try 
		{
			if (logicOps == null) 
			{
				return "";
			}
			StringBuffer sqlBuffer = new StringBuffer();
			
			//二进制逻辑运算对象解析
			if (logicOps instanceof BinaryLogicOpType) 
			{
				BinaryLogicOpType binaryLogicOp = (BinaryLogicOpType) logicOps;											
				// The operator word is the element's own local name (for example "And" or "Or"),
				// written between the operands as it stands.
				String operator =binaryLogicOp.getDomNode().getLocalName();
				int nStep=0;
				
				//有多少逻辑要素
				int nlogicOps = binaryLogicOp.sizeOfComparisonOpsArray()+
								binaryLogicOp.sizeOfLogicOpsArray()+binaryLogicOp.sizeOfSpatialOpsArray();
				if(nlogicOps<2)
				{
					throw new uGEonException("1101",
					"BinaryLogicOpType must have more 2 Elemet!!!");
				}
				// Operands are emitted grouped by kind: comparisons first, then nested logic, then
				// spatial, whatever their order in the document. An And with two comparisons and
				// one spatial operator gives " ( c1 And c2 And s1 ) ".
				sqlBuffer.append(" (");
				for( int i=0;i<binaryLogicOp.sizeOfComparisonOpsArray();i++)
				{
					ComparisonOpsType compOps =binaryLogicOp.getComparisonOpsArray(i);	
					String tmp = ComparisonOps2Sql(compOps);
					
					sqlBuffer.append(" " +tmp+" " );
					
					//省略最后一个操作符
					nStep++;
					// nStep counts the operands emitted so far across all three loops. The
					// operator is written after every operand except the last one overall.
					if(nStep< nlogicOps)
					{
						sqlBuffer.append(operator);
					}					
				}
				for( int i=0;i<binaryLogicOp.sizeOfLogicOpsArray();i++)
				{
					LogicOpsType logOps =binaryLogicOp.getLogicOpsArray(i);	
					// Nested logic operators recurse, and each level adds its own parentheses.
					String tmp = LogicOps2Sql(logOps);
					sqlBuffer.append(" " +tmp+" " );
					
					//省略最后一个操作符
					nStep++;
					if(nStep< nlogicOps)
					{
						sqlBuffer.append(operator);
					}
					
				}
				for( int i=0;i<binaryLogicOp.sizeOfSpatialOpsArray();i++)
				{
					SpatialOpsType spOps =binaryLogicOp.getSpatialOpsArray(i);	
					String tmp = SpatialOps2Sql(spOps);
					sqlBuffer.append(" " +tmp+" " );
					
					//省略最后一个操作符
					nStep++;
					if(nStep< nlogicOps)
					{
						sqlBuffer.append(operator);
					}
				}
				sqlBuffer.append(") ");
			} else
			{
				// Not 未实现: 拒绝, 略去此条件会使查询及删除涉及所有要素
				throw new uGEonException("1101", "Unsupported logical operator: " + logicOps.getDomNode().getLocalName());
			}
			return sqlBuffer.toString();
		} catch (Exception e)
		{			
			e.printStackTrace();
			throw new uGEonException("1101",e.getMessage(),e);
		}
	}
	
	public static String BinaryComparisonOp2Sql(BinaryComparisonOpType compOps)
	throws uGEonException 
	{		
		if (compOps == null) 
		{
			return "";
		}			
		StringBuffer sqlBuffer = new StringBuffer();
		try
		{
			String value = null;
			String name = null;
					
			//取得属性名字及值
			for (int i = 0; i < compOps.sizeOfExpressionArray(); i++) 
			{
				ExpressionType expression = compOps.getExpressionArray(i);
				if (expression instanceof LiteralType) 
				{
					LiteralType literalValue =(LiteralType) expression;
					// The literal's value is the text of its first DOM child, so a Literal with no
					// child node fails here and is rethrown as 1101.
					value = literalValue.getDomNode().getFirstChild().getNodeValue();										
				} else
				if (expression instanceof PropertyNameType) 
				{
					PropertyNameType propertyName = (PropertyNameType) expression;
					name = propertyName.getDomNode().getFirstChild().getNodeValue();
					// The property name drops everything up to the last ':' or '/'. For example,
					// "app:roads/width" becomes "width".
					int index=name.lastIndexOf(":");
					if(index < 0 )
					{
						index=name.lastIndexOf("/");
					}
					name = name.substring(index + 1);
				}
			}
			String operator=null;
			String nodeName=compOps.getDomNode().getLocalName();
			// The SQL operator is chosen from the element's local name, ignoring case.
			if( nodeName.compareToIgnoreCase("PropertyIsEqualTo")==0)
			{
				operator =" = ";		
			} else
			if( nodeName.compareToIgnoreCase("PropertyIsNotEqualTo") ==0 )
			{
				operator =" != "	;		
			} else
			if( nodeName.compareToIgnoreCase("PropertyIsLessThan")==0)
			{
				operator =" < ";		
			} else
			if( nodeName.compareToIgnoreCase("PropertyIsLessThanOrEqualTo")==0)
			{
				operator =" <= ";		
			} else
			if( nodeName.compareToIgnoreCase("PropertyIsGreaterThan")==0)
			{
				operator =" > ";		
			} else	
			if( nodeName.compareToIgnoreCase("PropertyIsGreaterThanOrEqualTo")==0)
			{
				operator =" >= ";		
			}	
			
			// The name is checked by columnName before it becomes part of the SQL.
			sqlBuffer.append(" "+columnName(name));
			sqlBuffer.append(operator);
			// The value is always written as a quoted string with its single quotes doubled. For
			// example, PropertyIsLessThan on "app:pop" with 5 gives " pop <  '5' ".
			sqlBuffer.append(" '"+escapeSql(value)+"' ");		
			
			return sqlBuffer.toString();
		} catch (Exception e) 
		{				
			e.printStackTrace();
			
			throw new uGEonException("1101",e.getMessage(),e);
		}
		
	}
	/**
	 * 比较条件操作解析 PropertyIiType 
	 * @param compOps
	 * @return 返回字串
	 * @throws uGEonException
	 */
	public static String ComparisonOps2Sql(ComparisonOpsType compOps) 
	throws uGEonException 
	{		
		try 
		{			
			if (compOps == null) 
			{
				return "";
			}		
			StringBuffer sqlBuffer = new StringBuffer();
			
			//PropertyLike对象解析
			if (compOps instanceof PropertyIsLikeType) 
			{
				PropertyIsLikeType propertyLike = (PropertyIsLikeType) compOps;
				PropertyNameType propertyName = propertyLike.getPropertyName();
				// Takes the property name from the first DOM child and cuts it at the last ':' or
				// '/', as the binary comparison does.
				String name = propertyName.getDomNode().getFirstChild().getNodeValue();
				int index=name.lastIndexOf(":");
				if(index < 0 )
				{
					index=name.lastIndexOf("/");
				}
				name = name.substring(index + 1);
				LiteralType literalValue = propertyLike.getLiteral();
				String value = literalValue.getDomNode().getFirstChild().getNodeValue();
				
				// When the request names no wildcard, "%" is used, which makes the replacement
				// below leave the value unchanged.
				String wildCard =propertyLike.getWildCard();
				if(wildCard == null || wildCard.length() < 1)
				{
					wildCard ="%";			
				}
				propertyLike.getEscapeChar();			
				String singleChar = propertyLike.getSingleChar();
				// 请求的通配符换成SQL的 % 及 _
				value = value.replace(wildCard, "%");
				if(singleChar != null && singleChar.length() > 0)
				{
					value = value.replace(singleChar, "_");
				}
			
				
				
				sqlBuffer.append(columnName(name));
				sqlBuffer.append(" like ");
				// The pattern is always wrapped in % on both sides, so the match is a contains
				// match. For example, "ab%c_" becomes "name like '%ab%c_%' ".
				sqlBuffer.append("'%" + escapeSql(value) + "%' ");
			} else
			
			// PropertyIsNull  解析
			if (compOps instanceof PropertyIsNullType) 
			{
				PropertyIsNullType propertyIsNull =(PropertyIsNullType) compOps;
				PropertyNameType propertyName = propertyIsNull.getPropertyName();
				String name = propertyName.getDomNode().getFirstChild().getNodeValue();
				int index=name.lastIndexOf(":");
				if(index < 0 )
				{
					index=name.lastIndexOf("/");
				}
				name = name.substring(index + 1);
				
				// Produces "name is null " after checking the name.
				sqlBuffer.append(columnName(name));
				sqlBuffer .append(" is null ");	
				
			} else
			
			// PropertyIsBetween 解析
			if (compOps instanceof PropertyIsBetweenType) 
			{
				// 未实现: 拒绝, 略去此条件会使查询及删除涉及所有要素
				throw new uGEonException("1101", "PropertyIsBetween is not supported");
			} else
			{	
				// 二进制比较操作解析
				BinaryComparisonOpType binaryCompOp = (BinaryComparisonOpType) compOps;	
				
				sqlBuffer.append(BinaryComparisonOp2Sql(binaryCompOp));	
			}
			return sqlBuffer.toString();
		} catch (Exception e) {				
			e.printStackTrace();
			throw new uGEonException("1101",e.getMessage(),e);
		}
		
	}
	
	/**
	 * 空间操作条件解析
	 * @param spOps
	 * @return 返回字串 
	 * @throws uGEonException 
	 */
	public static String SpatialOps2Sql(SpatialOpsType spOps) 
	throws uGEonException 
	{				
		try
		{
			if (spOps == null) 
			{
				return "";
			}		
			StringBuffer sqlBuffer = new StringBuffer();
			//二进制空间操作对象解析
			if (spOps instanceof BinarySpatialOpType) 
			{
				BinarySpatialOpType binaryOps =(BinarySpatialOpType) spOps;
				// The spatial operator name is the element's local name. It is used as it stands,
				// with its original case, in the st_ function name.
				Node opNode=binaryOps.getDomNode();
				String opName= opNode.getLocalName();
				
				PropertyNameType propertyName = binaryOps.getPropertyName();
				String name = propertyName.getDomNode().getFirstChild().getNodeValue();
				int index = name.lastIndexOf(":");
				if (index < 0) 
				{
					index = name.lastIndexOf("/");
				}
				name =name.substring(index + 1);
				String wktGeom=null;
				
				// An envelope is used when one is set; otherwise the geometry child is converted
				// to WKT.
				if(binaryOps.isSetEnvelope())
				{
					EnvelopeType env =binaryOps.getEnvelope();
					wktGeom=GeometryConverter.EnvelopeType2WKT(env);
				 }else
				 if(binaryOps.isSetGeometry())
				 {
					 AbstractGeometryType geom=binaryOps.getGeometry();
					 wktGeom=GeometryConverter.AbstractGeometryType2WKT(geom);
				 }
				
				// Kairos函数形式 "st_" +opName + "(...)=1"
				sqlBuffer.append("st_");
				sqlBuffer.append(opName);
				sqlBuffer.append("("+columnName(name)+",");
				sqlBuffer.append(Query2Sql.kairosFullWkt(wktGeom));
				sqlBuffer.append(")");			
				sqlBuffer.append("=1");
			} else				
			//距离空间操作解析     Beyond(远距离)/DWithin(近距离)
			if (spOps instanceof DistanceBufferType) 
			{
				DistanceBufferType  distBuffer= (DistanceBufferType) spOps;
				
				Node opNode=distBuffer.getDomNode();
				String op1Name = opNode.getLocalName();
				// Both DWithin and Beyond are expressed by comparing st_distance against the
				// requested distance.
				String opName ="distance";
				
				PropertyNameType propertyName = distBuffer.getPropertyName();
				String name = propertyName.getDomNode().getFirstChild().getNodeValue();
				int index = name.lastIndexOf(":");
				if (index < 0) 
				{
					index = name.lastIndexOf("/");
				}
				name =name.substring(index + 1);
				String wktGeom=null;
				
				AbstractGeometryType geom=distBuffer.getGeometry();
				wktGeom=GeometryConverter.AbstractGeometryType2WKT(geom);			
				
				
				DistanceType dist=distBuffer.getDistance();
				dist.getUnits();
				
				// The distance is the text of the Distance element's first child.
				String sDist=dist.getDomNode().getFirstChild().getNodeValue();
								
				
				sqlBuffer.append("st_");
				sqlBuffer.append(opName);
				// The name goes into the SQL before it is checked. The later columnName call still
				// throws on a bad name, which aborts the whole string, so nothing unchecked is
				// returned.
				sqlBuffer.append("("+name+",");
				sqlBuffer.append(Query2Sql.kairosFullWkt(wktGeom));
			
				// 近距离/远距离
				if( op1Name.compareToIgnoreCase("DWithin") == 0)
				{
					// DWithin keeps features at or within the distance, using "<=". Every other
					// distance operator, such as Beyond, uses ">".
					sqlBuffer.append(")<=");
				} else
				{
					sqlBuffer.append(")>");
				}			
				
				columnName(name);
				// Parsing as a double rejects non-numeric text, and the number is written back in
				// Java's own form. For example, " 100 " becomes "100.0".
				sqlBuffer.append(String.valueOf(Double.parseDouble(sDist.trim())));
				
			} else
			
			// Box过滤条件解析 
			if (spOps instanceof BBOXType) 
			{
				BBOXType box= (BBOXType) spOps;	
				
				// BBOX is translated as st_intersects between the column and the envelope's WKT.
				String opName ="intersects";
				
				PropertyNameType propertyName = box.getPropertyName();
				String name = propertyName.getDomNode().getFirstChild().getNodeValue();
				int index = name.lastIndexOf(":");
				if (index < 0) 
				{
					index = name.lastIndexOf("/");
				}
				name =name.substring(index + 1);
				String wktGeom=null;
							
				// Unlike the distance branch, the name is checked before it is appended.
				name=columnName(name);
				EnvelopeType env =box.getEnvelope();
				wktGeom=GeometryConverter.EnvelopeType2WKT(env);	
				
				sqlBuffer.append("st_");
				sqlBuffer.append(opName);
				sqlBuffer.append("("+name+",");
				sqlBuffer.append(Query2Sql.kairosFullWkt(wktGeom));
				sqlBuffer.append(")");			
				sqlBuffer.append("=1");
			}
			
			return sqlBuffer.toString();
		} catch (Exception e)
		{				
			e.printStackTrace();
			throw new uGEonException("1101",e.getMessage(),e);
		}
		
	}
	/**
	 * 空间操作条件解析
	 * @param spOps
	 * @return 返回字串 
	 * @throws uGEonException 
	 */
	public static String SpatialOps2SqlSDO(SpatialOpsType spOps) throws uGEonException 
	{				
		try
		{
			if (spOps == null) 
			{
				return "";
			}		
			StringBuffer sqlBuffer = new StringBuffer();
			//二进制空间操作对象解析
			if (spOps instanceof BinarySpatialOpType) 
			{
				BinarySpatialOpType binaryOps =(BinarySpatialOpType) spOps;
				Node opNode=binaryOps.getDomNode();
				String opName= opNode.getLocalName();
				
				PropertyNameType propertyName = binaryOps.getPropertyName();
				String name = propertyName.getDomNode().getFirstChild().getNodeValue();
				int index = name.lastIndexOf(":");
				if (index < 0) 
				{
					index = name.lastIndexOf("/");
				}
				name =name.substring(index + 1);
				String wktGeom=null;
				
				if(binaryOps.isSetEnvelope())
				{
					EnvelopeType env =binaryOps.getEnvelope();
					wktGeom=GeometryConverter.EnvelopeType2WKTSDO(env);
				 }else
				 if(binaryOps.isSetGeometry())
				 {
					 AbstractGeometryType geom=binaryOps.getGeometry();
					 wktGeom=GeometryConverter.AbstractGeometryType2WKT(geom);
					 
					 // 点坐标之间用,分离
					 wktGeom=wktGeom.replaceAll(", ", ",");
					 wktGeom=wktGeom.replaceFirst(" ", "");
					 wktGeom=wktGeom.replaceAll(" ", ",");
				 }
				
				// disjoint 用 NOT ANYINTERACT 表示
				if(opName.equalsIgnoreCase("disjoint"))
				{
					sqlBuffer.append("NOT ");
				}
				
				sqlBuffer.append("SDO_RELATE");
				sqlBuffer.append("(f."+columnName(name)+",");
				sqlBuffer.append(Query2Sql.SDOFullWkt(wktGeom));
				// Maps each OGC operator name, ignoring case, to an SDO_RELATE mask. A name not
				// listed here passes through unchanged as the mask.
				if(opName.equalsIgnoreCase("disjoint"))
				{
					opName="ANYINTERACT";
				}else if(opName.equalsIgnoreCase("Contains"))
				{
					opName="COVERS" ;
				}else if(opName.equalsIgnoreCase("Crosses"))
				{
					opName="OVERLAPBDYINTERSECT";
				}else if(opName.equalsIgnoreCase("Equals"))
				{
					opName="EQUAL";
				}else if(opName.equalsIgnoreCase("Intersects"))
				{
					opName="ANYINTERACT";
				}else if(opName.equalsIgnoreCase("Overlaps"))
				{
					opName="OVERLAPBDYINTERSECT";
				}else if(opName.equalsIgnoreCase("Touches"))
				{
					opName="TOUCH";
				}else if(opName.equalsIgnoreCase("Within"))
				{
					opName="INSIDE";
				}
				// The complete form is "SDO_RELATE(f.column,SDO_GEOMETRY(...),'mask=INSIDE') =
				// 'TRUE'", using Within as the example.
				sqlBuffer.append(",'mask="+opName+"'" );			
				sqlBuffer.append(") = 'TRUE'");
			} else				
			//距离空间操作解析     Beyond(远距离)/DWithin(近距离)
			if (spOps instanceof DistanceBufferType) 
			{
				DistanceBufferType  distBuffer= (DistanceBufferType) spOps;
				
				Node opNode=distBuffer.getDomNode();
				String op1Name = opNode.getLocalName();
				String opName ="distance";
				
				PropertyNameType propertyName = distBuffer.getPropertyName();
				String name = propertyName.getDomNode().getFirstChild().getNodeValue();
				int index = name.lastIndexOf(":");
				if (index < 0) 
				{
					index = name.lastIndexOf("/");
				}
				name =name.substring(index + 1);
				String wktGeom=null;
				
				AbstractGeometryType geom=distBuffer.getGeometry();
				wktGeom=GeometryConverter.AbstractGeometryType2WKT(geom);			
				
				
				DistanceType dist=distBuffer.getDistance();
				dist.getUnits();
				
				String sDist=dist.getDomNode().getFirstChild().getNodeValue();
								
				
				// Distance operators build the same Kairos st_distance expression as
				// SpatialOps2Sql, including the Kairos geometry constructor and no f. alias.
				sqlBuffer.append("st_");
				sqlBuffer.append(opName);
				sqlBuffer.append("("+name+",");
				sqlBuffer.append(Query2Sql.kairosFullWkt(wktGeom));
			
				// 近距离/远距离
				if( op1Name.compareToIgnoreCase("DWithin") == 0)
				{
					sqlBuffer.append(")<=");
				} else
				{
					sqlBuffer.append(")>");
				}			
				
				columnName(name);
				sqlBuffer.append(String.valueOf(Double.parseDouble(sDist.trim())));
				
			} else
			
			// Box过滤条件解析 
			if (spOps instanceof BBOXType) 
			{
				BBOXType box= (BBOXType) spOps;	
				
				String opName ="SDO_FILTER";
				
				PropertyNameType propertyName = box.getPropertyName();
				String name = propertyName.getDomNode().getFirstChild().getNodeValue();
				int index = name.lastIndexOf(":");
				if (index < 0) 
				{
					index = name.lastIndexOf("/");
				}
				name =name.substring(index + 1);
				String wktGeom=null;
							
				EnvelopeType env =box.getEnvelope();		
				// The envelope is converted with the rectangle converter. SDOFullWkt then picks
				// its branch from the type word found in that text.
				wktGeom=GeometryConverter.EnvelopeType2WKTSDORectangle(env);
				
				// Produces "SDO_FILTER(f.column,SDO_GEOMETRY(...)) = 'TRUE'".
				sqlBuffer.append(opName);
				sqlBuffer.append("(f."+columnName(name)+",");
				sqlBuffer.append(Query2Sql.SDOFullWkt(wktGeom));
				sqlBuffer.append(")");			
				sqlBuffer.append(" = 'TRUE'");
			}
			
			return sqlBuffer.toString();
		} catch (Exception e)
		{				
			e.printStackTrace();
			throw new uGEonException("1101",e.getMessage(),e);
		}
		
	}
	/**
	 * id过滤条件 解析
	 * 
	 * @param abstractIds
	 * @return 返回字串
	 */
	public static String ids2Sql(AbstractIdType[] abstractIds) 
	{
		if (abstractIds == null || abstractIds.length < 1)
		{
			return "";
		}
		StringBuffer sqlBuffer = new StringBuffer(); 
		// Builds " objectid in ('a','b') " with one quoted, escaped entry for each id.
		sqlBuffer.append(" objectid in (");
		
		for (int i = 0; i < abstractIds.length; i++) 
		{
			String sId=null;
			if( abstractIds[i] instanceof  FeatureIdType)
			{
				FeatureIdType featureid =(FeatureIdType)abstractIds[i];
				// A FeatureId's fid is used whole.
				sId=featureid.getFid();			
			}else if( abstractIds[i] instanceof GmlObjectIdType)
			{
				GmlObjectIdType gmlObjectid =(GmlObjectIdType)abstractIds[i];
				String gmlId=gmlObjectid.getId();
				int index=gmlId.lastIndexOf(".");
				// A GmlObjectId keeps only the part after its last '.'. For example, "roads.17"
				// becomes "17", and an id with no '.' is kept whole.
				sId=gmlId.substring(index+1);
			}else 
			if(abstractIds[i] instanceof AbstractIdType)
			{
				// Any other id element is read through its DOM "id" attribute, using the same
				// last-'.' rule.
				Element element =(Element)abstractIds[i].getDomNode();
				String gmlId=element.getAttribute("id");
				
				int index=gmlId.lastIndexOf(".");
				sId=gmlId.substring(index+1);
			}
			// The closing parenthesis is written after the last entry instead of a comma.
			if( i < abstractIds.length -1)
			{				
				sqlBuffer.append("'"+escapeSql(sId)+"',");
			}
			else 
			{
				sqlBuffer.append("'"+escapeSql(sId)+"') ");	
			}
		}
		return sqlBuffer.toString();
	}	
	/**
	 * id过滤条件 解析
	 * 
	 * @param abstractIds
	 * @return 返回字串
	 */
	public static String ids2SqlSDO(AbstractIdType[] abstractIds) 
	{
		if (abstractIds == null || abstractIds.length < 1)
		{
			return "";
		}
		StringBuffer sqlBuffer = new StringBuffer(); 
		// Works like ids2Sql, but matches against the ID_BGM column.
		sqlBuffer.append(" ID_BGM in (");
		
		for (int i = 0; i < abstractIds.length; i++) 
		{
			String sId=null;
			if( abstractIds[i] instanceof  FeatureIdType)
			{
				FeatureIdType featureid =(FeatureIdType)abstractIds[i];
				sId=featureid.getFid();			
			}else if( abstractIds[i] instanceof GmlObjectIdType)
			{
				GmlObjectIdType gmlObjectid =(GmlObjectIdType)abstractIds[i];
				String gmlId=gmlObjectid.getId();
				int index=gmlId.lastIndexOf(".");
				sId=gmlId.substring(index+1);
			}else	if(abstractIds[i] instanceof AbstractIdType)
			{
				Element element =(Element)abstractIds[i].getDomNode();
				String gmlId=element.getAttribute("id");
				
				int index=gmlId.lastIndexOf(".");
				sId=gmlId.substring(index+1);
			}
			if( i < abstractIds.length -1)
			{				
				sqlBuffer.append("'"+escapeSql(sId)+"',");
			}
			else 
			{
				sqlBuffer.append("'"+escapeSql(sId)+"') ");	
			}
		}
		return sqlBuffer.toString();
	}	
	
	/**
	 * 返回标准kairos wkt形式.
	 * @param wkt
	 * @return
	 */
	public static String kairosFullWkt(String wkt)
	{
		String fullWkt=null;
		
		String prefix=null;
		// Case is normalised so that keyword matching works and the function names come out in
		// lower case. The WKT text itself is also passed on in lower case.
		wkt = wkt.toLowerCase();
		// multi类型需先于单一类型判断
		if (wkt.indexOf("multipoint") >= 0) 
	    {
	        prefix = "mpointfromtext";
	    }else
	    if (wkt.indexOf("multilinestring") >= 0) 
	    {
	    	prefix = "mlinefromtext";
	    }else
	    if (wkt.indexOf("multipolygon") >= 0) 
	    {
	        prefix ="mpolyfromtext";
	    }else
		if (wkt.indexOf("point") >= 0) 
	    {
	        prefix = "pointfromtext";
	    }else
	    if (wkt.indexOf("linestring") >= 0) 
	    {
	       prefix = "linefromtext";
	    }else
	    if (wkt.indexOf("polygon") >= 0) 
	    {
	    	prefix = "polyfromtext";
	    }
		// Wraps the escaped WKT in the chosen constructor with 0 as its second argument. For
		// example, "POINT(1 2)" gives "st_pointfromtext('point(1 2)',0)".
		fullWkt="st_"+prefix+"('"+escapeSql(wkt)+"',0)";
		
		return fullWkt;	
	}
	/**
	 * 返回Oracle SDO_GEOMETRY形式.
	 * @param wkt
	 * @return
	 */
	public static String SDOFullWkt(String wkt)
	{
		String fullWkt="SDO_GEOMETRY";
		
		String prefix=null;
		wkt = wkt.toLowerCase();
		// parts keeps the parentheses so that elemInfo can find ring and member boundaries. All
		// parentheses are then removed, leaving the type word followed by a flat ordinate list.
		String parts = wkt;
		wkt=wkt.replace("(", "");
		wkt=wkt.replace(")", "");
		// Rejects anything after the type word that is not numeric ordinate text. The resulting
		// IllegalArgumentException reaches callers wrapped as 1101 by SpatialOps2SqlSDO.
		checkOrdinates(wkt);
		// multi类型需先于单一类型判断
		if (wkt.indexOf("multipoint") >= 0) 
	    {
	        // Multi types get one element-info triple per coordinate list, built by elemInfo from
	        // the parenthesised copy.
	        prefix ="(2005, null, null, SDO_ELEM_INFO_ARRAY("+elemInfo(parts, 1)+"),SDO_ORDINATE_ARRAY("
	        	+wkt.replace("multipoint", "")+"))";
	    }else
	    if (wkt.indexOf("multilinestring") >= 0) 
	    {
	    	prefix = "(2006, null, null, SDO_ELEM_INFO_ARRAY("+elemInfo(parts, 2)+"),SDO_ORDINATE_ARRAY("
	    		+wkt.replace("multilinestring", "")+"))";
	    }else
	    if (wkt.indexOf("multipolygon") >= 0) 
	    {
	        prefix ="(2007,NULL,NULL,SDO_ELEM_INFO_ARRAY("+elemInfo(parts, 1003)+"),SDO_ORDINATE_ARRAY("
	        	+wkt.replace("multipolygon", "")+"))";
	    }else
		if (wkt.indexOf("point") >= 0) 
	    {
	        // 采用SDO_POINT_TYPE
			prefix="(2001,NULL,SDO_POINT_TYPE("+wkt.replace("point", "")+",NULL),NULL,NULL)";
	    }else
	    if (wkt.indexOf("linestring") >= 0) 
	    {
	       // For example, "linestring(1,2,3,4)" gives
	       // "SDO_GEOMETRY(2002,NULL,NULL,SDO_ELEM_INFO_ARRAY(1,2,1),SDO_ORDINATE_ARRAY(1,2,3,4))".
	       prefix = "(2002,NULL,NULL,SDO_ELEM_INFO_ARRAY(1,2,1),SDO_ORDINATE_ARRAY("
	    		   	+wkt.replace("linestring", "")+"))";
	    }else
	    if (wkt.indexOf("polygon") >= 0) 
	    {
	    	// A single polygon is always given one element, its outer ring. Ring boundaries are
	    	// known only in the multipolygon branch.
	    	prefix = "(2003,NULL,NULL,SDO_ELEM_INFO_ARRAY(1,1003,1),SDO_ORDINATE_ARRAY("
	    		   +wkt.replace("polygon", "")+"))";
	    }else
	    if (wkt.indexOf("rectangle") >= 0) 
	    {
	    	// A rectangle takes its ordinate list from the converter output in the same way as a
	    	// polygon, but its element info differs from the polygon branch only in its third
	    	// value, 3 instead of 1.
	    	prefix = "(2003,NULL,NULL,SDO_ELEM_INFO_ARRAY(1,1003,3),SDO_ORDINATE_ARRAY("
	    		   +wkt.replace("rectangle", "")+"))";
	    }
		fullWkt=fullWkt+prefix;
		
		return fullWkt;	
	}
	
	/**
	 * SQL字符串常量中的单引号转义
	 */
	private static String escapeSql(String value)
	{
		if (value == null)
		{
			return null;
		}
		// Doubles each single quote so the value stays inside its SQL string. For example,
		// "O'Neil" becomes "O''Neil".
		return value.replace("'", "''");
	}
	
	/**
	 * 选择项: 字段名, 或 KairosLayer.rebuildQuery 加入的几何表达式 "st_asbinary(字段名) as geom",
	 * 或 SDOLayer.rebuildQuery 加入的几何表达式 "(f.字段名.GET_WKB()) as geom"
	 */
	private static String selectItem(String name) throws uGEonException
	{
		// The three forms are recognised by their fixed prefix and suffix: "st_asbinary(" is 12
		// characters and ") as geom" is 9. Only the inner column name is checked, so
		// "st_asbinary(shape) as geom" is rebuilt unchanged.
		if (name.startsWith("st_asbinary(") && name.endsWith(") as geom"))
		{
			return "st_asbinary(" + columnName(name.substring(12, name.length() - 9)) + ") as geom";
		}
		if (name.startsWith("(f.") && name.endsWith(".GET_WKB()) as geom"))
		{
			// Here "(f." is 3 characters and ".GET_WKB()) as geom" is 19, which are the lengths
			// cut off before checking the inner name.
			return "(f." + columnName(name.substring(3, name.length() - 19)) + ".GET_WKB()) as geom";
		}
		return columnName(name);
	}
	
	/**
	 * 检查字段名只包含字母、数字及 _ $ # . 字符
	 */
	private static String columnName(String name) throws uGEonException
	{
		if (name == null)
		{
			// A null name is passed through, so the callers' string concatenation writes "null".
			return null;
		}
		for (int i = 0; i < name.length(); i++)
		{
			char c = name.charAt(i);
			// Character.isLetterOrDigit also accepts non-Latin letters. Any other character, such
			// as a space, quote or parenthesis, rejects the whole name.
			if (!Character.isLetterOrDigit(c)
					&& c != '_' && c != '$' && c != '#' && c != '.')
			{
				throw new uGEonException("1101", "Invalid property name: " + name);
			}
		}
		return name;
	}
	
	/**
	 * SDO_ELEM_INFO 三元组(偏移, etype, 解释), WKT 的每个坐标串一组; 多边形的第一环为外环 1003, 其余为内环 2003
	 */
	private static String elemInfo(String wkt, int etype)
	{
		StringBuffer info = new StringBuffer();
		int nOrdinate = 0;
		// Walks the parenthesised WKT while counting the ordinates seen so far. An ordinate starts
		// at any character other than a parenthesis or comma that follows '(' or ','.
		for (int i = 1; i < wkt.length(); i++)
		{
			char c = wkt.charAt(i), last = wkt.charAt(i - 1);
			if (c != '(' && c != ')' && c != ',' && (last == '(' || last == ','))
			{
				nOrdinate++;
			}
			// A '(' that is not directly followed by another '(' opens a coordinate list. Its
			// triple's offset is the count of ordinates before it plus one.
			if (c == '(' && i + 1 < wkt.length() && wkt.charAt(i + 1) != '(')
			{
				// Within multipolygon text, a list that follows a ',' is a later ring, so it gets
				// 2003. For example, "multipolygon(((0,0,4,0,4,4,0,0),(1,1,2,1,2,2,1,1)))" gives
				// "1,1003,1, 9,2003,1".
				info.append((info.length() > 0 ? ", " : "") + (nOrdinate + 1) + "," + (etype == 1003 && last == ',' ? 2003 : etype) + ",1");
			}
		}
		return info.toString();
	}
	
	/**
	 * 检查几何类型名之后只包含数字坐标
	 */
	private static void checkOrdinates(String wkt)
	{
		int i = 0;
		// Skips leading whitespace and then the letters of the type word, so that only the text
		// after the type word is checked.
		while (i < wkt.length() && Character.isWhitespace(wkt.charAt(i)))
		{
			i++;
		}
		while (i < wkt.length() && Character.isLetter(wkt.charAt(i)))
		{
			i++;
		}
		for (; i < wkt.length(); i++)
		{
			char c = wkt.charAt(i);
			// Digits, whitespace, '.', ',', signs and exponent letters are allowed, so
			// "polygon0,0,1.5e2,-3" passes.
			if (!Character.isDigit(c) && !Character.isWhitespace(c) && c != '.' && c != ','
					&& c != '-' && c != '+' && c != 'e' && c != 'E')
			{
				throw new IllegalArgumentException("Invalid coordinate text: " + wkt);
			}
		}
	}
	
	
   /*
    *  以下内容负责网关的Insert  update命令到KAIROS SQL的转化
    */
   public static String GetTransantion_Tablename(Node insert) throws uGEonException 
   {
	  try {
		BaseConfig conf = null;
		conf = ConfigManager.getInstance().getBaseConfig();
	  // 取得document中属性类型设置
		String typeName = insert.getLocalName();
	  LayerInfo layerInfo = conf.getLayer(typeName);
	  if (layerInfo == null) 
	  {
	   System.out.println(typeName
	     + " Layer datasource define wrong layer type name!!!");
	  }
	  String tableName = layerInfo.getLayerRealName();
	
	  return tableName;
	  } catch (Exception e) {
	  e.printStackTrace();
	  throw new uGEonException("1101",e.getMessage(),e);
	  }
   }

   public static String Transaction_insert2sql(Node insert,String tablename) throws uGEonException
   {	  
	   // Builds "insert into t(col1, col2) values ('v1', geometry); " from the feature's element
	   // children, in document order.
	   String sSQL="insert into "+tablename+"(";
	   String sSQL_value=" values (";
	   NodeList feature_list=insert.getChildNodes();
	   try 
	   {
		   for(int i=0;i<feature_list.getLength();i++)
		   {
			   if(feature_list.item(i).getNodeType()==Node.ELEMENT_NODE)
			   {
				   // A child named "geom", in any case, is converted by GeometryConverter and
				   // inserted as it comes back, without quotes. Every other child is quoted and
				   // escaped, taking the text of its first DOM child as the value.
				   if(feature_list.item(i).getLocalName().equalsIgnoreCase("geom"))
				   {
					  sSQL+=feature_list.item(i).getLocalName()+", ";
					  sSQL_value+=GeometryConverter.Paser_internalGeometry(feature_list.item(i))+", ";
					   
				   }else 
				   {
					  sSQL+=feature_list.item(i).getLocalName()+", ";
					  sSQL_value+="'"+escapeSql(feature_list.item(i).getFirstChild().getNodeValue())+"', " ;
					   
				   }
			   }
		   }
		   
		   // Cuts the last ", " from both the column list and the value list before closing each
		   // one.
		   sSQL=sSQL.substring(0,sSQL.length()-2)+") ";
		   sSQL_value=sSQL_value.substring(0,sSQL_value.length()-2)+"); ";
		   sSQL+=sSQL_value;  
	   }catch(Exception e)
	   {
		   e.printStackTrace();
		   // A failure returns null rather than throwing, so callers must check for null.
		   return null;
	   }
	   return sSQL;
   }

   public static String Transaction_update2sql(UpdateElementType update)throws uGEonException
   {
	   // The table lookup runs before the try block, so its uGEonException reaches the caller. Any
	   // later failure returns null instead.
	   String tablename=getTableName(update);
	   String sSQL="update "+tablename+" SET ";
	   try {
		   PropertyType[] propertyarray=update.getPropertyArray();
		   for(int i=0;i<propertyarray.length;i++)
		   {
			   // Each property's local name is checked by columnName. A rejected name is caught
			   // below, and null is returned.
			   String property_name=columnName(propertyarray[i].getName().getLocalPart());
			   if(property_name.equalsIgnoreCase("geom"))
			   {
				   sSQL+=property_name+" = ";
				   
				   XmlObject property_value=propertyarray[i].getValue();
				   // A "geom" property is converted by GeometryConverter and assigned without
				   // quotes. Every other value is quoted and escaped, using the text of its first
				   // DOM child.
				   String gmlvalue=GeometryConverter.Paser_internalGeometry(property_value.getDomNode());
				   sSQL+=gmlvalue+", ";
				   
			   }else 
			   {
				   sSQL+=property_name+" = ";
				   
				   XmlObject property_value=propertyarray[i].getValue();
				   sSQL+="'"+escapeSql(property_value.getDomNode().getFirstChild().getNodeValue())+"', " ;
				   
			   }
		   }
		   // Cuts the last ", " and leaves a trailing space after the last assignment, for example
		   // "update t SET a = 'x', geom = ... ".
		   sSQL=sSQL.substring(0,sSQL.length()-2)+" ";
	   }catch(Exception e)
	   {
		   e.printStackTrace();
		   return null;
	   }
	   return sSQL;
   }
}
