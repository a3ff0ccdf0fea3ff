/*
 * Shows one private message passed in through intent extras: a direction label, the other user's
 * name, the date and the content. The label reads "sent to" when the authorID extra equals sendID,
 * and "from" otherwise. Tapping the name turns it blue and opens OnlineUserCenterActivity with the
 * userID extra.
 */
package com.lenovo.service.bbs.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lenovo.service.R;
import com.lenovo.service.bbs.utility.IntentHelper;

public class PMdetailsActivity extends ActivityBase {
    private TextView stext;
    private TextView nametext;
    private TextView datetext;
    private TextView contenttext;
    private String mAuthorID;
    private String mSendID;
    private String mUsername;
    private String mContent;
    private String mUserID;
    private String mDate;
    private int mTouid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.m_pmdetails);
        this.initTitleBar(R.subgruop_id.titlebar, TITLEBAR_MODE_TEXT);
        // Every value shown comes from the extras; authorID must be present, because setText calls
        // equals on it.
        Bundle bundle=this.getIntent().getExtras();
        mTouid=bundle.getInt("touid");
        mUsername=bundle.getString("userName");
        mUserID=bundle.getString("userID");
        mAuthorID=bundle.getString("authorID");
        mDate=bundle.getString("date");
        mContent=bundle.getString("content");
        mSendID=bundle.getString("sendID");
        this.initView();
        this.setText();
}
    @Override
    protected void initTitleBar(int p_TitleBarID, int p_Mode) {
        super.initTitleBar(p_TitleBarID, TITLEBAR_MODE_TEXT);
        this.setTitleBarText("信息详情");
    }
    
    private void initView(){
        stext=(TextView)this.findViewById(R.m_pmdetailsid.sendto);
        nametext=(TextView)this.findViewById(R.m_pmdetailsid.username);
        datetext=(TextView)this.findViewById(R.m_pmdetailsid.date);
        contenttext=(TextView)this.findViewById(R.m_pmdetailsid.content);
    }
    private void setText(){
        // The text compares only the two id strings; for example "5" and "5" give the "sent to"
        // label.
        if(mAuthorID.equals(mSendID)){
            stext.setText("发送给");
        }else{
            stext.setText("来自");            
        }
        nametext.setText(mUsername);
        contenttext.setText(mContent);
        datetext.setText(mDate);
        nametext.setClickable(true);
        nametext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The color change is tap feedback; it is never reset while this screen stays
                // open.
                nametext.setTextColor(Color.BLUE);
                Intent intent=IntentHelper.getIntent();
                // Passes the id as a String under "authorid" for the profile screen.
                intent.putExtra("authorid", mUserID);
                Log.i("TAG", "mUserid="+mUserID);
                intent.setClass(PMdetailsActivity.this, OnlineUserCenterActivity.class);
                startActivity(intent);
            }
        });
    }

}
