/*
 * Loads one page of online-user records (each with a username and a uid) through
 * ActionLoadOnlineUser on a background task and shows their names in a ListView, at most ten rows
 * per page. onCreate builds the views and the shared button listener, then starts the first load
 * only when a network is connected; otherwise it closes the activity. The header and footer
 * buttons change mPage and start a fresh LoadUserTask. That task's onPostExecute recomputes the
 * page count from the returned total, attaches the header and footer once there is more than one
 * page, and refreshes both page labels. Tapping a row opens the viewer's own profile screen when
 * the row's uid matches the uid fetched with the page, and another user's screen otherwise.
 */
package com.lenovo.service.bbs.activity;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.service.R;
import com.lenovo.service.bbs.app.AppRuntime;
import com.lenovo.service.bbs.biz.ActionAuthorID;
import com.lenovo.service.bbs.biz.ActionLoadOnlineUser;
import com.lenovo.service.bbs.json.ExtJSONArray;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.IntentHelper;

import org.json.JSONException;

/**
 * The title bar, progress dialog, toast and brightness helpers called below are inherited through
 * ActivityBase.
 */
public class UserOnlineActivity extends ActivityBase
{
    private ListView           mListView;

    /**
     * Rows of the page currently loaded; replaced only after a successful load, and read by both
     * the adapter and the item click listener.
     */
    private ExtJSONArray       mJsonArray     = null;

    private Myadapter          myadapter      = null;

    /**
     * Footer page label in the form "current/total"; the header has its own label, and both are
     * always set together.
     */
    private TextView           mPageTextView;

    /**
     * 1-based page that the buttons request; it is changed before a load starts and put back to
     * mShownPage if the load fails.
     */
    private int                mPage          = 1;

    /**
     * Page number of the page currently shown.
     */
    private int                mShownPage     = 1;

    private MyButtonClickListener  myButtonClickListener = null;

    /**
     * Total page count from the last successful load. Being static, it is shared by every instance
     * of this activity and keeps its value between them until a load recomputes it.
     */
    private static int         mAllpage        = 1;

    private TextView           mHpageTextView;

    /**
     * Header and footer are inflated at start but only attached to the list by the first load that
     * finds more than one page.
     */
    private View               mHeadView;

    private View               mFootView;

    /**
     * Set once the header and footer are attached; they are never removed, so it also records
     * whether list position 0 is the header.
     */
    private boolean            mFlag           = false;

    /**
     * uid of the current user, written by the background task on each load and compared with a
     * row's uid on tap.
     */
    private long               mAuthorid;

    /**
     * Total user count the server reported for the last successful load.
     */
    private int                myAllCount;

    private ExtJSONArray       oUserJsonArray;

    /**
     * The button listener is created before initInflateView because the header and footer buttons
     * receive it there; a null listener would leave the paging buttons inert. The adapter exists
     * before the first load so onPostExecute can attach it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 屏幕无标题
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m_useronlinelista);

        float light = AppRuntime.getlight();
        SetBright(light);

        initView();
        initTitleBar(R.subgruop_id.titlebar, TITLEBAR_MODE_TEXT);

        mListView.setOnItemClickListener(new MyListItemClickListener()); // 为ListView设置监听器

        myButtonClickListener = new MyButtonClickListener();

        initInflateView();

        myadapter = new Myadapter();

        // Load data

        if (isNetworkAvailable())
        {
            getOnlineUserList();
        }
        else
        {
            Toast.makeText(UserOnlineActivity.this, "网络连接失败", Toast.LENGTH_SHORT)
                    .show();
            finish();
        }

    }

    /**
     * Inflates the header and footer without attaching them; onPostExecute decides whether to add
     * them.
     */
    protected void initInflateView()
    {
        initheadView(mListView);
        initfootView(mListView);
    }

    /**
     * Wires the four header paging buttons to the shared listener and keeps the header view and
     * its page label for later loads.
     */
    protected void initheadView(ListView pListView)
    {
        View headview = getLayoutInflater().inflate(R.layout.m_listview_header,
                null);
        Button mHpreButton = (Button) headview
                .findViewById(R.listheadid.prebutton);
        Button mHfirButton = (Button) headview
                .findViewById(R.listheadid.firbutton);
        Button mHlasButton = (Button) headview
                .findViewById(R.listheadid.lasbutton);
        Button mHnexButton = (Button) headview
                .findViewById(R.listheadid.nexbutton);
        mHpageTextView = (TextView) headview.findViewById(R.listheadid.page);

        mHpreButton.setOnClickListener(myButtonClickListener);
        mHfirButton.setOnClickListener(myButtonClickListener);
        mHlasButton.setOnClickListener(myButtonClickListener);
        mHnexButton.setOnClickListener(myButtonClickListener);

        mHeadView = headview;
        Log.i("TAG", "head");
    }

    /**
     * Same as initheadView but for the footer; its buttons carry different ids, so the listener
     * handles both sets with identical logic.
     */
    protected void initfootView(ListView pListView)
    {
        View footview = getLayoutInflater().inflate(R.layout.m_listview_footer,
                null);
        Button mPreButton = (Button) footview
                .findViewById(R.listfootid.prebutton);
        Button mFirButton = (Button) footview
                .findViewById(R.listfootid.firbutton);
        Button mLasButton = (Button) footview
                .findViewById(R.listfootid.lasbutton);
        Button mNexButton = (Button) footview
                .findViewById(R.listfootid.nexbutton);
        mPageTextView = (TextView) footview.findViewById(R.listfootid.page);

        mPreButton.setOnClickListener(myButtonClickListener);
        mFirButton.setOnClickListener(myButtonClickListener);
        mLasButton.setOnClickListener(myButtonClickListener);
        mNexButton.setOnClickListener(myButtonClickListener);

        mFootView = footview;
        Log.i("TAG", "foot");
    }

    public void initView()
    {
        mListView = (ListView) this.findViewById(R.m_useronlinelista.list);
    }

    /**
     * Each call creates a new task, since an AsyncTask instance can be executed only once.
     */
    public void getOnlineUserList()
    {
        LoadUserTask task = new LoadUserTask();
        task.execute();
    }

    /**
     * Ignores p_Mode and always uses text mode with a fixed title.
     */
    @Override
    protected void initTitleBar(int p_TitleBarID, int p_Mode)
    {
        super.initTitleBar(p_TitleBarID, TITLEBAR_MODE_TEXT);
        setTitleBarText("在线用户");
    }

    /**
     * Fetches one page plus the current user's uid off the UI thread, then updates the list on the
     * UI thread. The page number is read from mPage when doInBackground runs.
     */
    protected class LoadUserTask extends AsyncTask<Void, Void, Integer>
    {
        /**
         * Stays 1 if the response has no readable allcount, which makes the page count come out as
         * 1.
         */
        private int oAllCount = 1;

        private ExtJSONArray oJsonArray = null;

        @Override
        protected void onPreExecute()
        {
            showProgressDialog("正在加载数据,请稍候...");
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params)
        {

            ActionLoadOnlineUser onlineUser = new ActionLoadOnlineUser(
                    UserOnlineActivity.this, mPage);
            // The status from doAction becomes the task result, and onPostExecute treats only 1 as
            // success. The array and the total are read whatever the status is.
            int result = onlineUser.doAction();
            oJsonArray = onlineUser.getJSONArray();

            try
            {
                oAllCount = onlineUser.getJSONData().getInt("allcount");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            //获取当前用户的ID
            ActionAuthorID authorID = new ActionAuthorID(
                    UserOnlineActivity.this);
            // A second request on every load fetches the current user's uid. Its status is
            // ignored, and if the uid can't be parsed, mAuthorid keeps its previous value.
            authorID.doAction();

            try
            {
                mAuthorid = authorID.getJSONData()
                        .getExtJSONObject("userinfo").getLong("uid");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return result;

        }

        protected void onPostExecute(Integer result)
        {
            // Rows per page, matching the adapter's cap of ten.
            int oCount = 10;
            // Only a result of 1 updates the list and page labels. Any other result closes the
            // progress dialog, puts mPage back to the shown page and leaves the old page shown.
            if (result == 1)
            {
                mListView.setVisibility(View.VISIBLE);
                mJsonArray = oJsonArray;
                myAllCount = oAllCount;
                if (mJsonArray != null)
                {
                    // Ceiling division of the total by ten: 23 users gives 23 / 10 + 1 = 3 pages,
                    // 20 gives exactly 2, and 1 to 10 give 1. A negative total matches no branch
                    // and leaves mAllpage unchanged.
                    if (myAllCount > 0 && myAllCount <= oCount)
                    {
                        mAllpage = 1;
                    }
                    else if (myAllCount > oCount)
                    {
                        if (myAllCount % oCount == 0)
                        {
                            mAllpage = myAllCount / oCount;

                        }
                        else
                        {
                            mAllpage = myAllCount / oCount + 1;
                        }
                    }
                    else if (myAllCount == 0)
                    {
                        // No users means one empty page with the list hidden; the list is shown
                        // again at the top of the next successful load.
                        mAllpage = 1;
                        mListView.setVisibility(View.GONE);
                    }

                    // Header and footer are added at most once, and only when paging is needed.
                    // They go in before setAdapter below, the order older ListView versions
                    // require.
                    if (!mFlag)
                    {
                        if (mAllpage > 1)
                        {

                            mFlag = true;

                            mListView.addHeaderView(mHeadView);

                            mListView.addFooterView(mFootView);
                        }
                    }
                }

                // Both labels are written even while the header and footer are detached, so they
                // are already current when a later load attaches them.
                mHpageTextView.setText(new StringBuilder(String.valueOf(mPage))
                        .append("/").append(String.valueOf(mAllpage))
                        .toString());
                mPageTextView.setText(new StringBuilder(String.valueOf(mPage))
                        .append("/").append(String.valueOf(mAllpage))
                        .toString());

                // Setting the adapter again after adding the header and footer makes the list wrap
                // it together with them.
                mListView.setAdapter(myadapter);
                myadapter.notifyDataSetChanged();
                mShownPage = mPage;
            }
            else
            {
                mPage = mShownPage;
            }
            dismissProgressDialog();
       }

    }

    /**
     * Returns true as soon as any network reports CONNECTED; a missing ConnectivityManager shows a
     * toast and counts as no network.
     */
    @Override
    public boolean isNetworkAvailable()
    {
        ConnectivityManager cManager = (ConnectivityManager) getApplicationContext()
                .getSystemService(CONNECTIVITY_SERVICE);
        if (cManager == null)
        {
            Toast.makeText(UserOnlineActivity.this, "getSystemService rend null",
                    Toast.LENGTH_LONG).show();
        }
        else
        {
            NetworkInfo[] ni = cManager.getAllNetworkInfo();
            if (ni != null)
            {
                for (int i = 0; i < ni.length; i++)
                {
                    if (ni[i].getState() == NetworkInfo.State.CONNECTED)
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Header and footer buttons have separate ids but the same four actions. Each action moves
     * mPage first and then starts a new LoadUserTask; if that load fails, onPostExecute puts mPage
     * back.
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
                    }
                    else
                    {
                        mPage = 1;
                        LoadUserTask hfirtask = new LoadUserTask();
                        hfirtask.execute();

                    }
                    break;
                // Decrements before checking: on page 1, mPage drops to 0, the toast shows, and
                // mPage is reset to 1 with no load.
                case R.listheadid.prebutton:
                    mPage--;
                    if (mPage <= 0)
                    {
                        showToast("已经是首页了");
                        mPage = 1;
                    }
                    else
                    {
                        LoadUserTask hpretask = new LoadUserTask();
                        hpretask.execute();

                    }
                    break;
                // With mPage 3 and mAllpage 3, 3 + 1 > 3, so the toast shows and nothing loads.
                case R.listheadid.nexbutton:
                    if ((mPage + 1) > mAllpage)
                    {
                        showToast("已经是尾页了");
                    }
                    else
                    {
                        mPage = mPage + 1;
                        LoadUserTask hnextask = new LoadUserTask();
                        hnextask.execute();

                    }
                    break;
                // Jumps straight to the last page count computed by the most recent successful
                // load.
                case R.listheadid.lasbutton:
                    if (mPage == mAllpage)
                    {
                        showToast("已经是尾页了");
                    }
                    else
                    {
                        mPage = mAllpage;
                        LoadUserTask hlastask = new LoadUserTask();
                        hlastask.execute();

                    }
                    break;
                case R.listfootid.firbutton:

                    if (mPage == 1)
                    {
                        showToast("已经是首页了");
                    }
                    else
                    {
                        mPage = 1;
                        LoadUserTask firtask = new LoadUserTask();
                        firtask.execute();

                    }
                    break;

                case R.listfootid.prebutton:
                    mPage--;
                    if (mPage <= 0)
                    {
                        showToast("已经是首页了");
                        mPage = 1;
                    }
                    else
                    {
                        LoadUserTask pretask = new LoadUserTask();
                        pretask.execute();

                    }
                    break;

                case R.listfootid.nexbutton:
                    if ((mPage + 1) > mAllpage)
                    {
                        showToast("已经是尾页了");
                    }
                    else
                    {
                        mPage = mPage + 1;

                        LoadUserTask nextask = new LoadUserTask();
                        nextask.execute();
                    }
                    break;
                case R.listfootid.lasbutton:

                    if (mPage == mAllpage)
                    {
                        showToast("已经是尾页了");
                    }
                    else
                    {
                        mPage = mAllpage;
                        LoadUserTask lastask = new LoadUserTask();
                        lastask.execute();

                    }
                    break;
            }

        }
    }

    /**
     * Maps a tapped row to its uid and opens either the current user's own screen or another
     * user's screen for that uid.
     */
    private class MyListItemClickListener implements AdapterView.OnItemClickListener
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id)
        {
            Intent intent;
            try
            {
                // 有多页时列表带有头部视图，需减去其位置
                int i;
                // mFlag is set when the header is added, so it tells whether row
                // 0 is the header.
                if (mFlag)
                {
                    i = position - 1;
                }
                else
                {
                    i = position;
                }
                // getLong gives a primitive that is boxed into a Long; equals also boxes
                // mAuthorid, so the match is by value.
                Long oUserId = mJsonArray.getExtJSONObject(i).getLong("uid");

                if (oUserId.equals(mAuthorid))
                {
                    intent = IntentHelper.getIntent();
                    intent.setClass(UserOnlineActivity.this,
                            PersonCenterActivity.class);
                    startActivity(intent);

                }
                else
                {
                    intent = IntentHelper.getIntent();
                    // Passed as a Long extra under the key "authorid".
                    intent.putExtra("authorid", oUserId);
                    intent.setClass(UserOnlineActivity.this,
                            OnlineUserCenterActivity.class);
                    startActivity(intent);
                }

            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

    }

    /**
     * Supplies the current page's rows to the list, capped at ten.
     */
    protected class Myadapter extends BaseAdapter
    {

        int                 count = 10;

        @Override
        public int getCount()
        {
            // Shows min(length, 10) rows, or none before the first successful load: 12 rows yield
            // 10, and 7 yield 7.
            return mJsonArray != null ? (mJsonArray.length() <= count ? mJsonArray
                    .length() : count)
                    : 0;
        }

        @Override
        public Object getItem(int position)
        {

            // Returns null when the row can't be read.
            ExtJSONObject object = null;

            try
            {
                object = mJsonArray.getExtJSONObject(position);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            return object;
        }

        @Override
        public long getItemId(int position)
        {
            // The row id is just the position within the page.
            return position;
        }

        /**
         * Reuses the recycled row and its holder when one is given, inflating and tagging a new
         * row only when convertView is null.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            try
            {
                String oName = mJsonArray.getExtJSONObject(position).getString(
                        "username");
                if (convertView == null)
                {
                    convertView = getLayoutInflater().inflate(
                            R.layout.m_useronlineitem, null);
                    ViewHodler hodler = new ViewHodler();
                    hodler.t_Name = (TextView) convertView
                            .findViewById(R.useronlineid.name);
                    convertView.setTag(hodler);
                }
                ViewHodler tag = (ViewHodler) convertView.getTag();
                tag.t_Name.setText(oName);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            return convertView;
        }
    }

    /**
     * Caches the name view in the row's tag so getView skips findViewById on recycled rows.
     */
    protected static class ViewHodler
    {
        private TextView t_Name;
    }

}
