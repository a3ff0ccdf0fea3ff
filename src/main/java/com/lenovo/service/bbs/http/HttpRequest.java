/*
 * Builds a multipart POST body part by part and sends it to a URL, returning the response body as
 * text. Every add method appends to one entity, which getHttpEntity creates on first use, and send
 * posts whatever has been added. With no parts the entity is still null, and the POST goes out
 * without a body. Each send takes a fresh client from HttpRequestClient, so cookies come from the
 * shared store. The client's connections are shut down when the call ends.
 */
package com.lenovo.service.bbs.http;

import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpRequest {
	private String m_Url;
	private MultipartEntity m_HttpEntity;

	public HttpRequest() {

	}

	public HttpRequest(String p_Url) {
		setUrl(p_Url);
	}

	/**
	 * Returns the trimmed body, or null on a connect timeout or any other exception.
	 */
	public String send() {
		String url = getUrl();
		DefaultHttpClient oHttpClient = HttpRequestClient.getHttpClient();
		HttpPost oHttpPost = new HttpPost(url);
		String responseString = null;
		try {
			oHttpPost.setEntity(m_HttpEntity);
			HttpResponse oResponse = oHttpClient.execute(oHttpPost);
			responseString = EntityUtils.toString(oResponse.getEntity());

			responseString = responseString.trim();

			Log.i("TAG", "\u56de\u590d " + responseString);

		} catch (ConnectTimeoutException e) {
			responseString = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Runs on both success and failure. The client is built for this one call, so its
			// connection manager can be released here.
			oHttpClient.getConnectionManager().shutdown();
		}
		return responseString;
	}

	/**
	 * The value is encoded as UTF-8.
	 */
	public void addStringPart(String p_Name, String p_Value) {
		try {
			MultipartEntity oEntity = getHttpEntity();
			StringBody oContentBody = new StringBody(p_Value,
					Charset.forName("UTF-8"));
			oEntity.addPart(p_Name, oContentBody);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * A path that does not exist adds nothing and reports nothing.
	 */
	public void addFilePart(String p_Name, String p_FilePath) {
		try {
			File oFile = new File(p_FilePath);
			if (oFile.exists()) {
				MultipartEntity oEntity = getHttpEntity();
				FileBody oContentBody = new FileBody(oFile);
				oEntity.addPart(p_Name, oContentBody);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void addStreamPart(String p_Name, InputStream p_Stream,
			String p_FileName) {

		try {
			MultipartEntity oEntity = getHttpEntity();
			InputStreamBody oStreamBody = new InputStreamBody(p_Stream,
					p_FileName);
			oEntity.addPart(p_Name, oStreamBody);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public String getUrl() {
		return m_Url;
	}

	public void setUrl(String p_Url) {
		m_Url = p_Url;
	}

	protected MultipartEntity getHttpEntity() {
		if (m_HttpEntity == null) {
			m_HttpEntity = new MultipartEntity();
		}
		return m_HttpEntity;
	}
}
