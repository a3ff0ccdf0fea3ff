package com.lenovo.service.bbs;

import android.view.inputmethod.InputMethodManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

/** The soft keyboard is up, as while the user types (Robolectric's reports it never is). */
@Implements(InputMethodManager.class)
public class ActiveKeyboard extends ShadowInputMethodManager {
	@Implementation
	protected boolean isActive() {
		return true;
	}
}
