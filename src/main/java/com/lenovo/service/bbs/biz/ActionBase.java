/*
 * Base class for forum API actions. doAction sets the request URL through initHttpRequest, sends
 * the request, stores the parsed JSON response and returns its "count" field. Subclasses supply
 * getApiUrl, and may override initHttpRequest to add form parts or doAction to read another field.
 * getMessage, getJSONData and getJSONArray all read the stored response afterwards, so they return
 * null or "" until doAction has stored one.
 */
package com.lenovo.service.bbs.biz;

import com.lenovo.service.bbs.http.HttpRequest;
import com.lenovo.service.bbs.json.ExtJSONArray;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.AppUtility;

import org.json.JSONException;

public abstract class ActionBase {
	protected ExtJSONObject m_JSONResult;
	protected HttpRequest m_HttpRequest;

	public int doAction() {
		// -100 stands for no response, an unparsable body, or a missing count. If the new body is
		// missing or unparsable, any earlier m_JSONResult is left in place.
		int result = -100;

		// 初始化URL
		initHttpRequest();

		// 请求API
		HttpRequest oRequest = getHttpRequest();
		String responseString = oRequest.send();
		if (responseString != null) {
			ExtJSONObject oJSON = AppUtility.getJSONObject(responseString);
			if (oJSON != null) {
				m_JSONResult = oJSON;
				try {
					// 提取返回代码
					result = oJSON.getInt("count");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	abstract public String getApiUrl();

	abstract public String getApiUrl(long p_Fid);

	/**
	 * 子类可以重写这里，来添加默认的参数
	 */
	protected void initHttpRequest() {
		String apiUrl = getApiUrl();
		HttpRequest oRequest = getHttpRequest();
		oRequest.setUrl(apiUrl);
	}

	/**
	 * 由于部分Action的HttpRequest也需要在派生类中添加各种参数，因此
	 * 要单独提供这个成员变量。 且提供一个初始化函数initHttpRequest来配置参数
	 */
	protected HttpRequest getHttpRequest() {
		// The request is created once and reused, so every later call and every doAction on this
		// instance configures and sends the same request object.
		if (m_HttpRequest == null) {
			m_HttpRequest = new HttpRequest();
		}
		return m_HttpRequest;
	}

	/**
	 * 使子类能够单独配置返回数据的字段名 默认为“forumlist”
	 */
	protected String getDataFieldName() {
		return "forumlist";
	}

	/**
	 * 获取返回的消息。
	 * 
	 * @return 如果没有返回的消息，那么返回""，而不是null
	 */
	public String getMessage() {
		// Returns "" when no response is stored. If "message" is absent, the exception is printed
		// and "" is still returned.
		String message = "";
		ExtJSONObject oJSON = getResponseJSON();
		if (oJSON != null) {
			try {
				message = oJSON.getString("message");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return message;
	}

	/**
	 * 获取返回的数据，返回所需要解析的部分JSON数据 注意：必须在doAction后调用此方法
	 */
	public ExtJSONObject getJSONData() {
		ExtJSONObject oJSONObject = null;
		String fieldName = getDataFieldName();
		ExtJSONObject oJSON = getResponseJSON();
		if (oJSON != null) {
			oJSONObject = oJSON.optExtJSONObject(fieldName);
		}
		return oJSONObject;
	}

	public ExtJSONArray getJSONArray() {
		ExtJSONArray oJSONArray = null;
		String fieldName = getDataFieldName();
		ExtJSONObject oJSON = getResponseJSON();
		if (oJSON != null) {
			oJSONArray = oJSON.optExtJSONArray(fieldName);
		}
		return oJSONArray;
	}

	/**
	 * 获取返回的JSON数据 注意：必须在doAction后调用此方法
	 */
	public ExtJSONObject getResponseJSON() {
		return m_JSONResult;
	}
}
