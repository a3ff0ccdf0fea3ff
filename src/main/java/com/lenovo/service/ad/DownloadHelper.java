/*
 * Keeps ad images in a LeService folder under the path from Util.getSDPath. downFile skips names
 * that already exist, opens an HTTP stream and hands it to write2SDFromInput. That method creates
 * the folder and file, copies in 4 KB chunks and deletes the file if the copy fails. saveFile
 * writes a Drawable's bitmap under the name from getImageFileName. getImageFilePath and
 * isImageFileExist use that same naming, so later lookups find saved images.
 */
package com.lenovo.service.ad;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import com.lenovo.service.data.Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadHelper {
	
	/**
	 * Both paths end with "/", so file names are appended directly.
	 */
	private String sdPath;
	private String dirPath;
	
	
	public DownloadHelper() {
		this.sdPath = Util.getSDPath()+"/";
		this.dirPath = this.sdPath+"LeService/";
	}
	
	public String getDirPath() {
		return this.dirPath;
	}
	
	/**
	 * Expects a full path, not a bare file name.
	 */
	public boolean isFileExist(String dirFile) {  
		File file = new File(dirFile); 
		return file.exists();  
	}
	
	public String getImageFilePath(String img) {
		return this.dirPath+this.getImageFileName(img);
	}
	
	public boolean isImageFileExist(String img) {  
		File file = new File(this.getImageFilePath(img)); 
		return file.exists();  
	}
	
	public String getImageFileName(String img) {
		if (img == null || img.contains("http") == false) {
			return img != null?img.replace(".", "_"):"";
		} else {
			return img.replace("/", "_");
		}
	}
	
	/** 
	 * Creates the file fileName in the download directory.
	 *  
	 * @param fileName 
	 * @return the created file
	 * @throws IOException 
	 */  
	public File createSDFile(String fileName) throws IOException {  
	    File file = new File(this.dirPath + fileName);  
	    Log.e("file path", this.dirPath + fileName);
	    // createNewFile returns false rather than throwing when the file exists, so an existing
	    // file is returned and then overwritten by the FileOutputStream in write2SDFromInput.
	    file.createNewFile();  
	    return file;  

	} 
	
	/** 
	 * Creates the download directory if it does not exist.
	 *  
	 * @return the download directory
	 */  
	public File createSDDir() {  
		File dir = new File(this.dirPath);
	    if (!dir.exists()) {
	      dir.mkdirs();  
	    }
	      
	    return dir;  
	}
	
	/** 
	 * Writes the data of the input stream to fileName in the download directory.
	 *  
	 * @param fileName 
	 * @param input 
	 * @return the written file
	 */  
	public File write2SDFromInput(String fileName, InputStream input) {  
	    // Returns null on any write failure, which downFile maps to -1.
	    File file = null;  
	    OutputStream output = null;  
	    try {  
	      File dir = this.createSDDir();
	      System.out.println("directory in the sd card:"+dir.exists());

	      file = this.createSDFile(fileName);  
	      System.out.println("file in the sd card:"+file.exists());

	      output = new FileOutputStream(file);  
	      byte buffer[] = new byte[1024*4];
	      int len;
	      while ((len = input.read(buffer)) != -1) {  
	        output.write(buffer, 0, len);  
	      }  
	      output.flush();  
	    } catch (FileNotFoundException e) {  
	      e.printStackTrace();  
	      // Removing the partial file keeps a later downFile from treating a truncated image as
	      // already downloaded.
	      if (file != null) {
	        file.delete();
	      }
	      file = null;
	    } catch (IOException e) {  
	      e.printStackTrace();  
	      if (file != null) {
	        file.delete();
	      }
	      file = null;
	    } finally {  
	      // Only the output is closed here; the input stream stays with the caller, and downFile
	      // closes it.
	      try {  
	        if (output != null) {
	          output.close();  
	        }
	      } catch (IOException e1) {  
	        e1.printStackTrace();  
	      }  
	    }  
	    return file;  
	}  
	
	/**
	 * 
	 * @param urlStr
	 * @param fileName
	 * @return -1, failed
	 * 1, file already exist, no need to download
	 * 0, succeed
	 */
	public int downFile(String urlStr, String fileName) {  
		InputStream inputStream = null;  
	  
		try {  
			// Existence is checked by name alone, so any file already at that path returns 1
			// without a download.
			if (this.isFileExist(this.dirPath+fileName) == false) {
				inputStream = getInputStreamFromUrl(urlStr);  
		    	File resultFile = write2SDFromInput(fileName, inputStream);
		    	if (resultFile == null) {  
		    		return -1;
		    	} else {
		    		return 0;
		    	}
				} else {
		    	return 1;
		    }
		} catch (IOException e) {  
		    e.printStackTrace();  
		} finally {
	  	try {
	  		if (inputStream != null) {
	    		inputStream.close();
	  		}
		 	 } catch (IOException e1) {
		  		e1.printStackTrace();  
			}  
		}
		// Reached when opening or reading the connection throws IOException.
		return -1;  
	}  
	
	public InputStream getInputStreamFromUrl(String url) throws IOException {
		URL imageUrl = new URL(url);
		HttpURLConnection urlConn = (HttpURLConnection) imageUrl.openConnection();
		// getInputStream sends the request and throws IOException for an error response, which
		// downFile turns into -1.
		InputStream inputStream = urlConn.getInputStream();
		return inputStream;
	}
	
	
	public void saveFile(Drawable dw, String imageName) {
		String imgName = this.getImageFileName(imageName);
	    try{
	        // A Drawable that is not a BitmapDrawable throws ClassCastException here, which the
	        // catch-all below logs.
	        BitmapDrawable bd = (BitmapDrawable)dw;  
	        Bitmap bm = bd.getBitmap();
	        if(dirPath!=null){
	            Log.e("dir path", dirPath);
	        }else{
	            Log.e("dir path", "null");
	        }
	        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	        // When external storage is not mounted, nothing is written and no error is reported.
	        if(sdCardExist){
	                String filename = this.dirPath+imgName;
	                File dir = new File(dirPath);
	                File file = new File(filename);
	                if(!dir.exists()) {
	                    dir.mkdir();
	                }
	                if (!file.exists()) {
	                    file.createNewFile();
	                }
	                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
	                try {
	                // The format is chosen by "png" anywhere in the converted name, so
	                // "banner_png" is written as PNG. Quality 100 matters only for JPEG.
	                if (imgName.contains("png")) {
	                		bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
	                } else {
	                		bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
	                }
	                bos.flush();
	                } finally {
	                // Closing in finally releases the file even if compress throws.
	                bos.close();
	                }
	        }
	    }catch(Exception ex){
	        Log.e("saveImageFile",ex.getMessage());
	    }
	}
	
}
