/*
 * Custom frame layout that draws a row of equal-width slots from a list of ToolBarItem, each with
 * an icon and optional text, and turns touches into item selection. onDraw splits the drawing
 * width by the item count, paints a rounded highlight behind the active item when enabled, and
 * draws static icons as bitmaps. Animated icons instead become ImageView children positioned by
 * margins and tracked in a map keyed by item ID. Selecting by touch, index or ID stores the active
 * index, reports the item's ID to the listener and redraws.
 */
package com.lenovo.service.bbs.toobar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 工具条
 */
public class ToolBar extends FrameLayout
{
  /**
   * 工具条项目
   */
  protected ArrayList<ToolBarItem> m_ItemList;
  
  /**
   * 背景颜色
   */
  protected Paint m_BackgroundPaint;
  
  /**
   * 当前选择项目索引
   */
  protected int m_ActiveItemIndex = -1;
  
  /**
   * 当前选择项目是否绘制 背景
   */
  protected boolean m_CanItemActive = false;
  
  /**
   * 文本画笔
   */
  protected Paint m_TextPaint;
  
  /**
   * 是否必须绘制文本描述
   */
  protected boolean m_MustDrawText = false;
  
  /**
   * 动画 Map 容器
   */
  protected HashMap<Integer, View> m_AnimationMap;
  
  /**
   * 项目单击事件回调
   */
  protected OnToolBarItemClickListener m_OnItemClickListener = null;
  
  public ToolBar(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    
    // Paints are set up here, so getFontSize is read once, during construction.
    Init();
  }
  
  protected void Init()
  {
    m_ItemList = new ArrayList<ToolBarItem>();
    
    m_BackgroundPaint = new Paint();
    m_TextPaint = new Paint();
    m_BackgroundPaint.setStyle(Paint.Style.FILL);
    // Opaque fill used for the active item's rounded highlight.
    m_BackgroundPaint.setARGB(255, 237, 133, 18);
    
    int fontSize = getFontSize();
    // Centered alignment makes the x passed to drawText the middle of the slot.
    m_TextPaint.setTextAlign(Paint.Align.CENTER);
    m_TextPaint.setTextSize(fontSize);
    m_TextPaint.setColor(Color.WHITE);
    m_TextPaint.setAntiAlias(true);
  }
  
  @Override
  protected void onDraw(Canvas p_Canvas)
  {
    super.onDraw(p_Canvas);
        
    int itemWidth = getItemWidth();
    int itemHeight = getItemHeight();
    boolean canItemActivity = getCanItemActive();
    boolean mustDrawText = getMustDrawText();
    int activeItemIndex = getActiveItemIndex();
    
    for (int i = 0; i < m_ItemList.size(); i++)
    {
      boolean isActive = false;
      if (activeItemIndex == i)
      {
        isActive = true;
      }
      
      if (isActive && canItemActivity)
      {
        Rect oRect = new Rect();
        getDrawingRect(oRect);
    
        // The highlight fills the item's slot inset by 3 px on each side with 5 px corners; with
        // 300 px over 3 items and active index 1, it spans left+103 to left+197.
        RectF oRectF = new RectF(oRect.left + itemWidth * i + 3, oRect.top + 3, oRect.left + (i + 1) * itemWidth - 3, oRect.bottom - 3);
        p_Canvas.drawRoundRect(oRectF, 5, 5, m_BackgroundPaint);
      }

      ToolBarItem oItem = m_ItemList.get(i);
      int iconResourceID = oItem.getIconResourceID();
      // A resource ID of 0 or less means the item has no icon.
      if (iconResourceID > 0)
      {
        if (oItem.getIsAnimation())
        {
          int itemID = oItem.getID();
          // Animated icons are added once per item ID as child views that draw themselves; later
          // draws skip them because the map already holds the ID.
          if (!hasAnimation(itemID))
          {
            addAnimationItemView(i, itemID, iconResourceID);
          }
        }
        else
        {
          Resources oResource = getResources();
          // Static icons are decoded from resources on every draw.
          Bitmap icon = BitmapFactory.decodeResource(oResource, iconResourceID);
          
          int iconWidth = icon.getWidth();
          int iconHeight = icon.getHeight();
          
          // Centers the icon in its slot; a 40 px icon in 100 px slots at index 2 sits at x 230.
          int iconPositionX = itemWidth * i + (itemWidth - iconWidth) / 2;
          int iconPositionY = (itemHeight - iconHeight) / 2;
          
          p_Canvas.drawBitmap(icon, iconPositionX, iconPositionY, null);
        }
      }
      
      if (mustDrawText)
      {
        // Text is centered in the slot with its baseline 2 px above the bottom.
        p_Canvas.drawText(oItem.getText(), itemWidth * i + itemWidth / 2, itemHeight - 2, m_TextPaint);
      }
    }
  }
  
  /**
   * 描画画面用的动画
   * @param p_ItemIndex 项目索引
   * @param p_ItemID 项目ID
   * @param p_ResourceID 图片资源ID
   */
  protected void addAnimationItemView(int p_ItemIndex, int p_ItemID, int p_ResourceID)
  {
    // The resource must give an AnimationDrawable background, since it is cast to one below.
    ImageView oAnimationView = new ImageView(getContext());
    oAnimationView.setBackgroundResource(p_ResourceID);
    addView(oAnimationView);
    // After addView the child carries the frame layout's default params, which are changed in
    // place; NO_GRAVITY lets the margins place it from the top left.
    LayoutParams oLayoutParams = (LayoutParams)oAnimationView.getLayoutParams();
    oLayoutParams.width = LayoutParams.WRAP_CONTENT;
    oLayoutParams.height = LayoutParams.WRAP_CONTENT;
    oLayoutParams.gravity = Gravity.NO_GRAVITY;
    
    AnimationDrawable oAnimationDrawable = (AnimationDrawable)oAnimationView.getBackground();
    int animationWidth = oAnimationDrawable.getIntrinsicWidth();
    int animationHeight = oAnimationDrawable.getIntrinsicHeight();
    int itemWidth = getItemWidth();
    int itemHeight = getItemHeight();
    
    // Margins center the animation in its slot, as onDraw does for static icons.
    oLayoutParams.leftMargin = itemWidth * p_ItemIndex + (itemWidth - animationWidth) / 2;
    oLayoutParams.topMargin = (itemHeight - animationHeight) / 2;
    oAnimationView.setLayoutParams(oLayoutParams);
    oAnimationDrawable.start();
    
    // Registering the view under the item ID keeps onDraw from adding it again and lets
    // removeAnimationItemView find it.
    addAnimationMap(p_ItemID, oAnimationView);
  }
  
  /**
   * 移除描画画面用的动画
   * @param p_ItemID 项目ID
   */
  protected void removeAnimationItemView(int p_ItemID)
  {
    View oView = getAnimationMapView(p_ItemID);
    // Unknown IDs are ignored.
    if (oView != null)
    {
      removeView(oView);
      removeAnimationMap(p_ItemID);
    }
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent p_MotionEvent)
  {
    int itemCnt = getItemCount();
    if (itemCnt > 0)
    {
      Rect oRect = new Rect();
      getDrawingRect(oRect);
      int itemWidth = getItemWidth();
      float touchPositionX = p_MotionEvent.getX();
      // The slot is touch x divided by item width, clamped to 0..count-1; with 100 px slots and 4
      // items, x 250 gives 2, x -5 gives 0 and x 450 gives 3.
      int touchedItemIndex = Math.min(Math.max((int)((touchPositionX / itemWidth)), 0), itemCnt - 1);
      int activeItemIndex = getActiveItemIndex();
      boolean canItemActivity = getCanItemActive();
      
      // Any touch event type reaches this check; touching the already active item fires the
      // callback again only when highlighting is off.
      if (activeItemIndex != touchedItemIndex || !canItemActivity)
      {
        setActiveItemIndex(touchedItemIndex);
        if (m_OnItemClickListener != null)
        {
          int itemID = m_ItemList.get(touchedItemIndex).getID();
          m_OnItemClickListener.onTabClick(itemID);
        }
        invalidate();
      }
    }
    return super.onTouchEvent(p_MotionEvent);
  }
  
  /**
   * 根据项目索引，选择项目
   * @param p_ItemIndex 项目索引
   */
  public void selectItemByIndex(int p_ItemIndex)
  {
    int activeItemIndex = getActiveItemIndex();
    // Selecting the already active index does nothing, including no callback.
    if (activeItemIndex != p_ItemIndex)
    {
      setActiveItemIndex(p_ItemIndex);
      if (m_OnItemClickListener != null)
      {
        int itemID = m_ItemList.get(p_ItemIndex).getID();
        m_OnItemClickListener.onTabClick(itemID);
      }
      invalidate();
    }
  }

  /**
   * 根据项目ID选择项目
   * @param p_ItemID 项目ID
   */
  public void selectItemByItem(int p_ItemID)
  {
    int itemIndex = -1;
    // Finds the first item with the ID; an unknown ID changes nothing.
    for (int i = 0; i < m_ItemList.size(); i++)
    {
      ToolBarItem oItem = m_ItemList.get(i);
      if (oItem.getID() == p_ItemID)
      {
        itemIndex = i;
        break;
      }
    }
    if (itemIndex >= 0)
    {
      int activeItemIndex = getActiveItemIndex();
      if (activeItemIndex != itemIndex)
      {
        setActiveItemIndex(itemIndex);
        if (m_OnItemClickListener != null)
        {
          int itemID = m_ItemList.get(itemIndex).getID();
          m_OnItemClickListener.onTabClick(itemID);
        }
        invalidate();
      }
    }
  }
  
  /**
   * 工具条添加项目
   * @param p_Item 添加项目
   */
  public void addItem(ToolBarItem p_Item)
  {
    m_ItemList.add(p_Item);
    // Redraws so the new slot layout shows; every slot narrows as items are added.
    invalidate();
  }
  
  /**
   * 替换指定项目
   * @param p_OldItemID 指定项目
   * @param p_Item 替换道具
   */
  public void replaceItem(int p_OldItemID, ToolBarItem p_Item)
  {
    for (int i = 0; i < m_ItemList.size(); i++)
    {
      // Only the first item with the old ID is replaced, at the same index; its animation view is
      // removed so the new item gets its own on the next draw.
      if (m_ItemList.get(i).m_ID == p_OldItemID)
      {
        ToolBarItem oItem = m_ItemList.get(i);
        if (oItem.getIsAnimation())
        {
          removeAnimationItemView(p_OldItemID);
        }
        m_ItemList.remove(i);
        
        m_ItemList.add(i, p_Item);
        invalidate();
        break;
      }
    }
  }
  
  /**
   * 工具条清除项目
   */
  public void clearItem()
  {
    m_ItemList.clear();
    // Removing all children and emptying the map together keep animation views and map entries in
    // step.
    removeAllViews();
    clearAnimationMap();
    invalidate();
  }
  
  /**
   * 工具条项目单击事件添加
   * @param p_OnItemClickListener 单击事件
   */
  public void setOnItemClickListener(OnToolBarItemClickListener p_OnItemClickListener)
  {
    m_OnItemClickListener = p_OnItemClickListener;
  }
  
  /**
   * 获取当前选择项目索引
   */
  public int getActiveItemIndex()
  {
    return m_ActiveItemIndex;
  }

  /**
   * 设置当前选择项目索引
   * @param p_ItemIndex 选择项目索引
   */
  public void setActiveItemIndex(int p_ItemIndex)
  {
    m_ActiveItemIndex = p_ItemIndex;
  }
  
  /**
   * 获取当前选择项目ID
   */
  public int getActiveItemID()
  {
    int result = -1;
    result = m_ItemList.get(m_ActiveItemIndex).m_ID;
    return result;
  }
  
  /**
   * 当前选择项目是否绘制 背景
   */
  public boolean getCanItemActive()
  {
    return m_CanItemActive;
  }
  
  /**
   * 设置 当前选择项目是否绘制 背景
   */
  public void setCanItemActive(boolean p_CanActive)
  {
    m_CanItemActive = p_CanActive;
  }

  /**
   * 是否必须绘制项目的描述文字 ？
   */
  public boolean getMustDrawText()
  {
    return m_MustDrawText;
  }
  
  /**
   * 设置 必须绘制项目的描述文字 ？
   */
  public void setMustDrawText(boolean p_MustDrawText)
  {
    m_MustDrawText = p_MustDrawText;
  }
  
  /**
   * 获取项目数量
   * @return 项目数量
   */
  public int getItemCount()
  {
    return m_ItemList.size();
  }
  
  /**
   * 获取工具条一个项目的宽度
   */
  public int getItemWidth()
  {
    int result = 0;
    
    Rect oRect = new Rect();
    getDrawingRect(oRect);
    // The drawing rect's right edge serves as the width and is split by integer division, so 320
    // px over 3 items gives 106 each; with no items the full width is returned.
    int itemWidth = oRect.right;
    if (m_ItemList.size() > 0)
    {
      itemWidth = oRect.right / m_ItemList.size();
    }
    result = itemWidth;
    return result;
  }

  /**
   * 获取工具条一个项目的高度
   */
  public int getItemHeight()
  {
    int result = 0;
    
    Rect oRect = new Rect();
    getDrawingRect(oRect);
    // The drawing rect's bottom edge is used as the full item height.
    result = oRect.bottom;
    return result;
  }
  
  /**
   * 往动画 Map 容器里面添加一个成员
   * @param p_ItemID 项目ID
   * @param p_AnimationView 动画 view
   */
  protected void addAnimationMap(int p_ItemID, View p_AnimationView)
  {
    HashMap<Integer, View> oAnimationMap = getAnimationMap();
    oAnimationMap.put(p_ItemID, p_AnimationView);
  }
  
  /**
   * 从动画 Map 容器里面删除一个成员
   * @param p_ItemID 项目ID
   */
  protected void removeAnimationMap(int p_ItemID)
  {
    HashMap<Integer, View> oAnimationMap = getAnimationMap();
    oAnimationMap.remove(p_ItemID);
  }
  
  /**
   * 清除动画 Map 容器
   */
  protected void clearAnimationMap()
  {
    HashMap<Integer, View> oAnimationMap = getAnimationMap();
    oAnimationMap.clear();
  }
  
  /**
   * 是否存在的动画 Map 成员
   * @param p_ItemID 项目ID
   * @return 判定结果
   */
  protected boolean hasAnimation(int p_ItemID)
  {
    HashMap<Integer, View> oAnimationMap = getAnimationMap();
    return oAnimationMap.containsKey(p_ItemID);
  }
  
  /**
   * 获取动画 Map 里面的 View
   * @param p_ItemID 项目ID
   */
  protected View getAnimationMapView(int p_ItemID)
  {
    View oAnimationView = null;
    HashMap<Integer, View> oAnimationMap = getAnimationMap();
    if (oAnimationMap.containsKey(p_ItemID))
    {
      oAnimationView = oAnimationMap.get(p_ItemID);
    }
    return oAnimationView;
  }
  
  /**
   * 获取动画 Map 容器
   * @return 动画 Map 容器
   */
  protected HashMap<Integer, View> getAnimationMap()
  {
    // Map created on first use.
    if (m_AnimationMap == null)
    {
      m_AnimationMap = new HashMap<Integer, View>();
    }
    return m_AnimationMap;
  }
  
  /**
   * 获取文字大小
   */
  public int getFontSize()
  {
    // Fixed at 12; a subclass may override it, but it is read only once, in Init.
    return 12;
  }
}
