/*
 * Lets a user reply to a forum post identified by the tid and repostid query parameters of the
 * launching intent's data URI. On start, GetTitleTask fills the quote field with the quoted post's
 * subject, and a login dialog opens if checkLogin fails. Submitting with a picture attached runs
 * PostInterimPictureTask, which uploads the file at m_TempPhotoPath and starts PostReplyTask only
 * if the upload succeeds; without a picture, PostReplyTask runs directly. PostReplyTask fetches
 * the quoted message again and sends it with the reply text and the upload's message. A
 * not-logged-in result reopens the login dialog.
 */
package com.lenovo.service.bbs.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.service.R;
import com.lenovo.service.bbs.app.AppRuntime;
import com.lenovo.service.bbs.biz.ActionLogin;
import com.lenovo.service.bbs.biz.ActionPostReplyPicture;
import com.lenovo.service.bbs.biz.ActionQuote;
import com.lenovo.service.bbs.biz.ActionReply;
import com.lenovo.service.bbs.biz.ActionUserDetail;
import com.lenovo.service.bbs.json.ExtJSONObject;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;

public class ReplyActivity extends ActivityBase {
	private long mId;

	private String mTid;
	private String mRepostId;
	private String message;
	private String mNoticetrimstr;
	/**
	 * Set by PostInterimPictureTask from the upload's message and cleared by the delete button;
	 * PostReplyTask sends it with the reply as key.
	 */
	private String pictureMessage;
	private String key;
	private String ReMessage;
	private long mReTid;
	private long mRepostID;
	private TextView pictureTV;
	private TextView pictureTV1;
	private EditText mEditText;
	private Button deleteBut;

	protected TextView m_LengthCountTextView;

	protected static final int TITLEBAR_POST = 1;
	protected static final int CODE_REQUEST_SHOT = 1;
	protected static final int CODE_REQUEST_GALLERY = 2;
	/**
	 * Marks whether a picture is attached: submit takes the upload path only when this is
	 * non-null, and a failed gallery lookup resets it.
	 */
	protected Uri m_ImageUri = null;
	protected int m_InterimPicture = -1;
	private View DialogView;
	private Button btn_Pos;
	private Button btn_Nag;
	private TextView tName;
	private TextView tPwd;
	private Dialog dialog = null;
	private String reMessage;
	private String mPwd = null;
	private String mAccount = null;
	/**
	 * Result of the last finished login from the dialog's task; it stays -2 until a login
	 * completes.
	 */
	private int mResult = -2;
	/**
	 * File path of the attached picture, either the camera output file or the path read from the
	 * gallery; it is saved in onSaveInstanceState and restored in onCreate.
	 */
	private String m_TempPhotoPath;

	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView; Android throws if a window
		// feature is requested after content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restores the camera target path so that onActivityResult can still find it if the
			// activity was recreated while the camera app was in front.
			m_TempPhotoPath = savedInstanceState.getString("tempPhotoPath");
		}
		setContentView(R.layout.a_postreply);
		SetBright(AppRuntime.getlight());
		pictureTV = (TextView) findViewById(R.reply_id.picture);
		pictureTV1 = (TextView) findViewById(R.reply_id.picture1);
		initInflatedView();
		initTitleBar(R.postblog_id.titlebar);
		initGetTitle();
		initClickBut();

		if (checkLogin() == false) {
			loginDialog();
		}
		// bindEvent sets mEditText, which the submit handler and PostReplyTask read directly as a
		// field, so it must run before either of them is used.
		bindEvent();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("tempPhotoPath", m_TempPhotoPath);
	}

	protected void initGetTitle() {
		GetTitleTask task = new GetTitleTask();
		task.execute();
	}

	protected void initInflatedView() {

		// The login dialog's view is inflated once here and reused each time loginDialog opens.
		DialogView = LayoutInflater.from(this).inflate(R.layout.dialog, null);
		btn_Pos = (Button) DialogView.findViewById(R.login_id.login);
		btn_Nag = (Button) DialogView.findViewById(R.login_id.cancel);
		tName = (TextView) DialogView.findViewById(R.login_id.Account);
		tPwd = (TextView) DialogView.findViewById(R.login_id.Pwd);

	}

	protected void initClickBut() {
		Button sumitBut = (Button) findViewById(R.reply_id.sumit);
		Button moreBut = (Button) findViewById(R.reply_id.more);
		Button cancelBut = (Button) findViewById(R.reply_id.cancel);
		deleteBut = (Button) findViewById(R.reply_id.delete);
		deleteBut.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				pictureTV.setVisibility(View.GONE);
				pictureTV1.setVisibility(View.GONE);
				deleteBut.setVisibility(View.GONE);
				m_ImageUri = null;
				pictureMessage = null;
			}
		});
		sumitBut.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Only the text length decides whether a reply is refused: an empty reply is
				// refused even with a picture attached. When there is text, the picture decides
				// between upload-then-reply and reply only.
				int length = mEditText.getText().length();
				if (length == 0 && m_ImageUri == null) {
					showToast("内容不能为空");
				} else if (length == 0) {
					showToast("内容不能为空");
				} else {
					if (m_ImageUri != null) {
						submitPictureContent();
					} else {
						submitContent();
					}
				}
			}
		});
		moreBut.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialogMore();
			}

		});
		cancelBut.setOnClickListener(new View.OnClickListener() {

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
		// Item index 0 opens the gallery picker and index 1 opens the camera; both return through
		// onActivityResult with their own request codes.
		builder.setTitle("附件上传").setItems(
				new String[] { "从相册中上传", "从照相机上传" },
				new DialogInterface.OnClickListener() {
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
		// Each shot gets a new file name, bmb-<current millis>.jpg, under the bmb folder of
		// external storage, so an earlier capture keeps its own file.
		m_TempPhotoPath = Environment.getExternalStorageDirectory()
				+ File.separator + "bmb" + File.separator + "bmb-"
				+ System.currentTimeMillis() + ".jpg";
		Intent oIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		oIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(m_TempPhotoPath)));

		File directory = new File(m_TempPhotoPath).getParentFile();
		// If the folder cannot be created, this is logged and the camera is not started.
		if (!directory.exists() && !directory.mkdirs()) {
			try {
				throw new IOException("Path to file could not be created.");
			} catch (IOException e) {
				e.printStackTrace();
			}
			return;
		}

		// The camera writes to the EXTRA_OUTPUT file instead of returning data, which is why
		// onActivityResult builds the URI from m_TempPhotoPath.
		startActivityForResult(oIntent, CODE_REQUEST_SHOT);
	}

	protected void openGallery() {
		Intent oIntent = new Intent();
		oIntent.setType("image/*");
		oIntent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(oIntent, "选择图片"),
				CODE_REQUEST_GALLERY);

	}

	public void onActivityResult(int p_RequestCode, int p_ResultCode,
			Intent p_Data) {

		if (p_RequestCode == CODE_REQUEST_SHOT
				&& p_ResultCode == RESULT_OK) {
			try {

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
			// The gallery returns a content URI. Its DATA column is looked up because the upload
			// task reads a file path, not a URI.
			m_ImageUri = p_Data.getData();
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(m_ImageUri, proj, null, null, null);
			String path = null;
			if (cursor != null && cursor.moveToFirst()) {
				int column_index = cursor
						.getColumnIndex(MediaStore.Images.Media.DATA);
				if (column_index >= 0) {
					path = cursor.getString(column_index);
				}
			}
			// With no cursor, no row or no DATA column, the selection is dropped by clearing
			// m_ImageUri, so a later submit sends text only.
			if (path == null) {
				m_ImageUri = null;
				showToast("选择图片失败");
				return;
			}
			m_TempPhotoPath = path;
			deleteBut.setVisibility(View.VISIBLE);
			pictureTV.setVisibility(View.VISIBLE);
			pictureTV.setText("附件：" + m_TempPhotoPath);
			showToast("选择图片成功");

		}
	}

	protected void bindEvent() {
		getCommentEditText();

	}

	protected void refreshTextLength() {
		int length = getCommentEditText().getText().length();

		TextView oLengthTextView = getLengthCountTextView();
		// Shows the characters left out of 140: 30 typed characters give 110, and more than 140
		// gives a negative number.
		int oLength = 140 - length;
		String len = String.valueOf(oLength);
		oLengthTextView.setText(len);
	}

	protected TextView getLengthCountTextView() {
		if (m_LengthCountTextView == null) {
			m_LengthCountTextView = (TextView) findViewById(R.reply_id.textlength);
		}
		return m_LengthCountTextView;
	}

	protected EditText getCommentEditText() {
		// Looked up once and given focus so that typing goes into the reply box; later calls
		// return the cached view.
		if (mEditText == null) {
			mEditText = (EditText) findViewById(R.reply_id.replyEdit);
			mEditText.setFocusable(true);
			mEditText.setFocusableInTouchMode(true);
			mEditText.requestFocus();
		}
		return mEditText;
	}

	private void submitContent() {
		PostReplyTask task = new PostReplyTask();
		task.execute();
	}

	protected void initTitleBar(int p_TitleBarID) {
		super.initTitleBar(p_TitleBarID);
		setTitleBarText("回复");
		
	}

	/**
	 * Login runs in a background task started from the click handler. Result 1 loads the user
	 * details into AppRuntime and
	 * posts the text reply at once, with no picture upload. Results -10 and -1 show a message, and
	 * any other value shows nothing. Cancel closes the dialog and the screen.
	 */
	public AlertDialog.Builder loginDialog() {
		// DialogView is reused across calls, so it is detached from the previous dialog first;
		// Android refuses to add a view that already has a parent.
		if (DialogView.getParent() != null) {
			((ViewGroup) DialogView.getParent()).removeView(DialogView);
		}
		AlertDialog.Builder dlg = new AlertDialog.Builder(this).setTitle("登录框")
				.setView(DialogView);
		dialog = dlg.show();
		btn_Pos.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mAccount = tName.getText().toString();
				mPwd = tPwd.getText().toString();
				// Whitespace-only input counts as empty, but ActionLogin receives the untrimmed
				// strings.
				if ("".equals(mAccount.trim())|| "".equals(mPwd.trim())) {
					showToast("账号与密码不能为空");
				} else {
					new AsyncTask<Void, Void, Integer>() {
						private ExtJSONObject mUserData;

						protected Integer doInBackground(Void... params) {
							ActionLogin oActionLogin = new ActionLogin(mAccount, mPwd);
							int loginResult = oActionLogin.doAction();
							// User details are loaded in the same background call, so
							// onPostExecute can store them in AppRuntime without making another
							// request.
							if (loginResult == 1) {
								ActionUserDetail oLoadUserDetail = new ActionUserDetail();
								oLoadUserDetail.doAction();
								mUserData = oLoadUserDetail.getJSONData();
							}
							return loginResult;
						}

						protected void onPostExecute(Integer loginResult) {
							mResult = loginResult;
							if (mResult == 1) {
								AppRuntime.setUserData(mUserData);
								showToast("登录成功");
								PostReplyTask task = new PostReplyTask();
								task.execute();
								dialog.dismiss();

							} else if (mResult == -10) {
								showToast("请检查账号");
							} else if (mResult == -1) {

								showToast("登录失败");
							}
						}
					}.execute();
				}

			}

		});
		btn_Nag.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		return dlg;

	}
	
	/**
	 * Uploads the picture at m_TempPhotoPath; only result 1 goes on to PostReplyTask, and any
	 * other result shows a retry message instead of sending the reply.
	 */
	protected class PostInterimPictureTask extends AsyncTask<Void, Void, Integer> {
		protected int m_InterimPictureID = -1;

        protected void onPreExecute() {
        }

        protected Integer doInBackground(Void... params) {
        	ActionPostReplyPicture oActionPostReplyPicture = new ActionPostReplyPicture(m_TempPhotoPath);
        	int result = oActionPostReplyPicture.doAction();
        	// Written on the background thread and read by PostReplyTask, which starts only from
        	// this task's onPostExecute.
        	pictureMessage = oActionPostReplyPicture.getMessage();

            return result;
        }

        protected void onPostExecute(Integer p_PostResult) {
        	if (p_PostResult == 1) {
                submitContent(); //图片发送成功后再提交正文
        	} else {
            	showToast("图片发送失败, 请重试.");
        		dismissProgressDialog();
        	}
        }
	}
	
	protected class PostReplyTask extends AsyncTask<Void, Void, Integer> {	     
        protected void onPreExecute() {
            showProgressDialog("正在发送,请稍候...");
            super.onPreExecute();
           
        }

        protected Integer doInBackground(Void... params) {
        	// The quote is fetched again to get the quoted message for the reply. The code
        	// returned here comes from ActionReply.
        	Uri theUri = ReplyActivity.this.getIntent().getData();

        	// tid and repostid must be numeric; Long.parseLong throws NumberFormatException if
        	// either one is missing or not a number.
        	mTid = theUri.getQueryParameter("tid");
            mRepostId = theUri.getQueryParameter("repostid");
            mReTid = Long.parseLong(mTid);
            mRepostID = Long.parseLong(mRepostId);
        	
        	ActionQuote oReply = new ActionQuote(ReplyActivity.this, mReTid, mRepostID);
			int result = oReply.doAction();
			try {
				ReMessage = oReply.getJSONData().getString("message");
				Log.i("TAG", "message=" + ReMessage);
			} catch (JSONException e) {
				e.printStackTrace();
			}
            
			// Holds the last picture upload's message, or null if no upload ran or the picture was
			// deleted.
			key = pictureMessage;
			message = mEditText.getText().toString();
          
			
			ActionReply oPostReply = new ActionReply(ReplyActivity.this,
					mReTid, message, ReMessage, key);
			result = oPostReply.doAction();
           
            return result;
        }
        
        protected void onPostExecute(Integer result) {
        	// -10 reopens the login dialog, whose success path starts a new PostReplyTask; 1
        	// closes the screen; -1 means the text was too short. Any other code only hides the
        	// progress dialog.
        	if (result == -10) {
				showToast("还没有登录");
				loginDialog();
			} else if (result == 1) {
				showToast("回复成功");
				finish();
			} else if (result == -1) {
				showToast("抱歉，您的帖子小于 10 个字符的限制");
				dismissProgressDialog();
				return;
			}
            dismissProgressDialog();
        }
	}
	
	/**
	 * Fills the quote field with "Re:" plus the quoted post's subject, read from the ActionQuote
	 * JSON under subject, while a progress dialog is shown.
	 */
	protected class GetTitleTask extends AsyncTask<Void, Void, Integer> {	
		String reSubject=null;
		protected void onPreExecute() {
			showProgressDialog("数据加载中,请稍候...");
			super.onPreExecute();
		}

		protected Integer doInBackground(Void... params) {
			Uri theUri = ReplyActivity.this.getIntent().getData();

			mTid = theUri.getQueryParameter("tid");
			mRepostId = theUri.getQueryParameter("repostid");
			mReTid = Long.parseLong(mTid);
			mRepostID = Long.parseLong(mRepostId);
			ActionQuote oReply = new ActionQuote(ReplyActivity.this, mReTid,
					mRepostID);
			int result = oReply.doAction();
			try {
				  reSubject = oReply.getJSONData().getString("subject");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return result;
		}

		protected void onPostExecute(Integer result) {

			EditText mQupteTextView = (EditText) findViewById(R.reply_id.quoteEdit);
			String textTitle = "Re:" + reSubject;
			mQupteTextView.setText(textTitle);

			// Places the cursor after the prefilled title, for example at position 8 for Re:Hello.
			mQupteTextView.setSelection(textTitle.length());
			dismissProgressDialog();
		}
	}
}
