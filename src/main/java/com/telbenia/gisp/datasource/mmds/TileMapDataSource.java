/*
 * Computes map tiles on a regular grid without storing any tile data. The grid is set by an
 * origin, a tile width and height, and a tile count per axis, given either directly or by
 * setEnvelope for a given level. query(x, y) builds one tile; the envelope queries find the grid
 * cells under an area and build a TileFeature for each, with its envelope, a URL and a local file
 * path. query counts rows upward from originY, while queryNtoS treats originY as the top edge and
 * counts rows downward.
 */
package com.telbenia.gisp.datasource.mmds;

import com.telbenia.common.uGEonException;
import com.telbenia.gisp.feature.TileFeature;
import com.vividsolutions.jts.geom.Envelope;

import java.util.ArrayList;
import java.util.List;

public class TileMapDataSource
{
	private String level = null;
	private double originX, originY, tileRealWidth, tileRealHeight;
	private int countX, countY; 
	private String mapFormat = null;
	private String urlPrifix = "";
	private String dataRoot = "";
	/**
	 * Stays NaN until setUpp is called.
	 */
	private double dUpp = Double.NaN;
	/**
	 * Only "Arctilemap" (any case) changes how queryNtoS builds paths; any other value gives the
	 * plain x/y layout.
	 */
	private String tileType = "tilemap"; //tilemap,Arctilemap
	
	public TileMapDataSource(String sLevel)
	{
		level = sLevel; 
	}
	
	public void setTileType(String sTileType)
	{
		if(sTileType != null)
			tileType = sTileType;
	}
	public void setEnvelope(double dMinx, double dMiny, double dMaxx, double dMaxy, int dLevel)
	{
		originX = dMinx;
		originY = dMiny;
		// Splits each axis into 2^level tiles: an extent of 0 to 1024 at level 2 gives 4 tiles per
		// side, each 256 wide.
		int countXY = countX = countY = (int)Math.pow(2, dLevel);
		tileRealWidth = (dMaxx - dMinx)/countXY;
		tileRealHeight = (dMaxy - dMiny)/countXY;
	}
	
	public void setUpp(double dVal)
	{
		dUpp = dVal;
	}
	
	public void setUrlPrifix(String prifix)
	{
		urlPrifix = prifix;
	}
	
	public void setDataRoot(String dataroot)
	{
		dataRoot = dataroot;
	}
	
	public void setOrigin(double x, double y)
	{
		originX = x;
		originY = y;
	}
	
	public void setTileSize(double width, double height)
	{
		tileRealWidth = width;
		tileRealHeight = height;
	}
	
	public void setTileCount(int x, int y)
	{
		countX = x;
		countY = y;
	}
	
	public void setFileFormat(String fileformat)
	{
		mapFormat = fileformat;
	}
	
	public TileFeature query(int x, int y) throws uGEonException
	{
		//calculate x,y position
		double minx = originX + tileRealWidth*x;
		// Tile x covers originX + width*x to originX + width*(x+1); with origin 0 and width 256, x
		// = 1 covers 256 to 512.
		double maxx = originX + tileRealWidth*(x+1);
		double miny = originY + tileRealHeight*y;
		double maxy = originY + tileRealHeight*(y+1);
		
		//make url path
		String sUrl = urlPrifix + level + "/" + x + "/" + y + "." + mapFormat;
		// The URL and the local path share the level/x/y.format layout and differ only by their
		// prefix.
		String sLocalPath = dataRoot + level + "/" + x + "/" + y + "." + mapFormat;
					
		TileFeature feature = new TileFeature();
		feature.setEnvelope(new Envelope(minx, maxx, miny, maxy));
		feature.setTileUrl(sUrl);
		feature.setTilePath(sLocalPath);		
		
		return feature;
	}
	
	public double getUpp()
	{
		return dUpp;
	}

	public List query(Envelope env) throws uGEonException
	{
		//make ready
		List featureList = new ArrayList();
		// The layer covers countX by countY tiles upward and rightward from the origin.
		Envelope layerEnv = new Envelope(originX, originX + tileRealWidth*countX, originY, originY + tileRealHeight*countY);
		if( !layerEnv.intersects(env) ) return featureList;
		
		//calculation
		int minX = (int)((env.getMinX() - layerEnv.getMinX()) / tileRealWidth);
		if(minX < 0) minX = 0;
		// Indices are limited to the range 0 to countX, and the loops below include both ends.
		if(minX > countX) minX = countX;

		int maxX = (int)((env.getMaxX() - layerEnv.getMinX()) / tileRealWidth);
		if(maxX < 0) maxX = 0;
		if(maxX > countX) maxX = countX;
		
		int minY = (int)((env.getMinY() - layerEnv.getMinY()) / tileRealHeight);
		if(minY < 0) minY = 0;
		if(minY > countY) minY = countY;
		
		int maxY = (int)((env.getMaxY() - layerEnv.getMinY()) / tileRealHeight);
		if(maxY < 0) maxY = 0;
		if(maxY > countY) maxY = countY;

		
		// Rows run in the inner loop, so tiles come column by column with rows in rising order.
		for(int i = minX; i <= maxX; i++)
			for(int j = minY; j <= maxY; j++)
			{
				//calculate x,y position
				double minx = originX + tileRealWidth*i;
				double maxx = originX + tileRealWidth*(i+1);
				double miny = originY + tileRealHeight*j;
				double maxy = originY + tileRealHeight*(j+1);
				
				//make url path
				String sUrl = urlPrifix + level + "/" + i + "/" + j + "." + mapFormat;
				String sLocalPath = dataRoot + level + "/" + i + "/" + j + "." + mapFormat;
				
				TileFeature feature = new TileFeature();
				feature.setEnvelope(new Envelope(minx, maxx, miny, maxy));
				feature.setTileUrl(sUrl);
				feature.setTilePath(sLocalPath);
				
				featureList.add(feature);
			}
		
		return featureList;
	}

	
	public List queryNtoS(Envelope env) throws uGEonException
	{
		//make ready
		List featureList = new ArrayList();
		// Here originY is the top edge and the layer extends down by countY tiles.
		Envelope layerEnv = new Envelope(originX, originX + tileRealWidth*countX, originY - tileRealHeight*countY, originY);
		if( !layerEnv.intersects(env) ) return featureList;
		
		//calculation
		int minX = (int)((env.getMinX() - layerEnv.getMinX()) / tileRealWidth);
		if(minX < 0) minX = 0;
		if(minX > countX) minX = countX;

		int maxX = (int)((env.getMaxX() - layerEnv.getMinX()) / tileRealWidth);
		if(maxX < 0) maxX = 0;
		if(maxX > countX) maxX = countX;
		
		// Rows are counted downward from the top: with originY 1000, tile height 100 and env y
		// from 620 to 850, minY is (1000 - 850)/100 = 1 and maxY is (1000 - 620)/100 = 3 after
		// truncation.
		int minY = (int)((layerEnv.getMaxY() - env.getMaxY()) / tileRealHeight);
		if(minY < 0) minY = 0;
		if(minY > countY) minY = countY;
		
		int maxY = (int)((layerEnv.getMaxY() - env.getMinY()) / tileRealHeight);
		if(maxY < 0) maxY = 0;
		if(maxY > countY) maxY = countY;
		
		for(int i = minX; i <= maxX; i++)
			for(int j = minY; j <= maxY; j++)
			{
				//calculate x,y position
				double minx = originX + tileRealWidth*i;
				double maxx = originX + tileRealWidth*(i+1);
				// Row j spans originY - height*(j+1) up to originY - height*j, so row 0 is the top
				// strip.
				double miny = originY - tileRealHeight*(j+1);
				double maxy = originY - tileRealHeight*j;
				
				//make url path
				String sFilePath = null;
				
				// For Arctilemap the row comes first, as eight lowercase hex digits: row 10,
				// column 3 and png give "/r0000000a/c00000003.png"; otherwise the path is
				// "/column/row.format".
				if(tileType.compareToIgnoreCase("Arctilemap") == 0)
					sFilePath = String.format("/r%08x/c%08x.%s", j, i, mapFormat);
				else
					sFilePath = String.format("/%d/%d.%s", i, j, mapFormat);
				String sUrl = urlPrifix + level + sFilePath;
				String sLocalPath = dataRoot + level + sFilePath;
				
				TileFeature feature = new TileFeature();
				feature.setEnvelope(new Envelope(minx, maxx, miny, maxy));
				feature.setTileUrl(sUrl);
				feature.setTilePath(sLocalPath);
				
				featureList.add(feature);
		}
		
		return featureList;
	}
}
