package com.lenovo.service.test;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * 触摸屏检测画面：整屏方块，触摸到的方块变成绿色，全部变绿后执行 setOnAllTouched 设置的任务
 */
public class TouchPadTester extends View {
	private static final int COLUMNS = 8;
	private boolean[][] touched;
	private int rows;
	private int left;
	private float cellWidth;
	private float cellHeight;
	private Paint paint = new Paint();
	private Runnable onAllTouched;

	public TouchPadTester(Context context) {
		super(context);
	}

	public void setOnAllTouched(Runnable onAllTouched) {
		this.onAllTouched = onAllTouched;
	}

	/** 所有方块恢复未触摸 */
	public void reset() {
		touched = new boolean[rows][COLUMNS];
		left = rows * COLUMNS;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		cellWidth = (float) w / COLUMNS;
		rows = Math.max(1, Math.round(h / cellWidth));
		cellHeight = (float) h / rows;
		reset();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		if (touched == null) return;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.GREEN);
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < COLUMNS; c++) {
				if (touched[r][c]) {
					canvas.drawRect(c * cellWidth, r * cellHeight, (c + 1) * cellWidth, (r + 1) * cellHeight, paint);
				}
			}
		}
		paint.setColor(Color.GRAY);
		for (int c = 0; c <= COLUMNS; c++) {
			canvas.drawLine(c * cellWidth, 0, c * cellWidth, getHeight(), paint);
		}
		for (int r = 0; r <= rows; r++) {
			canvas.drawLine(0, r * cellHeight, getWidth(), r * cellHeight, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (touched == null) return true;
		for (int p = 0; p < event.getPointerCount(); p++) {
			for (int h = 0; h < event.getHistorySize(); h++) {
				mark(event.getHistoricalX(p, h), event.getHistoricalY(p, h));
			}
			mark(event.getX(p), event.getY(p));
		}
		invalidate();
		return true;
	}

	private void mark(float x, float y) {
		int c = (int) (x / cellWidth);
		int r = (int) (y / cellHeight);
		if (r < 0 || r >= rows || c < 0 || c >= COLUMNS || touched[r][c]) return;
		touched[r][c] = true;
		if (--left == 0 && onAllTouched != null) {
			post(onAllTouched);
		}
	}
}
