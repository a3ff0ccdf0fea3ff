package com.zalnolio.cchelper.lenovo.filetransfer;

/**
 * ReceiveThread class implements a receive thread to handle the transferring.
 */
public class ReceiveThread extends PollingThread {

    private Channel transferTask;

    /**
     * Constructs a ReceiveThread.
     * @param task the channel to be polled.
     */
    public ReceiveThread(Channel task) {
        // Daemon, so it does not keep the process alive.
        setDaemon(true);
        setName("TcpFileTransferReceiveThread");
        this.transferTask = task;
    }

    /** {@inheritDoc} */
    @Override
    public void poll() {
        // Each pass calls startService on the channel. PollingThread repeats this until
        // requestStop.
        synchronized (this) {
            if (transferTask != null) {
                transferTask.startService();
            }
        }
    }
}
