/*
 * Decodes a local image at reduced size and produces thumbnails from it. loadImage with a Uri
 * reads the file path and orientation from MediaStore and hands the path to loadImage with a
 * String, which decodes the file subsampled by a whole-number factor tied to m_MaxSize.
 * getThumbImage rotates by the stored orientation and then fits the image into a box;
 * getThumbStream encodes that as JPEG into an in-memory stream. Both thumbnail methods read
 * m_SourceImage, so a successful loadImage must come first.
 */
package com.pelsavex.framework.utility;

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

public class ImageHelper {

    /**
     * 500 pixels unless the constructor or setMaxSize changes it; it sets the subsampling factor
     * used when decoding.
     */
    private int m_MaxSize = 500;
    private Bitmap m_SourceImage;
    /**
     * The orientation in degrees as a string, set only by the Uri overload of loadImage, and
     * otherwise null.
     */
    private String m_Orientation;
    private String m_FileName;
    private Context m_Context;

    /**
     * 
     * @Title: ImageHelper
     * @Description: TODO(高质量缩略图构造函数)
     */
    public ImageHelper(Context p_Context) {
        this.setContext(p_Context);
    }

    /**
     * 
     * @Title: ImageHelper
     * @Description: TODO(最大尺寸构造函数)
     */
    public ImageHelper(Context p_Context, int p_MaxSize) {
        this.setContext(p_Context);
        this.setMaxSize(p_MaxSize);
    }

    /**
     * @Description: TODO(加载图像)
     * @return boolean 加载是否成功
     */
    public boolean loadImage(Uri p_Uri) {
        boolean bResult = false;
        String sFilePath = "";

        ContentResolver oResolver = this.getContext().getContentResolver();
        String[] aColumns = {MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.ORIENTATION
        };
        // The file path comes from the DATA column. A null cursor or no rows leaves it empty, and
        // the method returns false, as does a null path.
        Cursor oCursor = oResolver.query(p_Uri, aColumns, null, null, null);
        if (oCursor != null) {
            if (oCursor.moveToFirst()) {
                int iColumnIndex = oCursor.getColumnIndexOrThrow(aColumns[0]);
                sFilePath = oCursor.getString(iColumnIndex);
                this.m_Orientation = oCursor.getString(
                        oCursor.getColumnIndexOrThrow(aColumns[1]));
            }
            oCursor.close();
        }
        if (sFilePath != null && !sFilePath.equals("")) {
            bResult = this.loadImage(sFilePath);
        }
        return bResult;
    }

    public boolean loadImage(String p_Path) {
        boolean bResult = false;

        // 获取文件
        File oFile = new File(p_Path);
        // The file name is recorded before decoding, so it is set even when the decode fails.
        this.setFileName(oFile.getName());

        // 只获取图像尺寸实测尺寸
        BitmapFactory.Options oOptions = new BitmapFactory.Options();
        // The first pass reads only the width and height and allocates no pixels.
        oOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(p_Path, oOptions);

        // 待读取的图像尺寸
        int iWidth, iHeight;
        // 宽
        iWidth = oOptions.outWidth;
        // 高
        iHeight = oOptions.outHeight;

        int iScale = 1;
        int iMaxSize = this.getMaxSize();
        // A 2000x1500 image with a limit of 500 gives floor(2000 / 500) = 4 and decodes at about
        // 500x375; 1200x800 gives floor(2.4) = 2 and about 600x400, still above the limit until
        // scaleBitmap shrinks it. The decoder may round the factor down to a power of two.
        if (iWidth > iMaxSize || iHeight > iMaxSize) {
            if (iWidth > iHeight) {
                iScale = new Double(Math.floor(iWidth * 1f / iMaxSize))
                        .intValue();
            } else {
                iScale = new Double(Math.floor(iHeight * 1f / iMaxSize))
                        .intValue();
            }
        }

        oOptions.inSampleSize = iScale;
        // A 16 KB scratch buffer for the decoder.
        oOptions.inTempStorage = new byte[16 * 1024];
        oOptions.inJustDecodeBounds = false;
        // 按指定的缩放比例读取图片
        this.m_SourceImage = BitmapFactory.decodeFile(p_Path, oOptions);
        bResult = this.m_SourceImage != null;
        return bResult;
    }

    /**
     * 
     * @Title: getThumbImage
     * @Description: TODO(获取缩略图)
     * @return Bitmap
     */
    public Bitmap getThumbImage(int p_MaxWidth, int p_MaxHeight) {
        Bitmap oSourceImage;
        // A null or "0" orientation uses the bitmap as it is; a value such as "90" rotates it,
        // which swaps its width and height.
        if (this.m_Orientation == null || this.m_Orientation.equals("0")) {
            oSourceImage = this.m_SourceImage;
        } else {
            Matrix oMatrix = new Matrix();
            oMatrix.postRotate(Integer.valueOf(this.m_Orientation));
            int iWidth = this.m_SourceImage.getWidth();
            int iHeight = this.m_SourceImage.getHeight();
            oSourceImage = Bitmap.createBitmap(this.m_SourceImage, 0, 0,
                    iWidth, iHeight, oMatrix, false);
        }
        return this.scaleBitmap(oSourceImage, p_MaxWidth, p_MaxHeight);
    }

    public InputStream getThumbStream(int p_MaxWidth, int p_MaxHeight) {
        Bitmap oImage = this.getThumbImage(p_MaxWidth, p_MaxHeight);
        ByteArrayOutputStream oOutputStream = new ByteArrayOutputStream();
        // JPEG at quality 85; the encoded bytes are copied into the input stream, so the whole
        // image is held in memory.
        oImage.compress(Bitmap.CompressFormat.JPEG, 85, oOutputStream);
        InputStream oInputStream = new ByteArrayInputStream(
                oOutputStream.toByteArray());
        return oInputStream;
    }

    /**
     * 
     * @ClassName: scaleBitmap
     * @Description: TODO(按指定最大尺寸缩放图像)
     * @return Bitmap
     */
    public Bitmap scaleBitmap(Bitmap p_SourceImage, int p_MaxWidth,
            int p_MaxHeight) {
        int iWidth = p_SourceImage.getWidth();
        int iHeight = p_SourceImage.getHeight();
        // An image already within both limits comes back as the same object, not a copy.
        if (iWidth <= p_MaxWidth && iHeight <= p_MaxHeight) {
            return p_SourceImage;
        }
        float fSourceRatio = iWidth * 1f / iHeight;
        float fThumbRatio = p_MaxWidth * 1f / p_MaxHeight;

        int iThumbWidth = p_MaxWidth;
        int iThumbHeight = p_MaxHeight;

        // Fitting 800x400 into 200x200: the source ratio 2 beats 1, so the width becomes 200 and
        // the height 400 * (200 / 800) = 100; fractions are truncated by intValue.
        if (fSourceRatio > fThumbRatio) {
            iThumbHeight = Float.valueOf(iHeight * (iThumbWidth / (iWidth * 1f)))
                    .intValue();
        } else {
            iThumbWidth = Float.valueOf(iWidth * (iThumbHeight / (iHeight * 1f)))
                    .intValue();
        }

        // 缩放图像尺寸
        Bitmap oThumbImage = Bitmap.createScaledBitmap(p_SourceImage,
                iThumbWidth, iThumbHeight, true);

        return oThumbImage;
    }

    /**
     * 
     * @ClassName: getContext
     * @Description: TODO(获取当前上下文)
     * @return Context
     */
    public Context getContext() {
        return this.m_Context;
    }

    /**
     * 
     * @ClassName: setContext
     * @Description: TODO(设置当前上下文)
     * @return void
     */
    public void setContext(Context p_Context) {
        this.m_Context = p_Context;
    }

    public int getMaxSize() {
        return this.m_MaxSize;
    }

    public void setMaxSize(int p_Value) {
        this.m_MaxSize = p_Value;
    }

    public String getFileName() {
        return this.m_FileName;
    }

    public void setFileName(String p_Value) {
        this.m_FileName = p_Value;
    }
}
