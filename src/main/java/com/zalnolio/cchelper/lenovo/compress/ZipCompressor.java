/*
 * Compresses one regular file into a ZIP archive that holds a single entry named after the source
 * file's base name. The input checks and the creation of the destination come first, and each
 * failure returns false. The bytes are then copied into the entry in 10 KB blocks.
 */
package com.zalnolio.cchelper.lenovo.compress;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipCompressor extends Compressor {
    @Override
    public boolean compress(String src, String dest) {
        // Null or empty paths fail at once, before any file is touched.
        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(dest)) {
            return false;
        }
        File file = new File(src);
        if (file.isDirectory() || !file.exists()) {//暂时不支持文件夹压缩
            return false;
        }
        File finalFile = new File(dest);
        // A directory at dest is refused. An existing regular file is overwritten, because
        // FileOutputStream truncates it.
        if (finalFile.isDirectory()) { // 如果目标不是文件，则暂时不支持
            return false;
        }
        // createNewFile returns false if the file already exists by then, and that also fails the
        // call.
        if (!finalFile.exists()) {
            try {
                boolean result = finalFile.createNewFile();
                if (!result) {
                    return false;
                }
            } catch (IOException ie) {
                ie.printStackTrace();
                return false;
            }
        }

        InputStream input = null;
        ZipOutputStream zipOutput = null;
        try {
            input = new FileInputStream(file);
            zipOutput = new ZipOutputStream(new FileOutputStream(finalFile));
            zipOutput.putNextEntry(new ZipEntry(file.getName()));
            zipOutput.setComment("zalnolio");
            int len = 0;
            // Example: a 25 KB file is read as 10240, 10240 and 5120 bytes, and then read returns
            // -1.
            byte[] buffer = new byte[10 * 1024];
            while ((len = input.read(buffer)) != -1) {
                zipOutput.write(buffer, 0, len);
            }
            // The central directory and the comment are written when zipOutput is closed here,
            // before this return value is chosen.
            zipOutput.close();
            return true;
        } catch (FileNotFoundException fe) {
            fe.printStackTrace();
        } catch (IOException ie) {
            ie.printStackTrace();
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (zipOutput != null) {
                    zipOutput.close();
                }
            } catch (IOException ie) {
                ie.printStackTrace();
            }
        }
        // Reached only after an IOException was caught, including a FileNotFoundException from
        // opening either stream.
        return false;
    }
}
