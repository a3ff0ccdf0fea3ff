/*
 * Shows the picture content of one guide. It reads a guide id and title from the launching intent,
 * shows the title, and then runs a background task that fetches the guide's pictures from the data
 * provider. On success the pictures go to a slide pager; on a known failure an alert is shown and
 * the screen closes. The task writes its result into the activity's picList field and reads the
 * activity's id field. The task's constructor opens the progress dialog, and onPostExecute closes
 * it.
 */
package com.lenovo.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.guide.SlidePicManager;
import com.lenovo.service.model.ModelGuidePic;

import java.util.List;

public class ActivityGuideContent extends BaseActivity {
	
	private int id;
	private String title;
	private ImageButton btnBack;
	private TextView tv_title;
	private TextView tv_title2;
	private List<ModelGuidePic> picList;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_content32);
		
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		tv_title = (TextView) findViewById(R.guide_content.tv_title);
		tv_title2 = (TextView) findViewById(R.id.tv_title2);
		
		setClearParameter(R.id.root_guide_content, null, null);
		
		Bundle data = getIntent().getExtras();
		// Without extras, no task runs, so the screen shows only its fixed views.
		if(data != null){
			id = data.getInt(ActivityGuideList.PARAM_GUIDE_ID);
			title = data.getString(ActivityGuideList.PARAM_GUIDE_TITLE);
			tv_title.setText("使用指导");
			tv_title2.setText(title);
			new LoadingGuideContentTask(this).execute();
		}
	}
	
	private class LoadingGuideContentTask extends AsyncTask<String, Void, String> {
		private IDataProvider provider = DataFactory.getInstance().getDataProvider();
		private String title = "";
		private Context context;
		private long showAlertTime;
		
		public LoadingGuideContentTask(Context context) {
			this.context = context;
			// The constructor runs on the thread that creates the task, so the dialog is up before
			// execute() is called, and the start time is taken at that moment.
			showProgressDialog(null, "正在加载使用指导内容，请稍候！");
			showAlertTime = System.currentTimeMillis();
			getProgressDialog().setCancelable(true);
			getProgressDialog().setCanceledOnTouchOutside(false);
			getProgressDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					 // Cancelling the dialog aborts the request in flight and closes the screen.
					 provider.abortRequest();
					 finish();
				}
			});
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				picList = provider.getGuideContent(context,id);
				if(picList== null){
					// A null list is reported with this fixed text, and onPostExecute matches it
					// exactly.
					return "暂无相关内容！";
				}
			} catch (SocketNotConnectException se) {
				return "网络连接失败，请确认网络连接正常后重试！";
			} catch (Exception e) {
				// The exception's message is used when it has one; otherwise its toString() is
				// used.
				return e.getMessage() != null ? e.getMessage() : e.toString();
			}
			// A null result means success, and picList then holds the pictures.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			long cost = System.currentTimeMillis() - showAlertTime;
			// If the result came back within 2000 ms of the dialog appearing, the dialog stays up
			// 500 ms longer. For example, a cost of 800 ms leads to the sleep, while a cost of
			// 2500 ms does not.
			if (cost < 2000L) {
				try {
					Thread.sleep(500L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (result!= null) {
				// Only the empty-content text and texts containing the network-failure phrase
				// raise the alert; other error texts just dismiss the dialog.
				if (result.equals("暂无相关内容！") || result.contains("网络连接失败")) {
					new AlertDialog.Builder(context)
					.setTitle("提示")
					.setMessage(result)
					.setPositiveButton(
							"确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							}).show();
				} 
			}else {
				
				// Success path: the pager view gets the loaded picture list.
				SlidePicManager slider = new SlidePicManager(ActivityGuideContent.this,R.guide_content.vp_guide);
				slider.init(picList);
			}
			dismissProgressDialog();
			
		}
	}
}
