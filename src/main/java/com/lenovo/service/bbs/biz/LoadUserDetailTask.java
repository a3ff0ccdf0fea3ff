/*
 * Loads the current user's details off the UI thread with an ActionUserDetail that has no user id
 * set. Back on the UI thread, it updates AppRuntime's user data.
 */
package com.lenovo.service.bbs.biz;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lenovo.service.bbs.app.AppRuntime;
import com.lenovo.service.bbs.json.ExtJSONObject;

public class LoadUserDetailTask extends AsyncTask<Void,Void,Integer>{

	private ExtJSONObject m_UserData = null;
	private String msg = null;
	private Context mContext;
	public LoadUserDetailTask(Context pContext){
		mContext = pContext;
	}
	
	@Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
	
	@Override
	protected Integer doInBackground(Void... params) {
		ActionUserDetail oActionUserDetail = new ActionUserDetail();
		int result = oActionUserDetail.doAction();
		// 1 keeps the "userinfo" object; -1 fetches the server message for logging.
		if(result == 1){
			m_UserData = oActionUserDetail.getJSONData();
		}else if(result == -1){
			msg = oActionUserDetail.getMessage();
			Log.i("TAG", msg);
		}
		return result;
	}
	@Override
    protected void onPostExecute(Integer result) {
		// 1 stores the data and -1 clears it; any other code, such as -100 for no response, leaves
		// AppRuntime unchanged.
		if(result.intValue() == 1){
			AppRuntime.setUserData(m_UserData);
		}else if(result.intValue() == -1){
			AppRuntime.setUserData(null);
		}
	}
	
	public ExtJSONObject getUserData(){
		return m_UserData;
	}
}
