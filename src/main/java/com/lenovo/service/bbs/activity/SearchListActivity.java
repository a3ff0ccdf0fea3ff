/*
 * Shows one page of forum search results passed in the launching intent and lets the user move
 * between pages. prepareData fills mForumlist and mAllpage from the "json" extra before the list
 * is built. Header and footer rows with first, previous, next and last buttons are added only when
 * more than one page exists. MyButtonClickListener moves mPage and starts a SearchForumTask, which
 * fetches that page off the UI thread and, on success, swaps the rows and updates both page
 * labels. Rows load author avatars asynchronously and find their image view again by tag.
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
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.service.R;
import com.lenovo.service.bbs.biz.ActionSearchForum;
import com.lenovo.service.bbs.json.ExtJSONArray;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.AppUtility;
import com.lenovo.service.bbs.utility.AsyncImageLoader;
import com.lenovo.service.bbs.utility.IntentHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SearchListActivity extends ActivityBase {

    private Button      mPreButton,
                        mFirButton,
                        mLasButton,
                        mNexButton;
    
    private Button      mHpreButton,
                        mHfirButton,
                        mHlasButton,
                        mHnexButton;
    
    private View        mHeadView,
                        mFootView;
    
    private MyButtonClickListener myButtonClickListener = null;
    private ListView seachListView;
    
    private MyAdapter myAdapter;
    
    /**
     * The paging buttons change mPage before the fetch starts, and doInBackground reads it when
     * building the request, so while a task runs it holds the requested page rather than the one
     * on screen.
     */
    private int mPage = 1;                          //当前页次 
    /**
     * Copied back into mPage when a fetch fails. For example, on page 2 a tap on next sets mPage
     * to 3; if the fetch fails, mPage returns to 2, so the next tap again asks for 3.
     */
    private int mShownPage = 1;                     // 当前显示的页次
    /**
     * One count per instance. prepareData overwrites it only when "allpage" parses.
     */
    private int mAllpage = 0;                // 总页数
    private String mKeyword = null;
    private ExtJSONObject mJsonObject = null;
    private ExtJSONArray mJsonArray = null;
    /**
     * Rows shown by MyAdapter; replaced by the fetched list after each successful page load.
     */
    private List<ExtJSONObject> mForumlist = new ArrayList<ExtJSONObject>();
    
    private TextView mHpageTextView,mPageTextView;
    
    /**
     * Holds a row's child views so getView looks them up once per inflated row instead of on every
     * bind.
     */
    protected static class ViewHodler{
        private TextView t_name,
                         t_subject,
                         t_date,
                         t_replices;
        private ImageView t_photo;
    }
    
    private boolean mFlag = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.m_searchforumlist);
        
        // Runs before the adapter and list are set up, since mAllpage decides whether paging rows
        // are added and mForumlist supplies the first rows.
        prepareData();
        
        myAdapter = new MyAdapter();
        // Created before initInflateView, which attaches this listener to every paging button;
        // creating it later would leave those buttons with a null listener.
        myButtonClickListener = new MyButtonClickListener();
        initTitleBar(R.subgruop_id.titlebar, TITLEBAR_MODE_TEXT);
        
        seachListView = (ListView)findViewById(R.m_searchforumlistid.lv);
        // With zero or one page no header or footer is added, so no paging buttons or page labels
        // exist. Zero is also the value when "allpage" is missing or the JSON fails to parse.
        if (mAllpage>1)
            initInflateView();
        // Header and footer are added before setAdapter, the order older ListView versions require
        // for addHeaderView and addFooterView.
        seachListView.setAdapter(myAdapter);
        seachListView.setOnItemClickListener(new MyListItemClickListener());
    }
    
    /**
     * 为ListView添加翻页的表头和表尾
     */
    protected void initInflateView() {
        initheadView(seachListView);
        initfootView(seachListView);
    }

    /**
     * 初始化listview headview 部分
     */
    protected void initheadView(ListView pListView) {
        View headview = getLayoutInflater().inflate(R.layout.m_listview_header, null);
        Button mHpreButton,
               mHfirButton,
               mHlasButton,
               mHnexButton;
        mHpreButton = (Button) headview.findViewById(R.listheadid.prebutton);
        mHfirButton = (Button) headview.findViewById(R.listheadid.firbutton);
        mHlasButton = (Button) headview.findViewById(R.listheadid.lasbutton);
        mHnexButton = (Button) headview.findViewById(R.listheadid.nexbutton);
        // Kept in a field because onPostExecute rewrites it after each successful fetch.
        mHpageTextView = (TextView) headview.findViewById(R.listheadid.page);
        
        // Label reads current page over total, e.g. "1/5" when the intent reported five pages.
        mHpageTextView.setText(
                new StringBuilder(String.valueOf(mPage))
                    .append("/")
                    .append(String.valueOf(mAllpage))
                    .toString());
        mHpreButton.setOnClickListener(myButtonClickListener);
        mHfirButton.setOnClickListener(myButtonClickListener);
        mHlasButton.setOnClickListener(myButtonClickListener);
        mHnexButton.setOnClickListener(myButtonClickListener);
        
        mHeadView = headview;
        pListView.addHeaderView(headview);
    }
    
    /**
     * 初始化listview footview 部分
     */
    protected void initfootView(ListView pListView) {
        View footview = getLayoutInflater().inflate(R.layout.m_listview_footer, null);
        Button mPreButton,
               mFirButton,
               mLasButton,
               mNexButton;
        
        mPreButton = (Button) footview.findViewById(R.listfootid.prebutton);
        mFirButton = (Button) footview.findViewById(R.listfootid.firbutton);
        mLasButton = (Button) footview.findViewById(R.listfootid.lasbutton);
        mNexButton = (Button) footview.findViewById(R.listfootid.nexbutton);
        // Kept like mHpageTextView so both labels show the same page after a fetch.
        mPageTextView = (TextView) footview.findViewById(R.listfootid.page);

        mPageTextView.setText(
                new StringBuilder(String.valueOf(mPage))
                    .append("/")
                    .append(String.valueOf(mAllpage))
                    .toString());
        mPreButton.setOnClickListener(myButtonClickListener);
        mFirButton.setOnClickListener(myButtonClickListener);
        mLasButton.setOnClickListener(myButtonClickListener);
        mNexButton.setOnClickListener(myButtonClickListener);
        
        mFootView = footview;
        pListView.addFooterView(footview);
    }
    
    /**
     * 初始化标题栏
     */
    @Override
    protected void initTitleBar(int p_TitleBarID, int p_Mode) {
        super.initTitleBar(p_TitleBarID, TITLEBAR_MODE_TEXT);

        // 显示窗口标题
        setTitleBarText("搜索帖子");
    }
    
    /**
     * Reads the "json" and "keyword" extras; the keyword is reused for every later page request.
     * Fields are filled in order, so a JSONException partway through keeps what was set before it.
     * If "allpage" parses but "threadlist" does not, the count is set and the list stays empty; a
     * failure at row i keeps rows 0 to i-1.
     */
    protected void prepareData() {
        // 获取参数
        Bundle extras = getIntent().getExtras();

        String jsondata = extras.getString("json");
        mKeyword = extras.getString("keyword");
        try {
            mJsonObject = new ExtJSONObject(jsondata);
            mAllpage = mJsonObject.getInt("allpage");
            mJsonArray = mJsonObject.getExtJSONArray("threadlist");
            for (int i = 0; i < mJsonArray.length(); i++) {
                ExtJSONObject oJsonObject = mJsonArray.getExtJSONObject(i);
                mForumlist.add(oJsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 数据适配 
     */
    protected class MyAdapter extends BaseAdapter{
        
        /**
         * Upper bound on the rows displayed from mForumlist.
         */
        int count = 20;
        
        @Override
        public int getCount() {
            // Returns the list size capped at count, or 0 for a null list; 35 parsed threads show
            // 20 rows, 7 show 7.
            return mForumlist!=null?(mForumlist.size()<=count)?mForumlist.size():count:0;
        }

        @Override
        public Object getItem(int position) {
            // Position is relative to this adapter; when header rows exist, ListView's wrapping
            // adapter subtracts them before calling here.
            ExtJSONObject oJsonObject = mForumlist.get(position);
            return oJsonObject;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        /**
         * Asks the shared image loader for the bitmap and shows a non-null return at once.
         * Otherwise the view shows the loading image, and the callback below is the only other
         * place the image is set. Resource ids of zero or below mean no placeholder or no error
         * image.
         */
        public void setImageValue(
                ImageView p_ImageView, 
                String p_Tag,
                String p_Url, 
                int p_Width, 
                int p_Height, 
                final int p_LoadingImageResourceID, 
                final int p_ErrorImageResourceID) {

            Bitmap oBitmap = AppUtility.ImageLoader.loadImage(p_Tag, p_Url, p_Width, p_Height, new AsyncImageLoader.ImageCallback() {
                
                @Override
                public void imageLoaded(int p_Result, String p_Tag, Bitmap p_Bitmap) {
                    // Looked up by tag rather than through p_ImageView, because the row may have
                    // been recycled for another post by the time the load finishes. Every row is
                    // searched, and a null result means that row does not carry this tag.
                    ViewGroup oListView = (ViewGroup)getListView();
                    for (int i = 0; i < oListView.getChildCount(); i++) {
                        ImageView oImageView = (ImageView)oListView.getChildAt(i).findViewWithTag(p_Tag);
                        
                        if (oImageView != null) {
                            // A result of 1 sets the bitmap. Any other result shows the error
                            // image only when a positive resource id was passed; otherwise the
                            // view is left as it was.
                            if (p_Result==1)
                                oImageView.setImageBitmap(p_Bitmap);
                            else if (p_ErrorImageResourceID > 0)
                                oImageView.setImageResource(p_ErrorImageResourceID);
                        }
                    }
                }
            });
                
            if (oBitmap == null) {
                if (p_LoadingImageResourceID > 0) 
                    p_ImageView.setImageResource(p_LoadingImageResourceID);
            } else 
                p_ImageView.setImageBitmap(oBitmap);
        }
        
        /**
         * Gives the callback the ListView whose visible children it scans for the tagged image.
         */
        protected View getListView() {
            return seachListView;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String t_name = null, 
                   t_subject = null, 
                   t_dateline = null, 
                   t_replices = null,
                   t_author = null;
            
            // A row is inflated and its views cached in a ViewHodler only when no recycled row is
            // offered; recycled rows reuse the holder stored in their tag.
            if (convertView == null) {
                ViewHodler oHodler = new ViewHodler();
                convertView = getLayoutInflater().inflate(R.layout.m_searchlist_item, null);
                oHodler.t_name = (TextView)convertView.findViewById(R.m_searchforumid.author);
                oHodler.t_subject = (TextView)convertView.findViewById(R.m_searchforumid.subject);
                oHodler.t_date = (TextView)convertView.findViewById(R.m_searchforumid.dateline);
                oHodler.t_replices = (TextView)convertView.findViewById(R.m_searchforumid.replies);
                oHodler.t_photo = (ImageView)convertView.findViewById(R.m_searchforumid.photoimage);
                convertView.setTag(oHodler);
            }
            
            ViewHodler oHodler = (ViewHodler)convertView.getTag();
            
            // Fields are read in order, so a missing key leaves it and every later string null.
            // For example, a missing "dateline" also leaves the replies and author id unset for
            // this row.
            try {
                ExtJSONObject oJsonObject = mForumlist.get(position);
                t_name = oJsonObject.getString("author");
                t_subject = oJsonObject.getString("subject");
                t_dateline = oJsonObject.getString("dateline");
                t_replices = oJsonObject.getString("replies");
                t_author = oJsonObject.getString("authorid");
                Log.i("TAG", "author=" + t_author);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            oHodler.t_name.setText(t_name);
            oHodler.t_subject.setText(t_subject);
            oHodler.t_date.setText(t_dateline);
            oHodler.t_replices.setText(t_replices);
            
            // Avatar URL is the base from string resources followed by
            // "uid=<authorid>&size=middle"; author id 42 gives base + "uid=42&size=middle".
            String userFaceUrl = 
                    new StringBuilder(String.valueOf(AppUtility.getResourceString(R.string.apiuserphotourl)))
                
                    .append("uid=")
                    .append(t_author)
                    .append("&size=middle")
                    .toString();
            
            // 异步加载完成后按Tag查找对应的头像控件
            oHodler.t_photo.setTag(t_author);
            // The author id is both the view tag and the load tag, so every visible row by the
            // same author receives the bitmap. Passing -1 as the error image means a failed load
            // keeps the user image placeholder shown while loading.
            setImageValue(
                    oHodler.t_photo, 
                    t_author,
                    userFaceUrl,
                    100, 
                    100, 
                    R.drawable.userimage, 
                    -1);
            
            return convertView;
        }
    }
    
    /**
     * Header and footer buttons carry different ids, but each pair runs the same branch, so both
     * ends of the list page alike. Each branch either shows a toast at an end or moves mPage and
     * starts a fresh SearchForumTask for mKeyword.
     */
    protected class MyButtonClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.listheadid.prebutton:
                // Decremented before the check: from page 1 it becomes 0, the toast shows and it
                // is reset to 1 with no request.
                mPage--;
                if (mPage>0) {
                    SearchForumTask oTasks = new SearchForumTask();
                    oTasks.execute(mKeyword);
                } else {
                    showToast("已经是首页了");
                    mPage = 1;
                }
                break;
                
            case R.listheadid.firbutton:
                if (mPage==1) {
                    showToast("已经是首页了");
                } else {
                    mPage = 1;
                    SearchForumTask oTaskf = new SearchForumTask();
                    oTaskf.execute(mKeyword);
                }
                break;
            case R.listheadid.lasbutton:
                // Compares against the total parsed in prepareData; later fetches do not change
                // mAllpage.
                if (mPage==mAllpage) {
                    showToast("已经是尾页了");
                } else {
                    mPage = mAllpage;
                    SearchForumTask oTaskf = new SearchForumTask();
                    oTaskf.execute(mKeyword);
                }
                break;
            case R.listheadid.nexbutton:
                // On page 5 of 5, 6 exceeds the total, so no request is made.
                if (mPage+1>mAllpage) {
                    showToast("已经是尾页了");
                } else {
                    mPage++;
                    SearchForumTask oTaskf = new SearchForumTask();
                    oTaskf.execute(mKeyword);
                }
                break;
            // Same steps as the header's previous button.
            case R.listfootid.prebutton:
                mPage--;
                if (mPage>0) {
                    SearchForumTask oTasks = new SearchForumTask();
                    oTasks.execute(mKeyword);
                } else {
                    showToast("已经是首页了");
                    mPage = 1;
                }
                break;
                
            case R.listfootid.firbutton:
                if (mPage==1) {
                    showToast("已经是首页了");
                } else {
                    mPage = 1;
                    SearchForumTask oTaskf = new SearchForumTask();
                    oTaskf.execute(mKeyword);
                }
                break;
            case R.listfootid.lasbutton:
                if (mPage==mAllpage) {
                    showToast("已经是尾页了");
                } else {
                    mPage = mAllpage;
                    SearchForumTask oTaskf = new SearchForumTask();
                    oTaskf.execute(mKeyword);
                }
                break;
            case R.listfootid.nexbutton:
                if (mPage+1>mAllpage) {
                    showToast("已经是尾页了");
                } else {
                    mPage++;
                    SearchForumTask oTaskf = new SearchForumTask();
                    oTaskf.execute(mKeyword);
                }
                break;
            default:
                break;
            }
        }
    }
    
    protected class MyListItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 表头、表尾位置返回 null
            ExtJSONObject oJsonObject = (ExtJSONObject) parent.getItemAtPosition(position);
            if (oJsonObject==null) {
                Log.i("TAG", "位置 " + position);
            } else {
                try {
                    Log.i("TAG", "ITEM " + position);
                    // Reads "tid" before "author"; a JSONException on either skips opening
                    // ForumActivity.
                    long t_tid = oJsonObject.getLong("tid");
                    String t_authorName = oJsonObject.getString("author");
                    Log.i("TAG", "帖子ID  " + t_tid);
                    
                    // Opens ForumActivity with the thread id as the long extra "tid" and the
                    // author's name as "authorname".
                    Intent intent = IntentHelper.getIntent();
                    intent.setClass(SearchListActivity.this, ForumActivity.class);
                    intent.putExtra("tid", t_tid);
                    intent.putExtra("authorname", t_authorName);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        
    }
    
    /**
     * Runs the keyword search for mPage off the UI thread and applies the result on the UI thread.
     * The progress dialog shown in onPreExecute is dismissed on every branch of onPostExecute.
     */
    protected class SearchForumTask extends AsyncTask<String, Void, Integer>{
        
        /**
         * Stays empty unless doAction returns 1, so a failed fetch never replaces the rows on
         * screen.
         */
        List<ExtJSONObject> oForumList = new ArrayList<ExtJSONObject>();

        @Override
        protected void onPreExecute() {
            showProgressDialog("正在搜索,请稍候...");

            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // mPage is read here on the worker thread, after the click handler has already moved
            // it.
            ActionSearchForum oForumSearch = new ActionSearchForum(params[0],mPage);
            int result = oForumSearch.doAction();
            
            if (result==1) 
                oForumList = oForumSearch.getExtJsonList();

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            
            // Success commits the requested page as shown; any other result rolls mPage back to
            // the page still on screen.
            if (result.intValue()==1)
                mShownPage = mPage;
            else
                mPage = mShownPage;
            if (result.intValue()==1) {
                seachListView.setVisibility(View.VISIBLE);
                // Only the current page changes; the total is still the mAllpage read from the
                // launching intent.
                mHpageTextView.setText(
                        new StringBuilder(String.valueOf(mPage))
                            .append("/")
                            .append(String.valueOf(mAllpage))
                            .toString()
                        );
                mPageTextView.setText(
                        new StringBuilder(String.valueOf(mPage))
                            .append("/")
                            .append(String.valueOf(mAllpage))
                            .toString()
                        );
                // The old list is cleared, then the field points at the fetched list. The adapter
                // reads mForumlist on every call, so it picks up the new rows.
                if (!mForumlist.isEmpty()) 
                    mForumlist.clear();
                mForumlist = oForumList;
                seachListView.setAdapter(myAdapter);
                myAdapter.notifyDataSetChanged();
            } else if (result.intValue()==-1) {
                seachListView.setVisibility(View.GONE);
                showToast("对不起,没有找到相应的帖子");
                dismissProgressDialog();
                return ;
            }
            dismissProgressDialog();
        }
    }

}
