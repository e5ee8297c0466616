package com.telbenia.gisp.heatmap.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 클래스 설명 : properties 정보를 추가한다.
 *
 */
public class DataProperties extends Properties {
	/**
	 * 시리얼 버전 ID
	 */
	private static final long serialVersionUID = -4286825006577828524L;
	/**
	 * 폴더명
	 */
	private String folderName = "config/";
	/**
	 * 파일명
	 */
	private String fileName = "";
	
	/**
	 * 마지막 파일이 수정된 시간
	 */
	private long modifyDate = 0;

	/**
	 * 설명 : 대상클레스 생성자
	 */
	public DataProperties() {
		super();
		setMetaInfoPath();
	}

	/**
	 * 설명 : 대상클레스 생성자
	 */
	public DataProperties(String propertiesName) {
		super();
		setMetaInfoPath();
		setFileName(propertiesName);
	}

	/**
	 * 설명 : 대상클레스 생성자
	 */
	public DataProperties(Properties defaults) {
		super(defaults);
		setMetaInfoPath();
	}

	/**
	 * 설명 : metaInfo 경로를 설정한다.
	 */
	private final void setMetaInfoPath() {
		if ("".equals(PropertiesUtil.projectPath)) {
			final String classesUrl = this.getClass().getResource("/").getPath().replaceAll("%20", " ");
			PropertiesUtil.projectPath = classesUrl.substring(classesUrl.matches("/[A-Za-z]:.*") ? 1 : 0, classesUrl.length() - 8);
		}
	}

	/**
	 * 설명 : 프로퍼티 파일을 로딩한다.<br>
	 *
	 * @throws IOException
	 *             입/출력 예외
	 *
	 */
	public void load() throws IOException {
		final File file = new File(getFullName());
		if (getModifyDate() == 0 || getModifyDate() < file.lastModified()) {
			setModifyDate(file.lastModified());
			final FileInputStream fis = new FileInputStream(file);
			super.load(fis);
			fis.close();
			
			boolean fileExistCheck = "true".equals(this.getProperty("FILE_EXIST_CHECK"));
			boolean geocoderExistCheck = "true".equals(this.getProperty("GEOCODER_EXIST_CHECK"));
			
			
			//Check existence file service 실행
			if (fileExistCheck || geocoderExistCheck) {
				if (PropertiesUtil.scheduleClass == null) {
					PropertiesUtil.scheduleClass = new ScheduleClass();
				} else {
					PropertiesUtil.scheduleClass.scheduleStart(); 
				}
			} else {
				if (PropertiesUtil.scheduleClass != null) {
					ScheduleClass.shutdown();
					PropertiesUtil.scheduleClass = null;
				}
			}
		}
	}

	/**
	 * 설명 : 프로퍼티 파일을 로딩한다.<br>
	 *
	 * @param propertiesName
	 *            프로퍼티 명
	 * @throws IOException
	 *             입/출력 예외
	 *
	 */
	public void load(String propertiesName) throws IOException {
		fileName = propertiesName;
		load();
	}

	/**
	 * 설명 : 폴터명과 파일명을 이용하여 풀경로를 반환한다. <br>
	 *
	 * @return 메타정보 파일 경로
	 */
	private String getFullName() {
		return new StringBuilder(String.valueOf(PropertiesUtil.projectPath)).append(folderName).append(fileName).toString();
	}

	/**
	 * @return fileName
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * @param propertiesName
	 *            세팅할 fileName
	 */
	public void setFileName(String propertiesName) {
		this.fileName = propertiesName;
	}

	/**
	 * @return modifyDate modifyDate
	 */
	public long getModifyDate() {
		return modifyDate;
	}

	/**
	 * @param modifyDate
	 *            modifyDate 세팅
	 */
	public void setModifyDate(long modifyDate) {
		this.modifyDate = modifyDate;
	}
}
