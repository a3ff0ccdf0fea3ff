/*
 * Runs a manual back-camera check: when the preview surface is created, the code opens the first
 * back-facing camera, turns the preview to match the display rotation, chooses the widest
 * supported preview size, and the user then presses yes or no. In one-key test mode the answer
 * becomes the activity result and the activity finishes. Otherwise the answer is tracked and shown
 * in a dialog. The open camera is kept in myCamera and released on pause, on destroy and when the
 * surface is destroyed. onResume attaches the surface callback again and reopens the camera itself
 * when the surface is still valid.
 */
package com.lenovo.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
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
import com.lenovo.service.view.DialogForTowButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ActivityBackCameraTest extends BaseActivity implements
		SurfaceHolder.Callback {
	private static final String TEST_NAME = "后置摄像头检测";
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private Camera myCamera;
	private Button btn_yes, btn_no;
	/**
	 * Read from the "onKeyTest" extra and false when there are no extras. When true, the buttons
	 * return an activity result instead of showing a dialog, back is blocked, and onPause does not
	 * finish the activity.
	 */
	private boolean isOneKeyTest;
	/**
	 * Comes from the "flag" int extra and defaults to 0. Only the value 2 triggers the server
	 * reports.
	 */
	private int flag;
	/**
	 * Set by showResult just before saveRecord sends it, so it stays null until the user answers
	 * in normal mode.
	 */
	private String testResult;
	/**
	 * Set only when opening the camera throws in one-key mode. Once it is set, setResult reports
	 * HARDWARE_TEST_NOT_FINISH whatever answer is given.
	 */
	private boolean isFail;
	private Activity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hardware_test_camera);
		// Kept so the anonymous listeners and the dialog can reach the activity.
		activity = this;
		initView();
	}

	/**
	 * Reads the extras and wires both buttons. It runs from onCreate and again from each onResume,
	 * which re-reads the same extras and replaces the listeners.
	 */
	private void initView() {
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
					// The result is set and the camera released before finish, so the caller gets
					// the result and the camera is free for the next screen.
					setResult(true);
					closeCamera();
					if (flag == 2) {
						Util.sendFlag3ByServer(2, 5, 1, 1);
					}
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
					closeCamera();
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
		setClearParameter(R.id.root_hardware_test_main_camera, null, null);
	}
	/**
	 * Picks the result code. isFail wins over the answer: for example, isFail true with isOK true
	 * still gives HARDWARE_TEST_NOT_FINISH. The boolean also goes into the Intent as "testResult".
	 */
	private void setResult(boolean isOK) {
		Intent it = new Intent();
		it.putExtra("testResult", isOK);
		if (isFail) {
			setResult(Constants.HARDWARE_TEST_NOT_FINISH, it);
		} else {
			if (isOK) {
				setResult(Constants.HARDWARE_TEST_PASS, it);
			} else {
				setResult(Constants.HARDWARE_TEST_FAIL, it);
			}
		}
	}

	/**
	 * Sends testResult under the "main_camera_test" key, so it must run after showResult has set
	 * that field.
	 */
	public void saveRecord() {
		Util.SendTrack(this, "main_camera_test", testResult);
	}
	/**
	 * Handles the normal (not one-key) path: it chooses the message and the tracked label, records
	 * them, then builds a dialog. On pass, confirm finishes and retest only dismisses, leaving the
	 * preview running. On fail, the service-station button hands off to Util, retest dismisses,
	 * and close finishes.
	 */
	private void showResult(boolean isOK) {
		String result = "您的后置摄像头没有问题！";
		testResult = "正常";
		if (!isOK) {
			result = "您的后置摄像头有问题，请至维修站进一步检测维修！";
			testResult = "有问题";
		}
		saveRecord();
		
		final DialogForTowButton builder = new DialogForTowButton(activity);
		final AlertDialog dialog = builder.getDialog();
		// The dialog cannot be cancelled, so the user has to leave it through one of its buttons.
		dialog.setCancelable(false);
		if (isOK) {
			builder.setTitle(TEST_NAME).setMessage(result);
			builder.setPositiveButton("确定", new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					finish();
				}
			});
			builder.setNegativeButton("再测一次", new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
		} else {
			// The third, neutral button is made visible only for the failure dialog.
			builder.setNeutralButtonVisible();
			builder.setTitle(TEST_NAME).setMessage(result);
			builder.setPositiveButton("服务网点", new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					Util.startActivityStationLBSFinish(activity);
				}
			});
			builder.setNeutralButton("再测一次", new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("关闭", new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					finish();
				}
			});
		}
	}
	
	
	
	/**
	 * Opens the given camera, binds it to the surface held in surfaceHolder, sets the orientation
	 * and the preview size, then starts the preview. Any failure releases the camera and finishes
	 * the activity.
	 */
	private void openCamera(int cameraId) {
		try {
			// Below API level 5 the parameterless open is used instead of the id-based call.
			if (Build.VERSION.SDK_INT < 5) {
				myCamera = Camera.open();
			} else {
				myCamera = Camera.open(cameraId);
			}
			
			// The preview display must be attached before startPreview, so this has to follow the
			// open and precede the start.
			myCamera.setPreviewDisplay(surfaceHolder);
			
			// This single model gets a fixed 90-degree rotation and skips the size selection
			// entirely.
			if (Util.GET_PHONE_MODEL().equals("Lenovo A800")) {
				myCamera.setDisplayOrientation(90);
			}else{
				
				setCameraDisplayOrientation(this, cameraId, myCamera);
				
				Camera.Parameters parameters = myCamera.getParameters();
				
				// Models whose preview size is left at the default
				List<String> temp = new ArrayList<String>();
				temp.add("LENOVO S870E");
				temp.add("LENOVO K860I");
				temp.add("LENOVO A510");
				temp.add("LENOVO A390");
				temp.add("LENOVO A820");
				temp.add("LENOVO A830");
				temp.add("LENOVO A66");
				if (!temp.contains(Util.GET_PHONE_MODEL().toUpperCase())) {
					// Keeps the size with the strictly largest width, so ties keep the first. For
					// example, 640x480, 1280x720, 1280x960 gives 1280x720.
					List<Camera.Size> supportPreviewSizes = parameters
							.getSupportedPreviewSizes();
					int width = 0;
					int height = 0;
					for (Camera.Size s : supportPreviewSizes) {
						if (s.width > width) {
							width = s.width;
							height = s.height;
						} else {
							continue;
						}
					}
					parameters.setPreviewSize(width, height);
					myCamera.setParameters(parameters);
				}

			}
			myCamera.startPreview();
			Log.i("camera", "openCamera end");
		} catch (RuntimeException e) {
			if (isOneKeyTest) {
				isFail = true;
				setResult(false);
			}
			e.printStackTrace();
			closeCamera();
			finish();

		} catch (IOException e) {
			if (isOneKeyTest) {
				isFail = true;
				setResult(false);
			}
			closeCamera();
			finish();
		}
	}

	@SuppressLint("NewApi")
	private void setCameraDisplayOrientation(Activity activity, int cameraId,Camera camera) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int degrees = getDisplayRotation(activity);
		int result;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (info.orientation + degrees) % 360;
			// compensate the mirror
			result = (360 - result) % 360;
		} else {
			result = (info.orientation - degrees + 360) % 360;
		}
		camera.setDisplayOrientation(result);
	}

	@SuppressLint("NewApi")
	private int getDisplayRotation(Activity activity) {
		int degrees = 0;

		int rotation = activity.getWindowManager().getDefaultDisplay()
				.getRotation();
		switch (rotation) {
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		default:
			break;
		}
		return degrees;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if (myCamera == null) {
		}
	}

	/**
	 * Stores the holder, then scans camera ids in order and opens only the first back-facing
	 * camera. If there is none, no camera opens. The one-key server report with flag 2 is sent
	 * whether or not a camera opened.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		for (int cameraId = 0; cameraId < Camera.getNumberOfCameras(); cameraId++) {
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			Camera.getCameraInfo(cameraId, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				openCamera(cameraId);
				break;
			}
		}
		if (flag == 2 && isOneKeyTest) {
			Util.sendFlag3ByServer(2, 5, 2, 1);
		}
	}

	/**
	 * Releasing the camera and nulling the field lets the null checks in closeCamera and onResume
	 * see that no camera is open.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (myCamera != null) {
			myCamera.stopPreview();
			myCamera.release();
			myCamera = null;
		}
	}

	@Override
	protected void onDestroy() {
		closeCamera();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Attaches the callback again on every resume because closeCamera removed it and cleared
		// surfaceHolder during the pause.
		initView();
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		// Push buffers are needed for camera preview on old Android versions and ignored on newer
		// ones.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// A surface that outlived the pause gets no new surfaceCreated, so the camera is
		// reopened here.
		if (myCamera == null && surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
			surfaceCreated(surfaceHolder);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releases the camera so other apps can use it. Outside one-key mode the activity also
		// finishes, so a paused manual test is not resumed.
		closeCamera();
		if (!isOneKeyTest) {
			finish();
		}
	}
	/**
	 * Releases the camera, detaches this callback and clears the holder. A second call is
	 * harmless: the null holder makes removeCallback throw, and that exception is caught and
	 * printed.
	 */
	private void closeCamera() {
		try {
			if (myCamera != null) {
				myCamera.stopPreview();
				myCamera.release();
				myCamera = null;
			}
			surfaceHolder.removeCallback(this);
			surfaceHolder = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the resources' display metrics object; the newly constructed instance is replaced
	 * right away.
	 */
	protected DisplayMetrics getScreenWH() {
		DisplayMetrics dm = new DisplayMetrics();
		dm = this.getResources().getDisplayMetrics();
		return dm;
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
			CustomToast.makeText(this, "请点击界面下方按钮选择检测结果", Toast.LENGTH_SHORT).show();
		} else {

			finish();

		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (myCamera != null) {
				myCamera.autoFocus(new Camera.AutoFocusCallback() {
					
					@Override
					public void onAutoFocus(boolean success, Camera camera) {
					}
				});
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Runs the same camera setup off the UI thread, also choosing the widest picture size and
	 * logging the preview formats. It returns an error message, or null on success. The
	 * constructor shows a progress dialog, so the task must be created on the UI thread.
	 */
	private class OpenCameraTask extends AsyncTask<String, Void, String> {
		private int cameraId;

		public OpenCameraTask(int cameraId) {
			ActivityBackCameraTest.this.showProgressDialog(null, "正在打开摄像头，请稍候！");
			this.cameraId = cameraId;
		}

		@Override
		protected String doInBackground(String... params) {
			// null here means success and leads onPostExecute to dismiss the progress dialog.
			String errMsg = null;
			try {
				if (Build.VERSION.SDK_INT < 5) {
					myCamera = Camera.open();
				} else {
					myCamera = Camera.open(cameraId);
				}

				myCamera.setPreviewDisplay(surfaceHolder);
				if (Util.GET_PHONE_MODEL().equals("Lenovo A800")) {
					myCamera.setDisplayOrientation(90);
				}else{
					
					setCameraDisplayOrientation(ActivityBackCameraTest.this, cameraId, myCamera);
					
					Camera.Parameters parameters = myCamera.getParameters();
					
					// Models whose preview and picture sizes are left at the default
					List<String> temp = new ArrayList<String>();
					temp.add("LENOVO S870E");
					temp.add("LENOVO K860I");
					temp.add("LENOVO A510");
					temp.add("LENOVO A390");
					temp.add("LENOVO A820");
					temp.add("LENOVO A830");
					temp.add("LENOVO A66");
					if (!temp.contains(Util.GET_PHONE_MODEL().toUpperCase())) {
						List<Camera.Size> supportPreviewSizes = parameters
								.getSupportedPreviewSizes();
						int width = 0;
						int height = 0;
						for (Camera.Size s : supportPreviewSizes) {
							if (s.width > width) {
								width = s.width;
								height = s.height;
							} else {
								continue;
							}
						}
						parameters.setPreviewSize(width, height);
						// Chosen the same way as the preview size: the strictly widest width wins.
						List<Camera.Size> supportPictureSizes = parameters.getSupportedPictureSizes();
						width = 0;
						height = 0;
						for (Camera.Size s : supportPictureSizes) {
							Log.e("support picture size", "width:" + s.width
									+ " height:" + s.height);
							if (s.width > width) {
								width = s.width;
								height = s.height;
							} else {
								continue;
							}
						}
						parameters.setPictureSize(width, height);
						List<Integer> mSupportedPreviewFormats = parameters.getSupportedPreviewFormats();
					    for (Integer format : mSupportedPreviewFormats) {
							Log.i("camera", "SupportedPreviewFormats: " + format);
					    }
						myCamera.setParameters(parameters);
					}
				}



				myCamera.startPreview();

				Log.i("camera", "openCamera end");
			} catch (RuntimeException e) {

				// A runtime failure maps to a message asking the user to check whether camera
				// permission is blocked.
				errMsg = "无法打开摄像头，请检查是否屏蔽了摄像头权限。";
				e.printStackTrace();
				closeCamera();

			} catch (IOException e) {
				closeCamera();
				errMsg = e.getMessage();
			}
			return errMsg;
		}

		protected void onPostExecute(String err) {
			// Runs on the UI thread. Any error is shown as a toast, marks the test not-finished in
			// one-key mode, and finishes the activity.
			if (err != null) {
				Toast.makeText(ActivityBackCameraTest.this, err,
						Toast.LENGTH_LONG).show();
				if (isOneKeyTest) {
					isFail = true;
					setResult(false);
				}
				finish();
			} else {
				dismissProgressDialog();
			}
		}
	}
}
