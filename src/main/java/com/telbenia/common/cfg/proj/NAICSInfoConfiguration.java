/*
 * Loads a three-level POI classification from lbse_config.xml into two lookup maps and answers
 * forward and reverse lookups from them. getInstance resolves the server home directory once and
 * creates the shared instance on the first call. On later calls it reloads that instance in place
 * when the file's modification time differs from the one recorded at the last load. init parses
 * the file through ejectInfo and then records that time. Forward keys join the level names with
 * "::", and the reverse map sends each configured value back to that joined key.
 */
package com.telbenia.common.cfg.proj;

import com.telbenia.common.cfg.core.Config;
import com.telbenia.common.cfg.core.ConfigException;
import com.telbenia.common.cfg.core.XMLConfig;
import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;
import com.telbenia.common.util.StringUtil;
import com.telbenia.common.util.SystemEnv;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class NAICSInfoConfiguration {
    
    private Logger log = LoggerFactory.getLogger(this.getClass());
    /**
     * The debug flag is read once per instance, so changing the log level later does not affect
     * init's logging.
     */
    private final boolean isDebug = this.log.isDebugEnabled();
    private static NAICSInfoConfiguration confMgr;
    private static File file ;
    /**
     * Modification time recorded at the last load; any difference on a later getInstance call
     * triggers a reload, whether the file's time is newer or older.
     */
    private static long lastModified ;
    /**
     * Resolved on the first getInstance call and reused after that, so later changes to the
     * environment variable are not seen.
     */
    private static String UGEONSERVER_HOME = null;
    
    private HashMap NAICSKeyMap; 
    private HashMap CodeKeyMap; 
    
    public NAICSInfoConfiguration() throws ConfigException {
        init();
    }
    
    /**
     * Needs getInstance to have set UGEONSERVER_HOME and file first: file is read after parsing,
     * so calling the public constructor before any getInstance call fails at that point.
     */
    private void init() throws ConfigException {
        Config xmlconfigurator = new XMLConfig(UGEONSERVER_HOME+File.separator+"conf"+File.separator+"lbse_config.xml");
        ejectInfo(xmlconfigurator);
        lastModified = file.lastModified();
        if (this.isDebug) {
            if (this.isDebug) this.log.debug("NAICSInfo initialized!\n" + confMgr);
        }
    }
    
    public static NAICSInfoConfiguration getInstance() throws ConfigException {
        if (UGEONSERVER_HOME == null) {
            try {
                // Strips trailing File.pathSeparator characters from the variable's value; a null
                // result raises the ConfigException below.
                UGEONSERVER_HOME = StringUtil.rtrim(SystemEnv.getEnv("UGEONSERVER_HOME"),File.pathSeparator);
                if (UGEONSERVER_HOME == null) throw new ConfigException("UGEONSERVER_HOME 환경변수가 정의되지 않았습니다.");
            } catch (IOException e) {
                throw new ConfigException("UGEONSERVER_HOME 환경변수가 정의되지 않았습니다.", e);
            }
        }
        // The File is rebuilt on every call and its timestamp is checked below, so each call after
        // the first does a file-system lookup.
        file = new File(UGEONSERVER_HOME+File.separator+"conf"+File.separator+"lbse_config.xml") ;
        if( confMgr == null ) {
            synchronized (NAICSInfoConfiguration.class) {
                // Checked again inside the class lock so that two threads making the first call
                // together create only one instance.
                if( confMgr == null ) confMgr = new NAICSInfoConfiguration();
            }
        }
        else {
            // The reload runs on the calling thread without the class lock; ejectInfo takes the
            // instance lock, so lookups on other threads wait until the maps are refilled.
            if( lastModified != file.lastModified() ) {
                confMgr.init();
            }
        }
        return confMgr;
    }

    

    /**
     * Replaces both maps with new ones instead of clearing them. If parsing fails partway through,
     * the maps stay half-filled. It holds the instance lock, as the lookups do, so a lookup during a
     * reload waits for the filled maps.
     */
    public synchronized void ejectInfo(Config xmlconfigurator) throws ConfigException{

        this.NAICSKeyMap = new HashMap();
        this.CodeKeyMap = new HashMap() ;
        
        String[] aPOIType = xmlconfigurator.getStringArray("//base/NAICSInfo/POIType/@name");
        String stmp =null ;
        
        // Walks the levels in order: for names A, B and C the forward map gains the keys "A",
        // "A::B" and "A::B::C", each mapped to its element's value attribute, and the reverse map
        // gains the opposite pairs.
        for(int i=0;i<aPOIType.length; i++){
            stmp = xmlconfigurator.getString("//base/NAICSInfo/POIType[@name='"+aPOIType[i]+"']/@value");
            this.NAICSKeyMap.put(aPOIType[i], stmp);
            // If two entries share a value, the later put wins, so getCodeInfo returns the path of
            // the last one parsed.
            this.CodeKeyMap.put(stmp, aPOIType[i]);
        
            String[] aPOISubType = xmlconfigurator.getStringArray("//base/NAICSInfo/POIType[@name='"+aPOIType[i]+"']/POISubType/@name");
            for(int j=0;j<aPOISubType.length; j++){
                stmp = xmlconfigurator.getString("//base/NAICSInfo/POIType[@name='"+aPOIType[i]+"']/POISubType[@name='"+aPOISubType[j]+"']/@value");
                this.NAICSKeyMap.put(aPOIType[i]+"::"+aPOISubType[j], stmp);
                this.CodeKeyMap.put(stmp, aPOIType[i]+"::"+aPOISubType[j]);
                
                String[] aPOICategoryType = xmlconfigurator.getStringArray("//base/NAICSInfo/POIType[@name='"+aPOIType[i]+"']/POISubType[@name='"+aPOISubType[j]+"']/POICategoryType/@name");
                for(int k=0;k<aPOICategoryType.length; k++){
                    stmp = xmlconfigurator.getString("//base/NAICSInfo/POIType[@name='"+aPOIType[i]+"']/POISubType[@name='"+aPOISubType[j]+"']/POICategoryType[@name='"+aPOICategoryType[k]+"']/@value");
                    this.NAICSKeyMap.put(aPOIType[i]+"::"+aPOISubType[j]+"::"+aPOICategoryType[k], xmlconfigurator.getString("//base/NAICSInfo/POIType[@name='"+aPOIType[i]+"']/POISubType[@name='"+aPOISubType[j]+"']/POICategoryType[@name='"+aPOICategoryType[k]+"']/@value"));
                    this.CodeKeyMap.put(stmp, aPOIType[i]+"::"+aPOISubType[j]+"::"+aPOICategoryType[k]);
                }
            }           
        }
    }
    
    /**
     * A key with no entry raises ConfigException instead of returning null, so callers can use the
     * result without a null check.
     */
    public synchronized String getNAICSInfo(String key) throws ConfigException{
        String result = (String)this.NAICSKeyMap.get(key);
        if(result == null){
            throw new ConfigException("NAICSInfo Validation Error!!");
        }else{
            return result;
        }
        
    }
    
    /**
     * Builds the same "::" key as ejectInfo, so getNAICSInfo("A", "B") gives the same result as
     * getNAICSInfo("A::B").
     */
    public synchronized String getNAICSInfo(String lvl1, String lvl2) throws ConfigException{
        String result = (String)this.NAICSKeyMap.get(lvl1+"::"+lvl2);
        if(result == null){
            throw new ConfigException("NAICSInfo Validation Error!!");
        }else{
            return result;
        }
        
    }
    
    public synchronized String getNAICSInfo(String lvl1, String lvl2, String lvl3) throws ConfigException{
        String result = (String)this.NAICSKeyMap.get(lvl1+"::"+lvl2+"::"+lvl3);
        if(result == null){
            throw new ConfigException("NAICSInfo Validation Error!!");
        }else{
            return result;
        }
        
    }
    
    /**
     * Reverse lookup: takes a configured value and returns the joined name path, for example
     * "A::B" for a subtype's value.
     */
    public synchronized String getCodeInfo(String code) throws ConfigException{
        String result = (String)this.CodeKeyMap.get(code);
        if(result == null){
            throw new ConfigException("NAICSInfo Valdation Error!!");
        }else{
            return result;
        }
        
    }
}
