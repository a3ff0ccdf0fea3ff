/*
 * Shows a paged list of videos and plays a tapped one. onCreate starts LoadingVideoListTask, which
 * fetches the first page into videoList behind a cancelable progress dialog and binds a
 * VideoAdapter. Scrolling near the end calls loadRemnantListItem, which runs
 * LoadingMoreVideoListTask only when videoList reports more pages and no load is running. That
 * task hands the same videoList object to the provider's getMoreVideoList and reports through
 * iHandler, which refreshes the adapter and clears isLoading. A tap warns first when Wi-Fi is off,
 * then goToPlayVideo opens a web view or the in-app player.
 */
package com.lenovo.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lenovo.service.adapter.VideoAdapter;
import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelVideo;
import com.lenovo.service.model.ModelVideoList;
import com.lenovo.service.view.CustomToast;

public class ActivityVideoList extends BaseActivity
{
	private String type;

	private ImageButton btnBack;

	private ListView lv_video;

	private VideoAdapter adapter;

	private ModelVideoList videoList;

	/**
	 * Set before a more-load starts and cleared by the handler or the error path; repeated
	 * onScroll calls cannot start parallel loads while it is true.
	 */
	private boolean isLoading;

	private LinearLayout loadingLayout;

	private static final int LOAD_MORE_VIDEO = 1;

	private static final int SHOW_ERR_MSG = 2;

	/**
	 * Created with the no-argument constructor while the activity is built on the UI thread, so
	 * messages are handled on that thread.
	 */
	private Handler iHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case LOAD_MORE_VIDEO:
				loadingLayout.setVisibility(View.INVISIBLE);
				setProgressBarIndeterminateVisibility(false);
				adapter.notifyDataSetChanged();
				isLoading = false;
				break;
			
			// msg.obj carries the error text given to notifyDataChange.
			case SHOW_ERR_MSG:
				CustomToast.makeText(ActivityVideoList.this,
						msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_list);

		btnBack = (ImageButton) findViewById(R.id.video_list_btn_back);
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		lv_video = (ListView) findViewById(R.id.video_list_view);

		lv_video.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{
				// Triggers when the last visible row is within four of the end. Example: 20 items,
				// 5 visible from index 11, gives 16 >= 16, so a load is requested. Lists with
				// fewer than 10 items never page.
				if ((totalItemCount >= 10)
						&& (firstVisibleItem + visibleItemCount >= totalItemCount - 4))
				{
					loadRemnantListItem();
				}
			}
		});

		lv_video.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id)
			{
				// Without Wi-Fi a dialog offers to play anyway, open the Wi-Fi settings, or
				// cancel.
				boolean isWiFiSet = Util.isWifiConnected(ActivityVideoList.this);
				if (!isWiFiSet)
				{
					new AlertDialog.Builder(ActivityVideoList.this)
							.setTitle(
									"\u63d0\u793a")
							.setMessage(
									"\u89c6\u9891\u64ad\u653e\u5bf9\u7f51\u7edc\u8981\u6c42\u8f83\u9ad8\uff0c\u5efa\u8bae\u60a8\u4f7f\u7528WLAN\u7f51\u7edc\u8bbf\u95ee\uff01")
							.setPositiveButton(
									"\u7ee7\u7eed\u64ad\u653e",
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(
												DialogInterface paramAnonymousDialogInterface,
												int paramAnonymousInt)
										{
											// position is final so this later dialog callback can
											// still read it.
											goToPlayVideo(videoList.getList()
													.get(position));
										}
									})
							.setNeutralButton(
									"\u7f51\u7edc\u8bbe\u7f6e",
									new DialogInterface.OnClickListener()
									{
										
										@Override
										public void onClick(DialogInterface paramDialogInterface,
												int paramInt)
										{	
											Util.callApplication(ActivityVideoList.this,
													"com.android.settings",
													"wifi.WifiSettings");
										}
									})
							.setNegativeButton(
									"\u53d6\u6d88",
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(
												DialogInterface paramAnonymousDialogInterface,
												int paramAnonymousInt)
										{
										}
									}).show();
				} else 
					goToPlayVideo(videoList.getList().get(position));
			}
		});

		loadingLayout = (LinearLayout) findViewById(R.id.video_loading_layout);
		// Stays hidden until loadRemnantListItem starts a more-load.
		loadingLayout.setVisibility(View.INVISIBLE);

		setClearParameter(R.id.root_video_list, lv_video, null);
		
		new LoadingVideoListTask(this).execute();
	}
	
	private void goToPlayVideo(ModelVideo p)
	{
		// On KitKat or newer, or on one specific model string, the video's web page is opened with
		// ACTION_VIEW. Otherwise ActivityVideoPlayer gets the id, source type and URL as extras.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				|| (Util.GET_PHONE_MODEL().equals("Lenovo A560"))) {
			String videoUrl = "http://video.example/video.aspx?videoId="
					+ p.getId();
			Uri u = Uri.parse(videoUrl);
			Intent it = new Intent(Intent.ACTION_VIEW, u);
			startActivity(it);
		} else {
			Intent intent = new Intent();
			intent.setClass(this, ActivityVideoPlayer.class);
			Bundle b = new Bundle();
			b.putInt("VIDEO_ID", p.getId());
			b.putString("VIDEO_SRC_TYPE", p.getSrcType());
			b.putString("VIDEO_URL", p.getUrl());
			intent.putExtras(b);
			startActivity(intent);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	private void loadRemnantListItem()
	{
		// Needs a loaded first page, more pages reported by videoList, and no load already
		// running.
		if ((videoList != null) && (videoList.isHasMore()) && (!isLoading))
		{
			isLoading = true;
			loadingLayout.setVisibility(View.VISIBLE);
			setProgressBarIndeterminateVisibility(true);
			new LoadingMoreVideoListTask(this).execute();
		}
	}
	
	/**
	 * Posts to iHandler rather than updating views directly; the message is handled on a later
	 * pass of the UI loop.
	 */
	private void notifyDataChange(int what, String err)
	{
		Message message = this.iHandler.obtainMessage();
		message.what = what;
		message.obj = err;
		this.iHandler.sendMessage(message);
	}
	
	private class LoadingMoreVideoListTask extends
			AsyncTask<String, Void, String>
	{
		private Context context;

		private IDataProvider provider = DataFactory.getInstance()
				.getDataProvider();

		public LoadingMoreVideoListTask(Context paramContext)
		{
			context = paramContext;			
		}

		@Override
		protected String doInBackground(String... paramArrayOfParams)
		{
			// Only SocketNotConnectException is caught, and its localized message becomes the
			// error. If that message is null, the result is treated as success.
			String err = null;
			try
			{
				provider.getMoreVideoList(ActivityVideoList.this,
						videoList);
			} catch (SocketNotConnectException ex) {
				err = ex.getLocalizedMessage();
			}
			return err;

		}

		@Override
		protected void onPostExecute(String err)
		{
			try{
				if (isFinishing()) {
					return;
				}
				if (err != null) {
					// An aborted request shows no message, but paging is still reset.
					isLoading = false;
					loadingLayout.setVisibility(View.INVISIBLE);
					setProgressBarIndeterminateVisibility(false);
					if (!err.equals("abort request"))
						notifyDataChange(SHOW_ERR_MSG, err);
				} else {
					// The empty string is only a placeholder; LOAD_MORE_VIDEO ignores msg.obj.
					notifyDataChange(LOAD_MORE_VIDEO, "");
				} 				
			} catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Loads the first page of videos behind a progress dialog whose cancel aborts the request and
	 * closes the screen.
	 */
	private class LoadingVideoListTask extends AsyncTask<String, Void, String>
	{
		private Context context;

		private IDataProvider provider = DataFactory.getInstance().getDataProvider();

		public LoadingVideoListTask(Context paramContext)
		{
			context = paramContext;
			showProgressDialog(null,
					"\u6b63\u5728\u52a0\u8f7d\u89c6\u9891\u4fe1\u606f\u5217\u8868\uff0c\u8bf7\u7a0d\u5019");
			getProgressDialog().setCancelable(true);
			getProgressDialog().setCanceledOnTouchOutside(false);
			getProgressDialog().setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface paramDialogInterface)
				{
					provider.abortRequest();
					finish();
				}
			});
		}

		@Override
		protected String doInBackground(String... paramArrayOfParams)
		{
			// err starts as the network-failure message. Success sets it to null, and a non-socket
			// exception with a message replaces it.
			String err = "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u786e\u8ba4\u7f51\u7edc\u8fde\u63a5\u6b63\u5e38\u540e\u91cd\u8bd5\uff01";
			try
			{
				videoList = provider.getVideoList(context);
				err = null;
			} catch (SocketNotConnectException ex) {
			
			} catch (Exception ex) {
				if (ex.getMessage() != null)
					err = ex.getMessage();
			}
			return err;
		}

		@Override
		protected void onPostExecute(String err)
		{
			dismissProgressDialog();
			try {
				if (isFinishing()) 
					return;
				if (err != null)
				{
					// An error equal to "abort request" neither toasts nor finishes here; any
					// other error toasts and closes the screen.
					if (!err.equals("abort request"))
					{
						CustomToast.makeText(context, err, Toast.LENGTH_SHORT)
								.show();
						finish();
					}
				} else {
					// An empty list shows a dialog whose button closes the screen.
					if (videoList.getTotalSize() <= 0)
					{
						new AlertDialog.Builder(ActivityVideoList.this)
								.setTitle(
										"\u63d0\u793a")
								.setMessage(
										"\u6682\u65e0\u76f8\u5173\u5185\u5bb9")
								.setPositiveButton(
										"\u786e\u5b9a",
										new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(
													DialogInterface paramAnonymousDialogInterface,
													int paramAnonymousInt)
											{
												finish();
											}
										}).show();
					} else {
						adapter = new VideoAdapter(videoList,
								ActivityVideoList.this);
						lv_video.setAdapter(adapter);
					}
					// Sent for both the empty and the bound case.
					Util.SendTrack(context, "vedio_list", type);
				}
			} catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
}
