/*
 * Shows forum-wide statistics as five fixed label-and-value rows: total posts, users, today's
 * posts, yesterday's posts and members online. A load task runs the statistics action off the UI
 * thread and copies five string values from its JSON data into activity fields. On a positive
 * result the UI thread sets the adapter, whose getView reads those fields by row position. A click
 * on list position 0 reruns the same fetch through a refresh task, which uses the header's loading
 * view instead of a progress dialog and returns the header to its button view when it ends.
 */
package com.lenovo.service.bbs.activity;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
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
import com.lenovo.service.bbs.biz.ActionBbsStatistics;
import com.lenovo.service.bbs.json.ExtJSONArray;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.view.ListViewHeaderManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class BbsStatisticsActivity extends ActivityBase {
    private ListView mListView;
    /**
     * Menu ids are consecutive: login is 1, register 2 and exit 3.
     */
    public static final int MENU_LOGIN = 1;
    public static final int MENU_REGISTER = MENU_LOGIN + 1;
    public static final int MENU_EXIT = MENU_REGISTER + 1;
    List<Bitmap> mBitmaps = new ArrayList<Bitmap>();
    private MyAdapter myAdapter;
    private ListViewHeaderManager mHeaderManager = null;
    private boolean Is_Flag = true;
    private Dialog dialog = null;
    private ExtJSONObject mForumJsonObject;
    private ExtJSONArray mForumJsonArray;
    private String mTitleName;
    /**
     * These five values are written by the load tasks on a worker thread and read only by getView,
     * which first runs after onPostExecute has set the adapter.
     */
    private String mAllpost;
    private String mTotalMembers;
    private String mTodayPost;
    private String mYestodayPost;
    private String mOnlinenum;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.m_newestuserlist);
        initTitleBar(R.subgruop_id.titlebar, TITLEBAR_MODE_TEXT);
        myAdapter = new MyAdapter();
        mListView = (ListView) findViewById(R.m_newestuserlistid.lv);//整个view
        mListView.setOnItemClickListener(new NewestUserClickListener());
        mHeaderManager = new ListViewHeaderManager(mListView);//下拉显示刷新
        // Starts the first fetch; the list has no adapter, and so stays empty, until that fetch
        // returns a positive result.
        initNewestlist();
    }


    private void initNewestlist() {//调用接口  读取json数据
        MyLoadTask myLoadTask = new MyLoadTask();
        myLoadTask.execute();
    }

    /**
     * Same fetch as the first load, but started from a header click and reported through the
     * header rather than a progress dialog.
     */
    private void initRefresh() {
        RefreshLoadTask refreshLoadTask = new RefreshLoadTask();
        refreshLoadTask.execute();
    }

    protected View getListView() {
        return mListView;
    }


    public boolean canLoadNew() {
        return true;
    }


    //适配器
    private class MyAdapter extends BaseAdapter {


        @Override
        public int getCount() {

            // The row count is fixed at five, one per statistic handled in getView, whatever the
            // response held.
            int count = 5;
            return count;
        }

        @Override
        public Object getItem(int position) {
            ExtJSONObject oJsonObject = null;
            try {
                // Maps a list position to the array element one place earlier; on JSONException
                // the stack trace is printed and null is returned.
                oJsonObject = mForumJsonArray.getExtJSONObject(position - 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return oJsonObject;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }//获取子view，根据json数据调整


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {//重要View

            ViewHodler hodler;

            if (convertView == null) {//为空话getLayoutInflater().inflate到xml文件里

                convertView = BbsStatisticsActivity.this.getLayoutInflater().inflate(R.layout.m_bbsstatistic_item, null);

                hodler = new ViewHodler();
                hodler.t_Author = (TextView) convertView.findViewById(R.m_bbsstatisticid.name);

                hodler.t_Dateline = (TextView) convertView.findViewById(R.m_bbsstatisticid.number);

                // The holder is stored on the row so a recycled convertView skips the findViewById
                // lookups.
                convertView.setTag(hodler);
            } else {
                hodler = (ViewHodler) convertView.getTag();


            }

            switch (position) {//分别赋值

                // Each position pairs a fixed label with one statistic field; a field that is
                // still null leaves the value text empty.
                case 0:
                    hodler.t_Author.setText("帖子");
                    hodler.t_Dateline.setText(mAllpost);
                    break;
                case 1:
                    hodler.t_Author.setText("用户");
                    hodler.t_Dateline.setText(mTotalMembers);
                    break;
                case 2:
                    hodler.t_Author.setText("论坛今日发帖数");
                    hodler.t_Dateline.setText(mTodayPost);
                    break;
                case 3:
                    hodler.t_Author.setText("论坛昨日发帖数");
                    hodler.t_Dateline.setText(mYestodayPost);
                    break;
                case 4:
                    hodler.t_Author.setText("当前在线会员");
                    hodler.t_Dateline.setText(mOnlinenum);
                    break;

                default:
                    break;
            }


            return convertView;
        }

        private class ViewHodler {
            public TextView t_Author;
            public TextView t_Dateline;
        }
    }

    private class MyLoadTask extends AsyncTask<String, Void, Integer> {
        private ExtJSONArray oExtJSONArray;

        @Override
        protected void onPreExecute() {//首先

            // The dialog stays up until onPostExecute dismisses it, which it does on both
            // branches.
            BbsStatisticsActivity.this.showProgressDialog("正在加载数据..请稍候...");
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {//其次 post

            ActionBbsStatistics oActionBbsStatistics = new ActionBbsStatistics(BbsStatisticsActivity.this);
            // The value from doAction goes unchanged to onPostExecute; the JSON fields below are
            // read whatever that value is.
            int result = oActionBbsStatistics.doAction();
            try {
                // Each getString throws JSONException when its key is absent, which skips the
                // remaining assignments, so later fields keep their earlier value (null on the
                // first load).
                mAllpost = oActionBbsStatistics.getJSONData().getString("allpost");
                mTotalMembers = oActionBbsStatistics.getJSONData().getString("totalmembers");
                mTodayPost = oActionBbsStatistics.getJSONData().getString("todaypost");
                mYestodayPost = oActionBbsStatistics.getJSONData().getString("yestodaypost");
                mOnlinenum = oActionBbsStatistics.getJSONData().getString("onlinenum");

            } catch (JSONException e) {
                e.printStackTrace();
            }


            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {//最后
            // On zero or a negative result only the progress dialog is dismissed.
            if (result > 0) {//result>0 显示  lv画面
                Log.i("TAG", "size " + "+" + result);
                mForumJsonArray = oExtJSONArray;
                mListView.setAdapter(myAdapter);
                dismissProgressDialog();
                Is_Flag = false;
                // Returns the header from its loading state to its button view.
                mHeaderManager.displayButtonView();
            } else {
                Log.i("TAG", "没有数据");
                dismissProgressDialog();
            }
        }
    }

    private class RefreshLoadTask extends AsyncTask<String, Void, Integer> {
        private ExtJSONArray oExtJSONArray;

        @Override
        protected void onPreExecute() {
            // No progress dialog is shown here; the loading view that the click listener puts in
            // the header marks the refresh instead.
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            ActionBbsStatistics oActionBbsStatistics = new ActionBbsStatistics(BbsStatisticsActivity.this);
            int result = oActionBbsStatistics.doAction();
            try {
                mAllpost = oActionBbsStatistics.getJSONData().getString("allpost");
                mTotalMembers = oActionBbsStatistics.getJSONData().getString("totalmembers");
                mTodayPost = oActionBbsStatistics.getJSONData().getString("todaypost");
                mYestodayPost = oActionBbsStatistics.getJSONData().getString("yestodaypost");
                mOnlinenum = oActionBbsStatistics.getJSONData().getString("onlinenum");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // On success the adapter is set again so the rows are redrawn from the new values; on
            // failure the adapter is not set again and only the header goes back to its button
            // view.
            if (result > 0) {
                Log.i("TAG", "size " + "+" + result);
                mForumJsonArray = oExtJSONArray;
                mListView.setAdapter(myAdapter);
                dismissProgressDialog();
                Is_Flag = false;
                mHeaderManager.displayButtonView();
            } else {
                Log.i("TAG", "没有数据");
                mHeaderManager.displayButtonView();
            }

        }
    }

    private class NewestUserClickListener implements AdapterView.OnItemClickListener {


        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) {//下拉headview

                // The header shows loading until the refresh finishes and calls displayButtonView.
                mHeaderManager.displayLoadingView();
                initRefresh();
                Log.i("TAG", " position " + "0 click");

            }

        }
    }
}
