/*
 * Shows the service hotline screen, with open-hours status, a dial action and a list of usage
 * guides fetched in the background. onCreate wires the views, fills the hotline status from
 * Util.getHotlineStatus and starts LoadingGuideListTask. The task shows a cancelable progress
 * dialog and stores the fetched guides in the shared list field on a worker thread. On the UI
 * thread it then either installs a GuideAdapter over that list or shows a toast. Tapping a guide
 * opens ActivityGuideContent with that guide's id and title, read from the same list field by
 * position.
 */
package com.lenovo.service;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.service.adapter.GuideAdapter;
import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelAnnounceList;
import com.lenovo.service.model.ModelGuide;
import com.lenovo.service.model.ModelHotlineStatus;
import com.lenovo.service.view.CustomToast;
import com.lenovo.service.view.GifView;

import java.util.List;

/***
 * 热线信息
 * 
 */
@SuppressLint("NewApi")
public class ActivityHotline extends BaseActivity
{

    public static final String PARAM_ANNOUNCE_DATE      = "date";
    public static final String PARAM_ANNOUNCE_ID        = "id";
    public static final String PARAM_ANNOUNCE_TITLE     = "title";
    public static final String PARAM_ANNOUNCE_TYPE      = "type";
    /**
     * Bundle keys under which the tapped guide's title and id are passed to ActivityGuideContent.
     */
    public static final String PARAM_GUIDE_TITLE        = "guideTitle";
    public static final String PARAM_GUIDE_ID           = "guideId";

    private SharedPreferences   prefs;
    private ImageButton         btnBack;
    private ImageButton         btnCall;
    private Button              btnAnnounce;
    private Button              btnGuide;
    private LinearLayout        linear_gif;
    private ActivityHotline     activity;
    private ModelAnnounceList   announceList;
    private GifView             gv_loading;
    private GifView             gv_failed;
    private LinearLayout        linear_gif_loading;
    private TextView            tv_loading_announce;
    private ProgressBar         progressBar;
    private ImageView           image_gif;
    private ImageView           image_gif_loading;
    private ListView            lv_announce;
    private TextView            title;
    private GuideAdapter        adapter;
    /**
     * Null until a load completes. Written by doInBackground on a worker thread, then read on the
     * UI thread by onPostExecute and the item click listener.
     */
    private List<ModelGuide>    list;
    private TextView            tv_guide_to_self_help;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hotline);
        activity = this;

        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnCall = (ImageButton) findViewById(R.hotline.btn_call);
        title = (TextView) findViewById(R.id.title);
        title.setText("服务热线");
        tv_guide_to_self_help  = (TextView)findViewById(R.hotline.tv_guide_to_self_help);
        tv_guide_to_self_help.setText("很多问题可以在使用指导中找到答案：");
        btnBack.setOnClickListener(btnListener);
        btnCall.setOnClickListener(btnListener);

        lv_announce = (ListView) findViewById(R.hotline.announce_list_view);
        // Item positions index the list field, which is the same list the GuideAdapter is built
        // from.
        lv_announce.setOnItemClickListener(listener);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
       
        initHotlineInfo();
        
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Constructed on the UI thread because the task's constructor shows the progress dialog
        // immediately.
        new LoadingGuideListTask(this).execute();
        Util.SendTrack(this, "enter_hotline", Util.GET_PHONE_MODEL());
        
    }

    private void initHotlineInfo()
    {
        TextView tv_number = (TextView)findViewById(R.hotline.tv_number);
        
        TextView tv_not_open = (TextView)findViewById(R.hotline.tv_not_open);
        TextView tv_open_time = (TextView)findViewById(R.hotline.tv_open_time);
        LinearLayout layout_call = (LinearLayout)findViewById(R.hotline.layout_call);
        // When Util.isTBModel() is true, the call layout is hidden and the number is shown as text
        // instead.
        if(Util.isTBModel())
        {
            layout_call.setVisibility(LinearLayout.GONE);
            tv_number.setVisibility(TextView.VISIBLE);
            tv_number.setText("联想服务热线号码：" + Util.getHotline());
        }
        ModelHotlineStatus hotlineStatus =Util.getHotlineStatus();
        // The not-open label is only ever made visible, never hidden, so it keeps its layout
        // visibility while the line is open.
        if(!hotlineStatus.isOpen())
        {
            tv_not_open.setVisibility(TextView.VISIBLE);
        }
        // The status message is shown whether or not the line is open.
        tv_open_time.setText(hotlineStatus.getMsg());
    }

    private View.OnClickListener                           btnListener = new View.OnClickListener()
                                                                            {
                                                                                @Override
                                                                                public void onClick(
                                                                                        View v)
                                                                                {
                                                                                    // One listener serves both buttons and dispatches on
                                                                                    // view id.
                                                                                    switch (v.getId())
                                                                                    {
                                                                                        case R.id.btn_back:
                                                                                        {
                                                                                            finish();
                                                                                            break;
                                                                                        }
                                                                                        case R.hotline.btn_call:
                                                                                        {
                                                                                            callHotline();
                                                                                            break;
                                                                                        }
                                                                                        default:
                                                                                            break;
                                                                                    }
                                                                                }
                                                                            };
    // 拨打热线电话
    private void callHotline()
    {
        // The tracking event is sent before dialing, so it is recorded even when no dialer is
        // available.
        Util.SendTrack(getApplicationContext(), "call_hotline", Util.GET_PHONE_MODEL());
        try
        {
            // ACTION_DIAL opens a dialer with the number filled in; the user still places the
            // call. When no app handles the intent, the catch shows the number in an alert.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Util.getHotline()));
            startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            Util.showAlertDialog(this, "服务热线", Util.getHotline());
        }
    }

    // 点击指导项进入指导内容页面
    AdapterView.OnItemClickListener listener      = new AdapterView.OnItemClickListener()
                                                  {
                                                      @Override
                                                      public void onItemClick(
                                                              AdapterView<?> arg0,
                                                              View view,
                                                              int position,
                                                              long id)
                                                      {
                            // The guide content opens only when Util.showDialogForTowButton
                            // returns true; it is given the no-network title, message and button
                            // strings.
                            if (Util.showDialogForTowButton(activity, activity.getString(R.string.dialog_no_network_title), activity.getString(R.string.dialog_no_network_content), activity.getString(R.string.dialog_no_network_agree), activity.getString(R.string.dialog_no_network_quit)))
                                                          {
                                                              Intent intent = new Intent();
                                                              intent.setClass(activity, ActivityGuideContent.class);
                                                              Bundle bundle = new Bundle();
                                                              bundle.putInt(PARAM_GUIDE_ID, list.get(position).getId());
                                                              bundle.putString(PARAM_GUIDE_TITLE, list.get(position).getTitle());
                                                              intent.putExtras(bundle);
                                                              startActivity(intent);
                                                          }
                                                      }
                                                  };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean retValue = false;
        // A back press finishes and returns false; all other keys go to super.
        switch (event.getKeyCode())
        {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default:
                retValue = super.onKeyDown(keyCode, event);
                break;
        }
        return retValue;
    }

    /**
     * Loads the guide list off the UI thread. The String result is null on success and an error
     * message otherwise.
     */
    private class LoadingGuideListTask extends AsyncTask<String, Void, String>
    {

        private Context                        context;
        private IDataProvider                  provider = DataFactory.getInstance().getDataProvider();

        public LoadingGuideListTask(Context context)
        {
            this.context = context;
            activity.showProgressDialog(null, activity.getString(R.string.service_policy_loading_msg));
            // Cancelling the progress dialog finishes the activity, which onPostExecute then
            // detects through isFinishing.
            activity.getProgressDialog().setOnCancelListener(new DialogInterface.OnCancelListener()
            {

                @Override
                public void onCancel(DialogInterface dialog)
                {
                    activity.finish();
                }
            });
            // Back can cancel the dialog, while taps outside it are ignored.
            activity.getProgressDialog().setCancelable(true);
            activity.getProgressDialog().setCanceledOnTouchOutside(false);
        }

        /**
         * 加载使用指导列表
         */
        @Override
        protected String doInBackground(String... params)
        {
            // A socket failure keeps this default message. Any other exception uses its own
            // message, or keeps this default when that message is null.
            String err = "网络连接失败，请确认网络连接正常后重试！";
            try
            {
                list = provider.getGuideList(activity);
                // Only reached when getGuideList returns without throwing, so a null result means
                // the fetch completed.
                err = null;

            }
            catch (SocketNotConnectException e)
            {
            }
            catch (Exception e)
            {
                if (e.getMessage() != null) err = e.getMessage();
            }
            return err;
        }

        /**
         * 显示指导列表，加载失败时提示错误信息
         */
        @Override
        protected void onPostExecute(String err)
        {
            try
            {
                // A failure while dismissing is only printed, so the result handling below still
                // runs.
                activity.dismissProgressDialog();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // Covers the cancel path: the progress dialog's cancel listener called finish, so no
            // UI updates or toasts are made.
            if (activity.isFinishing())
            {
                return;
            }
            if (err != null)
            {
                // The message "abort request" is silently dropped; any other error is shown as a
                // toast. Both return before the tracking call.
                if (!err.equals("abort request")) CustomToast.makeText(context, err, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!activity.isFinishing())
            {
                // A null or empty list shows "暂无相关信息" instead of an adapter.
                if (list != null && list.size() > 0)
            {
                adapter = new GuideAdapter(list, activity);
                lv_announce.setAdapter(adapter);
            }
            else
            {
                 CustomToast.makeText(context, "暂无相关信息", Toast.LENGTH_SHORT).show();
            }
            }
            // Sent after every load without an error, whether the list was empty or not.
            Util.SendTrack(context,"acc_list", null);
}

}

}
