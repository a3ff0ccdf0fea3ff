/*
 * Lights the camera flash as a torch through Camera2 by keeping a repeating preview request with
 * FLASH_MODE_TORCH running. The constructor creates a 1x1 SurfaceView. Once its surface exists,
 * initCameraAndPreview starts a HandlerThread, creates a JPEG ImageReader and opens camera "0".
 * The device callback then builds a preview request aimed at the surface and opens a session over
 * the surface and the reader. The session callback switches the flash to torch mode and starts
 * repeating the request. Camera callbacks run on mHandler's thread, and onClose releases the
 * device, the thread and the reader.
 */
package com.lenovo.service.test;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import java.lang.ref.SoftReference;
import java.util.Arrays;

@TargetApi(21)
class MyCamera2TorchManger implements ImageReader.OnImageAvailableListener {

    private String TAG = getClass().getName();

    CameraDevice mCameraDevice;
    Handler mHandler;
    CaptureRequest.Builder preview;
    CameraCaptureSession mSession;
    ImageReader mImageReader;
    int mState;
    /**
     * The context is held through a soft reference; openCamera2 reads it once to get the
     * CameraManager.
     */
    private SoftReference<Context> softContext;
    private CameraManager mCameraManager;
    private SurfaceView mSurfaceView;
    private RelativeLayout parent;

    public MyCamera2TorchManger(Context context) {
        mSurfaceView = new SurfaceView(context);
        // A 1x1 pixel view is enough to host the preview surface the capture session needs.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(1, 1);
        p.setMargins(0, 0, 9, 0);
        mSurfaceView.setLayoutParams(p);
        softContext = new SoftReference<>(context);
        // openCamera2 only registers a surface callback. The camera opens later, when the view's
        // surface is created, and that requires the view to be attached to a window.
        openCamera2();
    }

    public MyCamera2TorchManger(RelativeLayout view, Context context) {
        parent = view;
        mSurfaceView = new SurfaceView(context);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(1, 1);
        p.setMargins(0, 0, 9, 0);
        mSurfaceView.setLayoutParams(p);
        // Attaching the view to the given layout lets its surface be created, which then triggers
        // opening the camera.
        parent.addView(mSurfaceView);
        softContext = new SoftReference<>(context);
        openCamera2();
    }

    /**
     * Closing the device ends the session and the torch, and pending handler work is dropped. A
     * second call does nothing because the fields are set to null.
     */
    public void onClose() {
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
        if (mHandler != null) {
            // Pending callbacks are removed before the looper quits, which ends the Camera2
            // HandlerThread.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.getLooper().quitSafely();
            mHandler = null;
        }
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }
    }

    /**
     * 在Android 5.0 以上的情况下使用 Camera2 开启相机以及预览
     */
    @TargetApi(21)
    private void openCamera2() {

        mCameraManager = (CameraManager) softContext.get().getSystemService(Context.CAMERA_SERVICE);
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                initCameraAndPreview();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }
        });
    }

    private void initCameraAndPreview() {
        Log.v(TAG, "init camera and preview");
        // A dedicated thread receives the camera, session, capture and image callbacks, keeping
        // them off the caller's thread.
        HandlerThread handlerThread = new HandlerThread("Camera2");
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());
        try {
            //获取摄像头 ID
            String mCameraId = "0";
            // A 640x480 JPEG reader holding at most 7 images. It must exist before openCamera,
            // because onOpened adds its surface to the session.
            mImageReader = ImageReader.newInstance(640, 480, ImageFormat.JPEG, 7);
            mImageReader.setOnImageAvailableListener(this, mHandler);
            mCameraManager.openCamera(mCameraId, DeviceStateCallback, mHandler);
        } catch (CameraAccessException cae) {
            Log.v(TAG, "open camera failed." + cae.getMessage());
        }
    }

    @SuppressLint("NewApi")
    private CameraDevice.StateCallback DeviceStateCallback = new CameraDevice.StateCallback() {
        /**
         * 相机被开启之后，开始预览
         * @param camera
         */
        @Override
        public void onOpened(CameraDevice camera) {
            mCameraDevice = camera;
            Log.v(TAG, "DeviceStateCallback:camera was opend.");
            try {
                preview = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                preview.addTarget(mSurfaceView.getHolder().getSurface());
                // State 0 is the only state checkState inspects.
                mState = 0;
                // Session outputs are fixed when the session is created, so both the preview
                // surface and the reader surface are listed here, even though the request targets
                // only the preview.
                camera.createCaptureSession(Arrays.asList(mSurfaceView.getHolder().getSurface(), mImageReader.getSurface()), new MyCameraCaptureSession(), mHandler);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            // A disconnected or failed device is closed right away in its callback.
            camera.close();
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            Log.v(TAG, "DeviceStateCallback:camera was onError." + error);
            camera.close();
        }
    };

    private class MyCameraCaptureSession extends CameraCaptureSession.StateCallback {

        @Override
        public void onConfigured(CameraCaptureSession session) {
            try {
                // The flash mode is set only once the session is configured. The repeating request
                // keeps resending it, so the torch stays on until the session or the device is
                // closed.
                preview.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                session.setRepeatingRequest(preview.build(), new MCameraCaptureSession(), mHandler);
            } catch (CameraAccessException e) {
                e.printStackTrace();
                Log.v(TAG, "set preview builder failed." + e.getMessage());
            }
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
        }
    }

    private class MCameraCaptureSession extends CameraCaptureSession.CaptureCallback {

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request,
                                       TotalCaptureResult result) {
            mSession = session;
            checkState(result);
        }

        @Override
        public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request,
                                        CaptureResult partialResult) {
            Log.v(TAG, "mSessionCaptureCallback, onCaptureProgressed");
            mSession = session;
            checkState(partialResult);
        }

        /**
         * Reads the autofocus state only while mState is 0; every other state falls through to the
         * default case.
         */
        private void checkState(CaptureResult result) {
            switch (mState) {
                case 0: {
                    Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
                    if (afState != null) {
                        afState.intValue();
                    }
                    break;
                }
                default:
                    break;
            }
        }


    }

    @Override
    public void onImageAvailable(ImageReader imageReader) {
    }

}
