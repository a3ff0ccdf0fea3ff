package com.lenovo.service.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lenovo.service.exception.AbortRequestException;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelAccShop;
import com.lenovo.service.model.ModelForum;
import com.lenovo.service.model.ModelGuide;
import com.lenovo.service.model.ModelGuidePic;
import com.lenovo.service.model.ModelVideo;
import com.lenovo.service.model.ModelVideoList;
import java.util.ArrayList;
import java.util.List;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper {
	private SharedPreferences prefs;
	
	public void hitAd(Context context,int adId) throws SocketNotConnectException, AbortRequestException{
		final String url="http://app.support-portal.example/Service2.asmx/HitAd";
		List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("id",adId+""));
		params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
		params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
		getData(url, params);
	}
	
	public void recordFuncHit(Context context,String name,String remark) throws SocketNotConnectException, AbortRequestException{
		final String url="http://app.support-portal.example/Service2.asmx/RecordFuncHit";
		List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("func",name));
		params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
		params.add(new BasicNameValuePair("model",Util.GET_PHONE_MODEL()));
		params.add(new BasicNameValuePair("remark",remark));
		getData(url, params);
	}
	
	public void recordQuestionHit(Context context,String name) throws SocketNotConnectException, AbortRequestException{
		final String url="http://app.support-portal.example/Service2.asmx/RecordQuestionHit";
		List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("id",name));
		getData(url, params);
	}
	
	public void hitBBS(Context context) throws SocketNotConnectException, AbortRequestException{
        final String url="http://app.support-portal.example/Service2.asmx/HitBBS";

        List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("model", Util.GET_PHONE_MODEL()));
		params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
		params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
        getData(url, params);
        
    }

	public void hitJHW(Context context) throws SocketNotConnectException, AbortRequestException{
		final String url = "http://app.support-portal.example/Service2.asmx/HitJHW";

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("model", Util.GET_PHONE_MODEL()));
		params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
		params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
		getData(url, params);

	}
	
	public void hitAccLink(Context context,int ad) throws SocketNotConnectException, AbortRequestException{
		final String url="http://app.support-portal.example/Service2.asmx/HitAccLink";
		List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("id",ad+""));
		params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
		params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
		getData(url, params);
	}
	
	public void hitAccHot(Context context, int hotId) throws SocketNotConnectException, AbortRequestException{
        final String url="http://app.support-portal.example/Service2.asmx/HitAccHot";

        List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("id", hotId+""));
		params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
		params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
        getData(url, params);
        
    }
	
	public ModelForum getForum(Context context) throws SocketNotConnectException, AbortRequestException{
		String phoneModel=Util.GET_PHONE_MODEL();
		ModelForum model=null;
		try {
			final String url="http://app.support-portal.example/Service2.asmx/GetModelForum";
			List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("model",phoneModel));
			params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
			String data=getData(url, params);
			
			if(data==null||data.trim().equals("Socket is not connected")){
				throw new SocketNotConnectException();
			}
			
			else if(data.trim().equals("Connection already shutdown")){
				throw new AbortRequestException();
			}
			
			else if(data.trim().contains("timed out")){
				throw new SocketNotConnectException();
			}
			JSONObject jo= new JSONObject(data);
			int total=jo.getInt("totalCount");
			if(total>0){
				JSONArray jsonArray=new JSONArray(jo.getString("data"));
				int len=jsonArray.length();
				if(len>0){
					model=new ModelForum();
					JSONObject json = new JSONObject(jsonArray.getString(0));
					if (json.has("fi")) {
						long forumID=Long.parseLong(json.getString("fi"));
						model.setForumID(forumID);
					}
					if (json.has("fn")) {
						String forumName=json.getString("fn");
						model.setForumName(forumName);
					}
					if(json.has("pl")){
						String productLine = json.getString("pl");
						model.setProductLine(productLine);

					}
				}
			}
		} catch (JSONException e) {
			Log.e("JSONHelper", e.getLocalizedMessage(), e);
		}
		
		return model;
	}
	
	public List<ModelAccShop> getAccShopList(Context context) throws SocketNotConnectException, AbortRequestException{
		
		List<ModelAccShop> result=null;
		try {
			final String url="http://app.support-portal.example/Service2.asmx/GetAccShopList";
			List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();

			params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
			String data=getData(url, params);
			
			if(data==null||data.trim().equals("Socket is not connected")){
				throw new SocketNotConnectException();
			}
			
			else if(data.trim().equals("Connection already shutdown")){
				throw new AbortRequestException();
			}
			
			else if(data.trim().contains("timed out")){
				throw new SocketNotConnectException();
			}
			Log.e("data",data);
			JSONObject jo= new JSONObject(data);
			int total=jo.getInt("totalCount");
			if(total>0){
				JSONArray jsonArray=new JSONArray(jo.getString("data"));
				int len=jsonArray.length();
				if(len>0){
					result=new ArrayList<ModelAccShop>();
					for(int i=0;i<len;i++){
						JSONObject json = new JSONObject(jsonArray.getString(i));
						ModelAccShop item=new ModelAccShop();
						if (json.has("i")) {
							item.setId(json.getInt("i"));
						}
						if (json.has("n")) {
							item.setName(json.getString("n"));
						}
						if(json.has("l")){
							item.setLogo(json.getString("l"));
						}
						if(json.has("u")){
							item.setUrl(json.getString("u"));
						}
						
						result.add(item);
					}
				}
			}
		} catch (JSONException e) {
			Log.e("JSONHelper", e.getLocalizedMessage(), e);
		}
		
		return result;
	}
	
	public void hitAccShop(Context context,int id) throws SocketNotConnectException, AbortRequestException{
		final String url="http://app.support-portal.example/Service2.asmx/HitAccShop";
		List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("id",id+""));
		params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
		params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
		getData(url, params);
	}
	
	public void submitMessage(Context context, String title,String content,String name,String email,String phone,String msgId) throws SocketNotConnectException, AbortRequestException{
        final String url="http://app.support-portal.example/Service2.asmx/SubmitChatMsg";
        List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("title", title));
        params.add(new BasicNameValuePair("content", content));
        params.add(new BasicNameValuePair("name", name));
        params.add(new BasicNameValuePair("email", email));
        params.add(new BasicNameValuePair("phone", phone));
        params.add(new BasicNameValuePair("msgId", msgId));
        params.add(new BasicNameValuePair("model", Util.GET_PHONE_MODEL()));
		params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
		params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
        getData(url, params);
    }
	
	public int getChatMsgQueueId(Context context) throws SocketNotConnectException, AbortRequestException{
		int queueId=0;
		try {
			String url="http://app.support-portal.example/Service2.asmx/GetChatMsgQueueListByModel";
			List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("model",Util.GET_PHONE_MODEL()));
			params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
			String data=getData(url, params);
			if(data==null||data.trim().equals("Socket is not connected")){
				throw new SocketNotConnectException();
			}
			else if(data.trim().equals("Connection already shutdown")){
				throw new AbortRequestException();
			}
			else if(data.trim().contains("timed out")){
				throw new SocketNotConnectException();
			}
			Log.e("data",data);
			JSONObject jo= new JSONObject(data);
			if(jo.has("data")&&!jo.getString("data").equals("")){
				JSONArray jsonArray=new JSONArray(jo.getString("data"));
				int len=jsonArray.length();
				if(len>0){
					JSONObject json = new JSONObject(jsonArray.getString(0));
					
					if (json.has("queueId")) {
						queueId=json.getInt("queueId");
					}
				}
			}
		} catch (JSONException je) {
			Log.e("JSONHelper", je.getLocalizedMessage(), je);
		}
		
		return queueId;
	}
	
	
	public List<ModelGuide> getGuideList(Context context) throws SocketNotConnectException, AbortRequestException{
		prefs=PreferenceManager.getDefaultSharedPreferences(context);
		List<ModelGuide> result=null;
		try {

			final String url="http://app.support-portal.example/Service2.asmx/GetGuideList2";
			List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("model",Util.GET_PHONE_MODEL()));
			params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
			String data=getData(url, params);

			if(data==null||data.trim().equals("Socket is not connected")){
				throw new SocketNotConnectException();
			}

			else if(data.trim().equals("Connection already shutdown")){
				throw new AbortRequestException();
			}

			else if(data.trim().contains("timed out")){
				throw new SocketNotConnectException();
			}
			Log.e("data",data);
			JSONObject jo= new JSONObject(data);
			int total=jo.getInt("totalCount");
			if(total>0){
				JSONArray jsonArray=new JSONArray(jo.getString("data"));
				int len=jsonArray.length();
				if(len>0){
					result=new ArrayList<ModelGuide>();
					for(int i=0;i<len;i++){

						JSONObject json = new JSONObject(jsonArray.getString(i));
						ModelGuide item=new ModelGuide();
						if (json.has("id")) {
							item.setId(json.getInt("id"));
							// remember the id of the first guide in the list
							if(i==0)
								prefs.edit().putInt("guidID", json.getInt("id")).commit();
						}
						if (json.has("title")) {
							item.setTitle(json.getString("title"));
						}
						if(json.has("icon")){
							item.setIcon(json.getString("icon"));
						}
						if(json.has("keyword")){
							item.setKeyword(json.getString("keyword"));
						}

						result.add(item);
					}
				}
			}
		} catch (JSONException e) {
			Log.e("JSONHelper", e.getLocalizedMessage(), e);
		}

		return result;
	}

	public List<ModelGuidePic> getGuideContent(Context context,int id) throws SocketNotConnectException, AbortRequestException{

		List<ModelGuidePic> result=null;
		try {

			final String url="http://app.support-portal.example/Service2.asmx/GetGuideContent2";
			List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("id", Integer.toString(id)));
			params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
			String data=getData(url, params);

			if(data==null||data.trim().equals("Socket is not connected")){
				throw new SocketNotConnectException();
			}

			else if(data.trim().equals("Connection already shutdown")){
				throw new AbortRequestException();
			}

			else if(data.trim().contains("timed out")){
				throw new SocketNotConnectException();
			}
			Log.e("data",data);
			JSONObject jo= new JSONObject(data);
			int total=jo.getInt("totalCount");
			if(total>0){
				JSONArray jsonArray=new JSONArray(jo.getString("data"));
				int len=jsonArray.length();
				if(len>0){
					result=new ArrayList<ModelGuidePic>();
					for(int i=0;i<len;i++){

						JSONObject json = new JSONObject(jsonArray.getString(i));
						ModelGuidePic item=new ModelGuidePic();
						if (json.has("seq")) {
							item.setSeq(json.getInt("seq"));
						}
						if(json.has("pic")){
							item.setPic(json.getString("pic"));
						}

						result.add(item);
					}
				}
			}
		} catch (JSONException e) {
			Log.e("JSONHelper", e.getLocalizedMessage(), e);
		}

		return result;
	}
	
	public ModelVideoList getVideoList(Context context) throws SocketNotConnectException{
		
		ModelVideoList result=new ModelVideoList();
		try {
			String url="http://app.support-portal.example/Service2.asmx/GetVideoList";
			List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("model",Util.GET_PHONE_MODEL()));
			params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
			String data=getData(url, params);
			if(data==null||data.trim().equals("Socket is not connected")||data.trim().contains("timed out")){
				throw new SocketNotConnectException();
			}
			JSONObject jo= new JSONObject(data);
			if(jo.has("totalCount")){
				result.setTotalSize(jo.getInt("totalCount"));
			}
			
			if(jo.has("data")&&!jo.getString("data").equals("")){
				JSONArray jsonArray=new JSONArray(jo.getString("data"));
				int len=jsonArray.length();
				
				if(len>0){
					List<ModelVideo> list=new ArrayList<ModelVideo>();
					int currentSize=0;
					for(int i=0;i<len;i++){
						JSONObject json = new JSONObject(jsonArray.getString(i));
						ModelVideo item=new ModelVideo();
						
						if(json.has("id")){
							int id=json.getInt("id");
							item.setId(id);
							if(id>result.getCurrentMaxID())
								result.setCurrentMaxID(id);
						}
						if(json.has("title")){
							item.setTitle(json.getString("title"));
							currentSize++;
						}
						if(json.has("type")){
							item.setSrcType(json.getString("type"));
						}
						if(json.has("image")){
							item.setImage(json.getString("image"));
						}
						if(json.has("intro")){
							item.setIntro(json.getString("intro"));
						}
						if(json.has("url")){
							item.setUrl(json.getString("url"));
						}
						list.add(item);
					}
					result.setList(list);
					result.setCurrentSize(currentSize);

				}
			}
		} catch (JSONException je) {
			Log.e("JSONHelper", je.getLocalizedMessage(), je);
		}
		
		return result;
	}
	
	public List<ModelVideo> getVideoByIds(Context context,String ids) throws SocketNotConnectException{
		List<ModelVideo> result=null;
		try {
			String url="http://app.support-portal.example/Service2.asmx/GetVideoListByIds";
			List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();

			params.add(new BasicNameValuePair("ids",ids));
			params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
			String data=getData(url, params);
			if(data==null||data.trim().equals("Socket is not connected")||data.trim().contains("timed out")){
				throw new SocketNotConnectException();
			}
			
			JSONObject jo= new JSONObject(data);
			if(jo.has("data")&&!jo.getString("data").equals("")){
				JSONArray jsonArray=new JSONArray(jo.getString("data"));
				int len=jsonArray.length();
				
				if(len>0){
					result=new ArrayList<ModelVideo>();
					for(int i=0;i<len;i++){
						JSONObject json = new JSONObject(jsonArray.getString(i));
						ModelVideo item=new ModelVideo();
						
						if(json.has("i")){
							item.setId(json.getInt("i"));
						}
						if(json.has("title")){
							item.setTitle(json.getString("title"));
						}
						if(json.has("type")){
							item.setSrcType(json.getString("type"));
						}
						if(json.has("image")){
							item.setImage(json.getString("image"));
						}
						if(json.has("intro")){
							item.setIntro(json.getString("intro"));
						}
						if(json.has("url")){
							item.setUrl(json.getString("url"));
						}
						result.add(item);
					}
					
				}
			}
		} catch (JSONException e) {
			Log.e("JSONHelper", e.getLocalizedMessage(), e);
		}
		
		return result;
	}
	
	public void watchVideo(Context context,int videoId) throws SocketNotConnectException, AbortRequestException{
		final String url="http://app.support-portal.example/Service2.asmx/WatchVideo";
		List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("id",videoId+""));
		params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
		params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
		getData(url, params);
	}
	
	public void submitVideoComment(Context context, String text, int videoId) throws SocketNotConnectException, AbortRequestException{
		String url="http://app.support-portal.example/Service2.asmx/CommentVideo";
		List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();

		params.add(new BasicNameValuePair("isHelpful",text));
		params.add(new BasicNameValuePair("model",Util.GET_PHONE_MODEL()));
		params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
		params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
		params.add(new BasicNameValuePair("videoId", videoId+""));
		getData(url, params);
	}
	
	public void updatePushTicket(Context context, String ticket,String expire,String phoneNumber) throws SocketNotConnectException, AbortRequestException{
		String url="http://app.support-portal.example/Service2.asmx/UpdatePushTicket";
		List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();

		params.add(new BasicNameValuePair("model", Util.GET_PHONE_MODEL()));
		params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
		params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
		params.add(new BasicNameValuePair("ticket",ticket));
		params.add(new BasicNameValuePair("expire",expire));

		params.add(new BasicNameValuePair("phoneNumber",phoneNumber));
		
		getData(url, params);
	}
	
	public void updatePushTicketV3(Context context, String ticket,String expire,String phoneNumber) throws SocketNotConnectException, AbortRequestException{
		String url="http://app.support-portal.example/Service2.asmx/UpdateNewPushTicketV3";
		List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();

		params.add(new BasicNameValuePair("model", Util.GET_PHONE_MODEL()));
		params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
		params.add(new BasicNameValuePair("ticket",ticket));
		params.add(new BasicNameValuePair("expire",expire));
		
		params.add(new BasicNameValuePair("versionCode", Util.getVersionCode(context)+""));
		
		getData(url, params);
	}
}
