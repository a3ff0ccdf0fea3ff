/*
 * Shows the signed-in user's forum profile screen: avatar, name, credits, group and bind status, a
 * two-row list leading to the user's posts and followed items, and a logout control. onCreate
 * finds the views, requests the avatar from the shared image loader, and, when a network is
 * connected and the user is logged in, starts LoadPersonDataTask. That task calls
 * ActionLoadPersonCenter off the UI thread and fills the text views in onPostExecute. Logging out
 * clears cookies and the user data in AppRuntime, raises refresh flags and returns to the main
 * tab.
 */
package com.lenovo.service.bbs.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.service.R;
import com.lenovo.service.bbs.app.AppRuntime;
import com.lenovo.service.bbs.biz.ActionLoadPersonCenter;
import com.lenovo.service.bbs.http.HttpRequestClient;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.AppUtility;
import com.lenovo.service.bbs.utility.AsyncImageLoader;
import com.lenovo.service.bbs.utility.IntentHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class PersonCenterActivity extends ActivityBase {
	/**
	 * Sent as the tag query value in the login2 and maintab URIs built by onCreate, logout and the
	 * load task.
	 */
	private static int INDEX = 3;
	public static final int MENU_HOME = 1;
	public static final int MENU_EXIT = 2;
	public static final int ITEM0 = Menu.FIRST;
	private int authorId;
	private ImageView imageView;
	private ExtJSONObject mExtJSONObject;
	private long mAuthorId;
	private LinearLayout mLogout;
	 private View ExitDialogView;
	private Button btn_exitPos;   
	private Button btn_exitNag;
	private TextView mUserName;
	private TextView mCredits;
	private TextView mExtcredits1;
	private TextView mExtcredits2;
	private TextView mConisbind;
	private TextView mGroupName;
	private ImageView mPhoto;
	/**
	 * Cache key for the avatar in the image loader: the user id as text, so each user's avatar is
	 * cached apart.
	 */
	private String mTag;
	private String oImageUrl;
	private String userFaceUrl;
	private Dialog dialog = null;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView, or the call
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.m_texta);
		initTitleBar(R.subgruop_id.titlebar, TITLEBAR_MODE_TEXT);

		ListView pListView = (ListView) this
				.findViewById(R.personcenterid.lv);

		initView();
		mLogout = (LinearLayout) this.findViewById(R.personid.exitContainer);
		authorId =  AppRuntime.getUserID();
		mTag = String.valueOf(authorId);
		// The photo URL appends the uid and a size to a configured base; for user id 42 the tail
		// is "uid=42&size=middle".
		userFaceUrl = AppUtility.getResourceString(R.string.apiuserphotourl) + "uid="+ authorId + "&size=middle";
		
		// Asks for a 100x100 image and shows userimage meanwhile; -1 as the error id means a
		// failed load leaves the current image in place, since only ids above zero are applied.
		setImageValue(mPhoto, mTag,userFaceUrl, 100,100,R.drawable.userimage,-1);
		SimpleAdapter adapter = new SimpleAdapter(this,getData(),R.layout.personlist_item,
				new String[] {"title" }, new int[] {R.personlistid.title });
		pListView.setAdapter(adapter);
		pListView.setDivider(null);
		// With no connected network the screen finishes at once, so neither the logout listener
		// nor the list listener is installed.
		if (isNetworkAvailable()) {
			mLogout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					
					logout();

				}
			});

			// When not logged in, logout is hidden and the login screen is started on top of this
			// one; onResume re-checks login on return to toggle logout.
			if (checkLogin()) {
				mLogout.setVisibility(View.VISIBLE);
				loadData();
			} else {
				
				mLogout.setVisibility(View.INVISIBLE);
				Intent intent = IntentHelper.getIntent("lenovobbs://login2?tag="
						+ INDEX);
				startActivity(intent);

			}
			pListView.setOnItemClickListener(new MyItemClickListener());// 列表每行的监听

		} else {
			Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (checkLogin()) {
			mLogout.setVisibility(View.VISIBLE);
		} else {
			mLogout.setVisibility(View.INVISIBLE);
			
		}

	}

	private void LogoutClick() {
		mLogout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				logout();
			}
		});
	}

	/**
	 * The exit dialog view is inflated once here and reused by every exit() call, which is why
	 * exit() detaches it from any previous parent.
	 */
	public void initView() {

		mPhoto = (ImageView) findViewById(R.personcenterid.photo);
		mUserName = (TextView) findViewById(R.personcenterid.username);

		mCredits = (TextView) findViewById(R.personcenterid.credits);// 积分

		mExtcredits1 = (TextView) findViewById(R.personcenterid.extcredits1);
		mExtcredits2 = (TextView) findViewById(R.personcenterid.extcredits2);
		mConisbind = (TextView) findViewById(R.personcenterid.conisbind);
		mGroupName = (TextView) findViewById(R.personcenterid.groupname);

		ExitDialogView = LayoutInflater.from(PersonCenterActivity.this).inflate(
				R.layout.exit_dialog, null);
		btn_exitPos = (Button) ExitDialogView.findViewById(R.exit_id.sure);
		btn_exitNag = (Button) ExitDialogView.findViewById(R.exit_id.cancel);

	}

	public void loadData() {

		LoadPersonDataTask task = new LoadPersonDataTask();
		task.execute();
	}

	@Override
	protected void initTitleBar(final int p_TitleBarID, final int p_Mode) {
		super.initTitleBar(p_TitleBarID, TITLEBAR_MODE_TEXT);
		setTitleBarText("个人中心");
	}

	protected View getImageView() {
		return imageView;
	}

	/**
	 * The loader either returns a cached bitmap right away or returns null and later reports
	 * through the callback.
	 */
	public void setImageValue(final ImageView p_ImageView,final String p_Tag,
			final String p_Url, final int p_Width,final int p_Height,
			final int p_LoadingImageResourceID, final int p_ErrorImageResourceID) {
	
		Bitmap oBitmap = AppUtility.ImageLoader.loadImage(p_Tag, p_Url,p_Width,p_Height,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(final int p_Result, final String p_Tag,
							final Bitmap p_Bitmap) {
						// The callback looks the photo view up by id instead of using p_ImageView,
						// so a late result only ever updates the avatar view, and is dropped if
						// the layout no longer holds it.
						ImageView oImageView = (ImageView)findViewById(R.personcenterid.photo);
						if (oImageView != null) {
							// A result of 1 is the success case; any other value falls back to the
							// error image when one was given.
							if (p_Result == 1) {
								oImageView.setImageBitmap(p_Bitmap);
							} else if (p_ErrorImageResourceID > 0) {
								oImageView.setImageResource(p_ErrorImageResourceID);
							}
						}
					}
				});

		// show the cached bitmap, or the loading image until the callback arrives
		if (oBitmap == null) {
			if (p_LoadingImageResourceID > 0) {
				p_ImageView.setImageResource(p_LoadingImageResourceID);
			}
		} else {
			p_ImageView.setImageBitmap(oBitmap);
		}
	}
	/**
	 * Each row is a map keyed by "title", matching the adapter's from-array; row order must match
	 * the positions handled in MyItemClickListener.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", "查看我的帖子");

		list.add(map);
		map = new HashMap<String, Object>();
		map.put("title", "查看我的关注");

		list.add(map);

		return list;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu p_Menu) {
		p_Menu.add(0, MENU_HOME, 0, "首页").setTitle("首页");
		p_Menu.add(0, MENU_EXIT, 0, "退出").setTitle("退出");

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		// Item ids come from the constants used when onCreateOptionsMenu added the entries.
		switch (item.getItemId()) {
		case MENU_HOME:
			Intent lotIntent = new Intent(this, MainTabActivity.class);
			this.startActivity(lotIntent);
			break;
		case MENU_EXIT:
			exit();
			break;
		}

		return false;
	}

	public void showMessage(final String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

	}

	/**
	 * Builds a confirmation dialog around the shared view; the confirm button logs out and the
	 * cancel button dismisses the dialog stored in the field.
	 */
	private void exit() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle("提示");
		dlg.setMessage("是否确认退出？");
		
		// A View can have only one parent, so showing the dialog a second time without this
		// removal would throw IllegalStateException.
		if (ExitDialogView.getParent() != null) {
			((ViewGroup) ExitDialogView.getParent()).removeView(ExitDialogView);
		}
		dlg.setView(ExitDialogView);
		// Kept in a field so the cancel listener, created afterwards, can dismiss the dialog.
		dialog = dlg.show();
		btn_exitPos.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(final View v) {

				logout();

			}
		});
		
		btn_exitNag.setOnClickListener(new OnClickListener() {
			

			@Override
			public void onClick(final View v) {
				dialog.dismiss();
				
			}
		});

	}

	/**
	 * Cookies and stored user data are cleared first, and the flags tell other screens to reload
	 * before the main tab is started; finishing here keeps Back from returning to a logged-out
	 * profile.
	 */
	protected void logout() {
		
		HttpRequestClient.clearCookieStore();

		AppRuntime.setUserData(null);
		AppRuntime.setMust_Refresh(true);
		AppRuntime.setLogin_State_Changed(true);

		Intent oLoginIntent = IntentHelper.getIntent("lenovobbs://maintab?tag=" + INDEX);
		startActivity(oLoginIntent);
		this.finish();

	}

	/**
	 * Returns true as soon as any reported network is CONNECTED; a missing connectivity service
	 * shows a toast and counts as offline, as does a null or empty list.
	 */
	@Override
	public boolean isNetworkAvailable() {

		ConnectivityManager connectivity = (ConnectivityManager) this
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);

		if (connectivity == null) {
			Toast.makeText(this, "getSystemService rend null", Toast.LENGTH_LONG).show();
		} else {

			NetworkInfo[] info = connectivity.getAllNetworkInfo();

			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}

		return false;

	}
	
	/**
	 * Fields written in doInBackground are read in onPostExecute; AsyncTask runs these in that
	 * order, the latter on the UI thread.
	 */
	private class LoadPersonDataTask extends AsyncTask<Void, Void, Integer> {
		long authorId = 0l;
		private String oImageUrl;
		private String oDstImageUrl;
		private String oName;
		private String oTagname;
		private String oCredits;
		private String oExtcredits1;
		private String oExtcredits2;
		private String oConisbind;
		private String oGroupname;
		private String oAuthorId;
		private Bitmap oBitmap;
		@Override
		protected void onPreExecute() {

			showProgressDialog("正在加载,请稍候...");
		}

		@Override
		protected Integer doInBackground(final Void... params) {
	
			// Reads the user id again from AppRuntime at run time rather than using the activity's
			// field.
			authorId = AppRuntime.getUserID();
			oImageUrl = String.valueOf(authorId);

			final ActionLoadPersonCenter oPersonCenter = new ActionLoadPersonCenter(authorId);

			int result = oPersonCenter.doAction();
			// A -1 from the action is renamed -10, which onPostExecute treats as needing a fresh
			// login; 1 is success, -100 a JSON error, anything else is only logged.
			if (result == -1) {
				result = -10;
			}

			if (result == 1) {
				mExtJSONObject = oPersonCenter.getJSONData();
				
				// If a key is missing, result becomes -100, so onPostExecute writes none of the
				// fields and only logs the failure.
				try {
					oName =  mExtJSONObject.getString("username");
					Log.i("TAB", "username=" + oName);
					oCredits =  mExtJSONObject.getString("credits");
				
					oExtcredits1 = mExtJSONObject.getString("extcredits1");
					oExtcredits2 = mExtJSONObject.getString("extcredits2");
					oConisbind =  mExtJSONObject.getString("conisbind");
					// The "groupid" value, not a name, is what the group text view ends up
					// showing.
					oGroupname =  mExtJSONObject.getString("groupid");
					oAuthorId =  mExtJSONObject.getString("uid");
					Log.i("TAG","ddddd"+oAuthorId);
				} catch (JSONException e) {
					e.printStackTrace();
					result = -100;
				}

			}

	
			return Integer.valueOf(result);
		}

		@Override
		protected void onPostExecute(final Integer result) {
			// Views are filled only on success, so on failure they keep their layout defaults.
			if (result == 1) {
			
				mUserName.setText(oName);
				mCredits.setText(oCredits);
			
				mConisbind.setText(oConisbind);
				mExtcredits1.setText(oExtcredits1);
				mExtcredits2.setText(oExtcredits2);
				mGroupName.setText(oGroupname);
				mLogout.setVisibility(View.VISIBLE);
			}else if (result == -10) {
				
				// Sends the user to the login screen with this screen's tag.
				Intent intent = IntentHelper
						.getIntent("lenovobbs://login2?tag=" + INDEX);
			
				startActivity(intent);
			}else
			{
				Log.i("TAG", "加载 失败");
			}
			
			
			// Runs for every result so the dialog opened in onPreExecute is always closed.
			dismissProgressDialog();
		}
		
	}
	/**
	 * Positions 0 and 1 follow the order of getData; each row checks login first and, if logged
	 * out, opens login2 without a tag.
	 */
	private  class MyItemClickListener implements  OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = null;
			
			switch (position) {// 对列表里的每一行进行点击处理
			case 0:
				// navigate to "my forum list activity"
				if (checkLogin()) {
					// A plain intent from IntentHelper is given an explicit target class here.
					intent = IntentHelper.getIntent();
					intent.setClass(PersonCenterActivity.this,MyForumListActivity.class);
					startActivity(intent);
					
				}else
				{
					 intent = IntentHelper.getIntent("lenovobbs://login2");
					startActivity(intent);
				}
				break;
			case 1:

				// navigate to "my favorite list activity"
				if (checkLogin()) {
					intent = IntentHelper.getIntent();
					intent.setClass(PersonCenterActivity.this,MyFavoriteListActivity.class);
					startActivity(intent);
					
				}else
				{
					 intent = IntentHelper.getIntent("lenovobbs://login2");
					startActivity(intent);
				}
				break;
				
			}
			
		}
		
	}

}
