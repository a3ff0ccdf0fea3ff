/*
 * Shows a service menu as a list and turns each tap into a screen launch, a browser link, a mail
 * draft or a background lookup. onCreate builds the entry list through initData, binds it to the
 * ListView and dispatches clicks by each entry's icon resource id. Most entries first pass a
 * network check. The chat and message entries instead run an AsyncTask: its constructor shows the
 * shared progressDialog, its background step queries the data provider, and its onPostExecute
 * either alerts the error text or opens a URI-built intent, then hides the dialog. Cancelling the
 * dialog asks the provider to abort its request.
 */
package com.lenovo.service;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelsavex.framework.utility.IntentHelper;
import com.lenovo.service.adapter.ServiceCenterMenuAdapter;
import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelApkVersion;
import com.lenovo.service.model.ModelChatQueue;
import com.lenovo.service.model.ModelServiceMenu;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ActivityServiceCenter extends BaseActivity {

	private ImageButton btnBack;
	private ModelApkVersion apkVersion;
	/**
	 * Shared by both loader tasks. Each task's constructor replaces it, and each onPostExecute
	 * dismisses whatever dialog it holds at that moment, so it always refers to the dialog of the
	 * most recently constructed task.
	 */
	private ProgressDialog progressDialog;
	private SharedPreferences prefs;
	private int fileSize;
	private int downLoadFileSize;
	public boolean isStopDownload;

	/**
	 * Filled by initData before the adapter is made. The click listener indexes it by list
	 * position, so its order is also the on-screen order.
	 */
	private List<ModelServiceMenu> menuList;

	public static final String USE_NETWORK_ANNOUNCE = "ann";
	public static final String USE_NETWORK_HOTLINE = "hotline";
	public static final String USE_NETWORK_ACC = "acc";
	public static final String USE_NETWORK_UPDATE = "update";

	
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	// Must run before setContentView, because the window rejects feature requests once content
    	// has been added.
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE); //set no title 
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.service_center);
    	btnBack=(ImageButton)findViewById(R.id.btn_back_service_center);
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
    	
    	// initData has to come before the adapter below is created, since both the adapter and the
    	// click listener read menuList.
    	initData();
    	prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        ListView lv_menu=(ListView)findViewById(R.id.service_List);
        lv_menu.setAdapter(new ServiceCenterMenuAdapter(this, menuList));
        lv_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	ModelServiceMenu menu = menuList.get(position);
            	// Entries are told apart by icon id, so each clickable entry needs a distinct
            	// icon. Header rows carry icon id 0, which matches no case, so tapping a header
            	// such as the first entry falls through the switch and does nothing.
            	switch(menu.getMenuIconId()){
            	case R.drawable.icon_menu_announce:
            		// Each networked case opens its target only when Util.CheckNetwork returns
            		// true; on false the tap ends here with nothing launched.
            		if(Util.CheckNetwork(ActivityServiceCenter.this))
            		{
	            		Intent intentAnnounce=new Intent();
	            		intentAnnounce.setClass(ActivityServiceCenter.this, ActivityUserAnnounce.class);
	            		startActivity(intentAnnounce);
            		}
            		break;
            	case R.drawable.icon_menu_guide:
            		if(Util.CheckNetwork(ActivityServiceCenter.this))
            		{
	            		Intent intentGuide=new Intent();
	            		intentGuide.setClass(ActivityServiceCenter.this, ActivityUseInstruct.class);
	            		startActivity(intentGuide);
            		}
    			break;
            	case R.drawable.icon_menu_policy:
    				if(Util.CheckNetwork(ActivityServiceCenter.this)) {
						Intent intentPolicy=new Intent();
    					intentPolicy.setClass(ActivityServiceCenter.this,ActivityServicePolicyDetail.class);
    					startActivity(intentPolicy);
    				}
    			break;
            	case R.drawable.icon_menu_bbs:
            		if(Util.CheckNetwork(ActivityServiceCenter.this))
            		{
	            		Uri bbsURL = Uri.parse("http://m.forum.example");
	        			Intent bbsIntent = new Intent(Intent.ACTION_VIEW, bbsURL);
	        			startActivity(bbsIntent);
            		}
            		break;
	        	case R.drawable.icon_menu_acc:
	        		if(Util.CheckNetwork(ActivityServiceCenter.this))
	        		{
		        		Intent intentAcc=new Intent();
	            		intentAcc.setClass(ActivityServiceCenter.this, ActivityAccHot.class);
	            		startActivity(intentAcc);
	        		}
	    			break;
	        	case R.drawable.ico_menu_playcenter1:
	        		if(Util.CheckNetwork(ActivityServiceCenter.this)) {
						Intent itentPlayCenter = new Intent();
						itentPlayCenter.setClass(ActivityServiceCenter.this, ActivityAppGamEvaluation.class);
						startActivity(itentPlayCenter);
					}
	    			break;
        		case R.drawable.product_check:
        			if(Util.CheckNetwork(ActivityServiceCenter.this)){
						// The intent comes from a Util helper rather than a fixed class, so this
						// case launches whatever that helper builds.
						Intent intent = Util.getProductCheckIntent(ActivityServiceCenter.this);
						startActivity(intent);
					}
        			break;
	        	case R.drawable.repair_query:
        			if (Util.CheckNetwork(ActivityServiceCenter.this)) { //判断是否连上网络
						Intent itentRepairQuery = new Intent();
						// Passes the page address and the header text to the generic web view
						// screen as the 'url' and 'title' extras.
						itentRepairQuery.putExtra("url", "http://m.servicesite.example/RepairSearchForApp.aspx");
						itentRepairQuery.putExtra("title", "维修进度查询");
						itentRepairQuery.setClass(ActivityServiceCenter.this, ActivityWebViewShare.class);
						startActivity(itentRepairQuery);
					}
        			break;
	        	case R.drawable.icon_menu_station:
	        		if(Util.CheckNetwork(ActivityServiceCenter.this))
		        	{
		        		Intent intentStation=new Intent();
	        			intentStation.setClass(ActivityServiceCenter.this, ActivityStationLBS.class);
	        			startActivity(intentStation);
		        	}
	        		break;
	        	case R.drawable.icon_menu_video:
	        		if(Util.CheckNetwork(ActivityServiceCenter.this))
		        	{
		        		Intent intentVideo=new Intent();
	        			intentVideo.setClass(ActivityServiceCenter.this, ActivityVideoList.class);
	        			startActivity(intentVideo);
		        	}
	        		break;
	        	case R.drawable.icon_menu_web:
	        		if(Util.CheckNetwork(ActivityServiceCenter.this))
		        	{
			        	Uri weboURL = Uri.parse("http://m.servicesite.example?hmsr=%E4%B9%90%E6%9C%8D%E5%8A%A1&hmmd=%E5%8A%9F%E8%83%BD%E8%8F%9C%E5%8D%95&hmpl=&hmkw=&hmci=");
						Intent webIntent = new Intent(Intent.ACTION_VIEW, weboURL);
						startActivity(webIntent);
		        	}
	        		break;
				// This case, like the about and icon_menu_wx cases, launches its screen without
				// any network check.
				case R.drawable.icon_menu_hotline:
					Intent intentHotline=new Intent();
					intentHotline.setClass(ActivityServiceCenter.this, ActivityHotline.class);
					startActivity(intentHotline);
					break;
				case R.drawable.icon_menu_about:
					Intent intentAbout=new Intent();
					intentAbout.setClass(ActivityServiceCenter.this, ActivityAbout.class);
					startActivity(intentAbout);
					break;
				case R.drawable.icon_menu_msg:
		        	// Unlike the other entries, this one gates on Util.isNetworkConnected. It then
		        	// starts LoadingMessageQueue, whose constructor shows the progress dialog
		        	// right away on this UI thread.
		        	if (Util.isNetworkConnected(ActivityServiceCenter.this))
		        	{
						new LoadingMessageQueue(ActivityServiceCenter.this).execute();
		        	}
					break;
				case R.drawable.icon_menu_chat: 
					if(Util.CheckNetwork(ActivityServiceCenter.this))
					{
			        	// On a connection that is not Wi-Fi the user confirms first. '继续访问' starts
			        	// the same LoadingChat as the Wi-Fi branch, '网络设置' opens the system Wi-Fi
			        	// settings without loading, and '取消' only closes the dialog.
			        	if (!Util.isWifiConnected(ActivityServiceCenter.this))
			        	{
			        		Util.getDialogByApiLevel(ActivityServiceCenter.this).setTitle("提示")
			        			.setMessage("乐专家对网络要求较高，建议您使用WLAN网络访问！")
						        .setPositiveButton("继续访问", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										new LoadingChat(ActivityServiceCenter.this).execute();										
									}
								})
						        .setNeutralButton("网络设置", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
						        		startActivity(intent);
									}
								})
						        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
						        	public void onClick(DialogInterface dialog, int id) {
						        	}
						        }).show();
			        	}else{
			        		new LoadingChat(ActivityServiceCenter.this).execute();
			        	}
					}
					break;
				
				case R.drawable.icon_menu_wx:
	        		Intent intentWeixin=new Intent();
	        		intentWeixin.setClass(ActivityServiceCenter.this, ActivityWeixin.class);
	        		startActivity(intentWeixin);
					break;
					
				case R.drawable.icon_menu_weibo:
		        	
		        	if(Util.CheckNetwork(ActivityServiceCenter.this))
		        	{
						startActivity(new Intent("android.intent.action.VIEW",
								Uri.parse("http://app.servicesite.example/link/weibo.aspx")));
		        	}
					break;
				case R.drawable.icon_menu_mail:
		        	if(Util.CheckNetwork(ActivityServiceCenter.this))
		        	{		        
			        	Util.getDialogByApiLevel(ActivityServiceCenter.this).setTitle("温馨提示")
							.setMessage("请在邮件中填写详细的问题描述及您的有效联系方式，以便我们迅速有效的给您回复！")
				            .setPositiveButton("填写邮件", 
				            		new DialogInterface.OnClickListener() {  
				                public void onClick(DialogInterface dialog, int which) { 
		
				                	// ACTION_SENDTO with a mailto: URI matches only mail apps.
				                	// When none is installed, startActivity throws
				                	// ActivityNotFoundException and the user is shown the address
				                	// to write to instead.
				                	try{         		
					                	Intent mail = new Intent(Intent.ACTION_SENDTO);
					                	mail.setData(Uri.parse("mailto:support@helpdesk.example"));
										mail.putExtra(Intent.EXTRA_TEXT, 
																"问题描述：\n\n\n\n联系电话：\n\n");
										startActivity(mail);
				                	}catch(ActivityNotFoundException e){
				                		Util.showAlertDialog(ActivityServiceCenter.this, 
				                				"提示", 
				                				"无法调用您设备上的邮箱程序，你可以使用其他方法发送邮件至：support@helpdesk.example");
				                	}
				                }
				            })
							.show();
		        	}
					break;
            	}
            }
        });
		
		LinearLayout menuHome=(LinearLayout)findViewById(R.id.menu_home);
		LinearLayout menuTest=(LinearLayout)findViewById(R.id.menu_test);
		menuTest.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// finish() only schedules this activity's end, so the startActivity below still
            	// runs from it. The effect is to replace this screen with the test center rather
            	// than stack the test center on top of it.
            	finish();
            	Intent intentTest=new Intent();
            	intentTest.setClass(ActivityServiceCenter.this, ActivityTestCenter.class);
            	startActivity(intentTest);
            }
        });
		menuHome.setOnClickListener(new View.OnClickListener() {
            // Same finish-then-start pattern, replacing this screen with Main.
            public void onClick(View v) {
            	finish();
            	Intent intent = new Intent();
				intent.setClass(ActivityServiceCenter.this, Main.class);
				startActivity(intent);
            }
        });
		
		setClearParameter(R.id.root_service_center, lv_menu, null);
    }
    

    
    /**
     * Headers (icon 0, flag true) group the clickable entries that follow them. The chat and
     * message entries exclude each other: when Util.hasChat() is true only the chat entry is
     * added, Util.isMsgOpen() is consulted only otherwise, and neither entry appears when both
     * checks are false.
     */
    private void initData(){
    	menuList = new ArrayList<ModelServiceMenu>();
    	menuList.add(new ModelServiceMenu("产品功能指导", 0, true));
    	menuList.add(new ModelServiceMenu("用户公告", R.drawable.icon_menu_announce, false));
    	menuList.add(new ModelServiceMenu("使用指导", R.drawable.icon_menu_guide, false));
		menuList.add(new ModelServiceMenu("服务政策", R.drawable.icon_menu_policy, false));
    	menuList.add(new ModelServiceMenu("玩家交流", 0, true));
    	menuList.add(new ModelServiceMenu("乐粉社区", R.drawable.icon_menu_bbs, false));
    	menuList.add(new ModelServiceMenu("增值服务", 0, true));
		menuList.add(new ModelServiceMenu("服务商城", R.drawable.icon_menu_acc, false));
		menuList.add(new ModelServiceMenu("官方评测", R.drawable.ico_menu_playcenter1, false));

    	menuList.add(new ModelServiceMenu("正品验证", R.drawable.product_check, false));
    	menuList.add(new ModelServiceMenu("维修进度查询", R.drawable.repair_query, false));
    	menuList.add(new ModelServiceMenu("联系我们", 0, true));
		menuList.add(new ModelServiceMenu("服务官网", R.drawable.icon_menu_web, false));
		menuList.add(new ModelServiceMenu("官方微博", R.drawable.icon_menu_weibo, false));
		if (Util.hasChat()){
			menuList.add(new ModelServiceMenu("乐专家", R.drawable.icon_menu_chat, false));
		}
		else if (Util.isMsgOpen()){
			menuList.add(new ModelServiceMenu("留言咨询", R.drawable.icon_menu_msg, false));
		}
		menuList.add(new ModelServiceMenu("客服总经理邮箱", R.drawable.icon_menu_mail, false));
		menuList.add(new ModelServiceMenu("服务网点", R.drawable.icon_menu_station, false));
    	menuList.add(new ModelServiceMenu("服务热线", R.drawable.icon_menu_hotline, false));
    	menuList.add(new ModelServiceMenu("其他", 0, true));
    	menuList.add(new ModelServiceMenu("关于", R.drawable.icon_menu_about, false));
    }
    
    /**
     * Fetches the chat queue off the UI thread and routes the user by the queue's state. It must
     * be constructed on the UI thread because its constructor shows progressDialog. The result
     * string is null on success, or else the text to alert.
     */
    private class LoadingChat extends AsyncTask<String, Void, String> 
    {		
		private IDataProvider provider;		
		private ModelChatQueue chatQueue;
		private Context context;
				
		public LoadingChat(Context context)
		{
			provider = DataFactory.getInstance().getDataProvider();
			this.context = context;
			// Pressing back cancels the dialog and calls provider.abortRequest(); a touch outside
			// the dialog does not cancel it, per the two setters below.
			progressDialog = ProgressDialog.show(ActivityServiceCenter.this, null,
					getString(R.string.msg_loading), true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

					public void onCancel(DialogInterface dialog) {
						provider.abortRequest();
					}
					
				});
				
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(false);
		}
		
		@Override
		protected String doInBackground(String... params) {
			String error = null;
			try {
				
				// A null queue, a closed queue or a thrown exception each set error. Only a
				// non-null, open queue leaves error null, and onPostExecute relies on this when it
				// reads chatQueue without a null check.
				chatQueue = provider.getChatQueue(ActivityServiceCenter.this);
				
				if (chatQueue == null) {
					error = "网络连接失败，请确认网络连接正常后重试！";
				} else if (!chatQueue.isOpen()) {
					if(chatQueue.getCloseMsg() == null){
						error = "暂未对该机型开放！";
					} else {
						Util.SendTrack(context, "chat", "close");
						error = (chatQueue.getCloseMsg() == null) ? "网络连接失败" : chatQueue.getCloseMsg();
					}
					
				}
				
			} catch (SocketNotConnectException e) {
				// Only connection failures send a tracking event. Any other exception's message,
				// or a generic text when it has none, becomes the alert text.
				Util.SendTrack(context, "chat", "网络连接失败");
				error = "网络连接失败，请确认网络连接正常后重试！";
			} catch (Exception e) {
				error = (e.getMessage() == null) ? "网络连接失败，请确认网络连接正常后重试！" : e.getMessage();
			}

			return error;
		}

		@Override
		protected void onPostExecute(String err) {
			// Null means success. The text 'abort request' is dropped without an alert. Any other
			// text is alerted unless the activity is finishing, since a dialog needs a live
			// window.
			if (err != null)
			{
				if(err.equals("abort request")){
					//do nothing...
				}else{
					if (!ActivityServiceCenter.this.isFinishing())
						Util.showAlertDialog(context, "提示", err);
				}
			}
			else if(!chatQueue.isWorkingTime()){//非服务时间给出留言，机器人或取消选择
				AlertDialog.Builder builder = new AlertDialog.Builder(ActivityServiceCenter.this);
				builder.setTitle("提示");
				builder.setMessage(chatQueue.getNotWorkingMsg());
				builder.setPositiveButton("留言", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int id) {
						//网络离线留言
						Intent intent = IntentHelper.getIntent(String.format("livechat://sendofflinemessage/%s",chatQueue.getQueueID()));
						Bundle bundle =  new Bundle();
						bundle.putBoolean("chat_is_working", false);
			            intent.putExtras(bundle);
			            startActivity(intent);
					}
				});
				builder.setNeutralButton("机器人", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int id) {
						//机器人咨询
						Intent intent = IntentHelper.getIntent(String.format("livechat://robot/%s",chatQueue.getQueueID()));
						Bundle bundle =  new Bundle();
						bundle.putBoolean("chat_is_working", false);
			            intent.putExtras(bundle);
						startActivity(intent);
						
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int id) {
						//取消
						dialog.dismiss();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
			else{
				
				// Within working hours the queue screen receives the id as the 'queue_id' int
				// extra and the remote flag as the 'hasRemote' extra.
				Intent intent = IntentHelper.getIntent("livechat://queue");
				Bundle bundle =  new Bundle();
	            bundle.putInt("queue_id", chatQueue.getQueueID());
	            intent.putExtra("hasRemote", chatQueue.getHasRemote());
	            intent.putExtras(bundle);
	            startActivity(intent);
			}
			
			//如果页面没有结束，隐藏ProgressDialog
			if (!ActivityServiceCenter.this.isFinishing() && progressDialog.isShowing())
				progressDialog.dismiss();
		}
    };

	
	/**
	 * Same flow as LoadingChat, for the message entry. It looks up a message queue id and opens
	 * it, with id 0 meaning the feature is not available for this device.
	 */
	private class LoadingMessageQueue extends AsyncTask<String, Void, String> 
	{
		private IDataProvider provider;
		private int msgQueueId;
		private Context context;
				
		public LoadingMessageQueue(Context context)
		{
			provider = DataFactory.getInstance().getDataProvider();
			this.context = context;
			progressDialog = ProgressDialog.show(ActivityServiceCenter.this, null,
				"正在加载，请稍候！", true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
				public void onCancel(DialogInterface dialog) {
					provider.abortRequest();
				}
				
			});
			
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		
		@Override
		protected String doInBackground(String... params) {
			String error = null;
			try {
				// For example, an id of 15 leaves error null and onPostExecute opens the message
				// URI ending in /15, while an id of 0 sets the not-open text.
				msgQueueId = provider.getChatMsgQueueId(ActivityServiceCenter.this);
				
				if (msgQueueId == 0)
					error = "暂未对该机型开放！";
			} catch (SocketNotConnectException e) {
				Util.SendTrack(context, "chat", "网络连接失败");
				error = "网络连接失败，请确认网络连接正常后重试！";
			} catch (Exception e) {
				error = (e.getMessage() == null) ? "网络连接失败，请确认网络连接正常后重试！" : e.getMessage();
			}

			return error;
		}

		@Override
		protected void onPostExecute(String err) {
			if (err != null)
			{
				if(err.equals("abort request")){
					//do nothing...
				}else{
					if (!ActivityServiceCenter.this.isFinishing())
						Util.showAlertDialog(context, "提示", err);
				}	
			}
			else
			{	
				// %s formats the int id in decimal, so the path ends in the plain number.
				Intent intent = IntentHelper.getIntent(String.format("lenovoservice://message/%s", msgQueueId));
				startActivity(intent);
			}
			
			//如果页面没有结束，隐藏ProgressDialog
			if (!ActivityServiceCenter.this.isFinishing() && progressDialog.isShowing())
				progressDialog.dismiss();
		}
		
    };

    
    /**
     * Reports one function hit, with a name and a remark, in the background. Failures are only
     * printed, and the result is always null, so onPostExecute has nothing to act on.
     */
    private class RecordingFuncHit extends AsyncTask<String, Void, String> 
    {
		private String funcName;
		private String remark;
				
		public RecordingFuncHit(String funcName, String remark)
		{
			this.funcName = funcName;
			this.remark = remark;
		}
		
		@Override
		protected String doInBackground(String... params) {
			String error = null;
			try {
				DataFactory.getInstance().getDataProvider().recordFuncHit(ActivityServiceCenter.this, funcName, remark);
				
			} catch (SocketNotConnectException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return error;
		}

		@Override
		protected void onPostExecute(String err) {
		}
		
    };
}
