/*
 * Composes a forum post with a subject, a body, an optional image attachment and a label picked
 * from a spinner, then sends it through background tasks. The forum id comes from the launching
 * intent, and a background load fills the spinner with each entry's "value" while keeping the
 * entries so that a selection can read the entry's "id" into mLabel. A picture comes from the
 * gallery or camera through onActivityResult, which sets m_ImageUri and m_TempPhotoPath. On submit
 * with a picture, PostInterimPictureTask uploads the file first and, on a result of 1, stores its
 * message in pictureMessage and starts PostTask, which sends that message as the key with the
 * text.
 */
package com.lenovo.service.bbs.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lenovo.service.R;
import com.lenovo.service.bbs.app.AppRuntime;
import com.lenovo.service.bbs.biz.ActionLoadSpinnerData;
import com.lenovo.service.bbs.biz.ActionPostForum;
import com.lenovo.service.bbs.biz.ActionPostReplyPicture;
import com.lenovo.service.bbs.json.ExtJSONArray;
import com.lenovo.service.bbs.json.ExtJSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONException;

public class PostForumActivity extends ActivityBase {

	protected static final int TITLEBAR_POST = 1;
	protected static final int TEN_SECOND = 1000 * 10;
	protected static final int CODE_REQUEST_SHOT = 1;
	protected static final int CODE_REQUEST_GALLERY = 2;
	protected static final int TAB_SHOT = 1;
	protected static final int TAB_GALLERY = 2;
	protected static final int TAB_TOPIC = 3;
	protected static final int TAB_AT = 4;
	protected static final int TAB_LOCATION = 5;
	/**
	 * A non-null value marks an attachment as chosen and sends submit down the upload-then-post
	 * path; the delete button resets it to null.
	 */
	protected Uri m_ImageUri = null;
	protected int m_InterimPicture = -1;
	protected EditText m_ForumEdit;
	protected EditText m_ForumSubjectEdit;
	protected TextView m_LengthCountTextView;
	protected String m_LocationString;
	/**
	 * Filled from the upload's message and passed to ActionPostForum as the key; it stays null for
	 * a text-only post.
	 */
	private String pictureMessage;
	protected Location m_Location;
	protected boolean m_RequestingLocation = false;
	protected LocationListener m_LocationListener;
	protected ExtJSONArray m_RecommendTopic;
	protected Timer m_Timer;
	/**
	 * Holds the camera's target file or the gallery image's file path; the upload task reads this
	 * path, not m_ImageUri.
	 */
	protected String m_TempPhotoPath;
	protected Handler m_Handler = new Handler();
	protected LocationManager m_LocationManager;
	protected long mFid;
	/**
	 * Boxed so that it stays null until a spinner item is selected; it is passed to
	 * ActionPostForum as it stands.
	 */
	protected Long mLabel;
	protected Spinner mSpinner;
	protected ArrayAdapter<String> mAdapter = null;
	/**
	 * Indexed by the spinner position in onItemSelected, so entries line up with the adapter items
	 * added in LoadSpinnerData.
	 */
	protected ArrayList<ExtJSONObject> mSpinnerDatas = null;
	private Button deleteBut;
    private TextView pictureTV;
    private TextView pictureTV1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The camera app can cause this activity to be recreated, so the saved path is restored
		// here for onActivityResult to rebuild m_ImageUri.
		if (savedInstanceState != null) {
			m_TempPhotoPath = savedInstanceState.getString("tempPhotoPath");
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.a_postblog);
		SetBright(AppRuntime.getlight());
		pictureTV = (TextView) findViewById(R.reply_id.picture);
		pictureTV1 = (TextView) findViewById(R.reply_id.picture1);
		// The launching intent must carry extras; Bundle.getLong returns 0 when "fid" is absent.
		mFid = getIntent().getExtras().getLong("fid");

		mSpinner = (Spinner) findViewById(R.postforum_id.spinner);
		// The task is started before mAdapter exists, but its onPostExecute is posted to the main
		// thread and runs only after onCreate returns, so the adapter is set by then.
		loadSpinnerData();
		initClickBut();
		mAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(mAdapter);
		mSpinner.setOnItemSelectedListener(new SpinnerItemClickListener());

		initToolBar();
		initTitleBar(R.postblog_id.titlebar);
		// Caches both edit fields, which the submit click and PostTask read directly.
		bindEvent();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("tempPhotoPath", m_TempPhotoPath);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void initToolBar(int p_ToolBarID) {
		super.initToolBar(p_ToolBarID);
	}

	@Override
	protected void initTitleBar(int p_TitleBarID) {
		super.initTitleBar(p_TitleBarID);
		setTitleBarText("写帖子");
	}

	protected void initClickBut() {
		Button sumitBut = (Button) findViewById(R.reply_id.sumit);
		Button moreBut = (Button) findViewById(R.reply_id.more);
		Button cancelBut = (Button) findViewById(R.reply_id.cancel);
		deleteBut = (Button) this.findViewById(R.reply_id.delete);
        deleteBut.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View p_View)
            {
            	// Both attachment labels are hidden because either the camera label or the gallery
            	// label may be showing.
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
				String str = m_ForumEdit.getText().toString();
				// An empty body is rejected whether or not a picture is attached; a picture alone
				// never reaches a send.
				if (TextUtils.isEmpty(str) && m_ImageUri==null) {
					showToast("内容不能为空");
					return;
				}
				if (TextUtils.isEmpty(str)) {
					showToast("内容不能为空");
				} else {
					// With a picture, only the upload task starts here; it starts the post itself
					// after a successful upload.
					if (m_ImageUri != null) {
						submitPictureContent();
					} else {
						submitContent();
					}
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

	protected void dialogMore() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("附件上传");
		builder.setItems(new String[] { "从相册中上传", "从照相机上传" },
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The index follows the item order above: 0 opens the gallery, 1 opens the
						// camera.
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

	/**
	 * Builds a per-shot file name from the current millis under the external "bmb" folder, for the
	 * camera to write into. If the folder cannot be created, this is logged and the camera is not
	 * launched.
	 */
	protected void openCamera() {
		// UNDONE: 需要检测是否存在SD卡
		m_TempPhotoPath = Environment.getExternalStorageDirectory() + File.separator + "bmb"
				+ File.separator + "bmb-" + System.currentTimeMillis()
				+ ".jpg";

		// EXTRA_OUTPUT makes the camera write the full image to the path, so the shot result reads
		// the path rather than p_Data.
		Intent oIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		oIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(m_TempPhotoPath)));
		// Make sure the Pictures directory exists.
		File directory = new File(m_TempPhotoPath).getParentFile();
		if (!directory.exists() && !directory.mkdirs()) {
			try {
				throw new IOException("Path to file could not be created.");
			} catch (IOException e) {
				e.printStackTrace();
			}
			return;
		}
		// CODE_REQUEST_SHOT is matched as the camera result in onActivityResult.
		startActivityForResult(oIntent, CODE_REQUEST_SHOT);
	}

	protected void openGallery() {
		Intent oIntent = new Intent();
		oIntent.setType("image/*");
		oIntent.setAction(Intent.ACTION_GET_CONTENT);
		// CODE_REQUEST_GALLERY is matched as the gallery result in onActivityResult.
		startActivityForResult(Intent.createChooser(oIntent, "选择图片"), CODE_REQUEST_GALLERY);
	}

	@Override
	public void onActivityResult(int p_RequestCode, int p_ResultCode,
			Intent p_Data) {
		if (p_RequestCode == CODE_REQUEST_SHOT && p_ResultCode == RESULT_OK) {
			try {
				// Rebuilds the URI from the stored path; the camera's returned intent is not read.
				m_ImageUri = Uri.fromFile(new File(m_TempPhotoPath));
				deleteBut.setVisibility(View.VISIBLE);
				pictureTV1.setVisibility(View.VISIBLE);
				// Camera shots are shown in pictureTV1 and gallery picks in pictureTV, so the
				// delete button hides both.
				pictureTV1.setText("附件："+m_TempPhotoPath);
				showToast("拍摄图片成功");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (p_RequestCode == CODE_REQUEST_GALLERY && p_ResultCode == RESULT_OK) {
			Uri oUri = p_Data.getData();
			String[] proj = { MediaStore.Images.Media.DATA };
			// Resolves the content URI to a file path through the DATA column; a null cursor, a
			// missing column or an empty result ends in the failure toast and leaves any earlier
			// attachment in place.
			Cursor cursor = managedQuery(oUri, proj, null, null, null);
			int column_index = cursor == null ? -1 : cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			if (column_index < 0 || !cursor.moveToFirst()) {
				showToast("选择图片失败");
				return;
			}
			m_ImageUri = oUri;
			// The file path is stored because ActionPostReplyPicture is given a path, not a URI.
			m_TempPhotoPath = cursor.getString(column_index);

			deleteBut.setVisibility(View.VISIBLE);
			pictureTV.setVisibility(View.VISIBLE);
			pictureTV.setText("附件："+m_TempPhotoPath);
			showToast("选择图片成功");
		}

	}

	private void submitPictureContent() {
		PostInterimPictureTask oTask = new PostInterimPictureTask();
		oTask.execute();
	}

	@Override
	public void onToolbarItemClick(int p_ItemID) {
	}

	/**
	 * Shows how many of 140 characters are left: a 25-character body shows "115", and a body past
	 * 140 gives a negative number.
	 */
	protected void refreshTextLength() {
		int oLength = getForumEditText().getText().length();
		TextView oLengthTextView = getLengthCountTextView();
		oLengthTextView.setText(String.valueOf(140 - oLength));
	}

	/**
	 * Returns false with a toast for an empty body; the submit button does its own emptiness check
	 * and does not call this.
	 */
	protected boolean checkContent() {
		boolean oResult = true;

		EditText oBlogEditText = getForumEditText();

		int oLength = oBlogEditText.getText().length();
		if (oLength == 0) {
			oResult = false;
			showToast("内容不能为空");
		}
		return oResult;
	}

	protected void submitContent() {
		PostTask oTask = new PostTask();
		oTask.execute();
	}

	protected TextView getLengthCountTextView() {
		if (m_LengthCountTextView == null) {
			m_LengthCountTextView = (TextView) findViewById(R.postblog_id.textlength);
		}
		return m_LengthCountTextView;
	}

	public EditText getSubjectEditText() {
		if (m_ForumSubjectEdit == null) {
			m_ForumSubjectEdit = (EditText) findViewById(R.postforum_id.forumsubject);
		}
		return m_ForumSubjectEdit;
	}

	protected EditText getForumEditText() {
		if (m_ForumEdit == null) {
			m_ForumEdit = (EditText) findViewById(R.postforum_id.forumEdit);
		}
		return m_ForumEdit;
	}

	protected void bindEvent() {
		m_ForumEdit = getForumEditText();
		m_ForumSubjectEdit = getSubjectEditText();
	}

	/**
	 * First step of a picture post: uploads the file at m_TempPhotoPath and, on success, hands
	 * over to PostTask.
	 */
	protected class PostInterimPictureTask extends
			AsyncTask<Void, Void, Integer> {

		protected int m_InterimPictureID = -1;
		protected String opictureMessage = null;

		protected void onPreExecute() {
		}

		protected Integer doInBackground(Void... params) {
			int oResult = 0;

			ActionPostReplyPicture oActionPostReplyPicture = new ActionPostReplyPicture(
					m_TempPhotoPath);
			oResult = oActionPostReplyPicture.doAction();
			// The message is kept in a task field on the background thread and copied to
			// pictureMessage in onPostExecute on the main thread.
			opictureMessage = oActionPostReplyPicture.getMessage();
			return oResult;
		}

		@Override
		protected void onPostExecute(Integer p_PostResult) {
			// A result of 1 counts as success; any other value shows a retry toast and the post is
			// not sent.
			if (p_PostResult.intValue() == 1) {
				pictureMessage = opictureMessage;
				submitContent();
			} else {
				showToast("图片发送失败, 请重试.");
				dismissProgressDialog();
			}
		}
	}

	protected class PostTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			showProgressDialog("正在发送, 请稍候...");
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int oResult = 0;

			// Subject and body are read when the task runs, so they reflect the fields at send
			// time.
			String subject = m_ForumSubjectEdit.getText().toString();
			String content = m_ForumEdit.getText().toString();
			Log.i("TAG", "fid = " + mFid);

			// Null unless a picture upload succeeded first.
			String key = pictureMessage;
			ActionPostForum oActionPostForum = new ActionPostForum(
					String.valueOf(mFid), subject, content, mLabel, key);
			oResult = oActionPostForum.doAction();
			return oResult;
		}

		@Override
		protected void onPostExecute(Integer p_PostResult) {
			// Only a result of 1 closes the screen; on failure the fields stay filled so the user
			// can retry.
			if (p_PostResult.intValue() == 1) {
				showToast("发送成功");
				finish();
			} else {
				showToast("发送失败, 请重试.");
			}
			// Runs after either branch, so the dialog from onPreExecute is closed on success and
			// on failure.
			dismissProgressDialog();
		}

	}

	private void loadSpinnerData() {
		LoadSpinnerData oLoad = new LoadSpinnerData();
		oLoad.execute();
	}

	private class LoadSpinnerData extends
			AsyncTask<Void, Void, Integer> {
		/**
		 * Replaced by the loaded list on success; on failure a null is added, which onPostExecute
		 * never reads because it checks the result first.
		 */
		ArrayList<ExtJSONObject> objects = new ArrayList<ExtJSONObject>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			ActionLoadSpinnerData oAction = new ActionLoadSpinnerData(
					mFid);
			int result = oAction.doAction();
			if (result == 1) {
				objects = oAction.getSpinnerDatas();
			} else {
				objects.add(null);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The adapter is filled only on a result of 1; an entry without "value" is logged and
			// skipped.
			if (result == 1) {
				mSpinnerDatas = objects;
				Log.i("TAG", "List : " + mSpinnerDatas.toString());
				for (int i = 0; i < mSpinnerDatas.size(); i++) {
					try {
						String oDataStr = mSpinnerDatas.get(i).getString("value");
						mAdapter.add(oDataStr);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	protected class SpinnerItemClickListener implements
			AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			long label;
			try {
				// Uses the spinner position as an index into mSpinnerDatas; if the entry has no
				// "id", mLabel keeps its earlier value.
				label = mSpinnerDatas.get(position)
						.getLong("id");
				mLabel = label;
				Log.i("TAG", "ID : " + mLabel);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}
}
