/*
 * Keeps the shared list of JSON items behind a paged list and declares the load steps that
 * subclasses implement. getData creates the list on first use, while getMyData returns the field
 * as it is, so it is null until getData or a subclass sets it. deleteItem removes one entry, trims
 * separator items left at either end, and clears the has-old flag once the list is empty.
 */
package com.lenovo.service.bbs.model;

import com.lenovo.service.bbs.json.ExtJSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 模型类基类
 */
public abstract class DataModelBase
{
  /**
   * 是否存在旧数据
   */
  protected boolean m_HasOld = false;

  /**
   * 页面大小
   */
  protected int m_PageSize = 10;

  /**
   * 数据列表
   */
  protected List<ExtJSONObject> m_DataList;

  /**
   * 最后一次获取的数据
   */
  protected ExtJSONObject m_LastLoadData;

  /**
   * 必须通知的回调
   */
  protected OnMustNotifyListener m_OnMustNotifyListener = null;
  
  /**
   * 获取数据
   * @return 数据列表
   */
  public List<ExtJSONObject> getData()
  {
    // Created on first use so callers of getData never get null.
    if (m_DataList == null)
    {
      m_DataList = new ArrayList<ExtJSONObject>();
    }
    return m_DataList;
  }
  
  /**
   * 获取数据
   * @return 数据列表
   */
  public List<ExtJSONObject> getMyData()
  {
    return m_DataList;
  }
  
  /**
   * 删除某条数据
   * @param p_Position 项目位置
   */
  public int deleteItem(int p_Position)
  {
    int result = -1;
    List<ExtJSONObject> oData = getData();
    // A position at or past the size removes nothing and leaves the result -1, but the separator
    // trimming below still runs.
    if (oData.size() > p_Position)
    {
      oData.remove(p_Position);
      result = 1;
    }
    
    // Entries whose LIST_SEPARATOR flag is true are dropped when they end up first or last, at
    // most one at each end per call.
    if (oData.size() > 0 && oData.get(0).optBoolean("LIST_SEPARATOR"))
    {
      oData.remove(0);
    }
    
    if (oData.size() > 0 && oData.get(oData.size() - 1).optBoolean("LIST_SEPARATOR"))
    {
      oData.remove(oData.size() - 1);
    }
    
    // With nothing left there is no older data to offer through hasOld.
    if (oData.size() == 0)
    {
      m_HasOld = false;
    }
    return result;
  }
  
  /**
   * 加载最新的数据
   */
  public abstract int loadNew();

  public abstract String myLoadNew();
  /**
   * 获取最近一次加载的返回字符串
   */
  public abstract String getStringdata();
  
  /**
   * 加载旧数据（用于滚动条的加载）
   */
  public abstract int loadOld();

  /**
   * 加载两数据之前的数据
   */
  public abstract int loadBetween(int p_StartIndex);

  /**
   * 根据返回内容，提取相关数据（创建 List<ExtJSONObject> 实例）
   */
  public abstract void completeLoad();
  
  /**
   * 判断是否需要补充最新的数据
   * @return 判定结果（true，需要补充数据，否则无需补充数据）
   */
  public abstract boolean canLoadNew();
  
  /**
   * 数据添加前的回调函数
   * @param p_Data 待添加的数据对象
   */
  protected void onPreAddData(ExtJSONObject p_Data)
  {
  }

  public int getPageSize()
  {
    return m_PageSize;
  }

  /**
   * 是否存在旧数据
   */
  public boolean hasOld()
  {
    boolean result = false;
    result = m_HasOld;
    return result;
  }

  /**
   * 设置必须通知的回调
   * @param p_OnMustNotifyListener 回调函数
   */
  public void setOnMustNotifyListener(OnMustNotifyListener p_OnMustNotifyListener)
  {
    m_OnMustNotifyListener = p_OnMustNotifyListener;
  }

  public interface OnMustNotifyListener
  {
    public void onMustNotify();
  }
}
