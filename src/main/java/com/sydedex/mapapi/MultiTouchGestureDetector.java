/*
 * Abstract base for a touch gesture detector that reports scale and drag through
 * OnGestureListener. newInstance creates the concrete subclass and attaches the listener. The
 * static reflection fields are resolved once and shared by every instance. The per-instance
 * matrices, points and scale values hold gesture state.
 */
package com.sydedex.mapapi;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;

import java.lang.reflect.Method;

public abstract class MultiTouchGestureDetector {
	public interface OnGestureListener {
		public boolean onScale(Matrix matrix);
		public boolean onScale(float z);
		public boolean onDrag(Matrix matrix);
		public boolean onDrag(float x, float y);
		public boolean startScale(PointF mid);
		public boolean endScale(float z, PointF mid);
	}

	// Looks up the pointer-indexed getX/getY methods once via reflection
	static void checkMultiTouchSupport(MotionEvent event) {
		// The flag is set before the lookup, so a failed lookup is never retried and
		// multiTouchSupported stays false.
		if (!reflectionChecked) {
			reflectionChecked = true;
			try {
				getXMethod = event.getClass().getMethod("getX", int.class);
				getYMethod = event.getClass().getMethod("getY", int.class);
				if (getXMethod != null && getYMethod != null) {
					multiTouchSupported = true;
				}
			} catch (Exception e) {
			}
		}
	}

	public static MultiTouchGestureDetector newInstance(Context context,
			OnGestureListener listener) {
		MultiTouchGestureDetector m = new MultiTouchGestureDetectorImpl();
		// The listener is set after construction, so the subclass constructor cannot use it.
		m.listener = listener;
		return m;
	}

	public boolean isMultiTouch() {
		return multiTouch;
	}

	public abstract boolean onTouchEvent(MotionEvent ev);

	final class FloatRect {
		float left;
		float top;
		float right;
		float bottom;
	}

	OnGestureListener listener;

	static boolean reflectionChecked = false;
	static boolean multiTouchSupported = false;

	static Method getXMethod;
	static Method getYMethod;

	int pointerCount = 0;

	/**
	 * Both matrices start as identity; savedMatrix can hold a snapshot to apply changes against.
	 */
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();

	PointF startPoint = new PointF();
	PointF lastPoint = new PointF();
	PointF midPoint = new PointF();

	/**
	 * Scale values start at 1, meaning no zoom.
	 */
	float scale = 1f;
	float previousScale = 1f;

	boolean multiTouch = false;
}
