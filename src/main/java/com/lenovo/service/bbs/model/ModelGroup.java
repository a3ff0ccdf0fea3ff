/*
 * Group list model using 'id' as the label field, with its base URL read from a string resource
 * through an AppUtility built on the stored context.
 */
package com.lenovo.service.bbs.model;

import android.content.Context;

import com.lenovo.service.R;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.AppUtility;

public class ModelGroup extends LabelDataModelBase {
	private Context mContext = null;
	/**
	 * Hides the inherited field; getResponseString reads the inherited one, which loadNew fills.
	 */
	private String mResponseString;
	public ModelGroup(Context pContext) {
		mContext = pContext;
	}

	@Override
	public String getBaseUrl() {
		String url = new AppUtility(mContext)
				.getMyResourceString(R.string.apigroupurl);
		return url;
	}

	@Override
	public String getLabelField() {
		return "id";
	}
	
	@Override 
	public ExtJSONObject parseResponse(String p_JsonString)
	  {
	    return super.parseResponse(p_JsonString);
	  }	
	public String getResponseString(){
		return getmResponseString();
	}
	public String myLoadNew(){

		return null;
	}
}
