package com.zalnolio.cchelper.lenovo;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * Asks the user to rate the session; the operations done in it are listed above the stars.
 */
public class SatisfactionDialog extends Dialog {
	private static final int[] OPERATION_NAMES = { 0, R.StringIds.cc_operation_desktop_share,
			R.StringIds.cc_operation_file_upload, R.StringIds.cc_operation_file_download,
			R.StringIds.cc_operation_file_browse, R.StringIds.cc_operation_remote_command };

	private RatingBar ratingBar;

	@SuppressWarnings("deprecation")
	public SatisfactionDialog(Context context) {
		super(context);
		setTitle(R.StringIds.cc_satisfaction_for_service);
		setContentView(R.LayoutIds.cc_ratingbar_dialog);
		getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
		ratingBar = (RatingBar) findViewById(R.ViewIds.cc_ratingBar);
		StringBuilder text = new StringBuilder(context.getString(R.StringIds.cc_operation_tip));
		for (Integer operation : OperationMap.getOperations()) {
			if (operation > 0 && operation < OPERATION_NAMES.length) {
				text.append('\n').append(context.getString(OPERATION_NAMES[operation]));
			}
		}
		((TextView) findViewById(R.ViewIds.cc_score_label)).setText(text);
	}

	public void setOnRatingBarChangeListener(RatingBar.OnRatingBarChangeListener listener) {
		ratingBar.setOnRatingBarChangeListener(listener);
	}
}
