package com.lenovo.service.data;

import android.content.Context;
import android.util.Log;

import com.lenovo.service.exception.AbortRequestException;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelAccArticle;
import com.lenovo.service.model.ModelAccArticleList;
import com.lenovo.service.model.ModelAccChannel;
import com.lenovo.service.model.ModelAccInfo;
import com.lenovo.service.model.ModelAccList;
import com.lenovo.service.model.ModelAnnounce;
import com.lenovo.service.model.ModelChatQueue;
import java.util.ArrayList;
import java.util.List;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper {


	public List<ModelAnnounce> getAnnounceByIds(Context context, String ids) throws SocketNotConnectException {
		List<ModelAnnounce> list = null;
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("ids", ids));
			params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi", Util.getIMSI(context)));
			String jsonData = getData("http://app.vendor.example/Service2.asmx/GetAnnounceListJSONById", params);
			if(jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out"))
				throw new SocketNotConnectException();
			JSONObject jo = new JSONObject(jsonData);
			if(jo.has("data") && !jo.getString("data").equals("")) {
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int len = jsonArray.length();
				if(len > 0) {
					list = new ArrayList<ModelAnnounce>();
					for (int i = 0; i < len; i++) {
						JSONObject json = new JSONObject(jsonArray.getString(i));
						ModelAnnounce announce = new ModelAnnounce();
						if(json.has("i")) announce.setId(json.getInt("i"));
						if(json.has("tt")) announce.setTitle(json.getString("tt"));
						if(json.has("ty")) announce.setType(json.getString("ty"));
						if(json.has("tm")) announce.setTime(json.getString("tm"));
						list.add(announce); 
					}
				}
			}
		} catch (JSONException e) {
			Log.e("JSONHelper", e.getLocalizedMessage(), e);
		}
		return list;
	}
	
	public ModelAnnounce getAnnounce(Context context, int id) throws SocketNotConnectException, AbortRequestException {
		ModelAnnounce announce = null;
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("id", id + ""));
			params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi", Util.getIMSI(context)));
			String jsonData = getData("http://app.vendor.example/Service2.asmx/GetAnnounceJSON", params);
			if(jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out"))
				throw new SocketNotConnectException();
			if(jsonData.trim().equals("Connection already shutdown"))
				throw new AbortRequestException();
			JSONObject jo = new JSONObject(jsonData);
			if(jo.getInt("totalCount") > 0) {
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int len = jsonArray.length();
				if(len > 0) {
					announce = new ModelAnnounce();
					announce.setId(id);
					JSONObject json = new JSONObject(jsonArray.getString(0));
					if(json.has("tt")) announce.setTitle(json.getString("tt"));
					if(json.has("ty")) announce.setType(json.getString("ty"));
					if(json.has("tm")) announce.setTime(json.getString("tm"));
					if(json.has("c")) announce.setContent(json.getString("c"));
					if(json.has("ota") && json.getInt("ota") == 1) {
						announce.setOTASupported(true);
					} else {
						announce.setOTASupported(false);
					}
				}
			}
		} catch (JSONException e) {
			Log.e("JSONHelper", e.getLocalizedMessage(), e);
		}
		return announce;
	}
	
	public ModelChatQueue getChatQueue(Context context) throws SocketNotConnectException, AbortRequestException {
		ModelChatQueue queue = new ModelChatQueue();
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			String model;
			if("Lenovo TAB 2 A7-10F".equals(Util.GET_PHONE_MODEL()))
				model = "Tab2A7-10F";
			else
				model = Util.GET_PHONE_MODEL();
			params.add(new BasicNameValuePair("model", model));
			params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi", Util.getIMSI(context)));
			String jsonData = getData("http://app.vendor.example/Service2.asmx/GetChatQueueListByModel", params);
			if(jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out")) {
				queue.setCloseMsg("网络连接失败，请重试!");
				throw new SocketNotConnectException();
			}
			if(jsonData.trim().equals("Connection already shutdown")){
				queue.setCloseMsg("网络连接失败，请重试!");
				throw new AbortRequestException();
			}
			Log.e("data", jsonData);
			JSONObject jo = new JSONObject(jsonData);
			if(jo.has("error") && !jo.getString("error").equals("")) {
				queue.setOpen(false);
				queue.setCloseMsg(jo.getString("error"));
			} else if(jo.has("data") && !jo.getString("data").equals("")) {
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int len = jsonArray.length();
				if(len > 0) {
					JSONObject json = new JSONObject(jsonArray.getString(0));
					if(json.has("i")) queue.setQueueID(json.getInt("i"));
					if(json.has("o")) 
						if(json.getString("o").equals("1"))
							queue.setOpen(true);
						else
							queue.setOpen(false);
					if(json.has("w")) 
						if(json.getString("w").equals("1"))
							queue.setWorkingTime(true);
						else {
							queue.setWorkingTime(false);
							if(json.has("ws"))queue.setNotWorkingMsg(json.getString("ws"));
						}
					if(json.has("r")) {
						String msg =  json.getString("r");
						queue.setCloseMsg(msg);
					}
					if(json.has("hasRemote")){
						int hasRemote =  json.getInt("hasRemote");
						queue.setHasRemote(hasRemote);
					}
				}
			}
		} catch (JSONException je) {
			Log.e("JSONHelper", je.getLocalizedMessage(), je);
		}
		return queue;
	}
	
	public List<ModelAccChannel> getAccChannelList(Context context, String province, String city) throws SocketNotConnectException, AbortRequestException {
		List<ModelAccChannel> list = null;
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("province", province));
			params.add(new BasicNameValuePair("city", city));
			params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi", Util.getIMSI(context)));
			String jsonData = getData("http://app.vendor.example/Service2.asmx/GetAccChannelList", params);
			if(jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out"))
				throw new SocketNotConnectException();
			if(jsonData.trim().equals("Connection already shutdown"))
				throw new AbortRequestException();
			JSONObject jo = new JSONObject(jsonData);
			if(jo.getInt("totalCount") > 0) {
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int len = jsonArray.length();
				if(len > 0) {
					list = new ArrayList<ModelAccChannel>();
					for (int i = 0; i < len; i++) {
						JSONObject json = new JSONObject(jsonArray.getString(i));
						ModelAccChannel channel = new ModelAccChannel();
						if(json.has("p")) channel.setProvince(json.getString("p"));
						if(json.has("c")) channel.setCity(json.getString("c"));
						if(json.has("n")) channel.setName(json.getString("n"));
						if(json.has("a")) channel.setAddress(json.getString("a"));
						if(json.has("p1")) channel.setPhone1(json.getString("p1"));
						if(json.has("la")) channel.setLatitude(json.getString("la"));
						if(json.has("lo")) channel.setLongtitude(json.getString("lo"));
						if(json.has("bla")) channel.setBDlatitude(json.getString("bla"));
						if(json.has("blo")) channel.setBDlongtitude(json.getString("blo"));
						list.add(channel); 
					}
				}
			}
		} catch (JSONException e) {
			Log.e("JSONHelper", e.getLocalizedMessage(), e);
		}
		return list;
	}
	
	public ModelAccArticle getAccArticle(Context context, int id) throws SocketNotConnectException, AbortRequestException {
		ModelAccArticle article = null;
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("id", id + ""));
			params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi", Util.getIMSI(context)));
			String jsonData = getData("http://app.vendor.example/Service2.asmx/GetAccArticle", params);
			if(jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out"))
				throw new SocketNotConnectException();
			if(jsonData.trim().equals("Connection already shutdown"))
				throw new AbortRequestException();
			JSONObject jo = new JSONObject(jsonData);
			if(jo.getInt("totalCount") > 0) {
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int len = jsonArray.length();
				if(len > 0) {
					article = new ModelAccArticle();
					article.setId(id);
					JSONObject json = new JSONObject(jsonArray.getString(0));
					if(json.has("tt")) article.setTitle(json.getString("tt"));
					if(json.has("ty")) article.setType(json.getString("ty"));
					if(json.has("tm")) article.setTime(json.getString("tm"));
					if(json.has("c")) article.setContent(json.getString("c"));
				}
			}
		} catch (JSONException e) {
			Log.e("JSONHelper", e.getLocalizedMessage(), e);
		}
		return article;
	}
	
	public ModelAccArticleList getAccArticleList(Context context) throws SocketNotConnectException {
		ModelAccArticleList result = new ModelAccArticleList();
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi", Util.getIMSI(context)));
			String jsonData = getData("http://app.vendor.example/Service2.asmx/GetAccArticleList", params);
			if(jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out"))
				throw new SocketNotConnectException();
			JSONObject jo = new JSONObject(jsonData);
			if(jo.has("totalCount")) result.setTotalSize(jo.getInt("totalCount"));
			if(jo.has("data") && !jo.getString("data").equals("")) {
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int len = jsonArray.length();
				if(len > 0) {
					List<ModelAccArticle> list = new ArrayList<ModelAccArticle>();
					int currentSize = 0;
					for (int i = 0; i < len; i++) {
						JSONObject json = new JSONObject(jsonArray.getString(i));
						ModelAccArticle article = new ModelAccArticle();
						if(json.has("i")) {
							int id = json.getInt("i");
							article.setId(id);
						}
						if(json.has("tt")) {
							article.setTitle(json.getString("tt"));
							currentSize++;
						}
						if(json.has("ty")) article.setType(json.getString("ty"));
						if(json.has("tm")) article.setTime(json.getString("tm"));
						list.add(article);
					}
					result.setArticleList(list);
					result.setCurrentSize(currentSize);
				}
			}
		} catch (JSONException je) {
			Log.e("JSONHelper", je.getLocalizedMessage(), je);
		}
		return result;
	}
	
	public List<ModelAccArticle> getAccArticleByIds(Context context, String ids) throws SocketNotConnectException {
		List<ModelAccArticle> list = null;
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("ids", ids));
			params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi", Util.getIMSI(context)));
			String jsonData = getData("http://app.vendor.example/Service2.asmx/GetAccArticleListByIds", params);
			if(jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out"))
				throw new SocketNotConnectException();
			JSONObject jo = new JSONObject(jsonData);
			if(jo.has("data") && !jo.getString("data").equals("")) {
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int len = jsonArray.length();
				if(len > 0) {
					list = new ArrayList<ModelAccArticle>();
					for (int i = 0; i < len; i++) {
						JSONObject json = new JSONObject(jsonArray.getString(i));
						ModelAccArticle article = new ModelAccArticle();
						if(json.has("i")) {
							int id = json.getInt("i");
							article.setId(id);
						}
						if(json.has("tt")) article.setTitle(json.getString("tt"));
						if(json.has("ty")) article.setType(json.getString("ty"));
						if(json.has("tm")) article.setTime(json.getString("tm"));
						list.add(article); 
					}
				}
			}
		} catch (JSONException e) {
			Log.e("JSONHelper", e.getLocalizedMessage(), e);
		}
		return list;
	}
	
	public ModelAccList getNewAccList(Context context, int type) throws SocketNotConnectException, AbortRequestException {
		ModelAccList result = new ModelAccList();
		String phoneModel = Util.GET_PHONE_MODEL();
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("model", phoneModel));
			params.add(new BasicNameValuePair("type", Integer.toString(type)));
			params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi", Util.getIMSI(context)));
			String jsonData = getData("http://app.vendor.example/Service2.asmx/GetAccListJSON", params);
			if(jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out"))
				throw new SocketNotConnectException();
			if(jsonData.trim().equals("Connection already shutdown"))
				throw new AbortRequestException();
			Log.e("data", jsonData);
			JSONObject jo = new JSONObject(jsonData);
			if(jo.has("totalCount")) result.setTotalSize(jo.getInt("totalCount"));
			Log.e("result count", result.getTotalSize() + "");
			if(jo.has("data") && !jo.getString("data").equals("")) {
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int len = jsonArray.length();
				if(len > 0) {
					List<ModelAccInfo> list = new ArrayList<ModelAccInfo>();
					int currentSize = 0;
					for (int i = 0; i < len; i++) {
						JSONObject json = new JSONObject(jsonArray.getString(i));
						ModelAccInfo acc = new ModelAccInfo();
						if(json.has("i")) acc.setId(json.getInt("i"));
						if(json.has("n")) {
							acc.setName(json.getString("n"));
							currentSize++;
						}
						if(json.has("img")) acc.setImage(json.getString("img"));
						if(json.has("pr")) acc.setPrice(json.getString("pr"));
						if(json.has("pp")) acc.setPromotePrice(json.getString("pp"));
						if(json.has("l")) acc.setLink(json.getString("l"));
						if(json.has("mt"))
							if(json.getInt("mt") == 1)
								acc.setMatch(true);
							else
								acc.setMatch(false);
						if(json.has("o"))
							if(json.getInt("o") == 1)
								acc.setOutLink(true);
							else
								acc.setOutLink(false);
						list.add(acc); 
					}
					result.setAccList(list);
					result.setCurrentSize(currentSize);
				}
			}
		} catch (JSONException je) {
			Log.e("JSONHelper", je.getLocalizedMessage(), je);
		}
		return result;
	}
	
	public List<ModelAccInfo> getNewAccByIds(Context context, String ids) throws SocketNotConnectException {
		List<ModelAccInfo> list = null;
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("ids", ids));
			params.add(new BasicNameValuePair("model", Util.GET_PHONE_MODEL()));
			params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi", Util.getIMSI(context)));
			String jsonData = getData("http://app.vendor.example/Service2.asmx/GetAccListJSONByID", params);
			if(jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out"))
				throw new SocketNotConnectException();
			JSONObject jo = new JSONObject(jsonData);
			if(jo.getInt("totalCount") > 0) {
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int len = jsonArray.length();
				if(len > 0) {
					list = new ArrayList<ModelAccInfo>();
					for (int i = 0; i < len; i++) {
						JSONObject json = new JSONObject(jsonArray.getString(i));
						ModelAccInfo acc = new ModelAccInfo();
						if(json.has("i")) acc.setId(json.getInt("i"));
						if(json.has("n")) acc.setName(json.getString("n"));
						if(json.has("img")) acc.setImage(json.getString("img"));
						if(json.has("pr")) acc.setPrice(json.getString("pr"));
						if(json.has("pp")) acc.setPromotePrice(json.getString("pp"));
						if(json.has("l")) acc.setLink(json.getString("l"));
						if(json.has("mt"))
							if(json.getInt("mt") == 1)
								acc.setMatch(true);
							else
								acc.setMatch(false);
						if(json.has("o"))
							if(json.getInt("o") == 1)
								acc.setOutLink(true);
							else
								acc.setOutLink(false);
						list.add(acc); 
					}
				}
			}
		} catch (JSONException e) {
			Log.e("JSONHelper", e.getLocalizedMessage(), e);
		}
		return list;
	}
	
	public String getAdContent(Context context, int id) throws SocketNotConnectException, AbortRequestException {
		String content = null;
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("id", id + ""));
			params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi", Util.getIMSI(context)));
			String jsonData = getData("http://app.vendor.example/Service2.asmx/GetAdContent", params);
			if(jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out"))
				throw new SocketNotConnectException();
			if(jsonData.trim().equals("Connection already shutdown"))
				throw new AbortRequestException();
			Log.e("data", jsonData);
			JSONObject jo = new JSONObject(jsonData);
			if(jo.has("data") && !jo.getString("data").equals("")) {
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int len = jsonArray.length();
				if(len > 0) {
					JSONObject json = new JSONObject(jsonArray.getString(0));
					if(json.has("c")) content = json.getString("c");
				}
			}
		} catch (JSONException je) {
			Log.e("JSONHelper", je.getLocalizedMessage(), je);
		}
		return content;
	}
	
}
