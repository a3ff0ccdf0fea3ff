/*
 * Lists digest topics fetched from the forum and opens a topic's thread view when a row is
 * clicked. A load task runs the digest action off the UI thread and keeps the returned JSON array.
 * On a positive result it stores the array in the activity and sets the adapter, whose getView
 * reads each row's text, badges and author avatar from it. A click on position 0 refreshes through
 * the same action, with the header showing loading in place of a progress dialog. Any other
 * position maps to array index position - 1, and that topic's ids and names are passed to
 * ForumActivity.
 */
package com.lenovo.service.bbs.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.service.R;
import com.lenovo.service.bbs.app.AppRuntime;
import com.lenovo.service.bbs.biz.ActionDigestTopic;
import com.lenovo.service.bbs.json.ExtJSONArray;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.AppUtility;
import com.lenovo.service.bbs.utility.AsyncImageLoader;
import com.lenovo.service.bbs.utility.IntentHelper;
import com.lenovo.service.bbs.view.ListViewHeaderManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class DigestTopicActivity extends ActivityBase {
    private ListView mListView;
    public static final int MENU_LOGIN = 1;
    public static final int MENU_REGISTER = MENU_LOGIN + 1;
    public static final int MENU_EXIT = MENU_REGISTER + 1;
    List<Bitmap> mBitmaps = new ArrayList<Bitmap>();
    private MyAdapter myAdapter;
    private ListViewHeaderManager mHeaderManager = null;
    private boolean Is_Flag = true;
    private ExtJSONObject mForumJsonObject;
    private ExtJSONArray mForumJsonArray;
    private String mTitleName;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.m_digesttopiclist);
        // Applies the brightness value held by AppRuntime before the title bar is built.
        SetBright(AppRuntime.getlight());
        initTitleBar(R.subgruop_id.titlebar, TITLEBAR_MODE_TEXT);
        myAdapter = new MyAdapter();
        mListView = (ListView) findViewById(R.m_digesttopicid.lv);//整个view
        mHeaderManager = new ListViewHeaderManager(mListView);//下拉显示刷新
        // The list has no adapter until the first load returns a positive result, because getCount
        // reads the array that load assigns.
        initNewestlist();
        mListView.setOnItemClickListener(new NewestClickListener());
    }

    @Override
    protected void initTitleBar(int p_TitleBarID, int p_Mode) {
        // The requested mode is ignored: the bar is always set up in text mode and given this
        // fixed title.
        mTitleName = "社区精华";
        super.initTitleBar(p_TitleBarID, TITLEBAR_MODE_TEXT);
        this.setTitleBarText(mTitleName);
    }

    private void initNewestlist() {//调用接口  读取json数据
        MyLoadTask myLoadTask = new MyLoadTask();
        myLoadTask.execute();
    }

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

            // The array is assigned in onPostExecute just before the adapter is set, so it is in
            // place whenever the list asks for the count.
            int count = mForumJsonArray.length();
            return count;
        }

        @Override
        public Object getItem(int position) {
            ExtJSONObject oJsonObject = null;
            try {
                // Uses the position as the array index; on JSONException the stack trace is
                // printed and null is returned.
                oJsonObject = mForumJsonArray.getExtJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return oJsonObject;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }//获取子view，根据json数据调整

        /**
         * Shows an image returned at once, or else a loading image, and lets the loader's callback
         * fill in the final image later.
         */
        public void setImageValue(final ImageView p_ImageView, final String p_Tag, String p_Url, final int p_Width, final int p_Height, final int p_LoadingImageResourceID, final int p_ErrorImageResourceID) {//加载图
            //设置默认图
            Bitmap oBitmap = AppUtility.ImageLoader.loadImage(

                    p_Tag, p_Url, p_Width, p_Height, new AsyncImageLoader.ImageCallback() {
                @Override
                public void imageLoaded(int p_Result, String p_Tag, Bitmap p_Bitmap) {

                    // The callback may run after this row has been recycled for another topic, so
                    // the target view is found by tag in the list instead of using p_ImageView; if
                    // no view in the list carries the tag, the result is dropped.
                    ImageView oImageView = (ImageView) getListView().findViewWithTag(p_Tag);
                    if (oImageView != null) {
                        // A result of 1 means the bitmap loaded; any other result shows the error
                        // image only when its id is positive, so an id of -1 leaves whatever image
                        // is already there.
                        if (p_Result == 1) {
                            oImageView.setImageBitmap(p_Bitmap);
                        } else if (p_ErrorImageResourceID > 0) {

                            oImageView.setImageResource(p_ErrorImageResourceID);
                        }
                    }
                }
            });
            // A non-null return is shown right away; with null the loading image, if its id is
            // positive, stays until the callback sets the result.
            if (oBitmap == null) {
                if (p_LoadingImageResourceID > 0) {
                    p_ImageView.setImageResource(p_LoadingImageResourceID);
                }
            } else {
                p_ImageView.setImageBitmap(oBitmap);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {//重要View
            // Fields default to null or 0; a JSONException stops parsing at the missing key, so
            // later fields keep these defaults and the row shows them.
            String oTid = null, oSubject = null, oAuthor = null, oReplies = null, odateStr = null, oAuthorphoto = null;
            int oAttachment = 0, oDisgest = 0, odisplayorder = 0;
            try {
                final ExtJSONObject oDigestItem = mForumJsonArray.getExtJSONObject(position);

                oAttachment = oDigestItem.getInt("attachment");
                oDisgest = oDigestItem.getInt("digest");
                odisplayorder = oDigestItem.getInt("displayorder");
                oTid = oDigestItem.getString("tid");//----使用tid标识
                oSubject = oDigestItem.getString("subject");
                oAuthor = oDigestItem.getString("author");
                String oDateline = oDigestItem.getString("dateline");//时间转化
                // dateline arrives as a string and is parsed to int before formatRelativeTime
                // turns it into the displayed time text.
                odateStr = AppUtility.formatRelativeTime(Integer.parseInt(oDateline));
                Log.i("TAG", "date= " + oDateline);
                oReplies = oDigestItem.getString("replies");
                // authorid is used as the uid in the avatar URL, not as the image tag.
                oAuthorphoto = oDigestItem.getString("authorid");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //适配器刷新优化：convertView为空~~运行~~convertView不为空来复用(界面显示是顺序加载的)
            ViewHodler hodler;

            if (convertView == null) {//为空话getLayoutInflater().inflate到xml文件里

                convertView = DigestTopicActivity.this.getLayoutInflater().inflate(R.layout.m_forumlist_itema, null);

                hodler = new ViewHodler();
                hodler.t_Subject = (TextView) convertView.findViewById(R.m_forumid.subject);

                hodler.t_Author = (TextView) convertView.findViewById(R.m_forumid.author);
                hodler.t_Dateline = (TextView) convertView.findViewById(R.m_forumid.dateline);
                hodler.t_photo = (ImageView) convertView.findViewById(R.m_forumid.photoimage);
                hodler.t_Replies = (TextView) convertView.findViewById(R.m_forumid.replies);
                // This authorid tag is replaced by the tid further down, before the image load
                // looks views up by tag.
                hodler.t_photo.setTag(oAuthorphoto);//图片标签
                hodler.t_attachment = (RelativeLayout) convertView.findViewById(R.id.attach);
                hodler.t_displayorder = (ImageView) convertView.findViewById(R.id.displayorder);
                hodler.t_Digest = (ImageView) convertView.findViewById(R.id.digest);
                convertView.setTag(hodler);
            } else {
                hodler = (ViewHodler) convertView.getTag();

                // Clears the recycled row's texts and image so the previous topic's data does not
                // show while this row is filled or its avatar loads.
                resetViewHolder(hodler);

            }

            // Only an attachment value of 2 shows the attachment mark; every other value hides it.
            if (oAttachment == 2) {
                hodler.t_attachment.setVisibility(View.VISIBLE);
            } else {
                hodler.t_attachment.setVisibility(View.GONE);
            }
            // Made visible first so a recycled row that was hidden can show a badge again; 0 hides
            // it, 1 to 3 pick the matching top icon, and any other value keeps it visible with the
            // image it already had.
            hodler.t_displayorder.setVisibility(View.VISIBLE);
            if (odisplayorder == 0) {
                hodler.t_displayorder.setVisibility(View.GONE);

            } else if (odisplayorder == 1) {
                hodler.t_displayorder.setImageResource(R.drawable.top1);
            } else if (odisplayorder == 2) {
                hodler.t_displayorder.setImageResource(R.drawable.top2);
            } else if (odisplayorder == 3) {
                hodler.t_displayorder.setImageResource(R.drawable.top3);
            }
            // 0 hides the digest mark and any positive value shows it; a negative value leaves its
            // visibility as the recycled row had it.
            if (oDisgest == 0) {
                hodler.t_Digest.setVisibility(View.GONE);
            } else if (oDisgest > 0) {
                hodler.t_Digest.setVisibility(View.VISIBLE);
            }
            hodler.t_Subject.setText(oSubject);
            hodler.t_Dateline.setText(odateStr);
            hodler.t_Author.setText(oAuthor);
            hodler.t_Replies.setText(oReplies);
            hodler.t_Replies.setGravity(Gravity.CENTER);
            // The tid tag is the key the image callback uses to find this row's ImageView, and it
            // matches the tag passed to setImageValue.
            hodler.t_photo.setTag(oTid);//----使用tid标识

            //个人头像
            String userFaceUrl = new StringBuilder(String.valueOf(AppUtility.getResourceString(R.string.apiuserphotourl))).append("uid=").append(oAuthorphoto).append("&size=middle").toString();
            // Requests a 100 by 100 image with the list placeholder as the loading image and -1 as
            // the error id, so a failed load keeps the placeholder.
            setImageValue(hodler.t_photo, oTid, userFaceUrl, 100, 100, R.drawable.m_newestlistimage, -1);//适配器复用刷新 显示文章头像 tag-》t_photo

            return convertView;
        }

        protected void resetViewHolder(ViewHodler p_ViewHolder) {
            p_ViewHolder.t_Subject.setText(null);
            p_ViewHolder.t_Author.setText(null);
            p_ViewHolder.t_Dateline.setText(null);
            p_ViewHolder.t_photo.setImageDrawable(null);
            p_ViewHolder.t_Replies.setText(null);
        }

        private class ViewHodler {
            public TextView t_Subject;
            public TextView t_Author;
            public TextView t_Dateline;
            public ImageView t_photo;
            private RelativeLayout t_attachment;
            private ImageView t_displayorder;
            private ImageView t_Digest;
            public TextView t_Replies;
        }
    }

    private class MyLoadTask extends AsyncTask<String, Void, Integer> {
        private ExtJSONArray oExtJSONArray;

        @Override
        protected void onPreExecute() {//首先
            // The dialog is shown only while the activity is not finishing; onPostExecute calls
            // dismissProgressDialog on both branches either way.
            if (!DigestTopicActivity.this.isFinishing()) {
                DigestTopicActivity.this.showProgressDialog("正在加载数据,请稍候...");
            }
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {//其次 post

            ActionDigestTopic oActionDigestTopic = new ActionDigestTopic(DigestTopicActivity.this);
            int result = oActionDigestTopic.doAction();
            // The array is held in the task and copied to the activity only in onPostExecute, so
            // the activity's array changes only on the UI thread.
            oExtJSONArray = oActionDigestTopic.getJSONArray();
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {//最后
            if (result > 0) {//result>0 显示  lv画面
                Log.i("TAG", "size " + "+" + result);
                // The array is published before setAdapter, because setting the adapter makes the
                // list call getCount, which reads it.
                mForumJsonArray = oExtJSONArray;
                mListView.setAdapter(myAdapter);
                Is_Flag = false;
                mHeaderManager.displayButtonView();
                dismissProgressDialog();
            } else {
                Log.i("TAG", "没有数据");
                dismissProgressDialog();
            }

        }
    }

    private class RefreshLoadTask extends AsyncTask<String, Void, Integer> {
        private ExtJSONArray oExtJSONArray;

        @Override
        protected void onPreExecute() {//首先
            // No progress dialog here; the header's loading view, set by the click listener,
            // stands in for it.
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {//其次 post

            ActionDigestTopic oActionDigestTopic = new ActionDigestTopic(DigestTopicActivity.this);
            int result = oActionDigestTopic.doAction();
            oExtJSONArray = oActionDigestTopic.getJSONArray();
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {//最后
            if (result > 0) {//result>0 显示  lv画面
                Log.i("TAG", "size " + "+" + result);

                // On success the new array replaces the old one and the adapter is set again so
                // every row is rebuilt from it; on failure the old array and rows stay and only
                // the header goes back to its button view.
                mForumJsonArray = oExtJSONArray;
                mListView.setAdapter(myAdapter);
                Is_Flag = false;
                mHeaderManager.displayButtonView();
                dismissProgressDialog();
            } else {
                Log.i("TAG", "没有数据");
                mHeaderManager.displayButtonView();
            }

        }
    }

    private class NewestClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                if (position == 0) {//下拉headview

                    mHeaderManager.displayLoadingView();
                    initRefresh();
                    Log.i("TAG", " position " + "0 click");

                } else {//列表项 position 0 为headview
                    // Position 0 is the header, so row position p reads array element p - 1; for
                    // example, position 3 opens element 2.
                    long Tid = mForumJsonArray.getExtJSONObject(position - 1).getLong("tid");
                    long Authorid = mForumJsonArray.getExtJSONObject(position - 1).getLong("authorid");
                    String Subject = mForumJsonArray.getExtJSONObject(position - 1).getString("subject");
                    String Authorname = mForumJsonArray.getExtJSONObject(position - 1).getString("author");
                    Intent oIntent = IntentHelper.getIntent();
                    oIntent.putExtra("tid", Tid);
                    // The fid extra carries the same tid value.
                    oIntent.putExtra("fid", Tid);
                    oIntent.putExtra("authorid", Authorid);
                    oIntent.putExtra("subject", Subject);
                    oIntent.putExtra("authorname", Authorname);
                    oIntent.setClass(DigestTopicActivity.this, ForumActivity.class);
                    DigestTopicActivity.this.startActivity(oIntent);

                }

            } catch (JSONException e) {
                // A missing key in the clicked element lands here, and no activity is started.
                e.printStackTrace();
            }
        }
    }
}
