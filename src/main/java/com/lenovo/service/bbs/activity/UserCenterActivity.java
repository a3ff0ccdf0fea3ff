/*
 * Shows one forum user's profile. It reads a numeric user id from the launching intent's data URI,
 * loads the profile in a background task, and fills the name, credits, bind state, group and
 * avatar views. A load result of -10 (the task maps -1 to -10 as well) opens a login dialog built
 * from a view that initView inflates once, and a successful login loads the profile again. A
 * one-row list sends a message to the shown user, which needs a login, and the options menu logs
 * out by clearing the HTTP cookie store.
 */
package com.lenovo.service.bbs.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.service.R;
import com.lenovo.service.bbs.app.AppRuntime;
import com.lenovo.service.bbs.biz.ActionLoadPersonCenter;
import com.lenovo.service.bbs.biz.ActionLogin;
import com.lenovo.service.bbs.biz.ActionUserDetail;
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

public class UserCenterActivity extends ActivityBase {
	private ImageView mPhoto;
	private TextView mUserName;
	private TextView mCredits;
	private TextView mExtcredits1;
	private TextView mExtcredits2;
	private TextView mConisbind;
	private TextView mGroupName;
	private ImageView imageView;
	/**
	 * The user id string of the loaded profile. It is set as mPhoto's tag, and the avatar callback
	 * finds its target view by this tag.
	 */
	private String mTag;
	private String inputID;
	private String m_authorName;
	/**
	 * Parsed from the URI's id parameter and passed on as the "authorid" extra when a message is
	 * sent.
	 */
	private long authorId;
	private long mAuthorId;
	private ExtJSONObject mExtJSONObject;
	private Button mPmuser;
	public static final int MENU_LOGOUT = Menu.FIRST;
	public static final int ITEM0 = Menu.FIRST + 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.m_usercenter);
		SetBright(AppRuntime.getlight());
		initView();
		// The override ignores the mode passed here and always uses text mode.
		initTitleBar(R.subgruop_id.titlebar, TITLEBAR_MODE_TEXT);

		ListView listView = (ListView) findViewById(R.personcenterid.lv);
		listView.setDivider(null);
		// Starts the profile load asynchronously; the list adapter below does not depend on its
		// result.
		loadData();
		SimpleAdapter sp = new SimpleAdapter(
				UserCenterActivity.this,
				this.getData(),
				R.layout.personlist_item,
				new String[] { "title" },
				new int[] { R.personlistid.title });

		listView.setAdapter(sp);

		listView.setOnItemClickListener(new MyItemClickListener());

	}


	/**
	 * Both login dialogs share this view and its buttons, so each dialog replaces the buttons'
	 * click listeners before use.
	 */
	private View DialogView;
	private Button btn_Pos, btn_Nag;
	private TextView tName, tPwd;
	private String mPwd = null;
	private String mAccount = null;
	/**
	 * Holds the result code of the most recent login attempt; -2 means no attempt has finished
	 * yet.
	 */
	private int mResult = -2;
	private Dialog dialog = null;

	/**
	 * Shows the dialog at once and stores it in dialog for the button handlers, so the returned
	 * builder has already been shown.
	 */
	private AlertDialog.Builder LoginDialog() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle("登录框");
		dlg.setView(DialogView);
		dialog = dlg.show();
		btn_Pos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mAccount = tName.getText().toString();
				mPwd = tPwd.getText().toString();
				// Blank input is rejected before any network call; "   " trims to "" and only
				// produces the toast.
				if ("".equals(mAccount.trim()) || "".equals(mPwd.trim())) {
					showToast("账号与密码不能为空");
				} else {
					// The login and the user details are fetched off the UI thread.
					new AsyncTask<Void, Void, Integer>() {
						// Set only when the login returns 1, and read in onPostExecute only in
						// that same case.
						private ExtJSONObject object;

						@Override
						protected Integer doInBackground(Void... params) {
							ActionLogin oActionLogin = new ActionLogin(mAccount, mPwd);
							// Result 1 means success, -10 and -1 get their own toasts, and any
							// other code is ignored silently.
							int oLoginResult = oActionLogin.doAction();
							if (oLoginResult == 1) {
								ActionUserDetail oLoadUserDetail = new ActionUserDetail();
								oLoadUserDetail.doAction();
								object = oLoadUserDetail.getJSONData();
							}
							return oLoginResult;
						}

						@Override
						protected void onPostExecute(Integer p_Result) {
							mResult = p_Result.intValue();
							if (mResult == 1) {
								AppRuntime.setUserData(object);
								showToast("登入成功");
								loadData();
								dialog.dismiss();
							} else if (mResult == -10) {
								showToast("请检查账号");
							} else if (mResult == -1) {
								showToast("登录失败");
							}
						}
					}.execute();
				}
			}

		});
		// Cancel closes the dialog, opens the main tab screen and finishes this activity.
		btn_Nag.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(UserCenterActivity.this, MainTabActivity.class);
				startActivity(intent);
				finish();
			}
		});

		return dlg;
	}

	public void initView() {
		mPhoto = (ImageView) findViewById(R.personcenterid.photo);
		mUserName = (TextView) findViewById(R.personcenterid.username);
		mCredits = (TextView) findViewById(R.personcenterid.credits);
		mExtcredits1 = (TextView) findViewById(R.personcenterid.extcredits1);
		mExtcredits2 = (TextView) findViewById(R.personcenterid.extcredits2);
		mConisbind = (TextView) findViewById(R.personcenterid.conisbind);
		mGroupName = (TextView) findViewById(R.personcenterid.groupname);
		// Inflated with no parent so it can later be attached to an AlertDialog as its content
		// view.
		DialogView = LayoutInflater.from(this)
				.inflate(R.layout.dialog, null);
		btn_Pos = (Button) DialogView.findViewById(R.login_id.login);
		btn_Nag = (Button) DialogView.findViewById(R.login_id.cancel);
		tName = (TextView) DialogView.findViewById(R.login_id.Account);
		tPwd = (TextView) DialogView.findViewById(R.login_id.Pwd);

	}

	/**
	 * Creates a new task on every call, because an AsyncTask instance can be executed only once.
	 */
	public void loadData() {
		LoadPersonDataTask task = new LoadPersonDataTask();
		task.execute();

	}

	@Override
	protected void initTitleBar(int p_TitleBarID, int p_Mode) {
		super.initTitleBar(p_TitleBarID, TITLEBAR_MODE_TEXT);
		setTitleBarText("用户中心");

	}

	/**
	 * The loader returns a bitmap at once when it has one; otherwise it returns null and calls
	 * back later. In that case the loading image is shown until the callback runs.
	 */
	public void setImageValue(ImageView p_ImageView, String p_Tag,
			String p_Url, int p_Width, int p_Height,
			int p_LoadingImageResourceID, final int p_ErrorImageResourceID) {
		Bitmap oBitmap = AppUtility.ImageLoader.loadImage(p_Tag, p_Url, p_Width,
				p_Height, new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(int p_Result, String p_Tag,
							Bitmap p_Bitmap) {

						// findViewWithTag also checks the view it is called on, so this finds
						// mPhoto itself when its tag equals mTag. The callback therefore always
						// updates mPhoto, not p_ImageView.
						ImageView oImageView = (ImageView) (mPhoto)
								.findViewWithTag(mTag);

						if (oImageView != null) {
							if (p_Result == 1) {
								oImageView.setImageBitmap(p_Bitmap);
							} else {
								// An error image is applied only for a positive resource id; the
								// profile passes -1, so a failed load leaves the placeholder in
								// place.
								if (p_ErrorImageResourceID > 0) {
									oImageView
											.setImageResource(p_ErrorImageResourceID);
								}
							}
						}
					}
				});
		if (oBitmap == null) {
			if (p_LoadingImageResourceID > 0) {
				p_ImageView.setImageResource(p_LoadingImageResourceID);
			}

		} else {
			p_ImageView.setImageBitmap(oBitmap);
		}
	}

	protected View getImageView() {
		return imageView;
	}

	/**
	 * Builds a single row; position 0 in MyItemClickListener is the action for this row.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", "发送信息");
		list.add(map);

		return list;
	}

	private class LoadPersonDataTask extends
			AsyncTask<Void, Void, Integer> {

		private String oName;
		private String oCredits;
		private String oExtcredits1;
		private String oExtcredits2;
		private String oConisbind;
		private String oGroupname;
		private String oTagname;

		@Override
		protected void onPreExecute() {
			// Every branch of onPostExecute dismisses this progress dialog at its end.
			showProgressDialog("正在加载,请稍候...");
		}

		@Override
		protected Integer doInBackground(Void... params) {
			Intent i = UserCenterActivity.this.getIntent();
			Uri theUri = i.getData();

			// The intent must carry a data URI with a numeric id parameter. A missing URI, a
			// missing id or a non-numeric id throws here.
			inputID = theUri.getQueryParameter("id");
			authorId = Long.parseLong(inputID);
			int oResult;

			ActionLoadPersonCenter oPersonCenter = new ActionLoadPersonCenter(
					authorId);
			oResult = oPersonCenter.doAction();
			// a failed load is handled like a missing login
			if (oResult == -1)
				oResult = -10;

			// Fields are filled only on result 1. If a key is missing, getString throws and the
			// result becomes -100, so onPostExecute shows none of the fields.
			if (oResult == 1) {
				mExtJSONObject = oPersonCenter.getJSONData();
				try {
					this.oName = mExtJSONObject.getString("username");
					this.oCredits = mExtJSONObject.getString("credits");
					this.oExtcredits1 = mExtJSONObject.getString("extcredits1");
					this.oExtcredits2 = mExtJSONObject.getString("extcredits2");
					this.oConisbind = mExtJSONObject.getString("conisbind");
					// The group view is filled from the "groupid" value.
					this.oGroupname = mExtJSONObject.getString("groupid");

				} catch (JSONException e) {

					e.printStackTrace();
					oResult = -100;
				}
			}

			return oResult;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result.intValue() == 1) {
				m_authorName = oName;
				mTag = inputID;
				mPhoto.setTag(mTag);
				mUserName.setText(this.oName);
				mCredits.setText(oCredits);
				mConisbind.setText(oConisbind);
				mExtcredits1.setText(oExtcredits1);
				mExtcredits2.setText(oExtcredits2);
				mGroupName.setText(oGroupname);
				// For id 42 the URL is the apiuserphotourl string followed by
				// "uid=42&size=middle".
				String oImageUrl2 = new StringBuilder(String.valueOf(
						AppUtility
								.getResourceString(R.string.apiuserphotourl)))
						.append("uid=").append(inputID)
						.append("&size=middle").toString();
				// Requests a 100 by 100 image keyed by the user id and shows the userimage
				// drawable while it loads.
				setImageValue(mPhoto, inputID, oImageUrl2, 100, 100,
						R.drawable.userimage, -1);
			} else if (result.intValue() == -10) {
				AlertDialog.Builder dlg = new AlertDialog.Builder(
						UserCenterActivity.this);
				dlg.setTitle("登录框");
				// A view can have only one parent. The shared dialog view must be detached from a
				// previous dialog before it is set again, or adding it would throw.
				if (DialogView.getParent() != null) {
					((ViewGroup) DialogView.getParent()).removeView(DialogView);
				}
				dlg.setView(DialogView);
				dialog = dlg.show();
				// Unlike LoginDialog, this handler does not check for empty fields. It also stores
				// the user data on the background thread, and it shows no message for results
				// other than 1 and -10.
				btn_Pos.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mAccount = tName.getText().toString();
						mPwd = tPwd.getText().toString();


						new AsyncTask<Void, Void, Integer>() {
							@Override
							protected Integer doInBackground(Void... params) {
								ActionLogin oActionLogin = new ActionLogin(mAccount,
										mPwd);

								int oLoginResult = oActionLogin.doAction();
								if (oLoginResult == 1) {
									ActionUserDetail oLoadUserDetail = new ActionUserDetail();
									oLoadUserDetail.doAction();
									ExtJSONObject object = oLoadUserDetail
											.getJSONData();
									AppRuntime.setUserData(object);
								}
								return oLoginResult;
							}

							@Override
							protected void onPostExecute(Integer p_Result) {
								mResult = p_Result.intValue();
								if (mResult == 1) {
									dialog.dismiss();
									// A new task reloads the profile after a successful login; if
									// the load returns -10 again, this dialog is rebuilt.
									LoadPersonDataTask task = new LoadPersonDataTask();
									task.execute();
								} else if (mResult == -10) {
									showToast("请检查账号");
								}
							}
						}.execute();
					}


				});
				btn_Nag.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// Cancel here only finishes the activity, without opening the main tab
						// screen.
						finish();
					}
				});
			} else {
				// Other results, such as -100 from a parse failure, are only logged, and the
				// profile views stay empty.
				Log.i("TAG", "加载 失败");
			}

			dismissProgressDialog();
		}
	}

	private class MyItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			switch (position) {
			case 0:
				// m_authorName is set only after a successful profile load, so it is null if the
				// row is tapped before then.
				if (checkLogin()) {
					Intent pmIntent = IntentHelper.getIntent();
					pmIntent.putExtra("authorid", authorId);
					pmIntent.putExtra("authorname", m_authorName);

					Log.i("TAG", "dddd" + m_authorName);

					pmIntent.setClass(UserCenterActivity.this,
							PostPmActivity.class);
					startActivity(pmIntent);
				} else {
					// Without a login, this opens the login screen through a lenovobbs URI instead
					// of the message screen.
					Intent intent = IntentHelper
							.getIntent("lenovobbs://login2");
					startActivity(intent);
				}
				break;
			}
		}
	}

	public boolean onCreateOptionsMenu(Menu p_Menu) {
		// Adds a single logout item with id MENU_LOGOUT.
		p_Menu.add(Menu.NONE, MENU_LOGOUT, Menu.NONE, "注销").setTitle("注销");
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_LOGOUT:
			// Clearing the cookie store ends the HTTP session. This activity stays in the back
			// stack under the main tab screen.
			HttpRequestClient.clearCookieStore();
			showMessage("注销成功");
			Intent lotIntent = new Intent(UserCenterActivity.this,
					MainTabActivity.class);
			startActivity(lotIntent);
			break;

		}
		// Returns false for every item, including the logout that was handled.
		return false;
	}

	public void showMessage(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

	}
}
