/*
 * Content provider that answers search-suggestion queries with two rows built from the typed text:
 * one to search users and one to search posts. Each row carries an intent-data URI with the text
 * URL-encoded, and both rows use _ID 0. Delete and update report zero rows, and insert and getType
 * return null.
 */
package com.lenovo.service.bbs.activity;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.net.URLEncoder;

/**
 * 搜索建议
 */
public class DefaultSearchSuggest extends ContentProvider {

	public static final Uri CONTENT_URI = Uri.parse("content://com.pelsavex.newmobilebbs.activity.defaultsearchsuggest");
	private MatrixCursor m_defaultCursor;
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// The typed text is the last path segment; when that segment is the bare suggestion path
		// itself, no text was given and an empty cursor is returned.
		String query = uri.getLastPathSegment();
		String[] columnNames = {BaseColumns._ID,SearchManager.SUGGEST_COLUMN_TEXT_1,SearchManager.SUGGEST_COLUMN_INTENT_DATA};
		MatrixCursor m_defaultCursor = new MatrixCursor(columnNames);
		if(!query.equals(SearchManager.SUGGEST_URI_PATH_QUERY)){
			try {

				// Both rows are built before either is added, so an encoding failure leaves the
				// cursor empty rather than half filled.
				Object[] uservalues = {0,"查找包含\""+query+"\"的用户","lenovobbs://searchuser/"+ URLEncoder.encode(query,"UTF8")};
				Object[] forumvalues = {0,"查找包含\""+query+"\"的帖子","lenovobbs://searchforum/"+ URLEncoder.encode(query,"UTF8")};
				m_defaultCursor.addRow(uservalues);
				m_defaultCursor.addRow(forumvalues);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		return m_defaultCursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

	
	
}
