/*
 * Shows the private-message conversation with one user. The touid, username and authorid values
 * come from the query of the launching intent's data URI. LoadTask fetches the messages off the UI
 * thread and only then attaches MyAdapter. The adapter draws at most 20 messages, each as a sent
 * or a received bubble depending on the logged-in user, and records each pmid's row position in
 * keymap. A long press stores the pmid in mPmid and asks for confirmation; DeleteOnePmTask then
 * deletes it on the server and removes it from the list through keymap. The reply button opens
 * PostPmActivity for the other user.
 */
package com.lenovo.service.bbs.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.service.R;
import com.lenovo.service.bbs.app.AppRuntime;
import com.lenovo.service.bbs.biz.ActionDeleteOnePm;
import com.lenovo.service.bbs.biz.ActionLoadPmChatList;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.AppUtility;
import com.lenovo.service.bbs.utility.AsyncImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PMChatActivity extends ActivityBase {
    private ListView mListView;
    /**
     * Set to an empty list in initData, then replaced by the fetched list only when loading
     * succeeds.
     */
    private List<ExtJSONObject> mChatList=null;
    private MyAdapter myAdapter;
    private String mUserID;
    /**
     * Written by the long-press listener and read later by DeleteOnePmTask, so a delete acts on
     * whichever message was pressed last.
     */
    private String mPmid;
    private String mUserName;
    private String mAuthorID;
    /**
     * Filled only in getView, so it holds positions only for rows that have been drawn at least
     * once.
     */
    private Map<String, Integer> keymap=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.m_pmchatlist);
        SetBright(AppRuntime.getlight());
        // initData starts LoadTask before initView assigns mListView; this is safe because
        // onPostExecute is posted to the main thread and cannot run until onCreate returns.
        this.initData();
        this.initTitleBar(R.subgruop_id.titlebar, TITLEBAR_MODE_TEXT);
        this.initView();
    }
    protected void initData(){
        Intent intent=this.getIntent();
        Uri uri=intent.getData();
        // The intent must carry a data URI; getQueryParameter returns null for any parameter that
        // is missing.
        mUserID=uri.getQueryParameter("touid");
        mUserName=uri.getQueryParameter("username");
        mAuthorID =uri.getQueryParameter("authorid");
        mChatList=new ArrayList<ExtJSONObject>();
        keymap = new HashMap<String, Integer>();
        myAdapter = new MyAdapter();
        LoadTask task=new LoadTask();
        task.execute();
    }
    @Override
    protected void initTitleBar(int p_TitleBarID, int p_Mode) {
        super.initTitleBar(p_TitleBarID, TITLEBAR_MODE_TEXT);
        this.setTitleBarText("短消息对话");
    }
    private void initView(){
        Button replay_but=(Button)this.findViewById(R.pmtitleid.replay);
        replay_but.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // touid must be a decimal number, since Long.parseLong throws on null or on any
                // other text.
                long mUserId = Long.parseLong(mUserID);
                Intent pmintent = new Intent(PMChatActivity.this, PostPmActivity.class);
                pmintent.putExtra("authorid", mUserId);
                pmintent.putExtra("authorname", mUserName);
                startActivity(pmintent);
                
            }
            
        });
        mListView=(ListView)this.findViewById(R.pmchatid.mylist);
        mListView.setDividerHeight(0);
        mListView.setOnItemLongClickListener(new PMChatListClickListener());
    }
    protected class LoadTask extends AsyncTask<Void, Void, Integer>{
        private List<ExtJSONObject> oList=null;
        @Override
        protected void onPreExecute() {
            showProgressDialog("正在加载,请稍候...");
        }
        @Override
        protected Integer doInBackground(Void... params) {
            ActionLoadPmChatList  oActionLoadPmChatList =new ActionLoadPmChatList(mUserID);
            int result = oActionLoadPmChatList.doAction();

                // The list is read whatever the result; onPostExecute uses it only when the result
                // is 1.
                oList=oActionLoadPmChatList.getChatList();
                
            return result;
        }
        @Override
        protected void onPostExecute(Integer result) {
            if(result.intValue() == 1)
            {
                // On failure mChatList keeps the empty list from initData, so the adapter shows no
                // rows.
                mChatList= oList;
            }
          else
          {
              Log.i("TAG","wrong........");
          }
            // The adapter is attached even on failure, so an empty list replaces the loading
            // state.
            mListView.setAdapter(myAdapter);

          myAdapter.notifyDataSetChanged();
          dismissProgressDialog();
        }

    }
    public View getListView(){
        return mListView;
    }

    protected class MyAdapter extends BaseAdapter 
    {
        public int getCount() {//提供数据数目
            // Shows at most 20 rows: 35 messages give 20 rows and 7 messages give 7.
            int maxCount=20;
            int currCount=0;
            if(mChatList!=null){
                currCount=mChatList.size()>maxCount?maxCount:mChatList.size();
            }else{
                currCount=0;
            }
            return currCount;
        }
        public Object getItem(int position) {
            return mChatList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Same loading scheme as the profile screen, except that the callback searches every
         * visible row for a view tagged with the user id. This way one download fills the avatars
         * of every visible message for that user.
         */
        public void setImageValue(ImageView p_ImageView, String p_Tag, String p_Url, int p_Width, int p_Height,
                int p_LoadingImageResourceID, int p_ErrorImageResourceID){
            Bitmap oBitmap = AppUtility.ImageLoader.loadImage(p_Tag, p_Url, p_Width, p_Height, new AsyncImageLoader.ImageCallback() {

                @Override
                public void imageLoaded(int p_Result, String p_Tag,Bitmap p_Bitmap) {

                    ViewGroup oListView = (ViewGroup) getListView();
                    // Only the rows currently attached to the list are checked; a recycled row
                    // gets its avatar again on its next getView call.
                    for (int i = 0; i < oListView.getChildCount(); i++) {
                        ImageView oImageView = (ImageView) oListView.getChildAt(i).findViewWithTag(p_Tag);

                        if (oImageView != null) {
                            if (p_Result == 1) {
                                oImageView.setImageBitmap(p_Bitmap);

                            } else {
                                if (p_ErrorImageResourceID > 0) {

                                    oImageView.setImageResource(p_ErrorImageResourceID);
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
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHodler hodler=null;
            String pmid=mChatList.get(position).optString("pmid");
            // A duplicate pmid overwrites the earlier entry with the latest position drawn.
            keymap.put(pmid, position);
            String msgfrom = mChatList.get(position).optString(
                    "msgfrom");
            String subject = mChatList.get(position).optString(
                    "message");
            String time = mChatList.get(position).optString("dateline");
            // dateline must be an integer string; optString returns an empty string for a missing
            // key, and Integer.parseInt rejects that.
            String dateStr = AppUtility.formatRelativeTime(Integer.parseInt(time));
            String sendid = mChatList.get(position).optString("founderuid");
            // A new row is inflated with a holder that caches its views; a recycled row reuses
            // that holder.
            if(convertView==null){
                LayoutInflater mInflater=PMChatActivity.this.getLayoutInflater();
                convertView=mInflater.inflate(R.layout.m_pmchatlist_item, null);
                hodler=new ViewHodler();
                hodler.senderContainer=(RelativeLayout) convertView.findViewById(R.id.sendercontainer);
                hodler.receiverContainer=(RelativeLayout) convertView.findViewById(R.id.receivercontainer);
                hodler.t_sendername=(TextView) convertView.findViewById(R.m_pmchatid.sendername);
                hodler.t_sendeContent=(WebView) convertView.findViewById(R.m_pmchatid.sendcontent);
                hodler.t_sendDate=(TextView) convertView.findViewById(R.m_pmchatid.senddate);
                hodler.t_sendPhoto=(ImageView) convertView.findViewById(R.m_pmchatid.photo);
                hodler.t_receivername=(TextView) convertView.findViewById(R.m_pmchatid.receivername);
                hodler.t_receiveContent=(WebView) convertView.findViewById(R.m_pmchatid.receivecontent);
                hodler.t_receiveDate=(TextView) convertView.findViewById(R.m_pmchatid.receivedate);
                hodler.t_receivePhoto=(ImageView)convertView.findViewById(R.m_pmchatid.receiverphoto);
                convertView.setTag(hodler);
            }else{
                hodler = (ViewHodler) convertView.getTag();
                // Clears the recycled row so text, HTML or pictures from its previous message do
                // not show.
                resetViewHolder(hodler);
            }
            // optInt returns 0 when "authorid" is absent, so such a message is drawn as received
            // unless the logged-in id is also 0.
            if(mChatList.get(position).optInt("authorid")== AppRuntime.getUserID()){
                hodler.senderContainer.setVisibility(View.VISIBLE);                
                hodler.receiverContainer.setVisibility(View.GONE);
                hodler.t_sendername.setText("我");
                // The message is rendered as HTML in a WebView, not as plain text.
                hodler.t_sendeContent.loadDataWithBaseURL("fake://", subject, "text/html", "utf-8", "about:blank");
                hodler.t_sendDate.setText(dateStr);
            }else{
                hodler.receiverContainer.setVisibility(View.VISIBLE);
                hodler.senderContainer.setVisibility(View.GONE);
                hodler.t_receivername.setText(msgfrom);
                hodler.t_receiveContent.loadDataWithBaseURL("fake://", subject, "text/html", "utf-8", "about:blank");
                hodler.t_receiveDate.setText(dateStr);
            }
            // Both avatars are loaded for every row, even the hidden half. They use the touid and
            // authorid from the URI rather than values from the message.
            String userFaceUrl = AppUtility.getResourceString(R.string.apiuserphotourl) + "uid=" + mUserID
            + "&size=middle";
            // The tag must equal the p_Tag passed to setImageValue, because the callback finds the
            // view by that tag.
            hodler.t_receivePhoto.setTag(mUserID);
            setImageValue(hodler.t_receivePhoto, mUserID, userFaceUrl, 100, 100, R.drawable.userimage, -1);
            String authorFaceUrl = AppUtility.getResourceString(R.string.apiuserphotourl) + "uid=" + mAuthorID
            + "&size=middle";
            hodler.t_sendPhoto.setTag(mAuthorID);
            setImageValue(hodler.t_sendPhoto, mAuthorID, authorFaceUrl, 100, 100, R.drawable.userimage, -1);
            
            return convertView;
        }
        protected void resetViewHolder(ViewHodler p_ViewHolder)
        {
            // Clear all Data Members
            p_ViewHolder.t_sendername.setText(null);
            // Loading an empty HTML string blanks the WebView for reuse.
            p_ViewHolder.t_sendeContent.loadDataWithBaseURL("fake://", "", "text/html", "utf-8", "about:blank");
            p_ViewHolder.t_sendPhoto.setImageDrawable(null);
            p_ViewHolder.t_sendDate.setText(null);
            p_ViewHolder.t_receivername.setText(null);
            p_ViewHolder.t_receiveContent.loadDataWithBaseURL("fake://", "", "text/html", "utf-8", "about:blank");
            p_ViewHolder.t_receiveDate.setText(null);
            p_ViewHolder.t_receivePhoto.setImageDrawable(null);
        }
    }
    /**
     * One holder per inflated row, holding both the sender and the receiver halves; getView shows
     * one half and hides the other.
     */
    protected static class ViewHodler{
        private TextView            t_sendername;
        private WebView t_sendeContent;
        private ImageView    t_sendPhoto;
        private TextView t_sendDate;
        private TextView t_receivername;
        private WebView t_receiveContent;
        private TextView t_receiveDate;
        private ImageView    t_receivePhoto;
        private RelativeLayout senderContainer;
        private RelativeLayout receiverContainer;
    }
    private class PMChatListClickListener implements AdapterView.OnItemLongClickListener
    {

        String userId = null;

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                int position, long id) {
            // Remember which message was pressed, so the delete targets that row
            if (mChatList != null && position >= 0 && position < mChatList.size()) {
                mPmid=mChatList.get(position).optString("pmid");
            }
            dialog();
            // Returning false leaves the long press unconsumed, so the list may continue with its
            // own long-press handling.
            return false;
        }

    }
    /**
     * Asks for confirmation; "yes" starts a delete of the current mPmid and "no" only closes the
     * dialog.
     */
    protected void dialog(){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setMessage("是否删除此信息？");
        builder.setTitle("提示");
        builder.setPositiveButton("是",new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DeleteOnePmTask task=new DeleteOnePmTask();
                task.execute();
                dialog.dismiss();
                
            }
            
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            }
        });
        builder.create().show();
    }
    protected class DeleteOnePmTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Integer doInBackground(Void... params) {
            Log.i("TAG", "pmid"+mPmid);
            ActionDeleteOnePm oDeleteOnePm =new ActionDeleteOnePm(mPmid);
            int result = oDeleteOnePm.doAction();
            return result;
        }
        @Override
        protected void onPostExecute(Integer result) {
            if(result.intValue() == 1)
            {
                // keymap maps the pmid to its row position. For example, pmid "88" drawn at row 3
                // gives 3, and because pos is an int, remove(int) removes index 3 rather than
                // searching for an object.
                int pos=keymap.get(mPmid);
                mChatList.remove(pos);
                myAdapter.notifyDataSetChanged();
            }
        }
 
    }
}
