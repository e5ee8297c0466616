/*
 * Builds WFS 1.1.0 response documents as XML text by plain string concatenation, with no shared
 * state between the static methods. Small pieces nest into larger ones: attribute elements go
 * inside a feature member's body, and member text is inserted verbatim into a feature collection.
 * Lock and transaction responses instead take feature ids as whitespace- or space-separated
 * strings, tokenize them, and emit one id element per token. No value is escaped, so callers must
 * pass text that is already valid inside XML.
 */
package com.telbenia.gisp.datasource.util;

import com.telbenia.common.uGEonException;
import com.vividsolutions.jts.geom.Envelope;

import java.util.StringTokenizer;

import org.opengis.feature.simple.SimpleFeature;

/** 
 * 
 * feature 및 WFS 응답(FeatureCollection, LockFeature, Transaction)을
 * GML/XML 문자열로 만드는 method 모음.
 */
public class FeatureConverter {

	

    public static String SimpleFeature2GML( SimpleFeature feature ) throws uGEonException {

    	try {
    	
    		StringBuffer sBuffer = new StringBuffer();
    		feature.getFeatureType( );
    		
    		return sBuffer.toString( );
    	} catch( Exception ex ) {
    		// Any failure is wrapped in a uGEonException with code "1102", keeping the original
    		// message and cause.
    		throw new uGEonException(
    				"1102", ex.getMessage( ), ex);
    	}
    	    	
    }

    /**
     * Wraps value in an opening and closing tag named eleName and ends with a newline, e.g.
     * ("name", "Seoul") gives "<name>Seoul</name>\n"; value is written as is, so it may itself be
     * nested element text.
     */
    public static String getAttrElementXml(String eleName, String value) {
        String sResult = new StringBuilder()
        		.append("<").append(eleName).append(">")
        		.append(value)
        		.append("</").append(eleName).append(">\n").toString();
        
        return sResult;
    }

    
    /**
     * Wraps value in a gml:featureMember holding an element named featureName whose gml:id is gid,
     * e.g. ("roads", "roads.12", body) gives <roads gml:id="roads.12"> around body.
     */
    public static String getFeatureElementXml(String featureName, String gid, String value) {
        StringBuffer sb = new StringBuffer();
        
        sb.append("<gml:featureMember>\n");
        sb.append(
        		new StringBuilder()
        		.append("<").append(featureName)
        		.append(" gml:id=\"").append(gid).append("\">\n")
        		.toString());
        sb.append(value);
        sb.append(
        		new StringBuilder()
        		.append("</").append(featureName).append(">\n")
        		.toString());
       
        sb.append("</gml:featureMember>\n");

        return sb.toString();
    }
    
    public static String getFeatureElementXml(String gid, String value) {
    	String featureName;
    	// The element name is the part of gid before its first dot, so "roads.12" yields element
    	// roads with gml:id "roads.12"; a gid with no dot makes indexOf return -1 and substring
    	// throw StringIndexOutOfBoundsException.
    	int index = gid.indexOf(".");
    	featureName = gid.substring(0,index);
        StringBuffer sb = new StringBuffer();
        
        sb.append("<gml:featureMember>\n");
        sb.append(
        		new StringBuilder()
        		.append("<").append(featureName)
        		.append(" gml:id=\"").append(gid).append("\">\n")
        		.toString());
        sb.append(value);
        sb.append(
        		new StringBuilder()
        		.append("</").append(featureName).append(">\n")
        		.toString());
       
        sb.append("</gml:featureMember>\n");

        return sb.toString();
    }
    
    /**
     * Wraps pre-built feature member text in a wfs:FeatureCollection root that declares the wfs,
     * gml and xsi namespaces and the WFS 1.1.0 schema location.
     */
    public static String getFeatureCollectionElementXml(Envelope env, String featureEle, String srs) {
        StringBuffer sb = new StringBuffer();
        
        sb.append("<wfs:FeatureCollection ");
        sb.append("xmlns=\"http://www.telbenia.com/ugeon\" ");
        sb.append("xmlns:wfs=\"http://www.opengis.net/wfs\" ");
        sb.append("xmlns:gml=\"http://www.opengis.net/gml\" ");
        sb.append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ");
        sb.append("xsi:schemaLocation=\"http://www.opengis.net/wfs ");
        sb.append("http://schemas.opengis.net/wfs/1.1.0/wfs.xsd\">\n");
        
        // A null envelope omits gml:boundedBy entirely; otherwise corners are written as "minX
        // minY" and "maxX maxY" via double-to-string concatenation, e.g. 126.5 and 37.0 become
        // "126.5 37.0".
        if( env != null ) {
            sb.append("<gml:boundedBy>\n");
            // srs is only tested for null: null writes no srsName, and any non-null value writes
            // srsName "epsg:4326".
            if ( srs == null )
            	sb.append("<gml:Envelope>\n");
            else {
            	sb.append("<gml:Envelope srsName=\"epsg:4326\">\n");
            }
            sb.append("<gml:lowerCorner>");
            sb.append(env.getMinX() + " " + env.getMinY());
            sb.append("</gml:lowerCorner>\n");
            sb.append("<gml:upperCorner>");
            sb.append(env.getMaxX() + " " + env.getMaxY());
            sb.append("</gml:upperCorner>\n");
            sb.append("</gml:Envelope>\n");
            sb.append("</gml:boundedBy>\n");
        }
        
        // featureEle is appended verbatim; StringBuffer appends the text "null" if it is null.
        sb.append(featureEle);
        
        sb.append("</wfs:FeatureCollection>");
        
        return sb.toString();
    
    }
    /**
     * Lists locked and not-locked feature ids from two whitespace-separated strings, with
     * featureid written as the wfs:LockId; a null id string makes the StringTokenizer constructor
     * throw NullPointerException.
     */
    public static String getLockFeatureResponseElementXml(String LockEle,String NotLockEle, String featureid) {
        StringBuffer sb = new StringBuffer();
        
        sb.append("<wfs:LockFeatureResponse ");
        sb.append("xmlns=\"http://www.telbenia.com/ugeon\" ");
        sb.append("xmlns:wfs=\"http://www.opengis.net/wfs\" ");
        sb.append("xmlns:gml=\"http://www.opengis.net/gml\" ");
        sb.append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ");
        sb.append("xmlns:ogc=\"http://www.opengis.net/ogc\" ");
        sb.append("xsi:schemaLocation=\"http://www.opengis.net/wfs ");
        sb.append("http://schemas.opengis.net/wfs/1.1.0/wfs.xsd\">\n");
     
        sb.append("<wfs:LockId>");
        sb.append(featureid);
        sb.append("</wfs:LockId>\n");
        
        sb.append("<wfs:FeaturesLocked>\n");
        // The default StringTokenizer delimiters split on spaces, tabs and line breaks, so "a.1
        // a.2" yields two ogc:FeatureId elements, and an empty string leaves the section empty.
        StringTokenizer temp = new StringTokenizer(LockEle);
    	while (temp.hasMoreTokens()){
    		sb.append("<ogc:FeatureId fid=");
       		sb.append(
    				new StringBuilder()
    				.append("\"").append(temp.nextToken()).append("\"/>\n")
    				.toString());
    	};
    	sb.append("</wfs:FeaturesLocked>\n");
    	sb.append("<wfs:FeaturesNotLocked>\n");
    	temp = new StringTokenizer(NotLockEle);
    	while (temp.hasMoreTokens()){
    		sb.append("<ogc:FeatureId fid=");
       		sb.append(
    				new StringBuilder()
    				.append("\"").append(temp.nextToken()).append("\"/>\n")
    				.toString());
    	};
    	sb.append("</wfs:FeaturesNotLocked>\n");
        sb.append("</wfs:LockFeatureResponse>");
     
        return sb.toString();
    
    }
    public static String getLockFeatureResponseElementXml(String LockEle, String featureid) {
    	// Unlike the three-argument form, a null LockEle returns null rather than throwing, and
    	// the response has no wfs:FeaturesNotLocked section.
    	if (LockEle == null) return null;
        StringBuffer sb = new StringBuffer();
        
        sb.append("<wfs:LockFeatureResponse ");
        sb.append("xmlns=\"http://www.telbenia.com/ugeon\" ");
        sb.append("xmlns:wfs=\"http://www.opengis.net/wfs\" ");
        sb.append("xmlns:gml=\"http://www.opengis.net/gml\" ");
        sb.append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ");
        sb.append("xmlns:ogc=\"http://www.opengis.net/ogc\" ");
        sb.append("xsi:schemaLocation=\"http://www.opengis.net/wfs ");
        sb.append("http://schemas.opengis.net/wfs/1.1.0/wfs.xsd\">\n");
     
        sb.append("<wfs:LockId>");
        sb.append(featureid);
        sb.append("</wfs:LockId>\n");
        
        sb.append("<wfs:FeaturesLocked>\n");
        StringTokenizer temp = new StringTokenizer(LockEle);
    	while (temp.hasMoreTokens()){
    		sb.append("<ogc:FeatureId fid=");
       		sb.append(
    				new StringBuilder()
    				.append("\"").append(temp.nextToken()).append("\"/>\n")
    				.toString());
    	};
    	sb.append("</wfs:FeaturesLocked>\n");
        sb.append("</wfs:LockFeatureResponse>");
     
        return sb.toString();
    
    }
    
    /**
     * Fixed response with LockId 0 and no feature lists; the ogc namespace is not declared because
     * no ogc elements are written.
     */
    public static String getLockFeatureResponseElementXml() {
        StringBuffer sb = new StringBuffer();
        
        sb.append("<wfs:LockFeatureResponse ");
        sb.append("xmlns=\"http://www.telbenia.com/ugeon\" ");
        sb.append("xmlns:wfs=\"http://www.opengis.net/wfs\" ");
        sb.append("xmlns:gml=\"http://www.opengis.net/gml\" ");
        sb.append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ");
        sb.append("xsi:schemaLocation=\"http://www.opengis.net/wfs ");
        sb.append("http://schemas.opengis.net/wfs/1.1.0/wfs.xsd\">\n");
     
        sb.append("<LockId>0</LockId>");
        sb.append("</wfs:LockFeatureResponse>");
     
        return sb.toString();
    
    }
    
    /**
     * Builds a transaction summary from three space-separated id strings: inserted ids are both
     * counted and listed, while updated and deleted ids are only counted.
     */
    public static String getTransactionresponseXML(String insert, String update, String delete) {
        int insert_count = 0;
        int update_count = 0;
        int delete_count = 0;
    	StringBuffer sb = new StringBuffer();
    	// Insert results go into a separate buffer because the summary totals must precede
    	// wfs:InsertResults in the output, yet the insert count is known only after its ids are
    	// tokenized.
    	StringBuffer insertresult = new StringBuffer();
    	
    	sb.append("<wfs:TransactionResponse ");
        sb.append("xmlns=\"http://www.telbenia.com/ugeon\" ");
        sb.append("xmlns:wfs=\"http://www.opengis.net/wfs\" ");
        sb.append("xmlns:gml=\"http://www.opengis.net/gml\" ");
        sb.append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ");
        sb.append("xmlns:ogc=\"http://www.opengis.net/ogc\" ");
        sb.append("xsi:schemaLocation=\"http://www.opengis.net/wfs ");
        sb.append("http://schemas.opengis.net/wfs/1.1.0/wfs.xsd\">\n");
        sb.append("<wfs:TransactionSummary>\n");
        
       	insertresult.append("<wfs:InsertResults>\n");
       	// Only the space character splits tokens here, so ids separated by tabs or newlines count
       	// as one id.
       	StringTokenizer token = new StringTokenizer(insert, " ");
       	while (token.hasMoreTokens()) {
       		insertresult.append("<wfs:Feature>\n");
       		insertresult.append(
    				new StringBuilder()
    				.append("<ogc:FeatureId fid=\"").append(token.nextToken()).append("\"/>\n")
    				.toString());
       		insertresult.append("</wfs:Feature>\n");
       		insert_count++;
       	}
       	insertresult.append("</wfs:InsertResults>\n");
    	StringTokenizer token2 = new StringTokenizer(update, " ");
    	while (token2.hasMoreTokens()) {
    		token2.nextToken();
    		update_count++;
    	}
    	
    	StringTokenizer token3 = new StringTokenizer(delete, " ");
    	while (token3.hasMoreTokens()) {
    		token3.nextToken();
    		delete_count++;
    	}
    	// Zero totals are omitted, e.g. insert "f.1 f.2", update "" and delete "f.9" give
    	// totalInserted 2 and totalDeleted 1 with no totalUpdated element.
    	if (insert_count != 0){
        	sb.append(
        			new StringBuilder()
        			.append("<wfs:totalInserted>").append(String.valueOf(insert_count)).append("</wfs:totalInserted>\n")
        			.toString());
    	}
    	if (update_count != 0){
        	sb.append(
        			new StringBuilder()
        			.append("<wfs:totalUpdated>").append(String.valueOf(update_count)).append("</wfs:totalUpdated>\n")
        			.toString());
    	}
    	if (delete_count != 0){
        	sb.append(
        			new StringBuilder()
        			.append("<wfs:totalDeleted>").append(String.valueOf(delete_count)).append("</wfs:totalDeleted>\n")
        			.toString());
    	}
    	sb.append("</wfs:TransactionSummary>\n");
       	// wfs:InsertResults is always written after the summary, even when it holds no features.
       	sb.append(insertresult);
    	sb.append("</wfs:TransactionResponse>");
    
    	return sb.toString();
    }

    
}
