/*
 * Shows a bundled HTML page with a button that opens a separate messaging app through its launcher
 * component. On creation it loads the asset page, runs a Recording task that calls hitWeixin,
 * stores the "hitWeixin" preference as true and sends an "enter_weixin" track event. Pressing the
 * button starts the app, sends "call_weixin" and runs RecordHitOpenWXTask. If the app is not
 * installed, an alert asks the user to install it and log in first.
 */
package com.lenovo.service;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;

import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.SocketNotConnectException;

public class ActivityWeixin extends BaseActivity {
	private ImageButton btnBack;

      @Override
        public void onCreate(Bundle savedInstanceState) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.weixin);
            btnBack = (ImageButton)findViewById(R.id.btn_back);
    		btnBack.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				finish();
    			}
    		});
            Button btn_open_weixin=(Button) findViewById(R.id.btn_open_weixin);
            btn_open_weixin.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					try{					
						 Intent intent = new Intent();
						 // Explicit package and class component. When it is absent,
						 // startActivityForResult throws ActivityNotFoundException, and the two
						 // tracking calls after it are skipped.
						 ComponentName cmp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI");
						 intent.setAction(Intent.ACTION_MAIN);
						 intent.addCategory(Intent.CATEGORY_LAUNCHER);
				         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						 intent.setComponent(cmp);
						 startActivityForResult(intent, 0);
						 Util.SendTrack(ActivityWeixin.this, "call_weixin", Util.GET_PHONE_MODEL());
						 (new RecordHitOpenWXTask(ActivityWeixin.this)).execute();
					}catch(ActivityNotFoundException e){
						Util.showAlertDialog(ActivityWeixin.this, "提示", "您尚未安装微信，请先安装并登录微信！");
					}
				}
			});
            
            WebView webView = (WebView)findViewById(R.id.weixin_content);
    		webView.getSettings().setBuiltInZoomControls(false);
    		webView.getSettings().setJavaScriptEnabled(true);
    		// Returning true consumes long presses, so the WebView shows no selection or context
    		// menu.
    		webView.setOnLongClickListener(new View.OnLongClickListener(){
    			@Override
    			public boolean onLongClick(View v) {
    				return true;
    			}
    		});
    		webView.loadUrl("file:///android_asset/weixin/weixin.html");
            (new Recording()).execute();
            
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // commit writes synchronously on the main thread, and this happens every time the
            // screen is created.
            prefs.edit().putBoolean("hitWeixin", true).commit();
            
            Util.SendTrack(ActivityWeixin.this, "enter_weixin", Util.GET_PHONE_MODEL());
        }
      
      /**
  	 * 点击打开微信计数
  	 * 
  	 *
  	 */
  	private class RecordHitOpenWXTask extends AsyncTask<String, Void, String> {
  		private Context context;
  		private IDataProvider provider = DataFactory.getInstance().getDataProvider();

  		public RecordHitOpenWXTask(Context _context) {
  			this.context = _context;
  		}

  		@Override
  		protected String doInBackground(String... arg0) {
  			String err = "网络连接失败，请确认网络连接正常后重试！";
  			try {
  				provider.recordFuncHit(this.context,"打开微信","");
  				err = null;
  			} catch (SocketNotConnectException e) {
  			} catch (Exception e) {
  				err = e.getMessage();
  			} 

  			return err;
  		}

  		@Override
  		protected void onPostExecute(String err) {	
  		}
  	}

	private class Recording  extends AsyncTask<String, Void, String>{
		
		public Recording() {
		}
  		
		@Override
		protected String doInBackground(String... arg0) { 
			try {
				DataFactory.getInstance().getDataProvider().hitWeixin(ActivityWeixin.this);
			} catch (SocketNotConnectException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(String err) {	
		}
    }
    
}
