/*
 * Lets the user write a reply to a forum thread, optionally attaching one picture from the camera
 * or the gallery. The thread id comes from the "tid" query parameter of the launching intent's
 * data URI. On open, GetTitleTask uses that id to fetch the thread title into the quote field, and
 * later PostReplyTask uses it to send the reply. Picking a picture stores a local file path in
 * m_TempPhotoPath and a URI in m_ImageUri. On submit with a picture, PostInterimPictureTask
 * uploads the file first and stores the server's message in pictureMessage, and PostReplyTask then
 * sends the text together with that value. Server result codes decide whether the screen closes,
 * opens the login screen or stays open.
 */
package com.lenovo.service.bbs.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.service.R;
import com.lenovo.service.bbs.app.AppRuntime;
import com.lenovo.service.bbs.biz.ActionGetTitle;
import com.lenovo.service.bbs.biz.ActionPostReply;
import com.lenovo.service.bbs.biz.ActionPostReplyPicture;
import com.lenovo.service.bbs.utility.IntentHelper;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;

/**
 * 帖子回复
 */
public class PostReplyActivity extends ActivityBase {

    protected static final int TITLEBAR_POST = 1;

    protected TextView m_LengthCountTextView;

    /**
     * Numeric thread id, parsed from "tid" in PostReplyTask just before sending.
     */
    private long mId;

    private String message;

    /**
     * Holds the value returned by the picture upload, which is passed to ActionPostReply as its
     * key. It is null for a reply without an attachment.
     */
    private String pictureMessage = null;

    protected static final int CODE_REQUEST_SHOT = 1;

    protected static final int CODE_REQUEST_GALLERY = 2;

    /**
     * Non-null once an attachment has been chosen. The submit button checks it to decide whether a
     * picture is uploaded first.
     */
    protected Uri m_ImageUri = null;

    protected int m_InterimPicture = -1;

    private EditText mEditText;

    /**
     * Local path of the attachment: either the camera's output file or the path resolved from a
     * gallery pick. This path is what PostInterimPictureTask uploads.
     */
    private String m_TempPhotoPath;

    private Button deleteBut;

    private TextView pictureTV;

    private TextView pictureTV1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // If the activity was recreated while the camera was open, the path saved in
        // onSaveInstanceState is restored here, so onActivityResult can still find the photo file.
        if (savedInstanceState != null) {
            m_TempPhotoPath = savedInstanceState.getString("tempPhotoPath");
        }
        setContentView(R.layout.a_postreply);
        SetBright(AppRuntime.getlight());
        mEditText = (EditText) findViewById(R.reply_id.replyEdit);
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();
        initTitleBar(R.postblog_id.titlebar);
        pictureTV = (TextView) findViewById(R.reply_id.picture);
        pictureTV1 = (TextView) findViewById(R.reply_id.picture1);
        initReply();
        initClickBut();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("tempPhotoPath", m_TempPhotoPath);
    }

    protected void initReply() {
        GetTitleTask task = new GetTitleTask();
        task.execute();
    }

    protected void initClickBut() {
        Button sumitBut;
        Button moreBut;
        Button cancelBut;
        sumitBut = (Button) findViewById(R.reply_id.sumit);
        moreBut = (Button) findViewById(R.reply_id.more);
        cancelBut = (Button) findViewById(R.reply_id.cancel);
        deleteBut = (Button) findViewById(R.reply_id.delete);
        deleteBut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The camera and gallery flows each fill a different path label, so removing the
                // attachment hides both. Clearing m_ImageUri and pictureMessage makes the next
                // submit text-only.
                pictureTV.setVisibility(View.GONE);
                pictureTV1.setVisibility(View.GONE);
                deleteBut.setVisibility(View.GONE);
                m_ImageUri = null;
                pictureMessage = null;
            }
        });

        sumitBut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String imageText = mEditText.getText().toString();

                // Text is required in every case, and a picture alone is refused. With text "hi"
                // and a picture, the upload runs first; with "hi" and no picture, the reply is
                // sent directly. With empty text, the toast shows whether or not a picture is set.
                if (TextUtils.isEmpty(imageText) && m_ImageUri == null) {
                    PostReplyActivity.this.showToast("内容不能为空");
                    return;
                }

                if (TextUtils.isEmpty(imageText)) {
                    PostReplyActivity.this.showToast("内容不能为空");
                } else if (m_ImageUri != null) {
                    submitPictureContent();
                } else {
                    submitContent();
                }
            }
        });

        moreBut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogMore();
            }
        });

        cancelBut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void submitPictureContent() {
        PostInterimPictureTask task = new PostInterimPictureTask();
        task.execute();
    }

    protected void dialogMore() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("附件上传");
        builder.setItems(new String[] { "从相册中上传", "从照相机上传" },
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                            case 0:
                                openGallery();
                                break;

                            case 1:
                                openCamera();
                                break;
                            }
                        }
                    });

        builder.show();
    }

    protected void openCamera() {
        // The file name uses the current time in milliseconds and sits under a "bmb" folder on
        // external storage, so each shot gets its own file name.
        m_TempPhotoPath = Environment.getExternalStorageDirectory()
                + File.separator
                + "bmb"
                + File.separator
                + "bmb-" + System.currentTimeMillis() + ".jpg";
        Intent oIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT tells the camera to write the image to this file. That is why
        // onActivityResult builds the URI from the path field instead of reading the returned
        // intent.
        oIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(m_TempPhotoPath)));
        File directory = new File(m_TempPhotoPath).getParentFile();
        // If the folder cannot be created, the error is logged and the camera is not
        // launched.
        if (!directory.exists() && !directory.mkdirs()) {
            try {
                throw new IOException("Path to file could not be created.");
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }

        this.startActivityForResult(oIntent, CODE_REQUEST_SHOT);
    }

    protected void openGallery() {
        Intent oIntent = new Intent();
        oIntent.setType("image/*");
        oIntent.setAction(Intent.ACTION_GET_CONTENT);
        // The chooser lists the apps that can return an image through ACTION_GET_CONTENT.
        this.startActivityForResult(
                    Intent.createChooser(oIntent, "选择图片"),
                    CODE_REQUEST_GALLERY);
    }

    @Override
    public void onActivityResult(int p_RequestCode, int p_ResultCode,
            Intent p_Data) {
        if (p_RequestCode == CODE_REQUEST_SHOT
                    && p_ResultCode == RESULT_OK) {
            try {
                // For a camera result, the attachment URI is built from the path chosen in
                // openCamera, and the camera label pictureTV1 shows that path.
                m_ImageUri = Uri.fromFile(new File(m_TempPhotoPath));
                deleteBut.setVisibility(View.VISIBLE);
                pictureTV1.setVisibility(View.VISIBLE);
                pictureTV1.setText("附件：" + m_TempPhotoPath);
                showToast("拍摄图片成功");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (p_RequestCode == CODE_REQUEST_GALLERY
                    && p_ResultCode == RESULT_OK) {
            Uri pickedUri = p_Data.getData();
            String[] proj = { MediaStore.Images.Media.DATA };
            // The picked content URI is resolved to a file path through the media DATA column,
            // because the upload task works from a path. If the cursor is null, the column is
            // missing or there is no row, pickedPath stays null and the previous attachment is
            // left unchanged.
            Cursor cursor = managedQuery(pickedUri, proj, null, null, null);
            int column_index = cursor == null ? -1 : cursor
                    .getColumnIndex(MediaStore.Images.Media.DATA);
            String pickedPath = null;
            if (column_index != -1 && cursor.moveToFirst()) {
                pickedPath = cursor.getString(column_index);
            }
            if (pickedPath == null) {
                showToast("选择图片失败");
                return;
            }
            m_ImageUri = pickedUri;
            m_TempPhotoPath = pickedPath;
            deleteBut.setVisibility(View.VISIBLE);
            pictureTV.setVisibility(View.VISIBLE);
            pictureTV.setText("附件：" + m_TempPhotoPath);
            showToast("选择图片成功");
        }
    }

    /**
     * Looks up the length label on the first call and caches it in the field.
     */
    protected TextView getLengthCountTextView() {
        if (m_LengthCountTextView == null) {
            m_LengthCountTextView = (TextView) findViewById(R.reply_id.textlength);
        }
        return m_LengthCountTextView;
    }

    private void submitContent() {
        PostReplyTask task = new PostReplyTask();
        task.execute();
    }

    @Override
    protected void initTitleBar(int p_TitleBarID) {
        super.initTitleBar(p_TitleBarID);
        this.setTitleBarText("回复");
    }

    protected class GetTitleTask extends AsyncTask<Void, Void, Integer> {

        String tidTitle;

        String oTid = null;

        @Override
        protected void onPreExecute() {
            PostReplyActivity.this.showProgressDialog("数据加载中,请稍候...");
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // The launching intent must carry a data URI, and its "tid" parameter names the thread
            // being replied to.
            oTid = PostReplyActivity.this.getIntent().getData()
                    .getQueryParameter("tid");
            ActionGetTitle oActionGetTitle = new ActionGetTitle(
                        PostReplyActivity.this, oTid);
            int result = oActionGetTitle.doAction();
            // Only a result of 1 counts as success. Every other code is folded into -1, so
            // onPostExecute has a single failure case.
            if (result == 1) {
                try {
                    tidTitle = oActionGetTitle.getJSONData().getString(
                                "message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                result = -1;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result == -1) {
                // A missing thread closes the screen rather than leaving an empty reply form.
                PostReplyActivity.this.showToast("抱歉指定的主题或帖子不存在,您不能回复");
                PostReplyActivity.this.finish();
            } else {
                EditText quoteText = (EditText) findViewById(R.reply_id.quoteEdit);
                // The quote field starts as "Re:" plus the title, for example "Re:Hello" for a
                // title "Hello", with the cursor placed after it. If reading "message" threw, the
                // title stays null and the field reads "Re:null".
                String textTitle = "Re:" + tidTitle + "";
                quoteText.setText(textTitle);
                quoteText.setSelection(textTitle.length());
                dismissProgressDialog();
            }
        }
    }

    protected class PostInterimPictureTask extends
                AsyncTask<Void, Void, Integer> {

        protected int m_InterimPictureID = -1;

        protected String opictureMessage = null;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Uploads the file at m_TempPhotoPath and keeps the server's message for the reply
            // that follows.
            ActionPostReplyPicture oActionPostReplyPicture = new ActionPostReplyPicture(
                        m_TempPhotoPath);
            int result = oActionPostReplyPicture
                        .doAction();
            opictureMessage = oActionPostReplyPicture
                        .getMessage();
            Log.i("TAG", "message=" + opictureMessage);
            return result;
        }

        @Override
        protected void onPostExecute(Integer p_PostResult) {
            // A result of 1 chains straight into submitContent. The reply is therefore sent only
            // after a successful upload, and it carries the upload message as its key.
            if (p_PostResult == 1) {
                pictureMessage = opictureMessage;
                submitContent();
            } else {
                PostReplyActivity.this
                            .showToast("图片发送失败, 请重试.");
                PostReplyActivity.this.dismissProgressDialog();
            }
        }
    }

    protected class PostReplyTask extends AsyncTask<Void, Void, Integer> {

        String mTid = null;

        @Override
        protected void onPreExecute() {
            PostReplyActivity.this.showProgressDialog("正在发送,请稍候...");
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            mTid = PostReplyActivity.this.getIntent().getData()
                        .getQueryParameter("tid");
            // tid must be a decimal number, because Long.parseLong throws otherwise.
            mId = Long.parseLong(mTid);
            message = mEditText.getText().toString();
            // key is null for a text-only reply, or holds the upload message when a picture was
            // uploaded first.
            String key = pictureMessage;
            ActionPostReply oPostReply = new ActionPostReply(
                        PostReplyActivity.this, mId, message, key);
            return oPostReply.doAction();
        }

        @Override
        protected void onPostExecute(Integer result) {
            // -10 means the user is not logged in. The login screen is opened through IntentHelper
            // and this screen stays open, so the reply can be sent again afterwards.
            if (result == -10) {
                PostReplyActivity.this.showToast("还没有登录");
                Intent intent = IntentHelper.getIntent("lenovobbs://login2");
                PostReplyActivity.this.startActivity(intent);
            } else if (result == 1) {
                PostReplyActivity.this.showToast("回复成功");
                PostReplyActivity.this.finish();
            } else if (result == -1) {
                // -1 is reported to the user as a reply shorter than the 10-character limit.
                PostReplyActivity.this.showToast("抱歉，您的帖子小于 10 个字符的限制");
                PostReplyActivity.this.dismissProgressDialog();
            }
            // This runs for every result code, so codes other than -10, 1 and -1 just close the
            // progress dialog with no message.
            PostReplyActivity.this.dismissProgressDialog();
        }
    }

}
