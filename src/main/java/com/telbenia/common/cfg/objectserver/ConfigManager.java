package com.telbenia.common.cfg.objectserver;

import com.telbenia.common.cfg.core.ConfigException;
import com.telbenia.common.cfg.core.XMLConfig;
import com.telbenia.common.util.SystemEnv;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * Process-wide holder of one BaseConfig, reloaded whenever the config file's modification time
 * changes.
 */
public class ConfigManager {
	private static ConfigManager confMgr;

	private BaseConfig baseConf;

	private static File file;

	private static long lastModified;
	
	public static String UGEONSERVER_HOME = null;
	
	public static String UGEONSERVER_HOME_PATH = null;

	/**
	 * constructor
	 */
	private ConfigManager() throws ConfigException {
		init();
	}
	
	/**
	 * setting.txt가 있으면 그 첫 줄의 경로를, 없으면 기본 설정파일을 읽는다.
	 */
	private void init() throws ConfigException {
		String objectPath = "";
		// Relative path, resolved against the working directory of the process.
		File fileSet = new File("setting.txt");	
		
		if(fileSet.exists()) {			
			try (FileReader fReader = new FileReader("setting.txt");
					BufferedReader bReader = new BufferedReader(fReader)) {
			
				// Only the first line is used; an empty file gives null here and XMLConfig
				// receives null.
				objectPath = bReader.readLine();
				
			} catch (FileNotFoundException fe) {	
				fe.printStackTrace();				
			} catch (IOException ie) {
				ie.printStackTrace();	
			}
		} else {	
			objectPath = UGEONSERVER_HOME + File.separator +"conf"+ File.separator +"ObjectServer_config.xml";
		}	
		XMLConfig xmlconf = new XMLConfig(objectPath);
		baseConf = new BaseConfig(xmlconf);
		// The file read is the one whose changes are watched, also when setting.txt names it.
		ConfigManager.file = new File(objectPath);
		lastModified = ConfigManager.file.lastModified();
	}

	/**
	 * 설정매니저 인스턴스를 생성하거나, 설정파일이 변경되었으면 다시 읽는다.
	 */
	public static void makeInstance() throws ConfigException {
		// UGEONSERVER_HOME_PATH must be set before this call, otherwise paths start with "null".
		UGEONSERVER_HOME = UGEONSERVER_HOME_PATH;

		ConfigManager.file = new File( UGEONSERVER_HOME + File.separator +"conf"+ File.separator +"ObjectServer_config.xml");

		if (confMgr == null) {
			synchronized (ConfigManager.class) {
				if (confMgr == null) {
					confMgr = new ConfigManager();
				}
			}
		} else if (ConfigManager.lastModified != ConfigManager.file
				.lastModified()) {
			// 파일이 변경되였는지 검사한다.
			// 파일이 변경되였으면 다시 읽어들인다.
			confMgr.init();
		}
	}

	/**
	 * Loads the configuration of the home folder given, or of UGEONSERVER_HOME (environment,
	 * then system property) when it is null.
	 */
	public static void makeInstance(String home) throws ConfigException, IOException {
		UGEONSERVER_HOME_PATH = (home != null) ? home : SystemEnv.getEnv("UGEONSERVER_HOME");
		makeInstance();
	}

	/** 
	 * 설정매니저 인스턴스를 얻어온다.
	 * @return confMgr 설정매니저
	 */
	public static ConfigManager getInstance() throws ConfigException {
		// Returns null rather than throwing if makeInstance has not run.
		if (confMgr == null) {
			System.err.println("------------ System Error --------------");
			return null;
		}

		if (ConfigManager.lastModified != ConfigManager.file.lastModified()) {
			// 파일이 변경되였는지 검사한다.
			// 파일이 변경되였으면 다시 읽어들인다.
			confMgr.init();
		}

		return confMgr;
	}

	/**
	 * 파일에서 다시 읽어최신의 설정값을 얻는다.
	 */
	public void reInitialize() throws ConfigException {
		init();
	}

	public BaseConfig getBaseConfig() {
		return baseConf;
	}

	/**
	 * Test 진단 
	 * @param argv
	 */
	public static void main(String argv[]) throws Exception {

		makeInstance(null);
		ConfigManager cm = ConfigManager.getInstance();

		System.out.println(cm.baseConf);
	}
}
