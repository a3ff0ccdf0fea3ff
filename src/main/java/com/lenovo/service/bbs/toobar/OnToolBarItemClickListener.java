/*
 * Receives the ID, not the index, of the newly selected tool bar item.
 */
package com.lenovo.service.bbs.toobar;

/**
 * 工具条项目单击事件回调函数
 */
public interface OnToolBarItemClickListener
{
  void onTabClick(int p_ID);
}
