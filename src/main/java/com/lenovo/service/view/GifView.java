package com.lenovo.service.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;

/**
 * Plays a GIF resource as the background of another view. Resource id 0 means no picture: the
 * target view then keeps its own look.
 */
public class GifView extends View implements GifAction {
	private static final int FRAME_DELAY = 100;
	private Movie movie;
	private View backView;
	private long start;

	public GifView(Context context) {
		super(context);
	}

	public void setGifImage(int resId) {
		movie = resId == 0 ? null : Movie.decodeStream(getResources().openRawResource(resId));
		parseOk(movie != null, 0);
	}

	public void setAsBackground(View v) {
		backView = v;
		parseOk(movie != null, 0);
	}

	@Override
	public void parseOk(boolean parseStatus, int frameIndex) {
		if (parseStatus && backView != null) {
			backView.setBackgroundDrawable(new GifDrawable());
		}
	}

	/** Draws the frame due now and schedules the next one; nothing runs while not drawn. */
	private class GifDrawable extends Drawable implements Runnable {

		@Override
		public void draw(Canvas canvas) {
			long now = SystemClock.uptimeMillis();
			if (start == 0) start = now;
			int duration = movie.duration();
			movie.setTime(duration > 0 ? (int) ((now - start) % duration) : 0);
			Rect b = getBounds();
			canvas.save();
			canvas.translate(b.left, b.top);
			canvas.scale((float) b.width() / movie.width(), (float) b.height() / movie.height());
			movie.draw(canvas, 0, 0);
			canvas.restore();
			scheduleSelf(this, now + FRAME_DELAY);
		}

		@Override
		public void run() {
			invalidateSelf();
		}

		@Override
		public int getIntrinsicWidth() {
			return movie.width();
		}

		@Override
		public int getIntrinsicHeight() {
			return movie.height();
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
}
