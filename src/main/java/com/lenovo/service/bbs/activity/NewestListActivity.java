/*
 * Shows a portrait list of forum sections that is loaded in the background and opens a screen for
 * whichever section is tapped. Each loaded entry is a numeric string from 1 to 9. The adapter maps
 * that number to a row label, and the click listener maps the same number to an app URI that
 * IntentHelper turns into an Intent. onCreate starts NewestLoadTask only when some network reports
 * CONNECTED; otherwise it shows a toast and finishes. When the task succeeds it stores the array
 * in mForumJsonArray and only then attaches the adapter. The options menu can rerun the task or
 * open the login, register and settings screens.
 */
package com.lenovo.service.bbs.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.service.R;
import com.lenovo.service.bbs.app.AppRuntime;
import com.lenovo.service.bbs.biz.ActionNewest;
import com.lenovo.service.bbs.json.ExtJSONArray;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.IntentHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class NewestListActivity extends ActivityBase {
	public static final int MENU_REGISTER = 2;
	public static final int MENU_EXIT = 3;
	
	/**
	 * Section codes stored as numeric strings in mForumJsonArray. getView and the click listener
	 * switch on the same values, so a new code needs a case in both switches.
	 */
	public static final int FIST = 1;
	public static final int SECOND = 2;
	public static final int THIRD = 3;
	public static final int FOUR = 4;
	public static final int FIFTH = 5;
	public static final int SIX = 6;
	public static final int SEVEN = 7;
	public static final int EIGHT = 8;
	public static final int NINTH = 9;
	
	
	List<Bitmap> mBitmaps = new ArrayList<Bitmap>();
	private ExtJSONArray mForumJsonArray;
	private ExtJSONObject mForumJsonObject;
	private ListView mListView;
	private MyAdapter myAdapter;
	/**
	 * Static, so it is shared by every instance; the shown code only reads it, as the tag
	 * parameter of the login URI.
	 */
	private static int INDEX = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.m_newestlists);

		Log.i("TAG", "newest onCreate");

		myAdapter = new MyAdapter();
		// The listener is attached before any data exists; the adapter itself is set later, in
		// NewestLoadTask.onPostExecute.
		mListView = (ListView) findViewById(R.m_newestlistsid.lv);
		mListView.setOnItemClickListener(new NewestListItemClickListener());
		// With no connected network the activity closes at once and no load task is started.
		boolean flag = isNetworkAvailable();
		if (flag) {
			initNewest();
		} else {
			Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
			this.finish();
		}
	}

	private void initNewest() {
		NewestLoadTask task = new NewestLoadTask();
		task.execute();
	}

	/**
	 * Reads mForumJsonArray directly rather than holding its own copy. It is installed only after
	 * onPostExecute assigns that array, so it sees whatever the latest successful load produced.
	 */
	private class MyAdapter extends BaseAdapter {

		String oSubject = null;
		@Override
		public int getCount() {
			int count = mForumJsonArray.length();
			return count;
		}

		@Override
		public Object getItem(int position) {

			String oJsonObject = null;	
			try {
				oJsonObject = (String) mForumJsonArray.get(position);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return oJsonObject;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			try {
				// The element is read as a String and parsed below, so an entry of "3" selects the
				// third case. A number outside 1 to 9 matches no case and leaves a recycled row's
				// old text in place.
				oSubject = (String) mForumJsonArray.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Only a newly inflated row gets a holder; a recycled convertView already carries its
			// holder as its tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.m_grouplist_item, null);
				ViewHodler hodler = new ViewHodler();
				hodler.t_Subject = (TextView) convertView
						.findViewById(R.m_grouplistid.subject);
				convertView.setTag(hodler);
			}
			ViewHodler hodler = (ViewHodler) convertView.getTag();
			int mSubject = Integer.parseInt(oSubject);
			switch(mSubject) {
			case FIST:
				hodler.t_Subject.setText("最新图片");
				break;
			case SECOND:
				hodler.t_Subject.setText("最新主题");
				break;
			case THIRD:
				hodler.t_Subject.setText("最新回复");
				break;
			case FOUR:
				hodler.t_Subject.setText("精华主题");
				break;
			case FIFTH:
				hodler.t_Subject.setText("热门主题");
				break;
			case SIX:
				hodler.t_Subject.setText("最新置顶");
				break;
			case SEVEN:
				hodler.t_Subject.setText("新加用户");
				break;
			case EIGHT:
				hodler.t_Subject.setText("发帖排行");
				break;
			case NINTH:
				hodler.t_Subject.setText("论坛统计");
				break;
			}
			
			return convertView;
		}

		private class ViewHodler {
			public TextView t_Subject;
			
		}
	}
	
	protected class NewestListItemClickListener implements OnItemClickListener {
		private String  subject = null;
		 private int listSubject = 0;
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// 点击事件,跳转下个页面
			try {
				 // Position indexes the same array the adapter shows, so the tapped label and the
				 // opened screen come from the same code. For example, an entry "5" is labelled as
				 // hot topics and opens the hot-topic URI.
				 subject = (String) mForumJsonArray.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			  listSubject = Integer.parseInt(subject);
			switch (listSubject) {
			case FIST:
				Intent fistIntent = IntentHelper.getIntent("lenovobbs://newestpicture");
		 		startActivity(fistIntent);
				break;
			case SECOND:
				Intent secondIntent = IntentHelper.getIntent("lenovobbs://newesttopic");
				startActivity(secondIntent);
				break;
			case THIRD:
				Intent thirdIntent = IntentHelper.getIntent("lenovobbs://newestreply");
				startActivity(thirdIntent);
				break;
			case FOUR:
				Intent fourIntent = IntentHelper.getIntent("lenovobbs://digesttopic");
				startActivity(fourIntent);
				break;
			case FIFTH:
				Intent fifthIntent = IntentHelper.getIntent("lenovobbs://hottopic");
				startActivity(fifthIntent);
				break;
			case SIX:
				Intent sixIntent = IntentHelper.getIntent("lenovobbs://newesttop");
				startActivity(sixIntent);
				break;
			case SEVEN:
				Intent sevenIntent = IntentHelper.getIntent("lenovobbs://newestuser");
				startActivity(sevenIntent);
				break;
			case EIGHT:
				Intent eightIntent = IntentHelper.getIntent("lenovobbs://postranklist");
				startActivity(eightIntent);
				break;
			case NINTH:
				Intent ninthtIntent = IntentHelper.getIntent("lenovobbs://bbsstatistics");
				startActivity(ninthtIntent);
				break;

			}

		}
	}
	
	/**
	 * Returns the count from ActionNewest.doAction. The array is captured on the worker thread and
	 * handed to the activity only in onPostExecute, which runs on the UI thread.
	 */
	private class NewestLoadTask extends AsyncTask<String, Void, Integer> {

		private ExtJSONArray oExtJSONArray;

		@Override
		protected void onPreExecute() {
			// 显示进度
			showProgressDialog("正在加载数据,请稍候...");
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			ActionNewest oActionNewestlist = new ActionNewest(
					NewestListActivity.this);

			int result = oActionNewestlist.doAction();
			oExtJSONArray = oActionNewestlist.getJSONArray();
			
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// A result of zero or less keeps the previous array and adapter. The progress dialog
			// is dismissed on both branches.
			if (result > 0) {
				Log.i("TAG", "size +" + result);
				mForumJsonArray = oExtJSONArray;
				// Setting the adapter again after a refresh makes the list rebuild from the new
				// array.
				mListView.setAdapter(myAdapter);
				
				dismissProgressDialog();
			} else {
				Log.i("TAG", "没有数据");
				dismissProgressDialog();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here. The activity finishes only from the positive button, which
		// also sets the AppRuntime refresh flag; the negative button just lets the dialog close.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(NewestListActivity.this)
					.setTitle("提示").setMessage("您确定要退出乐论坛吗？")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									AppRuntime.setMust_Refresh(true);
									NewestListActivity.this.finish();
								}
							}).show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Returns true at the first NetworkInfo whose state is CONNECTED. It returns false when the
	 * manager is null (after a toast), when the info array is null, or when nothing is connected.
	 */
	public boolean isNetworkAvailable() {
		Boolean flag = false;
		ConnectivityManager manager = (ConnectivityManager) this
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			Toast.makeText(this, "getSystemService rend null",
					Toast.LENGTH_LONG).show();
		} else {
			NetworkInfo[] info = manager.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						flag = true;
						return flag;
					}
				}
			}
		}
		return flag;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The indexes follow the add order in onCreateOptionsMenu, so 1 is login and 2 is
		// register. Both items are hidden whenever AppRuntime holds user data.
		ExtJSONObject oUserData = AppRuntime.getUserData();
		if (oUserData != null) {
			menu.getItem(1).setVisible(false);
			menu.getItem(2).setVisible(false);
		}else{
			menu.getItem(1).setVisible(true);
			menu.getItem(2).setVisible(true);
		
		}
		return true;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) { 	
		menu.add(0, 0, 0, "刷新");
		menu.add(0, 1, 0, "登录");
		menu.add(0, 2, 0, "注册");
		menu.add(0, 3, 0, "更多");

		return true;
	}
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// The ids 0 to 3 are those given in onCreateOptionsMenu. Refresh builds a new
		// NewestLoadTask each time because an AsyncTask instance can execute only once.
		switch (item.getItemId()) {
		case 0:
			NewestLoadTask task = new NewestLoadTask();
			task.execute();
			Log.i("TAG","1");
			break;
		case 1:
			Log.i("TAG","2");
			Intent intent = IntentHelper
					.getIntent("lenovobbs://login2?tag="+INDEX);
			startActivity(intent);
			
			break;
		case 2:
			Intent registertIntent = IntentHelper
			.getIntent("lenovobbs://register");
			startActivity(registertIntent);
			break;
		case 3:
 
			Intent ninthtIntent = IntentHelper
					.getIntent("lenovobbs://seting");
			startActivity(ninthtIntent);
			
			break;

		default:
			break;

		}
		// The superclass result is returned even for the ids handled above.
		return super.onOptionsItemSelected(item);
	}	
}
