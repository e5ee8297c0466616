package com.telbenia.gisp.wms.cfg;

import com.telbenia.common.cfg.core.ConfigException;
import com.telbenia.common.cfg.objectserver.BaseConfig;
import com.telbenia.common.cfg.objectserver.ConfigManager;
import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import net.opengis.sld.NamedLayerDocument;
import net.opengis.sld.StyledLayerDescriptorDocument;
import net.opengis.sld.UserStyleDocument;

/**
 * <pre>com.telbenia.gisp.wms.cfg.SldConfig</pre>
 *          sld config를 불러 들여서 wmsServer에서 사용해야 할 layer에 대한 Named Layer, Named Style, 참조 시 필요한 XML 형식의 
 *        StyledLayerDescriptorDocument를 제공한다.
 */
public class SldConfig {
	
	/** This is only singleton instance.  */
	private static SldConfig conf;
	/**
	 * Shared hand-off between getInstance and init: getInstance must assign a fresh stream here
	 * before init runs, because init parses whatever stream this holds. getInstance is
	 * synchronized, so one call at a time opens, parses and closes it.
	 */
	private static InputStream is;
	/** 마지막으로 읽은 sld 설정 파일의 수정 시간. 달라지면 설정을 다시 읽는다. */
	private static long lastModified = 0;
	private StyledLayerDescriptorDocument.StyledLayerDescriptor sldDescriptor = null;
	
	protected final Logger log = LoggerFactory.getLogger(getClass());

	/**
	 * 
	 * SldConfig 생성자.
	 * @throws ConfigException
	 * <pre>
	 * 클래스의 생성자.  
	 * 이 메소드는 최초에 configuration을 읽어 들이고 xmlBean을 이용해서 StyledLayerDescriptor 정보를 구성하는 역할을 한다. 1회 이상 호출 되지 않아야 함.
	 * </pre>
	 */
	private SldConfig() 
	throws ConfigException{
			
		init();
    }//end of SldConfig
	
	
	/**
	 * 
	 * 현재 입력 스트림의 configXML을 xmlBean을 이용해서 파싱하고 StyledLayerDescriptor 정보를 구성하는 역할을 한다.
	 * @throws ConfigException
	 */
	private void init()  throws ConfigException {
		
		try {
			StyledLayerDescriptorDocument sldDescriptorDoc = StyledLayerDescriptorDocument.Factory.parse(is);
			
			sldDescriptor = sldDescriptorDoc.getStyledLayerDescriptor();
			
			for(int i = 0; i < sldDescriptor.sizeOfNamedLayerArray(); i++){
				NamedLayerDocument.NamedLayer namedLayer = sldDescriptor.getNamedLayerArray(i);
				log.debug(namedLayer.getName() + " Layer style descriptor into SLD !!!!!!!!!!");
			}//end of for(int i = 0; i < sldDescriptor.sizeOfNamedLayerArray(); i++)
		}catch(Exception ex){
			// Parse errors and a document without the expected root element all end up here as a
			// ConfigException.
			throw new ConfigException("Style Layer Descriptor 문서 형식을 다시 확인하십시오");
		}//end of catch(Exception ex)
	}//end of init()
	
	
	/**
	 * 
	 * @return @throws ConfigException
	 * <pre>
	 * 이닛 메소드와 동일하게 복수인스턴스를 생성/유지를 방지하기 위해 생성자를 private으로 하였다.
	 * </pre>
	 */
	public static synchronized SldConfig getInstance() throws ConfigException{
		try{
			BaseConfig baseConf = ConfigManager.getInstance().getBaseConfig();
			String sSldName =baseConf.getMapConf();
			long confTime = 0;
			if(sSldName == null || sSldName.length() < 1){
				throw new ConfigException("Style Layer Descriptor의 파일 Path가 정의되지 않았습니다.");
			}//end of if(sSldName == null || sSldName.length() < 1)
			//1. url일 경우
			if(sSldName.startsWith("http://")){
				URL url = new URL(sSldName); 
				URLConnection urlCon = url.openConnection();
				// For a URL without a Last-Modified header this is 0, so the time never differs
				// from the initial 0 and the document is not parsed again.
				confTime = urlCon.getLastModified();
				is = urlCon.getInputStream();
			}//end of if(sSldName.startsWith("http://"))
			else{
				//2. 로컬 파일 설정일경우
				File file = new File(sSldName);
				confTime = file.lastModified();
				is =  new FileInputStream(file);
			}//end of else
			//singleton
			if(conf == null){
				synchronized(SldConfig.class){
					if(conf == null){
						conf = new SldConfig();
					}//end of if(conf == null)
				}//end of synchronized(SldConfig.class)	
			}//end of if(conf == null)
			else if(lastModified != confTime){
				conf.init();
				lastModified = confTime;
			}//end of else if(lastModified != confTime)
		}catch(Exception ex){
			// Any failure, including the ConfigException thrown above for an empty path, is
			// rethrown as a ConfigException with this fixed message.
			throw new ConfigException("Style Layer Descriptor 설정 중 에러가 발생했습니다.");
		}//end of catch(Exception ex)
		finally{
			try{
				if(is != null) is.close();
			}catch(Exception ex){
			}
		}//end of finally
       return conf;
	}//end of getInstance()
	
	
	public StyledLayerDescriptorDocument.StyledLayerDescriptor getSldDescriptor() {
		return sldDescriptor;
	}


	/**
	 * 
	 * @param layerName
	 * @return
	 */
	public UserStyleDocument.UserStyle[] getUserStylesByLayerName(String layerName){
		// This is null only while no document has been parsed, because a failed parse leaves the
		// previous descriptor in place.
		if(this.sldDescriptor == null){
			return null;
		}//end of if(this.sldDescriptor == null)
		UserStyleDocument.UserStyle[] styles = null;
		// The loop does not stop at a match, so when several named layers share a name
		// case-insensitively, the last one's styles are returned. It returns null when no layer
		// matches.
		for(int i = 0; i < this.sldDescriptor.sizeOfNamedLayerArray(); i++){
			NamedLayerDocument.NamedLayer namedLayer = sldDescriptor.getNamedLayerArray(i);
			// A null layerName makes compareToIgnoreCase throw a NullPointerException once at
			// least one named layer exists.
			if( namedLayer.getName().compareToIgnoreCase(layerName) == 0){
				styles = namedLayer.getUserStyleArray();
			}//end of if( namedLayer.getName().compareToIgnoreCase(layerName) == 0)
		}//end of for(int i = 0; i < this.sldDescriptor.sizeOfNamedLayerArray(); i++)
		return styles;
	}//end of getUserStylesByLayerName()
	
	
	public UserStyleDocument.UserStyle getDefaultUserStylesByLayerName(String layerName){
		if(this.sldDescriptor == null){
			return null;
		}//end of if(this.sldDescriptor == null)
		UserStyleDocument.UserStyle[] styles = null;
		for(int i = 0; i < this.sldDescriptor.sizeOfNamedLayerArray(); i++){
			NamedLayerDocument.NamedLayer namedLayer = sldDescriptor.getNamedLayerArray(i);
			// Layers are matched case-insensitively, and the first style flagged as default in the
			// first matching layer is returned. If no layer or default style matches, null is
			// returned.
			if( namedLayer.getName().compareToIgnoreCase(layerName) == 0){
				styles = namedLayer.getUserStyleArray();
				for(int j = 0; j < styles.length; j++){
					if(styles[j].getIsDefault()){
						return styles[j];
					}//end of if(styles[j].getIsDefault())
				}//end of for(int j = 0; j < styles.length; j++)
			}//end of if( namedLayer.getName().compareToIgnoreCase(layerName) == 0)
		}//end of for(int i = 0; i < this.sldDescriptor.sizeOfNamedLayerArray(); i++)
		return null;
	}//end of getDefaultUserStylesByLayerName()
	
	public UserStyleDocument.UserStyle getUserStyle(String layerName, String styleName){
		if(this.sldDescriptor == null){
			return null;
		}//end of if(this.sldDescriptor == null)
		UserStyleDocument.UserStyle[] styles = null;
		for(int i = 0; i < this.sldDescriptor.sizeOfNamedLayerArray(); i++){
			NamedLayerDocument.NamedLayer namedLayer = sldDescriptor.getNamedLayerArray(i);
			if( namedLayer.getName().compareToIgnoreCase(layerName) == 0){
				styles = namedLayer.getUserStyleArray();
				for(int j = 0; j < styles.length; j++){
					String sName = styles[j].getName();
					// Style names are also matched case-insensitively. The first match across the
					// matching layers, in document order, wins.
					if( sName.compareToIgnoreCase(styleName) == 0){
						return styles[j];
					}//end of if( sName.compareToIgnoreCase(styleName) == 0)
				}//end of for(int j = 0; j < styles.length; j++)
			}//end of if( namedLayer.getName().compareToIgnoreCase(layerName) == 0)
		}//end of for(int i = 0; i < this.sldDescriptor.sizeOfNamedLayerArray(); i++)
		return null;
	}//end of getUserStyle()

}//end of class SldConfig
