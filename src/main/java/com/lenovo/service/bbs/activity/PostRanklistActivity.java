/*
 * Shows forum members ranked by post count in a list, loading the ranking on a background thread
 * through ActionPostRanklist. onCreate starts MyLoadTask, which shows a progress dialog and
 * fetches a JSON array of member entries. On a positive result it stores the array in
 * mForumJsonArray and attaches MyAdapter, which shows each entry's "username" and "posts" values.
 * Tapping list position 0 runs RefreshLoadTask, which repeats the fetch without a progress dialog.
 * Tapping any other row opens OnlineUserCenterActivity for that member's "uid". Both tasks write
 * the shared array and re-attach the same adapter on the main thread.
 */
package com.lenovo.service.bbs.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.service.R;
import com.lenovo.service.bbs.biz.ActionPostRanklist;
import com.lenovo.service.bbs.json.ExtJSONArray;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.IntentHelper;
import com.lenovo.service.bbs.view.ListViewHeaderManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 会员发帖排行 listview动态加载数据
 */

public class PostRanklistActivity extends ActivityBase {
    public final static int MENU_LOGIN = Menu.FIRST;

    public final static int MENU_REGISTER = Menu.FIRST + 1;

    public final static int MENU_EXIT = Menu.FIRST + 2;

    /**
     * Holds the last fetched entries and stays null until a load returns a positive result. The
     * adapter and the click listener both read from it.
     */
    private ExtJSONArray mForumJsonArray;

    private ExtJSONObject mForumJsonObject;

    private ListView mListView;

    private String mTitleName;

    private MyAdapter myAdapter;

    List<Bitmap> mBitmaps = new ArrayList<Bitmap>();

    private ListViewHeaderManager mHeaderManager = null;

    /**
     * Cleared to false by either task once a load succeeds.
     */
    private boolean Is_Flag = true;

    private String mPwd = null;

    private String mAccount = null;

    private int mResult = -2;

    /**
     * 登陆，退出 界面
     */
    private View DialogView;

    private View ExitDialogView;

    private Button btn_Pos;

    private Button btn_Nag;

    private Button btn_exitPos;

    private Button btn_exitNag;

    private TextView tName;

    private TextView tPwd;

    private Dialog dialog = null;

    private static int CLICK_TIMER = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.m_postranklist);
        initTitleBar(R.subgruop_id.titlebar, TITLEBAR_MODE_TEXT);
        myAdapter = new MyAdapter();
        mListView = (ListView) findViewById(R.m_postranklistid.lv);
        mHeaderManager = new ListViewHeaderManager(mListView);
        // Loading starts before the login and exit dialog views are inflated. The list has no
        // adapter until the task reports success.
        initNewestlist();
        initView();
        initLoginView();
        // The listener treats position 0 as the header and maps every other list position n to
        // array index n - 1.
        mListView.setOnItemClickListener(new NewestUserClickListener());
    }

    private void initLoginView() {
        DialogView = LayoutInflater.from(this).inflate(R.layout.dialog, null);
        btn_Pos = (Button) DialogView.findViewById(R.login_id.login);
        btn_Nag = (Button) DialogView.findViewById(R.login_id.cancel);
        tName = (TextView) DialogView.findViewById(R.login_id.Account);
        tPwd = (TextView) DialogView.findViewById(R.login_id.Pwd);
    }

    @Override
    protected void initTitleBar(int p_TitleBarID, int p_Mode) {
        // The caller's mode argument is ignored: the bar is always set up in text mode with this
        // fixed title.
        mTitleName = "发帖排行";
        super.initTitleBar(p_TitleBarID, TITLEBAR_MODE_TEXT);
        setTitleBarText(mTitleName);
    }

    private void initView() {
        ExitDialogView = LayoutInflater.from(this).inflate(
                R.layout.exit_dialog, null);
        btn_exitPos = (Button) ExitDialogView.findViewById(R.exit_id.sure);
        btn_exitNag = (Button) ExitDialogView.findViewById(R.exit_id.cancel);
    }

    private void initNewestlist() {
        MyLoadTask task = new MyLoadTask();
        task.execute();
    }

    private void initRefresh() {
        RefreshLoadTask task = new RefreshLoadTask();
        task.execute();
    }

    protected View getListView() {
        return mListView;
    }

    public boolean canLoadNew() {
        return true;
    }

    private class MyLoadTask extends AsyncTask<String, Void, Integer> {

        private ExtJSONArray oExtJSONArray;

        @Override
        protected void onPreExecute() {
            // The dialog opened here is closed in onPostExecute on both the success and the
            // failure branch.
            showProgressDialog("正在加载数据..请稍候...");
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            ActionPostRanklist oActionPostRanklist = new ActionPostRanklist(
                    PostRanklistActivity.this);
            // doAction runs the network request off the main thread. Its return value is the
            // success signal, and anything above 0 is treated as data.
            int result = oActionPostRanklist.doAction();
            // The array is kept in a task field and copied to mForumJsonArray in onPostExecute.
            // That way the shared field is written on the main thread, the same thread the adapter
            // reads it from.
            oExtJSONArray = oActionPostRanklist.getJSONArray();
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The adapter is attached only here, after mForumJsonArray is assigned. So getCount
            // never runs while the array is still null. A result of 0 or less logs and closes the
            // dialog, and the list keeps no adapter.
            if (result > 0) {
                Log.i("TAG", "size +" + result);
                mForumJsonArray = oExtJSONArray;
                mListView.setAdapter(myAdapter);
                dismissProgressDialog();
                Is_Flag = false;
                // Once data is in place, the header manager is told to show its button view.
                mHeaderManager.displayButtonView();
            } else {
                Log.i("TAG", "没有数据");
                dismissProgressDialog();
            }
        }
    }

    /**
     * Refetches the ranking when position 0 is tapped. It opens no progress dialog, because
     * onItemClick has already switched the header to its loading view.
     */
    private class RefreshLoadTask extends AsyncTask<String, Void, Integer> {

        private ExtJSONArray oExtJSONArray;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            ActionPostRanklist oActionPostRanklist = new ActionPostRanklist(
                    PostRanklistActivity.this);
            int result = oActionPostRanklist.doAction();
            oExtJSONArray = oActionPostRanklist.getJSONArray();
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result > 0) {
                Log.i("TAG", "size +" + result);
                mForumJsonArray = oExtJSONArray;
                // Setting the same adapter again makes the list rebuild its rows from the newly
                // assigned array.
                mListView.setAdapter(myAdapter);
                dismissProgressDialog();
                Is_Flag = false;
                mHeaderManager.displayButtonView();
            } else {
                Log.i("TAG", "没有数据");
                // On failure the header still returns to its button view. The adapter and the old
                // rows stay as they were, so the refresh can be tapped again.
                mHeaderManager.displayButtonView();
            }
        }
    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One row per array entry.
            int count = mForumJsonArray.length();
            return count;
        }

        @Override
        public Object getItem(int position) {
            ExtJSONObject oJsonObject = null;
            try {
                // Adapter positions are array indices, as in getView.
                oJsonObject = mForumJsonArray.getExtJSONObject(position);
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
            // Both values are read before the row view is prepared. If a lookup throws, they stay
            // null and the post-count label is built with the text "null".
            String oAuthor = null;
            String oPostNumber = null;
            try {
                oAuthor = mForumJsonArray.getExtJSONObject(position)
                        .getString("username");
                oPostNumber = mForumJsonArray.getExtJSONObject(position)
                        .getString("posts");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A recycled row already carries its holder in its tag, so the two text views are
            // looked up only when a row is first inflated.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.m_postranklist_item, null);
                ViewHodler hodler = new ViewHodler();
                hodler.t_Author = (TextView) convertView
                        .findViewById(R.m_postranklistid.name);
                hodler.t_PostNumber = (TextView) convertView
                        .findViewById(R.m_postranklistid.postnumber);
                convertView.setTag(hodler);
            }
            ViewHodler hodler = (ViewHodler) convertView.getTag();
            hodler.t_PostNumber.setText("发帖数：" + oPostNumber);
            hodler.t_Author.setText(oAuthor);
            return convertView;
        }

        private class ViewHodler {

            public TextView t_Author;

            public TextView t_PostNumber;
        }
    }

    private class NewestUserClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            try {
                if (position == 0) {
                    mHeaderManager.displayLoadingView();
                    initRefresh();
                    Log.i("TAG", " position 0 click");
                } else {
                    // Data rows sit one below their array index. For example, list position 3
                    // reads array index 2.
                    long uId = mForumJsonArray.getExtJSONObject(position - 1)
                            .getLong("uid");
                    Intent intent = IntentHelper.getIntent();
                    // The member's uid is passed to the target activity as a long under the
                    // "authorid" extra.
                    intent.putExtra("authorid", uId);
                    intent.setClass(PostRanklistActivity.this,
                            OnlineUserCenterActivity.class);
                    startActivity(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
