/*
 * Shows a grid of popular accessories and lets a left swipe switch to the accessory type screen.
 * onCreate wires the back button, starts LoadingAccHotListTask, and sends grid touches to a
 * GestureDetector that calls back into this class. The task shows a cancellable progress dialog
 * and fetches the list off the UI thread into the shared list field. It then either binds the list
 * to an AccHotAdapter or shows a toast and closes the screen.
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

import com.lenovo.service.adapter.AccHotAdapter;
import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelAccHot;
import com.lenovo.service.view.CustomToast;

import java.util.List;

public class ActivityAccHot extends BaseActivity implements View.OnTouchListener,
		GestureDetector.OnGestureListener {
	private AccHotAdapter adapter;
	private GridView gv_hot;
	private List<ModelAccHot> list;
	private Button menu_acc_hot;
	private Button menu_acc_type;
	private Button menu_acc_channel;
	private Button menu_acc_article;
	private ImageButton btnBack;
	private GestureDetector gestureDetector;

	private int maxVerticalDistance = 100;
	private int minHorizontalDistance = 50;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// FEATURE_NO_TITLE is requested before super.onCreate and FEATURE_INDETERMINATE_PROGRESS
		// after it. Both must come before setContentView, because Android rejects window feature
		// requests once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.acc_hot);
		btnBack = ((ImageButton) findViewById(R.acc_hot.btn_back));
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				finish();
			}
		});
		gv_hot = (GridView) findViewById(R.acc_hot.gv_hot);
		gv_hot.setScrollingCacheEnabled(false);
		setClearParameter(R.id.root_acc_hot, null, gv_hot);
		// The task is created here on the UI thread, so its constructor can show the progress
		// dialog before execute starts the background fetch.
		new LoadingAccHotListTask(ActivityAccHot.this).execute();

		// 设置手势滑动监听
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The horizontal drag distance in pixels that onFling requires.
		// For example, a 480-pixel-wide screen gives 120.
		minHorizontalDistance = dm.widthPixels / 4;
		// The detector reports gestures to this activity's OnGestureListener methods. Only onFling
		// acts; the others return false or do nothing.
		gestureDetector = new GestureDetector(this);
		gv_hot.setOnTouchListener(this);
		gv_hot.setLongClickable(true);
	}

	/**
	 * Cancelling the dialog aborts the provider request and calls finish, so onPostExecute then
	 * returns early through its isFinishing check.
	 */
	private class LoadingAccHotListTask extends
			AsyncTask<String, Void, String> {

		private IDataProvider provider = DataFactory.getInstance()
				.getDataProvider();
		private Context context;

		public LoadingAccHotListTask(Context context) {
			this.context = context;
			showProgressDialog(null, "正在加载服务商城...");
			getProgressDialog().setOnCancelListener(
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							provider.abortRequest();
							finish();
						}
					});
			// The Back key cancels the dialog and so runs the cancel listener, but touches outside
			// the dialog are ignored.
			getProgressDialog().setCancelable(true);
			getProgressDialog().setCanceledOnTouchOutside(false);
		}

		@Override
		protected String doInBackground(String... params) {
			// This text is returned when the socket is not connected. Any other exception replaces
			// it with that exception's message when it has one, and success clears it to null.
			String err = "网络连接失败，请确认网络连接正常后重试！";
			try {
				// The list field is written here on the worker thread and read in onPostExecute,
				// which AsyncTask runs on the UI thread after this method returns.
				list = provider.getAccHotList(ActivityAccHot.this);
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
			if (isFinishing()) {
				return;
			}
			if (err != null) {
				// An error text of exactly "abort request" ends quietly, with no toast and no
				// finish. Any other text is shown and closes the screen.
				if (err.equals("abort request")) {
					return;
				} else {
					CustomToast.makeText(context, err, Toast.LENGTH_SHORT)
							.show();
					finish();
				}
			} else {
				// A null or empty list counts as no data and closes the screen. The tracking call
				// below still runs in both cases, as long as no error occurred.
				if (list != null && list.size() > 0) {
					adapter = new AccHotAdapter(list, ActivityAccHot.this);
					gv_hot.setAdapter(adapter);
				} else {
					CustomToast
							.makeText(context, getString(R.string.no_acc_msg),
									Toast.LENGTH_SHORT).show();
					finish();
				}

				// 记录埋点事件
				Util.SendTrack(context, "acc_hot", null);

			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isFinish = false;
		// Only the first key-down of a press counts, and only below API level 5 (ECLAIR). On newer
		// levels the default handling calls onBackPressed itself.
		if (event.getRepeatCount() == 0
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
			// 旧版系统上手动处理返回键
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				onBackPressed();
				isFinish = true;
			}
		}
		// When Back was handled here, this returns false without calling super. Every other key
		// goes to the default handling.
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
	 * This fires on a leftward drag longer than minHorizontalDistance pixels that drifts less than
	 * maxVerticalDistance (100) pixels vertically. Fling speed is not checked.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// 抛掷动作
		try {
			// 左滑效果
			if ((e1.getX() - e2.getX()) > minHorizontalDistance
					&& Math.abs(e1.getY() - e2.getY()) < maxVerticalDistance) {
				// finish runs before startActivity, so the type screen replaces this one instead
				// of stacking on top of it.
				finish();
				Intent intent = new Intent();
				intent.setClass(this, ActivityAccType.class);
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

		// The detector's result is returned as is. Because onDown returns false, a press is not
		// consumed, and the grid still scrolls and handles clicks itself.
		return gestureDetector.onTouchEvent(event);
	}

}
