package com.lenovo.service.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lenovo.service.exception.AbortRequestException;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelFAQ;
import com.lenovo.service.model.ModelFAQResult;
import com.lenovo.service.model.ModelFAQSearchResult;
import com.lenovo.service.model.ModelNational;
import com.lenovo.service.model.ModelStation;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

public class JSONHelper {
	// 服务器地址
	public static final String URL_GET_SPOT_GAME_AWARD = "http://app.care-service.example/Service2.asmx/GetSpotGameAward";
	public static final String URL_GET_SPOT_GAME_PIC = "http://app.care-service.example/Service2.asmx/GetSpotGamePic";
	public static final String URL_GET_STATION = "http://app.care-service.example/Service2.asmx/GetStationJSON";
	public static final String URL_GET_TEST_RESULT = "http://app.care-service.example/Service2.asmx/GetTestResult";
	public static final String URL_GET_TIP_LIST = "http://app.care-service.example/Service2.asmx/GetTipList";
	public static final String URL_GET_TIP_LIST_BY_ID = "http://app.care-service.example/Service2.asmx/GetTipListByIds";
	public static final String URL_GET_VIDEO_LIST = "http://app.care-service.example/Service2.asmx/GetVideoList";
	public static final String URL_GET_VIDEO_LIST_BY_ID = "http://app.care-service.example/Service2.asmx/GetVideoListByIds";
	public static final String URL_HIT_ACC_HOT = "http://app.care-service.example/Service2.asmx/HitAccHot";
	public static final String URL_HIT_ACC_LINK = "http://app.care-service.example/Service2.asmx/HitAccLink";
	public static final String URL_HIT_ACC_SHOP = "http://app.care-service.example/Service2.asmx/HitAccShop";
	public static final String URL_HIT_AD = "http://app.care-service.example/Service2.asmx/HitAd";
	public static final String URL_HIT_BBS = "http://app.care-service.example/Service2.asmx/HitBBS";
	public static final String URL_HIT_EVALUATION = "http://app.care-service.example/Service2.asmx/HitEvaluation";
	public static final String URL_HIT_JHW = "http://app.care-service.example/Service2.asmx/HitJHW";
	public static final String URL_HIT_WEIXIN = "http://app.care-service.example/Service2.asmx/HitWeiXin";
	// 图片地址
	public static final String URL_IMAGE_PREFIX = "http://app.care-service.example/image/";
	public static final String URL_SUBMIT_MSG = "http://app.care-service.example/Service2.asmx/SubmitChatMsg";
	public static final String URL_UPDATE_PUSH_STATUS = "http://app.care-service.example/Service2.asmx/UpdatePushInfoStatus";
	public static final String URL_UPDATE_PUSH_STATUS3 = "http://app.care-service.example/Service2.asmx/UpdatePushInfoStatusV3";
	public static final String URL_UPDATE_PUSH_TICKET = "http://app.care-service.example/Service2.asmx/UpdatePushTicket";
	public static final String URL_UPDATE_PUSH_TICKET3 = "http://app.care-service.example/Service2.asmx/UpdateNewPushTicketV3";
	public static final String URL_WATCH_TIP = "http://app.care-service.example/Service2.asmx/WatchTip";
	public static final String URL_WATCH_VIDEO = "http://app.care-service.example/Service2.asmx/WatchVideo";
	
	private HttpPost request;
	private SharedPreferences prefs;

    public synchronized String getData(String webServiceURL, List<BasicNameValuePair> params) {
        request = new HttpPost(webServiceURL);
        Log.v("JSONHelper", webServiceURL);

        Document doc = null;
        String result;
        try {
            request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse httpResponse = new DefaultHttpClient().execute(request);
            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                DataInputStream dis = new DataInputStream(httpResponse.getEntity().getContent());
                doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dis);
            }
            Element root = doc.getDocumentElement();
            // Restore the characters the service encodes as placeholder words
            result = root.getFirstChild().getNodeValue();
            result = result.replace("lenovogreater", ">")
                    .replace("lenovoless", "<")
                    .replace("lenovonewline", "br /")
                    .replace("lenovoand","&")
                    .replace("lenovodash",";");
            Log.e("result", result);
        }catch (SAXParseException e){
            e.printStackTrace();
            result =  null;
        }catch (Exception e){
            result =  e.getMessage();
        }

        return result;
    }
    
    public List<ModelFAQResult> searchQuestions(Context context, String keyword) throws SocketNotConnectException, AbortRequestException, JSONException{
    	List<ModelFAQResult> list = new ArrayList<ModelFAQResult>();
    	ModelFAQResult faq;
    	
    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
    	params.add(new BasicNameValuePair("keyword",keyword));
    	params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
		params.add(new BasicNameValuePair("model",Util.GET_PHONE_MODEL()));
    	String data = getData("http://app.care-service.example/Service2.asmx/SearchQuestions", params);
    	if(data == null || data.trim().equals("Socket is not connected") || data.trim().contains("timed out")){
			throw new SocketNotConnectException();
		}else if(data.trim().equals("Connection already shutdown")){
			throw new AbortRequestException();
		}
    	
    	Log.e("data",data);
		JSONObject jo = new JSONObject(data);
		JSONObject json = null;
		
		if(jo.has("data") && !jo.getString("data").equals("")){
			JSONArray jsonArray = new JSONArray(jo.getString("data"));
			int len = jsonArray.length();
			if(len > 0){
				for(int i=0; i<len;i++){
					faq = new ModelFAQResult();
					json = new JSONObject(jsonArray.getString(i));
					if(json.has("id")){
						faq.setId(json.getInt("id"));
					}
					if(json.has("question")){
						faq.setQuestion(json.getString("question"));
					}
					if(json.has("answer")){
						faq.setAnswer(json.getString("answer"));
					}
					if(faq.getQuestion() != null){
						list.add(faq);
					}
				}
				return list;
			}
		}
    	return list;
    }

    public List<String> getFAQKeyword(Context context) throws SocketNotConnectException, AbortRequestException {
		List<String> keywordList = null;
    	try {
			Log.e("model", Util.GET_PHONE_MODEL());
    		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("phoneModel", Util.GET_PHONE_MODEL()));
			params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
    		String data = getData("http://app.care-service.example/Service2.asmx/GetFAQKeywordJSON", params);
    		if(data == null || data.trim().equals("Socket is not connected") || data.trim().contains("timed out")){
    			throw new SocketNotConnectException();
    		}else if(data.trim().equals("Connection already shutdown")){
    			throw new AbortRequestException();
    		}
    		Log.e("data",data);
    		JSONObject jo = new JSONObject(data);
    		if(jo.has("data") && !jo.getString("data").equals("")){
    			JSONArray jsonArray = new JSONArray(jo.getString("data"));
    			int len = jsonArray.length();
    			if(len > 0){
					keywordList = new ArrayList<String>();
    				for(int i=0; i<len;i++){
    					JSONObject json = new JSONObject(jsonArray.getString(i));
    					if(json.has("k")){
    						keywordList.add(json.getString("k"));
    					}
    				}
    				return keywordList;
    			}
    		}
		} catch (JSONException e) {
			Log.e("JSONHelper", e.getLocalizedMessage(), e);
   		}
       	return keywordList;
    }
    
    public ModelFAQSearchResult getFAQInfo(Context context, String keyword) throws SocketNotConnectException, AbortRequestException {
    	ModelFAQ faq;
    	ModelFAQSearchResult result = new ModelFAQSearchResult();
    	
    	try {
    		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("keyword",keyword));
    		params.add(new BasicNameValuePair("phoneModel",Util.GET_PHONE_MODEL()));
			params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
    		String data = getData("http://app.care-service.example/Service2.asmx/GetFAQJSON", params);
    		if(data == null || data.trim().equals("Socket is not connected") || data.trim().contains("timed out")){
    			throw new SocketNotConnectException();
    		}else if(data.trim().equals("Connection already shutdown")){
    			throw new AbortRequestException();
    		}
    		Log.e("data",data);
    		JSONObject jo = new JSONObject(data);
    		if(jo.has("totalCount")){
    			result.setTotalSize(jo.getInt("totalCount"));
    		}
    		Log.e("result count", new StringBuilder(String.valueOf(result.getTotalSize())).toString());
    		JSONObject json = null;
    		
    		if(jo.has("data") && !jo.getString("data").equals("")){
    			JSONArray jsonArray = new JSONArray(jo.getString("data"));
    			int len = jsonArray.length();
    			if(len > 0){
    				List<ModelFAQ> list = new ArrayList<ModelFAQ>();
    				String title;
					String keywordStr;
					String content;
					int currentSize = 0;
    				for(int i=0; i<len;i++){
    					json = new JSONObject(jsonArray.getString(i));
    					faq = new ModelFAQ();
    					if(json.has("i")){
    						faq.setId(json.getInt("i"));
    					}
    					if(json.has("t")){
    						title = json.getString("t");
    						faq.setTitle(title);
    						currentSize++;
    					}
    					if(json.has("k")){
							keywordStr = json.getString("k");
    						faq.setKeyword(keywordStr);
    					}
    					if(json.has("c")){
    						content = json.getString("c");
    						faq.setContent(content);
    					}
						list.add(faq);
    					Log.v("FAQ", faq.toString());
    				}
    				result.setFaqList(list);
    				result.setCurrentSize(currentSize);
    				return result;
    			}
    		}
		} catch (JSONException je) {
			Log.e("JSONHelper", je.getLocalizedMessage(), je);
   		}
    	return result;
    }
    
    public ModelFAQSearchResult getHotFAQ(Context context) throws SocketNotConnectException, AbortRequestException {
    	ModelFAQSearchResult result = new ModelFAQSearchResult();
    	try {
    		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("phoneModel",Util.GET_PHONE_MODEL()));
			params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
    		String data = getData("http://app.care-service.example/Service2.asmx/GetHotFAQJSON", params);
    		if(data == null || data.trim().equals("Socket is not connected") || data.trim().contains("timed out")){
    			throw new SocketNotConnectException();
    		}else if(data.trim().equals("Connection already shutdown")){
    			throw new AbortRequestException();
    		}
    		Log.e("data",data);
    		JSONObject jo = new JSONObject(data);
    		if(jo.has("totalCount")){
    			result.setTotalSize(jo.getInt("totalCount"));
    		}
    		Log.e("result count", new StringBuilder(String.valueOf(result.getTotalSize())).toString());
    		JSONObject json;
			ModelFAQ faq;

			if(jo.has("data") && !jo.getString("data").equals("")){
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int len = jsonArray.length();
				if(len > 0){
					List<ModelFAQ> list = new ArrayList<ModelFAQ>();
					String title;
					String keyword;
					String content;
					int currentSize = 0;
					for(int i=0; i<len;i++){
						json = new JSONObject(jsonArray.getString(i));
						faq = new ModelFAQ();
						if(json.has("i")){
							faq.setId(json.getInt("i"));
						}
						if(json.has("t")){
							title = json.getString("t");
							faq.setTitle(title);
							currentSize++;
						}
						if(json.has("k")){
							keyword = json.getString("k");
							faq.setKeyword(keyword);
						}
						if(json.has("c")){
							content = json.getString("c");
							faq.setContent(content);
						}
						list.add(faq);
						Log.v("FAQ", faq.toString());
					}
					result.setFaqList(list);
					result.setCurrentSize(currentSize);
					return result;
				}
			}
		} catch (JSONException je) {
			Log.e("JSONHelper", je.getLocalizedMessage(), je);
   		}
    	return result;
    }
    
    public String getAddressByIP() {
    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
     	String result = "";
     	String webServiceURL = "http://webservice.webxml.com.cn/WebServices/IpAddressSearchWebService.asmx/getGeoIPContext";
		HttpPost request = new HttpPost(webServiceURL);
		
		Document doc = null;
    	try
        {
            request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse httpResponse = new DefaultHttpClient().execute(request);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if(statusCode != 404){
            	DataInputStream dis = new DataInputStream(httpResponse.getEntity()
            			.getContent());
            	doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dis);
            }
            List<String> list = new ArrayList<String>();
            Element root = doc.getDocumentElement();
            NodeList nl = root.getElementsByTagName("string");
            if(nl != null && nl.getLength() > 0){
            	for(int i = 0 ; i < nl.getLength();i++){
            		Element e = (Element) nl.item(i);
            		Element f = (Element) e.getElementsByTagName("string").item(0);
            		list.add(f.getFirstChild().getNodeValue());
            	}
            	
            }
            String temp;
            for(String str : list){
            	temp = "<p>";
            	temp += str;
            	temp += "<p>";
            	result += temp;
            }
        }catch(Exception e)
        {
        	Log.v("data",e.getLocalizedMessage(), e);
        	result = e.getMessage();
        }
		if(result.equals("")){
			result = "查找不到相关信息,请确认您的输入是否正确!";
		}else if(result.contains("Socket is not connected") || result.toUpperCase().contains("HOST")){
			result = "网络连接失败!<br>请确认您已连接上网络后再次查询!";
		}
    	return result;
    }
    
    public List<ModelFAQ> getFAQByIds(Context context, String ids) throws SocketNotConnectException{
    	List<ModelFAQ> list = null;
    	try {
    		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("ids",ids));
			params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
    		String data = getData("http://app.care-service.example/Service2.asmx/GetFAQJSONById", params);
    		if(data == null || data.trim().equals("Socket is not connected") || data.trim().contains("timed out")){
    			throw new SocketNotConnectException();
    		}
    		JSONObject jo = new JSONObject(data);
    		if(jo.getInt("totalCount")>0){
    			JSONArray jsonArray = new JSONArray(jo.getString("data"));
    			int len = jsonArray.length();
    			if(len > 0){
    				list = new ArrayList<ModelFAQ>();
    				String title;
					String keyword;
					String content;
					for(int i=0; i<len;i++){
    					JSONObject json = new JSONObject(jsonArray.getString(i));
    					ModelFAQ faq = new ModelFAQ();
    					if(json.has("i")){
    						faq.setId(json.getInt("i"));
    					}
    					if(json.has("t")){
    						title = json.getString("t");
    						faq.setTitle(title);
    					}
    					if(json.has("k")){
    						keyword = json.getString("k");
    						faq.setKeyword(keyword);
    					}
    					if(json.has("c")){
    						content = json.getString("c");
    						faq.setContent(content);
    					}
    					list.add(faq);
    					Log.v("FAQ", faq.toString());
    				}
    				return list;
    			}
    		}
		} catch (JSONException e) {
			Log.e("JSONHelper", e.getLocalizedMessage(), e);
		}
    	return list;
    }
    
    /**
     * Gets the service stations for the given province and city.
     * @param context
     * @param prov
     * @param city
     * @throws SocketNotConnectException
     * @throws AbortRequestException 
     */
    public List<ModelStation> getStationInfo(Context context, String prov, String city) throws SocketNotConnectException, AbortRequestException{
    	List<ModelStation> list = null;
    	try {
    		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
    		params.add(new BasicNameValuePair("province",prov));
			params.add(new BasicNameValuePair("city",city));
			params.add(new BasicNameValuePair("name",""));
			params.add(new BasicNameValuePair("address",""));
    		params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
    		String data = getData(URL_GET_STATION, params);
    		if(data == null || data.trim().equals("Socket is not connected") || data.trim().contains("timed out")){
    			throw new SocketNotConnectException();
    		}else if(data.trim().equals("Connection already shutdown")){
    			throw new AbortRequestException();
    		}
    		JSONObject jo = new JSONObject(data);
    		if(jo.getInt("totalCount")>0){
    			JSONArray jsonArray = new JSONArray(jo.getString("data"));
    			int len = jsonArray.length();
    			if(len > 0){
    				list = new ArrayList<ModelStation>();
    				for(int i=0; i<len;i++){
    					JSONObject json = new JSONObject(jsonArray.getString(i));
    					ModelStation station = new ModelStation();
    					if(json.has("p")){
    						station.setProvince(json.getString("p"));
    					}
						if(json.has("c")){
							station.setCity(json.getString("c"));
						}
						if(json.has("n")){
							station.setFullName(json.getString("n"));
						}
						if(json.has("a")){
							station.setAddress(json.getString("a"));
						}
						if(json.has("t")){
							station.setTel(json.getString("t"));
						}
						if(json.has("l")){
							station.setSerLevel(json.getString("l"));
						}
						if(json.has("la")){
							station.setLatitude(json.getString("la"));
						}
						if(json.has("lo")){
							station.setLongtitude(json.getString("lo"));
						}
						if(json.has("bla")){
							station.setBDlatitude(json.getString("bla"));
						}
						if(json.has("blo")){
							station.setBDlongtitude(json.getString("blo"));
						}
						if(json.has("wt")){
							station.setWorkingTime(json.getString("wt"));
						}
						if(json.has("rc")){
							if(json.getInt("rc") == 1){
								station.setRecommend(true);
							}else{
								station.setRecommend(false);
							}
						}
						if(json.has("remark")){
							station.setRemark(json.getString("remark"));
						}
    					list.add(station);
    				}
    				return list;
    			}
    		}
		} catch (JSONException e) {
			Log.e("JSONHelper", e.getLocalizedMessage(), e);
		}
    	return list;
    }

	/**
	 * Gets all provinces and their cities.
	 * @throws SocketNotConnectException
	 * @throws AbortRequestException
	 */
	public ModelNational GetProvinceCity() throws SocketNotConnectException, AbortRequestException{
		ModelNational national = null;
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			String data = getData("http://app.care-service.example/Service2.asmx/GetProvinceCity", params);
			if(data == null || data.trim().equals("Socket is not connected") || data.trim().contains("timed out")){
				throw new SocketNotConnectException();
			}else if(data.trim().equals("Connection already shutdown")){
				throw new AbortRequestException();
			}
			JSONObject jo = new JSONObject(data);
			if(jo.getInt("totalCount")>0){
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int len = jsonArray.length();
				if(len > 0){
					national = new ModelNational();
					String prov;
					String city;
					for(int i=0; i<len;i++){
						JSONObject json = new JSONObject(jsonArray.getString(i));
						ModelStation pc = new ModelStation();
						prov = "";
						if(json.has("p")){
							prov = json.getString("p");
							national.getProvinces().add(prov);
							pc.setProvince(prov);
						}
						if(json.has("c")){
							city = json.getString("c");
							national.getCitys().add(city);
							pc.setCity(city);
						}
						if(!"".equals(prov)){
							national.getPc().add(pc);
						}
					}
					return national;
				}
			}
		} catch (JSONException e) {
			Log.e("JSONHelper", e.getLocalizedMessage(), e);
		}
		return national;
	}
}
