/*
 * Parses an HTML string with Html.fromHtml and replaces each URLSpan in the result with a
 * URLSpanNoUnderline that has the same URL and covers the same range, so the links stay but the
 * text carries the new span type.
 */
package com.pelsavex.framework.spanned;

import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.URLSpan;

/**
 * 
 * @ClassName: SpannedBuilder
 * @Description: TODO(快速创建Spanned类)
 * 
 */
public class SpannedBuilder {

    public static Spanned fromString(String p_Content) {
        // The cast relies on Html.fromHtml returning spannable text, which lets spans be removed
        // and added in place.
        Spannable oSpannable = (Spannable) Html.fromHtml(p_Content);

        // 去除Span自带的下划线
        URLSpan[] aURLSpans = oSpannable.getSpans(0, oSpannable.length(),
                URLSpan.class);
        for (URLSpan span : aURLSpans) {
            // Start and end are read before removeSpan, because a span that has been removed no
            // longer reports a position.
            int iStart = oSpannable.getSpanStart(span);
            int iEnd = oSpannable.getSpanEnd(span);
            oSpannable.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            oSpannable.setSpan(span, iStart, iEnd, 0);
        }
        return oSpannable;
    }
}
