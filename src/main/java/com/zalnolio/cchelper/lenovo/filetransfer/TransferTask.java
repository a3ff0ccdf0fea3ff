package com.zalnolio.cchelper.lenovo.filetransfer;

import java.io.IOException;

/**
 * TransferTask class represents a task needs to transfer.
 */
public abstract class TransferTask {

    /**
     * TransferListener interface defines io transfer events.
     */
    public interface TransferListener {

        /**
         * Callback when a buffer is transferred.
         * @param filename the name of the transferring file
         * @param buffer the buffer transferred
         * @param length the valid length of the buffer
         * @param remaining the remaining bytes need to transfer
         */
        void onChunk(String filename, byte[] buffer, int length, long remaining);

        /**
         * Callback when a transfer completes.
         */
        void onTransferFinished();

        /**
         * Callback when transfer error happens.
         */
        void onTransferError();

        /**
         * Callback when a buffer is transferred to a peer.
         * @param puuid the peer's uuid
         * @param filename the name of the transferring file
         * @param buffer the buffer transferred
         * @param length the valid length of the buffer
         * @param remaining the remaining bytes need to transfer
         */
        void onPeerChunk(String puuid, String filename,
                         byte[] buffer, int length, long remaining);

        /**
         * Callback when a transfer to a peer completes.
         */
        void onFileFinished(String puuid);

        /**
         * Callback when transfer error happens.
         */
        void onFileError(String puuid);

    }

    /**
     * The transfer listener.
     */
    protected TransferListener listener;

    /**
     * Set by requestStop and never cleared, so a stopped task cannot be resumed. Subclasses check
     * it through isStopRequested inside transfer.
     */
    private volatile boolean stopped = false;

    /**
     * Sets the listener for the transfer.
     * @param listener the listener's interface
     */
    public void setListener(TransferListener listener) {
        // May be null. FileSendTask checks for null and synchronizes on the listener for each
        // callback. One listener shared by several tasks therefore gets their callbacks one at a
        // time.
        if (this.listener != listener) {
            this.listener = listener;
        }
    }

    /**
     * Gets whether the stopping of the transfer is requested.
     * @return true if the transferring should be stopped, otherwise return false
     */
    public boolean isStopRequested() {
        return stopped;
    }

    /**
     * Sets peer's uuid.
     * @param puuid Peer's uuid
     */
    public abstract void setPuuid(String puuid);

    /**
     * Gets the unique transfer task name.
     * @return the name of the task
     */
    public abstract String getFileName();

    /**
     * Transfers the data.
     */
    public abstract void transfer() throws IOException;

    /**
     * Releases the resources reside in the task.
     */
    public abstract void release();

    /**
     * Request to stop the transfer.
     */
    public void requestStop() {
        // Only sets the flag; the task observes it at its next loop check.
        stopped = true;
    }


}
