/*
 * Returns the text of the last "|message:...|" segment, or null when nothing matches. For example,
 * "x|message:hi|" gives "hi".
 */
package com.lenovo.service.livechat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析用户信息
 * 
 */
public class MessageParser {
	public static String ParseMessage(String p_RawMessage)
    {
     String message = null;
     Pattern r = Pattern.compile("\\|message\\:([^\\|]*)\\|");

     Matcher m = r.matcher(p_RawMessage);

     while (m.find())
     {
    	 message = m.group(1);
     }
     return message;
    }
}
