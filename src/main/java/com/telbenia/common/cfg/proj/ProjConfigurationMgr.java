/*
 * Keeps one shared ProjConfiguration loaded from lbse_config.xml under the server home directory
 * and passes its getters through. getInstance follows the same lazy-create and timestamp-reload
 * steps as NAICSInfoConfiguration, while reInitialize reloads without comparing times.
 */
package com.telbenia.common.cfg.proj;

import com.telbenia.common.cfg.core.ConfigException;
import com.telbenia.common.cfg.core.XMLConfig;
import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;
import com.telbenia.common.util.StringUtil;
import com.telbenia.common.util.SystemEnv;

import java.io.File;
import java.io.IOException;

public class ProjConfigurationMgr {

	private Logger log = LoggerFactory.getLogger(this.getClass());
    private final boolean isDebug = this.log.isDebugEnabled();
    private static ProjConfigurationMgr confMgr;
    private ProjConfiguration projConf;
	private static File file ;
    private static long lastModified ;
    /**
     * Public, so a caller may assign it before the first getInstance call; a non-null value skips
     * the environment lookup.
     */
    public static String UGEONSERVER_HOME = null;

	private ProjConfigurationMgr() throws ConfigException {
        init();
    }
    
	private void init() throws ConfigException {
		
		// A new ProjConfiguration is built before the field is replaced, so if parsing throws,
		// projConf and lastModified keep their previous values.
		XMLConfig xmlconfigurator = new XMLConfig(UGEONSERVER_HOME + File.separator + "conf" +File.separator + "lbse_config.xml");
        
		ProjConfiguration projConf = new ProjConfiguration(xmlconfigurator);
        
		// Replacing the reference swaps in the new snapshot; callers still holding the old object
		// keep a complete earlier load.
		this.projConf = projConf;
		lastModified = file.lastModified();
		if (this.isDebug) {

			if (this.isDebug) {
				this.log.debug("ProjConfigurationMgr initialized!\n" + projConf);
			}
		}
	}

	public static ProjConfigurationMgr getInstance() throws ConfigException {
		if (UGEONSERVER_HOME == null) {
			try {
				UGEONSERVER_HOME = StringUtil.rtrim(
						SystemEnv.getEnv("UGEONSERVER_HOME"),
						File.pathSeparator);
				if (UGEONSERVER_HOME == null) {
					throw new ConfigException(
							"UGEONSERVER_HOME 환경변수가 정의되지 않았습니다.");
				}
			} catch (IOException e) {
				throw new ConfigException(
						"UGEONSERVER_HOME 환경변수가 정의되지 않았습니다.", e);
			}
		}
		file = new File(UGEONSERVER_HOME+File.separator+"conf"+File.separator+"lbse_config.xml") ;
		if( confMgr == null ) {
			synchronized (ProjConfigurationMgr.class) {
				if( confMgr == null ) confMgr = new ProjConfigurationMgr();
			}
		}
		else {
			if( lastModified != file.lastModified() ) {
				confMgr.init();
			}
		}
		return confMgr;
	}

	public long getLastModified(){
        return lastModified;
	}
	/**
	 * Forces a reload whatever the timestamp; it needs file set by an earlier getInstance call,
	 * because init reads its modification time.
	 */
	public void reInitialize()  throws ConfigException {
		
		init();
	}

	/**
	 * Returns the snapshot that is current at this moment; a reference the caller keeps does not
	 * follow later reloads.
	 */
	public  ProjConfiguration getProjConfiguration() {

		return projConf;
	}

	/**
	 * Each delegate reads projConf at call time, so several calls in a row may span a reload and
	 * mix values from two loads.
	 */
	public String getLBSServerName() {
		return projConf.getLBSServerName();
	}

	public String getLBSServerIp() {
		return projConf.getLBSServerIp();
	}

	public String getLBSServerPort() {
		return projConf.getLBSServerPort();
	}

	public String getSchemaPathPresentation() {
		return projConf.getSchemaPathPresentation();
	} 

	public String getSchemaPathLocationUtility() {
		return projConf.getSchemaPathLocationUtility();
	}
	
	public String getSchemaPathDirectory() {
		return projConf.getSchemaPathDirectory();
	} 
	
	public String getSchemaPathRoute(){
	    return projConf.getSchemaPathRoute();
	}
	
	public long getRTTrafficPOI()
	{
	    return projConf.getRTTrafficPOI();
	}
	
	
	
}
