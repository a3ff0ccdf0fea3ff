/*
 * Creates a fresh file in the browser's current directory and appends each received buffer to it.
 * The constructor checks that the directory is writable, keeps the name inside it and replaces any
 * existing file. write and release then work on the single stream it opened.
 */
package com.zalnolio.cchelper.lenovo.filetransfer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * FileWriteTask class implements a write transfer for file.
 */
public class FileWriteTask extends Transfer {

    private String fileName;
    private OutputStream output;

    /**
     * If createNewFile returns false, output stays null and write does nothing.
     */
    public FileWriteTask(String fileName) throws Exception {

        this.fileName = fileName;

        String path = FileBrowser.getInstance().getCurrentPath();
        File cwd = new File(path);
        if (!cwd.isDirectory()
                || !cwd.canWrite()) {
            throw new Exception("Cannot write to " + path);
        }

        File file = new File(path + File.separator + this.fileName);
        if (!isInside(new File(path + File.separator), file)) {
            throw new Exception("Cannot write outside " + path);
        }
        if (file.exists() && file.isFile()) {
            if (!file.delete()) {
                throw new Exception("Cannot delete file:" + file.getAbsolutePath());
            }
        }
        if (file.createNewFile()) {
            output = new FileOutputStream(file);
        }

    }

    /**
     * Uses the same canonical-path containment test as the send task. The trailing separator keeps
     * /sd/dir2 from matching /sd/dir.
     */
    private static boolean isInside(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        if (output != null) {
            output.write(buffer);
            // Flushing after each buffer puts every chunk on disk before the next one arrives.
            output.flush();
        }
    }

    @Override
    public void release() {
        if (output != null) {
            try {
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
