/*
 * Builds a grid of emoticon images from the "faces" assets folder and reports taps by face name.
 * LoadFace decodes at most the first 50 listed files and rescales each through scaleBitmap
 * relative to density 1.5. It adds the images ten to a TableRow. Every ImageView shares one
 * listener that forwards its tag to the listener set with setOnFaceClickListen.
 */
package com.lenovo.service.livechat;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 表情面板
 * 
 */
public class FaceView extends TableLayout {
	
	public interface OnFaceClickListener {
		void onClick(String p_FaceName);
	}
	
	private OnFaceClickListener m_OnFaceClick;
	
	public void setOnFaceClickListen(OnFaceClickListener listen) {
		m_OnFaceClick = listen;
	}
	
	public FaceView(Context context) {
		super(context);
	}
	
	public FaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void LoadFace(float p_screenDensity) {
		OnClickListener oFaceClickListener = new OnClickListener() {
			public void onClick(View v) {
				if (m_OnFaceClick != null) {
					String sFace = (String) v.getTag();
					m_OnFaceClick.onClick(sFace);
				}
			}
		};
		try {
			String sPath = "faces";
			AssetManager assetManager = getContext().getAssets();
			String[] aFile = assetManager.list(sPath);
			Context oContext = getContext();
			TableRow tableRow = null;
			// Tags come from the loop index, not the file name. The first listed file reports
			// "face001" and the twelfth "face012", so the asset list order decides each picture's
			// name.
			for (int i = 0; i < aFile.length; i++) {
				if(i>=50) break;
				InputStream oInputStream = assetManager.open(sPath
						+ "/" + aFile[i]);
				BufferedInputStream buf = new BufferedInputStream(oInputStream);
				Bitmap bitmap = BitmapFactory.decodeStream(buf);
				buf.close();
				// For example, a 48 px face at density 1.0 targets 32×32 and shrinks. At density
				// 2.0 it targets 64×64, and scaleBitmap leaves it at 48 px because it only
				// reduces.
				if (p_screenDensity != 1.5) {
					float imageWidth = bitmap.getWidth();
					float imageHeight = bitmap.getHeight();
					imageWidth = imageWidth * p_screenDensity / 1.5f;
					imageHeight = imageHeight * p_screenDensity / 1.5f;
					bitmap = scaleBitmap(bitmap, (int)imageWidth, (int)imageHeight);
				}
				if (i % 10 == 0) {
					tableRow = new TableRow(oContext);
					addView(tableRow);
				}
				ImageView faceView = new ImageView(oContext);
				String sFileName=String.format("face%03d", i+1);
				faceView.setTag(sFileName);
				faceView.setOnClickListener(oFaceClickListener);
				faceView.setImageBitmap(bitmap);
				tableRow.addView(faceView);
			}
			requestLayout();
		} catch (IOException e) {
			// An IO failure ends loading, but faces already added stay in the grid.
			e.printStackTrace();
		}
	}
	
	/**
	 * Fits the source inside the box while keeping its aspect ratio, and returns a source that
	 * already fits unchanged. For example, 200×100 into 50×50 has ratio 2, which is above 1, so
	 * the height becomes 25 and the result is 50×25.
	 */
	public Bitmap scaleBitmap(Bitmap p_SourceImage, int p_MaxWidth, int p_MaxHeight) {
		int sourceWidth = p_SourceImage.getWidth();
		int sourceHeight = p_SourceImage.getHeight();
		Bitmap oDestination;
		if (sourceWidth <= p_MaxWidth && sourceHeight <= p_MaxHeight) {
			oDestination = p_SourceImage;
		} else {
			float fSource = sourceWidth * 1.0f / sourceHeight;
			float fMax = p_MaxWidth * 1.0f / p_MaxHeight;
			int destWidth = p_MaxWidth;
			int destHeight = p_MaxHeight;
			if (fSource > fMax) {//width is big
				destHeight=Float.valueOf((float)sourceHeight*((float)destWidth/(float)sourceWidth)).intValue();
			}else
			{
				destWidth=Float.valueOf((float)sourceWidth*((float)destHeight/(float)sourceHeight)).intValue();
			}
			oDestination = Bitmap.createScaledBitmap(p_SourceImage, destWidth,
					destHeight, true);
		}
		return oDestination;
	}
	
	
}
