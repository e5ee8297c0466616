/*
 * A lazily created single instance caches images in a Hashtable keyed by the exact source string.
 * getIamge returns a cached image when present. Otherwise it decodes the image with ImageIO, from
 * a URL or a file path, and caches only non-null results.
 */
package com.telbenia.giscore.map;

import java.awt.Image;
import java.io.File;
import java.net.URL;
import java.util.Hashtable;

import javax.imageio.ImageIO;

public class ImageCache {
	private static ImageCache instance = null;
	private Hashtable m_imageChache = null;
	
	private ImageCache() {
		init();
	}

	public static ImageCache getInstance() {
		if (instance == null) instance = new ImageCache();
		return instance;
	}

	protected void init() {
		m_imageChache = new Hashtable();
	}

	public Image getIamge(String sUrl) {
		Image exIamge = null;
		try {
			// A null sUrl makes Hashtable.get throw NullPointerException, which the catch turns
			// into a null return.
			Object chache = m_imageChache.get(sUrl);
			if (chache != null) {
		    	return (Image)chache;
		    }
		   
		    if (sUrl.startsWith("http://")) 
		    	exIamge = ImageIO.read(new URL(sUrl));
		    else 
		    	exIamge = ImageIO.read(new File(sUrl));
		    // A null decode result is not stored, so a later call tries to load it again.
		    if (exIamge != null) m_imageChache.put(sUrl, exIamge);
		    return exIamge;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
