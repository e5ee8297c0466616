/*
 * Holds features in memory and finds them by area. Each feature is kept twice: in dataMap under
 * its key, and in an STR tree that maps the envelope of its default geometry to that key. query
 * searches the tree for keys, then reads the features back from dataMap, so both must stay in step
 * through insert and remove.
 */
package com.telbenia.gisp.datasource.mmds;

import com.telbenia.common.uGEonException;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.index.strtree.STRtree;
import com.vividsolutions.jts.util.AssertionFailedException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.opengis.feature.simple.SimpleFeature;

/**
 * @brief A class for Shp Memory data.
 */
public class ShpDataSource extends MemoryDataSource
{
	STRtree geomIndex = null;
	
	public ShpDataSource()
	{
		// The tree is built with at most 10 entries per node.
		geomIndex = new STRtree(10);
	}
	
	public boolean insert(String sKey, Object oObject) throws uGEonException
	{
		try{
			SimpleFeature feature = (SimpleFeature)oObject;
			// The feature goes into dataMap before the index, so the rebuild below also picks up
			// this new feature.
			dataMap.put(sKey, feature);

			Geometry geom = (Geometry)feature.getDefaultGeometry();
			Envelope env = geom.getEnvelopeInternal();
			try{
				geomIndex.insert(env, sKey);
			}catch(AssertionFailedException built){
				// a queried STR tree is built and takes no more items: a new tree takes every stored feature
				STRtree index = new STRtree(10);
				// Every stored key is re-indexed from its feature's envelope, so the new tree
				// matches dataMap as a whole.
				Iterator keys = dataMap.keySet().iterator();
				while(keys.hasNext()){
					String key = (String)keys.next();
					index.insert(((Geometry)((SimpleFeature)dataMap.get(key)).getDefaultGeometry()).getEnvelopeInternal(), key);
				}
				geomIndex = index;
			}
		}catch(Exception ex){
			throw new uGEonException("1102", ex.getMessage(), ex);
		}
		return true;
	}
	
	public boolean remove(String sKey) throws uGEonException
	{
		try{
			// A key that was never stored gives a null feature; the call then fails and ends as a
			// uGEonException.
			SimpleFeature feature = (SimpleFeature)dataMap.get(sKey);
			Geometry geom = (Geometry)feature.getDefaultGeometry();
			Envelope env = geom.getEnvelopeInternal();
			
			// If the tree has no entry for this envelope and key, dataMap is left as is and false
			// is returned.
			if( !geomIndex.remove(env, sKey) ) return false;
			
			dataMap.remove(sKey);
		}catch(Exception ex){
			throw new uGEonException("1102", ex.getMessage(), ex);
		}
		
		return true;
	}
	
	public List query(Envelope env) throws uGEonException
	{
		ArrayList featureList = null;
		// Gives null, not an empty list, when no envelope in the tree meets env.
		List keyList = geomIndex.query(env);
		
		if(keyList.size() > 0){
			featureList = new ArrayList();
			for(int i = 0; i < keyList.size(); i++){
				String sKey = (String)keyList.get(i);
				SimpleFeature feature = (SimpleFeature)dataMap.get(sKey);
				featureList.add(feature);
			}
		}

		return featureList;
	}
	
	public Iterator iterater() throws uGEonException
	{
		Collection col =  dataMap.values();
		return col.iterator();
	}
}
