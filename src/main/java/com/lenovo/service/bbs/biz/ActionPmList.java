/*
 * Loads one page of a list by posting the page number as the "page" form part to a URL from
 * resources. doAction stores the parsed response and returns its "result", or -100. It logs that
 * value whenever any response text arrived. The stored object's "list" array is exposed in two
 * ways. getExtJSONObjectList copies its entries into a new list. getJSONArray returns the array
 * itself, or null. getDataFieldName also names "list".
 */
package com.lenovo.service.bbs.biz;

import android.content.Context;
import android.util.Log;

import com.lenovo.service.R;
import com.lenovo.service.bbs.http.HttpRequest;
import com.lenovo.service.bbs.json.ExtJSONArray;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.AppUtility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 私信列表
 * 
 * 
 */
public class ActionPmList extends ActionBase {

    /**
     * Stored but only assigned here; the URL is resolved through AppUtility instead.
     */
    private Context mContext;

    /**
     * Page number sent as text; for example 3 becomes the part "page" = "3".
     */
    private int mPage;

    public ActionPmList(Context pContext, int page) {
        mContext = pContext;
        mPage = page;
    }

    @Override
    protected void initHttpRequest() {
        super.initHttpRequest();
        final HttpRequest oHttpRequest = getHttpRequest();
        String page = String.valueOf(mPage);
        oHttpRequest.addStringPart("page", page);

    }

    @Override
    public ExtJSONObject getJSONData() {
        return m_JSONResult;
    }

    @Override
    public String getApiUrl() {
        final String url = AppUtility.getResourceString(R.string.apipmlisturl);
        return url;
    }

    @Override
    public String getApiUrl(long p_Fid) {
        return null;
    }

    @Override
    public int doAction() {
        // -100 marks no response, unparseable text, or a missing or non-integer "result".
        int result = -100;
        initHttpRequest();
        final HttpRequest oRequest = getHttpRequest();
        final String responseString = oRequest.send();
        if (responseString != null) {
            final ExtJSONObject oJSON = AppUtility
                    .getJSONObject(responseString);
            if (oJSON != null) {
                m_JSONResult = oJSON;
                try {
                    result = oJSON.getInt("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Runs only when response text arrived, so a -100 without this log line means the
            // request returned null.
            Log.i("TAG", "result " + result);
        }
        return result;

    }

    @Override
    protected String getDataFieldName() {
        return "list";
    }

    public List<ExtJSONObject> getExtJSONObjectList() {
        List<ExtJSONObject> oList = new ArrayList<ExtJSONObject>();
        final ExtJSONArray oArray = m_JSONResult.optExtJSONArray("list");
        // The null check sits in the loop condition, so a missing "list" yields an empty list. An
        // entry that fails to convert is logged and skipped while the rest are still added.
        for (int i = 0; oArray != null && i < oArray.length(); i++) {
            try {
                ExtJSONObject oJsonObject=oArray.getExtJSONObject(i);
                oList.add(oJsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return oList;
    }

    @Override
    public ExtJSONArray getJSONArray() {
        ExtJSONArray oArray = null;
        try {
            // Unlike getExtJSONObjectList, a missing "list" here is logged and gives null rather
            // than an empty result.
            oArray = m_JSONResult.getExtJSONArray("list");
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return oArray;
    }

}
