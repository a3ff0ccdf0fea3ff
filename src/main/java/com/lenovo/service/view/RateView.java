/*
 * Draws a pie-style progress indicator: a gray disc of the given radius with a yellow wedge over
 * it whose sweep follows rateValue, redrawn through changeRate.
 */
package com.lenovo.service.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class RateView extends View {
	private float radius;
	private float rateValue;

	public RateView(Context context) {
		super(context);
	}

	public RateView(Context context, float radius, float rateValue) {
		super(context);
		this.radius = radius;
		this.rateValue = rateValue;
	}

	/**
	 * 修改进度,重新绘制
	 */
	public void changeRate(float rate) {
		this.rateValue = rate;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		// 消除锯齿
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		// 先铺灰色背景
		paint.setColor(Color.GRAY);
		canvas.drawCircle(radius, radius, radius, paint);

		paint.setColor(Color.rgb(252, 196, 73));
		RectF rectF = new RectF(0, 0, radius * 2, radius * 2);
		// rateValue is a fraction of a full turn: 0.25 gives 90 degrees, swept clockwise from the
		// three o'clock position, and useCenter makes it a filled wedge.
		float angle = 360 * rateValue;
		canvas.drawArc(rectF, 0, angle, true, paint);
	}

}
