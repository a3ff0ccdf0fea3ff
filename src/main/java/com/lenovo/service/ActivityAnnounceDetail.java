/*
 * Shows a single announcement as generated HTML inside a WebView that is built in code, with a
 * list of related announcements below it. onCreate takes the announcement id from the intent's
 * data URI, either a web link or an app-scheme link that may also cancel the notification that
 * opened it. If that parsing throws, it takes the id from the extras bundle instead, and either
 * path starts LoadingAnnounceDetailTask. The task fills announce, announceContent and
 * relatedAnnounceList on a background thread, and onPostExecute reads them on the UI thread. The
 * WebView client's onPageFinished also reads announce, so it depends on a successful load having
 * set it.
 */
package com.lenovo.service;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lenovo.service.adapter.RelatedAnnounceAdapter;
import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.data.ShareUtil;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelAnnounce;
import com.lenovo.service.model.ModelAnnounceList;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

@SuppressLint("NewApi")
public class ActivityAnnounceDetail extends BaseActivity
{
	public static final String PARAM_ANNOUNCE_ID = "id";
	public static final String PARAM_ANNOUNCE_TITLE = "title";
	public static final String PARAM_ANNOUNCE_TYPE = "type";
	public static final String PARAM_ANNOUNCE_DATE = "date";

	private ModelAnnounce announce;
	private String announceContent;    
	private WebView webView;
	private int id;
	private boolean isFromShare;
	private ModelAnnounceList relatedAnnounceList;
	private ListView lv_related_announce;
	private LinearLayout relatedLayout;
	private ImageButton btnBack;
	private ImageButton btnShare;
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share",RequestType.SOCIAL); 

	@SuppressLint({"SetJavaScriptEnabled"})
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The no-title feature is requested before super.onCreate and setContentView, because
		// window features must be set before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.announce_detail);

		LinearLayout layout = (LinearLayout)findViewById(R.id.layout_announce_title);
		LinearLayout detailLayout = (LinearLayout)findViewById(R.id.announce_detail_layout);
		webView = new WebView(this);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		detailLayout.addView(webView);


		final LinearLayout otaLayout = (LinearLayout)findViewById(R.id.ota_layout);
		relatedLayout = (LinearLayout)findViewById(R.id.related_announce_layout);
		lv_related_announce = (ListView)findViewById(R.id.related_announce_list_view);
		lv_related_announce.setOnItemClickListener(listener);
		final Button btn_ota = (Button)findViewById(R.id.btn_ota);
		btn_ota.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				try
				{
					Intent otaIntent = new Intent("com.lenovo.intent.LenovoOtaClient");
					startActivity(otaIntent);
					Util.SendTrack(ActivityAnnounceDetail.this, "OTA_from_announce",Util.GET_PHONE_MODEL());
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		// The progress dialog shown by the task stays up until the generated page finishes
		// rendering, not just until the data arrives.
		webView.setWebViewClient(new WebViewClient()
		{
			public void onPageFinished(WebView view, String url)
			{
				dismissProgressDialog();
				if(announce.isOTASupported()) otaLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// One fixed link opens the in-app station locator; every other link is handed to
				// the system as an ACTION_VIEW intent, and returning true stops the WebView from
				// navigating itself.
				if(url.equals("http://maps.example/map/service.aspx"))
				{
					Intent it = new Intent();
					it.setClass(ActivityAnnounceDetail.this, ActivityStationLBS.class);
					startActivity(it); 
				}
				else
				{
					Uri u = Uri.parse(url);
					Intent it = new Intent(Intent.ACTION_VIEW,u);
					startActivity(it);
				}	
				return true;
			}
		});
		// Returning true consumes the long press, so the WebView's default long-press handling
		// never runs.
		webView.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				return true;
			}
		});

		btnBack = (ImageButton)findViewById(R.id.announce_detail_btn_back);
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		btnShare = (ImageButton)findViewById(R.id.announce_detail_btn_share);
		// INVISIBLE hides the share button but keeps its space in the title bar layout.
		btnShare.setVisibility(View.INVISIBLE);
		
		btnShare.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showShare();
			}	
		});

		setClearParameter(R.id.root_announce_detail, null, null);

		try
		{
			// With no data URI, getDataString returns null and startsWith throws, which sends
			// control to the extras fallback below; this is the path taken when the related-list
			// listener opens this activity.
			String url = getIntent().getDataString();
			// The id is whatever remains after removing the fixed prefix, so a link ending in
			// "id=42" gives 42; any extra text makes parseInt throw and falls through to the
			// extras bundle. A data URI matching neither prefix leaves id at 0 but still starts
			// the task.
			if (url.startsWith("http://app.care.example/"))
				id = Integer.parseInt(url.replace("http://app.care.example/guide.aspx?id=", ""));
			else if (url.startsWith("lenovoservice://announceDetail"))
			{
				id = Integer.parseInt(getIntent().getData().getQueryParameter("id"));
				if (url.contains("notificationId"))
				{
					//通过Notification弹出的公告
					NotificationManager notificationManager=(NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.cancel(Integer.parseInt(getIntent().getData().getQueryParameter("notificationId")));
				}
			}
			new LoadingAnnounceDetailTask(this).execute();
			// isFromShare becomes true only when the URI path completes without throwing, and that
			// flag changes what the back key does.
			isFromShare = true;
		}
		catch (Exception e1)
		{
			Bundle bundle = getIntent().getExtras();
			if (bundle != null)
			{
				id = bundle.getInt(PARAM_ANNOUNCE_ID);
				new LoadingAnnounceDetailTask(this).execute();
			}
		}
	}

	private void showShare() {
		// Reads announce directly, so this only works after the task has loaded it.
		String contentUrl = "http://app.care.example/share/announce.aspx?id=" + announce.getId();
		String title = announce.getTitle()+",建议下载安装“乐服务”App,随时随地乐享联想服务";
		String text =  "【"+Util.GET_PHONE_MODEL_FOR_SHARE()+"】" + announce.getTitle() + ",点击链接查看详细内容："+contentUrl;
		String qqZoneContent = "【"+Util.GET_PHONE_MODEL_FOR_SHARE()+"】" + announce.getTitle() + ",点击链接查看详细内容：";
		ShareUtil.shareShowUI(ActivityAnnounceDetail.this,title,contentUrl,text,qqZoneContent);
	}

	/**
	 * A tapped related item reopens this same activity with that item's id, title, type and time
	 * as extras, but only when Util.CheckNetwork reports a connection; otherwise the tap does
	 * nothing.
	 */
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> a, View v, int position, long id)
		{
			if(Util.CheckNetwork(ActivityAnnounceDetail.this))
			{
				Intent intent = new Intent();
				intent.setClass(ActivityAnnounceDetail.this, ActivityAnnounceDetail.class);

				Bundle bundle = new Bundle();
				bundle.putInt(PARAM_ANNOUNCE_ID, relatedAnnounceList.getAnnounceList().get(position).getId());
				bundle.putString(PARAM_ANNOUNCE_TITLE, relatedAnnounceList.getAnnounceList().get(position).getTitle());
				bundle.putString(PARAM_ANNOUNCE_TYPE, relatedAnnounceList.getAnnounceList().get(position).getType());
				bundle.putString(PARAM_ANNOUNCE_DATE, relatedAnnounceList.getAnnounceList().get(position).getTime());
				intent.putExtras(bundle);
				startActivity(intent);
				Util.SendTrack(ActivityAnnounceDetail.this, "related_announce",relatedAnnounceList.getAnnounceList().get(position).getTitle());
			}
		}
	};

	/**
	 * Loads the announcement and its related list off the UI thread. doInBackground returns null
	 * on success or a message to show on failure.
	 */
	private class LoadingAnnounceDetailTask extends AsyncTask<String, Void, String>
	{
		private IDataProvider provider = DataFactory.getInstance().getDataProvider();
		private Context context;
		private long showAlertTime;
		private String title = "";

		/**
		 * The constructor runs on the UI thread, so it can show the progress dialog and record
		 * when it appeared. Cancelling the dialog aborts the provider request and closes the
		 * activity.
		 */
		public LoadingAnnounceDetailTask(Context context)
		{
			this.context = context;
			showProgressDialog(null,getResources().getString(R.string.announce_list_detail_loading_msg));
			showAlertTime = System.currentTimeMillis();

			getProgressDialog().setCancelable(true);
			getProgressDialog().setCanceledOnTouchOutside(false);
			getProgressDialog().setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					provider.abortRequest();
					finish();
				}
			});
		}

		@Override
		protected String doInBackground(String... params)
		{
			// Starts as the network-failure message, so a SocketNotConnectException, which changes
			// nothing, returns that message.
			String s = "网络连接失败，请确认网络连接正常后重试！";
			try
			{
				announce = provider.getAnnounceInfo(ActivityAnnounceDetail.this, id);
				relatedAnnounceList = provider.getRelatedAnnounceList(ActivityAnnounceDetail.this, id);
				if(announce != null)
				{
					// The HTML has the type in red, the title centred and bold, then only the part
					// of the time before its first space, then the body. A time with no space is
					// kept whole.
					announceContent = "<div><font color='red'>[" + announce.getType() + "]</font></div><br>"
							+ "<div align='center'><b><font color='#000000'>" + announce.getTitle() + "<font color='#5A5A5A'></b><br><br>"
							+ announce.getTime().split(" ")[0] + "</div><br>" + announce.getContent() + "</font>";
					title = announce.getTitle();
					s = null;
				}
				else
				{
					s = "暂无相关内容！";
				}
			}
			catch(SocketNotConnectException snce)
			{
			}
			catch(Exception e)
			{
				// An exception with a null message keeps the default network-failure message.
				if(e.getMessage() != null)
					s = e.getMessage();
			}
			return s;
		}

		@Override
		protected void onPostExecute(String err)
		{
			// If the load ended less than 2000 ms after the dialog appeared, the UI thread sleeps
			// 500 ms so the dialog does not flash away.
			if (System.currentTimeMillis() - showAlertTime < 2000)
			{
				try
				{
					Thread.sleep(500);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			if(!ActivityAnnounceDetail.this.isFinishing())
			{
				if(err != null)
				{
					dismissProgressDialog();
					// Any message other than the no-content one is replaced by the network-failure
					// text, so the next check always passes. Every error therefore ends in a
					// dialog whose OK button finishes the activity.
					if(!err.equals("暂无相关内容！") && !err.contains("网络连接失败"))
						err = "网络连接失败，请确认网络连接正常后重试！";
					if(err.equals("暂无相关内容！") || err.contains("网络连接失败"))
						Util.getDialogByApiLevel(context)
						.setTitle("提示").setMessage(err)
						.setPositiveButton("确定", 
								new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								finish();
							}
						}).show();
				}
				else
				{
					// The progress dialog is not dismissed here; onPageFinished does it once this
					// HTML has rendered.
					webView.loadDataWithBaseURL("fake://",announceContent,"text/html","utf-8","about:blank");//加载本地
					Util.SendTrack(context, "announce_detail",title);

					// The related section stays hidden unless the list is non-null and its total
					// size is above zero.
					if (relatedAnnounceList!= null && relatedAnnounceList.getTotalSize() > 0)
					{
						// 填充相关公告ListView数据
						relatedLayout.setVisibility(View.VISIBLE);
						RelatedAnnounceAdapter adapter = new RelatedAnnounceAdapter(
								relatedAnnounceList, context);
						lv_related_announce.setAdapter(adapter);
					}
				}
			}
		}
	}

	/**
	 * Its two methods close the progress dialog and open the station locator, the same target used
	 * for the fixed link in shouldOverrideUrlLoading.
	 */
	class Invoker
	{
		public void dismissAlert()
		{ 
			dismissProgressDialog();
		}

		public void searchStation()
		{
			Intent intent = new Intent();
			intent.setClass(ActivityAnnounceDetail.this, ActivityStationLBS.class);
			startActivity(intent);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// When opened from a link, back closes this screen and starts Main, so the user does not
		// leave the app. Returning false marks the key as not handled.
		if (event.getKeyCode()==KeyEvent.KEYCODE_BACK&&isFromShare==true)
		{
			finish();
			Intent intent = new Intent();
			intent.setClass(ActivityAnnounceDetail.this, Main.class);
			startActivity(intent);
			return false;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

}
