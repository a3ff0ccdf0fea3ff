package com.lenovo.service.test;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Build;
import android.widget.RelativeLayout;

/**
 * 手电筒开关：Android 5.0 以上交给 MyCamera2TorchManger，以下用 Camera 的闪光灯常亮模式
 */
public class TorchManger {
	private Camera camera;
	private MyCamera2TorchManger camera2;

	public void openTorch(Activity activity, RelativeLayout layout) {
		if (Build.VERSION.SDK_INT >= 21) {
			camera2 = new MyCamera2TorchManger(layout, activity);
			return;
		}
		try {
			camera = Camera.open();
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(parameters);
			camera.startPreview();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	public void closeTorch() {
		if (camera2 != null) {
			camera2.onClose();
			camera2 = null;
		}
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
