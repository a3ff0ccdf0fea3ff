/*
 * Wraps a custom inflated layout in an AlertDialog and offers builder-style setters that write
 * straight into that layout's text views rather than the standard dialog parts. Each constructor
 * runs initView first, which creates the dialog and looks up the views, so every setter depends on
 * it having run. The one-argument constructor shows the dialog at once, while the cancelable
 * variant leaves showing to the caller through getDialog.
 */
package com.lenovo.service.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lenovo.service.R;

public class DialogForTowButton extends AlertDialog.Builder {
	AlertDialog dialog;

	private AlertDialog.Builder builder;
	private TextView tv_quit;
	private TextView tv_agree;
	private TextView tv_content;
	private TextView tv_title;
	private TextView tv_neutral;

	public DialogForTowButton(Context context) {
		super(context);
		initView(context);
		dialog.show();
	}

	private void initView(Context context) {
		// The themed builder is only used from Marshmallow on, and earlier releases get the
		// default theme.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		} else {
			builder = new AlertDialog.Builder(context);
		}
		this.context = context;
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View layout = layoutInflater.inflate(R.layout.dialog_no_network, null, false);
		dialog = builder.create();
		// Zero spacing on all sides lets the inflated layout fill the dialog window.
		dialog.setView(layout, 0, 0, 0, 0);
		tv_quit = (TextView) layout.findViewById(R.id.dialog_quit);
		tv_agree = (TextView) layout.findViewById(R.id.dialog_agree);
		tv_content = (TextView) layout.findViewById(R.id.dialog_content);
		tv_title = (TextView) layout.findViewById(R.id.dialog_title);
		tv_neutral = (TextView) layout.findViewById(R.id.dialog_neutral);
	}

	public DialogForTowButton(Context context, boolean cancelable) {
		super(context);
		initView(context);
		dialog.setCancelable(cancelable);
	}

	public AlertDialog getDialog() {
		return dialog;
	}

	@Override
	public AlertDialog.Builder setTitle(CharSequence title) {
		tv_title.setText(title);
		return this;
	}

	@Override
	public AlertDialog.Builder setMessage(CharSequence message) {
		tv_content.setText(message);
		return this;
	}

	public AlertDialog.Builder setPositiveButton(CharSequence text, View.OnClickListener listener) {
		tv_agree.setText(text);
		tv_agree.setOnClickListener(listener);
		return this;
	}

	public AlertDialog.Builder setNegativeButton(CharSequence text, View.OnClickListener listener) {
		tv_quit.setText(text);
		tv_quit.setOnClickListener(listener);
		return this;
	}

	public AlertDialog.Builder setNeutralButton(CharSequence text, View.OnClickListener listener) {
		tv_neutral.setText(text);
		tv_neutral.setOnClickListener(listener);
		return this;
	}

	// 隐藏显示按钮
	public void setButtonGoneOne() {
		tv_neutral.setVisibility(View.GONE);
	}

	/**
	 * Hides both the neutral and the quit views, leaving the agree view as the only visible
	 * button.
	 */
	public void setButtonGoneTow() {
		tv_neutral.setVisibility(View.GONE);
		tv_quit.setVisibility(View.GONE);
	}
	// 显示中间按钮
	public void setNeutralButtonVisible() {
		tv_neutral.setVisibility(View.VISIBLE);
	}

	Context context;
}
