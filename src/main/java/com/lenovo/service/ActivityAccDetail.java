/*
 * Shows one accessory's details. onCreate reads the id and the fields supplied by the list screen
 * from the launching Intent's extras, builds a WebView and starts LoadingAccDetailTask, whose
 * constructor opens a progress dialog. The task fetches the accessory through the shared data
 * provider on a background thread and assembles an HTML string in accDetail. onPostExecute then
 * either loads that HTML into the WebView or shows an error toast and finishes. A cancelled dialog
 * aborts the provider request and closes the screen, and the hotline button opens the dialer after
 * sending a tracking event.
 */
package com.lenovo.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.AbortRequestException;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelAccessory;
import com.mobclick.android.MobclickAgent;

/**
 * 选件详情
 * 
 */
public class ActivityAccDetail extends Activity {
	private ModelAccessory acc;
	private int id;
	private ImageButton btn_acc_back;
	private ImageButton btn_acc_call;
	private WebView webView;
	private String accDetail;
	private String accModel;
	private String accOnMarket;
	private String accPrice;
	private String accName;
	private TextView tv_acc_detail_name;
	private ProgressDialog progressDialog;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acc_detail);
		LinearLayout layout = (LinearLayout) findViewById(R.id.acc_detail_layout);
		// The WebView is created in code and appended to acc_detail_layout at full size rather
		// than inflated from the layout.
		webView = new WebView(this);
		// 设置缩放 默认false
		webView.getSettings().setBuiltInZoomControls(false);
		// 设置支持js脚本 默认false
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		layout.addView(webView);
		tv_acc_detail_name = (TextView) findViewById(R.id.acc_detail_name);
		btn_acc_call = (ImageButton) findViewById(R.id.btn_acc_call);
		btn_acc_back = (ImageButton) findViewById(R.id.acc_detail_btn_back);
		btn_acc_call.setOnClickListener(btn_Listener);
		btn_acc_back.setOnClickListener(btn_Listener);
		Bundle bundle = getIntent().getExtras();
		// Without extras no task is started, so the screen stays empty apart from the buttons.
		if (bundle != null) {
			// The keys come from ActivityAccList, which fills them from the tapped row; only id is
			// sent to the provider, while model, market status, price and name are shown as the
			// list supplied them.
			id = bundle.getInt(ActivityAccList.PARAM_ACC_ID);
			accModel = bundle.getString(ActivityAccList.PARAM_ACC_MODEL);
			accOnMarket = bundle.getString(ActivityAccList.PARAM_ACC_ON_MARKET);
			accPrice = bundle.getString(ActivityAccList.PARAM_ACC_PRICE);
			accName = bundle.getString(ActivityAccList.PARAM_ACC_NAME);
			tv_acc_detail_name.setText(accName);
			new LoadingAccDetailTask(this).execute();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private OnClickListener btn_Listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.acc_detail_btn_back:
				finish();
				break;
			case R.id.btn_acc_call:
				callHotline();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Escapes HTML special characters so list-supplied text cannot alter the page markup; null is
	 * returned unchanged instead of throwing.
	 */
	private static String htmlText(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	private void callHotline() {
		Util.SendTrack(getApplicationContext(), "acc_phone", accName);
		// ACTION_DIAL only pre-fills the dialer, so the user still confirms the call.
		Intent intent = new Intent("android.intent.action.DIAL", Uri
				.parse("tel:4001234567"));
		startActivity(intent);
	}

	/**
	 * The result is null on success or a message to show; the fetched data is written to the
	 * activity's acc and accDetail fields rather than returned.
	 */
	private class LoadingAccDetailTask extends AsyncTask<String, Void, String> {

		private Context context;

		private IDataProvider provider = DataFactory.getInstance()
				.getDataProvider();

		public LoadingAccDetailTask(Context context) {
			super();
			this.context = context;
			progressDialog = ProgressDialog
					.show(
							ActivityAccDetail.this,
							null,
							ActivityAccDetail.this.getResources().getString(
									R.string.acc_detail_loading_msg), true);

			// On cancel the in-flight provider request is aborted and the activity finishes, so
			// onPostExecute must not show an error for that case.
			progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {
							provider.abortRequest();
							finish();
						}

					});
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// If the provider returns null, accDetail is not rebuilt and the task still
				// reports success with null.
				acc = provider.getAccInfo(ActivityAccDetail.this, id);
				if (acc != null) {
					accDetail = "";
					// Only the image test trims, so a whitespace-only image is skipped, while the
					// later fields compare with "" untrimmed and would still print a row for
					// whitespace.
					if (acc.getBigImage() != null
							&& !acc.getBigImage().trim().equals("")) {
						accDetail = accDetail
								+ "<div align='center' width='460px'><img width='300px' height='300px' src='"
								+ htmlText(acc.getBigImage()) + "'/></div><br>";
					}
					// The &nbsp; runs pad two-character labels to line up with the four-character
					// labels below.
					accDetail += "型&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;号："
							+ htmlText(accModel) + "<br>";
					accDetail += "上市情况：" + htmlText(accOnMarket) + "<br>";
					accDetail += "价&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;格："
							+ htmlText(accPrice) + "<br><br>";
					// Each optional section is appended only when non-null and non-empty, in this
					// fixed order, and each ends with a blank line.
					if (acc.getBrand() != null && !acc.getBrand().equals("")) {
						accDetail += "品&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;牌："
								+ acc.getBrand() + "<br><br>";
					}
					if (acc.getManufacturer() != null
							&& !acc.getManufacturer().equals("")) {
						accDetail += "生产厂商：" + acc.getManufacturer() + "<br><br>";
					}
					if (acc.getStyle() != null && !acc.getStyle().equals("")) {
						accDetail += "款&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;式："
								+ acc.getStyle() + "<br><br>";
					}
					if (acc.getMaterial() != null && !acc.getMaterial().equals("")) {
						accDetail += "材质构成：" + acc.getMaterial() + "<br><br>";
					}
					if (acc.getParam() != null && !acc.getParam().equals("") ) {
						accDetail += "参&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;数："
								+ acc.getParam() + "<br><br>";
					}
					if (acc.getDescription() != null
							&& !acc.getDescription().equals("") ) {
						accDetail += "功能描述：" + acc.getDescription()
								+ "<br><br>";
					}
					if (acc.getTargetCustomer() != null
							&& !acc.getTargetCustomer().equals("") ) {
						accDetail += "目标客户群：" + acc.getTargetCustomer()
								+ "<br><br>";
					}
					if (acc.getAdvantage() != null
							&& !acc.getAdvantage().equals("") ) {
						accDetail += "优&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;势："
								+ acc.getAdvantage() + "<br><br>";
					}
					if (acc.getMaintain() != null && !acc.getMaintain().equals("") ) {
						accDetail += "保&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; 养："
								+ acc.getMaintain() + "<br><br>";
					}
					Log.e("acc detail", accDetail);
				}
				return null;
			} catch (SocketNotConnectException e) {
				// A socket failure becomes a fixed message asking the user to check the network
				// and retry.
				return "网络连接失败，请确认网络连接正常后重试！";
			} catch (AbortRequestException e) {
				// The abort message is passed through so onPostExecute can recognise "abort
				// request" and stay silent.
				return e.getMessage();
			}
		}

		@Override
		protected void onPostExecute(String err) {

			if (err != null) {
				// An "abort request" result comes from the cancel path, where onCancel has already
				// called finish(), so no toast is shown.
				if (!err.equals("abort request")) {
					Toast.makeText(context, err, Toast.LENGTH_LONG).show();
					progressDialog.dismiss();
					finish();
				}
			} else {

				webView.loadDataWithBaseURL("fake://", accDetail, "text/html",
						"utf-8", "about:blank");
				Util
						.SendTrack(context, "acc_detail", accName);
			}

			// Skipped when finishing, which covers the error branch above, where the dialog has
			// already been dismissed.
			if (!isFinishing()) {
				progressDialog.dismiss();
			}

		}
	}
}
