/*
 * Shows a grid of accessory categories as one tab beside the hot list, channel and article
 * screens. onCreate wires the menu buttons, starts LoadingAccTypeListTask, and feeds grid touches
 * to a GestureDetector whose onFling sends a rightward swipe to ActivityAccHot. The task shows a
 * cancellable progress dialog and loads the category list off the UI thread into the shared list
 * field. It then binds the list to an AccTypeAdapter or shows a toast and finishes. Switching to
 * the hot tab, by button or swipe, finishes this screen first.
 */
package com.lenovo.service;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lenovo.service.adapter.AccTypeAdapter;
import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelAccType;
import com.lenovo.service.view.CustomToast;

import java.util.List;

public class ActivityAccType extends BaseActivity implements View.OnTouchListener,
		GestureDetector.OnGestureListener {
	private AccTypeAdapter adapter;
	private GridView gv_type;
	private List<ModelAccType> list;
	private Button menu_acc_hot;
	private Button menu_acc_type;
	private Button menu_acc_channel;
	private Button menu_acc_article;
	private ImageButton btnBack;

	private GestureDetector gestureDetector;

	private int minHorizontalDistance = 50;
	/**
	 * Any nonzero horizontal fling speed passes the check in onFling.
	 */
	private int minVelocity = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView. The progress feature is asked
		// for after super.onCreate.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.acc_type);
		btnBack = ((ImageButton) findViewById(R.acc_type.btn_back));
		menu_acc_channel = (Button) findViewById(R.acc_type.menu_acc_channel);
		menu_acc_article = (Button) findViewById(R.acc_type.menu_acc_article);
		menu_acc_hot = (Button) findViewById(R.acc_type.menu_acc_hot);
		menu_acc_type = (Button) findViewById(R.acc_type.menu_acc_type);
		// This screen's own tab button is disabled, so only the other tabs respond.
		menu_acc_type.setEnabled(false);
		menu_acc_hot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The hot tab opens only when a network is available. It finishes this screen
				// first, so the two tabs replace each other instead of stacking.
				if (Util.CheckNetwork(ActivityAccType.this)) {
					finish();
					Intent intent = new Intent();
					intent.setClass(ActivityAccType.this, ActivityAccHot.class);
					startActivity(intent);
				}
			}
		});
		menu_acc_channel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The channel screen opens without a network check and stacks on top of this one,
				// so Back returns here.
				Intent intent = new Intent(ActivityAccType.this,
						ActivityAccChannel.class);
				startActivity(intent);
			}
		});
		menu_acc_article.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Util.CheckNetwork(ActivityAccType.this)) {
					Intent intent = new Intent(ActivityAccType.this,
							ActivityAccArticleList.class);
					startActivity(intent);
				}
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		gv_type = (GridView) findViewById(R.acc_type.gv_type);
		gv_type.setScrollingCacheEnabled(false);
		setClearParameter(R.id.root_acc_type, null, gv_type);
		// Created on the UI thread so the constructor can show the progress dialog before the
		// background load starts.
		new LoadingAccTypeListTask(ActivityAccType.this).execute();

		// 设置手势滑动监听
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The horizontal drag distance in pixels that onFling requires.
		// For example, a 720-pixel-wide screen gives 180.
		minHorizontalDistance = dm.widthPixels / 4;
		gestureDetector = new GestureDetector(this);
		gv_type.setOnTouchListener(this);
		gv_type.setLongClickable(true);
	}

	private class LoadingAccTypeListTask extends
			AsyncTask<String, Void, String> {

		private IDataProvider provider = DataFactory.getInstance()
				.getDataProvider();
		private Context context;

		public LoadingAccTypeListTask(Context context) {
			this.context = context;
			showProgressDialog(null, "正在加载配件分类...");
			// Cancelling the dialog aborts the provider request and finishes the screen.
			getProgressDialog().setOnCancelListener(
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							provider.abortRequest();
							finish();
						}
					});
		}

		@Override
		protected String doInBackground(String... params) {
			// This text is returned when the socket is not connected. Other exceptions supply
			// their own message when they have one, and success clears it to null.
			String err = "网络连接失败，请确认网络连接正常后重试！";
			try {
				// The list field is filled on the worker thread and read in onPostExecute, which
				// AsyncTask runs on the UI thread after this method returns.
				list = provider.getAccTypeList(ActivityAccType.this);
				err = null;
			} catch (SocketNotConnectException e) {

			} catch (Exception e) {

				if (e.getMessage() != null) {
					err = e.getMessage();
				}
			}
			return err;
		}

		@Override
		protected void onPostExecute(String err) {
			try {
				dismissProgressDialog();
			} catch (Exception e) {

				e.printStackTrace();
			}
			if (err != null) {
				// Exactly "abort request" returns without a toast or finish. Any other error text
				// is shown and closes the screen.
				if (err.equals("abort request")) {
					return;
				} else {
					CustomToast.makeText(context, err, Toast.LENGTH_SHORT)
							.show();
					finish();
				}
			} else {
				// A null or empty list closes the screen with the no-accessory message. The
				// tracking call below runs whenever no error occurred.
				if (list != null && list.size() > 0) {
					adapter = new AccTypeAdapter(list, ActivityAccType.this);
					gv_type.setAdapter(adapter);

				} else {
					CustomToast
							.makeText(context, getString(R.string.no_acc_msg),
									Toast.LENGTH_SHORT).show();
					finish();
				}

				// 记录埋点事件
				Util.SendTrack(context, "acc_list", null);

			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isFinish = false;
		// Below API level 5 (ECLAIR), Back is handled here on its first key-down only. Newer
		// levels let the default handling call onBackPressed.
		if (event.getRepeatCount() == 0
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
			// 旧版系统上手动处理返回键
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				onBackPressed();
				isFinish = true;
			}
		}
		// When Back was handled here, this returns false without calling super.
		return isFinish ? false : super.onKeyDown(keyCode, event);

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// 点击down动作
		return false;
	}

	/**
	 * This fires on a rightward drag longer than minHorizontalDistance pixels. Vertical drift is not
	 * checked. Returning false lets the grid still see the gesture.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// 抛掷动作
		try {
			// 右滑效果
			if ((e2.getX() - e1.getX()) > minHorizontalDistance
					&& Math.abs(velocityX) > minVelocity) {
				// Example: on a 720-pixel screen the threshold is 180, so a drag from x=100 to
				// x=300 (200 pixels) at any nonzero speed finishes this screen and opens the hot
				// list.
				finish();
				Intent intent = new Intent();
				intent.setClass(this, ActivityAccHot.class);
				startActivity(intent);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// 长按动作
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// 滑屏动作
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		// 预点动作
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// 点击动作（单击）
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 调用成员变量gestureDetector解析手势操作事件
		return gestureDetector.onTouchEvent(event);
	}
}
