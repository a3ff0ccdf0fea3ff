/*
 * Blocking HTTP GET and POST helpers that hold a partial wake lock, keyed by the method name, for
 * the whole request. Each call opens its own HttpURLConnection with 20-second connect and read
 * timeouts. The body is read through readStream only on status 200. Any other status, a runtime
 * failure or an I/O failure yields null, so callers cannot tell an error from a non-200 reply.
 */
package com.lenovo.lsf.deviceinfo;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * HTTP访问类
 */
public final class HttpUtil {

    /**
     * HTTP GET访问
     * 
     * @param context
     *            上下文
     * @param url
     *            地址
     * @return 响应文本
     */
    public static String httpGet(Context context, String url) {
        String result = null;
        HttpURLConnection conn = null;

        try {
            // The wake lock is taken before any work and released in finally, so it is dropped
            // even when the URL is malformed or the connection throws. PushWakeLock also caps it
            // at 30 seconds.
            PushWakeLock.acquireWakeLock(context, "httpGet");
            log("HttpUtil.httpGet", context.getPackageName() + " : " + url);

            // A malformed URL throws MalformedURLException, an IOException, which is logged, and
            // the method returns null.
            URL destUrl = new URL(url);
            conn = (HttpURLConnection)destUrl.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(20 * 1000);
            conn.setReadTimeout(20 * 1000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            int code = conn.getResponseCode();
            log("HttpUtil.httpGet", "http code = " + code);
            // Only exactly 200 reads the body; any other code, including other 2xx codes, returns
            // null.
            if (code == 200) {
                result = readStream(conn.getInputStream());
            }
        } catch (RuntimeException e) {
            log("HttpUtil.httpGet", "e : " + e);
        } catch (IOException e) {
            log("HttpUtil.httpGet", "e : " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            PushWakeLock.releaseWakeLock("httpGet");
        }

        return result;
    }

    /**
     * HTTP POST访问
     * 
     * @param context
     *            上下文
     * @param url
     *            地址
     * @param entity
     *            实体
     * @param encoding
     *            EngineDescriptionV2请求头的值，为空时不设置
     * @return 响应文本
     */
    public static String httpPost(Context context, String url, String entity,
    		String encoding) {
        String result = null;
        HttpURLConnection conn = null;

        try {
            PushWakeLock.acquireWakeLock(context, "httpPost");
            log("HttpUtil.httpPost", context.getPackageName() + " : " + url);

            URL destUrl = new URL(url);
            conn = (HttpURLConnection)destUrl.openConnection();

            // The entity is encoded to UTF-8 first so that Content-Length is a byte count, not a
            // character count; two Chinese characters give 6 bytes. A null entity throws
            // NullPointerException here, which is caught as a RuntimeException and gives null.
            byte[] entityData = entity.getBytes("utf-8");

            conn.setRequestMethod("POST");
            conn.setConnectTimeout(20 * 1000);
            conn.setReadTimeout(20 * 1000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Content-Length", String.valueOf(entityData.length));
            // The extra header is sent only when encoding is neither null nor empty.
            if (!TextUtils.isEmpty(encoding)) {
                conn.setRequestProperty("EngineDescriptionV2", encoding);
            }
            // setDoOutput must be set before getOutputStream, or the connection will not open an
            // output stream.
            conn.setDoOutput(true);

            OutputStream os = conn.getOutputStream();
            os.write(entityData);
            os.flush();
            os.close();
            // getResponseCode completes the request and blocks until the status line arrives or
            // the read timeout expires.
            int code = conn.getResponseCode();
            log("HttpUtil.httpPost", "http code = " + code);
            if (code == 200) {
                result = readStream(conn.getInputStream());
            }
        } catch (RuntimeException e) {
            log("HttpUtil.httpPost", "e : " + e);
        } catch (IOException e) {
            log("HttpUtil.httpPost", "e : " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            PushWakeLock.releaseWakeLock("httpPost");
        }

        return result;
    }

    /**
     * 接收响应
     * 
     * @param in
     *            响应流
     * @return 响应文本
     */
    public static String readStream(InputStream in) {
        StringBuilder builder = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line = null;
            // readLine strips line breaks, so a body of "a\nb" comes back as "ab". An IOException
            // partway through returns whatever was read so far, not null.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            reader.close();
        } catch (IOException ignore) {
        }
        return builder.toString();
    }

    /**
     * URL编码
     * 
     * @param src
     *            待编码串
     * @return 编码后的串
     */
    public static String encode(String src) {
        String result = "";
        try {
            // Encodes as form data, where spaces become '+'; for example, "a b&c" gives "a+b%26c".
            // A null src makes URLEncoder throw NullPointerException, which is not caught.
            result = URLEncoder.encode(src, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            log("HttpUtil.encode", "encode error : " + e);
        }
        return result;
    }

    /**
     * 打印日志信息
     * 
     * @param method
     *            方法
     * @param msg
     *            消息
     */
    private static void log(String method, String msg) {
        // Every message gets a fixed prefix and uses the caller's method name as the tag, so all
        // HTTP logs can be filtered together.
        Log.d(method, "LSF_DEVICE_PUSH:" + msg);
    }

}
