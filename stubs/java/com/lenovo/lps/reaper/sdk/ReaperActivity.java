/* Stand-in for the Lenovo reaper analytics SDK: the activity base class it ships. */
package com.lenovo.lps.reaper.sdk;

import android.app.Activity;

public class ReaperActivity extends Activity {
}
