/*
 * Parses HTML into styled text and swaps every link span for a URLSpanNoUnderline with the same
 * URL over the same range.
 */
package com.lenovo.service.bbs.spanned;

import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.URLSpan;
import com.pelsavex.framework.spanned.URLSpanNoUnderline;

/**
 * 富文本生成器
 */
public class SpannedBuilder
{
  /**
   * 根据指定的字符串，生成富文本
   * @param p_Content 字符串
   * @return 富文本
   */
  public static Spanned fromString(String p_Content){
    
    Spannable oSpannable = (Spannable)Html.fromHtml(p_Content);
    URLSpan[] urls = oSpannable.getSpans(0, oSpannable.length(), URLSpan.class);    
    for (URLSpan span : urls)
    {
      int start = oSpannable.getSpanStart(span);
      int end = oSpannable.getSpanEnd(span);
      // The old span is removed before the new one is set, so each range keeps a single link span.
      oSpannable.removeSpan(span);
      span = new URLSpanNoUnderline(span.getURL());
      oSpannable.setSpan(span, start, end, 0);
    }
    return oSpannable;
  }
}
