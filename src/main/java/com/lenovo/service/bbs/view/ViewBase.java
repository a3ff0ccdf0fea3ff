/*
 * Holds the owning activity and the root view for view helpers. Subclasses set m_View directly,
 * for example when inflating a layout.
 */
package com.lenovo.service.bbs.view;

import android.view.View;

import com.lenovo.service.bbs.activity.ActivityBase;

public class ViewBase {
	public ActivityBase getActivity() {
		return m_Activity;
	}
	
	public void setActivity(ActivityBase p_Activity) {
		m_Activity = p_Activity;
	}
	
	public View getView() {
		return m_View;
	}

	protected ActivityBase m_Activity;
	protected View m_View;
}
