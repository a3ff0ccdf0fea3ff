/*
 * Backs a grid or list of test-center menu entries, inflating one icon-and-title row per
 * ModelTestMenu and turning a click on the icon into an action chosen by the entry's icon drawable
 * id. A click on the update-check entry first tries to launch a system update client by intent
 * action. Only when every attempt throws does it fall back to LoadingFirmwareVersionTask. That
 * task shows a progress dialog in its constructor and queries the data provider off the UI thread.
 * When it completes, it replaces the dialog with a toast, an alert, or a dialog describing the
 * latest firmware.
 */
package com.lenovo.service.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.service.ActivityHardware;
import com.lenovo.service.ActivitySoftware;
import com.lenovo.service.R;
import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelFirmwareVersion;
import com.lenovo.service.model.ModelTestMenu;
import com.lenovo.service.test.HardwareTester;
import com.lenovo.service.test.MicTester;
import com.lenovo.service.test.ReceiverTester;
import com.lenovo.service.test.SpeakerTester;
import com.lenovo.service.test.VibratorTester;

import java.util.List;

public class TestCenterMenuAdapter extends BaseAdapter{

	private Activity activity;
	/**
	 * May be null, in which case getCount reports 0; getItem and getView index it directly, so
	 * they rely on positions below that count.
	 */
	private List<ModelTestMenu> menuList;
    /**
     * Shared with LoadingFirmwareVersionTask: assigned in its constructor and dismissed in its
     * onPostExecute.
     */
    private ProgressDialog progressDialog;
    @SuppressWarnings("unused")
	private SharedPreferences prefs;

    
	public TestCenterMenuAdapter(Activity activity, List<ModelTestMenu> menuList) {
		this.activity = activity;
		this.menuList = menuList;
	}
	
	@Override
	public int getCount() {
		return (menuList == null) ? 0 : menuList.size();
	}

	@Override
	public Object getItem(int position) {
		return menuList.get(position);
	} 

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ModelTestMenu menu = menuList.get(position);
		View view = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.item_test_menu, null);
		ImageView menu_icon = (ImageView) view.findViewById(R.id.menu_icon);		
		// The icon drawable id doubles as the action key: the click switch below and the row tag
		// both use it, so changing an entry's icon means changing the matching case.
		menu_icon.setBackgroundResource(menu.getMenuIconId());
		menu_icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicks are acted on only when Util.isFastDoubleClick returns false.
				if(!Util.isFastDoubleClick()){
                            switch (menu.getMenuIconId()) {
                            /**
							 * 检查更新
							 */
							case R.drawable.menu_firmware_pressed:
									// For one phone model the update check uses a different
									// update-client action; if startActivity throws, as it does
									// when no activity handles the action, the server-side check
									// runs instead.
									if(Util.GET_PHONE_MODEL().equals("Lenovo A1600-d")){
										try{
											Intent intent = new Intent("com.aliyun.fota");
											activity.startActivity(intent);
											Util.SendTrack(activity, "OTA",Util.GET_PHONE_MODEL());
										}catch(Exception ex){
											new LoadingFirmwareVersionTask(activity).execute();				
										}
							        }else{
										// Fall back from the Lenovo OTA client to the MediaTek one, then to the server check
										try{
											Intent intent = new Intent("com.lenovo.intent.LenovoOtaClient");
											activity.startActivity(intent);
											Util.SendTrack(activity, "OTA",Util.GET_PHONE_MODEL());
										}catch(Exception ex){
											try{
												Intent intent = new Intent("com.mediatek.intent.GoogleOtaClient");
												activity.startActivity(intent);
												Util.SendTrack(activity, "OTA",Util.GET_PHONE_MODEL());
											}catch(Exception eg){
												new LoadingFirmwareVersionTask(activity).execute();
											}
										}
							        }
									
								break;
								
								/**
								 * 信息检测
								 */
							case R.drawable.menu_software_pressed:
								Intent intent = new Intent(activity, ActivitySoftware.class);
								activity.startActivity(intent);
								break;
								
								/**
								 * 硬件检测
								 */
							case R.drawable.menu_test_more_pressed:
								Intent intent_hardware = new Intent(activity, ActivityHardware.class);
								activity.startActivity(intent_hardware);
								break;
								
								/**
								 * 检测Mic
								 */
							case R.drawable.menu_test_mic_pressed:
							{
									// Each tester case is wrapped in braces so that each can
									// declare its own local ht; every tester gets the activity and
									// 0 and is started at once.
									HardwareTester ht = new MicTester(activity, 0);
									ht.start();
							}
								break;
								
								
								/**
								 * 检测扬声器
								 */
							case R.drawable.menu_test_speaker_pressed:
							{
								HardwareTester ht = new SpeakerTester(activity, 0);
								ht.start();
							}
								break;
								
								
								/**
								 * 检测听筒
								 */
							case R.drawable.menu_test_receiver_pressed:
							{
								HardwareTester ht = new ReceiverTester(activity, 0);
								ht.start();
							}
								break;

							case R.drawable.menu_test_vibrator_pressed:
							{
								HardwareTester ht = new VibratorTester(activity, 0);
								ht.start();
							}
								break;
								
							default:
								break;
							}
				}
			}
		});
		
		TextView menu_title = (TextView) view.findViewById(R.id.menu_title);
		menu_title.setText(menu.getMenuName());
		view.setTag(menu.getMenuIconId());
		
		return view;
	}

	/**
	 * Runs the server-side firmware check: doInBackground returns null on success, leaving the
	 * result in fv, or a string that onPostExecute turns into a message.
	 */
	@SuppressLint("NewApi")
	private class LoadingFirmwareVersionTask extends AsyncTask<String, Void, String>{
		
		
		private Context context;
	    private ModelFirmwareVersion fv;
	    /**
	     * Also used by the progress dialog's cancel listener, which calls abortRequest on this
	     * same provider to stop a running request.
	     */
	    private IDataProvider provider = DataFactory.getInstance().getDataProvider();
	    
		public LoadingFirmwareVersionTask(Context context){
			this.context = context;
			// The dialog is shown here, on the thread that constructs the task, before execute
			// schedules doInBackground.
			progressDialog = ProgressDialog.show(activity, null, activity.getResources().getString(R.string.firmware_version_loading_msg), true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					provider.abortRequest();
				}
			});
		}
		
		@Override
		protected String doInBackground(String... params) {
			// Result codes: null means fv was fetched, and "chita" marks a build that is not
			// checked. Any other value is shown to the user; this default network-failure text
			// stays when SocketNotConnectException is caught or an exception has no message.
			String s = "网络连接失败，请确认网络连接正常后重试！";
			try {
                String firmware_version = Util.GET_FIRMWARE_VERSION();
                // Upper-casing makes the match case-insensitive, so a version containing chita or
                // Innovation in any case skips the server request.
                if(!firmware_version.toUpperCase().contains("CHITA")
                      && !firmware_version.toUpperCase().contains("INNOVATION")){
		            fv = provider.getFirmwareVersion(activity);
		            Util.SendTrack(context, "firmware", Util.GET_PHONE_MODEL());
		            s = null;
                } else {
                    s = "chita";
                }
		    } catch(SocketNotConnectException e) {
		    } catch (Exception e) {
		    	if (e.getMessage() != null) {
		    		s = e.getMessage();
		    	}
		    }
		    return s;
		}
		
		@Override
		protected void onPostExecute(String err) {
			try {
				// Dismissal is guarded because it can throw, for example when the activity's
				// window is already gone.
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		    // An error whose message is exactly "abort request" shows nothing; any other non-null
		    // value except "chita" becomes a long toast.
		    if (err != null) {
		    	if(err.equals("chita")){
		    		String error = "您使用的是联想乐OS创新CHITA版本固件,有关此固件的相关信息请关注乐论坛!";
		    		Util.showAlertDialog(context, "检查固件版本", error);    
		    	}else if(err.equals("abort request")){
			    	
			    }else{
			    	Toast.makeText(context, err, Toast.LENGTH_LONG).show();
			    }
		    } else {
		        LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.firmware_version, null);
		        String title;
		        // A newer build is reported only when fv exists and its version string differs
		        // from the installed one; an equal version or a null fv falls through to the
		        // no-update text.
		        if(fv != null && !Util.GET_FIRMWARE_VERSION().equals(fv.getVersion())) {
		            WebView webView = new WebView(context);
		    		webView.setBackgroundColor(Color.WHITE);	
		    		webView.getSettings().setBuiltInZoomControls(false);
		    		webView.getSettings().setJavaScriptEnabled(true);
		    		webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		            layout.addView(webView);
		    		String webViewInfo = "<font color='white'>"
		    				+ activity.getString(R.string.firmware_version_update_msg)
		    				+ "<br><br>固件版本："
		    				+ TextUtils.htmlEncode(fv.getVersion()) + "</font><br><br>";

		    		// Only the text before the first space of the release date is shown, dropping
		    		// anything after it such as a time part.
		    		if (!fv.getReleaseDate().equals(""))
		    			webViewInfo += "发布日期："
		    					+ TextUtils.htmlEncode(fv.getReleaseDate().split(" ")[0]) + "<br><br>";
		    		if (!fv.getDescription().trim().equals(""))
		    			webViewInfo = "<font color='white'>" + webViewInfo + "固件说明:" + Html.toHtml(Html.fromHtml(fv.getDescription())) + "<br></font>";
		    		webView.loadDataWithBaseURL("fake://", webViewInfo, "text/html", "utf-8", "about:blank");
		    		// Setting the background to 0 after loading makes the page transparent over
		    		// the dialog layout.
		    		webView.setBackgroundColor(0);
		            title = activity.getString(R.string.firmware_version_new_title);
		        } else {
		            TextView tv_info = new TextView(context);
		            tv_info.setText(activity.getString(R.string.firmware_version_nonew_title));
		            tv_info.setTextColor(Color.WHITE);
		            layout.addView(tv_info);
		            title = activity.getString(R.string.firmware_version_nonew_msg);
		        }
		        Util.getDialogByApiLevel(activity).setTitle(title).setView(layout).setPositiveButton("确定", new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {

		            }
		        }).show();
		    }
		}
	}
}
