/*
 * Probes the device cameras through the legacy Camera API. It counts them and, for the first
 * front-facing or first back-facing camera, opens it briefly to find the supported picture size
 * with the largest pixel area. Both size methods return {width, height} and fall back to {0, 0}
 * when no camera faces that way or it cannot be opened.
 */
package com.zalnolio.cchelper.lenovo.info;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;

import java.util.List;

public class CameraUtils {

    /**
     * Camera.getNumberOfCameras needs API level 9 or later.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    @SuppressLint("NewApi")
    public static int[] getFrontCameraMaxPictureSize() {
        int[] resolution = {0, 0};
        long oldProduct = 0;

        int numberOfCameras = getNumberOfCameras();
        int cameraId = 0;
        Camera.CameraInfo info = null;
        Camera camera = null;

        for (int i = 0; i < numberOfCameras; i++) {
            info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing != Camera.CameraInfo.CAMERA_FACING_FRONT) {
                continue;
            }
            cameraId = i;
            
            try {
				// open throws when the camera is busy or unavailable. The error is logged and the
				// result stays {0, 0}.
				camera = Camera.open(cameraId);
			} catch (Exception e) {
				Log.e("zalnolio", "open front camera error:"+e.getMessage());
				camera = null;
			}
            if (null!=camera) {
            	Camera.Parameters cp = camera.getParameters();
                List<Camera.Size> sizes = cp.getSupportedPictureSizes();
                for (Camera.Size size : sizes) {
                    long newProduct = size.width * size.height;
                    // The strict comparison keeps the first-listed size among equal areas.
                    // Example: 640x480 (307200) then 1280x720 (921600) yields {1280, 720}.
                    if (newProduct > oldProduct) {
                        oldProduct = newProduct;
                        resolution[0] = size.width;
                        resolution[1] = size.height;
                    }
                }
                // Released right after its parameters are read, so the camera is free for other
                // users.
                camera.release();
            }
            // Only the first front-facing camera is examined, even when it failed to open.
            break;
        }
        return resolution;
    }

    /**
     * Same search as the front-camera method, but for CAMERA_FACING_BACK; the break again limits
     * it to the first back-facing camera.
     */
    @SuppressLint("NewApi")
    public static int[] getBackCameraMaxPictureSize() {
        int[] resolution = {0, 0};
        long oldProduct = 0;

        int numberOfCameras = getNumberOfCameras();
        int cameraId = 0;
        Camera.CameraInfo info = null;
        Camera camera = null;

        for (int i = 0; i < numberOfCameras; i++) {
            info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing != Camera.CameraInfo.CAMERA_FACING_BACK) {
                continue;
            }
            cameraId = i;

            try {
				camera = Camera.open(cameraId);
			} catch (Exception e) {
				Log.e("zalnolio", "open back camera error:"+e.getMessage());
				camera = null;
			}
			
            if (camera != null) {
                Camera.Parameters cp = camera.getParameters();
                List<Camera.Size> sizes = cp.getSupportedPictureSizes();
                for (Camera.Size size : sizes) {
                    long newProduct = size.width * size.height;
                    if (newProduct > oldProduct) {
                        oldProduct = newProduct;
                        resolution[0] = size.width;
                        resolution[1] = size.height;
                    }
                }
                camera.release();
            }
            break;
        }
        return resolution;
    }
}
