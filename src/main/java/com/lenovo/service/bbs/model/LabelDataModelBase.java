/*
 * Loads pages of list data over HTTP in two steps: a load method sends a request built from
 * getBaseUrl, and parseResponse keeps the parsed JSON and the list position where its items
 * belong. completeLoad then merges that kept response into the shared list. loadNew targets
 * position 0 so the list is replaced, loadOld targets the end so items are appended, and
 * loadBetween targets one item between two others. Paging uses labels, long values read from items
 * under the field named by getLabelField, and completeLoad must be called after a load because it
 * reads only the state that load left.
 */
package com.lenovo.service.bbs.model;

import com.lenovo.service.bbs.http.HttpRequest;
import com.lenovo.service.bbs.json.ExtJSONArray;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.AppUtility;

import java.util.List;

import org.json.JSONException;

/**
 * 该 Model 采用 Label 标签，实现数据的 Old，旧数据的获取。
 */
public abstract class LabelDataModelBase extends DataModelBase
{
  /**
   * 上一次获取时，数据起始位置
   */
  protected int m_LastDataStartIndex;
  /**
   * Raw text of the latest loadNew response, read back through getStringdata and
   * getmResponseString.
   */
  protected String mResponseString;
  /**
   * 从服务器上载入最新的数据
   * @return 服务器返回的字符串
   */
  @Override
  public String myLoadNew()
  {
    // Sends the same request as loadNew but only returns the text, leaving the stored response and
    // load state unchanged.
    String oResponse = "";
    String url = getBaseUrl();

    HttpRequest oRequest = new HttpRequest(url);
    oResponse = oRequest.send();
    return oResponse;
  }
  
  /**
   * 从服务器上载入最新的数据
   * @return 最新数据 count
   */
  public int loadNew()
  {
    // The data list is unchanged here. parseResponse only records the response and the start
    // index 0, and the list is rebuilt from the newest data later by completeLoad.
    String oResponse = "";
    List<ExtJSONObject> oDataList = getData();
    String url = getBaseUrl();

    HttpRequest oRequest = new HttpRequest(url);
    oResponse = oRequest.send();
    mResponseString=oResponse;
    int result = parseResponse(oResponse, 0);
    return result;
  }
  
  /**
   * 获取最近一次 loadNew 保存的返回字符串
   */
  public String getStringdata(){
	  
	  return mResponseString;
  }

  /**
   * 从服务器上载入老的数据
   * @return 增加的旧 count
   */
  public int loadOld()
  {
    List<ExtJSONObject> oDataList = getData();
    String url = getBaseUrl();
    int pageSize = getPageSize();

    // Parameters are appended with '&' straight after getBaseUrl's result.
    url += "&size=" + pageSize;
    url += "&action=old";
    // An empty list sends label -1; otherwise the label of the last item is sent.
    long label = -1;
    if (oDataList.size() > 0)
    {
      label = getLabelByItemIndex(oDataList.size() - 1);
    }
    url += "&label=" + label;
    HttpRequest oRequest = new HttpRequest(url);
    String oResponse = oRequest.send();
    // Starting at the current size makes completeLoad append, because nothing is removed when the
    // start equals the size; on an empty list the start is 0 and the list is replaced.
    int result = parseResponse(oResponse, oDataList.size());
    return result;
  }
  
  /**
   * 从服务器载入两数据之前的数据
   */
  public int loadBetween(int p_ItemIndex)
  {
    String url = getBaseUrl();
    int pageSize = getPageSize();

    url += "&size=" + pageSize;
    url += "&action=between";
    // The item at p_ItemIndex sits between two others: the one above supplies max and the one
    // below supplies min.
    long maxLabel = getLabelByItemIndex(p_ItemIndex - 1);
    long minLabel = getLabelByItemIndex(p_ItemIndex + 1);
    url += "&min=" + minLabel + "&max=" + maxLabel;
    HttpRequest oRequest = new HttpRequest(url);
    String oResponse = oRequest.send();
    
    // 收纳计算结果，开始位置
    int startPos = p_ItemIndex;
    // Labels rising down the list: walk down from p_ItemIndex and start just after an item whose
    // label equals min, or at the first item with a larger label.
    if (minLabel > getLabelByItemIndex(p_ItemIndex - 1))
    {
      List<ExtJSONObject> oDataList = getData();
      for (int i = startPos; i < oDataList.size(); i++)
      {
        if (minLabel == getLabelByItemIndex(i))
        {
          startPos = i + 1;
          break;
        }
        if (minLabel < getLabelByItemIndex(i))
        {
          startPos = i;
          break;
        }
      }
    }
    else if (minLabel < getLabelByItemIndex(p_ItemIndex - 1))
    {
      // Labels falling down the list: walk up to index 1 and start just after the first item at or
      // below min; e.g. labels 100, 0, 50 with p_ItemIndex 1 give min 50, index 1 matches and the
      // start is 2. With no match the start stays p_ItemIndex.
      for (int i = startPos; i > 0; i--)
      {
        if (minLabel >= getLabelByItemIndex(i))
        {
          startPos = i + 1;
          break;
        }
      }
    }
    int result = parseResponse(oResponse, startPos);
    return result;
  }
  
  /**
   * 判断是否需要补充最新的数据
   * @return 判定结果（true，需要补充数据，否则无需补充数据）
   */
  public boolean canLoadNew()
  {
    return true;
  }
  
  /**
   * 获取主界面基准地址
   */
  public abstract String getBaseUrl();
  
  /**
   * 获取标签字段名称
   */
  public abstract String getLabelField();
  
  
  /**
   * 是否需要刷新全部
   */
  public boolean isRefreshAll()
  {
    // A subclass returning true makes completeLoad clear the list for every load, not only
    // loadNew.
    boolean result = false;
    return result;
  }
  
  /**
   * 根据项目索引获取标签
   */
  public long getLabelByItemIndex(int p_Index)
  {
    // -1 is returned when the item lacks the label field or it cannot be read as a long, as only
    // JSONException is caught.
    long result = -1;
    
    try
    {
      List<ExtJSONObject> oDataList = getData();
      String labelFieldName = getLabelField();
    
      ExtJSONObject oItem = oDataList.get(p_Index);
      result = oItem.getLong(labelFieldName);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    return result;
  }
  
  /**
   * 解析从服务器获得的数据
   * @param p_ResponseString json 数据
   * @param p_DataStartIndex 数据起始位置
   */
  protected int parseResponse(String p_ResponseString, int p_DataStartIndex)
  {
    int result = 0;
    // Stored before parsing, so completeLoad sees the start even when the response does not parse.
    m_LastDataStartIndex = p_DataStartIndex;
    
    ExtJSONObject oJSON = AppUtility.getJSONObject(p_ResponseString);
    m_LastLoadData = oJSON;
    if (oJSON != null)
    {
      try
      {
        // The result is count1 from the response, or 0 when the text does not parse or the field
        // cannot be read.
        result = oJSON.getInt("count1");
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
    return result;
  }

  /**
   * 将 json 字符串解析为对象
   * @param p_JsonString json 数据
   */
  public ExtJSONObject parseResponse(String p_JsonString)
  {
    ExtJSONObject oJsonObject = null;
    try
    {
      oJsonObject = new ExtJSONObject(p_JsonString);

    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    return oJsonObject;
  }
  
  /**
   * 完成数据的加载
   */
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
      // Items come from the 'catlist' array; without it the list is left as it is.
      if (oJSON.has("catlist"))
      {
        responseDataArray = oJSON.getExtJSONArray("catlist");
      }
      if (responseDataArray != null)
      {
        List<ExtJSONObject> oDataList = getData();
        int dataLength = oDataList.size();
        // A start index of 0 (loadNew) or isRefreshAll clears the list first; otherwise the
        // response items are inserted at the start index, in response order.
        int insertIndex = dataStartIndex;
        if (dataStartIndex <= 0 || isRefreshAll())
        {
          oDataList.clear();
          insertIndex = 0;
        }
        else if (dataStartIndex > 0 && dataStartIndex < dataLength)
        {
          // The item at the start index is replaced: with start 3 and size 6, index 3 is removed
          // and two response items go to 3 and 4.
          oDataList.remove(dataStartIndex);
        }
        
        int responseDataLength = responseDataArray.length();
        for (int i = 0; i < responseDataLength; i++)
        {
          ExtJSONObject oDataItem = responseDataArray.getExtJSONObject(i);
          oDataList.add(insertIndex + i, oDataItem);
        }
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }

	public String getmResponseString() {
		return mResponseString;
	}

	public void setmResponseString(String mResponseString) {
		this.mResponseString = mResponseString;
	}



}
