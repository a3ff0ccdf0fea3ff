package com.lenovo.service.data;

import android.content.Context;
import android.provider.Settings;

import com.lenovo.service.model.LotteryCardInfoEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 优惠券查询：请求与解析优惠券信息JSON
 */
public class LotteryCardInfoJsonUtil {

	/**
	 * The device's Android id, used as the coupon's redemption code.
	 */
	public static String GetAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Posts the pairs as a UTF-8 form to url and returns the response body.
	 */
	public static String dopost(HashMap<String, String> param_map, String url) throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		for (Map.Entry<String, String> entry : param_map.entrySet()) {
			params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		HttpPost request = new HttpPost(url);
		request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		HttpResponse httpResponse = new DefaultHttpClient().execute(request);
		return EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
	}

	/**
	 * Expects the card beside the state: {"State":{...},"Data":{"id":..,"awardsname":..,
	 * "awardsvalue":..,"barcode2d":..,"isexchanged":..,"createtime":..,"sn":..}}, values read as
	 * strings. Returns null on malformed JSON or missing fields.
	 */
	public static LotteryCardInfoEntity AnalyzeLotteryCardInfo(String param_string_json) {
		LotteryCardInfoEntity reval_lotteryCardInfoEntity = null;
		try {
			JSONObject jsonobject_data = new JSONObject(param_string_json).getJSONObject("Data");
			LotteryCardInfoEntity entity = new LotteryCardInfoEntity();
			entity.setId(jsonobject_data.getString("id"));
			entity.setAwardsname(jsonobject_data.getString("awardsname"));
			entity.setAwardsvalue(jsonobject_data.getString("awardsvalue"));
			entity.setBarcode2d(jsonobject_data.getString("barcode2d"));
			entity.setIsexchanged(jsonobject_data.getString("isexchanged"));
			entity.setCreatetime(jsonobject_data.getString("createtime"));
			entity.setSn(jsonobject_data.getString("sn"));
			reval_lotteryCardInfoEntity = entity;
		} catch (Exception e) {}
		return reval_lotteryCardInfoEntity;
	}

}
