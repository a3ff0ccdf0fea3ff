/*
 * Loads images from a media content URI, a file path or a URL. Each loader first decodes bounds
 * only, then picks a sample size from the longer side against a maximum edge (default 640) before
 * the real decode. The Uri overload looks up the file path through the content resolver and passes
 * it to the path overload. The URL overload repeats the two-pass decode over two separate
 * connections. scaleBitmap fits an existing bitmap into a width/height box keeping its aspect
 * ratio, and getBitmapStream compresses a bitmap into an in-memory JPEG stream.
 */
package com.pelsavex.framework.utility;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelsavex.framework.PelsavexApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * 图像相关辅助类
 *
 */
public class ImageUtility {
	/**
	 * 加载本地图像并进行缩放
	 * 默认最大宽度和高度值为640
	 */
	public static Bitmap loadLocalImage(Uri p_Uri) {
		return loadLocalImage(p_Uri, 640);
	}
	
	/**
	 * 加载本地图像并进行缩放
	 */
	public static Bitmap loadLocalImage(Uri p_Uri, int p_MaxSize) {
		String path = "";
		Context oContext = PelsavexApplication.getContext();
		ContentResolver oResolver = oContext.getContentResolver();
		String[] projections = {
				MediaStore.Images.Media.DATA,
			    MediaStore.Images.Media.ORIENTATION
		};
		// Only the DATA column of the first row is read as a file path; a null cursor or an empty
		// result leaves path empty, and the method then returns null without decoding.
		Cursor oCursor = oResolver.query(p_Uri, projections, null, null, null);
		try {
			if (oCursor != null && oCursor.moveToFirst()) {
				int index = oCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				path = oCursor.getString(index);
			}
		} finally {
			if (oCursor != null) {
				oCursor.close();
			}
		}
		
		Bitmap oBitmap = null;
		if (!path.equals("")) {
			oBitmap = loadLocalImage(path, p_MaxSize);
		}
		return oBitmap;
	}

	/**
	 * 加载本地图像并进行缩放
	 * 默认最大宽度和高度值为640
	 */
	public static Bitmap loadLocalImage(String p_Path) {
		return loadLocalImage(p_Path, 640);
	}
	
	/**
	 * 加载本地图像并进行缩放
	 */
	public static Bitmap loadLocalImage(String p_Path, int p_MaxSize) {
		BitmapFactory.Options oOptions = new BitmapFactory.Options();
		// The bounds-only pass fills outWidth and outHeight without allocating pixels, so the size
		// is known before the full decode.
		oOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(p_Path, oOptions);
		
		int iOriginalWidth = oOptions.outWidth;
		int iOriginalHeight = oOptions.outHeight;
		
		int iSamplingSize = 1;
		// The longer side sets the sample size, floored: 2000x1500 with max 640 gives floor(3.125)
		// = 3, while 700x500 gives floor(1.09) = 1, which means no subsampling; images within the
		// limit also keep 1.
		if (iOriginalWidth > p_MaxSize || iOriginalHeight > p_MaxSize) {
			if (iOriginalWidth > iOriginalHeight)
				iSamplingSize = new Double(Math.floor((float)iOriginalWidth * 1.0f / (float)p_MaxSize)).intValue() ;
			else
				iSamplingSize = new Double(Math.floor((float)iOriginalHeight * 1.0f / (float)p_MaxSize)).intValue();
		}

		oOptions.inSampleSize = iSamplingSize;
		oOptions.inTempStorage = new byte[16 * 1024];
		// Clearing inJustDecodeBounds turns the same options into a real decode, which yields null
		// if the file cannot be decoded.
		oOptions.inJustDecodeBounds = false;
		
		Bitmap oBitmap = BitmapFactory.decodeFile(p_Path, oOptions);
		
		return oBitmap;
	}
	
	/**
	 * 加载远程图像并进行缩放
	 * 默认最大宽度和高度值为640
	 */
	public static Bitmap loadRemoteImage(String p_Url) {
		return loadRemoteImage(p_Url, 640);
	}
	
	/**
	 * 加载远程图像并进行缩放
	 */
	public static Bitmap loadRemoteImage(String p_Url, int p_MaxSize) {
		// Any exception while opening, reading or decoding the URL is printed and the method
		// returns null.
		Bitmap oBitmap = null;
		
		try {
			URL oUrl = new URL(p_Url);
			InputStream oInputStream = (InputStream)oUrl.getContent();
			
			BitmapFactory.Options oOptions = new BitmapFactory.Options();
			oOptions.inJustDecodeBounds = true;
			
			try {
				BitmapFactory.decodeStream(oInputStream, null, oOptions);
			} finally {
				oInputStream.close();
			}
			
			int iOriginalWidth = oOptions.outWidth;
			int iOriginalHeight = oOptions.outHeight;
			
			int iSamplingSize = 1;
			// Same sample-size rule as the path overload, applied to the bounds read from the
			// first connection.
			if (iOriginalWidth > p_MaxSize || iOriginalHeight > p_MaxSize) {
				if (iOriginalWidth > iOriginalHeight)
					iSamplingSize = new Double(Math.floor((float)iOriginalWidth * 1.0f / (float)p_MaxSize)).intValue() ;
				else
					iSamplingSize = new Double(Math.floor((float)iOriginalHeight * 1.0f / (float)p_MaxSize)).intValue();
			}

			oOptions.inSampleSize = iSamplingSize;
			oOptions.inTempStorage = new byte[16 * 1024];
			oOptions.inJustDecodeBounds = false;
			
			// 读取尺寸时已消耗了流，需重新打开
			oInputStream = (InputStream)oUrl.getContent();
			try {
				oBitmap = BitmapFactory.decodeStream(oInputStream, null, oOptions);
			} finally {
				oInputStream.close();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return oBitmap;
	}

	/**
	 * 缩放图形到新的宽度或高度
	 * @param p_SourceBitmap 原始图像
	 * @param p_MaxWidth 最大宽度
	 * @param p_MaxHeight 最大高度
	 * @return 缩放后的图像
	 */
	public static Bitmap scaleBitmap(Bitmap p_SourceBitmap, int p_MaxWidth, int p_MaxHeight) {
		// Non-positive limits, or a bitmap already inside both limits, return the same Bitmap
		// object rather than a scaled copy.
		Bitmap oResultBitmap = p_SourceBitmap;
		
		if (p_MaxWidth <= 0 || p_MaxHeight <= 0) {
			return oResultBitmap;
		}
		
		int iSourceWidth = p_SourceBitmap.getWidth();
		int iSourceHeight = p_SourceBitmap.getHeight();
		if (iSourceWidth > p_MaxWidth || iSourceHeight > p_MaxHeight) {
			float fSourceProportion = iSourceWidth * 1.0f / iSourceHeight;
			float fCroppedProportion = p_MaxWidth * 1.0f / p_MaxHeight;
			
			int iCroppedWidth = p_MaxWidth;
			int iCroppedHeight = p_MaxHeight;
			float fProportion;
			// The side that overflows the box proportionally is pinned to its limit and the other
			// side is scaled and truncated: 1200x800 into 600x600 has ratio 1.5 > 1.0, so width
			// becomes 600 and height 800 * 0.5 = 400.
			if (fSourceProportion > fCroppedProportion) {
				fProportion = iCroppedWidth / (iSourceWidth * 1.0f);
				iCroppedHeight = Float.valueOf(iSourceHeight * fProportion).intValue();
			}
			else {
				fProportion = iCroppedHeight / (iSourceHeight * 1.0f);
				iCroppedWidth = Float.valueOf(iSourceWidth * fProportion).intValue();
			}
			
			oResultBitmap = Bitmap.createScaledBitmap(p_SourceBitmap, iCroppedWidth, iCroppedHeight, true);
		}
		
		return oResultBitmap;
	}

	/**
	 * 返回图片流，默认图片采用JPEG格式和85的压缩品质
	 * @param p_Bitmap 图片
	 * @return 图片流
	 */
	public static InputStream getBitmapStream(Bitmap p_Bitmap) {
		return getBitmapStream(p_Bitmap, 85);
	}
	
	/**
	 * 返回图片流，采用JPEG格式
	 * @param p_Bitmap 图片
	 * @param p_Quality 图片品质（0-100）
	 * @return 图片流
	 */
	public static InputStream getBitmapStream(Bitmap p_Bitmap, int p_Quality) {
		int iQuality = p_Quality;
		// Quality is clamped to 0–100, so 150 compresses at 100 and -5 at 0.
		if (iQuality < 0) {
			iQuality = 0;
		}
		else if (iQuality > 100) {
			iQuality = 100;
		}
		// The whole JPEG is buffered in memory and returned as a stream over that byte array.
		ByteArrayOutputStream oOutputStream = new ByteArrayOutputStream();
		p_Bitmap.compress(Bitmap.CompressFormat.JPEG, iQuality, oOutputStream);
		InputStream oInputStream = new ByteArrayInputStream(oOutputStream.toByteArray());
		return oInputStream;
	}
}
