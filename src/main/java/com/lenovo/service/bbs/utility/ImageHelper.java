/*
 * Loads a picture from a media content Uri or a file path into a downsampled bitmap held by the
 * instance. It then serves that bitmap as a rotated, size-bounded thumbnail, either as a Bitmap or
 * as JPEG bytes in a stream. loadImage must succeed before getThumbImage or getThumbStream is
 * called, since both use the stored bitmap. The orientation read by the Uri load is applied when
 * the thumbnail is made.
 */
package com.lenovo.service.bbs.utility;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

public class ImageHelper   
{
	private Context	m_Context;
	/**
	 * Longest-side limit used to choose the decode subsampling, 500 by default.
	 */
	private int	m_MaxSize = 500;
	private String m_FileName;
	private String m_Orientation;
	private Bitmap m_SourceImage;
	
	public ImageHelper(Context p_Context) 
	{
		this.setContext(p_Context);
	}
	
	public ImageHelper(Context p_Context, int nMaxSize) 
	{
		this.setContext(p_Context);
		this.setMaxSize(nMaxSize);
	}
	
	public boolean loadImage(Uri p_Uri)
	{
		boolean bSuccess = false;
		String sPath = "";
		ContentResolver oResolver = this.getContext().getContentResolver();
		String[] projection = new String[] {MediaStore.Images.Media.DATA,
											MediaStore.Images.Media.ORIENTATION};
		// Asks the media provider for the file path and the rotation in degrees. With no row, the
		// path stays empty and false is returned.
		Cursor oCursor = oResolver.query(p_Uri, projection, null, null, null);
		if(oCursor != null && oCursor.moveToFirst()) {
			int pathColumn = oCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			sPath = oCursor.getString(pathColumn);
			// Orientation is set only here; loading by path leaves it as it was.
			m_Orientation = oCursor.getString(oCursor.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION));
		}
		if(oCursor != null) {
			oCursor.close();
		}
		if(sPath != null && !sPath.equals("")) {
			bSuccess = this.loadImage(sPath);
		}
		return bSuccess;
	}
	
	public boolean loadImage(String p_Path)
	{
		boolean bSuccess = false;
		File oFile = new File(p_Path);
		setFileName(oFile.getName());
		BitmapFactory.Options oOption = new BitmapFactory.Options();
		oOption.inJustDecodeBounds = true;
		// Reads only the image dimensions
		BitmapFactory.decodeFile(p_Path, oOption);
		
		int inWidth = oOption.outWidth;
		int inHeight = oOption.outHeight;
		int maxSize = this.getMaxSize();
		
		int nZoom = 1;
		// The sample size is the larger side divided by maxSize, rounded down. 1800x1200 with 500
		// gives 3, but 600x400 gives 1, so the decoded bitmap can still exceed maxSize and exact
		// bounds come from scaleBitmap later.
		if(inWidth > maxSize || inHeight > maxSize) {
			if(inWidth > inHeight) {
				nZoom = (new Double(Math.floor(inWidth*1.0f / maxSize))).intValue();
			}
			else {
				nZoom = (new Double(Math.floor(inHeight*1.0f / maxSize))).intValue();
			}
		}
	    oOption.inSampleSize = nZoom;
	    // A 16 KB scratch buffer for the decoder; the second pass now decodes pixels.
	    oOption.inTempStorage = new byte[16 * 1024];
	    oOption.inJustDecodeBounds = false;
	    
	    m_SourceImage = BitmapFactory.decodeFile(p_Path, oOption);
	    bSuccess = m_SourceImage != null;
	    
		return bSuccess;
	}
	
	public Bitmap getThumbImage(int p_MaxWidth, int p_MaxHeight) 
	{
		Bitmap oSourceImage;
		// A null or "0" orientation uses the stored bitmap directly. Otherwise a copy rotated by
		// that many degrees is made, e.g. "90" swaps width and height.
		if(m_Orientation == null || m_Orientation.equals("0")) {
			oSourceImage = m_SourceImage;
		}
		else {
			Matrix oMatrix = new Matrix();       
			oMatrix.postRotate(Integer.valueOf(m_Orientation));

			int width  = m_SourceImage.getWidth();
			int height = m_SourceImage.getHeight();
			// 生成竖屏的图片 
			oSourceImage = Bitmap.createBitmap(m_SourceImage, 0, 0, width, height, oMatrix, false);
		}
		return scaleBitmap(oSourceImage, p_MaxWidth, p_MaxHeight);
	}
	
	public InputStream getThumbStream(int p_MaxWidth, int p_MaxHeight)
	{
		Bitmap oImage = getThumbImage(p_MaxWidth, p_MaxHeight);
		ByteArrayOutputStream oOutputStream = new ByteArrayOutputStream();
		// The whole JPEG at quality 85 is held in memory, and the returned stream reads from that
		// byte array.
		oImage.compress(Bitmap.CompressFormat.JPEG, 85, oOutputStream);
		InputStream oInputStream = new ByteArrayInputStream(oOutputStream.toByteArray()); 
		return oInputStream;
	}
	
    public Bitmap scaleBitmap(Bitmap p_SourceImage, int p_MaxWidth, int p_MaxHeight) 
    {
    	Bitmap oDestination;
 		int sourceWidth  = p_SourceImage.getWidth();
 		int sourceHeight = p_SourceImage.getHeight();
 		
 		// Never enlarges, keeps the aspect ratio and truncates the derived side. For 300x900 into
 		// 200x200 the ratio is 0.33 < 1, so the height is 200 and the width is 300 * 0.222 = 66.
 		if(sourceWidth <= p_MaxWidth && sourceHeight <= p_MaxHeight) {
 			oDestination = p_SourceImage;
 		}
 		else {
 			float sourceProportion = sourceWidth*1.0f / sourceHeight;
 			float maxProportion = p_MaxWidth*1.0f / p_MaxHeight;
 			
 			int destinationWidth = p_MaxWidth, destinationHeight = p_MaxHeight;
 			
 			if(sourceProportion > maxProportion) {
 				float scaleProportion = destinationWidth / (sourceWidth*1.0f);
 				destinationHeight = Float.valueOf(sourceHeight * scaleProportion).intValue();
 			}
 			else {
 				float scaleProportion = destinationHeight / (sourceHeight*1.0f);
 				destinationWidth = Float.valueOf(sourceWidth * scaleProportion).intValue();
 			}
 			oDestination = Bitmap.createScaledBitmap(p_SourceImage, destinationWidth, destinationHeight, true);
 		}
 		return oDestination;
    }
	
	public Context getContext() {
		return m_Context;
	}

	public void setContext(Context value) {
		this.m_Context = value;
	}
	
	public int getMaxSize() {
		return m_MaxSize;
	}

	public void setMaxSize(int value) {
		this.m_MaxSize = value;
	}

	public String getFileName() {
		return m_FileName;
	}

	public void setFileName(String m_FileName) {
		this.m_FileName = m_FileName;
	}
}
