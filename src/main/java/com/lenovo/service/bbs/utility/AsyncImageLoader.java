/*
 * Loads bitmaps from URLs off the calling thread and keeps them in a soft-reference cache keyed by
 * URL and size bounds. loadImage returns a cached bitmap at once. Otherwise it returns null and
 * starts one download thread per key, and later calls for the same key join its callback list. A
 * Handler on the caller's thread then scales the result, caches it and notifies every waiting
 * callback. The worker thread only downloads and posts a message, so the three maps are touched
 * only on the caller's thread.
 */
package com.lenovo.service.bbs.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AsyncImageLoader {
	/**
	 * Tags of requests still pending; only the keys matter, and a tag stays here until its
	 * callback has run or a cache hit returns.
	 */
	private HashMap<String, String> m_LoadTagHash;
	/**
	 * Callbacks waiting on each cache key; a key is present only while its download is running.
	 */
	private HashMap<String, List<CallbackHolder>> m_LoadUrlHash;
    private HashMap<String, SoftReference<Bitmap>> m_ImageCache;
    
    public interface ImageCallback {
        public void imageLoaded(int p_Result, String p_Tag, Bitmap p_Bmp);
    }
    
    public static class CallbackHolder {
    	ImageCallback m_Callback;
    	String m_Tag;
    	
    }
    
    public AsyncImageLoader() {
    	m_LoadTagHash = new HashMap<String, String>();
    	m_LoadUrlHash = new HashMap<String, List<CallbackHolder>>();
        m_ImageCache = new HashMap<String, SoftReference<Bitmap>>();
    }
    
    public Bitmap loadImage(String p_Tag, final String p_ImageUrl, final int p_MaxWidth, final int p_MaxHeight, 
    		final ImageCallback p_ImageCallback) {
    	// A tag that is already pending is ignored: null is returned and no callback is added for
    	// it.
    	if(m_LoadTagHash.containsKey(p_Tag)) {
    		return null;
    	}
    		
    	m_LoadTagHash.put(p_Tag, null);
    	
    	// The bounds are part of the key, so the same URL asked for at two sizes is downloaded and
    	// cached twice, e.g. "u_100_100" and "u_200_200".
    	final String cacheKey = p_ImageUrl + "_" + p_MaxWidth + "_" + p_MaxHeight;
    	if (m_ImageCache.containsKey(cacheKey)) {
            SoftReference<Bitmap> oSoftReference = m_ImageCache.get(cacheKey);
            Bitmap oBmp = oSoftReference.get();
            // A hit is returned synchronously and its callback is never called. A cleared soft
            // reference falls through to a new download.
            if (oBmp != null) {
            	m_LoadTagHash.remove(p_Tag);
                return oBmp;
            }
        }
		    		
    	CallbackHolder oHolder = new CallbackHolder();
   		oHolder.m_Tag = p_Tag;
   		oHolder.m_Callback = p_ImageCallback;
    		
   		if(m_LoadUrlHash.containsKey(cacheKey)) {
   			List<CallbackHolder> oCallbackList = m_LoadUrlHash.get(cacheKey);
   			oCallbackList.add(oHolder);
   			return null;
   		}
    		
    	List<CallbackHolder> oHolderList = new ArrayList<CallbackHolder>();
   		oHolderList.add(oHolder);
   		m_LoadUrlHash.put(cacheKey, oHolderList);
       		
        // The Handler binds to the Looper of the thread calling loadImage, so that thread needs
        // one, and all completion work runs there.
        final Handler oLoadHandler = new Handler() {
            public void handleMessage(Message p_Message) {
            	int result = -1;
                Bitmap oImage = null;
                // Any message other than what = 1 is a failure: callbacks get -1 and a null
                // bitmap, and nothing is cached.
                if (p_Message.what == 1) {
                	result = 1;
                	oImage = (Bitmap) p_Message.obj;
                	
                    oImage = scaleBitmap(oImage, p_MaxWidth, p_MaxHeight);
                    m_ImageCache.put(cacheKey, new SoftReference<Bitmap>(oImage));
                }
                
                List<CallbackHolder> oHolderList = m_LoadUrlHash.get(cacheKey);
                for(int i=0;i<oHolderList.size();i++) {
                	CallbackHolder oHolder = oHolderList.get(i);
                	oHolder.m_Callback.imageLoaded(result, oHolder.m_Tag, oImage);
                	m_LoadTagHash.remove(oHolder.m_Tag);
                }
                // Removing each tag and then the key lets the same tag and URL be requested again.
                m_LoadUrlHash.remove(cacheKey);
            }
        };
       
        Thread oLoadThread = new Thread() {
            @Override
            public void run() {
                Bitmap oBitmap = loadImageFromUrl(p_ImageUrl);
                if (oBitmap == null) {
                	Message oMessage = oLoadHandler.obtainMessage(-1);
                    oLoadHandler.sendMessage(oMessage);                            
                }
                else {
                	Message oMessage = oLoadHandler.obtainMessage(1, oBitmap);
                    oLoadHandler.sendMessage(oMessage);
                }
            }
        };
        oLoadThread.start();
        return null;
    }
    
    public Bitmap loadImageFromUrl(String p_Address) {
        URL oUrl;
        Bitmap oImage = null;
        InputStream oStream = null;
        try {
            oUrl = new URL(p_Address);
            oStream = (InputStream) oUrl.getContent();
            oImage = BitmapFactory.decodeStream(oStream);
        } catch (Exception ex) {
        	ex.printStackTrace();
        } finally {
            if (oStream != null) {
                try {
                    oStream.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return oImage;
    }
    
    public Bitmap scaleBitmap(Bitmap p_Source, int p_MaxWidth, int p_MaxHeight) {
    	Bitmap oDestination;
    	
    	// A non-positive bound disables scaling. Bitmaps already inside the box are returned as
    	// is, so images are never enlarged.
    	if(p_MaxWidth <= 0 || p_MaxHeight <= 0) {
    		oDestination = p_Source;
    	}
    	else {
    		int sourceWidth  = p_Source.getWidth();
     		int sourceHeight = p_Source.getHeight();
     		
     		if(sourceWidth <= p_MaxWidth && sourceHeight <= p_MaxHeight) {
     			oDestination = p_Source;
     		}
     		else {
     			float sourceProportion = sourceWidth*1.0f / sourceHeight;
     			float maxProportion = p_MaxWidth*1.0f / p_MaxHeight;
     			
     			int destinationWidth = p_MaxWidth, destinationHeight = p_MaxHeight;
     			
     			// Fits the image inside the box, keeping its aspect ratio and truncating the other
     			// side. For 800x600 into 400x400 the ratio is 1.33 > 1, so the width is 400 and
     			// the height is 600 * 0.5 = 300.
     			if(sourceProportion > maxProportion) {
     				float scaleProportion = destinationWidth / (sourceWidth*1.0f);
     				destinationHeight = Float.valueOf(sourceHeight * scaleProportion).intValue();
     			}
     			else {
     				float scaleProportion = destinationHeight / (sourceHeight*1.0f);
     				destinationWidth = Float.valueOf(sourceWidth * scaleProportion).intValue();
     			}
     			oDestination = Bitmap.createScaledBitmap(p_Source, destinationWidth, destinationHeight, true);
     		}
    	}
    	return oDestination;
    }
}
