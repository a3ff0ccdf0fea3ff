/*
 * Holds process-wide state for the forum client in static fields: cached forum and JSON data,
 * display preferences, the refresh and login-change flags, and the current user. All members are
 * static, so every caller shares one copy, and a value written through a setter is what every
 * later getter returns. The user id is cached separately from the user data and is rebuilt from it
 * on demand, which is why setUserData resets the id. No method synchronizes, so values written on
 * one thread have no ordering guarantee for another.
 */
package com.lenovo.service.bbs.app;

import com.lenovo.service.bbs.json.ExtJSONArray;
import com.lenovo.service.bbs.json.ExtJSONObject;

import java.util.List;
import java.util.Map;

public class AppRuntime {
	public static final boolean DEBUG = true;
	

	/**
	 * Stays null until setmForumMapList is called, so callers of the getter must handle null.
	 */
	private static List<Map<Integer, ExtJSONObject>> mForumMapList;
	/**
	 * Public and also exposed through getPOSITION/setPOSITION, so direct writes and setter writes
	 * change the same value.
	 */
	public static int POSITION=0;
	// Host of the newest-picture server (NewestPictureActivity2); runs and tests may point it elsewhere.
	public static String m_PictureHost = "203.0.113.88";
	
	public static List<Map<Integer, ExtJSONObject>> getmForumMapList() {
		return mForumMapList;
	}

	public static void setmForumMapList(List<Map<Integer, ExtJSONObject>> mForumMapList) {
		AppRuntime.mForumMapList = mForumMapList;
	}

	/**
	 * No initializer, so getM_diaplay returns null until it is set.
	 */
	private static String m_diaplay;
	/**
	 * These defaults are display labels kept as strings. The numeric page size and text size live
	 * separately in pageNumber and textSize, and setting one does not update the other.
	 */
	private static String m_textSize="大";
	private static String m_pageNumber="20";
	private static String mLight="亮";
	
	public static String getM_diaplay() {
		return m_diaplay;
	}

	public static void setM_diaplay(String m_diaplay) {
		AppRuntime.m_diaplay = m_diaplay;
	}

	public static String getM_textSize() {
		return m_textSize;
	}

	public static void setM_textSize(String m_textSize) {
		AppRuntime.m_textSize = m_textSize;
	}

	public static String getM_pageNumber() {
		return m_pageNumber;
	}

	public static void setM_pageNumber(String m_pageNumber) {
		AppRuntime.m_pageNumber = m_pageNumber;
	}

	public static String getmLight() {
		return mLight;
	}

	public static void setmLight(String mLight) {
		AppRuntime.mLight = mLight;
	}

	private static List<Map<String, Integer>> maps;

	public static List<Map<String, Integer>> getMaps() {
		return maps;
	}

	public static void setMaps(List<Map<String, Integer>> maps) {
		AppRuntime.maps = maps;
	}

	private static ExtJSONArray mExtJSONArray;
	
	public static ExtJSONArray getmExtJSONArray() {
		return mExtJSONArray;
	}

	public static void setmExtJSONArray(ExtJSONArray mExtJSONArray) {
		AppRuntime.mExtJSONArray = mExtJSONArray;
	}

	private static boolean Login_State_Changed = true; // 登陆状态发生改变的标志

	public static boolean isLogin_State_Changed() {
		return Login_State_Changed;
	}

	public static void setLogin_State_Changed(boolean login_State_Changed) {
		Login_State_Changed = login_State_Changed;
	}

	/**
	 * Numeric page size, default 20, kept independently of the string m_pageNumber.
	 */
	private static int pageNumber=20;
	
	public static int getPageNumber() {
		return pageNumber;
	}

	public static void setPageNumber(int pageNumber) {
		AppRuntime.pageNumber = pageNumber;
	}

	/**
	 * Public flag that starts true and can be read directly or through isMust_Refresh.
	 */
	public static boolean Must_Refresh=true;
	public static boolean isMust_Refresh() {
		return Must_Refresh;
	}

	public static void setMust_Refresh(boolean must_Refresh) {
		Must_Refresh = must_Refresh;
	}

	/**
	 * -1 means not yet resolved, and getUserID treats any value of 0 or below as unresolved.
	 */
	protected static int m_UserID = -1;
	
	public static int getUserID() {
		// Fills the id lazily from the stored user data's "uid" field. Example: after setUserData
		// resets the id to -1, the first call reads a uid of 123 and caches it, so later calls
		// skip the lookup. If no user data is set, -1 is returned and the lookup is tried again on
		// the next call.
		if (m_UserID <= 0) {
			ExtJSONObject oUserData = getUserData();
			if (oUserData != null) {
				m_UserID = oUserData.optInt("uid");
			}
		}
		return m_UserID;
	}

	public static void setUserID(int p_UserID) {
		m_UserID = p_UserID;
	}

	protected static ExtJSONObject m_UserData;

	public static ExtJSONObject getUserData() {
		return m_UserData;
	}

	public static void setUserData(ExtJSONObject p_UserData) {
		m_UserID = -1; // 如果更换了用户，那么mUserID要更新
		m_UserData = p_UserData;
	}

	/**
	 * Defaults to 0 because it has no initializer.
	 */
	private static int  textSize;
	
	public static int getTextSize() {
		return textSize;
	}

	public static void setTextSize(int textSize) {
		AppRuntime.textSize = textSize;
	}
	//屏幕亮度
	private static float light=0.5f;

	public static float getlight() {
		return light;
	}

	public static void setlight(float f) {
		AppRuntime.light = f;
	}
	public static int getPOSITION() {
		return POSITION;
	}

	public static void setPOSITION(int pOSITION) {
		POSITION = pOSITION;
	}
}
