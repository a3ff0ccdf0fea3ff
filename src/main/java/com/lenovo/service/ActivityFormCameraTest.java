/*
 * Runs a manual front-camera check: the user looks at a live preview and taps yes or no. onResume
 * wires the buttons, attaches this class as the surface callback and, if needed, opens the camera.
 * surfaceCreated finds the front-facing camera and starts its preview in openCamera. When launched
 * as a one-key test, the answer goes back to the caller through setResult codes and the activity
 * finishes. Otherwise a result dialog is shown and the outcome is tracked. The camera is released
 * in onPause, surfaceDestroyed, onDestroy and on every button exit, and an open failure marks the
 * run as not finished through isFail.
 */
package com.lenovo.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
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

public class ActivityFormCameraTest extends BaseActivity implements SurfaceHolder.Callback {
    private static final String TEST_NAME = "前置摄像头检测";
    private Camera myCamera;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    /**
     * isOneKeyTest comes from the "onKeyTest" extra. isFail is set when the camera cannot be
     * opened and then overrides the pass or fail outcome in setResult.
     */
    private boolean isOneKeyTest, isFail;
    private Activity activity;
    private String testResult;
    private Button btn_yes;
    private Button btn_no;
    /**
     * Read from the "flag" extra, defaulting to 0; only the value 2 triggers the sendFlag3ByServer
     * calls.
     */
    private int flag;
    /**
     * Uppercased once here so it can match the uppercase model lists in openCamera2 and
     * surfaceCreated.
     */
    private String model_upper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window features and flags are set before super.onCreate and setContentView, because the
        // title feature must be requested before content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        model_upper = Util.GET_PHONE_MODEL().toUpperCase();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.hardware_test_former_camera);
        activity = this;
        Bundle bundle = getIntent().getExtras();
        flag = getIntent().getIntExtra("flag", 0);
        if (bundle != null) {
            isOneKeyTest = bundle.getBoolean("onKeyTest", false);
        } else {
            isOneKeyTest = false;
        }
    }

    /**
     * Example: in a one-key run where the camera failed, isFail is true and setResult(false)
     * returns HARDWARE_TEST_NOT_FINISH. A normal "no" tap returns HARDWARE_TEST_FAIL. The
     * "testResult" extra always carries isOK.
     */
    private void setResult(boolean isOK) {
        Intent it = new Intent();
        it.putExtra("testResult", isOK);
        if (isFail) {
            setResult(Constants.HARDWARE_TEST_NOT_FINISH, it);
        } else if (isOK) {
            setResult(Constants.HARDWARE_TEST_PASS, it);
        } else {
            setResult(Constants.HARDWARE_TEST_FAIL, it);
        }
    }

    private void initView() {
        btn_yes = (Button) findViewById(R.id.btn_form_camera_yes);
        btn_no = (Button) findViewById(R.id.btn_form_camera_no);
        btn_yes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In one-key mode the result is set and the camera released before finishing. In
                // standalone mode only the dialog appears and the preview keeps running, so "test
                // again" can simply dismiss it.
                if (isOneKeyTest) {
                    setResult(true);
                    closeCamera();
                    if (flag == 2) {
                        Util.sendFlag3ByServer(2, 6, 1, 1);
                    }
                    finish();
                } else {
                    showResult(true);
                }

            }
        });
        btn_no.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOneKeyTest) {
                    setResult(false);
                    closeCamera();
                    if (flag == 2) {
                        Util.sendFlag3ByServer(2, 6, 0, 0);
                    }
                    finish();
                } else {
                    showResult(false);
                }
            }
        });

        surfaceView = (SurfaceView) findViewById(R.id.sv_form_camera);
        // Below API 7 a dialog offers to finish, but the remaining setup still runs.
        if (Build.VERSION.SDK_INT < 7) {

            Util.getDialogByApiLevel(this).setTitle("提示").setMessage("您的Android系统版本过低，不支持前置摄像头！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
        }
        setClearParameter(R.id.root_hardware_test_form_camera, null, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeCamera();
        // A standalone test ends on pause; a one-key test stays alive so onResume can reopen the
        // camera.
        if (!isOneKeyTest) {
            finish();
        }
    }

    @SuppressLint("NewApi")
    private void openCamera2(int cameraId) {
        try {
            myCamera = Camera.open(cameraId);
            myCamera.setPreviewDisplay(surfaceHolder);
            setCameraDisplayOrientation(this, cameraId, myCamera);
            Camera.Parameters parameters = myCamera.getParameters();
            List<String> modelList = new ArrayList<String>();
            modelList.add("LENOVO S870E");
            modelList.add("LENOVO K860I");
            modelList.add("LENOVO A510");
            modelList.add("LENOVO A390");
            modelList.add("LENOVO A820");
            modelList.add("LENOVO A830");
            modelList.add("LENOVO A66");

            // For models not in the list, the supported preview formats are only logged.
            if (!modelList.contains(model_upper)) {
                List<Integer> mSupportedPreviewFormats = parameters.getSupportedPreviewFormats();
                for (Integer format : mSupportedPreviewFormats) {
                    Log.i("camera", "SupportedPreviewFormats: " + format);
                }
            }
            myCamera.startPreview();
            Log.i("camera", "openCamera end");

        } catch (RuntimeException e) {
            e.printStackTrace();
            CustomToast.makeText(this, "无法打开摄像头，请检查是否屏蔽了摄像头权限。", Toast.LENGTH_SHORT).show();
            myCamera = null;
            if (isOneKeyTest) {
                isFail = true;
                setResult(false);
            }
            finish();
        } catch (IOException e) {
            e.printStackTrace();
            myCamera.release();
            myCamera = null;
        }
    }

    @SuppressLint("NewApi")
    private void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = getDisplayRotation(activity);
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front cameras are mirrored. Example: sensor orientation 270 and display rotation 90
            // give (270+90)%360 = 0, then (360-0)%360 = 0.
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            // Example: a back camera with orientation 90 and rotation 0 gives (90-0+360)%360 = 90.
            result = (info.orientation - degrees + 360) % 360;

        }
        // On model "A1_07" the preview is turned a further 180 degrees, so 90 becomes 270.
        if (Util.GET_PHONE_MODEL().equals("A1_07")) {
            camera.setDisplayOrientation((result + 180) % 360);
        } else {
            camera.setDisplayOrientation(result);
        }

    }

    @SuppressLint("NewApi")
    private int getDisplayRotation(Activity activity) {
        // Converts the Surface rotation constant to degrees; an unknown value stays 0.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        return degrees;
    }

    public void saveRecord() {
        // testResult must already be set, as showResult does, before this is called.
        Util.SendTrack(this, "form_camera_test", testResult);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (myCamera == null) {
            //need open Camera
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        // Models in this list skip the front-facing search and always open camera 0.
        List<String> modelList = new ArrayList<String>();
        modelList.add("IDEATABA1000-T");
        modelList.add("IDEATABA1010-T");
        modelList.add("IDEATABA1020-T");
        modelList.add("LENOVOA1000L-F");

        if (!modelList.contains(model_upper)) {
            // Opens the first camera reporting front-facing. If none does, no camera is opened and
            // myCamera stays null.
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    openCamera(i);
                    break;
                }
            }
        } else {
            openCamera(0);
        }
        // Sent after the open attempt, and only for a one-key run with flag 2.
        if (flag == 2 && isOneKeyTest) {
            Util.sendFlag3ByServer(2, 6, 2, 1);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stops and releases the camera when the surface goes away, so a later surfaceCreated or
        // onResume can open it again.
        if (myCamera != null) {
            myCamera.stopPreview();
            myCamera.release();
            myCamera = null;
        }
    }

    private void showResult(boolean isOK) {
        String result = "您的前置摄像头没有问题！";
        testResult = "正常";
        if (!isOK) {
            result = "您的前置摄像头有问题，请至维修站进一步检测维修！";
            testResult = "有问题";
        }
        saveRecord();
        DialogForTowButton builder = new DialogForTowButton(activity);
        final AlertDialog dialog = builder.getDialog();
        // Not cancelable, so the user must pick one of the buttons to leave the dialog.
        dialog.setCancelable(false);
        if (isOK) {
            builder.setTitle("前置摄像头检测").setMessage(result);
            builder.setPositiveButton("确定", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.setNegativeButton("再测一次", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            // The failure dialog has three buttons: service locator, retry, and close.
            builder.setNeutralButtonVisible();
            builder.setTitle("前置摄像头检测").setMessage(result);
            builder.setPositiveButton("服务网点", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Util.startActivityStationLBSFinish(activity);
                }
            });
            builder.setNeutralButton("再测一次", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            builder.setNegativeButton("关闭", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });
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
        try {
            initView();
            // Each resume fetches the holder and adds the callback again, because closeCamera
            // removed the callback and nulled the field.
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(this);
            // The push-buffers type is needed for camera preview on older platforms; newer ones
            // ignore it.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            // A surface that outlived the pause gets no new surfaceCreated, so the camera is
            // reopened here.
            if (myCamera == null && surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
                surfaceCreated(surfaceHolder);
            }
        } catch (Exception e) {
            if (isOneKeyTest) {
                isFail = true;
                setResult(false);
            }
        }

    }

    /**
     * Called from several exits and safe to repeat for the camera part. When surfaceHolder is
     * already null, removeCallback throws and the exception is only printed.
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
     * Opens the camera off the main thread. The constructor shows a progress dialog on the
     * caller's thread. doInBackground returns an error message or null, and onPostExecute reports
     * it on the main thread.
     */
    private class OpenCameraTask extends AsyncTask<String, Void, String> {
        private int cameraId;

        public OpenCameraTask(int cameraId) {
            showProgressDialog(null, "正在打开摄像头，请稍候！");
            this.cameraId = cameraId;
        }

        @SuppressLint("NewApi")
        @Override
        protected String doInBackground(String... params) {
            String s = null;
            try {
                myCamera = Camera.open(cameraId);
                myCamera.setPreviewDisplay(surfaceHolder);
                // For this exact model string the orientation is forced to 90 degrees instead of
                // being computed.
                if (Util.GET_PHONE_MODEL().equals("Lenovo S939")) {
                    myCamera.setDisplayOrientation(90);
                } else {
                    setCameraDisplayOrientation(ActivityFormCameraTest.this, cameraId, myCamera);
                }
                myCamera.getParameters();
                myCamera.startPreview();
                Log.i("camera", "openCamera end");

            } catch (RuntimeException e) {
                e.printStackTrace();
                myCamera = null;
                s = "无法打开摄像头，请检查是否屏蔽了摄像头权限。";
            } catch (IOException e) {
                e.printStackTrace();
            }
            return s;
        }

        @Override
        protected void onPostExecute(String err) {
            if (err != null) {
                Toast.makeText(ActivityFormCameraTest.this, err, Toast.LENGTH_LONG).show();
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

    /**
     * Runs synchronously on the caller's thread, which is the main thread via surfaceCreated.
     * Either exception marks a one-key run as not finished, releases the camera and finishes.
     */
    private void openCamera(int cameraId) {
        try {
            myCamera = Camera.open(cameraId);
            myCamera.setPreviewDisplay(surfaceHolder);
            if (Util.GET_PHONE_MODEL().equals("Lenovo S939")) {
                myCamera.setDisplayOrientation(90);
            } else {
                setCameraDisplayOrientation(ActivityFormCameraTest.this, cameraId, myCamera);
            }
            myCamera.getParameters();
            myCamera.startPreview();
            Log.i("camera", "openCamera end");

        } catch (RuntimeException e) {
            e.printStackTrace();
            if (isOneKeyTest) {
                isFail = true;
                setResult(false);
            }
            closeCamera();
            finish();
        } catch (IOException e) {
            e.printStackTrace();
            if (isOneKeyTest) {
                isFail = true;
                setResult(false);
            }
            closeCamera();
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press counts. Below API 5 the platform does not call onBackPressed, so
        // back is routed to it here.
        if (event.getRepeatCount() == 0) {
            if (Build.VERSION.SDK_INT < 5) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    onBackPressed();
                    return false;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // In a one-key run back is refused and a toast asks the user to choose a result with the
        // buttons.
        if (isOneKeyTest) {
            CustomToast.makeText(this, "请点击界面下方按钮选择检测结果", Toast.LENGTH_SHORT).show();
        } else {
            finish();
        }
    }
}
