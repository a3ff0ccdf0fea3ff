/*
 * Custom view that draws one red, two-pixel, anti-aliased circle outline whose centre and radius
 * are fixed by the first constructor.
 */
package com.lenovo.service.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

// 自定义View

@SuppressLint("DrawAllocation")
public class MyViewGame extends View {
	Paint paint = new Paint();
	// 圆心x
	float x;
	// 圆心y
	float y;
	// 半径
	int radius;

	public MyViewGame(Context context, float X, float Y, int radius) {

		super(context);
		paint.setColor(Color.RED);
		paint.setStrokeWidth(2f);
		// 必须设置,因为paint的默认style是fill
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		this.x = X;
		this.y = Y;
		this.radius = radius;

	}

	/**
	 * This constructor sets up the paint only, so x, y and radius stay at zero and onDraw draws a
	 * zero-radius circle at the origin.
	 */
	public MyViewGame(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setColor(Color.RED);
		paint.setStrokeWidth(2f);
		// 必须设置,因为paint的默认style是fill
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);

	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		// Coordinates are in the view's own pixel space.
		canvas.drawCircle(x, y, radius, paint);

	}
}
