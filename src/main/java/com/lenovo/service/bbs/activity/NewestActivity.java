/*
 * Shows the newest forum threads in a single unpaged list. onCreate starts MyLoadTask, which runs
 * ActionNewestlist in the background. When the result is positive, the task stores the returned
 * array in mForumJsonArray and sets a fresh MyAdapter. The adapter renders subject, author,
 * relative time and reply count for each row. Tapping a row opens ForumActivity with that thread's
 * tid.
 */
package com.lenovo.service.bbs.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.service.R;
import com.lenovo.service.bbs.biz.ActionNewestlist;
import com.lenovo.service.bbs.json.ExtJSONArray;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.AppUtility;
import com.lenovo.service.bbs.utility.IntentHelper;

import org.json.JSONException;

public class NewestActivity extends ActivityBase
{
	private ListView mListView;
	private ExtJSONObject mForumJsonObject;
	/**
	 * Assigned only in the success branch, immediately before the adapter that reads it is
	 * created.
	 */
	private ExtJSONArray mForumJsonArray;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.m_newestlista);
		mListView = (ListView) findViewById(R.m_newestlistaid.lv);
		initNewestlist();
		mListView.setOnItemClickListener(new NewestClickListener());
	}

	private void initNewestlist()
	{
		MyLoadTask oLoadTask = new MyLoadTask();
		oLoadTask.execute();
	}

	private class MyLoadTask extends AsyncTask<String, Void, Integer>
	{
		private ExtJSONArray oExtJSONArray;

		@Override
		protected void onPreExecute()
		{
			showProgressDialog("正在加载数据..请稍候...");
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params)
		{
			ActionNewestlist oActionNewestlist = new ActionNewestlist(
					NewestActivity.this);
			int result = oActionNewestlist.doAction();
			oExtJSONArray = oActionNewestlist.getJSONArray();
			return result;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			// A positive result is treated as success and logged as the size; any other result
			// only closes the dialog and leaves the list without an adapter.
			if (result > 0)
			{
				Log.i("TAG", "size +" + result);
				mForumJsonArray = oExtJSONArray;
				mListView.setAdapter(new MyAdapter());
				dismissProgressDialog();
				super.onPostExecute(result);
			} else
			{
				Log.i("TAG", "没有数据");
				dismissProgressDialog();
			}
		}

	}

	private class MyAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return mForumJsonArray.length();
		}

		@Override
		public Object getItem(int position)
		{
			ExtJSONObject oJsonObject = null;
			try
			{
				oJsonObject = mForumJsonArray.getExtJSONObject(position);
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			return oJsonObject;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			String oSubject = null;
			String oAuthor = null;
			String oDateline = null;
			String oContent = null;
			String oReplies = null;
			String odateStr = null;
			try
			{
				oSubject = mForumJsonArray.getExtJSONObject(position).getString("subject");
				oAuthor = mForumJsonArray.getExtJSONObject(position).getString("author");
				oDateline = mForumJsonArray.getExtJSONObject(position).getString("dateline");
				// The dateline string is parsed as an int for formatRelativeTime; a non-numeric
				// value raises NumberFormatException, which is not a JSONException.
				odateStr = AppUtility.formatRelativeTime(Integer.parseInt(oDateline));
				Log.i("TAG", "date= " + oDateline);
				oContent = mForumJsonArray.getExtJSONObject(position).getString("subject");
				oReplies = mForumJsonArray.getExtJSONObject(position).getString("replies");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			// The row values are read before the view is inflated or reused, so a recycled row is
			// simply refilled.
			if (convertView == null)
			{
				convertView = NewestActivity.this.getLayoutInflater().inflate(
						R.layout.m_forumlist_itema, null);
				ViewHodler hodler = new ViewHodler();
				hodler.t_Subject = (TextView) convertView.findViewById(R.m_forumid.subject);
				hodler.t_Author = (TextView) convertView.findViewById(R.m_forumid.author);
				hodler.t_Dateline = (TextView) convertView.findViewById(R.m_forumid.dateline);
				hodler.t_Content = (TextView) convertView.findViewById(R.m_forumid.content);
				hodler.t_Replies = (TextView) convertView.findViewById(R.m_forumid.replies);
				convertView.setTag(hodler);
			}
			ViewHodler hodler = (ViewHodler) convertView.getTag();
			hodler.t_Subject.setText(oSubject);
			hodler.t_Dateline.setText(odateStr);
			hodler.t_Author.setText(oAuthor);
			hodler.t_Content.setText(oContent);
			// The reply count is shown after a leading space.
			hodler.t_Replies.setText(" " + oReplies);
			return convertView;
		}

		private class ViewHodler
		{
			public TextView t_Subject;
			public TextView t_Author;
			public TextView t_Dateline;
			public TextView t_Content;
			public TextView t_Replies;
		}

	}

	private class NewestClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			try
			{
				// The position maps directly to the array index because this list has no header
				// views.
				long tId = mForumJsonArray.getExtJSONObject(position).getLong(
						"tid");
				Intent intent = IntentHelper.getIntent();
				intent.putExtra("tid", tId);
				intent.setClass(NewestActivity.this, ForumActivity.class);
				NewestActivity.this.startActivity(intent);
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		}

	}
}
