/*
 * Favorites list model whose URL comes from a string resource and whose items are read from the
 * response's 'list' array rather than 'catlist'. Unlike the base completeLoad, it always appends
 * response items at the end and does not consult isRefreshAll.
 */
package com.lenovo.service.bbs.model;

import android.content.Context;

import com.lenovo.service.R;
import com.lenovo.service.bbs.json.ExtJSONArray;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.AppUtility;

import java.util.List;

import org.json.JSONException;

/**
 * 我的收藏 数据模型
 */
public class ModelFavorite extends LabelDataModelBase
{
  private Context mContext = null;
  
  public ModelFavorite(Context pContext)
  {
    mContext = pContext;
  }

  @Override
  public String getBaseUrl()
  {
    String url = AppUtility.getResourceString(R.string.apifavoritelisturl);
    return url;
  }

  @Override
  public String getLabelField()
  {
    return null;
  }
  
  @Override
  public void completeLoad()
  {
    ExtJSONObject oJSON = m_LastLoadData;
    int dataStartIndex = m_LastDataStartIndex;
    
    try
    {
      if (oJSON.has("count1"))
      {
        int count = oJSON.getInt("count1");
      }
      ExtJSONArray responseDataArray = null;
      if (oJSON.has("list"))
      {
        responseDataArray = oJSON.getExtJSONArray("list");
      }
      if (responseDataArray != null)
      {
        List<ExtJSONObject> oDataList = getData();
        int dataLength = oDataList.size();
        // A start index of 0 or less empties the list first, as after loadNew.
        if (dataStartIndex <= 0)
        {
          oDataList.clear();
        }
        if (dataStartIndex > 0 && dataStartIndex < dataLength)
        {
          // A start inside the list drops that item, yet the new items still go to the end, not to
          // the dropped item's place.
          oDataList.remove(dataStartIndex);
        }
        
        int responseDataLength = responseDataArray.length();
        for (int i = 0; i < responseDataLength; i++)
        {
          ExtJSONObject oDataItem = responseDataArray.getExtJSONObject(i);
          oDataList.add(oDataItem);
        }
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }

}
