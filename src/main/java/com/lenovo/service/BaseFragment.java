package com.lenovo.service;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;

/**
 * Fragment with the progress-dialog helpers of BaseActivity, shown over the host activity.
 */
public class BaseFragment extends Fragment {
	private ProgressDialog progressDialog;

	public void showProgressDialog(String title, String msg) {
		if (getActivity().isFinishing()) return;
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(getActivity(), title, msg, true);
		} else {
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		}
	}

	public ProgressDialog getProgressDialog() {
		return progressDialog;
	}

	public void dismissProgressDialog() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
