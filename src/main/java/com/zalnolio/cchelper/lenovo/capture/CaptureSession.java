package com.zalnolio.cchelper.lenovo.capture;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.zalnolio.cchelper.lenovo.CcLog;
import com.zalnolio.cchelper.lenovo.info.DeviceUtil;

/**
 * Capture state shared between the encoder thread and its controllers. State setters and getters
 * are synchronized, and the encoder also locks this object to read several values together.
 * Capture starts in state 3.
 */
public class CaptureSession {

	private Context mContext;

	private int captureState = 3;
	private int connectionState = -1;
	private int quality = 35;
	private int savedQuality = 35;// quality restored after a boost
	private int flags = 0;
	private boolean updateRequested = false;
	private boolean jpegHeadNeeded = true;
	private boolean scalingEnabled = true;
	private boolean qualityBoosted = false;
	private int maxSize = -1;
	private int scaleIndex = 1;
	private int swapRedBlue = 0;

	public CaptureSession(Context mContext) {
		this.mContext = mContext;
	}

	public synchronized boolean isScalingEnabled() {
		return scalingEnabled;
	}

	public synchronized void setScalingEnabled(boolean enabled) {
		this.scalingEnabled = enabled;
	}

	public synchronized int getMaxSize() {
		return maxSize;
	}

	public synchronized void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	public synchronized int getScaleIndex() {
		return scaleIndex;
	}

	public synchronized void setScaleIndex(int scale) {
		this.scaleIndex = scale;
	}

	public synchronized int getState() {
		return captureState;
	}

	public synchronized int getQuality() {
		return quality;
	}

	public synchronized int getFlags() {
		return flags;
	}

	public synchronized boolean isUpdateRequested() {
		return updateRequested;
	}

	public synchronized boolean isJpegHeadNeeded() {
		return jpegHeadNeeded;
	}

	public synchronized boolean isQualityBoosted() {
		return qualityBoosted;
	}

	/**
	 * Delegating to setQuality also requests a new frame with a header.
	 */
	public synchronized void restoreQuality() {
		if (isQualityBoosted()) {
			qualityBoosted = false;
			if (quality != savedQuality) {
				setQuality(savedQuality);
			}
		}
	}

	public synchronized void setState(int state) {
		this.captureState = state;
	}

	public synchronized void setUpdateRequested(boolean update) {
		CcLog.debug("Session setUpdate:" + update);
		this.updateRequested = update;
	}

	public synchronized void setJpegHeadNeeded(boolean needed) {
		this.jpegHeadNeeded = needed;
	}

	/**
	 * Raises quality by tier: up to 35 becomes 60, 36 to 60 becomes 70, above 60 becomes 100.
	 * Calls while already boosted have no effect. The old value is kept for restoreQuality.
	 */
	public synchronized void boostQuality() {
		if (qualityBoosted == false) {
			qualityBoosted = true;
			savedQuality = quality;
			if (quality <= 35) {
				quality = 60;
			} else if (quality > 35 && quality <= 60) {
				quality = 70;
			} else if (quality > 60) {
				quality = 100;
			}
			setJpegHeadNeeded(true);
			setUpdateRequested(true);
		}
	}

	public synchronized void setQuality(int qualityToBeSet) {
		// Also replaces the value a later restoreQuality returns to, even during a boost.
		savedQuality = qualityToBeSet;
		quality = qualityToBeSet;
		setJpegHeadNeeded(true);
		setUpdateRequested(true);
	}

	public synchronized int getConnectionState() {
		return connectionState;
	}

	public synchronized void setConnectionState(int connectionState) {
		this.connectionState = connectionState;
	}

	public Point getRawScreenSize() {
		Point size = new Point(0, 0);
		if (mContext != null) {
			size = DeviceUtil.getScreenSize(mContext);
		}
		return size;
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	public Point getScreenSize() {
		Point size = new Point(0, 0);
		if (mContext != null) {
			size = DeviceUtil.getScreenSize(mContext);
			Display display = ((WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			int rot = display.getRotation();
			if (Surface.ROTATION_90 == rot || Surface.ROTATION_270 == rot) {
				size = new Point(size.y, size.x);
			}
		}
		return size;
	}

	/**
	 * When set to 1, the R and B channels of encoded blocks are swapped.
	 * 
	 * @param swap
	 */
	public synchronized void setSwapRedBlue(int swap) {
		swapRedBlue = swap;
	}

	public synchronized int getSwapRedBlue() {
		return swapRedBlue;
	}

}
