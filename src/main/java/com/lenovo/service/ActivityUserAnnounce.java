/*
 * Shows a list of announcements fetched in the background from the shared data provider, and opens
 * a detail screen for a tapped entry. onCreate clears the new-announcement notification, reads the
 * highest announcement id saved by an earlier load from default preferences, and starts a
 * full-list load. Each loader task shows a cancelable progress dialog from its constructor and
 * fetches on a worker thread. Back on the UI thread it binds an AnnounceAdapter, saves the list's
 * current max id under "announceID" and sets which tab buttons are enabled. oldReadID is read once
 * in onCreate and handed to every adapter, while the stored value is overwritten after each
 * non-empty load.
 */
package com.lenovo.service;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.lenovo.service.adapter.AnnounceAdapter;
import com.lenovo.service.data.Constants;
import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelAnnounceList;
import com.lenovo.service.view.CustomToast;

public class ActivityUserAnnounce extends BaseActivity
{
	/**
	 * Extras keys under which the tapped entry's fields are passed to ActivityAnnounceDetail.
	 */
	public final static String PARAM_ANNOUNCE_TYPE = "type";
	
	public final static String PARAM_ANNOUNCE_TITLE = "title";
	
	public final static String PARAM_ANNOUNCE_DATE = "date";
	
	public final static String PARAM_ANNOUNCE_READ_ID = "readID";
	
	public final static String PARAM_ANNOUNCE_ID = "id";
	
	/**
	 * List the bound adapter was built from; the item click handler indexes into it by list
	 * position, so it has to match what the adapter shows.
	 */
	private ModelAnnounceList announceList;

	private ImageButton btnBack;
	
	private Button btnNewest;
	
	private Button btnSw;
	
	private Button btnTip;

	private ListView lv_announce;
	
	private AnnounceAdapter adapter;
	
	/**
	 * Highest announcement id saved before this screen's first load, or 0 when none was stored.
	 */
	private int oldReadID;
	
	private SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Has to run before setContentView, since the platform rejects window feature requests
		// once content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_announce_list);

		NotificationManager notificationManager=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The user is now looking at the announcements, so the pending new-announcement
		// notification is removed.
		notificationManager.cancel(Constants.NOTIFICATION_ID_NEW_ANNOUNCE);
		
		btnBack = (ImageButton) findViewById(R.user_announce_list.btn_back);

		btnSw = (Button) findViewById(R.user_announce_list.menu_software);

		btnNewest = (Button) findViewById(R.user_announce_list.menu_newest);
		
		btnTip = (Button) findViewById(R.user_announce_list.menu_tip);
		
		// The three tab buttons start hidden; the loader tasks still restyle and enable or disable
		// them after each load.
		btnSw.setVisibility(View.GONE);
		btnNewest.setVisibility(View.GONE);
		btnTip.setVisibility(View.GONE);

		btnBack.setOnClickListener(btnListener);
		btnSw.setOnClickListener(btnListener);
		btnNewest.setOnClickListener(btnListener);
		btnTip.setOnClickListener(btnListener);
		
		// The initial load is the full newest list, so its tab starts disabled.
		btnNewest.setEnabled(false);

		lv_announce = (ListView) findViewById(R.user_announce_list.list_view);

		lv_announce.setOnItemClickListener(listener);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		setClearParameter(R.id.root_user_announce_list, lv_announce, null);
		
		// Read before any load commits a new max id, so it keeps the value from the previous
		// visit.
		oldReadID = prefs.getInt("announceID", 0);

		new LoadingAnnounceListTask(this).execute();
	}
	
	/**
	 * Back finishes the screen and returns false, which reports the key as not consumed; every
	 * other key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean result = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			finish();
		}
		else
			return super.onKeyDown(keyCode, event);
		return result;
	}
	
	private View.OnClickListener btnListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.user_announce_list.btn_back:
				finish();
				break;
			case R.user_announce_list.menu_newest:
				
				new LoadingAnnounceListTask(ActivityUserAnnounce.this).execute();
				break;
			case R.user_announce_list.menu_software:

				// Loads only entries of one fixed type string; onPostExecute compares the type
				// with this same literal to decide the tab styling.
				new LoadingAnnounceListByTypeTask(
						ActivityUserAnnounce.this,
						"\u8f6f\u4ef6\u53d1\u5e03")
						.execute();
				break;
			case R.user_announce_list.menu_tip:
				Intent intent = new Intent();
				intent.setClass(ActivityUserAnnounce.this,
						ActivityTipList.class);
				startActivity(intent);
				break;
			}
		}
	};

	/**
	 * Opens the detail screen only when Util.CheckNetwork passes; otherwise the tap does nothing.
	 * The id, title, type and time of the entry at the tapped position are copied into the extras.
	 */
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> adapterview, View view, int position, long l)
		{
			if (Util.CheckNetwork(ActivityUserAnnounce.this))
			{
				Intent intent = new Intent();
				intent.setClass(ActivityUserAnnounce.this,
						ActivityAnnounceDetail.class);
				Bundle b =new Bundle();
				b.putInt(PARAM_ANNOUNCE_ID, announceList.getAnnounceList().get(position).getId());
				b.putString(PARAM_ANNOUNCE_TITLE, announceList.getAnnounceList().get(position).getTitle());
				b.putString(PARAM_ANNOUNCE_TYPE, announceList.getAnnounceList().get(position).getType());
				b.putString(PARAM_ANNOUNCE_DATE, announceList.getAnnounceList().get(position).getTime());
				intent.putExtras(b);
				startActivity(intent);
			}
		}
		
	};

	/**
	 * Loads either the full list or one type of announcement. A null or empty type falls back to
	 * the full list and is set to "", so the later equals call and the tracking call never get
	 * null.
	 */
	private class LoadingAnnounceListByTypeTask extends
			AsyncTask<String, Void, String>
	{
		private Context context;

		private IDataProvider provider = DataFactory.getInstance()
				.getDataProvider();

		private ModelAnnounceList list;

		private String type;

		public LoadingAnnounceListByTypeTask(Context paramContext,
				String paramString)
		{
			context = paramContext;
			type = paramString;
			// The constructor runs on the calling UI thread, so the dialog is up before execute
			// starts the fetch. Cancelling it aborts the provider request and closes the screen.
			showProgressDialog(null,
					"\u6b63\u5728\u52a0\u8f7d\u516c\u544a\u5217\u8868\uff0c\u8bf7\u7a0d\u5019\uff01");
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
			// err starts as the network-failure message. A SocketNotConnectException keeps it, any
			// other exception replaces it with its own message when that is non-null, and success
			// sets it to null.
			String err = "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u786e\u8ba4\u7f51\u7edc\u8fde\u63a5\u6b63\u5e38\u540e\u91cd\u8bd5\uff01";
			try
			{
				if ((type == null) || (type.equals("")))
				{
					type = "";
					list = provider.getAnnounceList(ActivityUserAnnounce.this);
				} else {
					list = provider.getAnnounceListByType(ActivityUserAnnounce.this, 
							type);
				}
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
			// After a cancel the screen is already finishing, so no UI is touched.
			if (isFinishing())
				return;
			if (err != null)
			{
				// An error text equal to "abort request" returns without a toast and leaves the
				// screen open. Any other error toasts and closes the screen.
				if (!err.equals("abort request"))
				{
					CustomToast.makeText(context, err, Toast.LENGTH_SHORT)
							.show();
					finish();
				}
				return;
			}
			// With the fixed type string, the software tab is shown as selected and disabled; with
			// any other type, including "", the tip tab is.
			if (type.equals("\u8f6f\u4ef6\u53d1\u5e03"))
			{
				btnNewest
						.setBackgroundResource(R.drawable.bg_announce_tab_pressed);
				btnSw.setBackgroundResource(R.drawable.bg_announce_tab2);
				btnTip
				.setBackgroundResource(R.drawable.bg_announce_tab_pressed);
				
				btnNewest.setEnabled(true);
				btnTip.setEnabled(true);
				btnSw.setEnabled(false);
			} else
			{
				btnNewest.setBackgroundResource(R.drawable.bg_announce_tab_pressed);
				btnTip
						.setBackgroundResource(R.drawable.bg_announce_tab2);
				btnSw.setBackgroundResource(R.drawable.bg_announce_tab_pressed);
				
				btnNewest.setEnabled(true);
				btnTip.setEnabled(false);
				btnSw.setEnabled(true);
			}
			// The old adapter is dropped first, so an empty result leaves a blank list rather than
			// the previous entries.
			lv_announce.setAdapter(null);
			if (list.getTotalSize() <= 0)
			{
				// Unlike the full-list task, an empty result here only shows a dialog whose button
				// does nothing, and the screen stays open.
				new AlertDialog.Builder(ActivityUserAnnounce.this).setTitle(
						"\u63d0\u793a")
						.setMessage("\u6682\u65e0\u76f8\u5173\u5185\u5bb9")
						.setPositiveButton(
								"\u786e\u5b9a",
								new DialogInterface.OnClickListener()
								{
									public void onClick(
											DialogInterface paramAnonymousDialogInterface,
											int paramAnonymousInt)
									{
									}
								}).show();
			} else {
				// announceList is replaced only for a non-empty result, and the max id is saved
				// only then.
				announceList = list;
				adapter = new AnnounceAdapter(announceList, context, true, oldReadID);
				lv_announce.setAdapter(adapter);
				// commit writes synchronously on the UI thread.
				prefs.edit().putInt("announceID", announceList.getCurrentMaxID()).commit();
			}
			Util.SendTrack(context, "announce_type", type);
		}
	}

	/**
	 * Loads the full announcement list and writes announceList straight from the worker thread.
	 * Any exception other than SocketNotConnectException becomes "abort request", so that case
	 * closes the screen without a toast.
	 */
	private class LoadingAnnounceListTask extends
			AsyncTask<String, Void, String>
	{
		private Context context;
		
		private IDataProvider provider = DataFactory.getInstance().getDataProvider();

		public LoadingAnnounceListTask(Context context)
		{
			this.context = context;
			showProgressDialog(null,
					"\u6b63\u5728\u52a0\u8f7d\uff0c\u8bf7\u7a0d\u5019...");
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
			String err = "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u786e\u8ba4\u7f51\u7edc\u8fde\u63a5\u6b63\u5e38\u540e\u91cd\u8bd5\uff01";
			try
			{
				announceList = provider.getAnnounceList(ActivityUserAnnounce.this);
				err = null;
			} catch (SocketNotConnectException ex) {
			} catch (Exception ex) {
				err = "abort request";
			}
			return err;
		}

		@Override
		protected void onPostExecute(String err)
		{
			dismissProgressDialog();
			if (isFinishing()) 
				return;
			if (err != null)
			{
				// Every error closes the screen here, whereas the by-type task stays open on
				// "abort request".
				if (!err.equals("abort request"))
					CustomToast.makeText(context, err, Toast.LENGTH_SHORT).show();
				finish();
			} else {
				// An empty list shows a short toast and closes the screen instead of binding an
				// adapter.
				if (announceList.getTotalSize() <= 0)
				{
					CustomToast.makeText(
							context,
							"\u6682\u65e0\u76f8\u5173\u5185\u5bb9",
							Toast.LENGTH_SHORT).show();
					finish();
				} else {
					adapter = new AnnounceAdapter(announceList, context, true , oldReadID);
					lv_announce.setAdapter(adapter);
					prefs.edit().putInt("announceID", announceList.getCurrentMaxID()).commit();
					// The newest tab is styled as selected and disabled, and the other two tabs
					// are enabled.
					btnNewest
							.setBackgroundResource(R.drawable.bg_announce_tab2);
					btnTip
					.setBackgroundResource(R.drawable.bg_announce_tab_pressed);
					btnSw.setBackgroundResource(R.drawable.bg_announce_tab_pressed);
					
					btnNewest.setEnabled(false);
					btnTip.setEnabled(true);
					btnSw.setEnabled(true);
				}
				// Sent after both the empty and the bound case, with the phone model as the value.
				Util.SendTrack(context, "announce_list", Util.GET_PHONE_MODEL());				
			}
		}

	}

}
