/*
 * A simpler variant of the back-camera check: onCreate opens camera 0, fixes the preview rotation
 * at 90 degrees, and sends the one-key start report. The preview is bound and started in
 * surfaceChanged, and surfaceCreated reopens the camera if it was released. The user answers yes
 * or no. One-key mode returns the answer as the activity result and finishes; otherwise the answer
 * is tracked and shown in a dialog. An open failure shows a toast, returns not-finished and
 * finishes.
 */
package com.lenovo.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.lenovo.service.data.Constants;
import com.lenovo.service.data.Util;
import com.lenovo.service.view.CustomToast;

public class ActivityBackCameraTestFor2005 extends Activity implements
		SurfaceHolder.Callback {
	private static final String TEST_NAME = "后置摄像头检测";
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private Camera myCamera;
	private Button btn_yes, btn_no;
	/**
	 * Read from the "onKeyTest" extra. When true, the buttons return a result directly and back is
	 * blocked.
	 */
	private boolean isOneKeyTest;
	/**
	 * Comes from the "flag" int extra and defaults to 0. Only 2 triggers the server reports.
	 */
	private int flag;
	/**
	 * Filled in by showResult before saveRecord sends it.
	 */
	private String testResult;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hardware_test_main_camera);
		Bundle bundle = this.getIntent().getExtras();
		flag = getIntent().getIntExtra("flag", 0);
		if (bundle != null) {
			isOneKeyTest = bundle.getBoolean("onKeyTest", false);
		} else {
			isOneKeyTest = false;
		}

		btn_yes = (Button) findViewById(R.id.btn_main_camera_yes);
		btn_no = (Button) findViewById(R.id.btn_main_camera_no);

		btn_yes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isOneKeyTest) {
					if (flag == 2) {
						Util.sendFlag3ByServer(2, 5, 1, 1);
					}
					setResult(true);
					finish();
				} else {
					showResult(true);
				}
			}
		});

		btn_no.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (isOneKeyTest) {
					setResult(false);
					if (flag == 2) {
						Util.sendFlag3ByServer(2, 5, 0, 0);
					}
					finish();
				} else {
					showResult(false);
				}
			}
		});
		surfaceView = (SurfaceView) findViewById(R.id.sv_main_camera);
		// The callback is registered before the camera is opened, so surfaceChanged finds myCamera
		// already set when the surface appears.
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// The surface takes its size from the view's layout rather than a fixed buffer size.
		surfaceHolder.setSizeFromLayout();
		try {
			if (Build.VERSION.SDK_INT < 5) {
				myCamera = Camera.open();
			} else {
				myCamera = Camera.open(0);
			}
			// The rotation is a fixed 90 degrees, which is a portrait preview that ignores the
			// actual display rotation.
			myCamera.setDisplayOrientation(90);
			Camera.Parameters myParameters = myCamera.getParameters();
			myParameters.setPictureFormat(ImageFormat.JPEG);
			
			
			myParameters.setPreviewSize(480, 600);
			// Reached only if opening succeeded, so the start report is skipped on failure.
			if (flag == 2 && isOneKeyTest) {
				Util.sendFlag3ByServer(2, 5, 2, 1);
			}
		} catch (RuntimeException e) {
			CustomToast.makeText(this, "无法打开摄像头，请检查是否屏蔽了摄像头权限。",
					Toast.LENGTH_SHORT).show();
			setResult(Constants.HARDWARE_TEST_NOT_FINISH);
			finish();
		}
	}

	/**
	 * Codes 1 and 2; a camera that failed to open returns 3 from openCamera.
	 */
	private void setResult(boolean isOK) {
		// There is no not-finished branch here: true maps to HARDWARE_TEST_PASS and false to
		// HARDWARE_TEST_FAIL.
		Intent it = new Intent();
		it.putExtra("testResult", isOK);
		if (isOK) {
			setResult(Constants.HARDWARE_TEST_PASS, it);
		} else {
			setResult(Constants.HARDWARE_TEST_FAIL, it);
		}
	}

	public void saveRecord() {
		Util.SendTrack(this, "main_camera_test", testResult);
	}

	/**
	 * Binds and starts the preview on every surface change, using the holder stored in onCreate.
	 * Any failure, including a null camera, is caught and only logged.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		try {
			myCamera.setPreviewDisplay(surfaceHolder);
			myCamera.startPreview();
		} catch (Exception e) {
			Log.d("camera test",
					"Error starting camera preview: " + e.getMessage());
		}
	}

	/**
	 * Reopens camera 0 only if surfaceDestroyed released it. The preview itself is started by the
	 * surfaceChanged call that follows creation.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		if (myCamera == null) {
			try {
				if (Build.VERSION.SDK_INT < 5) {
					myCamera = Camera.open();
				} else {
					myCamera = Camera.open(0);
				}
				myCamera.setDisplayOrientation(90);
			} catch (RuntimeException e) {
				Log.d("camera test", "Error opening camera: " + e.getMessage());
			}
		}
	}

	/**
	 * This is the only place this activity releases the camera.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (myCamera != null) {
			myCamera.stopPreview();
			myCamera.release();
			myCamera = null;
		}
	}

	/**
	 * Records the answer, then shows a two-button dialog. Confirm finishes the activity. The
	 * retest listener does nothing and leaves the activity open.
	 */
	private void showResult(boolean isOK) {
		String result = "您的后置摄像头没有问题！";
		testResult = "正常";
		if (!isOK) {
			result = "您的后置摄像头有问题，请至维修站进一步检测维修！";
			testResult = "有问题";
		}
		saveRecord();
		Util.getDialogByApiLevel(this).setTitle("后置摄像头检测").setMessage(result)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setNegativeButton("再测一次", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getRepeatCount() == 0) {
			if (Build.VERSION.SDK_INT < 5) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					onBackPressed();
					return false;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		if (isOneKeyTest) {
			CustomToast.makeText(this, "请点击界面下方按钮选择检测结果", Toast.LENGTH_SHORT)
					.show();
		} else {
			finish();
		}
	}
}
