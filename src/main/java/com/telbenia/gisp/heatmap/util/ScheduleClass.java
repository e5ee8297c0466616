/*
 * Deletes the files in configured folders on a repeating schedule, reading its settings from
 * heatmap.properties. Building an instance calls scheduleStart, which picks the folders from two
 * flags, works out the first delay with toDelay and the period with timeTosec, and schedules
 * DataRunnable on a single-thread executor. The executor and the job handle are static, so every
 * instance shares one job. A later instance cancels the running job and reschedules it with its
 * own folders, or shuts everything down when no folder is enabled.
 */
package com.telbenia.gisp.heatmap.util;

import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;

import java.io.File;
import java.util.Calendar;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ScheduleClass {

    /**********************************************************************************************************************************************************************************
	 * 스케줄 데이터 삭제 데몬
     *********************************************************************************************************************************************************************************/
	protected final Logger log = LoggerFactory.getLogger(this.getClass());
	/**
	 * Shared by all instances; it is created lazily on first scheduling and set back to null by
	 * shutdown, so the next scheduling builds a new one.
	 */
	private static ScheduledExecutorService DataScheduledExecutorService;
    /**
     * A non-null value means a job is scheduled, and scheduleStart uses this to decide whether to
     * cancel before scheduling again.
     */
    private static ScheduledFuture<?> DataScheduledHandle;
    /**
     * Per-instance list that the scheduled task reads on every run; it is null when both delete
     * flags are off.
     */
    private String[] delfolderList;
	
	/**
	 * Scheduling starts during construction, so each new instance reloads the properties and
	 * replaces the shared job.
	 */
	public ScheduleClass() {
		this.scheduleStart();
	}
	
    /**
     * Field initializers run before the constructor body, so this task already exists when the
     * constructor calls scheduleStart. dellAllFile catches its own exceptions, so no throw escapes
     * run; under scheduleAtFixedRate an escaping exception would stop later runs.
     */
    private final Runnable DataRunnable = new Runnable(){
        public void run() {
        	log.info(dellAllFile(delfolderList));
        }
    };
    
	/**********************************************************************************************************************************************************************************
	 * 최초 실행 시간 설정
     *********************************************************************************************************************************************************************************/	
	 
	public void scheduleStart(){
    	
    	DataProperties pp = PropertiesUtil.getProperties("heatmap.properties");
    	String firstTime = pp.getProperty("SCHEDULE_FIRST_TIME");
    	String scheduleTime = pp.getProperty("SCHEDULE_CONDUCT");
    	// Only the exact lowercase string "true" turns a flag on; a missing property counts as
    	// off.
    	boolean csvFileCheck = "true".equals(pp.getProperty("FILE_EXIST_CHECK"));
    	boolean geoFileCheck = "true".equals(pp.getProperty("GEOCODER_EXIST_CHECK"));
    	
    	if(csvFileCheck && geoFileCheck){//csv와 geocoder둘다 삭제할 때 
    		// Each path is projectPath joined directly to the property value, so any separator
    		// between them must come from one of the two strings.
    		this.delfolderList = new String[]{	PropertiesUtil.projectPath+pp.getProperty("FILE_DOWNLOAD_PATH") // csv경로
    										, 	PropertiesUtil.projectPath+pp.getProperty("GEOCODER_FILE_PATH") // geocoder경로
    									};
    	}else if(csvFileCheck){//csv만 삭제할 때
    		this.delfolderList = new String[]{PropertiesUtil.projectPath+pp.getProperty("FILE_DOWNLOAD_PATH")};
    	}else if(geoFileCheck){//geocoder만 삭제할 때
    		this.delfolderList = new String[]{PropertiesUtil.projectPath+pp.getProperty("GEOCODER_FILE_PATH")};
    	}else{//둘다 삭제 안할 때 
    		this.delfolderList = null;
    	}
    	
    	// On the first call nothing is cancelled. Otherwise the earlier job is cancelled, and then
    	// either replaced or, with no folders, the executor is shut down.
    	if(DataScheduledHandle == null){
    		if(this.delfolderList != null && this.delfolderList.length > 0){
	    		if (DataScheduledExecutorService == null) {
	                DataScheduledExecutorService = Executors.newScheduledThreadPool(1);
	            }
	            /*설정된 시각(= firstTime)이 지난 후 period 간격으로 작동*/
	    		DataScheduledHandle = DataScheduledExecutorService.scheduleAtFixedRate(DataRunnable, toDelay(firstTime), timeTosec(scheduleTime), TimeUnit.SECONDS);
    		}
    	}else{
    		// cancel(true) interrupts a deletion that is in progress.
    		DataScheduledHandle.cancel(true);
    		DataScheduledHandle = null;
    		
    		if(this.delfolderList != null && this.delfolderList.length > 0){
	    		if (DataScheduledExecutorService == null) {
	                DataScheduledExecutorService = Executors.newScheduledThreadPool(1);
	            }
	            /*설정된 시각(= firstTime)이 지난 후 period 간격으로 작동*/
	    		DataScheduledHandle = DataScheduledExecutorService.scheduleAtFixedRate(DataRunnable, toDelay(firstTime), timeTosec(scheduleTime), TimeUnit.SECONDS);
    		}else{
    			shutdown();
    		}
    	}
    }
    
    /**
     * 현재시간과 설정된 시간의 차이를 초 단위로 반환한다.
     * @return delay(long)
     * @param: firstTime(String)
     */
    private static long toDelay(String firstTime){
    	
    	// setCal is created just before getCal is reset to the current time, so a setCal left
    	// untouched lies at or before now.
    	Calendar getCal = Calendar.getInstance();
    	Calendar setCal = Calendar.getInstance();

		getCal.setTimeInMillis(System.currentTimeMillis());
		
    	int toDay = getCal.get(Calendar.DATE); //현재 일
		int toHor = getCal.get(Calendar.HOUR_OF_DAY); // 현재 시간
		int toMin = getCal.get(Calendar.MINUTE); // 현재 분
		long delay = 0;
		
		// Accepts "DD/HH/MM" or "HH/MM". Any other shape leaves setCal unchanged, so the delay
		// clamps to 0 and the first run happens at once.
		String[] firstTimeStrArr = firstTime.split("/");
		
		if(firstTimeStrArr.length==3){	/**** 일 시 분을 설정 ****/
			int[] firstTimeIntArr = { Integer.parseInt(firstTimeStrArr[0]), Integer.parseInt(firstTimeStrArr[1]), Integer.parseInt(firstTimeStrArr[2]) };
			// Full day/hour/minute comparison: on the 15th at 10:30, "20/09/45" runs on the 20th,
			// while "15/09/45" has passed and rolls to the same day of the next month.
			if( firstTimeIntArr[0] > toDay || (firstTimeIntArr[0] == toDay && (firstTimeIntArr[1] > toHor || (firstTimeIntArr[1] == toHor && firstTimeIntArr[2] >= toMin))) )
				setCal.set(getCal.get(Calendar.YEAR), getCal.get(Calendar.MONTH), firstTimeIntArr[0], firstTimeIntArr[1], firstTimeIntArr[2], 0);
			else
				setCal.set(getCal.get(Calendar.YEAR), getCal.get(Calendar.MONTH)+1, firstTimeIntArr[0], firstTimeIntArr[1], firstTimeIntArr[2], 0);
		}else if(firstTimeStrArr.length==2){	/**** 시 분을 설정 ****/
			int[] firstTimeIntArr = { Integer.parseInt(firstTimeStrArr[0]), Integer.parseInt(firstTimeStrArr[1]) };
			
			// At 10:30, "09/45" is already past and moves to tomorrow 09:45, while "10/30" counts
			// as not yet passed and stays today. Calendar is lenient by default, so a day past
			// month end, or month 12, rolls into the next month or year.
			if( firstTimeIntArr[0] > toHor || (firstTimeIntArr[0] == toHor && firstTimeIntArr[1] >= toMin) )
				setCal.set(getCal.get(Calendar.YEAR), getCal.get(Calendar.MONTH), toDay, firstTimeIntArr[0], firstTimeIntArr[1]);
			else
				setCal.set(getCal.get(Calendar.YEAR), getCal.get(Calendar.MONTH), toDay+1, firstTimeIntArr[0], firstTimeIntArr[1]);
		}
		
		// The difference is in milliseconds; a target at or behind now gives 0.
		delay = setCal.getTimeInMillis() - getCal.getTimeInMillis();
		
		if(delay > 0){
			// The long division truncates to whole seconds before rounding, so 90500 ms gives 90.
			delay = Math.round(delay/1000);
		}else{
			delay = 0;
		}
		
		return delay;
    }
    
    
    /**********************************************************************************************************************************************************************************
	 * 스케줄 실행 간격 설정
     *********************************************************************************************************************************************************************************/	
	 
	 
    /**
	 * 일 시 분 초 의 스케줄 실행 주기를 초 단위로 반환시킨다. ex> 1/0/0/0 ==> 86400
	 * @return sumSec(long)
	 * @param: scheduleTime(String)
	 */
    private static long timeTosec(String scheduleTime){
		// The format is "D/H/M/S". For example "0/6/30/0" gives 6*3600 + 30*60 = 23400 seconds.
		// Negative fields are skipped, and any other shape defaults to one day. A total of 0 makes
		// scheduleAtFixedRate throw IllegalArgumentException.
		String[] periodStrArr = scheduleTime.split("/");
		
		long sumSec = 0;
		
		if(periodStrArr.length==4){
			int[] periodIntArr = { Integer.parseInt(periodStrArr[0]), Integer.parseInt(periodStrArr[1]), Integer.parseInt(periodStrArr[2]), Integer.parseInt(periodStrArr[3]) };
			
			if (periodIntArr[0] > 0) sumSec += (long)(periodIntArr[0]*24*60*60);
			if (periodIntArr[1] > 0) sumSec += (long)(periodIntArr[1]*60*60);
			if (periodIntArr[2] > 0) sumSec += (long)(periodIntArr[2]*60);
			if (periodIntArr[3] > 0) sumSec += (long)(periodIntArr[3]);
		}else{
			sumSec = 86400;
		}
		return sumSec;
	}
    
    /**********************************************************************************************************************************************************************************
	 * 스케줄 실행 문장
     *********************************************************************************************************************************************************************************/
    
	/**
	 * 지정된 폴더내의 파일을 모두 지운다.
	 * @return msg
	 * @param: delfolderList(String[] - 폴더명 목록)
	 */
	private static String dellAllFile(String[] delfolderList) {
		/* 반환 메시지 정의 */
		String msg = "";
		
		try {
			// Only the direct entries of each folder are passed to delete, and each boolean result
			// is ignored. listFiles returns null when the path is not a readable directory, and
			// that folder is skipped.
			for(String string : delfolderList){
				File idx = new File(string);
				File[] files = idx.listFiles();
				int len = 0;
				
				if (files != null) {
					len = files.length;
					if (len > 0) {
						for (int i = 0; i < len; i++) {
							files[i].delete();
						}
					}
				}
			}
			// The ok message means the loop finished, not that every delete succeeded.
			msg = "download folder all file delete : ok";
		} catch (Exception ex) {
			// The message reads "error : null" when the exception has no message.
			msg = "error : " + ex.getMessage();
		}
		
		return msg;
	}
	
	/**
	 * Static, so it stops the shared job no matter which instance scheduled it. Clearing both
	 * fields lets a later scheduleStart begin again from scratch.
	 */
	public static void shutdown(){
    	if(DataScheduledHandle != null){
    		DataScheduledHandle.cancel(true);
    		DataScheduledHandle = null;
    	}
    	
    	if(DataScheduledExecutorService != null){
    		DataScheduledExecutorService.shutdown();
    		DataScheduledExecutorService = null;
    	}
    }
}
