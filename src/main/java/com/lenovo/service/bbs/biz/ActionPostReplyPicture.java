/*
 * Uploads one file from a local path as the multipart "Filedata" part to the reply-picture API and
 * returns the server's integer "result". initHttpRequest runs the base setup before attaching the
 * file, and doAction keeps the parsed response in m_JSONResult.
 */
package com.lenovo.service.bbs.biz;

import com.lenovo.service.R;
import com.lenovo.service.bbs.http.HttpRequest;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.AppUtility;

import org.json.JSONException;

/**
 * 上传单个文件
 *
 */
public class ActionPostReplyPicture extends ActionBase {
	 /**
	  * Local file path that initHttpRequest attaches; it is set by the constructor or by
	  * setFilePath.
	  */
	 protected String m_Path;
	 private ExtJSONObject oJSON; 
	 
	 public ActionPostReplyPicture(String p_FilePath){
		 this.setFilePath(p_FilePath);
	 }
		
	 @Override
	 public int doAction() {
		
		// -100 means no response, a body that isn't JSON, or no integer "result".
		int result = -100;
		this.initHttpRequest();
	    HttpRequest oRequest = this.getHttpRequest();
		
		String responseString = oRequest.send();
		if(responseString!=null){
			try {
				// Parsed directly rather than through AppUtility. oJSON is a field, so a failed
				// parse clears it and no result object is used below.
				oJSON = new ExtJSONObject(responseString);
			} catch (JSONException e1) {
				oJSON = null;
				e1.printStackTrace();
			}
			if(oJSON!=null){
				m_JSONResult = oJSON;
				try {
		    		 result = oJSON.getInt("result");
		    	 } catch (JSONException e) {
		    		e.printStackTrace();
		    	 }
			}
		}
		return result;
	}
	@Override
	protected void initHttpRequest(){
		super.initHttpRequest();
		HttpRequest oHttpRequest = this.getHttpRequest();
        oHttpRequest.addFilePart("Filedata", m_Path);
    }
	
	@Override
	public String getApiUrl() {
		String url=AppUtility.getResourceString(R.string.apireplypicture);
		return url;
	}
	
	public String getFilePath(){
		return m_Path;
	}
	
	/**
	 * Must be called before doAction, because initHttpRequest reads the path only when doAction
	 * runs.
	 */
	public void setFilePath(String p_FilePath){
		this.m_Path = p_FilePath;
	}

	@Override
	public String getApiUrl(long p_Fid) {
		return null;
	}
}
