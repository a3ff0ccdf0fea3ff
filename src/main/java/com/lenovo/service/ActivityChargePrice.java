/*
 * Top-up screen where the user picks an amount from a grid and enters a phone number. onCreate
 * binds the views and starts a task that fetches the price list from the data provider behind a
 * cancellable progress dialog. On success the grid is filled, the first entry is preselected with
 * its price shown, and the charge button is enabled. Grid taps move the selection and update the
 * price text. The charge button checks the number against a mobile-number pattern and shows a
 * toast when it is invalid.
 */
package com.lenovo.service;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.service.adapter.ChargePriceAdapter;
import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelChargePrice;
import com.lenovo.service.view.CustomToast;

import java.util.List;

public class ActivityChargePrice extends BaseActivity {
	private EditText et_phone_number;
	private Button btn_charge;
	private ImageButton btn_back;
	private GridView gv_charge_money;
	private TextView tv_charge_price;
	private ChargePriceAdapter adapter;

	/**
	 * Assigned on the worker thread in doInBackground and read on the UI thread in onPostExecute.
	 */
	private List<ModelChargePrice> priceList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge_input);
		initView();
		new LoadingChargePriceTask(this).execute();

		setClearParameter(R.id.root_charge_input,null,gv_charge_money);
		
	}

	private void initView() {
		et_phone_number = (EditText) findViewById(R.id.et_phone_number);
		btn_charge = (Button) findViewById(R.id.btn_charge);
		btn_back=(ImageButton)findViewById(R.id.charge_input_btn_back);
		tv_charge_price=(TextView)findViewById(R.id.tv_charge_price);
		gv_charge_money=(GridView)findViewById(R.id.gv_charge_money);
		
		btn_back.setOnClickListener(btn_Listener);
		btn_charge.setOnClickListener(btn_Listener);

		// A transparent selector hides the grid's default highlight; the selection is tracked
		// through setSelectedMoney and notifyDataSetChanged instead.
		gv_charge_money.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		gv_charge_money.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// adapter is non-null here because the grid only gets an adapter, and so items, in
				// onPostExecute.
				ModelChargePrice item=(ModelChargePrice) adapter.getItem(position);
				adapter.setSelectedMoney(item.getMoney());
				 tv_charge_price.setText(item.getPrice());
				adapter.notifyDataSetChanged();					
			}			
			
		});
		 

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getRepeatCount() == 0
				&& android.os.Build.VERSION.SDK_INT < 5) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				onBackPressed();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		finish();
	}
	
	

	private View.OnClickListener btn_Listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.charge_input_btn_back:
				finish();
				break;
			case R.id.btn_charge:
				String phoneNumber=et_phone_number.getText().toString().trim();
			if(!isMobileNO(phoneNumber)){
				Toast.makeText(ActivityChargePrice.this, "亲，这不是有效的手机号码，请重新输入！", Toast.LENGTH_SHORT).show();
		}
				break;
			}

		}
	};
	
	public boolean isMobileNO(String mobiles) {
	    // For example, "13812345678" matches, while "12812345678" fails at the second digit.
	    // matches() needs the whole string, so a twelfth digit also fails.
	    String telRegex = "[1][358]\\d{9}";// "[1]"代表第1位为数字1，"[358]"代表第二位可以为3、5、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。  
	    // Null or empty input returns false before the regex is tried.
	    if (TextUtils.isEmpty(mobiles))
	        return false;
	    else
	        return mobiles.matches(telRegex);
	}

	private class LoadingChargePriceTask extends
			AsyncTask<String, Void, String> {
		private Context context;
		private boolean isAborted;
		private IDataProvider provider = DataFactory.getInstance()
				.getDataProvider();

		public LoadingChargePriceTask(Context context) {
			this.context = context;
			// The progress dialog is shown in the constructor, which runs on the UI thread from
			// onCreate, before execute starts the background work.
			showProgressDialog(null,
					"正在加载，请稍等！");
			getProgressDialog().setCanceledOnTouchOutside(false);

			getProgressDialog().setCancelable(true);
			getProgressDialog().setOnCancelListener(
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							// Aborts the network request and records the cancel so that
							// onPostExecute shows no error toast.
							provider.abortRequest();
							isAborted = true;
						}
					});
			getProgressDialog().setCancelable(true);
		}

		protected String doInBackground(String... res) {
			// Stays as the default network message on SocketNotConnectException. Other exceptions
			// give their own message when they have one, and success gives null.
			String errCode = "网络连接失败，请确认网络连接正常后重试！";
			try {
				priceList = provider.getChargePriceList(ActivityChargePrice.this);
				errCode = null;
			} catch (SocketNotConnectException ex) {
				// keep the default network error message
			} catch (Exception ex) {
				if (ex.getMessage() != null)
					errCode = ex.getMessage();
			}

			return errCode;
		}

		@Override
		protected void onPostExecute(String err) {

			dismissProgressDialog();
			// Errors are shown only when the message is not "abort request" and the user did not
			// cancel the dialog.
			if (err != null) {
				if (!err.equals("abort request")) {
					if (!isAborted)
						CustomToast.makeText(context, err, Toast.LENGTH_SHORT)
								.show();
				}
			} else if(priceList!=null&&priceList.size()>0){
				 // The first entry's money is passed as the initial selection, matching the price
				 // shown just below.
				 adapter=new ChargePriceAdapter(priceList,priceList.get(0).getMoney(),ActivityChargePrice.this);
				 gv_charge_money.setAdapter(adapter);
				 tv_charge_price.setText(priceList.get(0).getPrice());
				 btn_charge.setEnabled(true);
			}
		}
	}
}
