/*
 * Shows a paged list of favorite entries fetched through ActionFavorite, opens a tapped entry in
 * ForumActivity, and removes an entry through ActionDeleteFavorite. onCreate starts MyLoadTask,
 * which fetches page mPage in the background and then, on the main thread, replaces
 * mExtJSONObjects, updates the page counters and labels, and binds MyAdapter. Paging bars above
 * and below the list share one click listener that moves mPage and starts a new load, and a failed
 * load restores mPage from mRepage. The adapter, item clicks and deletes all index the shared
 * mExtJSONObjects list, and a delete removes its entry locally instead of reloading.
 */
package com.lenovo.service.bbs.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.service.R;
import com.lenovo.service.bbs.app.AppRuntime;
import com.lenovo.service.bbs.biz.ActionDeleteFavorite;
import com.lenovo.service.bbs.biz.ActionFavorite;
import com.lenovo.service.bbs.json.ExtJSONArray;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.AppUtility;
import com.lenovo.service.bbs.utility.AsyncImageLoader;
import com.lenovo.service.bbs.utility.IntentHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class MyFavoriteListActivity extends ActivityBase {
	/**
	 * The paging buttons change mPage before starting a load, because MyLoadTask reads it in the
	 * background.
	 */
	private int mPage = 1;// current page, starting at 1
	/**
	 * A failed load copies this back into mPage. For example, on page 2, pressing next sets mPage
	 * to 3, and if that load fails mPage returns to 2.
	 */
	private int mRepage = 1;// last page that loaded
	private Button mPreButton;
	private Button mHpreButton;
	private Button mNexButton;
	private Button mHnexButton;
	private Button mFirButton;
	private Button mHfirButton;
	private Button mLasButton;
	private Button mHlasButton;
	/**
	 * Total page count from the last successful load; the next and last buttons are bounded by it.
	 */
	private static int mAllpage = 1;
	private TextView mPageTextView;
	private TextView mHpageTextView;
	private ListView mListView;
	private LinearLayout mParentLayout;
	private ViewHodler hodler;
	/**
	 * Entries of the current page. A successful load replaces this list and a successful delete
	 * shrinks it.
	 */
	private List<ExtJSONObject> mExtJSONObjects;
	private ExtJSONArray mForumJsonArray;
	private ExtJSONObject mForumJsonObject;
	private MyAdapter myAdapter;
	private MyButtonClickListener myButtonClickListener =null;;
	/**
	 * Total favorite count reported with each page; written in doInBackground and checked for zero
	 * after the load.
	 */
	private int mAllCount;
	private TextView m_tvLogin;
	private View mFootView;
	private View mHeadView;

	/**
	 * Index of the row whose delete is pending; DeleteFavoriteTask removes this index on success.
	 */
	private int mPosition;
	/**
	 * Server id of the favorite being deleted, read by DeleteFavoriteTask.
	 */
	private int mFavoid;
	private long tId;
	/**
	 * Set once the paging header and footer are attached, so they are never added a second time.
	 */
	private boolean mFlag = false;
	private static int INDEX = 0;
	private int myAllCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Remove title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.m_myfavoritelist);
		this.SetBright(AppRuntime.getlight());
		// The load starts before the views below are looked up. This works because onPostExecute
		// runs on the main thread and cannot run until onCreate has returned.
		initFavoritelist();
		mListView = (ListView) this.findViewById(R.m_newestlistaid.lv);
		mListView.setOnItemClickListener(new FavoriteClickListener());
		// Must exist before initInflateView, which hands it to the eight paging buttons; created
		// any later, those buttons would get a null listener.
		myButtonClickListener = new MyButtonClickListener();
		initInflateView();
		this.initTitleBar(R.subgruop_id.titlebar, TITLEBAR_MODE_TEXT);
		mParentLayout = (LinearLayout) findViewById(R.m_favoritelistid.parentlinearout);
		mExtJSONObjects = new ArrayList<ExtJSONObject>();
		myAdapter = new MyAdapter();

	}

	protected void initInflateView() {
		initheadView(mListView);
		initfootView(mListView);
	}

	/**
	 * Inflates the paging bar shown above the list but does not attach it; onPostExecute adds it
	 * once more than one page exists. Only the view and its page label are kept.
	 */
	protected void initheadView(ListView pListView) {

		View headview = getLayoutInflater().inflate(R.layout.m_listview_header,
				null);
		Button mHpreButton = (Button) headview.findViewById(R.listheadid.prebutton);
		Button mHfirButton = (Button) headview.findViewById(R.listheadid.firbutton);
		Button mHlasButton = (Button) headview.findViewById(R.listheadid.lasbutton);
		Button mHnexButton = (Button) headview.findViewById(R.listheadid.nexbutton);
		mHpageTextView = (TextView) headview.findViewById(R.listheadid.page);
		mHpreButton.setOnClickListener(myButtonClickListener);
		mHfirButton.setOnClickListener(myButtonClickListener);
		mHlasButton.setOnClickListener(myButtonClickListener);
		mHnexButton.setOnClickListener(myButtonClickListener);
		mHeadView = headview;
		Log.i("TAG", "head");

	}

	/**
	 * Builds the matching paging bar for below the list, wired to the same listener.
	 */
	protected void initfootView(ListView pListView) {
		View footview = getLayoutInflater().inflate(R.layout.m_listview_footer,
				null);
		Button mPreButton = (Button) footview.findViewById(R.listfootid.prebutton);
		Button mFirButton = (Button) footview.findViewById(R.listfootid.firbutton);
		Button mLasButton = (Button) footview.findViewById(R.listfootid.lasbutton);
		Button mNexButton = (Button) footview.findViewById(R.listfootid.nexbutton);
		mPageTextView = (TextView) footview.findViewById(R.listfootid.page);
		mPreButton.setOnClickListener(myButtonClickListener);
		mFirButton.setOnClickListener(myButtonClickListener);
		mLasButton.setOnClickListener(myButtonClickListener);
		mNexButton.setOnClickListener(myButtonClickListener);
		mFootView = footview;
		Log.i("TAG", "foot");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Ignores p_Mode, always uses text mode, and sets a fixed title.
	 */
	@Override
	protected void initTitleBar(int p_TitleBarID, int p_Mode) {
		super.initTitleBar(p_TitleBarID, TITLEBAR_MODE_TEXT);
		setTitleBarText("\u6211\u7684\u5173\u6ce8");
	}

	// Loads the current page of favorites.
	private void initFavoritelist() {

		new MyLoadTask().execute();
	}

	/**
	 * Fetches page mPage and, on success, makes that page the one shown.
	 */
	private class MyLoadTask extends AsyncTask<Integer, Void, Integer> {
		private List<ExtJSONObject> oList;
		private ExtJSONArray oExtJSONArray;
		private int oAllpage = 1;

		@Override
		protected void onPreExecute() {
			showProgressDialog("\u6b63\u5728\u52a0\u8f7d\u6570\u636e,\u8bf7\u7a0d\u5019...");
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... page) {
			// The varargs page argument is ignored; the page comes from mPage as it stands when
			// the background work runs.
			ActionFavorite oActionFavorite = new ActionFavorite(
					MyFavoriteListActivity.this, mPage);
			int result = oActionFavorite.doAction();
			oList = oActionFavorite.getExtJsonList();
			// If either key is missing, oAllpage stays 1 and mAllCount keeps its previous value;
			// success is still decided by the doAction result.
			try {
				oAllpage = oActionFavorite.getJSONData().getInt("allpage");
				mAllCount = oActionFavorite.getJSONData().getInt("allcount");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return result;

		}

		@Override
		protected void onPostExecute(Integer result) {
			// Only result 1 counts as success; any other value restores the previous page and
			// leaves the list as it was.
			if (result == 1) {
				Log.i("TAG", "size +" + result);
				mRepage = mPage;
				mExtJSONObjects = oList;
				mAllpage = oAllpage;
				if (null != mExtJSONObjects) {
					mListView.setVisibility(View.VISIBLE);
					// Paging header and footer are only added once, when there is more than one page
					if (!mFlag) {
						// On the first load these are added before the setAdapter call below,
						// which older Android versions require for header and footer views.
						if (mAllpage > 1) {
							mFlag = true;
							mListView.addHeaderView(mHeadView);
							mListView.addFooterView(mFootView);
						}
					}

					// An empty page hides the list entirely.
					if (mExtJSONObjects.size() == 0) {

						mListView.setVisibility(View.GONE);

					}
				}
				// Both labels read current/total, for example "2/5".
				mHpageTextView.setText(String.valueOf(mPage) + "/"
						+ String.valueOf(mAllpage));
				mPageTextView.setText(String.valueOf(mPage) + "/"
						+ String.valueOf(mAllpage));
				// The adapter reads mExtJSONObjects directly, so replacing that list above is what
				// changes the rows shown.
				mListView.setAdapter(myAdapter);
				m_tvLogin = (TextView) findViewById(R.m_myfavoriteid.plogin);
				// The view with id plogin is made visible only when the server reports zero
				// favorites.
				if(mAllCount==0){
					m_tvLogin.setVisibility(View.VISIBLE);
				}
				
				
				myAdapter.notifyDataSetChanged();

				dismissProgressDialog();

			} else {
				// Falls back to the last page that loaded, so the labels and buttons stay
				// consistent with the list shown.
				mPage = mRepage;
				dismissProgressDialog();
				showToast("\u6ca1\u6709\u6570\u636e");
			}

		}

	}

	/**
	 * Adapter for the favorite list; shows at most {@code count} items.
	 */

	private class MyAdapter extends BaseAdapter {
		String dateString = null;
		/**
		 * Upper bound on rows shown per page.
		 */
		int count = 20;

		@Override
		public int getCount() {
			// For example, 25 entries give 20 rows, 7 entries give 7, and a null list gives 0.
			return (mExtJSONObjects != null) ? (
			mExtJSONObjects.size() < count ? mExtJSONObjects.size() : count)
					: 0;

		}

		@Override
		public Object getItem(int position) {
			ExtJSONObject oJsonObject = mExtJSONObjects.get(position);
			return oJsonObject;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			String oSubject = null;
			String oAuthorName = null;
			String oAuthorphoto = null;

			// On a JSONException, the fields not yet read stay null and that row shows empty text.
			try {
				dateString = AppUtility.formatRelativeTime(mExtJSONObjects.get(
						position).getInt("dateline"));

				oSubject = mExtJSONObjects.get(position).getString("title");
				oAuthorName = mExtJSONObjects.get(position).getString(
						"username");
				oAuthorphoto = mExtJSONObjects.get(position).getString("userid");

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// A row is inflated only when no recycled view is offered. Its holder is stored as the
			// row's tag, which the image callback below relies on.
			if (convertView == null) {
				convertView = MyFavoriteListActivity.this.getLayoutInflater()
						.inflate(R.layout.m_favorite_item, null);
				hodler = new ViewHodler();

				hodler.t_Subject = (TextView) convertView
						.findViewById(R.m_forumid.subject);
				hodler.t_Dateline = (TextView) convertView
						.findViewById(R.m_forumid.dateline);
				hodler.t_Button = (Button) convertView
						.findViewById(R.favoriteid.cancel);
				hodler.t_Authorname = (TextView) convertView
						.findViewById(R.m_forumid.author);
				hodler.t_photo = (ImageView) convertView
						.findViewById(R.favoriteid.authorimage);

				convertView.setTag(hodler);

			}

			ViewHodler hodler = (ViewHodler) convertView.getTag();
			hodler.t_Subject.setText(oSubject);
			hodler.t_Dateline.setText(dateString);
			hodler.t_Authorname.setText(oAuthorName);
			// A new listener on each bind captures the current position, so a recycled row's
			// button deletes the entry it now shows.
			hodler.t_Button
					.setOnClickListener(new MyButtonOnclickListener(position));
			// The avatar URL is the configured base plus "uid=<userid>&size=middle"; the same
			// userid is used as the image tag.
			final String mAuthorImageUrl = AppUtility
					.getResourceString(R.string.apiuserphotourl)
					+ "uid="
					+ oAuthorphoto + "&size=middle";
			// Requests a 100x100 image with the userimage placeholder. The error id -1 means a
			// failed load leaves the placeholder in place.
			setImageValue(hodler.t_photo, oAuthorphoto, mAuthorImageUrl, 100,
					100, R.drawable.userimage, -1);

			return convertView;
		}

		public void setImageValue(ImageView p_ImageView, String p_Tag,
				String p_Url, int p_Width, int p_Height,
				int p_LoadingImageResourceID, int p_ErrorImageResourceID) {
			// The tag lets the callback find this view once the image has loaded
			p_ImageView.setTag(p_Tag);
			// A non-null return is displayed at once; otherwise the loading image stays until the
			// callback supplies a bitmap.
			Bitmap oBitmap = AppUtility.ImageLoader.loadImage(p_Tag, p_Url,
					p_Width, p_Height, new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(int p_Result, String p_Tag,
								Bitmap p_Bitmap) {

							// The callback looks up every visible row whose avatar still carries
							// this tag. Rows rebound to another user no longer match and are
							// skipped.
							ViewGroup oListView = (ViewGroup) getListView();
							// Header and footer rows carry no ViewHodler tag and are skipped by
							// the check below.
							for (int i = 0; i < oListView.getChildCount(); i++) {
							Object oRowTag = oListView.getChildAt(i).getTag();
							if (!(oRowTag instanceof ViewHodler)) {
								continue;
							}
							ImageView oImageView = ((ViewHodler) oRowTag).t_photo;

							if (oImageView != null && p_Tag != null
									&& p_Tag.equals(oImageView.getTag())) {
								// Result 1 means the bitmap arrived; on failure only a positive
								// error id is applied.
								if ((p_Result == 1)) {
									oImageView.setImageBitmap(p_Bitmap);
								}

								else {
									if (p_ErrorImageResourceID > 0) {
										oImageView
												.setImageResource(p_ErrorImageResourceID);
									}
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

		protected View getListView() {
			return mListView;
		}
	}

	private class FavoriteClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			try {
				// Skip the header row while one is attached; the footer row opens nothing
				position -= mListView.getHeaderViewsCount();
				// For example, with the header attached, list position 3 gives index 2. The header
				// itself gives -1, and the footer gives an index equal to the size; both are
				// ignored.
				if (position < 0 || position >= mExtJSONObjects.size()) {
					return;
				}
				// The entry's "id" is passed to ForumActivity as the "tid" extra.
				tId = mExtJSONObjects.get(position).getLong("id");

				Log.i("TAG", "favoriteTID=" + tId);

				Intent intent = IntentHelper.getIntent();
				intent.putExtra("tid", tId);
				intent.setClass(MyFavoriteListActivity.this,
						ForumActivity.class);
				startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	private class MyButtonOnclickListener implements View.OnClickListener {
		private int mPos;
		private boolean is_visible = true;

		public MyButtonOnclickListener(int pos) {
			mPos = pos;
		}

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.favoriteid.cancel:

				try {
					// Position and favid are passed through activity fields because
					// DeleteFavoriteTask reads them from there. A JSONException here means no task
					// starts.
					mPosition = mPos;
					mFavoid = mExtJSONObjects.get(mPos).getInt("favid");
					new DeleteFavoriteTask().execute();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			}

		}
	}

	/**
	 * Deletes the favorite whose id is in mFavoid, then updates the list in place.
	 */
	private class DeleteFavoriteTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected void onPreExecute() {
			showProgressDialog("\u6b63\u5728\u53d6\u6d88\u5173\u6ce8, \u8bf7\u7a0d\u5019...");
		}

		@Override
		protected Integer doInBackground(Void... params) {
			ActionDeleteFavorite oDeleteFavorite = new ActionDeleteFavorite(
					MyFavoriteListActivity.this, mFavoid);
			return oDeleteFavorite.doAction();
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 1) {
				showToast("\u5df2\u53d6\u6d88\u5173\u6ce8");
				// The entry is removed locally without a reload, and the page labels are
				// unchanged. For example, deleting row 3 on a 20-row page leaves 19 rows, with the
				// later ones shifted up.
				mExtJSONObjects.remove(mPosition);

			} else {
				showToast("\u53d6\u6d88\u5173\u6ce8\u5931\u8d25");
			}
			// Refreshes the list on both paths, then closes the dialog opened in onPreExecute.
			myAdapter.notifyDataSetChanged();
			dismissProgressDialog();
		}
	}

	/**
	 * Holds one row's views, found once when the row is inflated and kept as the row's tag.
	 */
	private class ViewHodler {

		public TextView t_Subject;
		public TextView t_Dateline;

		public Button t_Button;
		public TextView t_Authorname;

		public ImageView t_photo;// author avatar

	}

	/**
	 * Header and footer buttons have separate ids but identical handling. Each case moves mPage
	 * first, then starts a MyLoadTask, which reads mPage.
	 */
	protected class MyButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.listheadid.prebutton:

				// For example, on page 1, mPage drops to 0, so the toast appears and mPage is set
				// back to 1 with no load.
				mPage--;
				if (mPage <= 0) {
					showToast("\u5df2\u7ecf\u662f\u9996\u9875\u4e86");
					mPage = 1;
				} else {
					MyLoadTask hpreTask = new MyLoadTask();
					hpreTask.execute();
				}
				break;
			case R.listheadid.nexbutton:

				// For example, with mAllpage 5, page 5 only shows the toast, while page 4 moves to
				// 5 and loads.
				if ((mPage + 1) > mAllpage) {
					showToast("\u5df2\u7ecf\u662f\u5c3e\u9875\u4e86");
				} else {
					mPage++;
					MyLoadTask hnexTask = new MyLoadTask();
					hnexTask.execute();
				}
				break;
			case R.listheadid.firbutton:

				// On the first page this only shows a toast.
				if (mPage == 1) {
					showToast("\u5df2\u7ecf\u662f\u9996\u9875\u4e86");
				} else {
					mPage = 1;
					MyLoadTask hfirTask = new MyLoadTask();
					hfirTask.execute();
				}
				break;
			case R.listheadid.lasbutton:
				// Jumps straight to the last page known from the previous load.
				if (mPage == mAllpage) {
					showToast("\u5df2\u7ecf\u662f\u5c3e\u9875\u4e86");
				} else {
					mPage = mAllpage;
					MyLoadTask hlasTask = new MyLoadTask();
					hlasTask.execute();
				}
				break;
			// footer buttons
			case R.listfootid.prebutton:

				// The footer cases below follow the same rules as the header cases above.
				mPage--;
				if (mPage <= 0) {
					showToast("\u5df2\u7ecf\u662f\u9996\u9875\u4e86");
					mPage = 1;
				} else {
					MyLoadTask preTask = new MyLoadTask();
					preTask.execute();
				}
				break;
			case R.listfootid.nexbutton:

				if ((mPage + 1) > mAllpage) {
					showToast("\u5df2\u7ecf\u662f\u5c3e\u9875\u4e86");
				} else {
					mPage++;
					MyLoadTask nexTask = new MyLoadTask();
					nexTask.execute();
				}
				break;
			case R.listfootid.firbutton:

				if (mPage == 1) {
					showToast("\u5df2\u7ecf\u662f\u9996\u9875\u4e86");
				} else {
					mPage = 1;
					MyLoadTask firTask = new MyLoadTask();
					firTask.execute();
				}
				break;
			case R.listfootid.lasbutton:
				if (mPage == mAllpage) {
					showToast("\u5df2\u7ecf\u662f\u5c3e\u9875\u4e86");
				} else {
					mPage = mAllpage;
					MyLoadTask lasTask = new MyLoadTask();
					lasTask.execute();
				}
			}
		}
	}
}
