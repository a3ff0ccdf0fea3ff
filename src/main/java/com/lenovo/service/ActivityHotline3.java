/*
 * Shows a simpler hotline screen, with the title, the open status and message from
 * Util.getHotlineStatus, and a dial button. The back and dial buttons share this activity as their
 * click listener.
 */
package com.lenovo.service;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lenovo.service.data.Util;
import com.lenovo.service.model.ModelHotlineStatus;

public class ActivityHotline3 extends BaseActivity implements View.OnClickListener
{
    private ImageButton  btnBack;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Requested after super.onCreate but still before setContentView, which is the order the
        // window requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_hotline3);
        initHotlineInfo();
        Util.SendTrack(this, "enter_hotline", Util.GET_PHONE_MODEL());
    }

    private void initHotlineInfo()
    {
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        
        // The btnBack field is reused for the dial button; both buttons are told apart later by id
        // in onClick.
        btnBack = (ImageButton) findViewById(R.id.dial_hotline);
        btnBack.setOnClickListener(this);
        
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("服务热线");
        
        TextView tv_number = (TextView)findViewById(R.id.tv_number);
        TextView tv_not_open = (TextView)findViewById(R.id.tv_not_open);
        TextView tv_open_time = (TextView)findViewById(R.id.tv_open_time);
        ModelHotlineStatus hotlineStatus =Util.getHotlineStatus();
        if(!hotlineStatus.isOpen())
        {
            // The not-open label is only shown when the hotline is closed.
            tv_not_open.setVisibility(TextView.VISIBLE);
        }
        tv_open_time.setText(hotlineStatus.getMsg());
    }
    
    // 拨打热线电话
    private void callHotline()
    {
        Util.SendTrack(getApplicationContext(), "call_hotline", Util.GET_PHONE_MODEL());
        try
        {
            // Opens the dialer with the number filled in; without a dialer the number is shown in
            // an alert.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Util.getHotline()));
            startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            Util.showAlertDialog(this, "服务热线", Util.getHotline());
        }
    }

    @Override
    public void onClick(View arg0)
    {
        // Dispatches on the clicked view's id; any other id is ignored.
        switch(arg0.getId())
        {
        case R.id.btn_back:
            finish();
            break;
        case R.id.dial_hotline:
            callHotline();
            break;
            default:
                break;
        }
    }
}
