/*
 * Fetches a sub-group icon whose URL is the resource prefix followed by mIconStr; for example,
 * icon "a.png" gives the prefix plus "a.png". doAction sends the request through the shared
 * HttpRequest and keeps the body as a string. loadImageFromUrl instead opens the URL directly and
 * decodes a Bitmap.
 */
package com.lenovo.service.bbs.biz;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.lenovo.service.R;
import com.lenovo.service.bbs.http.HttpRequest;

import java.io.InputStream;
import java.net.URL;

public class ImageLoadAction extends ActionBase{
	private String mIconStr;
    private Context mContext;
    private String mImageData;

	public ImageLoadAction(Context pContext, String pIconStr){
		this.mContext = pContext;
		this.mIconStr = pIconStr;
	}

	@Override
	public int doAction() {
		// Does not call initHttpRequest and sets the URL itself. It returns 100 for a non-empty
		// body and -1 otherwise.
		int result = -1;
		HttpRequest oRequest = getHttpRequest();
		String url = getApiUrl();
		Log.i("TAG","imageUrl"+url);
		oRequest.setUrl(url);
		String responseString = oRequest.send();
		mImageData = responseString;
		Log.i("TAG","image "+mImageData);
		if(responseString!=null && responseString.length()>0)
			result = 100;
		return result;
	}

	@Override
	public String getApiUrl() {
		String oUrl = mContext.getString(R.string.apisubgroupimageurl);
        return oUrl+mIconStr;
	}

	@Override
	public String getApiUrl(long p_Fid) {
		return null;
	}
	
	public Bitmap loadImageFromUrl(){
		String url = this.getApiUrl();
		Bitmap oImage = null;
		InputStream oStream = null;
		// Any failure, including content that isn't an InputStream or data that can't be decoded,
		// leaves oImage null; the stream is closed in finally either way.
		try{
		      URL oUrl = new URL(url);
		      oStream = (InputStream)oUrl.getContent();
		      oImage = BitmapFactory.decodeStream(oStream);
		}catch(Exception ex){
		      ex.printStackTrace();
		}finally{
		      if(oStream != null){
		            try{
		                  oStream.close();
		            }catch(Exception e){
		                  e.printStackTrace();
		            }
		      }
		}
		return oImage;
	}
}
