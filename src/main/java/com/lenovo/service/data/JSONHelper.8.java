package com.lenovo.service.data;

import android.content.Context;
import android.util.Log;

import com.lenovo.service.exception.AbortRequestException;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelAd;
import com.lenovo.service.model.ModelApkVersion;
import com.lenovo.service.model.ModelAward;
import com.lenovo.service.model.ModelChargePrice;
import com.lenovo.service.model.ModelEvaluation;
import com.lenovo.service.model.ModelHomePageData;
import com.lenovo.service.model.ModelHomePageData3;
import com.lenovo.service.model.ModelLeMei;
import com.lenovo.service.model.ModelRecommendApp;
import com.lenovo.service.model.ModelWXPay;
import java.util.ArrayList;
import java.util.List;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper {

	/**
	 * 获取首页数据
	 * @param announceReadId：app已读的公告最大id
	 */
	public ModelHomePageData getHomePageData(Context context, String announceReadId)
			throws SocketNotConnectException {
		ModelHomePageData homePageData = null;
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("announceReadId", announceReadId));
			params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("model", Util.GET_PHONE_MODEL()));
			params.add(new BasicNameValuePair("appVersionCode", Integer.toString(Util.getVersionCode(context))));
			params.add(new BasicNameValuePair("isCountByUmeng", Util.isBackgroundDataAllowed(context.getContentResolver()) ? "1" : "0"));

			String data = getData("http://app.helpdesk.example/Service2.asmx/GetHomePageData", params);
			if (data == null || data.trim().equals("Socket is not connected") || data.trim().contains("timed out")) {
				throw new SocketNotConnectException();
			}

			homePageData = new ModelHomePageData();
			JSONObject jo = new JSONObject(data);
			if (jo.has("newAnnounceNumber")) {
				homePageData.setNewAnnounceNumber(jo.getInt("newAnnounceNumber"));
			}
			if (jo.has("newPushNumber")) {
				homePageData.setNewPushNumber(jo.getInt("newPushNumber"));
			}
			if (jo.has("apk")) {
				JSONArray jaApk = new JSONArray(jo.getString("apk"));
				// 最新的apk版本
				JSONObject joApk = new JSONObject(jaApk.getString(0));
				ModelApkVersion apk = new ModelApkVersion();
				if (joApk.has("versionCode")) {
					apk.setVersionCode(joApk.getInt("versionCode"));
				}
				if (joApk.has("versionName")) {
					apk.setVersionName(joApk.getString("versionName"));
				}
				if (joApk.has("fileSize")) {
					apk.setFileSize(joApk.getString("fileSize"));
				}
				if (joApk.has("fileName")) {
					apk.setLink("http://app.helpdesk.example/apk/" + joApk.getString("fileName"));
				}
				if (joApk.has("remark")) {
					apk.setMsg(joApk.getString("remark").replace("\\n", "\n"));
				}
				homePageData.setLastestApkVersion(apk);
			}
			if (jo.has("recommendApp")) {
				JSONArray jaRecApp = new JSONArray(jo.getString("recommendApp"));
				int recAppNum = jaRecApp.length();
				if (recAppNum >= 2) {
					// 推荐app 位置1
					JSONObject joRecApp1 = new JSONObject(jaRecApp.getString(0));
					ModelRecommendApp recommendApp1 = new ModelRecommendApp();
					if (joRecApp1.has("id")) {
						recommendApp1.setId(joRecApp1.getInt("id"));
					}
					if (joRecApp1.has("title")) {
						recommendApp1.setTitle(joRecApp1.getString("title"));
					}
					if (joRecApp1.has("simage")) {
						recommendApp1.setImage(joRecApp1.getString("simage"));
					}
					homePageData.setRecommendApp1(recommendApp1);
					// 推荐app 位置2
					JSONObject joRecApp2 = new JSONObject(jaRecApp.getString(1));
					ModelRecommendApp recommendApp2 = new ModelRecommendApp();
					if (joRecApp2.has("id")) {
						recommendApp2.setId(joRecApp2.getInt("id"));
					}
					if (joRecApp2.has("title")) {
						recommendApp2.setTitle(joRecApp2.getString("title"));
					}
					if (joRecApp2.has("simage")) {
						recommendApp2.setImage(joRecApp2.getString("simage"));
					}
					homePageData.setRecommendApp2(recommendApp2);
				}
			}
			if (jo.has("evaluation")) {
				JSONArray jaEva = new JSONArray(jo.getString("evaluation"));
				int evaNum = jaEva.length();
				if (evaNum >= 2) {
					// 评测位置1
					JSONObject joEva1 = new JSONObject(jaEva.getString(0));
					ModelEvaluation eva1 = new ModelEvaluation();
					if (joEva1.has("id")) {
						eva1.setId(joEva1.getInt("id"));
					}
					if (joEva1.has("title")) {
						eva1.setTitle(joEva1.getString("title"));
					}
					if (joEva1.has("image")) {
						eva1.setImage(joEva1.getString("image"));
					}
					if (joEva1.has("link")) {
						eva1.setUrl(joEva1.getString("link"));
					}
					homePageData.setEvaluation1(eva1);
					// 评测位置2
					JSONObject joEva2 = new JSONObject(jaEva.getString(1));
					ModelEvaluation eva2 = new ModelEvaluation();
					if (joEva2.has("id")) {
						eva2.setId(joEva2.getInt("id"));
					}
					if (joEva2.has("title")) {
						eva2.setTitle(joEva2.getString("title"));
					}
					if (joEva2.has("image")) {
						eva2.setImage(joEva2.getString("image"));
					}
					if (joEva2.has("link")) {
						eva2.setUrl(joEva2.getString("link"));
					}
					homePageData.setEvaluation2(eva2);
				}
			}
			if (jo.has("ad")) {
				JSONArray jaAd = new JSONArray(jo.getString("ad"));
				int adNum = jaAd.length();
				if (adNum > 0) {
					List<ModelAd> adList = new ArrayList<ModelAd>();
					for (int i = 0; i < adNum; i++) {
						JSONObject joAd = new JSONObject(jaAd.getString(i));
						ModelAd ad = new ModelAd();
						if (joAd.has("id")) {
							ad.setId(joAd.getInt("id"));
						}
						if (joAd.has("title")) {
							ad.setTitle(joAd.getString("title"));
						}
						if (joAd.has("image")) {
							ad.setImage(joAd.getString("image"));
						}
						if (joAd.has("url")) {
							ad.setUrl(joAd.getString("url"));
						}
						if (joAd.has("expire")) {
							ad.setExpireTime(joAd.getString("expire"));
						}
						if (joAd.has("type")) {
							ad.setType(joAd.getInt("type"));
						}
						if (joAd.has("des")) {
							ad.setDes(joAd.getString("des"));
						}
						if (joAd.has("urlOpenType")) {
							ad.setUrlOpenType(joAd.getInt("urlOpenType"));
						}
						adList.add(ad);
					}
					homePageData.setAdList(adList);
				}
			}
		} catch (JSONException je) {
			Log.e("JSONHelper", je.getLocalizedMessage(), je);
		}

		return homePageData;
	}

	public ModelHomePageData3 getHomePageDataV3(Context context, String pushReadID)
			throws SocketNotConnectException {
		ModelHomePageData3 homePageData = null;
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("pushReadID", pushReadID));
			params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("model", Util.GET_PHONE_MODEL()));
			params.add(new BasicNameValuePair("appVersionCode", Integer.toString(Util.getVersionCode(context))));
			params.add(new BasicNameValuePair("isCountByUmeng", Util.isBackgroundDataAllowed(context.getContentResolver()) ? "1" : "0"));
			String data = getData("http://app.helpdesk.example/Service2.asmx/GetHomePageDataV3", params);
			if (data == null || data.trim().equals("Socket is not connected") || data.trim().contains("timed out")) {
				throw new SocketNotConnectException();
			}

			homePageData = new ModelHomePageData3();
			JSONObject jo = new JSONObject(data);
			if (jo.has("newGuideNumber")) {
				homePageData.setNewGuideNumber(jo.getInt("newGuideNumber"));
			}
			if (jo.has("newPushNumber")) {
				homePageData.setNewPushNumber(jo.getInt("newPushNumber"));
			}
			if (jo.has("apk")) {
				JSONArray jaApk = new JSONArray(jo.getString("apk"));
				// 最新的apk版本
				JSONObject joApk = new JSONObject(jaApk.getString(0));
				ModelApkVersion apk = new ModelApkVersion();
				if (joApk.has("versionCode")) {
					apk.setVersionCode(joApk.getInt("versionCode"));
				}
				if (joApk.has("versionName")) {
					apk.setVersionName(joApk.getString("versionName"));
				}
				if (joApk.has("fileSize")) {
					apk.setFileSize(joApk.getString("fileSize"));
				}
				if (joApk.has("fileName")) {
					apk.setLink("http://app.helpdesk.example/apk/" + joApk.getString("fileName"));
				}
				if (joApk.has("remark")) {
					apk.setMsg(joApk.getString("remark").replace("\\n", "\n"));
				}
				homePageData.setLastestApkVersion(apk);
			}
			if (jo.has("ad")) {
				JSONArray jaAd = new JSONArray(jo.getString("ad"));
				int adNum = jaAd.length();
				if (adNum > 0) {
					List<ModelAd> adList = new ArrayList<ModelAd>();
					for (int i = 0; i < adNum; i++) {
						JSONObject joAd = new JSONObject(jaAd.getString(i));
						ModelAd ad = new ModelAd();
						if (joAd.has("id")) {
							ad.setId(joAd.getInt("id"));
						}
						if (joAd.has("title")) {
							ad.setTitle(joAd.getString("title"));
						}
						if (joAd.has("image")) {
							ad.setImage(joAd.getString("image"));
						}
						if (joAd.has("url")) {
							ad.setUrl(joAd.getString("url"));
						}
						if (joAd.has("expire")) {
							ad.setExpireTime(joAd.getString("expire"));
						}
						if (joAd.has("type")) {
							ad.setType(joAd.getInt("type"));
						}
						if (joAd.has("des")) {
							ad.setDes(joAd.getString("des"));
						}
						if (joAd.has("urlOpenType")) {
							ad.setUrlOpenType(joAd.getInt("urlOpenType"));
						}
						adList.add(ad);
					}
					homePageData.setAdList(adList);
				}
			}
			if (jo.has("leimei")) {
				JSONArray jaleMei = new JSONArray(jo.getString("leimei"));
				if (jaleMei.length() != 0) {
					JSONObject jaleMei2 = new JSONObject(jaleMei.getString(0));
					ModelLeMei leMei = new ModelLeMei();
					if (jaleMei2.has("id")) {
						leMei.setId(jaleMei2.getInt("id"));
					}
					if (jaleMei2.has("image")) {
						leMei.setImage(jaleMei2.getString("image"));
					}
					if (jaleMei2.has("greeting")) {
						leMei.setGreeting(jaleMei2.getString("greeting"));
					}
					if (jaleMei2.has("start")) {
						leMei.setStart(jaleMei2.getString("start"));
					}
					if (jaleMei2.has("expire")) {
						leMei.setExpire(jaleMei2.getString("expire"));
					}
					homePageData.setLeMei(leMei);
				}
			}
		} catch (JSONException je) {
			Log.e("JSONHelper", je.getLocalizedMessage(), je);
		}

		return homePageData;
	}

	/**
	 * 获取激活服务信息
	 */
	public String getActivateMsg(Context context) throws SocketNotConnectException, AbortRequestException {
		String msg = "未查询到激活记录，如果是双卡机型，请通过激活查询页面再次核实!";
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("imei", Util.getIMEI(context)));
			params.add(new BasicNameValuePair("version", new StringBuilder()
					.append(Util.getVersionCode(context)).toString()));

			String data = getData("http://app.helpdesk.example/Service2.asmx/IsActivate", params);
			if (data == null || data.trim().equals("Socket is not connected") || data.trim().contains("timed out")) {
				throw new SocketNotConnectException();
			}
			if (data.trim().equals("Connection already shutdown")) {
				throw new AbortRequestException();
			}

			JSONObject jo = new JSONObject(data);
			if (jo.has("success") && jo.getBoolean("success")) {
				msg = "已安装激活渠道专用版本！";
			}
			if (jo.has("error")) {
				msg += "\n\n" + jo.getString("error");
			}
		} catch (JSONException je) {
			Log.e("JSONHelper", je.getLocalizedMessage(), je);
		}

		return msg;
	}

	/**
	 * 获取可选的充值金额和支付金额
	 */
	public List<ModelChargePrice> getChargePriceList(Context context) throws SocketNotConnectException, AbortRequestException {
		List<ModelChargePrice> priceList = null;
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("model", Util.GET_PHONE_MODEL()));

			String data = getData("http://app.helpdesk.example/Service2.asmx/GetChargePrice", params);
			if (data == null || data.trim().equals("Socket is not connected") || data.trim().contains("timed out")) {
				throw new SocketNotConnectException();
			}
			if (data.trim().equals("Connection already shutdown")) {
				throw new AbortRequestException();
			}

			JSONObject jo = new JSONObject(data);
			if (jo.getInt("totalCount") > 0) {
				JSONArray jaData = new JSONArray(jo.getString("data"));
				int dataNum = jaData.length();
				if(dataNum > 0) {
					priceList = new ArrayList<ModelChargePrice>();
					for(int i=0; i<dataNum; i++) {
						JSONObject jo2 = new JSONObject(jaData.getString(i));
						ModelChargePrice price = new ModelChargePrice();
						if(jo2.has("money")) {
							price.setMoney(jo2.getString("money"));
						}
						if(jo2.has("price")) {
							price.setPrice(jo2.getString("price"));
						}
						priceList.add(price);
					}
				}
			}
		} catch (JSONException je) {
			Log.e("JSONHelper", je.getLocalizedMessage(), je);
		}

		return priceList;
	}

	/**
	 * 获取微信支付信息
	 */
	public ModelWXPay getWXPrepayInfo(Context context, String chargeFee, String payFee, String description) throws SocketNotConnectException, AbortRequestException {
		ModelWXPay wxPay = null;
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("description", description));
			params.add(new BasicNameValuePair("chargeFee", chargeFee));
			params.add(new BasicNameValuePair("payFee", payFee));

			String data = getData("http://app.helpdesk.example/WXPayService.asmx/GetPrepayInfo", params);
			if (data == null || data.trim().equals("Socket is not connected") || data.trim().contains("timed out")) {
				throw new SocketNotConnectException();
			}
			if (data.trim().equals("Connection already shutdown")) {
				throw new AbortRequestException();
			}

			JSONObject jo = new JSONObject(data);
			if (jo.getInt("totalCount") > 0) {
				JSONArray jaData = new JSONArray(jo.getString("data"));
				int dataNum = jaData.length();
				if(dataNum > 0) {
					wxPay = new ModelWXPay();
					// 只取第一个
					JSONObject jo2 = new JSONObject(jaData.getString(0));
					if(jo2.has("prepayId")) {
						wxPay.setPrepayId(jo2.getString("prepayId"));
					}
					if(jo2.has("nonceStr")) {
						wxPay.setNonceStr(jo2.getString("nonceStr"));
					}
					if(jo2.has("packageValue")) {
						wxPay.setPackageValue(jo2.getString("packageValue"));
					}
					if(jo2.has("signValue")) {
						wxPay.setSignValue(jo2.getString("signValue"));
					}
					if(jo2.has("orderNumber")) {
						wxPay.setOrderNumber(jo2.getString("orderNumber"));
					}
				}
			}
		} catch (JSONException je) {
			Log.e("JSONHelper", je.getLocalizedMessage(), je);
		}

		return wxPay;
	}

	public ModelAward getSpotGameAward(Context context)
			throws SocketNotConnectException, AbortRequestException,
			JSONException {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		ModelAward model_award = null;
		String data = getData(
				"http://app.helpdesk.example/Service2.asmx/GetSpotGameAward",
				params);
		if (data == null || data.trim().equals("Socket is not connected")
				|| data.trim().contains("timed out")) {
			throw new SocketNotConnectException();
		}
		if (data.trim().equals("Connection already shutdown")) {
			throw new AbortRequestException();
		}
		Log.e("data", data);
		JSONObject jo = new JSONObject(data);
		if (jo.has("data") && !jo.getString("data").equals("")) {
			JSONArray jaData = new JSONArray(jo.getString("data"));
			int dataNum = jaData.length();
			if (dataNum > 0) {
				// 只取第一个
				JSONObject jo2 = new JSONObject(jaData.getString(0));
				model_award = new ModelAward();
				if (jo2.has("prizeA")) {
					model_award.setPrizeA(jo2.getString("prizeA"));
				}
				if (jo2.has("prizeB")) {
					model_award.setPrizeB(jo2.getString("prizeB"));
				}
				if (jo2.has("prizeC")) {
					model_award.setPrizeC(jo2.getString("prizeC"));
				}
			}
		}
		return model_award;
	}

	public void submitSpotGameRec(Context context, String phoneNumber,
			String name, String passNumber, String failPic, String useTime)
			throws SocketNotConnectException, AbortRequestException {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
		params.add(new BasicNameValuePair("model", Util.GET_PHONE_MODEL()));
		params.add(new BasicNameValuePair("phoneNumber", phoneNumber));
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("passNumber", passNumber));
		params.add(new BasicNameValuePair("failPic", failPic));
		params.add(new BasicNameValuePair("useTime", useTime));
		getData("http://app.helpdesk.example/Service2.asmx/SubmitSpotGameRec",
				params);
	}
}
