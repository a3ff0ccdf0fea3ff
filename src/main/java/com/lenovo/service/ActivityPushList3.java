/*
 * Shows a list of benefit-card push messages. onCreate records a read flag for the launching push
 * id, sets up an animated loading indicator and a tap-to-retry failure panel, then starts
 * LoadingPushListTask, which fetches a ModelLeFenBenefitPush into the shared push field.
 * onPostExecute shows the list through AdapterPushList3 when the first card has content. It shows
 * the retry panel when the data is missing or empty, and on error it shows a toast and finishes.
 * Back navigation stores the current maximum id and returns RESULT_OK only when cards were loaded.
 */
package com.lenovo.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.service.adapter.AdapterPushList3;
import com.lenovo.service.data.Constants;
import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelLFBenefitCard;
import com.lenovo.service.model.ModelLeFenBenefitPush;
import com.lenovo.service.view.CustomToast;
import com.lenovo.service.view.GifView;

import java.util.List;

@SuppressLint("NewApi")
public class ActivityPushList3 extends BaseActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_list3);
		activity = this;
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(Constants.NOTIFICATION_ID_NEW_PUSH);
		Intent intent=getIntent();
		// Defaults to 0 when the launching intent carries no id, in which case the preference key
		// becomes is_push_msg_read_0.
		int getID=intent.getIntExtra(PARAM_PUSH_ID, 0);
		boolean isread=intent.getBooleanExtra("is_push_msg_read_"+getID, false);
		// The flag is copied into default preferences only when the intent says true; a false or
		// missing extra leaves any stored value as it is.
		if(isread){
		     PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_push_msg_read_"+getID, true).commit();
		}
		btnBack=(ImageButton) this.findViewById(R.id.push_list_btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		image_gif_loading= (ImageView) findViewById(R.id.fragment_use_loading_img);
		linear_gif_loading= (LinearLayout) findViewById(R.id.fragment_use_loading_ll);
		gv_loading=new GifView(activity);
		// The loading animation gets its gif from Util.getGifImageLoadingRandom, so it may differ
		// between launches.
		gv_loading.setGifImage(Util.getGifImageLoadingRandom());	
		gv_loading.setAsBackground(image_gif_loading);
		linear_gif_loading.setVisibility(View.VISIBLE);
		
		textView= (TextView) findViewById(R.id.fragment_policy_textcenter);
		// Wraps the refresh string in <u> tags so that Html.fromHtml renders it underlined, making
		// the retry prompt look like a link.
		textView.setText(Html.fromHtml("<u>" +this.getString(R.string.refresh)+ "</u>"));
		image_gif=(ImageView) findViewById(R.id.fragment_use_failed_img);
		linear_gif= (LinearLayout) findViewById(R.id.fragment_use_failed_ll);
		gv_failed=new GifView(activity);
		
		gv_failed.setAsBackground(image_gif);
		// Retry swaps the failure panel for the loading indicator and starts a new task. An
		// AsyncTask instance can be executed only once, so each tap creates a fresh one.
		linear_gif.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {			
				linear_gif_loading.setVisibility(View.VISIBLE);
				linear_gif.setVisibility(View.GONE);
				new LoadingPushListTask(activity).execute();			
			}
		});
		
		
		lv_push =(ListView) this.findViewById(R.id.push_list_view);
		// The list stays hidden until a load returns cards that can be shown; onPostExecute then
		// makes it visible.
		lv_push.setVisibility(View.GONE);
		lv_push.setOnItemClickListener(listener);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		setClearParameter(R.id.root_push_list, lv_push, null);
		
		new LoadingPushListTask(this).execute();
	}
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View arg1, int index, long arg3) {	
          // Tapping a row only shows the two-button dialog; its return value is not used and no
          // detail screen is opened from here.
          Util.showDialogForTowButton(activity, activity.getString(R.string.dialog_no_network_title), activity.getString(R.string.dialog_no_network_content), activity.getString(R.string.dialog_no_network_agree), activity.getString(R.string.dialog_no_network_quit ));			
		}
	};
	private class LoadingPushListTask extends AsyncTask<String, Void, String> {
		private Activity context;
		private IDataProvider provider = DataFactory.getInstance().getDataProvider();

		public LoadingPushListTask(Activity context) {
			this.context = context;
			// Runs on the UI thread because the task is constructed there, so the loading
			// indicator is visible before doInBackground starts.
			linear_gif_loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			// Same result convention as a plain load: this message survives only a
			// SocketNotConnectException, other exceptions return their own message, and success
			// returns null.
			String result = "网络连接失败，请确认网络连接正常后重试！";
			try {
				push = provider.getPushListV3(ActivityPushList3.this);
				result = null;
			} catch (SocketNotConnectException e) {
				
			} catch (Exception e) {
				result = e.getMessage();
			}
			return result;
		}
		protected void onPostExecute(String result) {
			// Hides the loading indicator on every outcome, before the finishing check.
			linear_gif_loading.setVisibility(View.GONE);
			if(!isFinishing()){
				if (result != null) {
					// Any error message other than "abort request" is shown as a toast and closes
					// the screen; "abort request" gives neither.
					if(!result.equals("abort request")){
						CustomToast.makeText(context, result, Toast.LENGTH_SHORT).show();
						finish();
					}			
				} else {
					if(push==null){
						linear_gif.setVisibility(View.VISIBLE);
					}else{
						// Only the first card's content is checked. If the first card has content,
						// the whole list is shown even when later cards lack it. A null or empty
						// list, or a first card without content, shows the retry panel instead.
						if(push.getCardList()==null||push.getCardList().size() ==0||push.getCardList().get(0).getContent()==null){
							linear_gif.setVisibility(View.VISIBLE);	
						}else{
							lv_push.setVisibility(View.VISIBLE);
							adapter = new AdapterPushList3(push, context);
							lv_push.setAdapter(adapter);		
						}
					}
				}
			}
		}
	}
	@Override
	public void onBackPressed() {
		// Saves getCurrentMaxId under my_message_read_id only when at least one card was loaded,
		// so a failed or empty load leaves the stored id untouched.
		if(push!=null&&push.getCardList()!=null&&push.getCardList().size()>0){
			prefs.edit().putString("my_message_read_id", String.valueOf(push.getCurrentMaxId())).commit();
		}
		finish();
		// The same condition gates setResult(RESULT_OK); otherwise the caller receives the default
		// result.
		if(push!=null&&push.getCardList()!=null&&push.getCardList().size()>0){
			setResult(RESULT_OK);
		}
	
	}
	
	/**
	 * Written in doInBackground and read on the UI thread in onPostExecute and onBackPressed; it
	 * is null until a load returns.
	 */
	private ModelLeFenBenefitPush push;
	private ActivityPushList3 activity;
	private SharedPreferences prefs;
	private ListView lv_push;
	private LinearLayout loadingLayout;
	private AdapterPushList3 adapter;
	
	private ImageView image_gif;
	private LinearLayout linear_gif;
	private GifView gv_failed;
	private TextView textView;
	private GifView gv_loading;
	private ImageView image_gif_loading;
	private LinearLayout linear_gif_loading;
	private List<ModelLFBenefitCard> cardList;
	private boolean isLoading;
	private ImageButton btnBack;

	private static final int LOAD_MORE_ANNOUNCE = 1;
	private static final int SHOW_ERR_MSG = 2;   
	public final static String PARAM_PUSH_ID="id";
	public final static String PARAM_PUSH_TIME="time";
	public final static String PARAM_PUSH_TITLE="title";
	public final static String PARAM_PUSH_TYPE="type";
    private String type;



}
