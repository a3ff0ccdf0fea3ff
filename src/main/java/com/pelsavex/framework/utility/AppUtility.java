/*
 * Static helpers for time formatting, JSON parsing, HTML link markup and string resources.
 * formatRelativeTime turns a Unix timestamp in seconds into a short Chinese phrase when the time
 * is less than a day old. Older times fall through to the formatTime overloads, which pass down to
 * one that takes a pattern and a zone; the defaults are "yyyy-MM-dd HH:mm" and GMT+8. The resource
 * helpers read strings through the application context. ImageLoader is a single static
 * AsyncImageLoader.
 */
package com.pelsavex.framework.utility;

import android.content.Context;

import com.pelsavex.framework.PelsavexApplication;
import com.pelsavex.framework.exjson.ExJSONObject;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * 
 * @ClassName: AppUtility
 * @Description: TODO(应用程序工具类)
 * 
 */
public class AppUtility {

    /**
     * Lengths in seconds, the same unit as the timestamps formatRelativeTime compares.
     */
    public final static int TT_MINUTE = 60;     // 一分钟
    public final static int TT_HOUR = 3600;     // 一小时
    public final static int TT_DAY = 86400;     // 一天

    // 异步图片加载器
    public static AsyncImageLoader ImageLoader = new AsyncImageLoader();

    /**
     * 
     * @ClassName: formatRelativeTime
     * @Description: TODO(格式化相对时间)
     * @return String
     */
    public static String formatRelativeTime(int p_TimeStamp) {
        String sRelativeTime;

        // 当前时间
        int iUTCNow = (int) (System.currentTimeMillis() / 1000);

        // 差距时间
        int iRelativeTime = iUTCNow - p_TimeStamp;
        // Gaps of one second or less, including negative gaps from timestamps in the future, all
        // read as "just now".
        if (iRelativeTime <= 1) {
            sRelativeTime = "刚刚";
        } else {
            // 小于1分钟
            if (iRelativeTime < TT_MINUTE) {
                sRelativeTime = String.format("%d 秒前", iRelativeTime);
            } else {
                // 小于两分钟
                if (iRelativeTime < TT_MINUTE * 2) {
                    sRelativeTime = "1 分钟前";
                } else {
                    // 小于1小时
                    if (iRelativeTime < TT_HOUR) {
                        // A gap of 150 seconds fails the two-minute test and gives 150 / 60 = 2
                        // minutes, with the remainder truncated.
                        int iRelative = iRelativeTime / TT_MINUTE;
                        sRelativeTime = String.format("%d 分钟前", iRelative);
                    } else {
                        // 小于2小时
                        if (iRelativeTime < TT_HOUR * 2) {
                            sRelativeTime = "1 小时前";
                        } else {
                            // 小于1天
                            if (iRelativeTime < TT_DAY) {
                                // A gap of 7300 seconds gives 7300 / 3600 = 2 hours; any gap of
                                // 86400 seconds or more shows the absolute date instead.
                                int iRelative = iRelativeTime / TT_HOUR;
                                sRelativeTime = String.format("%d 小时前",
                                        iRelative);
                            } else {
                                sRelativeTime = formatTime(p_TimeStamp);
                            }
                        }
                    }
                }
            }
        }

        return sRelativeTime;
    }

    /**
     * 
     * @ClassName: formatTime
     * @Description: TODO(格式化时间)
     * @return String
     * 
     */
    public static String formatTime(int p_TimeStamp) {
        return formatTime(p_TimeStamp, "yyyy-MM-dd HH:mm");
    }

    /**
     * 
     * @ClassName: formatTime
     * @Description: TODO(按指定格式格式化时间)
     * @return String
     * 
     */
    public static String formatTime(int p_TimeStamp, String p_FormatString) {
        return formatTime(p_TimeStamp, p_FormatString,
                TimeZone.getTimeZone("GMT+8:00"));
    }

    /**
     * 
     * @ClassName: formatTime
     * @Description: TODO(按指定时区和格式格式化时间)
     * @return String
     * 
     */
    public static String formatTime(int p_TimeStamp, String p_FormatString,
            TimeZone p_TimeZone) {
        // A new formatter is built on each call, so callers share no formatter state.
        SimpleDateFormat formater = new SimpleDateFormat(p_FormatString);
        formater.setTimeZone(p_TimeZone);
        // The multiplication is done in long because a seconds timestamp times 1000 does not fit
        // in an int.
        long lTime = p_TimeStamp * (long) 1000;
        String sDateTime = formater.format(lTime);
        return sDateTime;
    }

    /**
     * 
     * @ClassName: buildLinkText
     * @Description: TODO(生成文本链结)
     * @return String
     * 
     */
    public static String buildLinkText(String p_LinkText, String p_Url) {
        // Neither argument is escaped; for the URL "u" and the text "t" the result is <a
        // href="u">t</a>.
        return String.format("<a href=\"%s\">%s</a>", p_Url, p_LinkText);
    }

    /**
     * 
     * @ClassName: getJSONObject
     * @Description: TODO(从JSON字符串获取JSON对象)
     * @return ExJSONObject
     * 
     */
    public static ExJSONObject getJSONObject(String p_JSONString) {
        // Returns null for null or empty input, and also for text that ExJSONObject cannot parse,
        // after printing the stack trace.
        ExJSONObject oJSON = null;
        if (p_JSONString != null) {
            try {
                if (p_JSONString.length() > 0) {
                    oJSON = new ExJSONObject(p_JSONString);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return oJSON;
    }

    /**
     * 
     * @ClassName: getResourceString
     * @Description: TODO(获取资源字符串)
     * @return String
     * 
     */
    public static String getResourceString(int p_ResourceID) {

        Context oContext = PelsavexApplication.getContext();
        // Depends on PelsavexApplication.getContext() returning a context.
        return oContext.getString(p_ResourceID);
    }

    /**
     * 
     * @ClassName: getResourceStringFormat
     * @Description: TODO(按格式获取资源字符串)
     * @return String
     * 
     */
    public static String getResourceStringFormat(int p_ResourceID,
            Object... p_Args) {

        Context oContext = PelsavexApplication.getContext();
        // The resource string is used as the format pattern, so its placeholders must match the
        // arguments passed in.
        return String.format(oContext.getString(p_ResourceID), p_Args);
    }

    /**
     * 
     * @ClassName: isNullOrEmptyString
     * @Description: TODO(字符串为空或空字符串)
     * @return boolean
     * 
     */
    public static boolean isNullOrEmptyString(String p_String) {
        boolean bValue = false;
        if (p_String == null || p_String.length() == 0) {
            bValue = true;
        }
        return bValue;
    }
}
