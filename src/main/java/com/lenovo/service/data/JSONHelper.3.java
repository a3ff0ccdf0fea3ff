package com.lenovo.service.data;

import android.content.Context;
import android.util.Log;

import com.lenovo.service.exception.AbortRequestException;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelAccHot;
import com.lenovo.service.model.ModelAccType;
import com.lenovo.service.model.ModelAnnounce;
import com.lenovo.service.model.ModelAnnounceList;
import com.lenovo.service.model.ModelApkVersion;
import com.lenovo.service.model.ModelFirmwareVersion;
import com.lenovo.service.model.ModelServicePolicy;
import com.lenovo.service.model.ModelStation;
import java.util.ArrayList;
import java.util.List;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper {
	private HttpPost request;
	
	public List<ModelStation> getPromotionStationInfo(Context context,String province,String city) throws SocketNotConnectException, AbortRequestException{
		List<ModelStation> list = null;
		try{
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("province",province));
			params.add(new BasicNameValuePair("city",city));
			params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
			String jsonData = getData("http://app.service-center.example/Service2.asmx/GetStationWithCoupon",params);
			if(jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out")){//连接超时
				throw new SocketNotConnectException();
			}else if(jsonData.trim().equals("Connection already shutdown")){//Socket被主动关闭
				throw new AbortRequestException();
			}
			JSONObject jo = new JSONObject(jsonData);
			if(jo.getInt("totalCount") > 0){
				JSONArray ja = new JSONArray(jo.getString("data"));
				int len = ja.length();
				if(len > 0){
					list = new ArrayList<ModelStation>();
					for(int i = 0;i < len;i++){
						JSONObject item = new JSONObject(ja.getString(i));
						ModelStation station = new ModelStation();
						if(item.has("p")){
							station.setProvince(item.getString("p"));				
						}
						if(item.has("c")){
							station.setCity(item.getString("c"));				
						}
						if(item.has("n")){
							station.setFullName(item.getString("n"));				
						}
						if(item.has("a")){
							station.setAddress(item.getString("a"));				
						}
						if(item.has("t")){
							station.setTel(item.getString("t"));				
						}
						if(item.has("l")){
							station.setSerLevel(item.getString("l"));				
						}
						if(item.has("la")){
							station.setLatitude(item.getString("la"));				
						}
						if(item.has("lo")){
							station.setLongtitude(item.getString("lo"));				
						}	
						if(item.has("bla")){
							station.setBDlatitude(item.getString("bla"));				
						}	
						if(item.has("blo")){
							station.setBDlongtitude(item.getString("blo"));				
						}	
						if(item.has("wt")){
							station.setWorkingTime(item.getString("wt"));				
						}	
						if(item.has("rc")){
							if(item.getInt("rc") == 1){
								station.setRecommend(true);			
							}else{
								station.setRecommend(false);		
							}
						}
						list.add(station);
					}	
				}
			}			
		}catch(JSONException e){
			Log.e("JSONHelper", e.getLocalizedMessage(),e);
		}
		return list;
	}
	
	public ModelServicePolicy getServicePolicy(Context context) throws SocketNotConnectException, AbortRequestException{
		String phoneModel = Util.GET_PHONE_MODEL();
		ModelServicePolicy sp = null;
		try{
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("phoneModel",phoneModel));
			params.add(new BasicNameValuePair("imei",Util.getIMEI(context)));
			params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
			String jsonData = getData("http://app.service-center.example/Service2.asmx/GetServicePolicyJSONByModel",params);
			if(jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out")){//连接超时
				throw new SocketNotConnectException();
			}else if(jsonData.trim().equals("Connection already shutdown")){//Socket被主动关闭
				throw new AbortRequestException();
			}
			JSONObject jo = new JSONObject(jsonData);
			if(jo.getInt("totalCount") > 0){
				JSONArray ja = new JSONArray(jo.getString("data"));
				int len = ja.length();
				if(len > 0){
					sp = new ModelServicePolicy();
					JSONObject item = new JSONObject(ja.getString(0));
					if(item.has("i")){
						int id = item.getInt("i");
						sp.setId(id);
					}
					if(item.has("t")){
						String title = item.getString("t");
						sp.setTitle(title);
					}
					if(item.has("c")){
						String content = item.getString("c");
						sp.setContent(content);
					}
				}
			}			
		}catch(JSONException e){
			Log.e("JSONHelper", e.getLocalizedMessage(),e);
		}
		return sp;
	}
	
	public List<ModelAccType> getAccTypeList(Context context) throws SocketNotConnectException, AbortRequestException{
		List<ModelAccType> list = null;
		try{
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
			String jsonData = getData("http://app.service-center.example/Service2.asmx/GetAccTypeListJSON",params);
			if(jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out")){//连接超时
				throw new SocketNotConnectException();
			}else if(jsonData.trim().equals("Connection already shutdown")){//Socket被主动关闭
				throw new AbortRequestException();
			}
			Log.e("data",jsonData);
			JSONObject jo = new JSONObject(jsonData);
			if(jo.has("data") && !jo.getString("data").equals("")){
				JSONArray ja = new JSONArray(jo.getString("data"));
				int len = ja.length();
				if(len > 0){
					list = new ArrayList<ModelAccType>();
					for(int i = 0;i < len;i++){
						JSONObject item = new JSONObject(ja.getString(i));
						ModelAccType type = new ModelAccType();
						if(item.has("i")){
							type.setId(item.getInt("i"));				
						}
						if(item.has("n")){
							type.setName(item.getString("n"));				
						}
						if(item.has("img")){
							type.setImage(item.getString("img"));				
						}
						list.add(type);
					}
				}
			}			
		}catch(JSONException e){
			Log.e("JSONHelper", e.getLocalizedMessage(),e);
		}
		return list;
	}
	
	public List<ModelAccHot> getAccHotList(Context context) throws SocketNotConnectException, AbortRequestException{
		List<ModelAccHot> list = null;
		try{
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
			String jsonData = getData("http://app.service-center.example/Service2.asmx/GetAccHotListJSON2",params);
			if(jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out")){//连接超时
				throw new SocketNotConnectException();
			}else if(jsonData.trim().equals("Connection already shutdown")){//Socket被主动关闭
				throw new AbortRequestException();
			}
			Log.e("data",jsonData);
			JSONObject jo = new JSONObject(jsonData);
			if(jo.has("data") && !jo.getString("data").equals("")){
				JSONArray ja = new JSONArray(jo.getString("data"));
				int len = ja.length();
				if(len > 0){
					list = new ArrayList<ModelAccHot>();
					for(int i = 0;i < len;i++){
						JSONObject item = new JSONObject(ja.getString(i));
						ModelAccHot hot = new ModelAccHot();
						if(item.has("id")){
							hot.setId(item.getInt("id"));				
						}
						if(item.has("title")){
							hot.setTitle(item.getString("title"));				
						}
						if(item.has("pic")){
							hot.setImage(item.getString("pic"));				
						}
						if(item.has("url")){
							hot.setUrl(item.getString("url"));				
						}
						
						if(item.has("type")){
							hot.setType(item.getInt("type"));			
						}
						
						if(item.has("des")){
							hot.setDes(item.getString("des"));			
						}
						
						
						list.add(hot);
					}
				}
			}			
		}catch(JSONException e){
			Log.e("JSONHelper", e.getLocalizedMessage(),e);
		}
		return list;
	}
	
	public List<ModelAccHot> getAccHotListJSON2ForTest(Context context) throws SocketNotConnectException, AbortRequestException{
		List<ModelAccHot> list = null;
		try{
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
			String jsonData = getData("http://app.service-center.example/Service2.asmx/GetAccHotListJSON2ForTest",params);
			if(jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out")){//连接超时
				throw new SocketNotConnectException();
			}else if(jsonData.trim().equals("Connection already shutdown")){//Socket被主动关闭
				throw new AbortRequestException();
			}
			Log.e("data",jsonData);
			JSONObject jo = new JSONObject(jsonData);
			if(jo.has("data") && !jo.getString("data").equals("")){
				JSONArray ja = new JSONArray(jo.getString("data"));
				int len = ja.length();
				if(len > 0){
					list = new ArrayList<ModelAccHot>();
					for(int i = 0;i < len;i++){
						JSONObject item = new JSONObject(ja.getString(i));
						ModelAccHot hot = new ModelAccHot();
						if(item.has("id")){
							hot.setId(item.getInt("id"));				
						}
						if(item.has("title")){
							hot.setTitle(item.getString("title"));				
						}
						if(item.has("pic")){
							hot.setImage(item.getString("pic"));				
						}
						if(item.has("url")){
							hot.setUrl(item.getString("url"));				
						}
						
						if(item.has("type")){
							hot.setType(item.getInt("type"));			
						}
						
						if(item.has("des")){
							hot.setDes(item.getString("des"));			
						}
						list.add(hot);
					}
				}
			}			
		}catch(JSONException e){
			Log.e("JSONHelper", e.getLocalizedMessage(),e);
		}
		return list;
	}
	
	
	public ModelFirmwareVersion getFirmwareVersion(Context context,boolean isForSoftwareTest) throws SocketNotConnectException, AbortRequestException{
		ModelFirmwareVersion fv = null;
		try{
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("version",Util.GET_FIRMWARE_VERSION()));
			params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
			String jsonData = getData("http://app.service-center.example/Service2.asmx/GetFirmwareVersionJSON",params);
			if(jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out")){//连接超时
				throw new SocketNotConnectException();
			}else if(jsonData.trim().equals("Connection already shutdown")){//Socket被主动关闭
				throw new AbortRequestException();
			}
			JSONObject jo = new JSONObject(jsonData);
			if(jo.getInt("totalCount") > 0){
				JSONArray ja = new JSONArray(jo.getString("data"));
				int len = ja.length();
				if(len > 0){
					fv = new ModelFirmwareVersion();
					JSONObject item = new JSONObject(ja.getString(0));
					fv.setModel(item.getString("m"));
					if(item.has("v")){
						fv.setVersion(item.getString("v"));
					}
					if(item.has("d")){
						fv.setDescription(item.getString("d"));						
					}
					if(item.has("dt")){
						fv.setReleaseDate(item.getString("dt"));						
					}
				}
			}			
		}catch(JSONException e){
			Log.e("JSONHelper", e.getLocalizedMessage(),e);
		}
		return fv;
	}
	public void abortRequest(){
		if(request != null)
			request.abort();
	}
	public ModelApkVersion getApkVersion(Context context) throws SocketNotConnectException, AbortRequestException{
		ModelApkVersion apk = null;
		try{
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("model",Util.GET_PHONE_MODEL()));
			params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
			String jsonData = getData("http://app.service-center.example/Service2.asmx/GetApkVersionJSONByModel",params);
			if(jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out")){//连接超时
				throw new SocketNotConnectException();
			}else if(jsonData != null && jsonData.trim().equals("Connection already shutdown")){//Socket被主动关闭
				throw new AbortRequestException();
			}
			JSONObject jo = new JSONObject(jsonData);
			if(jo.getInt("totalCount") > 0){
				JSONArray ja = new JSONArray(jo.getString("data"));
				int len = ja.length();
				if(len > 0){
					apk = new ModelApkVersion();
					JSONObject item = new JSONObject(ja.getString(0));
					if(item.has("c")){
						int version = item.getInt("c");
						apk.setVersionCode(version);
					}
					if(item.has("vn")){
						String versionName = item.getString("vn");
						apk.setVersionName(versionName);
					}
					if(item.has("fs")){
						String fileSize = item.getString("fs");
						apk.setFileSize(fileSize);
					}
					if(item.has("n")){
						String name = item.getString("n");
						apk.setLink("http://app.service-center.example/apk/" + name);
					}
					if(item.has("r")){
						String remark = item.getString("r");
						apk.setMsg(remark);
					}
				}
			}			
		}catch(JSONException e){
			Log.e("JSONHelper", e.getLocalizedMessage(),e);
		}
		return apk;
	}
	public ModelAnnounceList getAnnounceList(Context context) throws SocketNotConnectException{		
		ModelAnnounceList result = new ModelAnnounceList();
		try{
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("model",Util.GET_PHONE_MODEL()));
			params.add(new BasicNameValuePair("imei",Util.getIMEI(context)));
			if(Util.getPublishChannel(context).equals("km")){
				params.add(new BasicNameValuePair("imsi",Util.getVersionCode(context) + "_km"));
			}else{
				params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
			}
			String jsonData = getData("http://app.service-center.example/Service2.asmx/GetAnnounceListJSONByModel",params);			
			if(jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out")){//连接超时
				throw new SocketNotConnectException();
			}
			JSONObject jo = new JSONObject(jsonData);
			if(jo.has("totalCount")){
				result.setTotalSize(jo.getInt("totalCount"));
			}
			if(jo.has("data") && !jo.getString("data").equals("")){
				JSONArray ja = new JSONArray(jo.getString("data"));
				int len = ja.length();
				if(len > 0){
					List<ModelAnnounce> list = new ArrayList<ModelAnnounce>();
					int currentSize = 0;
					for(int i = 0;i < len;i++){
						JSONObject item = new JSONObject(ja.getString(i));
						ModelAnnounce announce = new ModelAnnounce();
						if(item.has("i")){
							int id = item.getInt("i");
							announce.setId(id);
							if(id > result.getCurrentMaxID())
								result.setCurrentMaxID(id);
						}
						if(item.has("tt")){
							announce.setTitle(item.getString("tt"));	
							currentSize++;
						}
						if(item.has("ty")){
							announce.setType(item.getString("ty"));		
						}
						if(item.has("tm")){
							announce.setTime(item.getString("tm"));		
						}
						list.add(announce);
					}
					result.setAnnounceList(list);	
					result.setCurrentSize(currentSize);
				}
			}	
		}catch(JSONException je){
			Log.e("JSONHelper", je.getLocalizedMessage(),je);
		}
		return result;
	}
	
	public ModelAnnounceList getRelatedAnnounceList(Context context,int announceID) throws SocketNotConnectException{		
		ModelAnnounceList result = new ModelAnnounceList();
		try{
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("model",Util.GET_PHONE_MODEL()));
			params.add(new BasicNameValuePair("id",Integer.toString(announceID)));			
			params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
			String jsonData = getData("http://app.service-center.example/Service2.asmx/GetRelatedAnnounceList",params);			
			if(jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out")){//连接超时
				throw new SocketNotConnectException();
			}
			JSONObject jo = new JSONObject(jsonData);
			if(jo.has("totalCount")){
				result.setTotalSize(jo.getInt("totalCount"));
			}
			if(jo.has("data") && !jo.getString("data").equals("")){
				JSONArray ja = new JSONArray(jo.getString("data"));
				int len = ja.length();
				if(len > 0){
					List<ModelAnnounce> list = new ArrayList<ModelAnnounce>();
					int currentSize = 0;
					for(int i = 0;i < len;i++){
						JSONObject item = new JSONObject(ja.getString(i));
						ModelAnnounce announce = new ModelAnnounce();
						if(item.has("i")){
							int id = item.getInt("i");
							announce.setId(id);
							if(id > result.getCurrentMaxID())
								result.setCurrentMaxID(id);
						}
						if(item.has("tt")){
							announce.setTitle(item.getString("tt"));	
							currentSize++;
						}
						if(item.has("ty")){
							announce.setType(item.getString("ty"));		
						}
						if(item.has("tm")){
							announce.setTime(item.getString("tm"));		
						}
						list.add(announce);
						// at most two related announcements are kept
						if(i == 1)
							break;
					}
					result.setAnnounceList(list);	
					result.setCurrentSize(currentSize);
				}
			}	
		}catch(JSONException je){
			Log.e("JSONHelper", je.getLocalizedMessage(),je);
		}
		return result;
	}
	
	public ModelAnnounceList getAnnounceListByType(Context context,String type) throws SocketNotConnectException{		
		ModelAnnounceList result = new ModelAnnounceList();
		try{
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("model",Util.GET_PHONE_MODEL()));
			params.add(new BasicNameValuePair("type",type));	
			params.add(new BasicNameValuePair("imei",Util.getIMEI(context)));
			params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
			String jsonData = getData("http://app.service-center.example/Service2.asmx/GetAnnounceListByType",params);			
			if(jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out")){//连接超时
				throw new SocketNotConnectException();
			}
			JSONObject jo = new JSONObject(jsonData);
			if(jo.has("totalCount")){
				result.setTotalSize(jo.getInt("totalCount"));
			}
			if(jo.has("data") && !jo.getString("data").equals("")){
				JSONArray ja = new JSONArray(jo.getString("data"));
				int len = ja.length();
				if(len > 0){
					List<ModelAnnounce> list = new ArrayList<ModelAnnounce>();
					int currentSize = 0;
					for(int i = 0;i < len;i++){
						JSONObject item = new JSONObject(ja.getString(i));
						ModelAnnounce announce = new ModelAnnounce();
						if(item.has("i")){
							int id = item.getInt("i");
							announce.setId(id);						
							if(id > result.getCurrentMaxID())
								result.setCurrentMaxID(id);
						}
						if(item.has("tt")){
							announce.setTitle(item.getString("tt"));		
							currentSize++;
						}
						if(item.has("ty")){
							announce.setType(item.getString("ty"));		
						}
						if(item.has("tm")){
							announce.setTime(item.getString("tm"));		
						}
						list.add(announce);
					}
					result.setAnnounceList(list);	
					result.setCurrentSize(currentSize);
				}
			}	
		}catch(JSONException je){
			Log.e("JSONHelper", je.getLocalizedMessage(),je);
		}
		return result;
	}
	
}
