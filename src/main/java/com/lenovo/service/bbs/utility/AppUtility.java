package com.lenovo.service.bbs.utility;

import android.content.Context;

import com.lenovo.service.app.LeServiceApplication;
import com.lenovo.service.bbs.json.ExtJSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class AppUtility {
	static public final int TT_DAY = 24*3600;
	static public final int TT_HOUR = 3600;
	static public final int TT_MINUTE = 60;
	
	protected static String m_ImageBaseUrl;
	protected static String m_FaceBaseUrl;
	protected static ExtJSONObject m_ProvinceJSONObject;
	protected static ExtJSONObject m_CityJSONObject;
	public static String m_CookieFile = "cookie";
	public static AsyncImageLoader ImageLoader = new AsyncImageLoader();
	
	private Context mContext;

	public AppUtility(Context pContext) {
		mContext = pContext;
	}

	public static void init(Context p_Context)
	{	
	}
	
	
	/**
	 * Splits the zero-padded nine-digit ID into a 3/2/2/2 path: ID 12345 gives "000012345", so
	 * data/avatar/000/01/23/45_avatar_middle.jpg after m_FaceBaseUrl.
	 */
	public static String getUserFaceUrl(int p_UserID)
	{
		String uid = String.format("%09d", p_UserID);
		String dir1 = uid.substring(0,3);
	    String dir2 = uid.substring(3,5);
	    String dir3 = uid.substring(5,7);
	    String file = uid.substring(7) + "_avatar_middle.jpg";
	    String imgurl = m_FaceBaseUrl + "data/avatar/" + dir1 + "/" + dir2 + "/" + dir3 + "/" + file;
	    return imgurl;
	}
	
	public static String getImageUrl(String p_Path, int p_Thumb)
	{
		String imgurl = m_ImageBaseUrl + p_Path;
	    // Only a thumb flag of exactly 1 appends the thumbnail suffix; any other value keeps the
	    // full-size path.
	    if(p_Thumb == 1) {
	    	imgurl = imgurl + ".thumb.jpg";
	    }
	    return imgurl;
	}
	
	public static String getPlatform(int p_Platform)
	{
	    String sPlatform;
	    // Maps a client code to a "from ..." source label: 88 gives the iPhone client label, 89
	    // the Android client label, and every other code the web label.
	    switch(p_Platform) {
	    case 88:
	        sPlatform = "来自iPhone客户端";
	        break;
	    case 89:
	        sPlatform = "来自Android客户端";
	        break;
	    default:
	        sPlatform = "来自网页";
	        break;
	    }
	    return sPlatform;
	}
	
	public static String formatRelativeTime(int p_TimeStamp)
	{
		String sTime;
		int nNowTimeStamp = (int)(System.currentTimeMillis()/1000);
		int nTimeDifference = nNowTimeStamp - p_TimeStamp;
		// A difference of 1 second or less reads as "just now", and so does a timestamp in the
		// future, whose difference is negative.
		if(nTimeDifference <= 1) {
			sTime = "刚刚";
		}else if(nTimeDifference < TT_MINUTE) {
			sTime = String.format("%d 秒前", nTimeDifference);
		}else if(nTimeDifference < TT_MINUTE * 2) {
			sTime = "1 分钟前";
		}else if(nTimeDifference < TT_HOUR) {
			nTimeDifference /= TT_MINUTE;
			sTime = String.format("%d 分钟前", nTimeDifference);
		}else if(nTimeDifference < TT_HOUR + TT_HOUR*0.5) {
			sTime = "1 小时前";
		}else if(nTimeDifference < TT_DAY) {
			nTimeDifference += TT_HOUR*0.5;
			nTimeDifference /= TT_HOUR;
			sTime = String.format("%d 小时前", nTimeDifference);
		}
		else {
			sTime = formatTime(p_TimeStamp);
		}
		return sTime;        
	}
	
	public static String formatTime(int p_TimeStamp)
	{
		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		TimeZone timeZone;
		timeZone = TimeZone.getTimeZone("GMT+8:00");
		formater.setTimeZone(timeZone);
		// The zone is fixed at GMT+8 whatever the device setting. Multiplying by 1000L promotes to
		// long, so millisecond values past the int range do not overflow.
		String sTime = formater.format(new Date(p_TimeStamp*1000L));
		return sTime;
	}
	
	public static String replaceBlogContentUrl(String p_Content)
	{
		String sPattern = "<a href=\"(index.php\\?m=topic&tid=(\\d+))\"(.*?)>#(.*?)#</a>";
		String sReplace = "<a href=\"bmb://topic/$2?topic=%23$4%23\">#$4#</a>";
		String sContent = p_Content.replaceAll(sPattern, sReplace);
		sPattern = "<a href=\"(index.php\\?m=blog&uid=(\\d+))\"(.*?)>";
		sReplace = "<a href=\"bmb://userdetail/$2\">";
		sContent = sContent.replaceAll(sPattern, sReplace);
		return sContent;
	}
	
	public static String buildLinkText(String p_LinkText, String p_Url)
	{
		return String.format("<a href=\"%s\">%s</a>", p_Url, p_LinkText);
	}
	
	public static ExtJSONObject getJSONObject(String p_JSONString)
	{
		ExtJSONObject oJSON = null;
		try {
			// Returns null for null or empty text, for a body holding a network error page title,
			// or when parsing throws, so callers must check for null.
			if(p_JSONString != null && p_JSONString.length() > 0 
				&& !p_JSONString.contains("<TITLE>Network Error</TITLE>")) {
				oJSON = new ExtJSONObject(p_JSONString);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return oJSON;
	}
	
	public static JSONObject getMyJSONObject(String p_JSONString)
	{
		JSONObject oJSON = null;
		try {
			if(p_JSONString != null && p_JSONString.length() > 0) {
				oJSON = new JSONObject(p_JSONString);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return oJSON;
	}

	public static String getCookieFileName()
	{
		return m_CookieFile;
	}
	
	public static String getResourceString(int p_ResourceID)
	{
		Context oContext = LeServiceApplication.getContext();
		return oContext.getString(p_ResourceID);
	}
	
	public String getMyResourceString(int p_ResourceID)
	{
		return mContext.getString(p_ResourceID);
	}
	
	public static String getResourceStringFormat(int p_ResourceID, Object ... p_Args)
	{
		Context oContext = LeServiceApplication.getContext();
		return String.format(oContext.getString(p_ResourceID), p_Args);
	}
	
	public static boolean isNullOrEmptyString(String p_String)
	{
		return p_String == null || p_String.length() == 0;
	}

}
