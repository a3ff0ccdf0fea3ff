/*
 * Plain holder for one tool bar entry: an ID that the listener receives and that keys animation
 * views, display text, an icon resource ID drawn only when above 0, and a flag choosing an
 * animated icon view over a static bitmap.
 */
package com.lenovo.service.bbs.toobar;

/**
 * 工具条项目
 */
public class ToolBarItem
{
  /**
   * 项目ID
   */
  protected int m_ID;
  
  /**
   * 项目描述文字
   */
  protected String m_Text;
  
  /**
   * 项目图标资源ID
   */
  protected int m_IconResourceID;
  
  /**
   * 当前项目是否动画
   */
  protected boolean m_IsAnimation = false;
  
  /**
   * Leaves the animation flag false, so the icon is drawn as a static bitmap.
   */
  public ToolBarItem(int p_ID, String p_Text, int p_IconResourceID)
  {
    setID(p_ID);
    setText(p_Text);
    setIconResourceID(p_IconResourceID);
  }
  
  public ToolBarItem(int p_ID, String p_Text, int p_IconResourceID, boolean p_IsAnimation)
  {
    setID(p_ID);
    setText(p_Text);
    setIconResourceID(p_IconResourceID);
    setIsAnimation(p_IsAnimation);
  }

  public int getID()
  {
    return m_ID;
  }

  public void setID(int p_ID)
  {
    m_ID = p_ID;
  }

  public String getText()
  {
    return m_Text;
  }

  public void setText(String p_Text)
  {
    m_Text = p_Text;
  }

  public int getIconResourceID()
  {
    return m_IconResourceID;
  }

  public void setIconResourceID(int p_IconResourceID)
  {
    m_IconResourceID = p_IconResourceID;
  }

  public boolean getIsAnimation()
  {
    return m_IsAnimation;
  }

  public void setIsAnimation(boolean p_IsAnimation)
  {
    m_IsAnimation = p_IsAnimation;
  }
}
