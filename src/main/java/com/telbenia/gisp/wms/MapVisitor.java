/*
 * Callbacks a visitor implements to gather map output from each layer and from each feature
 * queried from it.
 */
package com.telbenia.gisp.wms;

import com.telbenia.common.uGEonException;
import com.telbenia.gisp.datasource.GeoLayer;
import com.telbenia.gisp.feature.RenderingFeature;

public interface MapVisitor {
	
	public void visit(RenderingFeature feature) throws uGEonException;
	
	public void visit(GeoLayer layer) throws uGEonException;
}
