/*
 * Shows one tip's large picture full-screen and records that the tip was viewed. The launching
 * intent carries the tip id and the picture file name. If DownloadHelper reports the file on disk,
 * the picture is decoded from there. Otherwise AsyncImageLoader fetches it, and once loaded it is
 * cached in memory and saved to disk, so later visits take the local path. A background task
 * reports the view to the data provider, a touch on the picture or the back key closes the screen,
 * and a hint toast appears only until a shared preference flag is cleared.
 */
package com.lenovo.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lenovo.service.ad.DownloadHelper;
import com.lenovo.service.data.AsyncImageLoader;
import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.SocketNotConnectException;

public class ActivityTipDetail extends BaseActivity {
	/**
	 * Preference key read with a default of true and set to false after the hint is first shown.
	 */
	private static final String PREF_TIP_DETAIL_FIRST_TIME = "firstTipDetail";
	
	public static final String PARAM_TIP_ID="id";
	public static final String PARAM_TIP_BIG_PIC="bpic";
	private ImageButton ib_pic;
	private DownloadHelper downloadHelper = new DownloadHelper();
	private AsyncImageLoader imageLoader = new AsyncImageLoader();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The fullscreen flag and the no-title request are both set before super.onCreate and
		// setContentView, while the window can still take them.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tip_detail);
		
		ib_pic = (ImageButton)findViewById(R.tip_detail.pic);
		ib_pic.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				finish();
				// The screen finishes on the first touch event it receives, which starts the
				// gesture; returning false leaves that event unconsumed.
				return false;
			}
		});
		
		setClearParameter((R.id.root_tip_detail), null, null);
		
		Bundle bundle = getIntent().getExtras();
		// Without extras, no image is set and no view is recorded; the layout is shown as it is.
		if(bundle != null) {
			int id = bundle.getInt(PARAM_TIP_ID);
			String bigPic = bundle.getString(PARAM_TIP_BIG_PIC);
			
			setViewImage(ib_pic, bigPic);
			
			// The task's result is ignored, since its onPostExecute does nothing.
			new TipWatchRecordTask(this, id).execute(new String[0]);
		}
		
		if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean(PREF_TIP_DETAIL_FIRST_TIME, true)) {
			Toast.makeText(this, "点击屏幕可退出返回列表", Toast.LENGTH_LONG).show();
				
			// commit writes synchronously, so the next visit reads false and skips the toast.
			PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(PREF_TIP_DETAIL_FIRST_TIME, false).commit();
		}
	}
	
	public void setViewImage(final ImageButton v, final String imageFileName) {
		if(downloadHelper.isImageFileExist(imageFileName)) {
			BitmapFactory.Options option = new BitmapFactory.Options();
			// A sample size of 1 decodes the file at full resolution, with no downscaling.
			option.inSampleSize = 1;
	        Bitmap bm = BitmapFactory.decodeFile(downloadHelper.getDirPath() + downloadHelper.getImageFileName(imageFileName), option);
	        v.setImageBitmap(bm);
 
		} else {
			final String url = "http://app.vendorcare.example/image/" + imageFileName;
			imageLoader.loadDrawable(url,  new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(Drawable imageDrawable,
						String imageUrl) {
					// only use and cache an image that actually loaded
					if(imageDrawable != null && imageDrawable.getIntrinsicWidth() > 0) {
						v.setImageDrawable(imageDrawable);
						// The memory cache is keyed by the full URL, the same string passed to
						// loadDrawable.
						Util.IMAGE_MAP.put(url, imageDrawable);
						downloadHelper.saveFile(imageDrawable, imageFileName);
					}
				}
			});
		}
	}
	
	private class TipWatchRecordTask extends AsyncTask<String, Void, String> {
		private Context context;
		private int id;
		
		public TipWatchRecordTask(Context context, int id) {
			this.context = context;
			this.id = id;
		}

		@Override
		protected String doInBackground(String... params) {			
			try {
				DataFactory.getInstance().getDataProvider().watchTip(context, id);
			} catch (SocketNotConnectException e) {
				// Failures are only logged; the user sees nothing either way.
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String err) {
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = super.onKeyDown(keyCode, event);
		// The super result is still returned after finishing.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return result;
	}
}
