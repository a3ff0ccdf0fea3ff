package com.zalnolio.cchelper.lenovo;

import android.os.Handler;
import android.os.Looper;

/**
 * Ticks on the main thread: first after delay, then every period, until cancel.
 */
public class TimerScheduler {

	public interface TickListener {
		void onTick();
	}

	private final long delay;
	private final long period;
	private TickListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			handler.postDelayed(this, period);
			if (listener != null) {
				listener.onTick();
			}
		}
	};

	public TimerScheduler(long delay, long period) {
		this.delay = delay;
		this.period = period;
	}

	public void setListener(TickListener listener) {
		this.listener = listener;
	}

	public void start() {
		handler.removeCallbacks(tick);
		handler.postDelayed(tick, delay);
	}

	public void cancel() {
		handler.removeCallbacks(tick);
	}
}
