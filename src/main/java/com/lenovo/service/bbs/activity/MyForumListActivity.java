/*
 * Shows a paged list of forum threads loaded by ActionLoadMyForumList on a background AsyncTask.
 * onCreate builds the paging header and footer and starts the first load. LoadMyForumListTask
 * reads mPage, stores the returned array and total count, derives the page count, and lets
 * MyAdapter render rows from the shared mJsonArray. Eight paging buttons share one listener that
 * changes mPage and starts a new task. A failed load puts mPage back to mRepage, and tapping a row
 * opens ForumActivity for that thread.
 */
package com.lenovo.service.bbs.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.service.R;
import com.lenovo.service.bbs.app.AppRuntime;
import com.lenovo.service.bbs.biz.ActionLoadMyForumList;
import com.lenovo.service.bbs.json.ExtJSONArray;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.AppUtility;
import com.lenovo.service.bbs.utility.AsyncImageLoader;
import com.lenovo.service.bbs.utility.IntentHelper;

import org.json.JSONException;

public class MyForumListActivity extends ActivityBase
{
	/**
	 * mPage is the page being requested; mRepage is the last page that loaded successfully and is
	 * what mPage falls back to after a failure.
	 */
	private int	mPage			= 1;
	private int	mRepage			= 1;
	private Button	mPreButton, mNexButton, mFirButton, mLasButton;
	private Button	mHpreButton, mHnexButton, mHfirButton, mHlasButton;
	/**
	 * mAllpage starts at 1, so the next and last buttons stay within range before any count has
	 * arrived.
	 */
	private static int			mAllpage		= 1, INDEX = 0;
	private ListView			mListView;
	private TextView			mPageTextView, mHpageTextView, mCountView;
	private MyButtonClickListener	myButtonClickListener	= null;
	private View mHeadView,	mFootView;
	/**
	 * Set once the header and footer are attached, so they are added to the list at most once.
	 */
	private boolean				mFlag			= false;
	private ExtJSONArray mJsonArray = null;
	private MyAdapter myAdapter = null;
	/**
	 * Written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on the
	 * UI thread.
	 */
	private int							mAllcount		= 0;
	private TextView m_froumtv;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		 // Android requires window features to be requested before setContentView.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.m_myforumlist);
		SetBright(AppRuntime.getlight());
		mListView = (ListView) findViewById(R.id.list);
		// The listener must exist before initInflateView, which attaches it to every paging
		// button.
		myButtonClickListener = new MyButtonClickListener();
		initInflateView();
		initTitleBar(R.subgruop_id.titlebar,TITLEBAR_MODE_TEXT);
		// Created before loadData because onPostExecute sets this adapter on the list.
		myAdapter = new MyAdapter();
		m_froumtv=(TextView) findViewById(R.m_myforumid.plogin);
		loadData();
		mListView.setOnItemClickListener(new MyItemClickListener());
	}
	
	/**
	 * Only inflates the header and footer; onPostExecute attaches them once there is more than one
	 * page.
	 */
	protected void initInflateView()
	{
		initheadView(mListView);
		initfootView(mListView);
	}
	protected void initheadView(ListView pListView)
	{
		View headview = getLayoutInflater().inflate(
				R.layout.m_listview_header, null);
		// The buttons need no reference after their listener is set; only the page label is kept
		// for onPostExecute to update.
		Button mHpreButton = (Button) headview.findViewById(R.listheadid.prebutton);
		Button mHfirButton = (Button) headview.findViewById(R.listheadid.firbutton);
		Button mHlasButton = (Button) headview.findViewById(R.listheadid.lasbutton);
		Button mHnexButton = (Button) headview.findViewById(R.listheadid.nexbutton);
		mHpageTextView = (TextView) headview.findViewById(R.listheadid.page);
		mHpreButton.setOnClickListener(myButtonClickListener);
		mHfirButton.setOnClickListener(myButtonClickListener);
		mHlasButton.setOnClickListener(myButtonClickListener);
		mHnexButton.setOnClickListener(myButtonClickListener);
		mHeadView=headview;
		Log.i("TAG", "head");
	}

	protected void initfootView(ListView pListView)
	{
		View footview = getLayoutInflater().inflate(
				R.layout.m_listview_footer, null);
		Button mPreButton = (Button) footview.findViewById(R.listfootid.prebutton);
		Button mFirButton = (Button) footview.findViewById(R.listfootid.firbutton);
		Button mLasButton = (Button) footview.findViewById(R.listfootid.lasbutton);
		Button mNexButton = (Button) footview.findViewById(R.listfootid.nexbutton);
		mPageTextView = (TextView) footview.findViewById(R.listfootid.page);
		mPreButton.setOnClickListener(myButtonClickListener);
		mFirButton.setOnClickListener(myButtonClickListener);
		mLasButton.setOnClickListener(myButtonClickListener);
		mNexButton.setOnClickListener(myButtonClickListener);
		mFootView=footview;
		Log.i("TAG", "foot");
	}
	@Override
	protected void initTitleBar(int p_TitleBarID, int p_Mode)
	{
		// The passed mode is replaced by TITLEBAR_MODE_TEXT, so the bar always shows text.
		super.initTitleBar(p_TitleBarID, TITLEBAR_MODE_TEXT);
		setTitleBarText("我的帖子");
	}
	protected void loadData()
	{
		LoadMyForumListTask task=new LoadMyForumListTask();
		task.execute();
	}
	/**
	 * An AsyncTask can execute only once, so every page change creates a new instance.
	 */
	protected class LoadMyForumListTask extends AsyncTask<Void, Void, Integer>{
		ExtJSONArray oArray = null;
		@Override
		protected void onPreExecute()
		{
			showProgressDialog("正在加载数据,请稍候...");
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params){
		// The page number is read when the background work starts, so the button handlers change
		// mPage before calling execute.
		ActionLoadMyForumList oLoadMyForumList = new ActionLoadMyForumList(MyForumListActivity.this, mPage);
		int result = oLoadMyForumList.doAction();
		oArray = oLoadMyForumList.getJSONArray();
		mAllcount = oLoadMyForumList.getAllcount();
			return result;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			// A result of 1 means success; -10 shows the plogin view when there are no threads.
			if (result == 1)
			{
				mRepage = mPage;
				int oCount = 20;
				mListView.setVisibility(View.VISIBLE);
				mJsonArray = oArray;
				if (mJsonArray != null)
				{
					// Pages are counted at twenty threads each: 45 threads give 45 / 20 = 2 with
					// remainder 5, so 3 pages; 40 give exactly 2; 15 give 1.
					if (mAllcount > 0 && mAllcount <= oCount)
					{
						mAllpage = 1;
					}
					else if (mAllcount > oCount)
					{
						if (mAllcount % oCount == 0)
						{
							mAllpage = mAllcount / oCount;
						} else
						{
							mAllpage = mAllcount / oCount + 1;
						}

					} else if (mAllcount == 0)
					{
						// With zero threads the list is replaced by m_froumtv, and mAllpage keeps
						// its previous value.
						mListView.setVisibility(View.GONE);
						m_froumtv.setVisibility(View.VISIBLE);
					}
					// Paging controls appear only when there is more than one page, and only the
					// first time that happens.
					if (mFlag != true && mAllpage > 1)
					{
						mFlag = true;
						mListView.addHeaderView(mHeadView);
						mListView.addFooterView(mFootView);
					}
					// Keep the page indicators current after every page load
					if (mFlag)
					{
						mHpageTextView.setText(new StringBuilder(String.valueOf(mPage)).append("/").append(String.valueOf(mAllpage)).toString());
						mPageTextView.setText(new StringBuilder(String.valueOf(mPage)).append("/").append(String.valueOf(mAllpage)).toString());
					}
				}
				// This runs after the header and footer are added, so the list wraps the adapter
				// with them; older Android versions reject addHeaderView once an adapter is set.
				// Any result other than 1 or -10 only closes the dialog and keeps the shown page.
				mListView.setAdapter(myAdapter);
				myAdapter.notifyDataSetChanged();

			} else if (result ==-10)
			{
				if(mAllcount==0){
					// This is the same plogin view that onCreate stored in m_froumtv, looked up
					// again here.
					TextView m_tvLogin=(TextView) MyForumListActivity.this.findViewById(R.m_myforumid.plogin);
					m_tvLogin.setVisibility(View.VISIBLE);}
				Log.i("TAG", "没有登录");
			}
			// A failed load keeps the page that is still shown.
			if (result != 1)
			{
				mPage = mRepage;
			}
			// The dialog opened in onPreExecute is closed on every result.
			dismissProgressDialog();
		}

	}
	protected class MyAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			// Reports no rows until a load has succeeded.
			return mJsonArray != null ?mJsonArray.length():0;
		}

		@Override
		public Object getItem(int position)
		{
			// Returns null when no object can be read at that position.
			ExtJSONObject object = null;
			try
			{
				object = mJsonArray.getExtJSONObject(position);
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			return object;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * A bitmap returned at once is shown directly; otherwise the loading image is shown until
		 * the callback arrives. The callback finds its target views by tag, so it only updates
		 * views whose tag equals p_Tag; if none matches, the result is dropped. A resource ID of 0
		 * or less skips that image.
		 */
		public void setImageValue(ImageView p_ImageView, String p_Tag, String p_Url, int p_Width, int p_Height, final int p_LoadingImageResourceID, final int p_ErrorImageResourceID)
		{
			// The tag is set before the load so the callback's comparison can match this view. A
			// recycled row gets the new author's tag, so a late result for the old author no
			// longer matches it.
			p_ImageView.setTag(p_Tag);
			Bitmap oRet = AppUtility.ImageLoader.loadImage(p_Tag, p_Url, p_Width, p_Height, new AsyncImageLoader.ImageCallback()
			{

				@Override
				public void imageLoaded(int p_Result, String p_Tag, Bitmap p_Bitmap)
				{
					// Every visible row whose image still carries the tag is filled, since all
					// rows of one author share it.
					ViewGroup oListView = (ViewGroup) MyAdapter.this.getListView();
					// Header and footer children carry no ViewHodler tag and are skipped by the
					// instanceof check.
					for (int i = 0; i < oListView.getChildCount(); i++)
					{
					Object oRowTag = oListView.getChildAt(i).getTag();
					if (!(oRowTag instanceof ViewHodler))
					{
						continue;
					}
					ImageView oImageView = ((ViewHodler) oRowTag).t_userImage;
					if (oImageView != null && p_Tag != null && p_Tag.equals(oImageView.getTag()))
					{
						if (p_Result == 1)
						{
							oImageView.setImageBitmap(p_Bitmap);
						} else
						{
							if (p_ErrorImageResourceID > 0)
							{
								oImageView.setImageResource(p_ErrorImageResourceID);
							}
						}
					}
					}
				}

			});
			if (oRet == null)
			{
				if (p_LoadingImageResourceID > 0)
				{
					p_ImageView.setImageResource(p_LoadingImageResourceID);
				}
			} else
			{
				p_ImageView.setImageBitmap(oRet);
			}
		}

		/**
		 * Gives the image callback the list whose visible rows it scans.
		 */
		protected View getListView()
		{
			return mListView;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Values stay null if a JSON read throws, and setText(null) then shows an empty field.
			String subject = null, dateline = null, username = null, authorid = null, replies = null;
			// A row is inflated only when the list has no recycled view to reuse; either way its
			// ViewHodler comes from the tag.
			if (convertView == null)
			{
				LayoutInflater inflater = getLayoutInflater();
				ViewHodler hodler = new ViewHodler();
				convertView = inflater.inflate(R.layout.m_forumlist_itema, null);
				hodler.t_name = (TextView) convertView.findViewById(R.m_forumid.subject);
				hodler.t_date = (TextView) convertView.findViewById(R.m_forumid.dateline);
				hodler.t_username = (TextView) convertView.findViewById(R.m_forumid.author);
				hodler.t_replies = (TextView) convertView.findViewById(R.m_forumid.replies);
				hodler.t_userImage = (ImageView) convertView.findViewById(R.m_forumid.photoimage);
				convertView.setTag(hodler);
			}
			ViewHodler hodler = (ViewHodler) convertView.getTag();
			try
			{
				subject = mJsonArray.getJSONObject(position).getString("subject");
				dateline = mJsonArray.getJSONObject(position).getString("dateline");
				username = mJsonArray.getExtJSONObject(position).getString("author");
				replies = mJsonArray.getJSONObject(position).getString("replies");
				authorid = mJsonArray.getExtJSONObject(position).getString("authorid");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			hodler.t_name.setText(subject);
			hodler.t_date.setText(dateline);
			hodler.t_username.setText(username);
			hodler.t_replies.setText(replies);
			// For example, authorid 42 gives the apiuserphotourl string followed by
			// "uid=42&size=middle".
			String userFaceUrl = new StringBuilder().append(AppUtility.getResourceString(R.string.apiuserphotourl)).append("uid=").append(authorid).append("&size=middle").toString();
			// The author id is the image tag, so rows by the same author share one load result.
			// The userimage drawable shows while loading, and -1 skips any error image.
			this.setImageValue(hodler.t_userImage, authorid, userFaceUrl, 100, 100, R.drawable.userimage, -1);
			return convertView;
		}
		
	}
	
	/**
	 * Stored as each row's tag so getView and the image callback can reach the row's views without
	 * findViewById.
	 */
	protected static class ViewHodler
	{
		private ImageView	t_userImage;
		private TextView	t_name, t_date, t_username, t_replies;
	}
	/**
	 * Header and footer buttons run the same logic, so both sets of controls move through the same
	 * mPage.
	 */
	protected class MyButtonClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
		switch (v.getId())
		{
		case R.listheadid.firbutton:
			if (mPage == 1)
			{
				showToast("已经是首页了");
			} else
			{
				mPage = 1;
				LoadMyForumListTask hfirTask=new LoadMyForumListTask();
				hfirTask.execute();
			}
			break;

		case R.listheadid.prebutton:
			// mPage is decremented before the check; on page 1 it becomes 0, which shows the toast
			// and is reset to 1 without a load.
			mPage--;
			if (mPage <= 0)
			{
				showToast("已经是首页了");
				mPage = 1;
			} else
			{
				LoadMyForumListTask hpreTask =new LoadMyForumListTask();
				hpreTask.execute();
			}
			break;

		case R.listheadid.nexbutton:
			// Next loads only while mPage + 1 is at most mAllpage; on page 3 of 3 it shows the
			// toast instead.
			if ((mPage + 1) > mAllpage)
			{
				showToast("已经是尾页了");
			} else
			{
				mPage++;
				LoadMyForumListTask hnexTask =new LoadMyForumListTask();
				hnexTask.execute();
			}
			break;

		case R.listheadid.lasbutton:
			// When already on the last page, the toast is shown and no reload happens.
			if (mPage == mAllpage)
			{
				showToast("已经是尾页了");
			} else
			{
				mPage = mAllpage;
				LoadMyForumListTask hlasTask =new LoadMyForumListTask();
				hlasTask.execute();
			}
			break;

		case R.listfootid.firbutton:

			if (mPage == 1)
			{
				showToast("已经是首页了");
			} else
			{
				mPage = 1;
				LoadMyForumListTask firTask =new LoadMyForumListTask();
				firTask.execute();
			}
			break;

		case R.listfootid.prebutton:
			// Same decrement-then-clamp as the header's previous button.
			mPage--;
			if (mPage <= 0)
			{
				showToast("已经是首页了");
				mPage = 1;
			} else
			{
				LoadMyForumListTask preTask =new LoadMyForumListTask();
				preTask.execute();
			}
			break;

		case R.listfootid.nexbutton:
			if ((mPage + 1) > mAllpage)
			{
				showToast("已经是尾页了");
			} else
			{
				mPage++;
				LoadMyForumListTask nexTask =new LoadMyForumListTask();
				nexTask.execute();
			}
			break;

		case R.listfootid.lasbutton:

			if (mPage == mAllpage)
			{
				showToast("已经是尾页了");
			} else
			{
				mPage = mAllpage;
				LoadMyForumListTask lasTask =new LoadMyForumListTask();
				lasTask.execute();
			}
			break;
		}
			
		}
		
	}
	protected class MyItemClickListener implements AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			try
			{
				// List positions include the paging header once it is added
				int index = position - mListView.getHeaderViewsCount();
				// The thread id is read as a long and passed with the author name to
				// ForumActivity.
				long l = mJsonArray.getJSONObject(index).getLong("tid");
				String userName=mJsonArray.getExtJSONObject(index).getString("author");
				Intent intent=IntentHelper.getIntent();
				intent.setClass(MyForumListActivity.this, ForumActivity.class);
				intent.putExtra("tid", l);
				intent.putExtra("authorname", userName);
				startActivity(intent);
				
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			
		}
		
	}
}
