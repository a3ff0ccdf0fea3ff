/*
 * Shows one repair-survey push as HTML in a WebView. onCreate builds the WebView, cancels the
 * notification whose id matches the intent's id, marks the survey read in default preferences and
 * starts LoadingPushDetailTask. The task resolves the id, asking the provider for the current
 * survey when the id is 0, and fetches the push's content and title into fields. onPostExecute
 * then loads the HTML or shows a dialog that closes the screen. On success onPageFinished closes
 * the task's progress dialog; on failure onPostExecute does, and links tapped in the page open
 * outside the app.
 */
package com.lenovo.service;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelPushInfo;

public class ActivityPushRepairSurvey extends BaseActivity {
    private int id;
    private ModelPushInfo push;
    private String content;
    private WebView webView;
    private ImageButton btnBack;
    private TextView tv_title;
    private String title;

    /**
     * Provides dismissAlert, which closes the activity's progress dialog.
     */
    class Invoker {

        public void dismissAlert() {
            ActivityPushRepairSurvey.this.dismissProgressDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_detail32);
        Intent intent = getIntent();
        // A missing id gives 0, which the load task treats as a request for the survey the server
        // currently holds.
        id = intent.getIntExtra("id", 0);
        boolean isread = intent.getBooleanExtra("is_repair_survey_read_" + id, false);
        if (isread) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_repair_survey_read_" + id, true);
        }
        LinearLayout layout = (LinearLayout) this.findViewById(R.id.push_detail_layout);
        webView = new WebView(this);
        tv_title = (TextView) this.findViewById(R.id.push_detail_title);
        // JavaScript is enabled so that scripts inside the survey HTML can run; zoom controls are
        // turned off.
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        // The WebView is created in code and added to push_detail_layout at full width and height
        // rather than inflated from the layout.
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        layout.addView(webView);
        // On success the load task's progress dialog is dismissed here, when the page finishes loading.
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                dismissProgressDialog();

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri u = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_VIEW, u);
                startActivity(it);
                PreferenceManager.getDefaultSharedPreferences(ActivityPushRepairSurvey.this).edit().putBoolean("isSurveyReplied", true).commit();
                return true;
            }

        });
        // Consuming every long click suppresses the WebView's default long-press behaviour, such
        // as text selection.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        btnBack = (ImageButton) this.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setClearParameter(R.id.root_push_detail, null, null);
        try {
            getIntent().getData();
            // Reads the id again. The title from the intent is shown until the loaded title
            // replaces it in onPostExecute.
            id = getIntent().getIntExtra("id", 0);
            title = getIntent().getStringExtra("title");
            tv_title.setText(title);
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Uses the push id as the notification id, so only the notification posted under that
            // id is removed.
            nm.cancel(id);
            // Commits the read flag. With id 0 the key is is_repair_survey_read_0, because the
            // task resolves the real id later on its background thread.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_repair_survey_read_" + id, true).commit();
            new LoadingPushDetailTask(this).execute();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes at once and returns false without reaching the superclass; every
        // other key goes to super.onKeyDown.
        boolean r = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
            r = false;
        } else {
            r = super.onKeyDown(keyCode, event);
        }
        return r;
    }

    private class LoadingPushDetailTask extends AsyncTask<String, Void, String> {
        private Context context;
        private IDataProvider provider = DataFactory.getInstance().getDataProvider();

        /**
         * Records when the progress dialog appeared so that onPostExecute can tell how long it has
         * been showing.
         */
        private long showAlertTime;
        /**
         * Shadows the activity's title field: the loaded title is kept here and applied to
         * tv_title in onPostExecute.
         */
        private String title = "";

        public LoadingPushDetailTask(Context context) {
            this.context = context;
            ActivityPushRepairSurvey.this.showProgressDialog(null, getString(R.string.service_policy_loading_msg));
            showAlertTime = System.currentTimeMillis();
            ActivityPushRepairSurvey.this.getProgressDialog().setCancelable(true);
            ActivityPushRepairSurvey.this.getProgressDialog().setCanceledOnTouchOutside(false);
            // Cancelling only finishes the activity; the background request keeps running, and
            // onPostExecute then skips all UI work because isFinishing is true.
            ActivityPushRepairSurvey.this.getProgressDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "网络连接失败，请确认网络连接正常后重试！";
            try {
                // Opened from the home grid without an id: show the survey the server holds
                if (id == 0 && (push = provider.getRepairSurvey(context)) != null) {
                    id = push.getId();
                }
                // Always fetches by id as a string, for example "0" when no survey could be
                // resolved; this second call replaces push.
                push = provider.getPushContent(context, id + "");
                // A null push becomes the no-content message, which onPostExecute shows in a
                // dialog that closes the screen.
                if (push != null) {
                    content = push.getContent();
                    title = push.getTitle();
                    result = null;
                } else {
                    result = "暂无相关内容！";
                }
            } catch (SocketNotConnectException e) {
            } catch (Exception e) {
                result = e.getMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // If less than 2000 ms have passed since the dialog appeared, it waits 500 ms more on
            // the UI thread before updating. For example, a response after 300 ms is shown at
            // about 800 ms, while one after 2500 ms is shown at once.
            if (System.currentTimeMillis() - showAlertTime < 2000) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (!isFinishing()) {
                if (result != null) {
                    dismissProgressDialog();
                    // Only the no-content message, or a message containing the start of the
                    // default text set in doInBackground, gets a dialog. Other errors just close
                    // the progress dialog and leave the screen open.
                    if (result.equals("暂无相关内容！") || result.contains("网络连接失败")) {
                        new AlertDialog.Builder(context)
                                .setCancelable(false)
                                .setTitle("提示")
                                .setMessage(result)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                })
                                .show();
                    }
                } else {
                    // Content that is null, blank, or the literal text "null" after trimming
                    // counts as empty and gets the same no-content dialog.
                    if (content == null || content.trim().equals("") || content.trim().equals("null")) {
                        dismissProgressDialog();
                        new AlertDialog.Builder(context)
                                .setCancelable(false)
                                .setTitle("提示")
                                .setMessage("暂无相关内容！")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                })
                                .show();
                    } else {
                        // The progress dialog stays open here; onPageFinished closes it once the
                        // HTML has rendered.
                        tv_title.setText(title);
                        webView.loadDataWithBaseURL("fake://", content, "text/html", "utf-8", "about:blank");
                        // Sends the push_detail tracking event with the loaded title as its label.
                        Util.SendTrack(context, "push_detail", title);
                    }
                }
            }
        }
    }
}
