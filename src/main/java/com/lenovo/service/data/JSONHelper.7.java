package com.lenovo.service.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lenovo.service.exception.AbortRequestException;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelEvaluation;
import com.lenovo.service.model.ModelLFBenefitCard;
import com.lenovo.service.model.ModelLFBenefitItem;
import com.lenovo.service.model.ModelLeFenBenefitPush;
import com.lenovo.service.model.ModelPushInfo;
import com.lenovo.service.model.ModelRecommendApp;
import com.lenovo.service.model.ModelRecommendAppList;
import com.lenovo.service.model.ModelTip;
import com.lenovo.service.model.ModelTipList;
import java.util.ArrayList;
import java.util.List;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper {

	private SharedPreferences prefs;
	
	public ModelLeFenBenefitPush getPushListV3(Context context) throws SocketNotConnectException, AbortRequestException {
		
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean firstTime = prefs.getBoolean("isFirstComein", true);
		int id;
		
		ModelLeFenBenefitPush push = new ModelLeFenBenefitPush();
		List<ModelLFBenefitCard> card_list = new ArrayList<ModelLFBenefitCard>();
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("model", Util.GET_PHONE_MODEL()));
			params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
			String jsonData = getData("http://app.service.example/Service2.asmx/GetPushListV3", params);
			if (jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out")) {
				throw new SocketNotConnectException();
			}
			JSONObject jo = new JSONObject(jsonData);
			if(jo.has("data") && !jo.getString("data").equals("")){
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int len = jsonArray.length();
				if(len > 0){
					for(int i=0; i<len; i++){
						JSONObject json_card = new JSONObject(jsonArray.getString(i));
						ModelLFBenefitCard card = new ModelLFBenefitCard();
						if(json_card.has("id")){
							id = json_card.getInt("id");
							card.setId(id);
							
							//check max id
							if(id > push.getCurrentMaxId())
								push.setCurrentMaxId(id);
							
							//check if has read
							if(!firstTime){
								int my_readId = Integer.valueOf(prefs.getString("my_message_read_id", "0"));
								if(id > my_readId)
									card.setRead(false);
								else
									card.setRead(true);
							}
						}
						if(json_card.has("pushTime")){
							card.setPushTime(json_card.getString("pushTime"));
						}
						if(json_card.has("content") && !json_card.getString("content").equals("")){
							JSONArray jsonItemArray = new JSONArray(json_card.getString("content"));
							int item_len = jsonItemArray.length();
							List<ModelLFBenefitItem> item_list = new ArrayList<ModelLFBenefitItem>();
							for(int j=0; j<item_len; j++){
								JSONObject json_item = new JSONObject(jsonItemArray.getString(j));
								ModelLFBenefitItem item = new ModelLFBenefitItem();
								if(json_item.has("id")){
									item.setId(json_item.getInt("id"));
								}
								if(json_item.has("title")){
									item.setTitle(json_item.getString("title"));
								}
								if(json_item.has("pic")){
									item.setPic(json_item.getString("pic"));
								}
								item_list.add(item);
							}
							card.setContent(item_list);
						}
						card_list.add(card);
					}
				}
				push.setCardList(card_list);
			}
			
		} catch (JSONException je) {
			Log.e("JSONHelper", je.getLocalizedMessage(), je);
		}
		prefs.edit().putBoolean("isFirstComein", false).commit();
		return push;
	}
	
	public ModelPushInfo getRepairSurvey(Context context) throws SocketNotConnectException, AbortRequestException {
		ModelPushInfo info = null;
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("model", Util.GET_PHONE_MODEL()));
			params.add(new BasicNameValuePair("imei", Util.getIMEI(context)));
			params.add(new BasicNameValuePair("imsi", Util.getVersionCode(context) + ""));
			String jsonData = getData("http://app.service.example/Service2.asmx/GetRepairSurvey", params);
			if (jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out")) {
				throw new SocketNotConnectException();
			}
			JSONObject jo = new JSONObject(jsonData);
			if(jo.has("data") && !jo.getString("data").equals("")){
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int len = jsonArray.length();
				if(len > 0){
						info = new ModelPushInfo();
						JSONObject json = new JSONObject(jsonArray.getString(0));
						if(json.has("title")){
							info.setTitle(json.getString("title"));
						}
						if(json.has("id")){
							info.setId(json.getInt("id"));
						}
				}
			}
			
		} catch (JSONException e) {
			Log.e("JSONHelper", e.getLocalizedMessage(), e);
		}
		return info;
	}

	public void updatePushInfoStatus(Context context, int id, int status) throws SocketNotConnectException, AbortRequestException {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("id", String.valueOf(id)));
		params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
		params.add(new BasicNameValuePair("imsi", Util.getIMSI(context)));
		params.add(new BasicNameValuePair("model", Util.GET_PHONE_MODEL()));
		params.add(new BasicNameValuePair("status", String.valueOf(status)));
		getData("http://app.service.example/Service2.asmx/UpdatePushInfoStatus", params);
		
	}
	
	public void updatePushInfoStatusV3(Context context, int id, int status) throws SocketNotConnectException, AbortRequestException {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("id", String.valueOf(id)));
		params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
		params.add(new BasicNameValuePair("model", Util.GET_PHONE_MODEL()));
		params.add(new BasicNameValuePair("status", String.valueOf(status)));
		getData("http://app.service.example/Service2.asmx/UpdatePushInfoStatusV3", params);
		
	}
	/**
	 * get tip list
	 */
	public ModelTipList getTipList(Context context) throws SocketNotConnectException {
		
		ModelTipList result = new ModelTipList();
		
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("model", Util.GET_PHONE_MODEL()));
			params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi", Util.getIMSI(context)));
			String jsonData = getData("http://app.service.example/Service2.asmx/GetTipList", params);
			if (jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out")) {
				throw new SocketNotConnectException();
			}
			JSONObject jo = new JSONObject(jsonData);
			if(jo.has("totalCount")){
				result.setTotalSize(jo.getInt("totalCount"));
			}
			if(jo.has("data") && !jo.getString("data").equals("")){
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int len = jsonArray.length();
				if(len > 0){
					List<ModelTip> list = new ArrayList<ModelTip>();
					int currentSize = 0;
					int id;
					for(int i=0; i<len; i++){
						JSONObject json = new JSONObject(jsonArray.getString(i));
						ModelTip tip = new ModelTip();
						if(json.has("id")){
							id = json.getInt("id");
							tip.setId(id);
							//set currentMaxID
							if(id > result.getCurrentMaxID())
								result.setCurrentMaxID(id);
						}
						if(json.has("title")){
							tip.setTitle(json.getString("title"));
							currentSize = currentSize + 1;
						}
						if(json.has("spic")){
							tip.setSmallPic(json.getString("spic"));
						}
						if(json.has("bpic")){
							tip.setBigPic(json.getString("bpic"));
						}
						list.add(tip);
					}
					result.setList(list);
					result.setCurrentSize(currentSize);
					return result;
				}
			}
		} catch (JSONException je) {
			Log.e("JSONHelper", je.getLocalizedMessage(), je);
		}
		return result;
	}

	/**
	 * get tip with ids
	 */
	public List<ModelTip> getTipByIds(Context context, String ids) throws SocketNotConnectException {
		
		List<ModelTip> list = null;
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("ids", ids));
			params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi", Util.getIMSI(context)));
			params.add(new BasicNameValuePair("model", Util.GET_PHONE_MODEL()));
			String jsonData = getData("http://app.service.example/Service2.asmx/GetTipListByIds", params);
			if (jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out")) {
				throw new SocketNotConnectException();
			}
			JSONObject jo = new JSONObject(jsonData);
			if(jo.has("data") && !jo.getString("data").equals("")){
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int len = jsonArray.length();
				if(len > 0){
					list = new ArrayList<ModelTip>();
					for(int i=0; i<len; i++){
						JSONObject json = new JSONObject(jsonArray.getString(i));
						ModelTip tip = new ModelTip();
						if(json.has("id")){
							tip.setId(json.getInt("id"));
						}
						if(json.has("title")){
							tip.setTitle(json.getString("title"));
						}
						if(json.has("spic")){
							tip.setSmallPic(json.getString("spic"));
						}
						if(json.has("bpic")){
							tip.setBigPic(json.getString("bpic"));
						}
						list.add(tip);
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
	 * watch one tip operation
	 */
	public void watchTip(Context context, int id) throws SocketNotConnectException, AbortRequestException {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("id", String.valueOf(id)));
		params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
		params.add(new BasicNameValuePair("imsi", Util.getIMSI(context)));
		params.add(new BasicNameValuePair("model", Util.GET_PHONE_MODEL()));
		getData("http://app.service.example/Service2.asmx/WatchTip", params);
		
	}
	
	/**
	 * get recommend app list
	 */
	public List<ModelRecommendApp> getRecommendAppList(Context context) throws SocketNotConnectException, AbortRequestException {
		
		List<ModelRecommendApp> list = null;
		String phoneModel = Util.GET_PHONE_MODEL();
		
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("model", phoneModel));
			String jsonData = getData("http://app.service.example/Service2.asmx/GetRecommendAppList", params);
			if (jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out")) {
				throw new SocketNotConnectException();
			}else if(jsonData.trim().equals("Connection already shutdown")){
				throw new AbortRequestException();
			}
			Log.e("data", jsonData);
			JSONObject jo = new JSONObject(jsonData);
			if(jo.has("data") && !jo.getString("data").equals("")){
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int len = jsonArray.length();
				if(len > 0){
					list = new ArrayList<ModelRecommendApp>();
					for(int i=0; i<len; i++){
						JSONObject json = new JSONObject(jsonArray.getString(i));
						ModelRecommendApp app = new ModelRecommendApp();
						if(json.has("id")){
							app.setId(json.getInt("id"));
						}
						if(json.has("title")){
							app.setTitle(json.getString("title"));
						}
						if(json.has("simage")){
							app.setImage(json.getString("simage"));
						}
						if(json.has("type")){
							app.setType(json.getInt("type"));
						}
						list.add(app);
					}
					return list;
				}
			}
		} catch (JSONException e) {
			Log.e("JSONHelper", e.getLocalizedMessage(), e);
		}
		return list;
		
	}

	public ModelRecommendApp getRecommendAppContent(Context context, ModelRecommendApp app) throws SocketNotConnectException, AbortRequestException {
		
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("id", String.valueOf(app.getId())));
			params.add(new BasicNameValuePair("title", app.getTitle()));
			params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("model", Util.GET_PHONE_MODEL()));
			String jsonData = getData("http://app.service.example/Service2.asmx/GetRecommendAppContent", params);
			if (jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out")) {
				throw new SocketNotConnectException();
			}else if(jsonData.trim().equals("Connection already shutdown")){
				throw new AbortRequestException();
			}
			Log.e("data", jsonData);
			JSONObject jo = new JSONObject(jsonData);
			if(jo.has("data") && !jo.getString("data").equals("")){
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int len = jsonArray.length();
				if(len > 0){
						JSONObject json = new JSONObject(jsonArray.getString(0));
						if(json.has("content")){
							app.setContent(json.getString("content"));
						}
						if(json.has("link")){
							app.setDownloadUrl((json.getString("link")));
						}
					return app;
				}
			}
		} catch (JSONException je) {
			Log.e("JSONHelper", je.getLocalizedMessage(), je);
		}
		return app;
		
	}

	public List<ModelEvaluation> getEvaluationList(Context context) throws SocketNotConnectException, AbortRequestException {
		
		List<ModelEvaluation> list = null;
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			String jsonData = getData("http://app.service.example/Service2.asmx/GetEvaluationList", params);
			if (jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out")) {
				throw new SocketNotConnectException();
			}else if(jsonData.trim().equals("Connection already shutdown")){
				throw new AbortRequestException();
			}
			Log.e("data", jsonData);
			JSONObject jo = new JSONObject(jsonData);
			if(jo.has("data") && !jo.getString("data").equals("")){
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int len = jsonArray.length();
				if(len > 0){
					list = new ArrayList<ModelEvaluation>();
					for(int i=0; i<len; i++){
						JSONObject json = new JSONObject(jsonArray.getString(i));
						ModelEvaluation eva = new ModelEvaluation();
						if(json.has("id")){
							eva.setId(json.getInt("id"));
						}
						if(json.has("title")){
							eva.setTitle(json.getString("title"));
						}
						if(json.has("image")){
							eva.setImage(json.getString("image"));
						}
						if(json.has("link")){
							eva.setUrl(json.getString("link"));
						}
						list.add(eva);
					}
					return list;
				}
			}
		} catch (JSONException e) {
			Log.e("JSONHelper", e.getLocalizedMessage(), e);
		}
		return list;
		
	}

	public void hitEvaluation(Context context, int id, String title) throws SocketNotConnectException, AbortRequestException {
		
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("id", String.valueOf(id)));
		params.add(new BasicNameValuePair("title", title));
		params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
		params.add(new BasicNameValuePair("model", Util.GET_PHONE_MODEL()));
		getData("http://app.service.example/Service2.asmx/HitEvaluation", params);

	}

	public void hitWeixin(Context context) throws SocketNotConnectException, AbortRequestException {
		
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
		params.add(new BasicNameValuePair("model", Util.GET_PHONE_MODEL()));
		getData("http://app.service.example/Service2.asmx/HitWeiXin", params);

	}
	
	/**
	 * get all recommend list
	 */
	public ModelRecommendAppList getRecommendAppList(Context context, int type) throws SocketNotConnectException, AbortRequestException {
		
		ModelRecommendAppList result = new ModelRecommendAppList();
		String phoneModel = Util.GET_PHONE_MODEL();
		
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("model", phoneModel));
			params.add(new BasicNameValuePair("type", Integer.toString(type)));
			params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi", Util.getIMSI(context)));
			String jsonData = getData("http://app.service.example/Service2.asmx/GetAllRecommendAppList", params);
			if (jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out")) {
				throw new SocketNotConnectException();
			}else if(jsonData.trim().equals("Connection already shutdown")){
				throw new AbortRequestException();
			}
			Log.e("data", jsonData);
			JSONObject jo = new JSONObject(jsonData);
			
			if(jo.has("totalCount")){
				result.setTotalSize(jo.getInt("totalCount"));
			}
			Log.e("result count", result.getTotalSize()+"");
			
			if(jo.has("data") && !jo.getString("data").equals("")){
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int len = jsonArray.length();
				if(len > 0){
					List<ModelRecommendApp> list = new ArrayList<ModelRecommendApp>();
					int currentSize = 0;
					for(int i=0; i<len; i++){
						JSONObject json = new JSONObject(jsonArray.getString(i));
						ModelRecommendApp app = new ModelRecommendApp();
						if(json.has("id")){
							app.setId(json.getInt("id"));
						}
						if(json.has("title")){
							app.setTitle(json.getString("title"));
							currentSize++;
						}
						if(json.has("image")){
							app.setImage(json.getString("image"));
						}
						list.add(app);
					}
					result.setAppList(list);
					result.setCurrentSize(currentSize);
					return result;
				}
			}
		} catch (JSONException je) {
			Log.e("JSONHelper", je.getLocalizedMessage(), je);
		}
		return result;
	}

	/**
	 * recommend app by id
	 */
	public List<ModelRecommendApp> getRecommendAppByIds(Context context, String ids) throws SocketNotConnectException {
		
		List<ModelRecommendApp> list = null;
		
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			
			params.add(new BasicNameValuePair("ids", ids));
			params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi", Util.getIMSI(context)));
			String jsonData = getData("http://app.service.example/Service2.asmx/GetRecommendAppListByID", params);
			
			if (jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out")) {
				throw new SocketNotConnectException();
			}
			
			JSONObject jo = new JSONObject(jsonData);
			if(jo.getInt("totalCount") > 0){
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int len = jsonArray.length();
				if(len > 0){
					list = new ArrayList<ModelRecommendApp>();
					for(int i=0; i<len; i++){
						JSONObject json = new JSONObject(jsonArray.getString(i));
						ModelRecommendApp app = new ModelRecommendApp();
						if(json.has("id")){
							app.setId(json.getInt("id"));
						}
						if(json.has("title")){
							app.setTitle(json.getString("title"));
						}
						if(json.has("image")){
							app.setImage(json.getString("image"));
						}
						list.add(app);
					}
					return list;
				}
			}
		} catch (JSONException e) {
			Log.e("JSONHelper", e.getLocalizedMessage(), e);
		}
		return list;
	}
}
