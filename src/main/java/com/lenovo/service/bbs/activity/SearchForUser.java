/*
 * Shows the search text from the launching intent's SearchManager.QUERY extra in the window title,
 * after a fixed prefix.
 */
package com.lenovo.service.bbs.activity;

import android.app.Activity;
import android.app.SearchManager;
import android.os.Bundle;
import android.util.Log;

public class SearchForUser extends Activity{
	protected void onCreate(Bundle savBundle){
		super.onCreate(savBundle);
		Log.i("TAG", "in search user");
		String query = getIntent().getStringExtra(SearchManager.QUERY);
 		setTitle("searchforuser" + "||" + query);
	}
}
