/*
 * Fetches a sub-list for one numeric id and exposes its entries. doAction runs initHttpRequest to
 * post the id as the "fid" form part to the URL read from a string resource, then sends the
 * request. It keeps the parsed response in the inherited m_JSONResult and returns its "result"
 * integer. getSubList reads that stored object, so it is only meaningful after a doAction that got
 * a parseable response.
 */
package com.lenovo.service.bbs.biz;

import com.lenovo.service.R;
import com.lenovo.service.bbs.http.HttpRequest;
import com.lenovo.service.bbs.json.ExtJSONArray;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.AppUtility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ActionLoadSubList extends ActionBase {
    /**
     * Id sent as the "fid" form part; it is set once in the constructor and never changed.
     */
    private long mfid;
    public ActionLoadSubList(long pFid) {
        mfid = pFid;
    }
    @Override
    public String getApiUrl() {
        final String url =AppUtility.getResourceString(R.string.apiloadsublisturl);
        return url;
    }

    @Override
    public String getApiUrl(long p_Fid) {
        return null;
    }

    @Override
    protected void initHttpRequest() {
        // The base setup runs first, and the "fid" part is then added to the request returned by
        // getHttpRequest.
        super.initHttpRequest();
        final HttpRequest oHttpRequest = getHttpRequest();
        String fid = String.valueOf(mfid);
        oHttpRequest.addStringPart("fid", fid);

    }

    @Override
    public int doAction() {
        // Stays -100 when nothing came back, when the text did not parse, or when "result" is
        // missing or not an integer, because the JSONException is only logged.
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
        }
        return result;
    }
    public List<ExtJSONObject> getSubList(){
        List<ExtJSONObject> oList = new ArrayList<ExtJSONObject>();
        try{
            // If "sublist" is absent, getExtJSONArray throws, the exception is logged and the
            // empty list is returned. The entries are the array's own objects, placed in a new
            // list.
            final ExtJSONArray oArray = m_JSONResult.getExtJSONArray("sublist");
            if (oArray.length() > 0) {
                for (int i = 0; i < oArray.length(); i++) {
                    ExtJSONObject object = oArray.getExtJSONObject(i);
                    oList.add(object);
                }
            }
            return oList;
        }catch (JSONException e){
            e.printStackTrace();
        }
        return oList;
    }
}
