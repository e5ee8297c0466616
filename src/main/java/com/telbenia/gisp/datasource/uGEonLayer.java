/*
 * Serves WFS GetFeature from a database through SQL. The query goes through convCoord,
 * Query2uGEonSql turns it into SQL, the SQL runs on a connection from getDBConnection, and
 * UGEonResultSet2Fc converts the rows into a FeatureMemberInfo. That result is set to convert
 * between layerInfo's SRS and srcSrs. getFeature(query) forwards with a limit of 1000. The
 * envelope queries, capabilities, description, locking, transactions and getFeatureType return
 * null or do nothing.
 */
package com.telbenia.gisp.datasource;

import com.telbenia.common.cfg.objectserver.layer.LayerInfo;
import com.telbenia.common.db.DBConnection;
import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;
import com.telbenia.common.uGEonException;
import com.telbenia.gisp.datasource.util.FeatureMemberInfo;
import com.telbenia.gisp.datasource.util.Query2uGEonSql;
import com.telbenia.gisp.datasource.util.ResultSet2Fc;
import com.telbenia.gisp.datasource.util.UGEonResultSet2Fc;
import com.telbenia.gisp.wms.MapVisitor;
import com.vividsolutions.jts.geom.Envelope;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import net.opengis.wfs.DeleteElementType;
import net.opengis.wfs.LockType;
import net.opengis.wfs.QueryType;
import net.opengis.wfs.UpdateElementType;
import net.opengis.wms.LayerDocument;

import org.apache.xmlbeans.XmlException;
import org.opengis.feature.simple.SimpleFeatureType;
import org.w3c.dom.Node;

/**
 * uGEon 서버 레이어를 표현하는 클래스
 * 
 */
public class uGEonLayer extends GeoLayer {
	protected final Logger log = LoggerFactory.getLogger(getClass());

	/**
	 * 생성자
	 * 
	 * @param layer
	 */
	public uGEonLayer(LayerInfo layer) {
		super(layer);
	}

	/*
	 * Get Capabilities Method
	 */
	@Override
	public void wmsGetCapabilities(String sNamespace, LayerDocument.Layer layer)
			throws uGEonException {
	}

	@Override
	public String wfsGetCapabilities(String sNamespace) throws uGEonException {
		return null;
	}

	/*
	 * Describefeaturetype Method
	 */
	@Override
	public String DescribeFeatureType(String sNamespace) throws uGEonException {
		return null;
	}

	/*
	 * Get Feature method
	 */
	@Override
	public FeatureMemberInfo getFeature(QueryType query) throws uGEonException {
		 final int defaultFeature = 1000;
		 return this.getFeature( query, defaultFeature);
	}

	@Override
	public FeatureMemberInfo getFeature(QueryType query,int maxFeature) throws uGEonException {
		long stime = System.currentTimeMillis();
		convCoord(query);
		// maxFeature is handed to Query2uGEonSql together with the converted query, and this
		// method applies no row limit of its own.
		String sSql = Query2uGEonSql.query2uGEonSql(query,maxFeature);
		log.debug("uGEon WFS Query SQL = " + sSql);
		DBConnection db= null;
		Statement stmt =null;
		FeatureMemberInfo fm =null;
		try {
			db = this.getDBConnection();
			stmt = db.createStatement();
			ResultSet rset = stmt.executeQuery(sSql);
			// The converter gets the open ResultSet, and getFeatureMembers is called inside the
			// try, before finally closes the connection and statement.
			ResultSet2Fc fc = new UGEonResultSet2Fc();
			fc.setLayerName(this.layerInfo.getLayerName());
			// The SRS name given to the converter is fixed, not taken from layerInfo; layerInfo's
			// SRS is used only for the conversion set below.
			fc.setSrsName("EPSG:2097");
			fc.setResultSet(rset);

			fm = fc.getFeatureMembers();
			fm.setLayerInfo(this.layerInfo);
			fm.setConversionSrs(this.layerInfo.getSrs(), this.srcSrs);
		}catch(Exception e){
			log.error(e.getMessage());
			throw new uGEonException("1102", e.getMessage(), e);
		}finally {
			// The connection is closed before the statement. A failure while closing is also
			// rethrown as 1102, and because it is thrown from finally it replaces any exception
			// from the try block.
			try {
				db.close();
				stmt.close();
				
			}catch(Exception e){
				log.error(e.getMessage());
				throw new uGEonException("1102", e.getMessage(), e);
			}
		}
		return fm;
	}

	/*
	 * query by envelope
	 */
	@Override
	public List queryByEnvelope2Clip(Envelope env) throws uGEonException {
		return null;
	}

	@Override
	public List queryByEnvelope(Envelope env) throws uGEonException {
		// Callers get null rather than a list, so they must check before iterating.
		return null;
	}

	@Override
	public void accept(MapVisitor v) throws uGEonException {
		// Overload resolution picks the MapVisitor.visit variant for uGEonLayer.
		v.visit(this);
	}

	/*
	 * LockFeature Method
	 */
	@Override
	public String getLock(LockType query) throws uGEonException {
		return null;
	}

	/*
	 * Transaction Method
	 */
	@Override
	public String Transanction_insert(Node query , String tablename) throws XmlException {
		return null;
	}

	@Override
	public String Transanction_update(UpdateElementType query)
			throws XmlException {
		return null;
	}

	@Override
	public String Transanction_delete(DeleteElementType query)
			throws XmlException {
		return null;
	}

	@Override
	public SimpleFeatureType getFeatureType() throws uGEonException {
		return null;
	}

	
}
