/*
 * Shows one forum user's profile and lets the viewer send that user a private message. onCreate
 * reads the user id from the "authorid" extra, wires the views, then starts LoadPersonDataTask.
 * The task fetches the profile JSON off the UI thread and fills the text views on the UI thread.
 * It then requests the avatar through setImageValue, whose callback finds the photo view again by
 * the tag held in mTag. A one-row list opens PostPmActivity when the viewer is logged in,
 * otherwise it opens the login URI. That row passes m_authorName, which only holds a value after a
 * successful load.
 */
package com.lenovo.service.bbs.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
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
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.AppUtility;
import com.lenovo.service.bbs.utility.AsyncImageLoader;
import com.lenovo.service.bbs.utility.IntentHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class OnlineUserCenterActivity extends ActivityBase
{
    /**
     * Avatar URL set by onPostExecute; the image callback looks up mPhoto by this tag, so a result
     * for any other tag is dropped.
     */
    private String                  mTag;
    private ExtJSONObject           mExtJSONObject;
    private long                    mAuthorId;
    /**
     * Null until the profile loads successfully; the message row passes it to PostPmActivity as
     * "authorname".
     */
    private String                  m_authorName;

    /**
     * Copied into LoadPersonDataTask.authorId when the task is constructed, and passed as
     * "authorid" when opening PostPmActivity.
     */
    private Long mUserID;
    private Button                  mPmuser;
    //UI控件
    private ImageView                  mPhoto;           //头像
    private TextView                   mUserName;        //用户名
    private TextView                   mCredits;         //积分
    private TextView                   mExtcredits1;     //贡献值
    private TextView                   mExtcredits2;     //最佳答案
    private TextView                   mConisbind;       //绑定手机
    private TextView                   mGroupName;       //用户组
    private ImageView                 imageView;    
    /**
     * Position of the only row that getData builds, matched in MyItemClickListener.
     */
    private static final int  LISTFIST=0;        //第一项    
    public static final int MENU_LOGOUT = Menu.FIRST + 0;

    public static final int ITEM0 = Menu.FIRST;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.m_usercenter);
        SetBright(AppRuntime.getlight());
        //获取参数
        this.initView();
        //设置TitleBar的标题
        this.initTitleBar(R.subgruop_id.titlebar, TITLEBAR_MODE_TEXT);

        ListView plv = (ListView)findViewById(R.personcenterid.lv);
        plv.setDivider(null);
        // Binds the "title" value of each map from getData to the row's title view.
        SimpleAdapter adapter = new SimpleAdapter(this, getData() ,
                R.layout.personlist_item ,
                new String[]{"title"},
                new int[]{R.personlistid.title});
        plv.setAdapter(adapter);
        plv.setOnItemClickListener(new MyItemClickListener());
        //加载数据
        this.loadData();

    }
    
    public void initView(){
        Bundle bunde = this.getIntent().getExtras();
        // Bundle.getLong yields 0 when the "authorid" key is absent, so the profile is then
        // requested for id 0.
        mUserID =bunde.getLong("authorid");
        //关联数控件
        mPhoto       = (ImageView) this.findViewById(R.personcenterid.photo);
        mUserName    = (TextView) this.findViewById(R.personcenterid.username);
        mCredits     = (TextView) this.findViewById(R.personcenterid.credits);
        mExtcredits1 = (TextView) this.findViewById(R.personcenterid.extcredits1);
        mExtcredits2 = (TextView) this.findViewById(R.personcenterid.extcredits2);
        mConisbind   = (TextView) this.findViewById(R.personcenterid.conisbind);
        mGroupName   = (TextView) this.findViewById(R.personcenterid.groupname);
        
    }


    public void loadData() 
    {
        // A new task is built on each call, because an AsyncTask instance can be executed only
        // once.
        LoadPersonDataTask oLoadPersonDataTask  =  new LoadPersonDataTask();
        oLoadPersonDataTask.execute();
    }


    @Override
    protected void initTitleBar(int p_TitleBarID, int p_Mode) {
        super.initTitleBar(p_TitleBarID, TITLEBAR_MODE_TEXT);
        this.setTitleBarText("用户中心");
    }
     
    

    /**
     * Asks the shared image loader for the bitmap; a bitmap returned at once is shown directly,
     * otherwise the loading image is shown and the callback fills the view later. The callback
     * does not use p_ImageView; it always searches from mPhoto using mTag.
     */
    public void setImageValue(ImageView p_ImageView, String p_Tag, String p_Url, int p_Width, int p_Height,
            int p_LoadingImageResourceID, int p_ErrorImageResourceID){
        Bitmap oBitmap = AppUtility.ImageLoader.loadImage(p_Tag, p_Url, p_Width, p_Height, new AsyncImageLoader.ImageCallback() {
            @Override
            public void imageLoaded(int p_Result, String p_ImageUrl, Bitmap p_Bitmap) {

                // findViewWithTag also checks mPhoto itself, so this is mPhoto when its tag still
                // equals mTag, and null otherwise, in which case the result is ignored.
                ImageView oImageView = (ImageView) mPhoto.findViewWithTag(mTag);
                if (oImageView != null) {
                    if (p_Result == 1) {
                        oImageView.setImageBitmap(p_Bitmap);
                    } else {
                        // An error image is set only for a positive resource id; onPostExecute
                        // passes -1, so a failed load keeps the loading picture.
                        if (p_ErrorImageResourceID > 0) {
                            oImageView.setImageResource(p_ErrorImageResourceID);
                        }
                    }
                }
            }
        });
        
        // Null means the image is not ready yet and will arrive through the callback.
        if (oBitmap == null) {
            if (p_LoadingImageResourceID > 0) {
                p_ImageView.setImageResource(p_LoadingImageResourceID);
            }
        } else {
            p_ImageView.setImageBitmap(oBitmap);
        }
    }

    
    private class LoadPersonDataTask extends AsyncTask<Void, Void, Integer>{
        private String oTagname;
        private String oImageUrl;
        private String oName;
        private String oCredits;
        private String oExtcredits1;
        private String oExtcredits2;
        private String oConisbind;
        private String oGroupname;
        /**
         * Unboxed from mUserID when the task is created, so the avatar URL uses the id current at
         * that moment.
         */
        long authorId=mUserID;

        @Override
        protected void onPreExecute() {
            showProgressDialog("正在加载,请稍候...");
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Runs on a background thread; it only fills the task's fields, and the views are
            // touched later in onPostExecute on the UI thread.
            ActionLoadPersonCenter  oPersonCenter=new ActionLoadPersonCenter(mUserID);
            int result = oPersonCenter.doAction();
            // Both -1 and -10 differ from 1, so in either case onPostExecute skips the view
            // updates and only closes the dialog.
            if (result == -1) {
                result = -10;
            }
            if(result == 1)
            {
                mExtJSONObject= oPersonCenter.getJSONData();
                try {          
                    oName = mExtJSONObject.getString("username");
                    oCredits=mExtJSONObject.getString("credits");
                    oExtcredits1=mExtJSONObject.getString("extcredits1");
                    oExtcredits2=mExtJSONObject.getString("extcredits2");
                    oConisbind=mExtJSONObject.getString("conisbind");
                    // The group field shows the raw "groupid" value, not a name.
                    oGroupname=mExtJSONObject.getString("groupid");
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing key turns success into -10, so partly read fields are never
                    // displayed.
                    result = -10;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result.intValue() == 1) {
                // For example, with authorId 42 this gives the configured photo URL followed by
                // "uid=42&size=middle".
                oImageUrl = AppUtility.getResourceString(R.string.apiuserphotourl) + "uid=" + authorId
                + "&size=middle";
                oTagname = oImageUrl;
                // The tag is stored before setImageValue, so the callback can find the view even
                // when it fires quickly.
                mTag = oTagname;
                mPhoto.setTag(oTagname);
                m_authorName = oName; 
                mUserName.setText(oName);
                mCredits.setText(oCredits);
                mConisbind.setText(oConisbind);
                mExtcredits1.setText(oExtcredits1);
                mExtcredits2.setText(oExtcredits2);
                mGroupName.setText(oGroupname);
                String userFaceUrl = AppUtility.getResourceString(R.string.apiuserphotourl) + "uid=" + authorId
                + "&size=middle";
                // The URL serves as both the loader tag and the download URL; the 100x100 size is
                // passed to the loader.
                setImageValue(mPhoto, oImageUrl, userFaceUrl, 100, 100, R.drawable.userimage, -1);
                
            }
            // Runs for every result, so the progress dialog never stays open after a failure.
            dismissProgressDialog();
        }

    }

    private List<Map<String,Object>> getData()
    {
        List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
         Map<String , Object> map = new HashMap<String,Object>();
        // Replaces the map created on the line above; the list ends up with exactly one row, at
        // index LISTFIST.
        map = new HashMap<String, Object >();
        map.put("title","发送信息");
        list.add(map);
        return list;
    }
    protected View getImageView() {
        return imageView;
    }

    private class MyItemClickListener implements AdapterView.OnItemClickListener
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            switch (position){
            case LISTFIST:
                // Logged-in users go straight to the compose screen; everyone else is sent to the
                // login screen instead.
                if(checkLogin()){
                    Intent pmIntent=IntentHelper.getIntent();
                    pmIntent.putExtra("authorid", mUserID);
                    pmIntent.putExtra("authorname", m_authorName);
                    pmIntent.setClass(OnlineUserCenterActivity.this, PostPmActivity.class);
                    startActivity(pmIntent);
                }else{
                    Intent intent=IntentHelper.getIntent("lenovobbs://login2");
                    startActivity(intent);  
                }
                break;
            default:
                break;
            }
        }
        
    }
    public void showMessage(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
