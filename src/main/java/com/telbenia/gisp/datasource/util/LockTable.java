package com.telbenia.gisp.datasource.util;

import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/*This is to get a list of all the gmlID s that the user needs to lock before he starts
to update/delete the gmlIDs .
 */

public class LockTable extends Thread
 {
   	ArrayList <String>gmlid;
   	/**
   	 * The lock id table is static, so it is shared by every instance and thread. Each entry maps a
   	 * lock id to the gmlIDs it holds.
   	 */
   	private static Hashtable < String, ArrayList < String >> LockIDTable = new Hashtable < String, ArrayList < String >> ();
   	private int feature_count;
   	private int expiry;
   	private String request;
   	private String Locked;
   	private String NotLocked;
   	protected final Logger log = LoggerFactory.getLogger(getClass());
   	
  	 public LockTable(String input_request,int input_expiry)
	{
		expiry=input_expiry;
		request=input_request;
	}
	 
	 public LockTable()
	{
	
	}
	 
	 public static Hashtable <String, ArrayList<String>> gettable()
	 {
		 return LockIDTable;
	 }
	 
	/**
	 * Allocates the lowest unused positive lock id and claims every requested gmlID that no other
	 * lock holds. Ids are compared case-insensitively. The id is registered even when no gmlID was
	 * claimed. A null request returns "0" without registering anything.
	 */
	public String SetRequest()
	{
		// the table is shared by every instance, so it is locked itself
		synchronized (LockIDTable) {
		feature_count=1;
		Locked="";
		NotLocked="";
		gmlid=new ArrayList<String>();
		
		if(request==null)
			return "0";
	//find the first lock id that is not in use yet
		while(LockIDTable.containsKey(String.valueOf(feature_count)))
		{
			feature_count++;
		}
	
		//to read gmlID from the input substring element
		StringTokenizer temp=new StringTokenizer(request);
		while(temp.hasMoreTokens() )// until it has no next
		{		
	
			String temp_gmlID=temp.nextToken(); 
			
			if(ContainGMLID(temp_gmlID))
			{			
				Locked=Locked+temp_gmlID;
				Locked=Locked+" ";
				gmlid.add(temp_gmlID);
			}
			else 
			{
				NotLocked=NotLocked+temp_gmlID;
				NotLocked=NotLocked+" ";
			}
				
		}
		LockIDTable.put(String.valueOf(feature_count),gmlid);		
	  
		return String.valueOf(feature_count);
		}
	}
	
	/**
	 * Returns true when the gmlID is free, meaning it is not held by any lock. The name reads the
	 * other way round.
	 */
	private boolean ContainGMLID(String gmlID)
	{
		//Collection values are to be returned
		Collection <ArrayList<String>> gmlIDcollection=LockIDTable.values();
		Object[] temp=gmlIDcollection.toArray();
		
		for(int i=0;i<temp.length;i++)//have many FeatureID here
		{			
			for (int k=0;k<((ArrayList<String>)temp[i]).size();k++)	//have many gmlID in featureID
			{
				if (gmlID.equalsIgnoreCase(((ArrayList<String>)temp[i]).get(k)))//判断是否有重复的gmlID
				{
						log.info("LockTable ContainGMLID false");
						return false;	
				}
			}
		
		}	
		
		return true;
	}
	
	public String GetLocked()
	{
		return Locked;
	}
	
 	public String GetNotLocked()
	 {		 
		 return NotLocked;
	}
	
	 /**
	  * This overload is not synchronized.
	  */
	 public void DelLockID(String featureID)
	{
		LockIDTable.remove(featureID);
		
	}
	
	 /**
	  * With a null featureID, the update and delete ids are removed from every lock instead.
	  */
	 public void DelLockID(String featureID,String update,String delete)
	{
		synchronized (LockIDTable) {
		if (featureID==null)
		{
			DelLockID(update,delete);
			return;
		}
		// A null update or delete adds the token "null" to the list.
		String delgmlidList=update+" "+delete;
		StringTokenizer token=new StringTokenizer(delgmlidList);
		ArrayList<String> gmlidlist = LockIDTable.get(featureID);
		// an expired or unknown lock id holds nothing to release
		if (gmlidlist==null)
			return;
		// The entry is removed and then put back after it has been pruned.
		DelLockID(featureID);
		
		while (token.hasMoreTokens())
		{
			String delgmlid=token.nextToken();
			for (int i=0;i<gmlidlist.size();i++)
				if (gmlidlist.get(i).equalsIgnoreCase(delgmlid))
					gmlidlist.remove(i);				
		}
		LockIDTable.put(featureID,gmlidlist);
		}
	}
	 
	 public void DelLockID(String update,String delete)
	{
		 synchronized (LockIDTable) {
		 String delgmlidList=update+" "+delete;
		 Enumeration<String> keyList=LockIDTable.keys();
		 
		 while(keyList.hasMoreElements())
		 {
			 String featureID=keyList.nextElement();
			 StringTokenizer token=new StringTokenizer(delgmlidList);
			 ArrayList<String> gmlidlist = LockIDTable.get(featureID);
			 DelLockID(featureID);
			 
			 while (token.hasMoreTokens())
			 {
				 	String delgmlid=token.nextToken();
				 	for (int i=0;i<gmlidlist.size();i++)
				 		if (gmlidlist.get(i).equalsIgnoreCase(delgmlid))
				 			gmlidlist.remove(i);				
			 }
			 LockIDTable.put(featureID,gmlidlist);
		 }
		 }
	}
	 
	 public String TestGet()
	{
		String result="";
		Collection <ArrayList<String>> gmlIDcollection=LockIDTable.values();
			
		Object[] temp=gmlIDcollection.toArray();
	
		for(int i=0;i<temp.length;i++)
		{			
			result=result+((ArrayList<String>)temp[i]).toString();
		
			result=result+"\n";
		}	
		
		return result;
		
	} 
	 
    /**
     * Busy-waits for expiry milliseconds, then releases this lock's id, unless the id was released
     * meanwhile and now holds another lock. This uses feature_count and gmlid, so SetRequest must
     * run before start().
     */
    @Override
    public void run() 
   { 		
		long saveTime=System.currentTimeMillis();
		long currTime=0;
		
		// wait until the lock expires, then release it
		while((currTime-saveTime)<expiry)
		{
			currTime=System.currentTimeMillis();
		}
		
		synchronized (LockIDTable) {
		if (LockIDTable.get(String.valueOf(feature_count))==gmlid)
			DelLockID(String.valueOf(feature_count));	
		}
  
	}  
	 
}
