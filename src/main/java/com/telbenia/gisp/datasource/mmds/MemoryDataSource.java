/*
 * Base for in-memory stores: subclasses keep their objects in the shared dataMap under string keys
 * and define how insert and remove treat them.
 */
package com.telbenia.gisp.datasource.mmds;

import com.telbenia.common.uGEonException;

import java.util.HashMap;

/**
 * @brief An abstract class for memory data.
 */
public abstract class MemoryDataSource
{
	protected HashMap dataMap = new HashMap();
	
	public abstract boolean insert(String sKey, Object oObject) throws uGEonException;
	public abstract boolean remove(String sKey) throws uGEonException;
}
