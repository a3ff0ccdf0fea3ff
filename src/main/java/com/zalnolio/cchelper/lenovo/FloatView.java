package com.zalnolio.cchelper.lenovo;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The floating control window of a session: stop, voice and video buttons and the agent's name.
 */
public class FloatView extends LinearLayout {
	private ImageButton stopButton;
	private ImageButton voiceButton;
	private ImageButton videoButton;
	private TextView providerView;
	private boolean paused = false;

	public FloatView(Context context) {
		super(context);
		View.inflate(context, R.LayoutIds.cc_float_view, this);
		stopButton = (ImageButton) findViewById(R.ViewIds.cc_floatBtn);
		voiceButton = (ImageButton) findViewById(R.ViewIds.cc_voiceBtn);
		videoButton = (ImageButton) findViewById(R.ViewIds.cc_floatBtn1);
		providerView = (TextView) findViewById(R.ViewIds.cc_providerId);
		setVideoToggleButtonEnabled(false);
	}

	public void setStopOnClickListener(View.OnClickListener l) {
		stopButton.setOnClickListener(l);
	}

	public void setVoiceToggleOnClickListener(View.OnClickListener l) {
		voiceButton.setOnClickListener(l);
	}

	public void setVideoToggleOnClickListener(View.OnClickListener l) {
		videoButton.setOnClickListener(l);
	}

	public void setProvider(String provider) {
		providerView.setText(provider);
	}

	public boolean isPaused() {
		return paused;
	}

	public void setVideoToggleButtonState(boolean paused) {
		this.paused = paused;
		videoButton.setImageResource(paused ? R.DrawableIds.cc_video_toggle_button_play_bg
				: R.DrawableIds.cc_video_toggle_button_pause_bg);
	}

	public void setVideoToggleButtonEnabled(boolean enabled) {
		videoButton.setEnabled(enabled);
		if (!enabled) {
			setVideoToggleButtonState(false);
		}
	}

	@SuppressWarnings("deprecation")
	public WindowManager.LayoutParams getWindowManagerLayoutParams() {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP | Gravity.LEFT;
		return params;
	}
}
