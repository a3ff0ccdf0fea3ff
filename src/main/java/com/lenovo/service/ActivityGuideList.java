/*
 * Loads the list of guides in a background task and shows it in a grid through GuideAdapter.
 * Tapping an item first passes through Util.showDialogForTowButton. If that returns true,
 * ActivityGuideContent opens with the item's id and title, passed under the two PARAM keys. The
 * task stores its result in the shared list field, and the click listener later indexes into that
 * same list. Load errors are shown as a toast and close the screen, except a result equal to
 * "abort request".
 */
package com.lenovo.service;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lenovo.service.adapter.GuideAdapter;
import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelGuide;
import com.lenovo.service.view.CustomToast;

import java.util.List;

public class ActivityGuideList extends BaseActivity {
	/**
	 * ActivityGuideContent reads these two keys back from its intent extras, so the names must
	 * match on both sides.
	 */
	public static final String PARAM_GUIDE_ID = "guideId";
	public static final String PARAM_GUIDE_TITLE = "guideTitle";
	
	private ImageButton btnBack;
	private GridView gv_guide;
	private List<ModelGuide> list;
	private GuideAdapter adapter;
	protected Context activity;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Requested after super.onCreate but still before setContentView, which Android requires
		// for window features.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.guide_list);
		// Held as a Context so the anonymous click listener can load strings.
		activity = this;
		btnBack = (ImageButton) findViewById(R.guide_list.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		gv_guide = (GridView) findViewById(R.guide_list.gv);
		gv_guide.setOnItemClickListener(listener);
		
		setClearParameter(R.id.root_guide_list, null, gv_guide);
		
		new LoadingGuideListTask(this).execute();
		
	}
	/**
	 * position indexes the list field. Items only exist once the task has bound an adapter, and
	 * that happens only for a non-empty list.
	 */
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Navigation happens only when the helper returns true.
			if(Util.showDialogForTowButton(activity,
					activity.getString(R.string.dialog_no_network_title),
					activity.getString(R.string.dialog_no_network_content),
					activity.getString(R.string.dialog_no_network_agree),
					activity.getString(R.string.dialog_no_network_quit))){
				Intent intent = new Intent();
				intent.setClass(ActivityGuideList.this, ActivityGuideContent.class);
				Bundle data = new Bundle();
				data.putInt(PARAM_GUIDE_ID, list.get(position).getId());
				data.putString(PARAM_GUIDE_TITLE, list.get(position).getTitle());
				intent.putExtras(data);
				startActivity(intent);
			}
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		// On platforms below API level 5, a first, non-repeated back key press goes to
		// onBackPressed by hand. All other keys go to the default handling.
		if (event.getRepeatCount() == 0 && Build.VERSION.SDK_INT < 5 && keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			b = false;
		} else {
			b = super.onKeyDown(keyCode, event);
		}

		return b;
	}

	@Override
	public void onBackPressed() {
		finish();
	}
	
	private class LoadingGuideListTask extends AsyncTask<String, Void, String> {
		private IDataProvider provider = DataFactory.getInstance().getDataProvider();
		private Context context;
		
		public LoadingGuideListTask(Context context) {
			this.context = context;
			showProgressDialog(null, "正在加载使用指导列表...");
			// Cancelling the progress dialog aborts the provider request and closes the screen.
			getProgressDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					 provider.abortRequest();
					 finish();
				}
			});
			getProgressDialog().setCancelable(true);
			getProgressDialog().setCanceledOnTouchOutside(false);
			
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				 // The list is written from the background thread and read only in onPostExecute
				 // and later on the UI thread.
				 list = provider.getGuideList(ActivityGuideList.this);
			} catch (SocketNotConnectException se) {
				return "网络连接失败，请确认网络连接正常后重试！";
			} catch (Exception e) {
				// The exception message becomes the result text that onPostExecute shows.
				return e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// Dismissal sits in a try block so that a failure there does not stop the result
				// handling below.
				dismissProgressDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Skips all UI work if the activity is already closing, for example after the dialog
			// was cancelled.
			if (!ActivityGuideList.this.isFinishing()) {
				if (result != null) {
					// A result of exactly "abort request" is passed over without a toast. Any
					// other text is toasted and closes the screen.
					if (!result.equals("abort request")) {
						CustomToast.makeText(context, result, Toast.LENGTH_SHORT).show();
						finish();
					}
				} else {
					if (!ActivityGuideList.this.isFinishing()) {
						// A null or empty list shows a "no information" toast and closes the
						// screen instead of binding the grid.
						if (list != null && list.size() > 0) {
							adapter = new GuideAdapter(list,ActivityGuideList.this);
							gv_guide.setAdapter(adapter);
						} else {
							CustomToast.makeText(context, "暂无相关信息", Toast.LENGTH_SHORT).show();
							finish();
						}
					}
					// The tracking event is sent on every null result, including the empty-list
					// case.
					Util.SendTrack(context, "acc_list",null);
				}
			}
		}
	}
}
