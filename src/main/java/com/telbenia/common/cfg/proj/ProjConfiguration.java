/*
 * Holds project settings read from one parsed Config: server name, address and port, four schema
 * paths, a real-time traffic value and four route-cost weight tables. The constructor reads
 * everything at once through init, so each instance is a snapshot of the file at that moment and
 * never rereads it. The weight tables are keyed by the code or direction strings found in the XML
 * and answer 0 for any key they do not hold.
 */
package com.telbenia.common.cfg.proj;

import com.telbenia.common.cfg.core.Config;
import com.telbenia.common.cfg.core.ConfigException;

import java.util.HashMap;

public class ProjConfiguration
{
	private Config config;

	private String LBSServer_name; 
    private String LBSServer_ip;
    private String LBSServer_port;
    
    private String SchemaPath_presentation;
    private String SchemaPath_locationUtility;
    private String SchemaPath_directory;
    private String schemaPath_route;
    private String presentationConf;
    
    private long rtTraffic_poi;
    
    /**
     * Filled only in init, which runs once per instance, so each table starts empty and holds just
     * the keys listed in the XML.
     */
    private HashMap LinkWeight_road = new HashMap();
    private HashMap LinkWeight_link = new HashMap();
    private HashMap LinkWeight_attr = new HashMap();
    private HashMap TurnWeight       = new HashMap();

	
	/**
	 * Package-private, so instances are built inside this package; ProjConfigurationMgr creates a
	 * new one on each load.
	 */
	ProjConfiguration(Config config) throws ConfigException
	{
		this.config = config;
		init();
	}
	
	private void init() throws ConfigException
	{
		this.LBSServer_name = config.getString("//base/LBSServer/name/text()");
		this.LBSServer_ip   = config.getString("//base/LBSServer/ip/text()");
		this.LBSServer_port = config.getString("//base/LBSServer/port/text()");
		
		this.SchemaPath_presentation     = config.getString("//base/SchemaPath/presentation/text()");
		this.SchemaPath_locationUtility  = config.getString("//base/SchemaPath/locationUtility/text()");
		this.SchemaPath_directory        = config.getString("//base/SchemaPath/directory/text()");
		this.schemaPath_route            = config.getString("//base/SchemaPath/route/text()");
		
		this.rtTraffic_poi      = config.getLong("//base/RTTraffic/POM/text()");
		
		// Each table is read in two steps: first the key attributes are collected, then each
		// weight's text is queried by its key.
		String[] roadTypeKey = config.getStringArray("//base/RouteCost/LinkWeight/RoadType/weight/@code");
		String[] linkTypeKey = config.getStringArray("//base/RouteCost/LinkWeight/LinkType/weight/@code");
		String[] attrTypeKey = config.getStringArray("//base/RouteCost/LinkWeight/AttrType/weight/@code");
		String[] turnKey       = config.getStringArray("//base/RouteCost/TurnWeight/weight/@direction");
        
        String  key ="";
        int     value       = 0;
		
        for(int i=0; i<roadTypeKey.length; i++){
		    key =roadTypeKey[i];
		    // For code "3" this queries
		    // //base/RouteCost/LinkWeight/RoadType/weight[@code='3']/text() and stores the int
		    // under the string "3".
		    value = config.getInt("//base/RouteCost/LinkWeight/RoadType/weight[@code='"+key+"']/text()");
		    LinkWeight_road.put(key, new Integer(value));
		}
		for(int i=0; i<linkTypeKey.length; i++){
		    key =linkTypeKey[i];
		    value = config.getInt("//base/RouteCost/LinkWeight/LinkType/weight[@code='"+key+"']/text()");
		    LinkWeight_link.put(key, new Integer(value));
		}
		for(int i=0; i<attrTypeKey.length; i++){
		    key =attrTypeKey[i];
		    value = config.getInt("//base/RouteCost/LinkWeight/AttrType/weight[@code='"+key+"']/text()");
		    LinkWeight_attr.put(key, new Integer(value));
		}
		for(int i=0;i<turnKey.length;i++){ 
            key=turnKey[i];
            value      = config.getInt("//base/RouteCost/TurnWeight/weight[@direction='"+key+"']/text()") ;
            TurnWeight.put(key, new Integer(value));
        }
		
	}

	public String getLBSServerName()
	{
		return this.LBSServer_name;
	}

	public String getLBSServerIp()
	{
		return this.LBSServer_ip;
	}

	public String getLBSServerPort()
	{
		return this.LBSServer_port;
	}

	public String getSchemaPathPresentation()
	{
		return this.SchemaPath_presentation;
	}

	public String getSchemaPathLocationUtility()
	{
		return this.SchemaPath_locationUtility;
	}
	
	public String getSchemaPathDirectory()
	{
		return this.SchemaPath_directory;
	}	
	
	public String getSchemaPathRoute()
	{
		return this.schemaPath_route;
	}	
	
	public long getRTTrafficPOI()
	{
	    return this.rtTraffic_poi;
	}
	
	/**
	 * The int is turned into its decimal string because the table keys are attribute strings:
	 * getLinkWeight_road(3) looks up "3", so a code written as "03" in the XML would not match.
	 */
	public int getLinkWeight_road(int key){
	    if(this.LinkWeight_road.get(String.valueOf(key)) == null){
	        // An absent code counts as zero weight instead of raising an error.
	        return 0;
	    }else{
            return ((Integer) this.LinkWeight_road.get(String.valueOf(key))).intValue();
	    }
	}
	
	public int getLinkWeight_link(int key){
	    if(this.LinkWeight_link.get(String.valueOf(key)) == null){
	        return 0;
	    }else{
            return ((Integer) this.LinkWeight_link.get(String.valueOf(key))).intValue();
	    }
	   
	}
	
	public int getLinkWeight_attr(int key){
	    if(this.LinkWeight_attr.get(String.valueOf(key)) == null){
	        return 0;
	    }else{
            return ((Integer) this.LinkWeight_attr.get(String.valueOf(key))).intValue();
	    }
	    
	}
	
	public int getTurnWeight(String key){
	    // String.valueOf leaves a non-null key unchanged; a null key becomes the text "null" and
	    // returns 0 unless a direction with that name is configured.
	    if(this.TurnWeight.get(String.valueOf(key)) == null){
	        return 0;
	    }else{
            return ((Integer) this.TurnWeight.get(String.valueOf(key))).intValue();
	    }
	}
	
	@Override
	public String toString()
	{
		// Renders only the server block and three schema paths as an XML-like fragment;
		// ProjConfigurationMgr writes this text to its debug log after each load.
		StringBuffer outstr = new StringBuffer();

		outstr.append("  <LBSServer>" + "\n");
		outstr.append("    <name>" + this.LBSServer_name + "</name>" + "\n");
		outstr.append("    <ip>"  + this.LBSServer_ip + "</ip>" + "\n");
		outstr.append("    <port>" + this.LBSServer_port + "</port>" + "\n");
		outstr.append("  </LBSServer>" + "\n");
		
		outstr.append("  <SchemaPath>" + "\n");
		outstr.append("    <presentation>" + this.SchemaPath_presentation+ "</presentation>" + "\n");
		outstr.append("    <locationUtility>" + this.SchemaPath_locationUtility + "</locationUtility>" + "\n");
		outstr.append("    <directory>" + this.SchemaPath_directory + "</directory>" + "\n");
		outstr.append("  </SchemaPath>" + "\n");

		return outstr.toString();
	}
}
