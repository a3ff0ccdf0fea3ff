package com.lenovo.service.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lenovo.service.exception.AbortRequestException;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelLFBenefitCard;
import com.lenovo.service.model.ModelLFBenefitItem;
import com.lenovo.service.model.ModelLeFenBenefitPush;
import com.lenovo.service.model.ModelPushInfo;
import com.lenovo.service.model.ModelPushInfoList;
import java.util.ArrayList;
import java.util.List;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper {
	private SharedPreferences prefs;
	
	public ModelLeFenBenefitPush getLefenClassList(Context context) throws SocketNotConnectException, AbortRequestException{
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		boolean firstTime = prefs.getBoolean("isFirstComein", true);
		
 		ModelLeFenBenefitPush push = new ModelLeFenBenefitPush();
		List<ModelLFBenefitCard> card_list = new ArrayList<ModelLFBenefitCard>(); 
		try{
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("model", Util.GET_PHONE_MODEL()));
			params.add(new BasicNameValuePair("imei",
					Util.getIMEIFromAndroid(context)));
			String jsonData = getData("http://app.service.example/Service2.asmx/GetLefenClassList", params);

			if (jsonData == null || jsonData.trim().equals("Socket is not connected")
					|| jsonData.trim().contains("timed out")) {
				throw new SocketNotConnectException();
			}

			JSONObject jo =  new JSONObject(jsonData);
			
			if(jo.has("totalCount"))
				push.setTotalSize(jo.getInt("totalCount"));
			
			if (jo.has("data") && !jo.getString("data").equals("")) {
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int len = jsonArray.length();
				int currentSize = 0;
				if (len > 0) {
					for(int i=0;i<len;i++){
						JSONObject json_card=new JSONObject(jsonArray.getString(i));
						ModelLFBenefitCard card = new ModelLFBenefitCard();

						if(json_card.has("id")){
							int id = json_card.getInt("id");
							card.setId(id);
							if(id > push.getCurrentMaxId()){
								push.setCurrentMaxId(id);
							}
							if(!firstTime){
								String my_message_readId = prefs.getString("my_message_read_id", "0");
								int my_readId = Integer.valueOf(my_message_readId);
								if(id > my_readId)
									card.setRead(false);
								else
									card.setRead(true);
							}
						}
						if(json_card.has("pushTime"))
							card.setPushTime(json_card.getString("pushTime"));
						
						if(json_card.has("content") && !json_card.getString("content").equals("")){
							currentSize++;
							
							JSONArray jsonItemArray = new JSONArray(json_card.getString("content"));
							int item_len = jsonItemArray.length();
							
							List<ModelLFBenefitItem> item_list = new ArrayList<ModelLFBenefitItem>(); 
							for(int j=0;j<item_len;j++){
								JSONObject json_item=  new JSONObject(jsonItemArray.getString(j));
								ModelLFBenefitItem item = new ModelLFBenefitItem();
								if(json_item.has("id"))
									item.setId(json_item.getInt("id"));
								if(json_item.has("title"))
									item.setTitle(json_item.getString("title"));
								if(json_item.has("pic"))
									item.setPic(json_item.getString("pic"));
								
								item_list.add(item);
							}
							card.setContent(item_list);
						}
						
						card_list.add(card);
					}
				}
				push.setCardList(card_list);
				push.setCurrentSize(currentSize);
			}
			
		}catch(JSONException je){
			Log.e("JSONHelper", je.getLocalizedMessage(), je);
		}
			
		prefs.edit()
		.putBoolean("isFirstComein", false).commit();
		return push; 
		
	}	
	
	public ModelLeFenBenefitPush getLefenFuliList(Context context) throws SocketNotConnectException, AbortRequestException{
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		boolean firstTime = prefs.getBoolean("isFirstComein", true);
		
 		ModelLeFenBenefitPush push = new ModelLeFenBenefitPush();
		List<ModelLFBenefitCard> card_list = new ArrayList<ModelLFBenefitCard>(); 
		try{
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("model", Util.GET_PHONE_MODEL()));
			params.add(new BasicNameValuePair("imei",
					Util.getIMEIFromAndroid(context)));
			String jsonData = getData("http://app.service.example/Service2.asmx/GetLefenFuliList", params);

			if (jsonData == null || jsonData.trim().equals("Socket is not connected")
					|| jsonData.trim().contains("timed out")) {
				throw new SocketNotConnectException();
			}

			JSONObject jo =  new JSONObject(jsonData);
			
			if(jo.has("totalCount"))
				push.setTotalSize(jo.getInt("totalCount"));
			
			if (jo.has("data") && !jo.getString("data").equals("")) {
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int len = jsonArray.length();
				int currentSize = 0;
				if (len > 0) {
					for(int i=0;i<len;i++){
						JSONObject json_card=new JSONObject(jsonArray.getString(i));
						ModelLFBenefitCard card = new ModelLFBenefitCard();

						if(json_card.has("id")){
							int id = json_card.getInt("id");
							card.setId(id);
							if(id > push.getCurrentMaxId()){
								push.setCurrentMaxId(id);
							}
							if(!firstTime){
								String my_message_readId = prefs.getString("my_message_read_id", "0");
								int my_readId = Integer.valueOf(my_message_readId);
								if(id > my_readId)
									card.setRead(false);
								else
									card.setRead(true);
							}
						}
						if(json_card.has("pushTime"))
							card.setPushTime(json_card.getString("pushTime"));
						
						if(json_card.has("content") && !json_card.getString("content").equals("")){
							currentSize++;
							
							JSONArray jsonItemArray = new JSONArray(json_card.getString("content"));
							int item_len = jsonItemArray.length();
							
							List<ModelLFBenefitItem> item_list = new ArrayList<ModelLFBenefitItem>(); 
							for(int j=0;j<item_len;j++){
								JSONObject json_item=  new JSONObject(jsonItemArray.getString(j));
								ModelLFBenefitItem item = new ModelLFBenefitItem();
								if(json_item.has("id"))
									item.setId(json_item.getInt("id"));
								if(json_item.has("title"))
									item.setTitle(json_item.getString("title"));
								if(json_item.has("pic"))
									item.setPic(json_item.getString("pic"));
								if(json_item.has("contentType"))
									item.setContentType(json_item.getInt("contentType"));
								if (json_item.has("link"))
									item.setLink(json_item.getString("link"));
								
								item_list.add(item);
							}
							card.setContent(item_list);
						}
						
						card_list.add(card);
					}
				}
				push.setCardList(card_list);
				push.setCurrentSize(currentSize);
			}
			
		}catch(JSONException je){
			Log.e("JSONHelper", je.getLocalizedMessage(), je);
		}
			
		prefs.edit()
		.putBoolean("isFirstComein", false).commit();
		return push; 
		
	}
	
	public List<ModelLFBenefitCard> getLefenFuliListByIds(Context context, String ids) throws SocketNotConnectException, AbortRequestException{
 		
		List<ModelLFBenefitCard> card_list = new ArrayList<ModelLFBenefitCard>(); 
		try{
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("ids", ids));
			String jsonData = getData("http://app.service.example/Service2.asmx/GetMoreLefenFuliList", params);

			if (jsonData == null || jsonData.trim().equals("Socket is not connected")
					|| jsonData.trim().contains("timed out")) {
				throw new SocketNotConnectException();
			}

			JSONObject jo =  new JSONObject(jsonData);
			if (jo.has("data") && !jo.getString("data").equals("")) {
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int len = jsonArray.length();
				if (len > 0) {
					for(int i=0;i<len;i++){
						JSONObject json_card=new JSONObject(jsonArray.getString(i));
						ModelLFBenefitCard card = new ModelLFBenefitCard();

						if(json_card.has("id")){
							int id = json_card.getInt("id");
							card.setId(id);
						}
						if(json_card.has("pushTime"))
							card.setPushTime(json_card.getString("pushTime"));
						
						if(json_card.has("content") && !json_card.getString("content").equals("")){
							
							JSONArray jsonItemArray = new JSONArray(json_card.getString("content"));
							int item_len = jsonItemArray.length();
							
							List<ModelLFBenefitItem> item_list = new ArrayList<ModelLFBenefitItem>(); 
							for(int j=0;j<item_len;j++){
								JSONObject json_item=  new JSONObject(jsonItemArray.getString(j));
								ModelLFBenefitItem item = new ModelLFBenefitItem();
								if(json_item.has("id"))
									item.setId(json_item.getInt("id"));
								if(json_item.has("title"))
									item.setTitle(json_item.getString("title"));
								if(json_item.has("pic"))
									item.setPic(json_item.getString("pic"));
								if(json_item.has("contentType"))
									item.setContentType(json_item.getInt("contentType"));
								if (json_item.has("link"))
									item.setLink(json_item.getString("link"));
								
								item_list.add(item);
							}
							card.setContent(item_list);
						}
						
						card_list.add(card);
					}
				}
			}
			
		}catch(JSONException je){
			Log.e("JSONHelper", je.getLocalizedMessage(), je);
		}
		
		return card_list; 
		
	}
	
	public List<ModelLFBenefitCard> getLefenClassListByIds(Context context, String ids) throws SocketNotConnectException, AbortRequestException{
 		
		List<ModelLFBenefitCard> card_list = new ArrayList<ModelLFBenefitCard>(); 
		try{
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("ids", ids));
			String jsonData = getData("http://app.service.example/Service2.asmx/GetMoreLefenClassList", params);

			if (jsonData == null || jsonData.trim().equals("Socket is not connected")
					|| jsonData.trim().contains("timed out")) {
				throw new SocketNotConnectException();
			}

			JSONObject jo =  new JSONObject(jsonData);
			if (jo.has("data") && !jo.getString("data").equals("")) {
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int len = jsonArray.length();
				if (len > 0) {
					for(int i=0;i<len;i++){
						JSONObject json_card=new JSONObject(jsonArray.getString(i));
						ModelLFBenefitCard card = new ModelLFBenefitCard();

						if(json_card.has("id")){
							int id = json_card.getInt("id");
							card.setId(id);
						}
						if(json_card.has("pushTime"))
							card.setPushTime(json_card.getString("pushTime"));
						
						if(json_card.has("content") && !json_card.getString("content").equals("")){
							
							JSONArray jsonItemArray = new JSONArray(json_card.getString("content"));
							int item_len = jsonItemArray.length();
							
							List<ModelLFBenefitItem> item_list = new ArrayList<ModelLFBenefitItem>(); 
							for(int j=0;j<item_len;j++){
								JSONObject json_item=  new JSONObject(jsonItemArray.getString(j));
								ModelLFBenefitItem item = new ModelLFBenefitItem();
								if(json_item.has("id"))
									item.setId(json_item.getInt("id"));
								if(json_item.has("title"))
									item.setTitle(json_item.getString("title"));
								if(json_item.has("pic"))
									item.setPic(json_item.getString("pic"));
								
								item_list.add(item);
							}
							card.setContent(item_list);
						}
						
						card_list.add(card);
					}
				}
			}
			
		}catch(JSONException je){
			Log.e("JSONHelper", je.getLocalizedMessage(), je);
		}
		
		return card_list; 
		
	}
	
	public ModelPushInfo getPushContent(Context context, String id) throws SocketNotConnectException, AbortRequestException{
		ModelPushInfo push=null;
		
		try{
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("id", id));
			params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi", Util.getIMSI(context)));
			params.add(new BasicNameValuePair("model", Util.GET_PHONE_MODEL()));
			String jsonData = getData("http://app.service.example/Service2.asmx/GetPushContent", params);

			if (jsonData == null || jsonData.trim().equals("Socket is not connected")
					|| jsonData.trim().contains("timed out")) {
				throw new SocketNotConnectException();
			}

			JSONObject jo =  new JSONObject(jsonData);
			if (jo.has("data") && !jo.getString("data").equals("")) {
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int len = jsonArray.length();
				if (len > 0) {
					push=new ModelPushInfo();
					JSONObject json=new JSONObject(jsonArray.getString(0));
					if(json.has("content"))
						push.setContent(json.getString("content"));
					if(json.has("title"))
						push.setTitle(json.getString("title"));
					if(json.has("time"))
						push.setTime(json.getString("time"));
				}
			}
			
		}catch(JSONException je){
			Log.e("JSONHelper", je.getLocalizedMessage(), je);
		}
		
		return push; 
	}
	
	/**
	 * Fetches only the title and content of a push message.
	 */
	public ModelPushInfo getPushContentV3(Context context, String id) throws SocketNotConnectException, AbortRequestException{
		ModelPushInfo push=null;
		
		try{
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("id", id));
			params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("model", Util.GET_PHONE_MODEL()));
			String jsonData = getData("http://app.service.example/Service2.asmx/GetPushContentV3", params);

			if (jsonData == null || jsonData.trim().equals("Socket is not connected")
					|| jsonData.trim().contains("timed out")) {
				throw new SocketNotConnectException();
			}

			JSONObject jo =  new JSONObject(jsonData);
			if (jo.has("data") && !jo.getString("data").equals("")) {
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int len = jsonArray.length();
				if (len > 0) {
					push=new ModelPushInfo();
					JSONObject json=new JSONObject(jsonArray.getString(0));
					if(json.has("content"))
						push.setContent(json.getString("content"));
					if(json.has("title"))
						push.setTitle(json.getString("title"));
				}
			}
			
		}catch(JSONException je){
			Log.e("JSONHelper", je.getLocalizedMessage(), je);
		}
		
		return push; 
	}
	
	public static ModelPushInfo parsePushNotification(String pushMsg){
		ModelPushInfo result=null;
		if(pushMsg != null){
			try{
				if(!pushMsg.equals("")){
					JSONObject jo =  new JSONObject(pushMsg);
					if (jo.has("data") && !jo.getString("data").equals("")) {
						JSONArray jsonArray = new JSONArray(jo.getString("data"));
						int len = jsonArray.length();
						if (len > 0) {
							result=new ModelPushInfo();
							JSONObject json=new JSONObject(jsonArray.getString(0));
							if(json.has("id"))
								result.setId(json.getInt("id"));
							if(json.has("fid"))
								result.setFid(json.getInt("fid"));
							if(json.has("title"))
								result.setTitle(json.getString("title"));
							if(json.has("type"))
								result.setType(json.getInt("type"));
							if(json.has("contentType"))
								result.setContentType(json.getInt("contentType"));
							if(json.has("link"))
								result.setLink(json.getString("link"));
						}
					}
				}
			}catch(JSONException je){
				Log.e("JSONHelper", je.getLocalizedMessage(), je);
			}
		}
		return result;
	}
	
	public ModelPushInfoList getPushList(Context context) throws SocketNotConnectException, AbortRequestException{
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		boolean firstTime = prefs.getBoolean("isFirstComein", true);
		
		ModelPushInfoList result = new ModelPushInfoList();
		try{
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("model", Util.GET_PHONE_MODEL()));
			params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi", Util.getIMSI(context)));
			String jsonData = getData("http://app.service.example/Service2.asmx/GetPushList", params);

			if (jsonData == null || jsonData.trim().equals("Socket is not connected")
					|| jsonData.trim().contains("timed out")) {
				throw new SocketNotConnectException();
			}

			JSONObject jo =  new JSONObject(jsonData);
			
			if(jo.has("totalCount"))
				result.setTotalSize(jo.getInt("totalCount"));
			
			if (jo.has("data") && !jo.getString("data").equals("")) {
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int len = jsonArray.length();
				if (len > 0) {
					List<ModelPushInfo> list = new ArrayList<ModelPushInfo>();
					int currentSize = 0;
					for(int i=0;i<len;i++){
						JSONObject json=new JSONObject(jsonArray.getString(i));
						ModelPushInfo pushInfo = new ModelPushInfo();

						if(json.has("id")){
							int id = json.getInt("id");
							pushInfo.setId(id);
							if(id > result.getCurrentMaxID()){
								result.setCurrentMaxID(id);
							}
							if(!firstTime){
								String my_message_readId = prefs.getString("my_message_read_id", "0");
								int my_readId = Integer.valueOf(my_message_readId);
								if(id > my_readId)
									pushInfo.setRead(false);
								else
									pushInfo.setRead(true);
							}
						}
						if(json.has("title")){
							pushInfo.setTitle(json.getString("title"));
							currentSize++;
						}
						if(json.has("pushTime"))
							pushInfo.setTime(json.getString("pushTime"));
						if(json.has("content"))
							pushInfo.setContent(json.getString("content"));
						// on the first visit the read state comes from the server status
						if(firstTime && json.has("status")){
							if(json.getInt("status") == 3)
								pushInfo.setRead(true);
							else
								pushInfo.setRead(false);
						}
						
						list.add(pushInfo);
					}
					result.setList(list);
					result.setCurrentSize(currentSize);
				}
			}
			
		}catch(JSONException je){
			Log.e("JSONHelper", je.getLocalizedMessage(), je);
		}
			
		prefs.edit()
		.putBoolean("isFirstComein", false).commit();
		return result;
	}
}
