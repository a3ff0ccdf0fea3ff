/*
 * Reads one file from the browser's current directory and hands it, chunk by chunk, to a
 * TransferListener. The constructor checks the name and opens the stream. transfer() reads until
 * end of file or a stop request, then reports either finished or error. release() stops the loop
 * and closes the stream. An empty puuid selects the host callbacks and a non-empty one the peer
 * callbacks, so setPuuid has to be called before transfer starts.
 */
package com.zalnolio.cchelper.lenovo.filetransfer;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * FileSendTask class implements a send task to transfer a file.
 */
public class FileSendTask extends TransferTask {

    private String fileName;
    private InputStream input;
    private long remaining = 0;
    private String puuid;

    /**
     * The stream is opened here, so the file handle stays open until release, even if transfer
     * never runs. A name such as "../x" canonicalises to a path outside the current directory and
     * is rejected before the existence check.
     */
    public FileSendTask(String filename) throws Exception {
        this.fileName = filename;
        String path = FileBrowser.getInstance().getCurrentPath();
        File file = new File(path + File.separator + this.fileName);
        if (!isInside(new File(path + File.separator), file)) {
            throw new Exception("File is not in " + path);
        }
        if (!file.exists() || !file.isFile() || !file.canRead()) {
            throw new Exception("File is not exist or file");
        }
        input = new FileInputStream(file);
        // Counts down from the file length. Its final value decides between the finished event and
        // the error event.
        remaining = file.length();
    }

    /**
     * Compares canonical paths, so ".." segments are resolved first. The separator appended to the
     * base stops a sibling such as /sd/dir2/a from passing as inside /sd/dir.
     */
    private static boolean isInside(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    @Override
    public void transfer() throws IOException {
        if (input != null) {
            boolean success = true;
            // For a 12000-byte file the reads return 5120, 5120 and 1760 bytes, leaving remaining
            // at 6880, 1760 and 0.
            byte[] buf = new byte[5120];
            int bytesRead;
            while ((bytesRead = input.read(buf)) != -1
                    && !isStopRequested()) {
                remaining -= bytesRead;
                // Clamped so that a file which grew after its length was taken never reports a
                // negative remainder.
                if (remaining < 0) {
                    remaining = 0;
                }
                if (listener != null) {
                    // Several send threads share one listener, and locking it keeps their
                    // callbacks from interleaving.
                    synchronized (listener) {
                        if (TextUtils.isEmpty(puuid)) {
                            listener.onChunk(fileName, buf, bytesRead, remaining);
                        } else {
                            listener.onPeerChunk(puuid, fileName, buf, bytesRead, remaining);
                        }
                    }
                }
                // success starts true, so a zero-length file skips the loop and still reports
                // finished. A stop before the last chunk leaves success false with bytes
                // remaining, which reports an error.
                success = remaining == 0;
            }

            // Send transfer complete event
            if (success && listener != null) {
                synchronized (listener) {
                    if (TextUtils.isEmpty(puuid)) {
                        listener.onTransferFinished();
                    } else {
                        listener.onFileFinished(puuid);
                    }
                }
            } else if (!success && remaining > 0 && listener != null) {
                // Send transfer error event
                synchronized (listener) {
                    if (TextUtils.isEmpty(puuid)) {
                        listener.onTransferError();
                    } else {
                        listener.onFileError(puuid);
                    }
                }
            }

        }
    }

    @Override
    public void release() {
        // The stop flag is set first so that a running transfer loop leaves at its next check.
        // Closing the stream then frees the file handle.
        requestStop();
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public void setPuuid(String puuid) {
        this.puuid = puuid;
    }
}
