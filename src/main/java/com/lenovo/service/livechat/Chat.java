/*
 * Runs one live-chat session inside an Activity, identified by the numeric last path segment of
 * the launching intent's data URI. The first onResume starts and binds ChatService. A background
 * thread then pulls Bundles from the service with takeMessage and hands them to MessageHandler on
 * the main thread. That handler renders text through WebRunnable as javascript: calls into
 * chat.html, shows rating or robot-redirect dialogs, and routes "download", "upload" and "close"
 * operations to doOperation. Outgoing text, file transfers and the server-side end of the session
 * each run in their own AsyncTask. The rendered HTML history is kept in m_MessageBuilder and saved
 * in instance state so the WebView can be refilled after recreation.
 */
package com.lenovo.service.livechat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsavex.framework.utility.AppUtility;
import com.pelsavex.framework.utility.IntentHelper;
import com.zalnolio.cchelper.lenovo.CChelperManager;
import com.lenovo.service.BaseActivity;
import com.lenovo.service.R;
import com.lenovo.service.data.Util;
import com.lenovo.service.livechat.biz.ActionEndChat;
import com.lenovo.service.livechat.biz.ActionSendMessage;
import com.lenovo.service.livechat.biz.ActionUpload;
import com.lenovo.service.view.CustomToast;
import com.lenovo.service.view.DialogForTowButton;
import com.lenovo.service.view.NotificationLFW;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Lifecycle order matters here: onCreate wires the views and loads the page, the first onResume
 * starts and binds the service, onPause posts a notification while the service runs, and onDestroy
 * stops the message thread and unbinds.
 */
public class Chat extends BaseActivity {

    /**
     * Request code for the comment screen; its result carries a "commentted" int extra that
     * onActivityResult copies into m_IsCommented.
     */
    protected static final int CODE_REQUEST_COMMENT = 10000;
    /**
     * CODE_REQUEST_FILE and CODE_REQUEST_GALLERY share the value 2, so onActivityResult tells them
     * apart by m_FileSelectMode (2 for the file dialog, 0 for the gallery), not by request code.
     */
    protected static final int CODE_REQUEST_FILE = 2;
    protected static final int CODE_REQUEST_GALLERY = 2;
    protected static final int CODE_REQUEST_SHOT = 1;

    /**
     * Transfer states shared by showDownloadState and showUploadState: BEGIN shows the prompt and
     * button, RUNNING shows the progress bar, STOPPED hides the panel and shows a toast.
     */
    protected static final int TRANSFER_BEGIN = 1;
    protected static final int TRANSFER_RUNNING = 2;
    protected static final int TRANSFER_STOPPED = 3;
    /**
     * Static count of created instances; the code here only increments it, in onCreate.
     */
    public static int m_InstanceCount = 0;
    /**
     * Read from the "hasRemote" intent extra; only the value 1, together with an Android version
     * of 14 or higher, reveals the remote button in bindEvents.
     */
    private int hasRemote;


    protected EditText m_EditText; // 编辑框
    protected int m_ChatId; // 会话ID
    protected Uri m_ImageUri; // 附件文件
    /**
     * 0 means gallery and 1 means camera, both set in doUpload before the picker opens;
     * onActivityResult uses 2 for the file dialog. It is saved in instance state because the
     * activity may be recreated while the picker or camera is in front.
     */
    protected int m_FileSelectMode;
    /**
     * Path handed to ActionUpload. For the camera it is chosen in openCamera before capture; for
     * the gallery it is resolved from the returned URI; for the file dialog it comes from the
     * result extra.
     */
    protected String m_FilePath;
    protected String m_LastOperator; // 最后一个对话人
    protected String m_LastDepartment; // 最后一个部门
    protected WebView m_WebView; // 显示会话的窗口
    protected Handler m_WebHanlder = new Handler(); // 用于网页显示
    protected FaceView m_FaceView; // 显示表情符图片
    /**
     * Any nonzero value suppresses every further rating prompt, including those from
     * ratingWhenClose, doOperation and MessageHandler.
     */
    protected int m_IsCommented = 0; // 是否评价了该会话
    /**
     * Parsed from the "fileid" of a download operation in doOperation.
     */
    protected int m_FileId = 0; // 要下载的文件ID

    protected ChatService m_Service; // 会话服务
    protected Intent m_ServiceIntent; // 会话服务
    /**
     * False from startChat until endChat. While false, onPause posts the "chat in progress"
     * notification and doOperation reacts to service operations.
     */
    protected boolean m_ServiceStopped = true; // 会话服务是否停止状态
    /**
     * Makes sure only the first onResume calls startChat; later resumes, such as returning from
     * the camera, must not start the service again. Reset in onDestroy.
     */
    protected boolean m_bResumed = false; // Resume过程中的状态，保证不被反复执行
    protected boolean m_bFaceViewVisiable = false; // 是否显示表情选择窗口

    /**
     * Accumulates HTML blocks built by WebRunnable. The live WebView is updated through JS calls
     * instead, and this text is replayed through addContent only after a restore.
     */
    protected StringBuilder m_MessageBuilder = new StringBuilder(); // 保存会话记录
    /**
     * Checked on every pass of the download read loop; setting it stops the copy and makes the
     * task report failure.
     */
    protected boolean m_DownloadCanceled = false; // 中断下载操作
    protected boolean m_UploadCanceled = false; // 中断上传操作
    protected DownloadFileTask m_DownloadTask; // 下载文件
    protected UploadTask m_UploadTask; // 上传文件

    /**
     * A Java Thread can be started only once, so this single instance is started in
     * onServiceConnected only when it is not already alive.
     */
    protected Thread m_MessageThread = new Thread(new MessageRunnable()); // 消息处理线程
    protected ServiceConnection mConnection = new ChatServiceConnection(); // 会话服务连接处理
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * UI thread and can touch views and dialogs.
     */
    protected Handler m_Handler = new MessageHandler(); // 会话服务消息处理

    /**
     * 初始化并绑定页面事件
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Counts the instance before anything can fail below.
        m_InstanceCount++;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent oIntent = getIntent();
        hasRemote = oIntent.getIntExtra("hasRemote", 0);
        // The chat id is the last path segment of the data URI; for a URI ending in "/42",
        // m_ChatId becomes 42. A non-numeric segment makes Integer.valueOf throw
        // NumberFormatException.
        String sguid = oIntent.getData().getLastPathSegment();
        m_ChatId = Integer.valueOf(sguid);
        setContentView(R.layout.chat32);
        m_EditText = (EditText) findViewById(R.chat.message);
        m_WebView = (WebView) findViewById(R.chat.webview);
        WebSettings webSettings = m_WebView.getSettings();
        // JavaScript must be on because every message reaches the page as a javascript: URL that
        // calls a function defined in chat.html.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen density, for example 1.5 or 2.0, is passed to LoadFace for the face panel.
        float fW = dm.density;
        m_FaceView = (FaceView) findViewById(R.id.tableLayout1);
        m_FaceView.LoadFace(fW);

        // The page has to be loaded before any javascript:addContent or addUserContent call, or
        // those functions do not exist yet.
        m_WebView.loadUrl("file:///android_asset/chat.html");
        bindEvents();
    }

    /**
     * 切换到会话窗口时根据需求开启服务消息通道
     */
    @Override
    protected void onResume() {
        // Removes the notification that onPause posted when the chat went to the background.
        clearNotify();
        // The flag keeps the service from being started again each time the activity returns to
        // the foreground.
        if (!m_bResumed) {
            m_bResumed = true;
            startChat();
        }
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The selection mode and file path must survive recreation so a pending gallery or camera
        // result can still be matched and uploaded.
        outState.putInt("selectmode", m_FileSelectMode);
        outState.putString("filepath", m_FilePath);
        outState.putString("message", m_MessageBuilder.toString());
    }

    /**
     * 主要用于当页面被意外回收导入屏幕旋转时用于恢复页面数据
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        m_FileSelectMode = savedInstanceState.getInt("selectmode");
        m_FilePath = savedInstanceState.getString("filepath");
        // In a recreated instance the builder starts empty, so it holds just the restored history.
        // The whole history is escaped because it is placed inside a single-quoted JS string
        // literal.
        m_MessageBuilder.append(savedInstanceState.getString("message"));
        String script = "javascript:addContent('" + escapeScript(m_MessageBuilder.toString())
                + "')";
        m_WebView.loadUrl(script);
    }

    /**
     * 会话进入后台时发送通知消息
     */
    @Override
    protected void onPause() {
        super.onPause();
        // A notification is posted only while the chat service is running; after endChat, leaving
        // the screen posts nothing.
        if (!m_ServiceStopped) {
            Intent oIntent = this.getIntent();
            // CLEAR_TOP with SINGLE_TOP makes a tap on the notification bring back this existing
            // chat instead of stacking a new one.
            oIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            NotificationLFW oNotify = new NotificationLFW();
            // R.string.chatBaseUrl is passed here as well, and clearNotify cancels that same value
            // as the notification id.
            oNotify.setNotificationLFW(this, oIntent, R.drawable.msg_icon, R.drawable.icon_notify, "乐客服对话保持中", "乐客服", "乐客服对话保持中...点击返回对话。", null, R.string.chatBaseUrl, 0);
        }
    }

    @Override
    protected void onDestroy() {
        m_bResumed = false;
        // The message loop ends only when takeMessage throws InterruptedException, so interrupting
        // it here stops the thread with the activity.
        if (m_MessageThread.isAlive()) {
            m_MessageThread.interrupt();
        }
        // Unbinding does not stop the service; only endChat calls stopService, so an open chat can
        // outlive this activity.
        unbindService(mConnection);
        super.onDestroy();
    }


    /**
     * 点击BACK返回
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before API level 5 the framework does not call onBackPressed, so on those versions BACK
        // is routed to it by hand. Later versions reach onBackPressed directly.
        if (event.getRepeatCount() == 0 && Build.VERSION.SDK_INT < 5) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                onBackPressed();
                return false;
            }
        }

        return super.onKeyDown(keyCode, event);

    }

    /**
     * BACK never finishes the activity directly; it always goes through the exit confirmation
     * dialog.
     */
    public void onBackPressed() {
        closeChatActivity();
    }


    /**
     * 相关文件选择返回处理，会触发UPLOAD TASK
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        boolean bFileSelected = false;
        if (requestCode == CODE_REQUEST_FILE && data != null
                && m_FileSelectMode == 2) {
            // The file dialog returns its chosen path in the "FILE_PATH" extra.
            m_FilePath = data.getExtras().getString("FILE_PATH");
            bFileSelected = true;
        }
        if (requestCode == CODE_REQUEST_GALLERY && data != null
                && m_FileSelectMode == 0) {
            m_ImageUri = data.getData();
            // The gallery returns a content URI. ActionUpload needs a filesystem path, so the DATA
            // column of that row is queried and read from the first row.
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(m_ImageUri, proj, null,
                    null, null);
            cursor.moveToFirst();
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            m_FilePath = cursor.getString(column_index);
            cursor.close();
            showToast("选择图片成功");
            bFileSelected = true;
        }

        // With EXTRA_OUTPUT the camera returns no data, so only RESULT_OK is checked. The photo is
        // already at the m_FilePath chosen in openCamera, or restored from instance state.
        if (requestCode == CODE_REQUEST_SHOT && resultCode == Activity.RESULT_OK
                && m_FileSelectMode == 1) {
            try {
                File oFile = new File(m_FilePath);
                m_ImageUri = Uri.fromFile(oFile);
                bFileSelected = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Each successful selection starts a new UploadTask, because an AsyncTask can be executed
        // only once. The cancel flag is cleared from any earlier upload.
        if (bFileSelected) {
            m_UploadTask = new Chat.UploadTask();
            m_UploadCanceled = false;
            m_UploadTask.execute((String[]) null);
        }
        // The comment screen reports whether a rating was given; the rating button is hidden so
        // the user cannot rate twice.
        if (requestCode == CODE_REQUEST_COMMENT && data != null) {
            m_IsCommented = data.getIntExtra("commentted", 0);
            ImageButton btn = (ImageButton) findViewById(R.chat_id.btnRating);
            btn.setVisibility(View.GONE);
        }
    }

    /**
     * 对话窗口界面事件处理，包括文本提交，文件选择，表情图操作等
     */
    private void bindEvents() {
        Button oSendButton = (Button) findViewById(R.chat.send);
        oSendButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sendTextBoxContent();
            }
        });

        Button oFaceButton = (Button) findViewById(R.chat.faceButton);
        oFaceButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The soft keyboard is hidden first so it does not cover the face panel.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(m_EditText.getWindowToken(), 0);
                        FaceView oFacepanel = (FaceView) findViewById(R.id.tableLayout1);
                        oFacepanel.setVisibility(View.VISIBLE);
                        m_bFaceViewVisiable = true;
                    }
                }
        );


        m_FaceView.setOnFaceClickListen(new FaceView.OnFaceClickListener() {
            @Override
            public void onClick(String message) {
                // Inserts the face code in brackets at the cursor; with "abcdef", the cursor at 3
                // and face "smile", the text becomes "abc[smile]def".
                int index = m_EditText.getSelectionStart();
                Editable editable = m_EditText.getText();
                editable.insert(index, "[" + message + "]");
                m_FaceView.setVisibility(View.GONE);
            }
        });


        // Tapping the edit box closes the face panel if it is open, giving the space back to the
        // keyboard.
        m_EditText.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (m_bFaceViewVisiable) {
                    m_bFaceViewVisiable = false;
                    FaceView oFacepanel = (FaceView) findViewById(R.id.tableLayout1);
                    oFacepanel.setVisibility(View.GONE);
                }
            }
        });

        m_EditText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(m_EditText.getWindowToken(), 0);

                }
            }
        });

        // The remote-assist button exists only when the launcher passed hasRemote 1 and the device
        // runs Android 4.0 (API 14) or later.
        if (hasRemote == 1 && (Util.GET_ANDROID_VERSION_VALUE() >= 14)) {
            ImageButton oRemoteButton = (ImageButton) findViewById(R.id.remote);
            oRemoteButton.setVisibility(View.VISIBLE);
            oRemoteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the manager between started and stopped, then calls startDetection
                    // in both cases.
                    if (CChelperManager.getInstance().isStart()) {
                        CChelperManager.getInstance().stop();
                    } else {
                        CChelperManager.getInstance().start();
                    }
                    CChelperManager.getInstance().startDetection();
                }
            });
        }

        ImageButton oRatingButton = (ImageButton) findViewById(R.chat_id.btnRating);
        oRatingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = IntentHelper.getIntent(String.format(
                        "livechat://comment/%1$d", m_ChatId));
                startActivityForResult(intent, CODE_REQUEST_COMMENT);
            }
        });

        ImageButton oEndChat = (ImageButton) findViewById(R.id.btn_back);
        oEndChat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeChatActivity();
            }
        });

        Button oDownloadButton = (Button) findViewById(R.chat.downloadbutton);
        oDownloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout oPanel = (LinearLayout) findViewById(R.chat.downloadPanel);
                // doOperation stores the file id as the panel's tag when the operator offers a
                // file.
                String sFileid = (String) oPanel.getTag();
                m_DownloadCanceled = false;
                // A fresh task is created on each click, because an AsyncTask instance runs only
                // once.
                m_DownloadTask = new DownloadFileTask();
                m_DownloadTask.execute(sFileid);
            }
        });

        Button oCancelDownloadButton = (Button) findViewById(R.chat.cancelDownload);
        oCancelDownloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Chat.this.showPanel(R.chat.downloadPanel, View.GONE);
                // The flag stops the read loop at its next check; cancel(true) also interrupts the
                // worker and skips onPostExecute.
                m_DownloadCanceled = true;
                if (m_DownloadTask != null) {
                    m_DownloadTask.cancel(true);
                    m_DownloadTask = null;
                }
            }
        });

        Button oUpload = (Button) findViewById(R.chat.upload);
        oUpload.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                doUpload();
            }
        });

        Button oCancelUpload = (Button) findViewById(R.chat.cancelUpload);
        oCancelUpload.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Chat.this.showPanel(R.chat.uploadPanel, View.GONE);
                // Sets the flag and cancels the task; a cancelled AsyncTask never reaches
                // onPostExecute, so no result toast is shown.
                m_UploadCanceled = true;
                if (m_UploadTask != null) {
                    m_UploadTask.cancel(true);
                    m_UploadTask = null;
                }
            }
        });

        final EditText oSendBox = (EditText) findViewById(R.chat.message);
        oSendBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Every change, including the clearing done after sending, pushes the full box
                // text to the service as typing content. If m_Service is null because the service
                // is not bound, the call throws; the user is told to log in again and the activity
                // finishes.
                try {
                    String text = oSendBox.getText().toString();
                    m_Service.setTypingContent(text);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    CustomToast.makeText(Chat.this, "请重新登录！", Toast.LENGTH_SHORT).show();
                    Chat.this.finish();
                }

            }
        });
    }


    /**
     * 开始会话服务
     */
    public void startChat() {
        // Cleared before binding so onPause and doOperation treat the chat as live at once.
        m_ServiceStopped = false;
        m_ServiceIntent = new Intent(this, ChatService.class);
        m_ServiceIntent.putExtra("chatid", m_ChatId);
        // startService keeps the service running after unbinding, while bindService provides the
        // binder that onServiceConnected uses to reach it.
        startService(m_ServiceIntent);
        bindService(m_ServiceIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 结束会话服务
     */
    public void endChat() {
        // Null when startChat never ran; stopService is skipped in that case.
        if (m_ServiceIntent != null) {
            this.stopService(m_ServiceIntent);
        }

        m_ServiceStopped = true;
        String message = m_MessageBuilder.toString();
        // Nothing more is done when no message was shown in this session.
        if (message == null || message.length() < 1)
            return;
        Date oNow = new Date();

        // Collects the last department, last operator, the current time in epoch milliseconds and
        // the HTML history.
        ContentValues oValues = new ContentValues();
        oValues.put("department", m_LastDepartment);
        oValues.put("operator", m_LastOperator);
        oValues.put("transdate", oNow.getTime());
        oValues.put("message", message);
    }

    /**
     * 退出聊天页面。
     */
    protected void closeChatActivity() {
        DialogForTowButton oDialog = new DialogForTowButton(this);
        final AlertDialog dialog = oDialog.getDialog();
        // The dialog cannot be dismissed with BACK, so the user must pick one of the two buttons.
        dialog.setCancelable(false);
        oDialog.setMessage("您确定要退出此次对话吗?");
        oDialog.setPositiveButton("确定", new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                // Order of steps: stop the local service, tell the server in the background that
                // the chat ended, then ask for a rating. Every path of ratingWhenClose finishes
                // the activity.
                endChat();
                EndChatTask task = new EndChatTask();
                task.execute(m_ChatId);
                ratingWhenClose();
            }
        });
        oDialog.setNegativeButton("取消", new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
    }


    /**
     * 结束聊天值询问客户的评分
     */
    protected void ratingWhenClose() {
        // Each branch ends by finishing the activity. Rating opens the comment screen with plain
        // startActivity, since no result is needed once the chat closes.
        if (m_IsCommented == 0) {
            DialogForTowButton oDialog = new DialogForTowButton(this);
            final AlertDialog dialog = oDialog.getDialog();
            dialog.setCancelable(false);
            oDialog.setMessage("您愿意对本次会话做出评价吗?");
            oDialog.setPositiveButton("确定", new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                    Intent intent = IntentHelper.getIntent(String.format(
                            "livechat://comment/%1$d", m_ChatId));
                    Chat.this.startActivity(intent);
                    Chat.this.finish();
                }
            });
            oDialog.setNegativeButton("取消", new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                    Chat.this.finish();
                }
            });
        } else {
            Chat.this.finish();
        }
    }

    /**
     * 异步提交用户编辑框内的文本
     */
    private void sendTextBoxContent() {
        String sContent = m_EditText.getText().toString(); // 编辑框内容
        // Trimming means input made only of spaces or newlines counts as empty and shows the
        // "enter content" toast.
        sContent = sContent.trim(); // 去除首尾的空格....凸(艹皿艹 )
        if ((sContent != null) && (sContent.length() != 0)) {
            // The message is sent in the background and shown locally at once, without waiting for
            // the server's reply.
            SendMessageTask oTask = new SendMessageTask();
            oTask.execute(sContent);
            WebRunnable oRunable = new WebRunnable();
            oRunable.sMessage = sContent;
            // Newlines become HTML line breaks for the page; "hi\nthere" is shown as
            // "hi<br/>there".
            oRunable.sMessage = oRunable.sMessage.replace("\n", "<br/>");
            oRunable.sOperator = "我";
            oRunable.bIsUserMessage = true;
            // run is called directly rather than posted, because click handlers already run on the
            // UI thread.
            oRunable.run();
            m_EditText.setText("");
        } else
            CustomToast.makeText(Chat.this, "请输入内容",
                    1).show();
    }

    /**
     * 根据后台服务触发下载和上传事件
     *
     * @param operation 处理类型
     * @param data      参数
     */
    protected void doOperation(String operation, Bundle data) {
        // Operations that arrive after endChat are ignored.
        if (!m_ServiceStopped) {
            if (operation.contentEquals("download")) {
                View oPanel = showPanel(R.chat.downloadPanel, View.VISIBLE);
                String sFileid = data.getString("fileid");
                // The panel keeps the file id as its tag for the download button. Integer.parseInt
                // throws if "fileid" is not numeric.
                oPanel.setTag(sFileid);
                m_FileId = Integer.parseInt(sFileid);
                String sFileSize = data.getString("filesize");
                // The size string is passed through as received; showDownloadState URL-decodes it
                // for display.
                showDownloadState(TRANSFER_BEGIN, sFileSize, 0);
            }

            if (operation.contentEquals("upload")) {
                showPanel(R.chat.uploadPanel, View.VISIBLE);
                showUploadState(TRANSFER_BEGIN);
            }

            if (operation.contentEquals("close")) {
                // The service is stopped first. If the user already rated, nothing else happens
                // and the activity stays open.
                endChat();
                if (m_IsCommented == 0) {
                    DialogForTowButton oDialog = new DialogForTowButton(this);
                    final AlertDialog dialog = oDialog.getDialog();
                    dialog.setCancelable(false);
                    // A one-button dialog that cannot be cancelled; confirming opens the comment
                    // screen and finishes the chat.
                    oDialog.setButtonGoneTow();
                    oDialog.setMessage("会话已结束，请对我们的服务做出评价。");
                    oDialog.setPositiveButton("确定", new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            dialog.dismiss();
                            Intent intent = IntentHelper.getIntent(String.format(
                                    "livechat://comment/%1$d", m_ChatId));
                            Chat.this.startActivity(intent);
                            Chat.this.finish();
                        }
                    });

                }
            }

        }
    }

    /**
     * 下载客服发送的文件并更新下载状态的异步处理
     */
    protected class DownloadFileTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected Integer doInBackground(String... arg0) {
            // Result code: 1 only when the whole body was copied without cancellation, otherwise
            // 0.
            Integer iResult = 0;
            String sFileid = arg0[0];
            // Progress 0 makes showDownloadState swap the download button for the progress bar
            // before any bytes arrive.
            this.publishProgress(0);
            HttpClient client = new DefaultHttpClient();
            // The URL is the base string followed by the download query formatted with the chat id
            // and file id.
            String sBase = AppUtility.getResourceString(R.string.chatBaseUrl);
            String sQuery = AppUtility.getResourceStringFormat(
                    R.string.chatDownloadUrl, m_ChatId, sFileid);
            sBase += sQuery;
            HttpGet get = new HttpGet(sBase);
            HttpResponse response = null;
            try {
                response = client.execute(get);
                HttpEntity oEntity = response.getEntity();
                long len = oEntity.getContentLength();
                InputStream input = oEntity.getContent();
                // An unknown (-1) or zero length is treated as failure, which also keeps the
                // percentage below from dividing by zero.
                if (len < 1)
                    return 0;

                Header header = response.getFirstHeader("Content-Disposition");
                // The file name is the first parameter of the first Content-Disposition element.
                // HTTP header text is read as ISO-8859-1, so its bytes are taken back out and
                // decoded again as UTF-8.
                String sFileName = header.getElements()[0].getParameter(0)
                        .getValue();
                String sFileutf = new String(sFileName.getBytes("ISO8859_1"),
                        "UTF-8");
                FileOutputStream output = null;
                if (input != null) {
                    // 只保留文件名，防止服务端返回的路径写出download目录
                    File file = new File(Environment
                            .getExternalStorageDirectory()
                            + "/download/", new File(sFileutf).getName());
                    // Creates the download directory on external storage if it is missing.
                    file.getParentFile().mkdirs();
                    output = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[1024]; // Adjust if you want
                        int bytesRead = 0;
                        int iProcess = -1;
                        int iSize = 0;
                        while ((bytesRead = input.read(buffer)) != -1
                                && !m_DownloadCanceled) {
                            output.write(buffer, 0, bytesRead);
                            iSize += bytesRead;
                            // The 100L keeps the multiplication in long; in int, iSize * 100 would
                            // overflow once more than about 21 MB is read. With len 10240, five
                            // 1024-byte reads give 5120 and 50 percent.
                            int iPer = (int) ((iSize * 100L) / len);
                            // Progress is published only on a jump of at least two points. The
                            // first 0 percent is skipped because 0 - (-1) is 1, which keeps the UI
                            // thread from being flooded.
                            if (iPer - iProcess > 1) {
                                iProcess = iPer;
                                this.publishProgress(iProcess);
                            }
                        }
                    } finally {
                        // Runs even when read or write throws. When cancelled, aborting the GET
                        // releases the connection before the input stream is closed.
                        output.close();
                        if (m_DownloadCanceled) {
                            get.abort();
                        }
                        input.close();
                    }
                }
                output.flush();
                if (output != null) {
                    output.close();
                }

                if (!m_DownloadCanceled)
                    iResult = 1;

            } catch (ClientProtocolException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return iResult;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            int process = values[0];
            showDownloadState(TRANSFER_RUNNING, null, process);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // On success the bar is forced to 100 before STOPPED, whose 100 value selects the
            // success toast. A cancelled task never reaches this method.
            if (result == 1) {
                showDownloadState(TRANSFER_RUNNING, null, 100);
                showDownloadState(TRANSFER_STOPPED, null, 100);
            } else
                showDownloadState(TRANSFER_STOPPED, null, 0);
        }
    }

    /**
     * 根据传输状态调整下载界面
     *
     * @param state     下载类型
     * @param fileSize  文件大小
     * @param process   当前进度
     */
    protected void showDownloadState(int state, String fileSize, int process) {
        TextView oMessage = (TextView) findViewById(R.chat.panelMessage);
        Button oDownloadButton = (Button) findViewById(R.chat.downloadbutton);
        ProgressBar oProgress = (ProgressBar) findViewById(R.chat.downloadProgress);
        if (state == TRANSFER_BEGIN) {
            oDownloadButton.setVisibility(View.VISIBLE);
            oProgress.setVisibility(View.GONE);
            // The size arrives URL-encoded; "1.2%20MB" is shown as "1.2 MB".
            oMessage.setText(String.format("客服想要传送一个大小为%s的文件给您!",
                    URLDecoder.decode(fileSize)));
        }

        if (state == TRANSFER_RUNNING) {
            // Progress 0 is the first update from the task and switches the button to a 0 to 100
            // bar; later updates only move the bar.
            if (process == 0) {
                oDownloadButton.setVisibility(View.GONE);
                oProgress.setVisibility(View.VISIBLE);
                oProgress.setMax(100);
            }
            oMessage.setVisibility(View.GONE);
            oProgress.setProgress(process);
        }

        if (state == TRANSFER_STOPPED) {
            showPanel(R.chat.downloadPanel, View.GONE);
            // 100 signals success; any other value shows the failure toast.
            if (process == 100) {
                showToast("文件已下载到SD卡的download文件夹中");
            } else {
                showToast("文件下载失败");
            }
        }
    }

    /**
     * 根据传输状态调整上传界面
     *
     * @param state 传输类型
     */
    protected void showUploadState(int state) {
        TextView oMessage = (TextView) findViewById(R.chat.uploadMessage);
        Button oUploadButton = (Button) findViewById(R.chat.upload);
        ProgressBar oProgress = (ProgressBar) findViewById(R.chat.uploadProcess);

        // BEGIN asks for a file and shows the upload button, which opens doUpload.
        if (state == TRANSFER_BEGIN) {
            oMessage.setText("客服希望您上传一个文件或图片给他/她!");
            oUploadButton.setVisibility(View.VISIBLE);
            oProgress.setVisibility(View.GONE);
        }

        if (state == TRANSFER_RUNNING) {
            oMessage.setText("正在上传文件，请稍候...");
            oUploadButton.setVisibility(View.GONE);
            oProgress.setVisibility(View.VISIBLE);
        }

        // The success toast is shown on STOPPED, whatever the transfer result; UploadTask's
        // onPostExecute gives its own result toast.
        if (state == TRANSFER_STOPPED) {
            showPanel(R.chat.uploadPanel, View.GONE);
            showToast("文件已上传");
        }
    }

    /**
     * 上传文件处理。目前仅选择图片或拍摄照片
     */
    public void doUpload() {
        AlertDialog.Builder oBuilder = new AlertDialog.Builder(this);
        oBuilder.setTitle("请选择上传类型");
        oBuilder.setCancelable(true);
        String[] items = {"选择图片", "拍摄照片"};

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The mode is stored before the picker starts so onActivityResult can match the
                // returning result to its source.
                if (which == 0) {
                    m_FileSelectMode = 0;
                    openGallery();
                }
                if (which == 1) {
                    m_FileSelectMode = 1;
                    openCamera();
                }
            }
        };
        oBuilder.setItems(items, listener);
        AlertDialog dialog = oBuilder.create();
        dialog.show();
    }

    /**
     * 调用文件选择页面，选择要上传的文件
     */
    protected void openFileDialog() {
        Intent oIntent = IntentHelper.getIntent("livechat://filedialog");
        // The file dialog starts browsing at "/sdcard" and returns its choice as the "FILE_PATH"
        // extra with CODE_REQUEST_FILE.
        String sRoot = "/sdcard";
        oIntent.putExtra("START_PATH", sRoot);
        startActivityForResult(oIntent, CODE_REQUEST_FILE);
    }

    /**
     * 调用图库，选择要上传的图片
     */
    protected void openGallery() {
        // Picks from external images, wrapped in a chooser so the user can choose which gallery
        // app to use.
        Intent oIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        oIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        startActivityForResult(Intent.createChooser(oIntent, "选择图片"),
                CODE_REQUEST_GALLERY);
    }

    /**
     * 拍摄要上传的照片
     */
    protected void openCamera() {

        File oRoot = Environment.getExternalStorageDirectory();
        // A unique path in the livechat folder of external storage; at currentTimeMillis 123456 it
        // ends in "livechat/bmb-123456.jpg".
        m_FilePath = oRoot + File.separator + "livechat" + File.separator
                + "bmb-" + System.currentTimeMillis() + ".jpg";
        Intent oIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full image to m_FilePath, which onActivityResult
        // then uploads.
        oIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
                m_FilePath)));
        File dirs = new File(m_FilePath).getParentFile();
        if (!dirs.exists()) {
            // A failed mkdirs is only logged; the camera is launched anyway.
            if (!dirs.mkdirs()) {
                try {
                    throw new IOException("Path to file could not be created.");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        startActivityForResult(oIntent, CODE_REQUEST_SHOT);
    }

    /**
     * 清除提示信息的通知栏消息
     */
    protected void clearNotify() {
        final String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nm = (NotificationManager) getSystemService(ns);
        // Cancels the same id that onPause passes to the notification helper.
        nm.cancel(R.string.chatBaseUrl);
    }

    public void showToast(String p_Message) {
        CustomToast.makeText(Chat.this, p_Message, Toast.LENGTH_LONG)
                .show();
    }

    /**
     * Returns the panel so callers such as doOperation can attach a tag to it.
     */
    private View showPanel(int id, int panelState) {
        LinearLayout oUploadPanel = (LinearLayout) findViewById(id);
        oUploadPanel.setVisibility(panelState);
        return oUploadPanel;
    }

    /**
     * 转义写入javascript单引号字符串中的内容
     */
    private static String escapeScript(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the escapes added after them are not doubled again.
        // "it's\n" becomes "it\'s\n" as literal characters, safe inside a single-quoted JS string.
        // A null input yields null, which concatenates as the text "null".
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * 结束聊天任务类
     *
     */
    protected class EndChatTask extends AsyncTask<Integer, Void, Void> {
        @Override
        protected Void doInBackground(Integer... params) {
            int sChatid = params[0];
            ActionEndChat oAction = new ActionEndChat();
            oAction.setChatId(sChatid);
            oAction.doAction();
            return null;
        }
    }

    /**
     * 发送消息任务类
     *
     */
    protected class SendMessageTask extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... arg0) {
            String sMessage = arg0[0];
            ActionSendMessage oAction = new ActionSendMessage();
            oAction.setMessage(sMessage);
            oAction.setChatId(m_ChatId);
            int iResult = 0;

            iResult = oAction.doAction();

            return iResult;
        }
    }

    /**
     * 上传文件任务类
     *
     */
    protected class UploadTask extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... arg0) {
            int iResult = 0;
            ActionUpload oAction = new ActionUpload();
            oAction.setChatId(m_ChatId);
            oAction.setFilePath(m_FilePath);
            iResult = oAction.doAction();
            return iResult;
        }

        @Override
        protected void onPreExecute() {
            showUploadState(TRANSFER_RUNNING);
        }

        @Override
        protected void onPostExecute(Integer result) {
            showPanel(R.chat.uploadPanel, View.GONE);
            if (result == 1)
                showToast("文件发送成功!");
            else
                showToast("文件发送失败!");
        }

    }

    /**
     * 界面显示更新类
     *
     */
    protected class WebRunnable implements Runnable {

        protected String sMessage = "";
        protected String sOperator = "";
        protected boolean bIsUserMessage = false;
        protected boolean bIsSystemMessage = false;

        @Override
        public void run() {
            // Timestamp for the history block, in the device's default locale at medium length.
            String nowTime = DateFormat.getDateTimeInstance(
                    DateFormat.MEDIUM, DateFormat.MEDIUM).format(new Date());
            // Three kinds of message: the user's own, system messages and operator messages. Each
            // goes to the live page through its own JS function and to m_MessageBuilder as a block
            // with the CSS class guest, system or operator.
            if (bIsUserMessage) {
                // Values are escaped only for the JS call. The history block stores them raw,
                // because the whole history is escaped when it is replayed in
                // onRestoreInstanceState.
                String sScript = "javascript:addUserContent('" + escapeScript(sOperator)
                        + "','" + escapeScript(sMessage) + "')";
                m_WebView.loadUrl(sScript);
                String sContent = "<div class=\"messageblock guest\">";
                sContent += "<div class=\"title\"><span class=\"username\">"
                        + sOperator + "</span><span class=\"time\">" + nowTime
                        + "</span></div>";
                sContent += "<div class=\"messagecontent\">" + sMessage
                        + "</div></div>";
                m_MessageBuilder.append(sContent);
            } else if (bIsSystemMessage) {
                // The last operator is recorded for endChat's summary.
                m_LastOperator = sOperator;
                String sScript = "javascript:addSystemMessage('" + escapeScript(sMessage) + "')";
                m_WebView.loadUrl(sScript);
                String sContent = "<div class=\"messageblock system\">";
                sContent += "<div class=\"title\"><span class=\"username\">system</span><span class=\"time\">"
                        + nowTime + "</span></div>";
                sContent += "<div class=\"messagecontent\">" + sMessage
                        + "</div></div>";
                m_MessageBuilder.append(sContent);
            } else {
                m_LastOperator = sOperator;
                String sScript = "javascript:addOperatorContent('" + escapeScript(sOperator)
                        + "','" + escapeScript(sMessage) + "')";
                m_WebView.loadUrl(sScript);
                String sContent = "<div class=\"messageblock operator\">";
                sContent += "<div class=\"title\"><span class=\"username\">"
                        + sOperator + "</span><span class=\"time\">"
                        + nowTime + "</span></div>";
                sContent += "<div class=\"messagecontent\">" + sMessage
                        + "</div></div>";
                m_MessageBuilder.append(sContent);
            }
        }
    }

    /**
     * 消息队列线程
     *
     */
    protected class MessageRunnable implements Runnable {
        @Override
        public void run() {
            // Runs until takeMessage throws InterruptedException. Bundles are wrapped in Messages
            // so all UI work happens on the main thread through m_Handler.
            while (true) {
                if (m_Service != null) {
                    Bundle bundle = null;
                    try {
                        bundle = m_Service.takeMessage();
                    } catch (InterruptedException e) {
                        break;
                    }
                    Message msg = new Message();
                    msg.setData(bundle);
                    m_Handler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * 服务连接类
     *
     */
    protected class ChatServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast relies on ChatService returning its ChatServiceBinder, which gives a direct
            // reference to the running service instance.
            ChatService.ChatServiceBinder binder = (ChatService.ChatServiceBinder) service;
            m_Service = binder.getService();
            // The thread starts only after m_Service is set, so it begins taking messages at once;
            // a later reconnect does not start it again while it is alive.
            if (!m_MessageThread.isAlive()) {
                m_MessageThread.start();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Clearing m_Service makes the typing listener fail and close the screen; the
            // interrupt ends the message loop.
            m_Service = null;
            m_MessageThread.interrupt();
            Log.e("test", "onServiceDisconnected");
        }
    }

    /**
     * 会话服务消息处理类
     *
     */
    protected class MessageHandler extends Handler {
        public void handleMessage(Message msg) {

            // One Bundle can hold several keys, and each is handled in turn: "message"/"operator",
            // "sysmsg", "requestrating", "robot" with "departmentid", and "operation".
            String sMessage = msg.getData().getString("message");
            String sOperator = msg.getData().getString("operator");
            String sSysMessage = msg.getData().getString("sysmsg");

            if (sMessage.length() > 0) {
                WebRunnable run = new WebRunnable();
                run.sMessage = sMessage;
                run.sOperator = sOperator;
                // Rendering is posted to m_WebHanlder, so it runs after this message has been
                // handled, in posting order.
                m_WebHanlder.post(run);
            }
            if (sSysMessage != null) {
                WebRunnable run = new WebRunnable();
                run.sMessage = sSysMessage;
                run.bIsSystemMessage = true;
                m_WebHanlder.post(run);
            }
            String sRating = msg.getData().getString("requestrating");
            if (sRating != null) {
                // The rating request is ignored once the user has rated. startActivityForResult
                // lets onActivityResult record the new rating.
                if (m_IsCommented == 0) {
                    DialogForTowButton oDialog = new DialogForTowButton(Chat.this);
                    final AlertDialog dialog = oDialog.getDialog();
                    dialog.setCancelable(false);
                    oDialog.setButtonGoneTow();
                    oDialog.setMessage("我们的乐专家邀请您对本次服务进行一下评价。请点击“确定”跳转到评价界面。");
                    oDialog.setPositiveButton("确定", new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            dialog.dismiss();
                            Intent intent = IntentHelper.getIntent(String.format(
                                    "livechat://comment/%1$d", m_ChatId));
                            Chat.this.startActivityForResult(intent, CODE_REQUEST_COMMENT);
                        }
                    });
                }
            }
            String sRobot = msg.getData().getString("robot");
            if (sRobot != null) {
                endChat();
                final String departmentid = msg.getData().getString("departmentid");
                DialogForTowButton oDialog = new DialogForTowButton(Chat.this);
                final AlertDialog dialog = oDialog.getDialog();
                dialog.setCancelable(false);
                oDialog.setButtonGoneTow();
                oDialog.setMessage("我们的乐专家正忙。请点击“确定”跳转到智能机器人界面。");
                oDialog.setPositiveButton("确定", new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                        Intent intent = IntentHelper.getIntent(String.format(
                                "livechat://robot/%s", departmentid));
                        Chat.this.startActivity(intent);
                        Chat.this.finish();
                    }
                });
            }
            String sOperation = msg.getData().getString("operation");
            // Transfer and close operations are delegated to doOperation, which ignores them after
            // endChat.
            if (sOperation != null) {
                doOperation(sOperation, msg.getData());
            }
        }
    }
}
